/*
 * Lists the temperature records that HealthControl returns for the current mDid in a ListView, and
 * lets the user filter or delete them through managed dialogs. onCreate opens the first cursor,
 * which holds every record, and binds it through TaskCursorAdapter. The view dialog stores its
 * choice in viewTypeSelectId, and its OK button passes that choice to updateQuery, which swaps
 * both mCursor and the adapter. The delete dialog stores its choice in userSelectId; the second
 * option opens a date picker whose listener writes mYear/mMonth/mDay, and the OK handler reads
 * them to set the cutoff. onCreateDialog builds each dialog once per id, and onPrepareDialog
 * resets it before every show.
 */
package com.fenvitix.guardenvoy;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;

import java.util.Calendar;
import java.util.Date;

public class TeListActivity extends BaseActivity {

	private Cursor mCursor;
	ListView listView;

	static final int DELETE_DIALOG_ID = 0;
	static final int VIEW_DIALOG_ID= 1;
	static final int DATE_DIALOG_ID = 2;

	/**
	 * Index of the chosen delete option; onPrepareDialog sets it to -1, so pressing OK without
	 * picking anything deletes nothing.
	 */
	int userSelectId = 0 ;
	/**
	 * 0 shows readings above the upper limit, 1 below the lower limit, 2 all; it is never reset,
	 * so OK without a pick repeats the last choice (0 at first).
	 */
	int viewTypeSelectId = 0;

	/**
	 * Cutoff date for deleting by day: set to today in onCreate and replaced by the date picker
	 * listener.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	private LayoutInflater mFactory;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.listview_menu, menu);
		return true;
	}
	
	/**
	 * Home finishes and returns true at once; every other item, handled here or not, is still
	 * passed to super, whose result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return isHandled;
		case R.id.action_sync:
			showSyncSelectDialog(this, 1);
			break;
		case R.id.action_delete:
			showDialog(DELETE_DIALOG_ID);
			break;
		case R.id.action_view:
			showDialog(VIEW_DIALOG_ID);			
			break;
		default:
			break;
		}
		isHandled = super.onOptionsItemSelected(item);
		return isHandled;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {  
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item  
				.getMenuInfo();  
		boolean isHandled = true;
		if (item.getItemId() == R.id.list_item_delete) {  
			// CursorAdapter.getItem returns the cursor moved to that row, so column 0 is read from
			// the long-pressed record.
			Cursor cur = (Cursor)listView.getAdapter().getItem(info.position);
			HealthControl.getInstance().deleteTemperatureById(cur.getInt(0));
		} else {  
			isHandled = super.onContextItemSelected(item);
		}  
		return isHandled;
	}	  

	@Override  
	public void onCreateContextMenu(ContextMenu menu, View view,  
			ContextMenu.ContextMenuInfo menuInfo) {  

		getMenuInflater().inflate(R.menu.context_menu, menu);

		// Inflated with no parent because it becomes the context menu header, not part of the
		// list.
		View v = mFactory.inflate(R.layout.img_txt_item_menu_header, null);
		((ImageView)v.findViewById(R.id.header_icon)).setImageResource(R.drawable.img_temperature_h);  
		TextView textView = (TextView)v.findViewById(R.id.header_time);
		if (textView!=null)
			textView.setText(R.string.health_temperature_item_txt);  
		menu.setHeaderView(v);  
	}

	private Dialog CreateDelSelectDialog(){
		String[] deleteArray = getResources().getStringArray(R.array.data_delete_item_menu);

		return new AlertDialog.Builder(this)
		.setIcon(R.drawable.img_temperature_h)
		.setTitle(R.string.action_delete)
		.setSingleChoiceItems(deleteArray, -1, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				userSelectId = whichButton;

				// Choosing the second option opens the date picker right away, so the date is set
				// before OK is pressed.
				if (whichButton==1){
					showDialog(DATE_DIALOG_ID);
				}

			}
		})
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// Option 0 removes every row with _id>0 for this mDid, option 1 removes rows up to
				// the end of the chosen day, and -1 falls through both branches.
				if (userSelectId==0){
					// delete all data
					HealthControl.getInstance().deleteData(HealthSettings.Temperature.CONTENT_URI, 
							"_id>0 and did="+mDid);
				} else if (userSelectId==1){
					// delete data up to the end of the selected day
					Date date = Util.getDate(mYear, mMonth, mDay);
					// Adds one day in milliseconds minus one; if the date is at midnight, the
					// cutoff is 23:59:59.999 of that day, so "datetime<=" covers the whole day.
					long endTime = date.getTime() + 86400000L - 1L;
					HealthControl.getInstance().deleteData(HealthSettings.Temperature.CONTENT_URI, 
							"datetime<="+endTime+" and did="+mDid);
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create();
	}

	private Dialog CreateViewSelectDialog(){
		String[] viewArray = getResources().getStringArray(R.array.data_view_item_menu);

		return new AlertDialog.Builder(this)
		.setIcon(R.drawable.img_temperature_h)
		.setTitle(R.string.action_view)
		.setSingleChoiceItems(viewArray, -1, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				viewTypeSelectId = whichButton;
			}
		})
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				updateQuery(viewTypeSelectId);
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create();
	}

	/**
	 * Each branch closes the old cursor before replacing it and gives the list a fresh adapter; a
	 * flag outside 0–2 leaves the list unchanged.
	 */
	private void updateQuery(int flag){
		if (flag==0){
			// data above the upper limit
			if (mCursor!=null)  mCursor.close();
			// The limit is stored scaled by ten and divided as a float: the default 380 gives
			// "tempvalue>38.0", and the default lower 300 gives "tempvalue<30.0".
			int upper = Util.getPrefKeyValue("temperature_upper", 380);
			mCursor = HealthControl.getInstance().getDataByURI("did="+mDid
					+ " and tempvalue>"+upper/10f, 
					HealthSettings.Temperature.CONTENT_URI);
			listView.setAdapter(new TaskCursorAdapter(this, mCursor));
		} else if (flag==1){
			// data below the lower limit
			if (mCursor!=null)  mCursor.close();
			int lower = Util.getPrefKeyValue("temperature_lower", 300);
			mCursor = HealthControl.getInstance().getDataByURI("did="+mDid
					+ " and tempvalue<"+lower/10f, 
					HealthSettings.Temperature.CONTENT_URI);
			listView.setAdapter(new TaskCursorAdapter(this, mCursor));
		} else if (flag==2){
			// all data
			if (mCursor!=null)  mCursor.close();
			mCursor = HealthControl.getInstance().getDataByURI("did="+mDid, 
					HealthSettings.Temperature.CONTENT_URI);
			listView.setAdapter(new TaskCursorAdapter(this, mCursor));
		}
	}

