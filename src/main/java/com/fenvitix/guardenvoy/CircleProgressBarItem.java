/*
 * Compound view that inflates circle_progressbar_item into itself and pairs an ArcProgressBar with
 * a center image and three text labels. setProgress and setMax pass the value to the arc bar and
 * echo it as text in the achieve and aim labels. setDescription sets the description label, and
 * getters expose the child views for direct styling.
 */
package com.fenvitix.guardenvoy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CircleProgressBarItem extends LinearLayout {
	
	ArcProgressBar mArcProgressBar;
	ImageView mAPBCenterImg;
	TextView mAPBTextDesc;
	TextView mAPBTextAchi;
	TextView mAPBTextAim;

	public ArcProgressBar getArcProgressBar(){
		return mArcProgressBar;
	}
	
	public ImageView getAPBCenterImg(){
		return mAPBCenterImg;
	}
	
	public TextView getAPBTextDesc(){
		return mAPBTextDesc;
	}
	public TextView getAPBTextAchi(){
		return mAPBTextAchi;
	}	
	public TextView getAPBTextAim(){
		return mAPBTextAim;
	}
	public CircleProgressBarItem(Context context) {
		this(context, null);
	}

	public CircleProgressBarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this view as root attaches the layout's views as children, so the
		// findViewById calls below find them.
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		layoutInflater.inflate(R.layout.circle_progressbar_item, this);  
		mArcProgressBar = (ArcProgressBar)findViewById(R.id.arc_progressbar);
		mAPBCenterImg = (ImageView)findViewById(R.id.img_arc_progressbar_icon);
		mAPBTextDesc = (TextView)findViewById(R.id.tv_arc_progressbar_description);
		mAPBTextAchi = (TextView)findViewById(R.id.tv_arc_progressbar_achieve);
		mAPBTextAim = (TextView)findViewById(R.id.tv_arc_progressbar_aim);
	}
	
	/**
	 * Called when the view is inflated from XML. The children are looked up again, and the bar is
	 * given max 1000 and progress 1200, shown as "1000" and "1200"; a view built in code skips
	 * these defaults.
	 */
	@Override
	protected void onFinishInflate(){
        super.onFinishInflate();

		mArcProgressBar = (ArcProgressBar)findViewById(R.id.arc_progressbar);
		mAPBCenterImg = (ImageView)findViewById(R.id.img_arc_progressbar_icon);
		mAPBTextDesc = (TextView)findViewById(R.id.tv_arc_progressbar_description);
		mAPBTextAchi = (TextView)findViewById(R.id.tv_arc_progressbar_achieve);
		mAPBTextAim = (TextView)findViewById(R.id.tv_arc_progressbar_aim);

		this.setMax(1000);
		this.setProgress(1200);
		
	}
	
	/**
	 * The label shows the raw value whatever the max is; for example, setProgress(350) shows
	 * "350".
	 */
	public void setProgress(int progress) {
		mArcProgressBar.setProgress(progress);
		mAPBTextAchi.setText(progress + "");
	}
	
	public void setMax(int maxProgress) {
		mArcProgressBar.setMax(maxProgress);
		mAPBTextAim.setText(maxProgress + "");
	}
	
	public void setDescription(String description) {
		mAPBTextDesc.setText(description);
	}

}
