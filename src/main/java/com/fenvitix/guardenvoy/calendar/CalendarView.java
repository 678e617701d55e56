/*
 * Draws a month calendar as a custom view and turns taps into month changes or a day selection.
 * mShown holds the first day of the shown month and mSelected the start of the chosen day. onDraw
 * and onTap both put day d in cell firstColumn() + d - 1, so drawing and hit testing stay in step.
 * invalidateList reads the member's reminders into mOnceDays and mDailyFrom, which onDraw reads to
 * put a dot under a day; it uses the service's current user unless setMemberBean was called first.
 */
package com.fenvitix.guardenvoy.calendar;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.service.HealthDayService;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A month grid: a header with the month and arrows to the previous and next month, a row of
 * weekday names and the days. A tap on a day selects it and reports it. Days that have a
 * reminder of the member (todolist table) carry a dot.
 */
public class CalendarView extends View {

	/**
	 * Called after a tap selects a day; month is Calendar's zero-based month, as onTap passes
	 * mSelected.get(Calendar.MONTH).
	 */
	public interface OnDateChangeListener {
		void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth);
	}

	private static final int SELECTED_COLOR = 0xFF00A0E9;
	private static final int MARK_COLOR = 0xFFF72E36;

	/**
	 * onDraw compares this to each drawn day's ms exactly, so its time fields must stay zero;
	 * onTap keeps that by copying mShown and changing only the day.
	 */
	private final Calendar mSelected = Calendar.getInstance();  // start of the selected day
	/**
	 * Starts at midnight from mSelected, and adding months keeps that time, so days cloned from it
	 * are midnights too.
	 */
	private final Calendar mShown = Calendar.getInstance();     // first day of the shown month
	private OnDateChangeListener mListener;
	private MemberBean mMember;

	// start-of-day ms of days with a one-time reminder
	private final Set<Long> mOnceDays = new HashSet<Long>();
	// first day of the earliest daily reminder, or -1
	private long mDailyFrom = -1;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mTextSize;
	private final String[] mWeekdays;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				context.getResources().getDisplayMetrics());
		mPaint.setTextAlign(Align.CENTER);
		// Indexed by the Calendar day-of-week constants 1 to 7, which is how onDraw indexes it.
		mWeekdays = new DateFormatSymbols().getShortWeekdays();
		toDayStart(mSelected);
		mShown.setTimeInMillis(mSelected.getTimeInMillis());
		mShown.set(Calendar.DAY_OF_MONTH, 1);
	}

	public CalendarView(Context context) {
		this(context, null);
	}

	/** The start of the selected day, in ms. */
	public long getDate() {
		return mSelected.getTimeInMillis();
	}

	public void setOnDateChangeListener(OnDateChangeListener listener) {
		mListener = listener;
	}

	public void setMemberBean(MemberBean member) {
		mMember = member;
	}

	/** Re-reads the member's reminders and redraws their marks. */
	public void invalidateList() {
		// Cleared first so reminders that were removed lose their marks.
		mOnceDays.clear();
		mDailyFrom = -1;
		MemberBean member = mMember;
		if (member == null && HealthDayService.getInstance() != null) {
			member = HealthDayService.getInstance().getCurrentUser();
		}
		if (member != null) {
			Cursor cursor = HealthControl.getInstance().getTodosByDevId(member.getDid());
			if (cursor != null) {
				Calendar day = Calendar.getInstance();
				while (cursor.moveToNext()) {
					day.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("date")));
					toDayStart(day);
					long start = day.getTimeInMillis();
					// A daysofweek of 1 marks every day from its date on, so only the earliest
					// such date is kept; any other value marks its own date only.
					if (cursor.getInt(cursor.getColumnIndex("daysofweek")) == 1) {
						if (mDailyFrom < 0 || start < mDailyFrom) {
							mDailyFrom = start;
						}
					} else {
						mOnceDays.add(start);
					}
				}
				cursor.close();
			}
		}
		invalidate();
	}

	private static void toDayStart(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	private float headerHeight() {
		return mTextSize * 2.5f;
	}

	private float weekHeight() {
		return mTextSize * 2;
	}

	private float cellWidth() {
		return getWidth() / 7f;
	}

	private float cellHeight() {
		// Six rows cover any month: a 31-day month whose first day is in column 6 ends in cell 36,
		// row 5.
		return (getHeight() - headerHeight() - weekHeight()) / 6f;
	}

	/** Column of the shown month's first day, 0 for the first day of the week. */
	private int firstColumn() {
		// With Sunday first (1) and a month starting Wednesday (4), (4 - 1 + 7) % 7 = 3; with
		// Monday first (2) and a Sunday start, (1 - 2 + 7) % 7 = 6.
		return (mShown.get(Calendar.DAY_OF_WEEK) - mShown.getFirstDayOfWeek() + 7) % 7;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Cells are three quarters as tall as wide: a width of 700 gives 100-pixel columns and a
		// 450-pixel grid under the two text rows; resolveSize lets the parent's spec override
		// this.
		int height = (int) (headerHeight() + weekHeight() + 6 * (width / 7f) * 0.75f);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellW = cellWidth();
		float cellH = cellHeight();
		float header = headerHeight();
		float week = weekHeight();

		mPaint.setStyle(Style.FILL);
		mPaint.setTextSize(mTextSize * 1.2f);
		mPaint.setFakeBoldText(true);
		mPaint.setColor(Color.BLACK);
		canvas.drawText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(mShown.getTime()),
				getWidth() / 2f, baseline(0, header), mPaint);
		canvas.drawText("<", cellW / 2, baseline(0, header), mPaint);
		canvas.drawText(">", getWidth() - cellW / 2, baseline(0, header), mPaint);
		mPaint.setFakeBoldText(false);

		mPaint.setTextSize(mTextSize);
		mPaint.setColor(Color.GRAY);
		for (int c = 0; c < 7; c++) {
			// Maps column c to a day constant; with Monday first (2), c = 6 gives (2 - 1 + 6) % 7
			// + 1 = 1, Sunday.
			int dayOfWeek = (mShown.getFirstDayOfWeek() - 1 + c) % 7 + 1;
			canvas.drawText(mWeekdays[dayOfWeek], cellW * (c + 0.5f), baseline(header, header + week), mPaint);
		}

		Calendar day = (Calendar) mShown.clone();
		Calendar today = Calendar.getInstance();
		toDayStart(today);
		int first = firstColumn();
		int days = mShown.getActualMaximum(Calendar.DAY_OF_MONTH);
		// 40% of the smaller cell side keeps the circle inside its cell.
		float radius = Math.min(cellW, cellH) * 0.4f;
		for (int d = 1; d <= days; d++) {
			day.set(Calendar.DAY_OF_MONTH, d);
			long start = day.getTimeInMillis();
			int cell = first + d - 1;
			float cx = cellW * (cell % 7 + 0.5f);
			float top = header + week + cellH * (cell / 7);
			float cy = top + cellH / 2;
			boolean selected = start == mSelected.getTimeInMillis();
			if (selected) {
				mPaint.setColor(SELECTED_COLOR);
				canvas.drawCircle(cx, cy, radius, mPaint);
			} else if (start == today.getTimeInMillis()) {
				mPaint.setColor(SELECTED_COLOR);
				mPaint.setStyle(Style.STROKE);
				canvas.drawCircle(cx, cy, radius, mPaint);
				mPaint.setStyle(Style.FILL);
			}
			mPaint.setColor(selected ? Color.WHITE : Color.BLACK);
			canvas.drawText(String.valueOf(d), cx, baseline(top, top + cellH), mPaint);
			// The dot sits under the number and turns white on the filled selection circle.
			if (mOnceDays.contains(start) || (mDailyFrom >= 0 && start >= mDailyFrom)) {
				mPaint.setColor(selected ? Color.WHITE : MARK_COLOR);
				canvas.drawCircle(cx, cy + radius * 0.7f, radius / 8, mPaint);
			}
		}
	}

	private float baseline(float top, float bottom) {
		FontMetrics fm = mPaint.getFontMetrics();
		// Centers the text between top and bottom: ascent is negative, so the baseline is the
		// middle minus half of ascent plus descent.
		return (top + bottom - fm.ascent - fm.descent) / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming ACTION_DOWN is needed for ACTION_UP to be delivered here.
			return true;
		case MotionEvent.ACTION_UP:
			onTap(event.getX(), event.getY());
			performClick();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void onTap(float x, float y) {
		float header = headerHeight();
		// The header splits into thirds: the left third goes back a month, the right third
		// forward, the middle does nothing.
		if (y < header) {
			if (x < getWidth() / 3f) {
				mShown.add(Calendar.MONTH, -1);
				invalidate();
			} else if (x > getWidth() * 2 / 3f) {
				mShown.add(Calendar.MONTH, 1);
				invalidate();
			}
			return;
		}
		float gridTop = header + weekHeight();
		if (y < gridTop) {
			return;
		}
		// Clamped because a tap on the very right edge gives x / cellWidth() of 7.
		int column = Math.min(6, (int) (x / cellWidth()));
		int row = (int) ((y - gridTop) / cellHeight());
		// Inverts cell = first + d - 1: with first 3, row 0 column 3 gives d = 1.
		int d = row * 7 + column - firstColumn() + 1;
		// Taps on empty cells before day 1, after the last day or below row 5 land outside 1..max
		// and are ignored.
		if (d < 1 || d > mShown.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return;
		}
		mSelected.setTimeInMillis(mShown.getTimeInMillis());
		mSelected.set(Calendar.DAY_OF_MONTH, d);
		invalidate();
		if (mListener != null) {
			mListener.onSelectedDayChange(this, mSelected.get(Calendar.YEAR),
					mSelected.get(Calendar.MONTH), d);
		}
	}
}
