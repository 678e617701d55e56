package com.fenvitix.guardenvoy.chat;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.fenvitix.guardenvoy.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the family chat: message ids, the audio files under external storage Watch/audio,
 * and the time shown over a message.
 */
public class ChatUtil {
	// results of CheckSdCardForAudio
	private static final int SDCARD_OK = 454;
	private static final int SDCARD_NOT_EXIST = 455;
	private static final int SDCARD_FULL = 456;

	/** Pattern of ChatMsgEntity.getDatetimeStr(). */
	private static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/** A message id unique to this phone and moment: the android id and the time to the ms. */
	public static String buildMsgId(String androidId, Date date) {
		return androidId + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(date);
	}

	/** The file of a message's audio: Watch/audio/userUid/msgUid.amr; its folder is created. */
	public static String getAudioAbsolutePath(String msgUid, String userUid) {
		File dir = new File(Environment.getExternalStorageDirectory(), "Watch/audio/" + userUid);
		dir.mkdirs();
		return new File(dir, msgUid + ".amr").getAbsolutePath();
	}

	public static void deleteAudioFile(String msgUid, String userUid) {
		new File(getAudioAbsolutePath(msgUid, userUid)).delete();
	}

	/** SDCARD_OK (454) when audio can be stored, else SDCARD_NOT_EXIST or SDCARD_FULL. */
	public static int CheckSdCardForAudio(Context context) {
		if (!Util.isExistSDCard()) {
			return SDCARD_NOT_EXIST;
		}
		if (!Util.diskSpaceAvailable()) {
			return SDCARD_FULL;
		}
		return SDCARD_OK;
	}

	/**
	 * "HH:mm" for today, "MM-dd HH:mm" for another day of this year, else "yyyy-MM-dd HH:mm".
	 */
	public static String changeDateShowFormat(String datetime) throws ParseException {
		Date date = new SimpleDateFormat(DATETIME_PATTERN, Locale.US).parse(datetime);
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		String pattern;
		if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd HH:mm";
		} else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/**
	 * Writes the audio sent as Base64 text (FamilyCircleActivity.ChangeAudioFileToString) to the
	 * message's audio file.
	 */
	public static void saveAudio(String base64, String msgUid, boolean isComMsg, String userUid)
			throws IOException {
		byte[] audio = Base64.decode(base64, Base64.DEFAULT);
		FileOutputStream out = new FileOutputStream(getAudioAbsolutePath(msgUid, userUid));
		try {
			out.write(audio);
		} finally {
			out.close();
		}
	}
}
