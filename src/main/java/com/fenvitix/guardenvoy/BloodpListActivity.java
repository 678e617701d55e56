/*
 * Lists blood pressure readings stored under HealthSettings.Bloodp.CONTENT_URI for the device in
 * mDid, and deletes them one at a time or in bulk. onCreate queries a cursor filtered by "did=" +
 * mDid and hands it to TaskCursorAdapter, which fills in each row's date and its systolic,
 * diastolic and pulse text. A long press opens a context menu whose delete item removes that row's
 * record by id. The options-menu delete shows a single-choice dialog. Its second choice opens a
 * date picker that writes mYear, mMonth and mDay, which the dialog's OK handler later reads to
 * delete every reading up to the end of that day.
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

public class BloodpListActivity extends BaseActivity {

	private static final String TAG = "BloodpListActivity";

	/**
	 * Opened in onCreate and held by this activity until onDestroy closes it; the adapter reads
	 * its rows from it.
	 */
	protected Cursor mCursor;
	/**
	 * Created in onCreate. Both newView and onCreateContextMenu inflate through it, so it must be
	 * set before the list is populated.
	 */
	private LayoutInflater mFactory;

	ListView listView;
	
	/**
	 * Choice index from the delete dialog: 0 means all readings of the device and 1 means up to
	 * the picked date. The value -1, set whenever the dialog is shown, makes OK do nothing.
	 */
	int userSelectId = 0;
    /**
     * Choice index from the view dialog, handed to updateQuery when OK is pressed.
     */
    int viewTypeSelectId = 0;
	/**
	 * Managed-dialog ids dispatched by onCreateDialog and onPrepareDialog.
	 */
	static final int DELETE_DIALOG_ID = 0;
	static final int VIEW_DIALOG_ID = 1;
	static final int DATE_DIALOG_ID = 2;
	/**
	 * Date for the date-bounded delete. It starts as today in onCreate, and the month is
	 * zero-based as in Calendar and DatePicker.
	 */
	protected int mYear;
	protected int mMonth;
	protected int mDay;

	class TaskCursorAdapter extends CursorAdapter {

		/**
		 * Format string that receives systolic, diastolic and pulse in that order.
		 */
		String mDataItem;
		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
			mDataItem = context.getResources()
					.getString(R.string.health_bloodp_date_txt);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// Columns are looked up by name on every bind, so the query must return hr, sbp, dbp
			// and datetime.
			int pulse = cursor.getInt(cursor
					.getColumnIndex("hr"));
			int systolic = cursor.getInt(cursor
					.getColumnIndex("sbp"));
			int diastolic = cursor.getInt(cursor
					.getColumnIndex("dbp"));
			long datetime = cursor.getLong(cursor
					.getColumnIndex("datetime"));

			ImageView img = (ImageView) view
					.findViewById(R.id.health_data_item_img);
			img.setImageResource(R.drawable.icon_title_bloodp);

			TextView mDataTimeTxt = (TextView) view
					.findViewById(R.id.health_data_item_date);
			TextView mDataTxt = (TextView) view
					.findViewById(R.id.health_data_item_data);
			TextView mTipTxt = (TextView) view
					.findViewById(R.id.health_data_item_tip);
			// INVISIBLE rather than GONE keeps the tip's space in the row layout.
			mTipTxt.setVisibility(View.INVISIBLE);

			mDataTimeTxt.setText(Util.formatDateTime(context, datetime,"  "));
			mDataTxt.setText(String.format(mDataItem, systolic, diastolic,
					pulse));

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			// Passing parent with attach set to false gives the row the parent's layout params and
			// leaves attaching to the ListView.
			View ret = mFactory.inflate(
					R.layout.data_listview_item_layout, parent, false);

			return ret;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.listview_menu, menu);
		// The shared listview_menu loses its view action on this screen, so the menu gives no way
		// here to open VIEW_DIALOG_ID.
		menu.removeItem(R.id.action_view);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		// Sync and delete break instead of returning, so the item still reaches the superclass
		// handler.
		case R.id.action_sync:
            showSyncSelectDialog(this, 2);
			break;
		case R.id.action_delete:
			showDialog(DELETE_DIALOG_ID);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean ret = false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		if (item.getItemId() == R.id.list_item_delete) {
			// A CursorAdapter returns its cursor moved to the requested row, so column 0 of that
			// row is read as the record id to delete.
			Cursor cur = (Cursor) listView.getAdapter().getItem(info.position);
			HealthControl.getInstance().deleteBloodpById(cur.getInt(0));
			ret = true;
		}else{			
			ret = super.onContextItemSelected(item);
		}

		return ret;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.context_menu, menu);

		// A custom header replaces the default title with the blood pressure icon and label. The
		// null check allows a layout without header_time.
		View v = mFactory.inflate(R.layout.img_txt_item_menu_header, null);
		ImageView img = (ImageView) v.findViewById(R.id.header_icon);
		img.setImageResource(R.drawable.icon_title_bloodp);
		TextView textView = (TextView) v.findViewById(R.id.header_time);
		if (textView != null) {
			textView.setText(R.string.health_bloodp_item_txt);
		}

		menu.setHeaderView(v);
	}
	
	/**
	 * Builds the bulk-delete dialog, in which the choice list and the OK button work together
	 * through userSelectId.
	 */
	private Dialog CreateDelSelectDialog() {
        String[] deleteArray = getResources().getStringArray(R.array.data_delete_item_menu);
        Dialog dialog = new AlertDialog.Builder(BloodpListActivity.this)
                .setIcon(R.drawable.icon_title_bloodp)
                .setTitle(R.string.action_delete)
                .setSingleChoiceItems(deleteArray, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                userSelectId = whichButton;
                                // Picking the second entry opens the date picker at once, on top
                                // of this dialog, so the date is set before OK is pressed.
                                if (whichButton == 1) {
                                    showDialog(DATE_DIALOG_ID);
                                }
                            }
                        })

                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // With mDid 7, choice 0 deletes with the selection "_id>0 and
                                // did=7".
                                if (userSelectId == 0) {
                                    HealthControl.getInstance().deleteData(
                                            HealthSettings.Bloodp.CONTENT_URI,
                                            "_id>0 and did=" + mDid);
                                } else if (userSelectId == 1) {
                                    // If the date resolves to that day's midnight T, the cutoff
                                    // below is T + 86,399,999 ms. The "<=" then also removes a row
                                    // stamped exactly at that last millisecond.
                                    Util.getDate(mYear, mMonth, mDay);
                                    // delete everything up to the end of the chosen day
                                    HealthControl.getInstance().deleteData(
                                            HealthSettings.Bloodp.CONTENT_URI,
                                            "datetime<="
                                                    + (Util.getDate(mYear, mMonth, mDay).getTime() + 86400000L - 1L)
                                                    + " and did=" + mDid);
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();
        return dialog;

    }

    /**
     * Builds the view-type dialog. The chosen index is kept in viewTypeSelectId until OK passes it
     * to updateQuery.
     */
    private Dialog CreateViewSelectDialog() {
        String[] viewArray = getResources().getStringArray(R.array.data_view_item_menu);
        Dialog dialog = new AlertDialog.Builder(BloodpListActivity.this)
                .setIcon(R.drawable.icon_title_sleep)
                .setTitle(R.string.action_view)
                .setSingleChoiceItems(viewArray, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                viewTypeSelectId = whichButton;
                            }
                        })

                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                updateQuery(viewTypeSelectId);
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();
        return dialog;

    }
    
	private void updateQuery(int flag){
    }
	
    /**
     * The managed-dialog mechanism builds each id once and reuses it afterwards, so state that
     * must change on each show belongs in onPrepareDialog.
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
            // Seeded with the current date fields. Later shows are refreshed in onPrepareDialog
            // because this instance is reused.
            dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
            break;
        
        }

        return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DELETE_DIALOG_ID:
                // The reused dialog keeps its last radio choice, so both the list and userSelectId
                // are cleared. OK without a new pick then deletes nothing.
                userSelectId = -1; // clear on show
                ListView choiceList = ((AlertDialog) dialog).getListView();
                choiceList.clearChoices();
                choiceList.requestLayout();
                break;
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);    
                break;     
            default:
                break;
        }
    }
    
    /**
     * Only records the picked date; nothing is deleted until OK is pressed in the delete dialog.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // When an action bar exists, its up control is looked up by the id name "up" in the
        // android package. If found, its image is replaced and the home icon hidden, and the bar
        // then gets an opaque solid color.
        if (getActionBar() != null)
        {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            int upid = Resources.getSystem().getIdentifier("up", "id", "android");
            if (upid != 0) {
                ImageView up = (ImageView)findViewById(upid);
                if (up != null) {
                    up.setImageResource(R.drawable.icon_btn_back);
                    getActionBar().setDisplayShowHomeEnabled(false);
                }
            }
	    	ColorDrawable bd = new ColorDrawable(0xFFFF5347);
	    	getActionBar().setBackgroundDrawable(bd);
        }
        
        mFactory = LayoutInflater.from(this);
        
        // setContentView must come before findViewById for the list below.
        setContentView(R.layout.healthday_list_layout);

		// The selection keeps the list to rows whose did equals mDid.
		mCursor = HealthControl.getInstance().getDataByURI(
		        "did=" + mDid,
                HealthSettings.Bloodp.CONTENT_URI);

		listView = (ListView) findViewById(R.id.health_listview);
		listView.setVerticalScrollBarEnabled(true);
		// The activity itself supplies the context menu built in onCreateContextMenu.
		listView.setOnCreateContextMenuListener(this);

        listView.setAdapter(new TaskCursorAdapter(this, mCursor));
        registerForContextMenu(listView);
        
        // Today is the default date for the picker and for the date-bounded delete.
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
		// Releases the cursor opened in onCreate.
		mCursor.close();
	}
}
