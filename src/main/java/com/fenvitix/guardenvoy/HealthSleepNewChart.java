/*
 * Shows one stored night of sleep: it reads the sleep row whose _id is the "ID" extra, draws each
 * character of its sleepData as one SleepBar slot, and writes the start date-time, the length and
 * the deep and quiet percentages into two text views. When the row is missing it shows the
 * no-value text and stops early. The time of day comes from the row's "start" column when that is
 * set, and the length is split into days, hours and minutes.
 */
package com.fenvitix.guardenvoy;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvitix.guardenvoy.bean.DataSl;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;

import java.util.Calendar;

/**
 * One night of sleep (the sleep row "ID"): its stage bar from the row's sleepData (one digit per
 * slot, see SleepBar), the deep and quiet percentages, and when and how long it was.
 */
public class HealthSleepNewChart extends BaseActivity {

	private static final String TAG = "HealthSleepNewChart";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_sleep_new_layout);

		SleepBar sleepBar = (SleepBar) findViewById(R.id.sleep_bar);
		TextView dateTxt = (TextView) findViewById(R.id.health_data_item_date);
		TextView valueTxt = (TextView) findViewById(R.id.health_data_item_data);

		// A missing extra gives id 0, which is put straight into the "_id=" selection.
		long id = getIntent().getLongExtra("ID", 0);
		Cursor cur = HealthControl.getInstance().getDataByURI("_id=" + id,
				HealthSettings.Sleep.CONTENT_URI);
		// A null or empty cursor means no such row; the cursor is closed here because the early
		// return skips the later close.
		if (cur == null || !cur.moveToFirst()) {
			HealthDayLog.e(TAG, "no sleep row " + id);
			valueTxt.setText(R.string.item_no_value);
			if (cur != null) {
				cur.close();
			}
			return;
		}
		DataSl sleep = new DataSl(cur);
		// Read "start" before the cursor is closed on the next line.
		String startTime = cur.getString(cur.getColumnIndex("start"));
		cur.close();

		String data = sleep.getSleepData();
		// One slot per character, for example "0132" becomes {"0","1","3","2"}; empty data gives
		// an empty bar.
		String[] slots = new String[data.length()];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = String.valueOf(data.charAt(i));
		}
		sleepBar.setSleepData(slots);

		// the start "HHmm" replaces the time of day of datetime, as in SleepListActivity
		long datetime = sleep.getDatetime();
		// Only a four-character "HHmm" value is used, for example "2315" sets 23:15:00.000 on the
		// same day; anything else keeps datetime as stored.
		if (startTime != null && startTime.length() == 4) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(datetime);
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startTime.substring(0, 2)));
			cal.set(Calendar.MINUTE, Integer.parseInt(startTime.substring(2)));
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			datetime = cal.getTimeInMillis();
		}
		// duration is in ms
		long hours = sleep.duration / 3600000L;
		// Example: 93,900,000 ms gives 26 hours and 1565 minutes, so min is 5, then days 1 and
		// hours 2.
		long min = sleep.duration / 60000L % 60;
		long days = hours / 24;
		hours %= 24;
		// Each part is dropped when zero, uses the singular string when one, and the formatted
		// plural string otherwise.
		String daySeq = days == 0 ? "" : days == 1 ? getString(R.string.day)
				: getString(R.string.days, Long.toString(days));
		String hourSeq = hours == 0 ? "" : hours == 1 ? getString(R.string.hour)
				: getString(R.string.hours, Long.toString(hours));
		String minSeq = min == 0 ? "" : min == 1 ? getString(R.string.minute)
				: getString(R.string.minutes, Long.toString(min));

		dateTxt.setText(Util.formatDateTime(this, datetime, "  ") + "\n" + daySeq + hourSeq + minSeq);
		// Both percentages get a literal "%" appended before they fill the format string.
		valueTxt.setText(String.format(getString(R.string.health_sleep_date_txt),
				sleep.deep + "%", sleep.quiet + "%"));
	}
}
