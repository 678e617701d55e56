/*
 * Draws a certificate view. A template image, decoded once from resources, is scaled to 90% of the
 * canvas width with its aspect kept and centred. A certificate id, a name and an optional circular
 * head photo are then placed on it. Positions come from fixed coordinates in a 1240-wide template
 * space and are turned into view pixels by ratio * ratioRealToPic, recomputed on every draw. The
 * setters change the text or the photo and call invalidate to redraw.
 */
package com.fenvitix.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fenvitix.guardenvoy.R;

/**
 * 畅行证
 * 锁定父页面的长宽比例，根据图片的长宽比例确定view的长宽比例
 */
public class EnvoyCertificate extends View {
	
	BitmapFactory.Options options;
	Paint.FontMetricsInt mFontMetrics;
	Paint mPaint;
	private Bitmap mCenterBitmap = null;
	private Bitmap mBitmapCheck;
	/**
	 * Width of the template space in which picHeadR, picName, picId, picHeadTop and picHeadLeft
	 * are measured; drawing converts them through ratioRealToPic.
	 */
	float picW = 1240; 
	float picH = 1754;
	/**
	 * Side of the square head photo, in template pixels.
	 */
	float picHeadR  = 200;
	/**
	 * Distance of the name baseline below the template's top edge, in template pixels.
	 */
	float picName = 680;
	/**
	 * Distance of the id baseline above the template's bottom edge, in template pixels.
	 */
	float picId = 220;
	float picHeadTop = 204; //顶部
	float picHeadLeft = 517; //左边
	float mTextSize = 28;
	
	float realBitmapW=0; //当前bitmap实际宽度
	float realBitmapH=0; //当前bitmap实际高度
	float  curBitmapW=0; //绘制时的bitmap宽度
	float curBitMapH=0; //绘制时的bitmap高度
	/**
	 * View pixels per decoded bitmap pixel; ratioRealToPic converts template pixels to decoded
	 * pixels, so their product maps template coordinates straight to view pixels.
	 */
	float ratio=0; //当前bitmap与实际的比例
	float ratioRealToPic=0;
	
	String congratulateName = "";  //祝贺姓名
	String certificateId = ""; //证书编号

	public EnvoyCertificate(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public EnvoyCertificate(Context context){
		this(context,null);
	}
	
	public void setCenterBitmap(Bitmap bitmap){
		mCenterBitmap = bitmap;
		this.invalidate();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// realBitmapW is set by init in the constructor, before any draw. Example: a 720 px wide
		// canvas gives ratio * ratioRealToPic = 648 / 1240 ≈ 0.523, whatever size the resource
		// decoded at.
		ratio=(float)canvas.getWidth() * 0.9f / (float)realBitmapW;
		ratioRealToPic = realBitmapW / picW;
		Log.i("test", "realBitmapW="+realBitmapW+", realBitmapH="+realBitmapH+", screeW="+canvas.getWidth()+", screeH="+canvas.getHeight()+", ratio="+ratio);
		
		curBitmapW = (float)canvas.getWidth() * 0.9f;
		// Height scales by the same ratio as width, so the template keeps its aspect.
		curBitMapH = realBitmapH * ratio;
		
		Log.i("test", "curBitmapW="+curBitmapW+", curBitMapH="+curBitMapH);
		
		// The scaled copy is kept apart from mBitmapCheck, so each draw scales from the
		// decoded resource.
		Bitmap scaledCheck = Bitmap.createScaledBitmap(mBitmapCheck,(int) curBitmapW, (int) curBitMapH, true);
		int startX = (canvas.getWidth() - scaledCheck.getWidth()) / 2;
		int startY = (canvas.getHeight() - scaledCheck.getHeight()) / 2;
		canvas.drawBitmap(scaledCheck, startX, startY, null);
		
		// The id baseline is measured up from the bottom of the scaled template and the name
		// baseline down from its top; the paint's CENTER alignment centres both horizontally.
		canvas.drawText(certificateId, canvas.getWidth()/2, startY + curBitMapH - picId * ratio * ratioRealToPic, mPaint); //绘制证书编号
		canvas.drawText(congratulateName, canvas.getWidth()/2, startY + picName * ratio * ratioRealToPic, mPaint);
	
		//在头像位置画出圆形图片
		if(mCenterBitmap != null){
			// Example: at scale ≈ 0.523 the 200-pixel template head becomes a 104 px square, drawn
			// with its top-left at picHeadLeft and picHeadTop converted the same way.
			int wh = (int)(picHeadR * ratio * ratioRealToPic);
			// The scaled copy is also kept apart from mCenterBitmap.
			Bitmap scaledCenter = Bitmap.createScaledBitmap(mCenterBitmap,(int)(wh), (int)(wh), true);
			canvas.drawBitmap(toRoundBitmap(scaledCenter), startX + picHeadLeft * ratio * ratioRealToPic, startY + picHeadTop * ratio * ratioRealToPic, null);
		}
		
	}

	/**
	 * Runs from the constructor so the template size is known before the first draw; RGB_565
	 * stores the opaque template in two bytes per pixel.
	 */
	private void init(){
		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		mBitmapCheck = BitmapFactory.decodeResource(getResources(), R.drawable.envoy_certificate_model,options);
		
		realBitmapW=mBitmapCheck.getWidth();
		realBitmapH=mBitmapCheck.getHeight();
		
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);  //设置颜色
		mPaint.setTextSize(mTextSize);
		mFontMetrics = mPaint.getFontMetricsInt();
		mPaint.setTextAlign(Align.CENTER);	
	}
	
