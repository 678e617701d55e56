/*
 * Shows seven health chart pages for one device in a swipeable pager, with a centre picker above
 * it acting as a tab strip. The intent's INDEX_TYPE picks the starting page. DEV_DID goes into one
 * Bundle that every chart fragment receives as its arguments. Picker selections move the pager,
 * and each page change moves the picker back and records currentIndex. The refresh button turns
 * currentIndex into a sync type for showSyncSelectDialog.
 */
package com.fenvitix.guardenvoy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitix.custom.view.CenterPicker;
import com.fenvitix.custom.view.CenterPickerView;
import com.fenvitix.guardenvoy.fragment.BgChartFragment;
import com.fenvitix.guardenvoy.fragment.BpChartFragment;
import com.fenvitix.guardenvoy.fragment.HrChartFragment;
import com.fenvitix.guardenvoy.fragment.PeChartFragment;
import com.fenvitix.guardenvoy.fragment.SlChartFragment;
import com.fenvitix.guardenvoy.fragment.TeChartFragment;
import com.fenvitix.guardenvoy.fragment.WeightChartFragment;

import java.util.ArrayList;
import java.util.List;

public class HealthDataActivity extends BaseFragmentActivity {

	private static final String TAG = "HealthDataActivity";

	ImageView backMenu;
	TextView listMenu;
	ImageView refreshMenu;
	CenterPickerView mCenterPickerView;
	CustomViewPager mViewPager;
	FragmentAdapter mFragmentAdapter;
	Bundle mBundle;

	HrChartFragment mHrChartFragment = null;
	PeChartFragment mPeChartFragment = null;
	BpChartFragment mBpChartFragment = null;
	BgChartFragment mBgChartFragment = null;
	SlChartFragment mSlChartFragment = null;
	TeChartFragment mTeChartFragment = null;
	WeightChartFragment mWeightChartFragment = null;

	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private int currentIndex = 0;
	private float offset = 0;
	private int screenWidth;

