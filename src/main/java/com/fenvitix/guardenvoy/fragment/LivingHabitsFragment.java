/*
 * Shows and edits one member's lifestyle answers about exercise, smoking, drinking, diet and meal
 * times, as a pull-to-refresh form of spinners and time-range labels. A pull, by the user or from
 * autoRefresh, posts the member's device id as JSON to a server. The reply goes through
 * handleSyncResponse, which turns each numeric code into a spinner index and fills the three meal
 * labels. Tapping a meal label opens a two-picker dialog that rewrites that label as
 * "HH:mm~HH:mm". The member field gates both refresh and save, so nothing is requested while it is
 * null.
 */
package com.fenvitix.guardenvoy.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.bean.MemberBean;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LivingHabitsFragment extends BaseFragment {
	private static final String TAG = "LivingHabitsFragment";


	/**
	 * The lint suppression allows a constructor with arguments; when the system re-creates the
	 * fragment it uses the no-argument constructor, so member starts null and has to be supplied
	 * again through updateSelectedMem.
	 */
	@SuppressLint("ValidFragment")
	public LivingHabitsFragment(MemberBean member) {
		this.member = member;
	}

	public LivingHabitsFragment() {
	}

	/** 刷新正在显示的成员 */
	public void updateSelectedMem(MemberBean member) {
		this.member = member;
		if (member != null) {
			autoRefresh();
		}
	}

	/**
	 * Posting through the handler runs the call after the current message, for example after
	 * onCreateView has returned its view. setRefreshing(true) shows the indicator and, in this
	 * pull-to-refresh library, fires the listener set in onCreateView, which starts
	 * livingHabitSync.
	 */
	public void autoRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPTRSV.setRefreshing(true);
			}
		}, 300L);
	}

	/** PTR RefreshComplete */
	public void onRefreshComplete() {
		// Called on success, on failure and when there is no member, so the indicator does not
		// keep spinning.
		mPTRSV.onRefreshComplete();
	}

	/**
	 * For every spinner, the selected position is the numeric code that the server stores for that
	 * answer, so the order of each string array must match the server's codes.
	 */
	Spinner mExerciseFrequencySp, mEachExerciseTimeSp,
			mStickExerciseTimeSp;
	Spinner mExerciseModeSp, mSmokingStateSp, mDailySmokingSp;
	Spinner mSmokingEnterAgeSp, mDailyDrinkingSp, mQuitSmokingAgeSp;
	Spinner mDrinkingFrequencySp, mDrinkingClassSp;
	Spinner mOrQuitDrinkingSp, mQuitDrinkingAgeSp, mEnterDrinkingAgeSp,
			mRecentDrunkYearSp, mEatingHabitsSp;

	/**
	 * These labels must keep the exact form "HH:mm~HH:mm", because showTimerDialog reads their
	 * digits at fixed character positions.
	 */
	TextView breakfasttimeTxt, lunchtimeTxt, dinnertimeTxt;
	Button saveBtn;
	/**
	 * Null until supplied by the constructor or updateSelectedMem; refresh and save check it
	 * first.
	 */
	MemberBean member = null;
	PullToRefreshScrollView mPTRSV;

	/**
	 * Built during construction, before the fragment is attached; here it is used only to delay
	 * the runnable in autoRefresh.
	 */
	public final com.fenvitix.guardenvoy.fragment.BaseFragment.MyHandler mHandler = new com.fenvitix.guardenvoy.fragment.BaseFragment.MyHandler(
			this.getActivity());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_living_habits, null);
		mPTRSV = (PullToRefreshScrollView) view
				.findViewById(R.id.living_habit_ptrsv);
		mPTRSV.setVerticalScrollBarEnabled(true);
		// A pull with no member set ends at once instead of sending a request without a device id.
		mPTRSV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (member != null) {
					livingHabitSync();
				} else {
					onRefreshComplete();
				}
			}
		});
		// Each spinner gets its own SpinnerAdapter over a string array resource; the item at
		// position n stands for server code n.
		Resources rs = getActivity().getResources();
		mExerciseFrequencySp = (Spinner) view
				.findViewById(R.id.exercise_frequency_sp);
		final String[] strArrayEf = rs
				.getStringArray(R.array.exercise_frequency_items);
		mExerciseFrequencySp.setAdapter(new SpinnerAdapter(getActivity(),
				strArrayEf));

		mEachExerciseTimeSp = (Spinner) view
				.findViewById(R.id.each_exercise_time_sp);
		final String[] strArrayEet = rs
				.getStringArray(R.array.each_exercise_time_items);
		mEachExerciseTimeSp.setAdapter(new SpinnerAdapter(getActivity(),
				strArrayEet));

		mStickExerciseTimeSp = (Spinner) view
				.findViewById(R.id.stick_exercise_time_sp);
		final String[] strArraySet = rs
				.getStringArray(R.array.stick_exercise_time_items);
		mStickExerciseTimeSp.setAdapter(new SpinnerAdapter(getActivity(),
				strArraySet));

		mExerciseModeSp = (Spinner) view.findViewById(R.id.exercise_mode_sp);
		final String[] strArrayEm = rs
				.getStringArray(R.array.exercise_mode_items);
		mExerciseModeSp
				.setAdapter(new SpinnerAdapter(getActivity(), strArrayEm));

		mSmokingStateSp = (Spinner) view.findViewById(R.id.smoking_state_sp);
		final String[] strArraySs = rs
				.getStringArray(R.array.smoking_state_items);
		mSmokingStateSp
				.setAdapter(new SpinnerAdapter(getActivity(), strArraySs));

		mDailySmokingSp = (Spinner) view.findViewById(R.id.daily_smoking_sp);
		final String[] strArrayDs = rs
				.getStringArray(R.array.daily_smoking_items);
		mDailySmokingSp
				.setAdapter(new SpinnerAdapter(getActivity(), strArrayDs));

		mSmokingEnterAgeSp = (Spinner) view
				.findViewById(R.id.smoking_enter_age_sp);
		// One age-range array serves four spinners: starting and quitting age for both smoking and
		// drinking.
		final String[] strArrayAge = rs
				.getStringArray(R.array.age_region_items);
		mSmokingEnterAgeSp.setAdapter(new SpinnerAdapter(getActivity(),
				strArrayAge));

		mQuitSmokingAgeSp = (Spinner) view.findViewById(R.id.quit_smoking_age_sp);
		mQuitSmokingAgeSp.setAdapter(new SpinnerAdapter(getActivity(),	strArrayAge));

		mDrinkingFrequencySp = (Spinner) view
				.findViewById(R.id.drinking_frequency_sp);
		final String[] strArrayDf = rs
				.getStringArray(R.array.drinking_frequency_items);
		mDrinkingFrequencySp.setAdapter(new SpinnerAdapter(getActivity(),
				strArrayDf));

		mDrinkingClassSp = (Spinner) view.findViewById(R.id.drinking_class_sp);
		final String[] strArrayDc = rs
				.getStringArray(R.array.drinking_class_items);
		mDrinkingClassSp
				.setAdapter(new SpinnerAdapter(getActivity(), strArrayDc));

		mDailyDrinkingSp = (Spinner) view.findViewById(R.id.daily_drinking_sp);
		final String[] strArraydd = rs
				.getStringArray(R.array.daily_drinking_items);
		mDailyDrinkingSp
				.setAdapter(new SpinnerAdapter(getActivity(), strArraydd));

		mOrQuitDrinkingSp = (Spinner) view.findViewById(R.id.or_quit_drinking_sp);
		final String[] strArrayOqd = rs.getStringArray(R.array.or_quit_drinking_items);
		mOrQuitDrinkingSp.setAdapter(new SpinnerAdapter(getActivity(), strArrayOqd));

		mQuitDrinkingAgeSp = (Spinner) view.findViewById(R.id.quit_drinking_age_sp);
		mQuitDrinkingAgeSp.setAdapter(new SpinnerAdapter(getActivity(),strArrayAge));

		mEnterDrinkingAgeSp = (Spinner) view.findViewById(R.id.enter_drinking_age_sp);
		mEnterDrinkingAgeSp.setAdapter(new SpinnerAdapter(getActivity(),strArrayAge));

		mRecentDrunkYearSp = (Spinner) view.findViewById(R.id.recent_drunk_year_sp);
		final String[] strArrayRdy = rs.getStringArray(R.array.recent_drunk_year_items);
		mRecentDrunkYearSp.setAdapter(new SpinnerAdapter(getActivity(),strArrayRdy));

		mEatingHabitsSp = (Spinner) view.findViewById(R.id.eating_habits_sp);
		final String[] strArrayEh = rs.getStringArray(R.array.eating_habits_items);
		mEatingHabitsSp.setAdapter(new SpinnerAdapter(getActivity(),strArrayEh));


		breakfasttimeTxt = (TextView) view.findViewById(R.id.breakfasttime_sp);
		breakfasttimeTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The second argument only chooses the dialog title: 1 for breakfast, 2 for lunch,
				// 3 for dinner.
				showTimerDialog(breakfasttimeTxt, 1);
			}
		});
		// The default ranges shown before any sync match those handleSyncResponse falls back to
		// when the server sends no time.
		breakfasttimeTxt.setText("06:00~08:00");

		lunchtimeTxt = (TextView) view.findViewById(R.id.lunchtime_sp);
		lunchtimeTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimerDialog(lunchtimeTxt, 2);
			}
		});
		lunchtimeTxt.setText("12:00~14:00");

		dinnertimeTxt = (TextView) view.findViewById(R.id.dinnertime_sp);
		dinnertimeTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimerDialog(dinnertimeTxt, 3);
			}
		});
		dinnertimeTxt.setText("18:00~20:00");


		saveBtn = (Button) view.findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save acts only once a member is known.
				if (member != null) {
					mdLivingHabit();
				}
			}
		});

		// When the member came in through the constructor, data loads as soon as the view exists.
		if (member != null) {
			autoRefresh();
		}

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
	}

	private void mdLivingHabit() {
	}

	/**
	 * The request body is {"imei": <member did>} sent as application/json. If building the JSON or
	 * the entity fails, the method returns without sending anything.
	 */
	private void livingHabitSync() {
		StringEntity se = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("imei", member.getDid());
			String json_passport = jsonObject.toString();
			// 请求体为 JSON
			se = new StringEntity( json_passport, "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		HttpUtil.post(getActivity(), "http://203.0.113.10/apk/v1/livinghabitsinfo.php", se,"application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				// The indicator is stopped before the body is parsed, so it also stops when
				// parsing fails.
				onRefreshComplete();
				// Decodes the body with the platform's default charset.
				String response = new String(responseBody);
				HealthDayLog.i(TAG, "livingHabitSync==onSuccess===="+ response);
				handleSyncResponse(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "=livingHabitSync=onFailure====");
				onRefreshComplete();
				// On failure the form keeps its current values and only a toast is shown.
				showToast(R.string.network_connect_error_txt);
			}
		});
	}

	/**
	 * All indices start at 0 and the meal times start null. So any reply that is not parsed in
	 * full still sets every spinner to its first item and every meal label to its default. For
	 * example, a reply of "[]" sets all 16 spinners to position 0 and the labels to 06:00~08:00,
	 * 12:00~14:00 and 18:00~20:00.
	 */
	public void handleSyncResponse(String response) {
		int exfrID, eachexID, stickexID, exmodeID, smokestatusID, smokeamountID;
		int smokeageID, smokenoageID;
		int drinkfrID, drinktypeID, drinkdayID, drinknoID, drinkageID, drinknoageID;
		int drunkID, foodhabitsID;
		String breakfasttime = null, lunchtime = null, dinnertime = null;
		exfrID = eachexID = stickexID = exmodeID = smokestatusID = smokeamountID =0;
		smokeageID = smokenoageID = 0;
		drinkfrID = drinktypeID = drinkdayID = drinknoID = drinkageID = drinknoageID = 0;
		drunkID = foodhabitsID = 0;
		// A null body, a body that contains "[]" or "[-1]" anywhere, or one without the text
		// "exfr" counts as having no record, and falls through to the reset below.
		if (response == null || response.contains("[]") || response.contains("[-1]")) {

		} else if (!response.contains("exfr")) {

		} else {
			// getString throws JSONException when a key is missing. The values read before that
			// key stay set: if only "dinnertime" is missing, breakfast and lunch are already
			// assigned, but no preference is written and every index is still 0.
			try {
				JSONObject jsonObject = new JSONObject(response);
				String exfr = jsonObject.getString("exfr");
				String eachex = jsonObject.getString("eachex");
				String stickex = jsonObject.getString("stickex");
				String exmode = jsonObject.getString("exmode");
				String smokestatus = jsonObject.getString("smokestatus");
				String smokeamount = jsonObject.getString("smokeamount");
				String smokeage = jsonObject.getString("smokeage");
				String smokenoage = jsonObject.getString("smokenoage"); //戒烟时间

				String drinkfr = jsonObject.getString("drinkfr"); //饮酒频率
				String drinktype = jsonObject.getString("drinktype");
				String drinkday = jsonObject.getString("drinkday");
				String drinkno = jsonObject.getString("drinkno");
				String drinkage = jsonObject.getString("drinkage");
				String drinknoage = jsonObject.getString("drinknoage"); //开始戒酒时间
				String drunk = jsonObject.getString("drunk"); //近一年醉酒
				String foodhabits = jsonObject.getString("foodhabits");

				breakfasttime = jsonObject.getString("breakfasttime");
				lunchtime = jsonObject.getString("lunchtime");
				dinnertime = jsonObject.getString("dinnertime");
				// The meal times are saved to preferences before any code is parsed, so they are
				// kept even when a code is not a number.
				Util.setPrefKeyValue("BREAKFAST_TIME", breakfasttime);
				Util.setPrefKeyValue("LUNCH_TIME", lunchtime);
				Util.setPrefKeyValue("DINNER_TIME", dinnertime);

				try {
					// Each code maps straight to a position. For example, "2" selects the third
					// item, while "abc" or null gives 0.
					exfrID = parseId(exfr);
					eachexID = parseId(eachex);
					stickexID = parseId(stickex);
					exmodeID = parseId(exmode);
					smokestatusID = parseId(smokestatus);
					smokeamountID = parseId(smokeamount);
					smokeageID = parseId(smokeage);
					smokenoageID = parseId(smokenoage);
					drinkfrID = parseId(drinkfr);
					drinktypeID = parseId(drinktype);
					drinkdayID = parseId(drinkday);
					drinknoID = parseId(drinkno);
					drinkageID = parseId(drinkage);
					drinknoageID = parseId(drinknoage);
					drunkID = parseId(drunk);
					foodhabitsID = parseId(foodhabits);
				} catch (NumberFormatException e) {
					HealthDayLog.e(TAG, "jsonObject "+e.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				HealthDayLog.e(TAG, "=handleSyncResponse=error==" + e.toString());
			}
		}
		// The indices are applied only after every field has been read, so a partly parsed reply
		// never leaves some spinners showing old values.
		mExerciseFrequencySp.setSelection(exfrID);
		mEachExerciseTimeSp.setSelection(eachexID);
		mStickExerciseTimeSp.setSelection(stickexID);
		mExerciseModeSp.setSelection(exmodeID);
		mSmokingStateSp.setSelection(smokestatusID);
		mDailySmokingSp.setSelection(smokeamountID);
		mSmokingEnterAgeSp.setSelection(smokeageID);
		mQuitSmokingAgeSp.setSelection(smokenoageID);
		mDrinkingFrequencySp.setSelection(drinkfrID);
		mDrinkingClassSp.setSelection(drinktypeID);
		mDailyDrinkingSp.setSelection(drinkdayID);
		mOrQuitDrinkingSp.setSelection(drinknoID);
		mEnterDrinkingAgeSp.setSelection(drinkageID);
		mQuitDrinkingAgeSp.setSelection(drinknoageID);
		mRecentDrunkYearSp.setSelection(drunkID);
		mEatingHabitsSp.setSelection(foodhabitsID);
		// A null or empty time from the server shows the same default range that onCreateView set.
		if (breakfasttime != null && breakfasttime.length() > 0) {
			breakfasttimeTxt.setText(breakfasttime);
		} else {
			breakfasttimeTxt.setText("06:00~08:00");
		}
		if (lunchtime != null && lunchtime.length() > 0) {
			lunchtimeTxt.setText(lunchtime);
		} else {
			lunchtimeTxt.setText("12:00~14:00");
		}
		if (dinnertime != null && dinnertime.length() > 0) {
			dinnertimeTxt.setText(dinnertime);
		} else {
			dinnertimeTxt.setText("18:00~20:00");
		}
	}

	/**
	 * Converts one server code to a spinner position. A null, blank or non-numeric value, for
	 * example " 3" with a leading space, makes Integer.parseInt throw; that is logged and gives 0.
	 */
	private int parseId(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			HealthDayLog.e(TAG, "jsonObject " + e.toString());
			return 0;
		}
	}

	/**
	 * Opens a dialog with start and end pickers, set from the label's current text, and on OK
	 * writes the chosen range back to that same label.
	 */
	private void showTimerDialog(final TextView textView, final int type) {
		final View timerDetectView = View.inflate(getActivity(), R.layout.time_interval_select_layout, null);
		final TimePicker startPicker = (TimePicker) timerDetectView.findViewById(R.id.time_start_picker);
		final TimePicker endPicker = (TimePicker) timerDetectView.findViewById(R.id.time_end_picker);
		LinearLayout mLinearLayout = (LinearLayout) timerDetectView.findViewById(R.id.time_interval_layout);
		mLinearLayout.setVisibility(View.GONE);
		startPicker.setIs24HourView(true);
		endPicker.setIs24HourView(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String text = textView.getText().toString();
		// Reads fixed positions of "HH:mm~HH:mm": characters 0-2 give the start hour, 3-5 the
		// start minute, 6-8 the end hour and 9-11 the end minute. For example, "12:00~14:00" gives
		// 12:00 and 14:00. Any text in another form makes substring or parseInt throw here.
		startPicker.setCurrentHour(Integer.parseInt(text.substring(0, 2)));
		startPicker.setCurrentMinute(Integer.parseInt(text.substring(3, 5)));
		endPicker.setCurrentHour(Integer.parseInt(text.substring(6, 8)));
		endPicker.setCurrentMinute(Integer.parseInt(text.substring(9, 11)));
		// Any other type value leaves the dialog without a title.
		if (type == 1) {
			builder.setTitle(R.string.breakfasttime);
		}else if (type == 2) {
			builder.setTitle(R.string.lunchtime);
		}else if (type == 3) {
			builder.setTitle(R.string.dinnertime);
		}
		builder.setView(timerDetectView);
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton(R.string.ok,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Clearing focus commits a value still being typed into a picker before it
						// is read.
						startPicker.clearFocus();
						endPicker.clearFocus();
						int startHour = startPicker.getCurrentHour();
						int startMin = startPicker.getCurrentMinute();
						int endHour = endPicker.getCurrentHour();
						int endMin = endPicker.getCurrentMinute();

						// Both calendars carry today's date with seconds set to zero, so comparing
						// them compares only hour and minute.
						Calendar calendarA = Calendar.getInstance();
						Calendar calendarB = Calendar.getInstance();
						calendarA.set(Calendar.HOUR_OF_DAY, startHour);
						calendarA.set(Calendar.MINUTE, startMin);
						calendarA.set(Calendar.SECOND, 0);

						calendarB.set(Calendar.HOUR_OF_DAY, endHour);
						calendarB.set(Calendar.MINUTE, endMin);
						calendarB.set(Calendar.SECOND, 0);
						String startTime, endTime;
						// The earlier time always goes first. For example, a start of 20:00 and an
						// end of 18:30 produce "18:30~20:00". A range cannot cross midnight.
						if (calendarA.getTimeInMillis() > calendarB.getTimeInMillis()) {
							startTime = Util.format24HourTime(getActivity(), calendarB, "HH:mm");
							endTime = Util.format24HourTime(getActivity(), calendarA, "HH:mm");
						}else {
							startTime = Util.format24HourTime(getActivity(), calendarA, "HH:mm");
							endTime = Util.format24HourTime(getActivity(), calendarB, "HH:mm");
						}
						// Only the label changes here; the new range is not stored or sent by this
						// method.
						textView.setText(startTime+"~"+endTime);
					}
				});
		builder.create().show();
	}

	/**
	 * 下拉选项用SpinnerAdapter
	 */
	class SpinnerAdapter extends BaseAdapter {
		/**
		 * Each instance holds one string array; the position of an item is also its id and the
		 * code selected for it.
		 */
		Context mContext;
		LayoutInflater layoutInflater;
		String[] mStrArray;

		public SpinnerAdapter(Context context, String[] strArray) {
			mContext = context;
			mStrArray = strArray;
			layoutInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// The count is the array length, so valid selections run from 0 to length minus 1.
			return mStrArray.length;
		}

		@Override
		public Object getItem(int position) {
			return mStrArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call. BaseAdapter's default getDropDownView returns
			// getView, so the same centered 16-size text serves both the closed spinner and its
			// drop-down list.
			TextView mTextView = (TextView) layoutInflater.inflate(R.layout.spinner_date_layout, null);
			mTextView.setPadding(0, 5, 0, 5);// 在下拉选框中每项之间的间隔
			mTextView.setTextSize(16);
			mTextView.setText(mStrArray[position]);
			mTextView.setGravity(Gravity.CENTER);
			return mTextView;
		}
	}

}
