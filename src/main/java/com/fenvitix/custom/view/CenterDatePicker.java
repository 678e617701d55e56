package com.fenvitix.custom.view;

import java.util.Date;

/**
 * One date of a CenterDatePickerView: the start of a day, month or year.
 */
public class CenterDatePicker {
	public enum State {
		DAY, MONTH, YEAR
	}

	public Date mDate;
	private final State state;

	public CenterDatePicker(Date date, State state) {
		this.mDate = date;
		this.state = state;
	}

	public State getState() {
		return state;
	}
}
