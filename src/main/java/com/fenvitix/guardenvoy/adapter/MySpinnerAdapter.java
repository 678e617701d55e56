/*
 * Feeds a list of strings to a spinner. The list is kept by reference, getCount and getItem read
 * it directly, and getView inflates a new TextView row on each call and sets the string at that
 * position.
 */
package com.fenvitix.guardenvoy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvitix.guardenvoy.R;

import java.util.List;

/**
 * Spinner rows of R.layout.spinner_data_layout showing the strings of the list; the item id is
 * the position.
 */
public class MySpinnerAdapter extends BaseAdapter {
	Context mContext;
	List<String> mList;

	public MySpinnerAdapter(Context context, List<String> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to an item only while the list order
		// does not change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast requires the root of spinner_data_layout to be a TextView.
		TextView mTextView = (TextView) LayoutInflater.from(mContext)
				.inflate(R.layout.spinner_data_layout, null);
		mTextView.setText(mList.get(position));
		return mTextView;
	}
}
