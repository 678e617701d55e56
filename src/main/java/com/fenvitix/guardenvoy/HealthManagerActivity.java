/*
 * Lets the user pick a family member from an action-bar spinner and shows that member's data in a
 * HealthManagerFragment. Members come from a cursor owned by this activity and closed in
 * onDestroy. The DEVICEID extra chooses the initial selection, either directly through
 * Util.memberPosition or, failing that, from bindView as rows are drawn. Every selection rebuilds
 * a MemberBean and hands it to the fragment.
 */
package com.fenvitix.guardenvoy;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.fragment.HealthManagerFragment;
import com.fenvitix.guardenvoy.healthdb.HealthControl;

public class HealthManagerActivity extends BaseActivity {
	private static final String TAG = "HealthManagerActivity";

	TextView mABTitle;
	Spinner selectSpinner;
	private Cursor mCursor;

	private FragmentManager fragmentManager;
	HealthManagerFragment mHealthManagerFragment = null;
	String selectDeviceId = null;
	MemberBean member = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate()");
		setContentView(R.layout.frame_content);

		Intent in = getIntent();
		selectDeviceId = in.getStringExtra("DEVICEID");

		// The cursor backs the spinner for the activity's whole life, so it is closed only in
		// onDestroy.
		mCursor = HealthControl.getInstance().getMembers();
		View view = initActionbar(R.layout.custom_actionbar_select_layout);
		mABTitle = (TextView) view.findViewById(R.id.custom_actionbar_title);
		mABTitle.setText(R.string.health_manager);

		ImageView btnBack = (ImageView) view
				.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		selectSpinner = (Spinner) view.findViewById(R.id.select_sp);

		fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// member is still null here; the fragment receives a real member through updateSelectedMem
		// when the spinner reports a selection.
		mHealthManagerFragment = new HealthManagerFragment(member);
		transaction.replace(R.id.content, mHealthManagerFragment);
		transaction.commit();

		CursorSpinnerAdapter spinnerAdapter = new CursorSpinnerAdapter(this, mCursor);
		selectSpinner.setAdapter(spinnerAdapter);
		// A non-negative position is selected at once and sets doneFlag, so bindView skips its own
		// search; a negative result leaves bindView to find the row.
		int selected = Util.memberPosition(mCursor, selectDeviceId);
		if (selected >= 0) {
			spinnerAdapter.doneFlag = true;
			selectSpinner.setSelection(selected);
		}
		selectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				HealthDayLog.i(TAG, "onItemSelected===position=" + position);
				// CursorAdapter.getItem moves the shared cursor to this position and returns it,
				// so the MemberBean must be read now, before another row is bound.
				Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
				member = new MemberBean(cursor);
				selectDeviceId = member.getImei();

				if (mHealthManagerFragment != null) {
					mHealthManagerFragment.updateSelectedMem(member);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The spinner is hidden when there are no members, leaving only the title.
		if (mCursor != null) {
			if (mCursor.getCount() > 0) {
				selectSpinner.setVisibility(View.VISIBLE);
			} else {
				selectSpinner.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCursor != null) {
			mCursor.close();
		}
	}

	class CursorSpinnerAdapter extends CursorAdapter {

		private LayoutInflater mFactory;

		/**
		 * Guards the one-time preselection, so later rebinds do not override the user's choice.
		 */
		boolean doneFlag = false;

		public CursorSpinnerAdapter(Context context, Cursor c) {
			super(context, c);
			mFactory = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View ret = mFactory.inflate(R.layout.ab_spinner_layout, parent,
					false);
			return ret;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			MemberBean mb = new MemberBean(cursor);
			// Preselect the member passed in by the intent, once
			if (!doneFlag) {
				if (mb.getImei().equals(selectDeviceId)) {
					doneFlag = true;
					// cursor.getPosition() is the row being bound, which is also its spinner
					// position.
					selectSpinner.setSelection(cursor.getPosition());
				}
			}
			TextView mTextView = (TextView) view;
			mTextView.setText(mb.getFullname());
		}

	}
}