	/**
	 * Called once per id for managed dialogs, and the result is cached; an unknown id returns
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DELETE_DIALOG_ID:
			dialog = CreateDelSelectDialog();
			break;
		case VIEW_DIALOG_ID:
			dialog = CreateViewSelectDialog();
			break;
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return dialog;
	}

	/**
	 * Runs before every show of a cached dialog, so the old selection is cleared to match
	 * userSelectId being -1.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DELETE_DIALOG_ID:
			userSelectId = -1;
			ListView choiceList = ((AlertDialog) dialog).getListView();
			choiceList.clearChoices();
			choiceList.requestLayout();
			break;
		case DATE_DIALOG_ID:
			((DatePickerDialog)dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * Only records the date; nothing is deleted until OK is pressed in the delete dialog.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year, 
						int monthOfYear, int dayOfMonth) {
					
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
				}
			};

	/**
	 * newView inflates a row layout, and bindView fills it from the "tempvalue" and "datetime"
	 * columns of the current cursor row.
	 */
	class TaskCursorAdapter extends CursorAdapter{
		String  mDataItem;

		public TaskCursorAdapter(Context context, Cursor c){
			super(context, c);
			// Format string read once per adapter and applied to the float reading in each
			// bindView.
			mDataItem = context.getResources().getString(R.string.health_temperature_date_txt);  
		}	

		@Override  
		public void bindView(View view, Context context, Cursor cursor) {  

			float dataValue = cursor.getFloat(cursor.getColumnIndex("tempvalue"));
			long datetime= cursor.getLong(cursor.getColumnIndex("datetime"));

			ImageView imgView = (ImageView)view.findViewById(R.id.health_data_item_img);	
			imgView.setImageResource(R.drawable.img_temperature_h);  

			TextView mDataTimeTxt = (TextView)view.findViewById(R.id.health_data_item_date); 
			TextView mDataTxt = (TextView)view.findViewById(R.id.health_data_item_data);	
			TextView mDataTip = (TextView)view.findViewById(R.id.health_data_item_tip); 
			// INVISIBLE hides the tip but keeps its space in the row layout.
			mDataTip.setVisibility(View.INVISIBLE);

			String dataTime = Util.formatDateTime(context, datetime, "  ");

			mDataTimeTxt.setText(dataTime);
			mDataTxt.setText(String.format(mDataItem, dataValue));
		}  

		@Override  
		public View newView(Context context, Cursor cursor, ViewGroup parent) {  
			View ret = mFactory.inflate(R.layout.data_listview_item_layout, parent, false);  
			return ret;  
		}  
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			// Looks up the platform "up" view by name; 0 means no such id, and the icon is
			// replaced and the home icon hidden only when that view is found.
			int upid = Resources.getSystem().getIdentifier("up", "id", "android");
			if (upid != 0) {
				ImageView up = (ImageView)findViewById(upid);
				if (up != null) {
					up.setImageResource(R.drawable.icon_btn_back);
					getActionBar().setDisplayShowHomeEnabled(false);
				}
			}
			getActionBar().setBackgroundDrawable(new ColorDrawable(-16002280));
		}

		mFactory = LayoutInflater.from(this);
		setContentView(R.layout.healthday_list_layout);

		// Same query as updateQuery(2), so the screen starts with every record.
		mCursor = HealthControl.getInstance().getDataByURI("did="+mDid, 
				HealthSettings.Temperature.CONTENT_URI);

		listView = (ListView)findViewById(R.id.health_listview);

		listView.setVerticalScrollBarEnabled(true);
		// The activity acts as the context menu listener, so a long press goes to
		// onCreateContextMenu and the choice to onContextItemSelected.
		listView.setOnCreateContextMenuListener(this);
		listView.setAdapter(new TaskCursorAdapter(this, mCursor));

		registerForContextMenu(listView);

		// The delete-by-day picker starts at today.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes whichever cursor is current, the one from onCreate or the last one set by
		// updateQuery.
		mCursor.close();
	}
}
