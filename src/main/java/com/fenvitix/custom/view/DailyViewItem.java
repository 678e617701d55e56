/*
 * Picks an icon, a name string and the report's three getters of one kind from the type, with any
 * type outside 1 to 6 falling through to steps. The tip is the name followed by the value, and the
 * content joins the info and content texts; both go to updateView in a single call.
 */
package com.fenvitix.custom.view;

import android.content.Context;

import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.bean.DailyReport;

/**
 * One section of a daily report as an IconTipItem row: the kind's icon, its name with the value
 * as the tip, and the report's info and description as the content.
 * Type: 1 temperature, 2 blood pressure, 3 blood glucose, 4 heart rate, 5 position, 6 sleep,
 * 7 steps.
 */
public class DailyViewItem extends IconTipItem {

	public DailyViewItem(Context context, DailyReport report, int type) {
		super(context);
		int icon;
		int name;
		String value;
		String info;
		String content;
		switch (type) {
		case 1:
			icon = R.drawable.img_temperature_h;
			name = R.string.health_temperature_item_txt;
			value = report.getTeDetails();
			info = report.getTeInfo();
			content = report.getTeContent();
			break;
		case 2:
			icon = R.drawable.icon_title_bloodp;
			name = R.string.health_bloodp_item_txt;
			value = report.getBpBlood();
			info = report.getBpInfo();
			content = report.getBpContent();
			break;
		case 3:
			icon = R.drawable.daily_item_icon_bg;
			name = R.string.health_bloodg_item_txt;
			value = report.getBgDetails();
			info = report.getBgInfo();
			content = report.getBgContent();
			break;
		case 4:
			icon = R.drawable.daily_item_icon_hr;
			name = R.string.health_heart_rate_item_txt;
			value = report.getHrHeart();
			info = report.getHrInfo();
			content = report.getHrContent();
			break;
		case 5:
			icon = R.drawable.icon_geo;
			name = R.string.daily_item_position;
			value = report.getPosLocation();
			info = report.getPosInfo();
			content = report.getPosContent();
			break;
		case 6:
			icon = R.drawable.icon_title_sleep;
			name = R.string.health_sleep_item_txt;
			value = report.getSlSleep();
			info = report.getSlInfo();
			content = report.getSlContent();
			break;
		default:
			icon = R.drawable.daily_item_icon_pe;
			name = R.string.sport_step_count_item_txt;
			value = report.getPeStep();
			info = report.getPeInfo();
			content = report.getPeContent();
			break;
		}
		String tip = context.getString(name);
		// A null or empty value leaves the name alone; otherwise two spaces separate the name from
		// the value.
		if (value != null && value.length() > 0) {
			tip = tip + "  " + value;
		}
		updateView(icon, tip, join(info, content));
	}

	/**
	 * Null and empty count alike: if both are missing the result is "", if one is missing it is
	 * the other, and if both are present it is info, a line break, then content.
	 */
	private static String join(String info, String content) {
		if (info == null || info.length() == 0) {
			return content == null ? "" : content;
		}
		if (content == null || content.length() == 0) {
			return info;
		}
		return info + "\n" + content;
	}
}
