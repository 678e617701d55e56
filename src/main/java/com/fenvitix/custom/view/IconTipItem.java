/*
 * A row showing an icon, a tip text and a content text, inflated from icon_tip_item_layout into
 * this RelativeLayout; updateView fills all three at once, either from resource ids or from
 * strings.
 */
package com.fenvitix.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitix.guardenvoy.R;

public class IconTipItem extends RelativeLayout{
	private ImageView iconImageView;
	private TextView tipTextView;
	private TextView contentTextView;
	private Context mContext;

	public IconTipItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The child views are looked up only in this constructor, so updateView needs an instance
	 * built with it; the AttributeSet constructor leaves those fields null.
	 */
	public IconTipItem(Context context){
		super(context,null);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.icon_tip_item_layout, this);
		iconImageView = (ImageView)findViewById(R.id.imageview_icon);
		tipTextView = (TextView)findViewById(R.id.textview_tip);
		contentTextView = (TextView)findViewById(R.id.textview_content);
	}

	/**
	 * The ids go to setText(int) and setImageResource, so resTipId and resContentId must be string
	 * resource ids and resIconId a drawable id.
	 */
	public void updateView(int resIconId,int resTipId,int resContentId){
		iconImageView.setImageResource(resIconId);
		tipTextView.setText(resTipId);
		contentTextView.setText(resContentId);
	}
	
	public void updateView(int resIconId,String resTip,String resContent){
		iconImageView.setImageResource(resIconId);
		tipTextView.setText(resTip);
		contentTextView.setText(resContent);
	}
	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

}
