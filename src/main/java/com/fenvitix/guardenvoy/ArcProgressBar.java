/*
 * Draws a circular gauge as a 260-degree arc that starts at 140 degrees: a grey track, a coloured
 * progress arc on top of it, round caps at both ends and an optional dot at the progress tip.
 * setProgress converts a value in 0..max into degrees of sweep and stores the tip angle. onDraw
 * then recomputes all the geometry from the current view size on every pass. The other setters
 * only store colours, widths and flags, which are read at the next draw.
 */
package com.fenvitix.guardenvoy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgressBar extends View{
	//背景圆弧的粗细
	private int  bgStrokeWidth=25;
	//进度圆弧的粗细
	private int barStrokeWidth=25;
	//背景圆颜色
	private int bgColor=0xffe8e8e8;
	//进度圆弧颜色
	private int barColor=0xff54c0c0;
	//小背景圆颜色
	private int smallBgColor=0xffe8e8e8;
	//当前进度
	private float  progress=0;
	/**
	 * Angle in degrees of the dot at the progress tip, equal to startAngle plus progress.
	 */
	private float angleOfMoveCircle=140;
	//起始角度
	private float startAngle=140;
	//扫过角度
	private float sweepAngle=260;
	private Paint mPaintBar = null;
	private Paint mPaintSmallBg = null;
	private Paint mPaintBg = null;
	private Paint mPaintCircle=null;
	private RectF  rectBg=null;
	private float mRadiusOffset;
	private Resources mResources;
	private float mScreenDensity;
	/**
	 * Input value that maps to a full sweep; setProgress scales against it.
	 */
	private float arcProgressBarMax=1000;
	
	//圆直径
	private int diameter=450;
	//是否显示小背景圆
	private boolean showSmallBg=true;
	//是否有移动的圈
	private boolean showMoveCircle=true;
	private final RectF mArcRect = new RectF();
	private float mRectHalfWidth=6;
	
	public ArcProgressBar(Context context)
    {
        this(context, null);
    }

    public ArcProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initArcProgressBar(context);
    }
	
	private void initArcProgressBar(Context c)
    {
        mResources = c.getResources();
        mScreenDensity = mResources.getDisplayMetrics().density;
    }
	
	@Override
	 protected void onDraw(Canvas canvas) {  
	  super.onDraw(canvas);  
	  
	  init(canvas);
	  
	}  
	
	/**
	 * Radius is the smaller half-dimension minus the background stroke width, so the stroke stays
	 * inside the view. For example, a 400x300 view gives cx 201, cy 150 and radius 125. The start
	 * cap is at 140 degrees. The end cap is at 180-140 = 40 degrees, which equals 140+260 = 400
	 * degrees, the end of the sweep. Each cap uses the bar colour once progress reaches it and the
	 * track colour otherwise.
	 */
	private void init(Canvas canvas){
		//获取控件的中心点坐标
		int cx = getWidth()/2+1;
		int cy = getHeight()/2;
		
		mRadiusOffset = bgStrokeWidth;
		int arcRadius=Math.min(cx, cy) - (int) mRadiusOffset;
		
		mArcRect.top = cy-arcRadius;
		mArcRect.bottom = cy+arcRadius;
		mArcRect.left =cx-arcRadius;
		mArcRect.right = cx +arcRadius;

		rectBg = mArcRect;
		mPaintBg = new Paint();
		mPaintBg.setAntiAlias(true);
		mPaintBg.setStyle(Paint.Style.STROKE);
		mPaintBg.setStrokeWidth(bgStrokeWidth);
		mPaintBg.setColor(bgColor);
		canvas.drawArc(rectBg, startAngle, sweepAngle, false, mPaintBg);
		
		mPaintCircle=new Paint();
		mPaintCircle.setAntiAlias(true);
		mPaintCircle.setColor(bgColor);
		
		if(progress>0){
			mPaintCircle.setColor(barColor);
			canvas.drawCircle((float) (cx+arcRadius*Math.cos(startAngle*3.14/180)), (float) (cy+arcRadius*Math.sin(startAngle*3.14/180)), bgStrokeWidth/2, mPaintCircle);
		}
		else{
			mPaintCircle.setColor(bgColor);
			canvas.drawCircle((float) (cx+arcRadius*Math.cos(startAngle*3.14/180)), (float) (cy+arcRadius*Math.sin(startAngle*3.14/180)), bgStrokeWidth/2, mPaintCircle);
		}
		
		//进度已满时终点圆点使用进度颜色
		if(progress==sweepAngle){
			mPaintCircle.setColor(barColor);
			canvas.drawCircle((float) (cx+arcRadius*Math.cos((180-startAngle)*3.14/180)), (float) (cy+arcRadius*Math.sin((180-startAngle)*3.14/180)), bgStrokeWidth/2, mPaintCircle);
		}
		else{
			mPaintCircle.setColor(bgColor);
			canvas.drawCircle((float) (cx+arcRadius*Math.cos((180-startAngle)*3.14/180)), (float) (cy+arcRadius*Math.sin((180-startAngle)*3.14/180)), bgStrokeWidth/2, mPaintCircle);
		}
		
		mPaintBar = new Paint();
		mPaintBar.setAntiAlias(true);// 设置画笔的锯齿效果
		mPaintBar.setStyle(Paint.Style.STROKE);
		mPaintBar.setStrokeWidth(barStrokeWidth);
		mPaintBar.setColor(barColor);
		// progress here is already in degrees, not in input units.
		canvas.drawArc(rectBg, startAngle, progress, false, mPaintBar);
		if(showMoveCircle){
			if(progress>0){
				mPaintCircle.setColor(barColor);
				canvas.drawCircle((float) (cx+arcRadius*Math.cos((angleOfMoveCircle)*3.14/180)), (float) (cy+arcRadius*Math.sin((angleOfMoveCircle)*3.14/180)), bgStrokeWidth/2, mPaintCircle);
			}
		}
		invalidate();
	}  
	
	//进度值设置
	public void setProgress(float _progress){
		if(_progress<=0){
			progress=0;
		}
		else if(_progress>arcProgressBarMax){
			// Values above the max are held at the full 260° sweep.
			progress = sweepAngle;
		}
		else{
			progress = (int) (_progress/arcProgressBarMax*sweepAngle);
		}
		//移动圆点位于进度圆弧的末端
		angleOfMoveCircle=startAngle+progress;
		invalidate();
	}
	//进度条的最大值设置
	public void setMax(float maxProgress){
		// Affects only later setProgress calls; the stored progress is not rescaled.
		arcProgressBarMax=maxProgress;
	}
	
	//背景圆弧的粗细
	public void setBgStrokeWidth(int bgStrokeWidth){
		this.bgStrokeWidth = bgStrokeWidth;
	}
	//进度圆弧的粗细
	public void setBarStrokeWidth(int barStrokeWidth){
		this.barStrokeWidth = barStrokeWidth;
	}
	//背景圆颜色
	public void setBgColor(int bgColor){
		this.bgColor = bgColor;
	}
	//进度圆弧颜色
	public void setBarColor(int barColor){
		this.barColor = barColor;
	}
	//小背景圆颜色
	public void setSmallBgColor(int smallBgColor){
		this.smallBgColor = smallBgColor;
	}
	//圆直径
	public void setDiameter(int diameter){
		this.diameter = diameter;
	}
	//是否显示小背景圆
	public void setShowSmallBg(boolean showSmallBg){
		this.showSmallBg = showSmallBg;
	}
	//是否有移动的圈
	public void setShowMoveCircle(boolean showMoveCircle){
		this.showMoveCircle = showMoveCircle;
	}
	
}