	String mDeviceId = null;
	private int curHealthW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.health_data_layout);

		Intent intent = getIntent();
		// Both extras default to 0 when missing, so a bare intent opens the first page with device
		// id 0.
		int index_type = intent.getIntExtra("INDEX_TYPE", 0);
		int did = intent.getIntExtra("DEV_DID", 0);

		// One Bundle object is shared by all seven fragments below, so anything added to it
		// reaches each of them.
		mBundle = new Bundle();
		mBundle.putInt("DEV_DID", did);

		backMenu = (ImageView) findViewById(R.id.back_menu);
		backMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		refreshMenu = (ImageView) findViewById(R.id.refresh_menu);
		refreshMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Map the current page to the sync function type
				switch (currentIndex) {
				// Page index and sync type differ: for example, page 0 sends 4 and page 5 sends 1.
				// The cases follow the order in which fragments are added to mFragmentList.
				case 0:
					showSyncSelectDialog(HealthDataActivity.this, 4);
					break;
				case 1:
					showSyncSelectDialog(HealthDataActivity.this, 7);
					break;
				case 2:
					showSyncSelectDialog(HealthDataActivity.this, 2);
					break;
				case 3:
					showSyncSelectDialog(HealthDataActivity.this, 3);
					break;
				case 4:
					showSyncSelectDialog(HealthDataActivity.this, 6);
					break;
				case 5:
					showSyncSelectDialog(HealthDataActivity.this, 1);
					break;
				case 6:
					showSyncSelectDialog(HealthDataActivity.this, 9);
					break;
				case 7:
					showSyncSelectDialog(HealthDataActivity.this, 8);
					break;
				default:
					break;
				}
			}
		});
		
		mCenterPickerView = (CenterPickerView) findViewById(R.id.center_picker);
		// Each entry's tip string is its page index, and the order must match mFragmentList so
		// that label n sits over fragment n.
		List<CenterPicker> datatip = new ArrayList<CenterPicker>();
		datatip.add(new CenterPicker("心率", "0"));
		datatip.add(new CenterPicker("计步", "1"));
		datatip.add(new CenterPicker("血压", "2"));
		datatip.add(new CenterPicker("血糖", "3"));
		datatip.add(new CenterPicker("睡眠", "4"));
		datatip.add(new CenterPicker("体温", "5"));
		datatip.add(new CenterPicker("体重", "6"));
		mCenterPickerView.setData(datatip, index_type);
		// The listener reads mViewPager when it fires, after the assignment below, not when it is
		// set up. A tip outside "0" to "6" leaves the page unchanged.
		mCenterPickerView
				.setOnSelectListener(new CenterPickerView.onSelectListener() {
					@Override
					public void onSelect(CenterPicker centerPicker) {
						if ("0".equals(centerPicker.getTip())) {
							mViewPager.setCurrentItem(0);
						} else if ("1".equals(centerPicker.getTip())) {
							mViewPager.setCurrentItem(1);
						} else if ("2".equals(centerPicker.getTip())) {
							mViewPager.setCurrentItem(2);
						} else if ("3".equals(centerPicker.getTip())) {
							mViewPager.setCurrentItem(3);
						} else if ("4".equals(centerPicker.getTip())) {
							mViewPager.setCurrentItem(4);
						} else if ("5".equals(centerPicker.getTip())) {
							mViewPager.setCurrentItem(5);
						} else if ("6".equals(centerPicker.getTip())) {
							mViewPager.setCurrentItem(6);
						}

					}
				});
		
		// The result is cast directly, so the layout's data_viewpager must be a CustomViewPager or
		// this line throws.
		mViewPager = (CustomViewPager) findViewById(R.id.data_viewpager);
		
		mHrChartFragment = new HrChartFragment();
		mHrChartFragment.setArguments(mBundle);
		
		mPeChartFragment = new PeChartFragment();
		mPeChartFragment.setArguments(mBundle);

		mBpChartFragment = new BpChartFragment();
		mBpChartFragment.setArguments(mBundle);

		mBgChartFragment = new BgChartFragment();
		mBgChartFragment.setArguments(mBundle);

		mSlChartFragment = new SlChartFragment();
		mSlChartFragment.setArguments(mBundle);

		mTeChartFragment = new TeChartFragment();
		mTeChartFragment.setArguments(mBundle);

		mWeightChartFragment = new WeightChartFragment();
		mWeightChartFragment.setArguments(mBundle);

		// Insertion order fixes each page index, from 0 for the first fragment to 6 for the last,
		// matching the picker tips and the refresh mapping.
		mFragmentList.add(mHrChartFragment);
		mFragmentList.add(mPeChartFragment);
		mFragmentList.add(mBpChartFragment);
		mFragmentList.add(mBgChartFragment);
		mFragmentList.add(mSlChartFragment);
		mFragmentList.add(mTeChartFragment);
		mFragmentList.add(mWeightChartFragment);

		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dpMetrics);
		// This is the default display's width in pixels, handed to the pager through
		// setScreenWidth.
		screenWidth = dpMetrics.widthPixels;

		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),
				mFragmentList);
		mViewPager.setAdapter(mFragmentAdapter);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The margin is given in pixels, not dp, so its visible size varies with screen density.
		mViewPager.setPageMargin(30);
		mViewPager.setScreenWidth(screenWidth);
		// When index_type is 0 the pager is already on page 0, which matches currentIndex's
		// initial value of 0.
		mViewPager.setCurrentItem(index_type);
	}

	/**
	 * Serves the prebuilt fragments by position. FragmentPagerAdapter calls getItem only for
	 * positions whose fragment is not already held by the FragmentManager.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int fragment) {
			return fragments.get(fragment);
		}

		@Override
		public int getCount() {

			return fragments.size();
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object fragment) {
			super.setPrimaryItem(container, position, fragment);
           
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		float one = 0;

		@Override
		public void onPageSelected(int position) {
			Log.i("ttom", "======onPageSelected=" + position);
			// Keeps the picker in step with swipes and records the page that the refresh button
			// maps to a sync type.
			mCenterPickerView.setSelectedIndex(position);
			currentIndex = position;

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}
}