	/**
	 * Cuts a square from the bitmap and masks it to a circle whose diameter is the shorter side. A
	 * wider image keeps its horizontal centre: 300x200 gives clip 50, source 50..250 and a 200x200
	 * output with radius 100. A taller image keeps its top square.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {  
        int width = bitmap.getWidth();  
        int height = bitmap.getHeight();  
        float roundPx;  
        float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;  
        if (width <= height) {  
            // Integer halving, so an odd side such as 105 gives radius 52.
            roundPx = width / 2;  
            top = 0;  
            bottom = width;  
            left = 0;  
            right = width;  
            height = width;  
            dst_left = 0;  
            dst_top = 0;  
            dst_right = width;  
            dst_bottom = width;  
        } else {  
            roundPx = height / 2;  
              
            float clip = (width - height) / 2;  
            left = clip;  
            right = width - clip;  
            top = 0;  
            bottom = height;  
            width = height;  
            dst_left = 0;  
            dst_top = 0;  
            dst_right = height;  
            dst_bottom = height;  
        }  
          
        Bitmap output = Bitmap.createBitmap(width,  
                height, Config.ARGB_8888);  
        Canvas canvas = new Canvas(output);  
  
        final int color = 0xff424242;  
        final Paint paint = new Paint();  
        final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);  
        final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);  
        final RectF rectF = new RectF(dst);  
  
        paint.setAntiAlias(true);  
  
        // Starts fully transparent so the pixels outside the circle stay clear.
        canvas.drawARGB(0, 0, 0, 0);  
        paint.setColor(color);  
        // On a square with corner radius half its side, the rounded rectangle is a full circle;
        // its colour matters only through its alpha.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。  
        // SRC_IN keeps source pixels only where the circle already has alpha, which cuts the photo
        // to the circle.
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));  
        canvas.drawBitmap(bitmap, src, dst, paint);  
          
        return output;  
    }

	public String getCongratulateName() {
		return congratulateName;
	}

	public String getCertificateId() {
		return certificateId;
	}

	public void setCongratulateName(String congratulateName) {
		this.congratulateName = congratulateName;
		this.invalidate();
	}

	public void setCertificateId(String certificateId) {
		this.certificateId = certificateId;
		this.invalidate();
	}
	
}
