/*
 * Lists the users linked to a device, one list row per row of a cursor from HealthControl.
 * onCreateView reads the device id from the hosting activity's intent, runs the query and hands
 * the cursor to TaskCursorAdapter. The adapter binds each row's account, display name and head
 * image, and onDestroy closes the cursor. The back image toggles a SlidingMenu, which must be
 * supplied through setSlidingMenu before it is tapped.
 */
package com.fenvitix.guardenvoy.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.model.UserInfo;
import com.fenvitix.guardenvoy.util.ImageUtil;
import com.fenvitix.slidingmenu.SlidingMenu;

public class FamilyMembersFragment extends Fragment {
	private static final String TAG = "MenuFragment";
	SlidingMenu mSlidingMenu;
	private ImageView backImageView;
	ListView mListView;
	Cursor userCur;

	public void setSlidingMenu(SlidingMenu mSlidingMenu) {
		this.mSlidingMenu = mSlidingMenu;
	}

	private String mMemberName;
	private int mDid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
		// The cursor stays open for as long as the adapter reads from it and is closed only here.
		if (userCur != null)
			userCur.close();
	}

	/**
	 * 查询当前设备用户列表信息
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Intent intent = getActivity().getIntent();
		// A missing DEV_DID extra yields 0, and the query then runs with device id 0.
		mDid = intent.getIntExtra("DEV_DID", 0);
		mMemberName = intent.getStringExtra("MEMBER_KICKNAME");

		View rootView = inflater.inflate(R.layout.fragment_familymembers, null);
		backImageView = (ImageView) rootView
				.findViewById(R.id.menu_back_imageview);

		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSlidingMenu.toggle();
			}
		});

		mListView = (ListView) rootView.findViewById(R.id.listview);
		userCur = HealthControl.getInstance().getUserInfoByImei(mDid);
		mListView.setAdapter(new TaskCursorAdapter(getActivity(), userCur));
		return rootView;
	}

	/**
	 * Binds each cursor row to an inflated family_members_list_item view by wrapping the row in a
	 * UserInfo.
	 */
	class TaskCursorAdapter extends CursorAdapter {
		HealthControl hc = HealthControl.getInstance();
		private LayoutInflater mFactory;

		public TaskCursorAdapter(Context context, Cursor c) {
			super(context, c);
			mFactory = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView mDeviceTxt = (TextView) view.findViewById(R.id.device_img);// 设备号
			TextView mWearerNameTxt = (TextView) view
					.findViewById(R.id.notice_title);// 显示名称

			ImageView imgView = (ImageView) view.findViewById(R.id.notice_img);

			UserInfo userInfo = new UserInfo(cursor);
			mDeviceTxt.setText(userInfo.getUseraccount());
			// Only type 3 rows use the full name; every other type falls back to the short name.
			if (userInfo.getType() == 3) {
				// 监护人
				mWearerNameTxt.setText(userInfo.getFullname());
			} else
				mWearerNameTxt.setText(userInfo.getName());

			String headUrl = userInfo.getHead();
			// A null head url shows the bundled default image. List rows are recycled, so setting
			// an image in both branches keeps a reused row from showing an earlier user's picture.
			if (headUrl != null) {
				ImageUtil.getInstance().loadImage(getActivity(), headUrl, imgView);
			} else {
				imgView.setImageResource(R.drawable.default_man_img);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View ret = mFactory.inflate(R.layout.family_members_list_item,
					parent, false);
			return ret;
		}

	}

}
