/*
 * Lists weekly health reports for one family member, who is chosen in an action-bar spinner filled
 * from the member cursor of HealthControl. onCreate needs a current user from HealthDayService and
 * finishes at once without one. It then preselects the member given by the DEVICEID extra, or else
 * the current user, by IMEI. Choosing a spinner entry calls weeklySyncRequest with that member's
 * did. Tapping a report row opens WeeklyReportActivity on the report's URI. The back arrow and the
 * Back key both return to HealthMonitorActivity with the selected member's did. The activity owns
 * the member cursor and closes it in onDestroy.
 */
package com.fenvitix.guardenvoy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.bean.WeeklyBean;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.service.HealthDayService;

import java.util.ArrayList;
import java.util.List;

public class WeeklyReportListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "WeeklyReportListActivity";

	/**
	 * Message codes for mHandler; a DIS message also drops any SHOW message still queued.
	 */
	private static final int SHOW_PROGRESS_DIALOG = 1;
	private static final int DIS_PROGRESS_DIALOG = 2;

	Spinner selectSpinner;
	ListView listView;
    String waitStr;
	TaskAdapter mTaskAdapter;
	private Cursor mCursor;
	private LayoutInflater mFactory;
	List<WeeklyBean> weeklyList;

	ProgressDialog dialog;
    /**
     * IMEI of the member to preselect in the spinner, taken from the DEVICEID extra or else from
     * the current user.
     */
    String selectDeviceId=null;

	class CursorSpinnerAdapter extends CursorAdapter {
		/**
		 * Lets bindView move the spinner selection at most once, so later rebinding cannot undo
		 * the user's choice; onCreate sets it early when it already found the row.
		 */
		boolean doneFlag=false;
		public CursorSpinnerAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View ret = mFactory.inflate(R.layout.ab_spinner_layout, parent,
					false);
			return ret;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			MemberBean memberBean = new MemberBean(cursor);
			if(!doneFlag&&memberBean.getImei().equals(selectDeviceId)){
				doneFlag=true;
				// The position of the cursor row being bound is also the spinner position, because
				// the adapter maps cursor rows one to one.
				selectSpinner.setSelection(cursor.getPosition());
			}
			TextView mTextView = (TextView) view;
			mTextView.setText(memberBean.getFullname());
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		Log.d(TAG, "onItemClick, id is " + id);
        WeeklyBean weeklyBean = (WeeklyBean) listView.getAdapter().getItem(pos);
		Intent intent = new Intent();
		intent.setClass(this, WeeklyReportActivity.class);
        Uri uri =  Uri.parse(weeklyBean.getUri());
        intent.setDataAndType(uri, "text/html");
		startActivity(intent);
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				// The dialog is built once, with the text loaded in onCreate, and is reused on
				// later SHOW messages.
				if (dialog == null) {
					dialog = new ProgressDialog(WeeklyReportListActivity.this);
					dialog.setCancelable(true);
					dialog.setIndeterminate(false);
					dialog.setMessage(waitStr);
				}
				dialog.show();
				break;
			case DIS_PROGRESS_DIALOG:
				// Removing a queued SHOW first keeps a delayed show from reopening the dialog
				// after this dismiss.
				removeMessages(SHOW_PROGRESS_DIALOG);
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFactory = LayoutInflater.from(this);
		setContentView(R.layout.healthday_list_layout);
        waitStr=getString(R.string.wait_for_moment);
		// The cursor is opened before the current-user check, so onDestroy still closes it when
		// onCreate finishes early.
		mCursor = HealthControl.getInstance().getMembers();

		View view = initActionbar(R.layout.custom_actionbar_select_layout);
		TextView titleText = (TextView) view
				.findViewById(R.id.custom_actionbar_title);
		titleText.setText(R.string.health_report);
		ImageView btnBack = (ImageView) view
				.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backToWhere();
			}
		});
		selectSpinner = (Spinner) view.findViewById(R.id.select_sp);

        HealthDayService hds = HealthDayService.getInstance();
        MemberBean mCurrentDev=null;
        if(hds!=null){
            mCurrentDev = hds.getCurrentUser();
        }
        // Without a current user there is no default member, so setup stops here and the list and
        // spinner stay unbound.
        if(mCurrentDev==null){
            finish();
            return;
        }

        selectDeviceId=getIntent().getStringExtra("DEVICEID");
        if(selectDeviceId==null){
            selectDeviceId=mCurrentDev.getImei();
        }

        weeklyList = new ArrayList<WeeklyBean>();
		listView = (ListView) findViewById(R.id.health_listview);
		listView.setVerticalScrollBarEnabled(true);
		listView.setOnCreateContextMenuListener(this);
		// The adapter keeps the same list object as weeklyList, so rows come from whatever that
		// list holds.
		mTaskAdapter = new TaskAdapter(weeklyList);
		listView.setAdapter(mTaskAdapter);
		listView.setOnItemClickListener(this);


		CursorSpinnerAdapter spinnerAdapter = new CursorSpinnerAdapter(this, mCursor);
		selectSpinner.setAdapter(spinnerAdapter);
		// A negative result means the IMEI was not found by Util.memberPosition; bindView then
		// selects the row if it meets a match while binding.
		int selected = Util.memberPosition(mCursor, selectDeviceId);
		if (selected >= 0) {
			spinnerAdapter.doneFlag = true;
			selectSpinner.setSelection(selected);
		}
		selectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {

				// CursorAdapter.getItem returns the cursor moved to this position, so MemberBean
				// reads the chosen member's row.
				Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
				MemberBean member = new MemberBean(cursor);
				weeklySyncRequest(member.getDid());

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	class TaskAdapter extends BaseAdapter {
		List<WeeklyBean> weeklyList;

		public TaskAdapter(List<WeeklyBean> weeklyList) {
			this.weeklyList = weeklyList;
		}

		public int getCount() {
			return weeklyList.size();
		}

		public Object getItem(int position) {
			return weeklyList.get(position);
		}

		/**
		 * The item id is simply the row position; onItemClick logs it and looks the bean up by
		 * position.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view and inflates a new one only when none is given.
			if (convertView == null) {
				convertView = mFactory.inflate(
						R.layout.daily_listview_item_layout, parent, false);
			}
            WeeklyBean weeklyBean=weeklyList.get(position);
            TextView mDataTimeTxt = (TextView) convertView
					.findViewById(R.id.health_data_item_date);
            TextView view = (TextView) convertView
                    .findViewById(R.id.health_data_item_data);

            String dataTime= Util.formatDate(WeeklyReportListActivity.this, weeklyBean.getDatetime());
            mDataTimeTxt.setText(dataTime);
			return convertView;
		}
	}

    public void weeklySyncRequest(int did) {
     }

    public void successSyncWeekly(String deviceId, String response) {
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCursor != null) {
			mCursor.close();
		}
	}

	public void backToWhere() {
		Intent intent = new Intent();
		intent.setClass(this, HealthMonitorActivity.class);
		// The selected spinner item is the member cursor at that row; its did is passed as
		// DEV_DID.
		intent.putExtra("DEV_DID", new MemberBean((Cursor) selectSpinner.getSelectedItem()).getDid());
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToWhere();
			// Returning true consumes the Back key so the default handling does not run;
			// backToWhere already finishes the activity.
			return true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
