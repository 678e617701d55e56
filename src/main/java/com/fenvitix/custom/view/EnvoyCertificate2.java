/*
 * Draws a certificate variant entirely within onDraw. Each pass decodes the template resource,
 * scales it to 90% of the canvas width with its height set by a 640:900 ratio, centres it and
 * writes two fixed strings at proportional heights. An optional bitmap from setCenterBitmap is
 * drawn at its own size near the top.
 */
package com.fenvitix.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.util.AttributeSet;
import android.view.View;

import com.fenvitix.guardenvoy.R;

/**
 * 畅行证
 * 锁定父页面的长宽比例，根据图片的长宽比例确定view的长宽比例
 */
public class EnvoyCertificate2 extends View {
	
	BitmapFactory.Options options;
	private Bitmap mCenterBitmap = null;
	private Bitmap mBitmapCheck;

	public EnvoyCertificate2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public EnvoyCertificate2(Context context){
		this(context,null);
	}
	
	public void setCenterBitmap(Bitmap bitmap){
		mCenterBitmap = bitmap;
		this.invalidate();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		init(canvas);
	}

	private void init(Canvas canvas){
		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		mBitmapCheck = BitmapFactory.decodeResource(getResources(), R.drawable.envoy_certificate_model,options);
		
		// Integer math: a 720 px canvas gives 648 x 911, since 648 * 900 / 640 = 911.25 truncates.
		int mBitmapWidth = canvas.getWidth() * 90 / 100;
		int mBitmapHeight = mBitmapWidth * 900 / 640;
		
		mBitmapCheck = Bitmap.createScaledBitmap(mBitmapCheck, mBitmapWidth, mBitmapHeight, true);
		
		int startX = (canvas.getWidth() - mBitmapCheck.getWidth()) / 2;
		int startY = (canvas.getHeight() - mBitmapCheck.getHeight()) / 2;
		
		canvas.drawBitmap(mBitmapCheck, startX, startY, null);
		
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setTextSize(24);
		FontMetricsInt fontMetrics = p.getFontMetricsInt();
		p.setTextAlign(Align.CENTER);
		float baseline = (50 - fontMetrics.bottom - fontMetrics.top) / 2;
		
		// The id baseline sits 112/900 of the scaled height above the template bottom, and the
		// name baseline 360/900 below its top.
		canvas.drawText("证书编号11111111111", canvas.getWidth()/2, startY + mBitmapHeight - mBitmapHeight * 112 / 900, p);
		canvas.drawText("祝贺 张三", canvas.getWidth()/2, mBitmapHeight * 360 / 900 + startY, p);
		if(mCenterBitmap != null){
			// Placed 260/600 of the scaled width from the template's left edge, flush with its
			// top, without scaling.
			canvas.drawBitmap(mCenterBitmap, (mBitmapWidth * 260 / 600) + startX, startY, null);
		}
	}
	
	
}
