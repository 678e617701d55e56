package com.fenvitix.guardenvoy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.service.HealthDayService;
import com.fenvitix.push.PushService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Application. It exists before any service class loads (HealthDayService and PushService
 * read getInstance() into a static field), holds the session (token, uid) for the request
 * envelope, and ends the app on logout.
 */
public class HealthDayApplication extends Application {

	private static final String TAG = "HealthDayApplication";

	private static HealthDayApplication sInstance;

	/** Session of the logged-in account, from the login reply (prefs use_token, use_uid). */
	public static String token = "";
	public static int uid = 0;

	private static final AtomicInteger sSeqnum = new AtomicInteger();

	private final List<Activity> mActivities = new ArrayList<Activity>();

	public HealthDayApplication() {
		sInstance = this;
	}

	public static HealthDayApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		token = Util.getPrefKeyValue("use_token", "");
		uid = Util.getPrefKeyValue("use_uid", 0);
		String ip = Util.getPrefKeyValue("use_ip", "");
		if (ip != null && ip.length() > 0) {
			Util.URI_APP_SERVER = "http://" + ip + ":8089/cgi-bin/appproxy.cgi";
			Util.URI_FILE_SERVER = "http://" + ip + "/cgi-bin/putfile.cgi";
		}
		HealthControl.initialize(this);
		// The app's service runs from the start: the launcher and the home screen ask it for the
		// members sync and the update check.
		HealthDayService.getInstance();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				mActivities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				mActivities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/**
	 * Envelope of every app-server and push request: {"cmd", "seqnum", "uid", "token"}; the
	 * caller adds "body".
	 */
	public static JSONObject getBaseJson(int cmd) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("seqnum", sSeqnum.incrementAndGet());
		map.put("uid", uid);
		map.put("token", token == null ? "" : token);
		return new JSONObject(map);
	}

	/** Envelope of the mall requests; the same identity, code as "cmd". */
	public static JSONObject getMallBaseJson(int code) throws JSONException {
		return getBaseJson(code);
	}

	/**
	 * Finishes every activity of the app and stops its services. With logout the login prefs
	 * and the session are cleared too. Runs on the main thread.
	 */
	public void AppExit(final boolean logout) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					AppExit(logout);
				}
			});
			return;
		}
		HealthDayLog.i(TAG, "AppExit logout=" + logout);
		if (logout) {
			SharedPreferences.Editor editor = Util.getPrefs().edit();
			editor.remove("userid");
			editor.remove("providerType");
			editor.remove("use_token");
			editor.remove("use_uid");
			editor.remove("userStatus");
			editor.apply();
			token = "";
			uid = 0;
		}
		List<Activity> activities = new ArrayList<Activity>(mActivities);
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		stopService(new Intent(this, PushService.class));
		stopService(new Intent(this, HealthDayService.class));
	}
}
