package com.fenvitix.custom.view;

/**
 * One label of a CenterPickerView, with a tip the host uses to tell the items apart.
 */
public class CenterPicker {
	final String label;
	private final String tip;

	public CenterPicker(String label, String tip) {
		this.label = label;
		this.tip = tip;
	}

	public String getTip() {
		return tip;
	}
}
