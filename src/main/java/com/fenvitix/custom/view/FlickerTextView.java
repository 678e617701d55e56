/*
 * A text view whose background can blink between red and transparent every 800 ms. startFlicker
 * sets isFlicker and posts MSG_FLICK; each handled message toggles the colour and posts the next
 * one, until isFlicker is cleared. Detaching removes pending messages but keeps isFlicker, so
 * reattaching resumes the blink.
 */
package com.fenvitix.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

public class FlickerTextView extends TextView{
	
	boolean change = false;
	boolean isFlicker = false;
	
	/**
	 * The no-argument Handler uses the Looper of the thread that creates the view, so the
	 * background changes run on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_FLICK:
				if(isFlicker){
					if(change){
						change = false;
						setBackgroundColor(Color.TRANSPARENT);
					}else{
						change = true;
						setBackgroundColor(Color.RED);
					}
					sendEmptyMessageDelayed(MSG_FLICK, 800);
				}
				break;
			}
		};
	};
	
	public static final int MSG_FLICK = 1;
	
	public FlickerTextView(Context context) {
		super(context);
	}
	
	public FlickerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FlickerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void startFlicker(){
		isFlicker = true;
		// Removing pending messages first keeps a single message chain, so repeated calls do not
		// speed up the blink.
		handler.removeMessages(MSG_FLICK);
		handler.sendEmptyMessage(MSG_FLICK);
	}
	
	public void stopFlicker(){
		isFlicker = false;
		handler.removeMessages(MSG_FLICK);
		// Resets to transparent because the blink may stop in its red phase.
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(isFlicker){
			handler.removeMessages(MSG_FLICK);
			handler.sendEmptyMessage(MSG_FLICK);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		handler.removeMessages(MSG_FLICK);
		super.onDetachedFromWindow();
	}
}
