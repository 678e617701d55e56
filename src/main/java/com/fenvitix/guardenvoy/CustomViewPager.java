/*
 * ViewPager that can stop reacting to touch and that starts page swipes only from gestures that
 * begin near the left or right edge. isScrollable gates both touch handling and interception. The
 * edge width comes from ScreenWidth and MarginWidth, which setScreenWidth updates.
 */
package com.fenvitix.guardenvoy;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewPager(Context context) {
        this(context, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When scrolling is disabled, the touch is not consumed here.
        if (!isScrollable)
        {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * When false, swipes neither turn pages nor get intercepted, so touches pass through to the
     * children.
     */
    private boolean isScrollable = true;

    /**
     * Static, so one setScreenWidth call affects every instance. Until then the margin is 30 px on
     * an assumed 480 px width.
     */
    private static int ScreenWidth = 480;
    
    private static float MarginWidth = 30;

    public static final boolean TOUCHMODE_MARGIN = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	boolean intercept= false;
    	
        if (isScrollable)
        {
            // Masking removes the pointer index bits before the action is compared.
            int action = ev.getAction() & MotionEvent.ACTION_MASK;
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    Log.i("touch", "======ev.getX()===" + ev.getX());
                    // only touches starting in the edge margins may start a page swipe
                    if ((ev.getX() >= MarginWidth && ev.getX() <= (ScreenWidth - MarginWidth)))
                    {
                        Log.i("touch", "======false===");
                        return intercept;
                    }

                    break;
            }
            // Down events inside a margin, and all other actions, fall through to ViewPager's own
            // intercept logic.
            intercept = super.onInterceptTouchEvent(ev);
        }

        return intercept;
    }
    
    /**
     * For a width of 1080 the margin is 108, so a touch that goes down at any x from 108 to 972 is
     * not intercepted.
     */
    public void setScreenWidth(int width){
        ScreenWidth = width;
        MarginWidth = ScreenWidth * 0.1f;	//边缘区域应该是十分之一
    }
    
    public boolean isScrollable()
    {
        return isScrollable;
    }

    public void setScrollable(boolean isScrollable)
    {
        this.isScrollable = isScrollable;
    }
}
