/*
 * Draws a bar chart of sleep states across the view's full width, with one equal-width column for
 * each entry of a string array passed to setSleepData. setSleepData stores the array and
 * invalidates the view. onDraw then paints each column in a colour and from a top edge chosen by
 * its entry, so deeper sleep reaches higher. The three colours are plain fields read at draw time,
 * and their setters do not trigger a redraw.
 */
package com.fenvitix.guardenvoy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class SleepBar extends View {

	
	private float mScreenDensity;
	private Resources mResources;
	
	
	/**
	 * Null until setSleepData is called; while it is null or empty, nothing beyond the default
	 * view drawing appears.
	 */
	private String[] sleepData = null;
	

	/**
	 * ARGB colours for deep, quiet and awake columns; a change through a setter only shows on the
	 * next draw.
	 */
	private int deepColor = 0xFF3DA5EE;
	private int quietColor = 0xFF1263BC;
	private int wakeColor = 0xFFF39800;
	
	public SleepBar(Context context,AttributeSet attrs){
		super(context, attrs);
		initSleepBar(context);
	}
	
	public SleepBar(Context context) {
		this(context, null);
	}

	private void initSleepBar(Context c) {
		mResources = c.getResources();
		mScreenDensity = mResources.getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas); 
		init(canvas);
	}

	

	private void init(Canvas canvas) {
		if (sleepData == null||sleepData.length<=0){
			return;
		}
       String[] sleepStatus = sleepData;
		int sleepSection = sleepStatus.length;
		if (sleepSection == 0)
			return;
		for(int i=0;i<sleepSection;i++){
			Log.i("sleep","sleepStatus["+i+"]="+sleepStatus[i]);
		}
		
		Paint p = new Paint();
		p.setColor(Color.GRAY);
		p.setStyle(Paint.Style.FILL);
		// Float division makes the columns fill the width exactly: with width 300 and 3 entries
		// each column is 100 wide, so entry 1 spans 100 to 200.
		float perSection = getWidth() / (float) sleepSection;
		float top = 0, left = 0, right = 0, bottom = 0;

		// "0"/"1" deep sleep (full height), "2" quiet sleep, anything else awake
		for (int i = 0; i < sleepSection; i++) {
			if ("1".equals(sleepStatus[i])||"0".equals(sleepStatus[i])) {
				p.setColor(deepColor);
				top=0;
			} else if ("2".equals(sleepStatus[i])) {
				p.setColor(quietColor);
				// Quiet columns start a quarter of the way down, so with height 80 they cover 20
				// to 80; awake columns start halfway, at 40.
				top = 0+getHeight() * 0.25f;
			} else {
				p.setColor(wakeColor);
				top = 0+getHeight() * 0.5f;
			}
			left = 0+ ( i * perSection);
			right = (i + 1) * perSection;
			bottom = getHeight()  ;
			canvas.drawRect(left, top, right, bottom, p);
		}
		invalidate();
	}

	public void setSleepData(String[] sleepData) {
		this.sleepData = sleepData;
		invalidate();
	}

	
	
	
	public int getDeepColor() {
		return deepColor;
	}

	public void setDeepColor(int deepColor) {
		this.deepColor = deepColor;
	}

	public int getQuietColor() {
		return quietColor;
	}

	public void setQuietColor(int quietColor) {
		this.quietColor = quietColor;
	}

	public int getWakeColor() {
		return wakeColor;
	}

	public void setWakeColor(int wakeColor) {
		this.wakeColor = wakeColor;
	}

	public String[] getSleepData() {
		return sleepData;
	}

}
