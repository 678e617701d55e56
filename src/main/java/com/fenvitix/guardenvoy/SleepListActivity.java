/*
 * Lists the stored sleep records of the current device in a ListView backed by a HealthControl
 * cursor, with each row showing start time, duration and a quality figure. Tapping a row opens one
 * of two chart screens, depending on whether the record carries detailed sleep data, and a long
 * press offers deletion of that row. The options menu can start a sync or open a delete dialog.
 * That dialog removes either all of the device's records or those up to a day picked in a date
 * dialog, whose fields start at today. The cursor opened in onCreate is closed in onDestroy.
 */
package com.fenvitix.guardenvoy;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvitix.guardenvoy.bean.DataSl;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;

import java.util.Calendar;
import java.util.Date;

public class SleepListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	ListView listView;
	static final int DELETE_DIALOG_ID = 0;
	static final int VIEW_DIALOG_ID = 1;
	static final int DATE_DIALOG_ID = 2;
	/**
	 * Choice in the delete dialog: 0 deletes everything for the device, 1 deletes up to the picked
	 * date, and -1, set when the dialog is prepared, deletes nothing.
	 */
	int userSelectId = 0;
	int viewTypeSelectId = 0;
	private Cursor mCursor;
	private LayoutInflater mFactory;

	/**
	 * Date chosen in the date dialog and read by the delete handler; onCreate sets these to today.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.listview_menu, menu);
		// The shared menu resource is reused with its view action removed, so the view-selection
		// dialog is not offered from this menu.
		menu.removeItem(R.id.action_view);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_sync:
			showSyncSelectDialog(this, 6);
			break;
		case R.id.action_delete:
			showDialog(DELETE_DIALOG_ID);
			break;
		default:
			break;
		}
		// Sync and delete break out of the switch and still reach the superclass handler; only
		// home returns early.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean result = true;
		if (item.getItemId() == R.id.list_item_delete) {
			// The adapter item is the cursor moved to the pressed row, and column 0 of that row is
			// passed as the record id.
			Cursor cur = (Cursor) listView.getAdapter().getItem(info.position);
			HealthControl.getInstance().deleteSleepById(cur.getInt(0));
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
		View v = mFactory.inflate(R.layout.img_txt_item_menu_header, null);
		ImageView menuImg = (ImageView) v.findViewById(R.id.header_icon);
		menuImg.setImageResource(R.drawable.icon_title_sleep);
		TextView textView = (TextView) v.findViewById(R.id.header_time);
		if (textView != null) {
			textView.setText(R.string.health_sleep_item_txt);
		}
		menu.setHeaderView(v);
	}

	/**
	 * The row id from the adapter and the device id mDid go into the extras as ID and DEV_DID. A
	 * record whose sleep data string is non-empty opens HealthSleepNewChart; any other record
	 * opens HealthSleepChart.
	 */
	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		Cursor cur = (Cursor) listView.getAdapter().getItem(pos);
		final DataSl mDataSl = new DataSl(cur);

		Bundle bundle = new Bundle();
		bundle.putLong("ID", id);
		bundle.putInt("DEV_DID", mDid);

		Intent intent = new Intent();
		if (mDataSl.getSleepData() != null && mDataSl.getSleepData().length()>0) {
			intent.setClass(SleepListActivity.this, HealthSleepNewChart.class);
		} else {
			intent.setClass(SleepListActivity.this, HealthSleepChart.class);
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private Dialog CreateDelSelectDialog() {
		final String[] deleteArray = getResources().getStringArray(
				R.array.data_delete_item_menu);
		return new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon_title_sleep)
				.setTitle(R.string.action_delete)
				.setSingleChoiceItems(deleteArray, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								userSelectId = whichButton;
								// Picking the second option opens the date dialog at once, so the
								// day is chosen before OK is pressed.
								if (whichButton == 1) {
									showDialog(DATE_DIALOG_ID);
								}
							}
						})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (userSelectId == 0) {
									HealthControl.getInstance().deleteData(
											HealthSettings.Sleep.CONTENT_URI,
											"_id>0 and "
													+ "did"
													+ "=" + mDid);
								} else if (userSelectId == 1) {
									// The bound is the picked date's time plus 86,399,999 ms, one
									// day minus a millisecond. It therefore includes records
									// stamped within the 24 hours from that time, along with all
									// earlier ones for this device.
									Date mDate = Util.getDate(mYear, mMonth,
											mDay);
									HealthControl
											.getInstance()
											.deleteData(
													HealthSettings.Sleep.CONTENT_URI,
													"datetime"
															+ "<="
															+ (mDate.getTime() + 24 * 60 * 60 * 1000 - 1)
															+ " and "
															+ "did"
															+ "=" + mDid);
								}

							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
	}

	private Dialog CreateViewSelectDialog() {
		final String[] viewArray = getResources().getStringArray(
				R.array.data_view_item_menu);
		return new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon_title_sleep)
				.setTitle(R.string.action_view)
				.setSingleChoiceItems(viewArray, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								viewTypeSelectId = whichButton;
							}
						})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								updateQuery(viewTypeSelectId);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
	}

	private void updateQuery(int flag) {

	}

	/**
	 * The showDialog mechanism builds each dialog once per id and then reuses it; onPrepareDialog
	 * resets state before each showing.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DELETE_DIALOG_ID:
			dialog = CreateDelSelectDialog();
			break;
		case VIEW_DIALOG_ID:
			dialog = CreateViewSelectDialog();
			break;
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DELETE_DIALOG_ID:
			// Resetting to -1 and clearing the checked item means a reused dialog opens with
			// nothing selected, so pressing OK without a choice deletes nothing.
			userSelectId = -1;
			ListView choiceList = ((AlertDialog) dialog).getListView();
			choiceList.clearChoices();
			choiceList.requestLayout();
			break;
		// The reused date dialog is moved to the last picked date, which is today until the user
		// picks one.
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			// Looks up the platform's home-up image by its system id. If the id and view are
			// found, the image gets this app's back icon and the home logo is hidden; otherwise
			// the default stays.
			int upid = Resources.getSystem().getIdentifier("up", "id",
					"android");
			if (upid != 0) {
				ImageView up = (ImageView) findViewById(upid);
				if (up != null) {
					up.setImageResource(R.drawable.icon_btn_back);
					getActionBar().setDisplayShowHomeEnabled(false);
				}
			}
			getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFC644FC));
		}
		mFactory = LayoutInflater.from(this);
		setContentView(R.layout.healthday_list_layout);
		// Only rows of the current device with type above zero are listed, and the cursor stays
		// open for the adapter until onDestroy.
		mCursor = HealthControl.getInstance().getDataByURI(
				"did" + "=" + mDid + " and "
						+ "type" + ">0",
				HealthSettings.Sleep.CONTENT_URI);

		listView = (ListView) findViewById(R.id.health_listview);
		listView.setVerticalScrollBarEnabled(true);
		listView.setOnCreateContextMenuListener(this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(new TaskCursorAdapter(this, mCursor));
		registerForContextMenu(listView);
		Calendar c=Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onDestroy() {
		super.onDestroy();
		mCursor.close();

	}

	/**
	 * Binds each cursor row to a list item; the single Calendar is reused across rows, so bindView
	 * clears it before each use.
	 */
	class TaskCursorAdapter extends CursorAdapter {
		final int millisUnit = 1000;
		final int timeUnit = 60;
		final int dayOfHoursUnit = 24;
		String mDataItem;
		Calendar cal;

		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
			mDataItem = context.getResources().getString(
					R.string.sleep_quality_uint);
			cal = Calendar.getInstance();
		}

		public void bindView(View view, Context context, Cursor cursor) {
			int deep = cursor.getInt(cursor
					.getColumnIndex("deep"));
			int quiet = cursor.getInt(cursor
					.getColumnIndex("quiet"));
			long dateTime = cursor.getLong(cursor
					.getColumnIndex("datetime"));
			String statrTime = cursor.getString(cursor
					.getColumnIndex("start"));
			HealthDayLog.i("SleepList", "====statrTime===" + statrTime);
			// start time is stored as "HHmm"
			int startHour;
			int startMin;
			// A start value of exactly four characters replaces the hour and minute of the stored
			// datetime, so "2330" gives 23:30 on that record's day. Other lengths keep the raw
			// datetime, and non-digit text makes parseInt throw.
			if (statrTime != null && statrTime.length() == 4) {
				startHour = Integer.parseInt(statrTime.substring(0, 2));
				startMin = Integer.parseInt(statrTime.substring(2));
				cal.clear();
				cal.setTimeInMillis(dateTime);
				cal.set(Calendar.HOUR_OF_DAY, startHour);
				cal.set(Calendar.MINUTE, startMin);
				cal.clear(Calendar.SECOND);
				HealthDayLog.i("SleepList", "=cal=1=h=" + cal.get(Calendar.HOUR_OF_DAY)
						+ ",==m=" + cal.get(Calendar.MINUTE) + ", ==s="
						+ cal.get(Calendar.SECOND));
				dateTime = cal.getTimeInMillis();
			}

			long durationSecond = cursor
					.getLong(cursor
							.getColumnIndex("duration"));
			// The duration is divided as milliseconds. For 5,400,000, minutes are (5,400,000 /
			// 60,000) % 60 = 30 and hours are 5,400,000 / 3,600,000 = 1; splitting off whole days
			// then leaves days 0 and hours 1.
			long minutes = (durationSecond / (timeUnit * millisUnit))
					% timeUnit;
			long hours = durationSecond
					/ (timeUnit * timeUnit * millisUnit);
			long days = hours / dayOfHoursUnit;
			hours = hours % dayOfHoursUnit;
			Log.i("MIN", "======min=days=" + days + ", ==hours=" + hours
					+ ", ==minutes==" + minutes);
			// Each unit is left out when zero and uses its singular string at one. The parts are
			// joined after the date in the order days, hours, minutes.
			String daySeq;
			if (days == 0) {
				daySeq = "";
			} else if (days == 1) {
				daySeq = context.getString(R.string.day);
			} else {
				daySeq = context.getString(R.string.days,
						Long.toString(days));
			}

			String minSeq;
			if (minutes == 0) {
				minSeq = "";
			} else if (minutes == 1) {
				minSeq = context.getString(R.string.minute);
			} else {
				minSeq = context.getString(R.string.minutes, Long.toString(minutes));
			}
			String s;
			if (hours == 0) {
				s = "";
			} else if (hours == 1) {
				s = context.getString(R.string.hour);
			} else {
				s = context.getString(R.string.hours, Long.toString(hours));
			}

			ImageView img = (ImageView) view
					.findViewById(R.id.health_data_item_img);
			img.setImageResource(R.drawable.icon_title_sleep);
			TextView mDataTimeTxt = (TextView) view
					.findViewById(R.id.health_data_item_date);
			TextView mDataTxt = (TextView) view
					.findViewById(R.id.health_data_item_data);
			TextView mDataTipTxt = (TextView) view
					.findViewById(R.id.health_data_item_tip);
			// INVISIBLE hides the tip but keeps its space in the row layout.
			mDataTipTxt.setVisibility(View.INVISIBLE);

			String dataTime = Util.formatDateTime(context, dateTime, "  ");

			mDataTimeTxt.setText(dataTime + "  " + daySeq + s + minSeq);

			// The quality text formats the quiet value into the sleep_quality_uint string.
			mDataTxt.setText(String.format(mDataItem, quiet));
		}

		/**
		 * Rows are inflated with the parent for layout parameters but not attached, because the
		 * list adds them itself.
		 */
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View ret = mFactory.inflate(R.layout.data_listview_item_layout,
					parent, false);
			return ret;
		}

	}

}
