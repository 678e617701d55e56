/*
 * Lists the current member's stored announcements. Calling setContentView in onCreate makes
 * BaseActivity run its hooks: initView builds the action bar and finds the list, then initData
 * queries HealthControl for a cursor keyed by Util.getCurrentUserDid() and hands it to a
 * CursorAdapter. The adapter keeps reading rows from that cursor while the screen is up, and
 * onDestroy closes it.
 */
package com.fenvitix.guardenvoy.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.healthdb.HealthControl;

/**
 * The stored admin announcements of the current member, oldest first: the text and the time
 * each was saved.
 */
public class AnnouncementDetialActivity extends BaseActivity {
	private ListView mListView;
	private Cursor mCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting the content triggers initView before initData, so mListView is already found
		// when initData attaches the adapter.
		setContentView(R.layout.announcement_detail_layout);
	}

	@Override
	protected void initView() {
		View viewTitle = initActionbar(R.layout.custom_actionbar_layout);
		TextView txtTitle = (TextView) viewTitle.findViewById(R.id.custom_actionbar_title);
		txtTitle.setText(R.string.scr1_announcement_title);
		ImageView btnBack = (ImageView) viewTitle.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.announcement_listview);
	}

	@Override
	protected void initData() {
		// The cursor is kept in a field rather than closed here, because the adapter reads its
		// rows each time the list binds a row.
		mCursor = HealthControl.getInstance().getAnnouncementMsgs(Util.getCurrentUserDid());
		mListView.setAdapter(new AnnouncementAdapter(this, mCursor));
	}

	@Override
	protected void onDestroy() {
		// mCursor stays null if initData never assigned it.
		if (mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}

	/**
	 * newView inflates the platform two-line row, and bindView fills text1 with the content and
	 * text2 with the formatted save time.
	 */
	class AnnouncementAdapter extends CursorAdapter {
		private LayoutInflater mFactory;

		public AnnouncementAdapter(Context context, Cursor c) {
			super(context, c);
			mFactory = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView contentTxt = (TextView) view.findViewById(android.R.id.text1);
			TextView dateTxt = (TextView) view.findViewById(android.R.id.text2);
			contentTxt.setText(cursor.getString(cursor.getColumnIndex("content")));
			// saveDate is stored in seconds.
			long saveDate = cursor.getLong(cursor.getColumnIndex("saveDate"));
			// Multiplied by 1000 to get milliseconds before formatting: 1500000000 s becomes
			// 1500000000000 ms.
			dateTxt.setText(Util.formatDateTime(context, saveDate * 1000, " "));
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Passing false for attachToRoot lets the parent size the row, while the ListView adds
			// the row itself.
			return mFactory.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
	}
}
