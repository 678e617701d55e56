/*
 * Clips the ImageView's drawing to a circle centred in the padded area, with half the smaller side
 * as its radius; for example, 200 by 120 px without padding gives centre (100, 60) and radius 60.
 * The save and restore keep the clip from reaching later drawing on this canvas.
 */
package com.fenvitix.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is cut to the largest circle that fits inside its padding.
 */
public class CircleImageView extends ImageView {
	private final Path mClip = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context) {
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		mClip.reset();
		mClip.addCircle(getPaddingLeft() + w / 2, getPaddingTop() + h / 2, Math.min(w, h) / 2,
				Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
