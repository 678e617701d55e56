/*
 * Keeps a list of labels and one selected index, and draws the labels at offsets -2 to 2 from the
 * selected one, with the selected label larger, bold, coloured and underlined. Taps and
 * setSelectedIndex go through select, which redraws and, only when asked to report and the index
 * changed, calls onItemSelected. Subclasses such as CenterDatePickerView override that hook to
 * report their own items. setData and setSelectedIndex never report.
 */
package com.fenvitix.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal strip of labels; the selected one is drawn in the middle, its neighbours to both
 * sides. Tapping a label selects it and reports it to the listener.
 */
public class CenterPickerView extends View {

	public interface onSelectListener {
		void onSelect(CenterPicker centerPicker);
	}

	private static final int VISIBLE_ITEMS = 5;
	private static final int SELECTED_COLOR = 0xFF00A0E9;

	private List<CenterPicker> mItems = new ArrayList<CenterPicker>();
	private int mSelected = 0;
	private onSelectListener mListener;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mTextSize;

	public CenterPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				context.getResources().getDisplayMetrics());
		mPaint.setTextAlign(Align.CENTER);
	}

	public CenterPickerView(Context context) {
		this(context, null);
	}

	public void setData(List<CenterPicker> items, int selected) {
		mItems = new ArrayList<CenterPicker>(items);
		// The index is clamped to the list, so selecting 10 of 7 items gives 6. An empty list
		// gives 0, which is never read because onDraw and onTouchEvent stop early on an empty
		// list.
		mSelected = Math.max(0, Math.min(selected, mItems.size() - 1));
		invalidate();
	}

	/** Moves the selection without reporting it. */
	public void setSelectedIndex(int index) {
		select(index, false);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mListener = listener;
	}

	/** Selects the item at index; a change is reported when report is set. */
	void select(int index, boolean report) {
		if (index < 0 || index >= mItems.size()) {
			return;
		}
		// This is computed before the assignment, so selecting the current item redraws without
		// reporting.
		boolean changed = index != mSelected;
		mSelected = index;
		invalidate();
		if (report && changed) {
			onItemSelected(index);
		}
	}

	/** Reports the item at index to the listener. */
	void onItemSelected(int index) {
		if (mListener != null) {
			mListener.onSelect(mItems.get(index));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is three text heights tall: 15 sp at a density of 2 is 30 px, giving 90 px plus
		// padding, and resolveSize caps that by the parent's limit.
		int height = (int) (mTextSize * 3) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	private float itemWidth() {
		return (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / VISIBLE_ITEMS;
	}

	private float centreX() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mItems.isEmpty()) {
			return;
		}
		float itemWidth = itemWidth();
		float centreX = centreX();
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		for (int i = 0; i < mItems.size(); i++) {
			int offset = i - mSelected;
			// VISIBLE_ITEMS / 2 is 2, so only the selected label and two on each side are drawn.
			if (Math.abs(offset) > VISIBLE_ITEMS / 2) {
				continue;
			}
			boolean selected = offset == 0;
			mPaint.setTextSize(selected ? mTextSize * 1.2f : mTextSize);
			mPaint.setFakeBoldText(selected);
			mPaint.setColor(selected ? SELECTED_COLOR : Color.GRAY);
			FontMetrics fm = mPaint.getFontMetrics();
			float baseline = (top + bottom - fm.ascent - fm.descent) / 2;
			float x = centreX + offset * itemWidth;
			canvas.drawText(mItems.get(i).label, x, baseline, mPaint);
			if (selected) {
				mPaint.setStrokeWidth(mTextSize / 6);
				float half = itemWidth / 3;
				canvas.drawLine(x - half, bottom - mTextSize / 6, x + half, bottom - mTextSize / 6, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mItems.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
			// The tap's distance from the centre, in item widths, is rounded to an offset. A width
			// of 500 gives 100 px items around x = 250, so x = 430 selects two to the right and x
			// = 290 keeps the current item. Taps past either end are ignored by select.
			select(mSelected + Math.round((event.getX() - centreX()) / itemWidth()), true);
			performClick();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
