/*
 * Reuses BloodpListActivity's screen, menus, date fields and delete dialog, but after the parent
 * builds its list it swaps in a cursor over the heartbeat rows of device mDid with its own row
 * adapter. The sync item, the per-row delete and the bulk delete dialog are overridden so each
 * acts on the heartbeat table.
 */
package com.fenvitix.guardenvoy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;

/**
 * Lists the heart-rate rows of device mDid: BloodpListActivity's screen (delete one, all or up to
 * a day; sync) over the heartbeat table.
 */
public class HrListActivity extends BloodpListActivity {

	/**
	 * Each row shows the hrvalue column with its unit and the datetime column formatted as date
	 * and time.
	 */
	class HrCursorAdapter extends TaskCursorAdapter {

		public HrCursorAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			int hr = cursor.getInt(cursor.getColumnIndex("hrvalue"));
			long datetime = cursor.getLong(cursor.getColumnIndex("datetime"));

			((ImageView) view.findViewById(R.id.health_data_item_img))
					.setImageResource(R.drawable.daily_item_icon_hr);
			((TextView) view.findViewById(R.id.health_data_item_date))
					.setText(Util.formatDateTime(context, datetime, "  "));
			((TextView) view.findViewById(R.id.health_data_item_data))
					.setText(context.getString(R.string.health_heartrate_include_uint_txt, hr));
			// INVISIBLE rather than GONE keeps the tip's space, so rows line up with the parent's
			// layout.
			view.findViewById(R.id.health_data_item_tip).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_sync) {
			// Opens the parent's sync dialog with argument 4 instead of the parent's own value.
			showSyncSelectDialog(this, 4);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.list_item_delete) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// The adapter item is the cursor moved to the long-pressed row; column 0 is read as
			// the row id to delete.
			Cursor cur = (Cursor) listView.getAdapter().getItem(info.position);
			HealthControl.getInstance().deleteHeartbeatById(cur.getInt(0));
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Same context menu as the parent, with the heart-rate icon and label in its header.
		getMenuInflater().inflate(R.menu.context_menu, menu);
		View v = getLayoutInflater().inflate(R.layout.img_txt_item_menu_header, null);
		((ImageView) v.findViewById(R.id.header_icon)).setImageResource(R.drawable.daily_item_icon_hr);
		((TextView) v.findViewById(R.id.header_time)).setText(R.string.health_heart_rate_item_txt);
		menu.setHeaderView(v);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any other dialog id, such as the date picker, is built by the parent.
		if (id != DELETE_DIALOG_ID) {
			return super.onCreateDialog(id);
		}
		// choice 0: all rows of the device; 1: rows up to the end of the day picked (mYear..)
		return new AlertDialog.Builder(this)
				.setIcon(R.drawable.daily_item_icon_hr)
				.setTitle(R.string.action_delete)
				.setSingleChoiceItems(getResources().getStringArray(R.array.data_delete_item_menu), -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// The choice is kept until OK is pressed; choosing 1 first opens
								// the date picker so a day can be set.
								userSelectId = whichButton;
								if (whichButton == 1) {
									showDialog(DATE_DIALOG_ID);
								}
							}
						})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Any other userSelectId value deletes nothing.
						if (userSelectId == 0) {
							HealthControl.getInstance().deleteData(HealthSettings.Heartbeat.CONTENT_URI,
									"_id>0 and did=" + mDid);
						} else if (userSelectId == 1) {
							// If getDate gives midnight T of the picked day, endTime is T +
							// 86,399,999, so rows through 23:59:59.999 of that day are deleted.
							long endTime = Util.getDate(mYear, mMonth, mDay).getTime() + 86400000L - 1L;
							HealthControl.getInstance().deleteData(HealthSettings.Heartbeat.CONTENT_URI,
									"datetime<=" + endTime + " and did=" + mDid);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the list of the parent holds the blood pressure rows; show the heartbeat rows instead
		mCursor.close();
		mCursor = HealthControl.getInstance().getDataByURI("did=" + mDid,
				HealthSettings.Heartbeat.CONTENT_URI);
		// The heartbeat cursor stays in mCursor, so the field and the list adapter refer to the
		// same rows.
		listView.setAdapter(new HrCursorAdapter(this, mCursor));
	}
}
