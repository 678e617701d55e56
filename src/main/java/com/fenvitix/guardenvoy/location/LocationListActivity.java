/*
 * Shows the location rows stored for the inherited device id mDid in a ListView. A single cursor
 * is queried in onCreate, bound row by row through LocationCursorAdapter, and closed in onDestroy.
 * Tapping a row opens BaiduMapActivity with that row's _id and the device id.
 */
package com.fenvitix.guardenvoy.location;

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
import android.widget.ListView;
import android.widget.TextView;

import com.fenvitix.guardenvoy.BaseActivity;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;

/**
 * Lists the stored locations of device mDid, newest first; a row opens BaiduMapActivity on that
 * location ("locatin_id" = the row _id, "DEV_DID").
 */
public class LocationListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Owned by the activity; the adapter reads from it, and it is closed only in onDestroy.
	 */
	private Cursor mCursor;

	class LocationCursorAdapter extends CursorAdapter {

		public LocationCursorAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Columns are looked up by name, so the cursor returned by getDataByURI must include
			// location, latitude, longitude and datetime. CursorAdapter also needs an _id column.
			String address = cursor.getString(cursor.getColumnIndex("location"));
			double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
			double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
			long datetime = cursor.getLong(cursor.getColumnIndex("datetime"));

			// no address yet: the coordinates, when the row has them (-999 = none)
			if ((address == null || address.length() == 0) && latitude != -999.0
					&& longitude != -999.0) {
				// With latitude 22.5 and longitude 114.05 this shows "22.500000, 114.050000". %f
				// uses the default locale, so the decimal separator can differ. If either
				// coordinate is -999, an empty address stays empty.
				address = String.format("%f, %f", latitude, longitude);
			}
			((ImageView) view.findViewById(R.id.health_data_item_img))
					.setImageResource(R.drawable.icon_geo);
			((TextView) view.findViewById(R.id.health_data_item_date))
					.setText(Util.formatDateTime(context, datetime, "  "));
			((TextView) view.findViewById(R.id.health_data_item_data)).setText(address);
			// INVISIBLE rather than GONE keeps the tip view's space in the shared row layout.
			view.findViewById(R.id.health_data_item_tip).setVisibility(View.INVISIBLE);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// attachToRoot is false because the ListView adds the row view itself.
			return LayoutInflater.from(context).inflate(R.layout.data_listview_item_layout,
					parent, false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthday_list_layout);

		// The filter is built by concatenating the device id into a selection string without
		// selection arguments.
		mCursor = HealthControl.getInstance().getDataByURI("did=" + mDid,
				HealthSettings.Locations.CONTENT_URI);
		ListView listView = (ListView) findViewById(R.id.health_listview);
		listView.setOnItemClickListener(this);
		listView.setAdapter(new LocationCursorAdapter(this, mCursor));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		Intent intent = new Intent();
		intent.setClass(this, BaiduMapActivity.class);
		// CursorAdapter reports each row's _id as id; it is narrowed to int for the extra.
		intent.putExtra("locatin_id", (int) id);
		intent.putExtra("DEV_DID", mDid);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed after super.onDestroy, once the activity no longer needs the list.
		mCursor.close();
	}
}
