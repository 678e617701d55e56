package com.fenvitix.custom.view;

import android.content.Context;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The strip of CenterPickerView for dates: each CenterDatePicker is drawn as a day, month or year
 * label. Setting the data selects the last (newest) date; a tap or setSelectDate moving the
 * selection reports the newly selected date.
 */
public class CenterDatePickerView extends CenterPickerView {

	public interface onSelectListener {
		void onSelect(CenterDatePicker centerDatePicker);
	}

	private List<CenterDatePicker> mDates = new ArrayList<CenterDatePicker>();
	private onSelectListener mDateListener;

	public CenterDatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CenterDatePickerView(Context context) {
		this(context, null);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mDateListener = listener;
	}

	/** Shows the dates (oldest first), selects the last one and reports it. */
	public void setData(List<CenterDatePicker> dates) {
		mDates = new ArrayList<CenterDatePicker>(dates);
		SimpleDateFormat day = new SimpleDateFormat("MM/dd", Locale.getDefault());
		SimpleDateFormat month = new SimpleDateFormat("yyyy/MM", Locale.getDefault());
		SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.getDefault());
		List<CenterPicker> labels = new ArrayList<CenterPicker>();
		for (CenterDatePicker date : mDates) {
			SimpleDateFormat format = date.getState() == CenterDatePicker.State.YEAR ? year
					: date.getState() == CenterDatePicker.State.MONTH ? month : day;
			labels.add(new CenterPicker(format.format(date.mDate), null));
		}
		setData(labels, mDates.size() - 1);
		if (!mDates.isEmpty()) {
			onItemSelected(mDates.size() - 1);
		}
	}

	/**
	 * Selects the date whose day (mode 0), month (1) or year (2) holds ms, and reports it when the
	 * selection changed.
	 */
	public void setSelectDate(long ms, int mode) {
		Calendar target = Calendar.getInstance();
		target.setTimeInMillis(ms);
		Calendar item = Calendar.getInstance();
		for (int i = 0; i < mDates.size(); i++) {
			item.setTime(mDates.get(i).mDate);
			boolean same = item.get(Calendar.YEAR) == target.get(Calendar.YEAR);
			if (mode == 0) {
				same = same && item.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR);
			} else if (mode == 1) {
				same = same && item.get(Calendar.MONTH) == target.get(Calendar.MONTH);
			}
			if (same) {
				select(i, true);
				return;
			}
		}
	}

	@Override
	void onItemSelected(int index) {
		if (mDateListener != null) {
			mDateListener.onSelect(mDates.get(index));
		}
	}
}
