package com.fenvitix.guardenvoy.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.fenvitix.guardenvoy.HealthDayLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns emoticon codes such as "[smile]" in chat text into pictures. The table comes from the
 * asset "emoji", one "code,drawable_name" per line; without that asset it stays empty and text is
 * shown as it is.
 */
public class FaceConversionUtil {
	private static final String TAG = "FaceConversionUtil";
	private static final String ASSET = "emoji";
	private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static final FaceConversionUtil sInstance = new FaceConversionUtil();

	// code -> drawable id; replaced whole by getFileText
	private volatile Map<String, Integer> mFaces = new HashMap<String, Integer>();

	public static FaceConversionUtil getInstace() {
		return sInstance;
	}

	/** Loads the emoticon table from the asset; may run on any thread. */
	public void getFileText(Context context) {
		Map<String, Integer> faces = new HashMap<String, Integer>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(ASSET), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					int comma = line.lastIndexOf(',');
					if (comma <= 0) {
						continue;
					}
					int id = context.getResources().getIdentifier(line.substring(comma + 1).trim(),
							"drawable", context.getPackageName());
					if (id != 0) {
						faces.put(line.substring(0, comma).trim(), id);
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			HealthDayLog.i(TAG, "no emoticon table: " + e.getMessage());
		}
		mFaces = faces;
	}

	/** The text with each known emoticon code drawn as its picture, one text line high. */
	public SpannableString getExpressionString(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		Map<String, Integer> faces = mFaces;
		if (faces.isEmpty()) {
			return spannable;
		}
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		Matcher matcher = CODE.matcher(text);
		while (matcher.find()) {
			Integer id = faces.get(matcher.group());
			if (id == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(id);
			drawable.setBounds(0, 0, size, size);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
