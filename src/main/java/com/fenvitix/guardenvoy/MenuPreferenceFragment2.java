/*
 * A settings screen shown inside a sliding menu that creates its own PreferenceManager through
 * reflection and draws the preference screen into a ListView from its own layout. onCreateView
 * builds the manager, inflates the preference XML and posts a handler message; that message binds
 * the screen to the list and wires every click listener. Clicks open dialogs for heart-rate and
 * temperature ranges and a location-mode choice, or launch the system ringtone picker. Each result
 * is saved through Util's preference helpers, and the matching summary is refreshed. A saved range
 * also sends a broadcast.
 */
package com.fenvitix.guardenvoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvitix.custom.view.HCheckPreference;
import com.fenvitix.slidingmenu.SlidingMenu;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Stands in for PreferenceFragment's own manager handling: getPreferenceManager,
 * getPreferenceScreen, setPreferenceScreen, addPreferencesFromResource and findPreference all
 * route through mPreferenceManager. So none of them should run before onCreateView assigns it.
 */
public class MenuPreferenceFragment2 extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Passed to the hidden PreferenceManager constructor as its first request code.
	 */
	private static final int FIRST_REQUEST_CODE = 100;
	private static final int MSG_BIND_PREFERENCES = 0;
	/**
	 * Matched in onActivityResult to recognise the ringtone picker's result.
	 */
	private static final int REQUEST_CODE_PICK_RINGTONE = 1;
	/**
	 * Selects which range showRangeDialog edits. Heart-rate values are whole numbers, while
	 * temperature values (DIALOG_ID_TE) are stored in tenths of a degree.
	 */
	private static final int DIALOG_ID_HR = 1;
	private static final int DIALOG_ID_TE = 2;
	/**
	 * The list the preference screen is bound to. It is detached in onDestroyView and nulled in
	 * onDestroy.
	 */
	private ListView lv;
	PreferenceManager mPreferenceManager;
	/**
	 * Read from the "xml" argument and written back in onSaveInstanceState.
	 */
	private int xmlId;
	HCheckPreference mDailyPush;

	Preference mHrPreference;
	Preference mTePreference;
	/**
	 * String form of the last chosen ringtone URI, or null after a silent or default pick.
	 */
	private String mRingtoneUri = null;
	/**
	 * Format strings chosen by the range click listeners just before showRangeDialog runs. The
	 * seek bar listeners read them, so they must be set first.
	 */
	String upperStr;
	String lowerStr;
	/**
	 * Summary formats with two placeholders, filled smaller value first by the update methods.
	 */
	String mHrRangeSummary;
	String mTeRangeSummary;

	SlidingMenu mSlidingMenu;
	Preference locationModePrefenence;
	Preference mWarnPreference;

	/**
	 * Handler bound to the looper of the thread that creates the fragment. Binding runs on a later
	 * pass of that loop, after onCreateView has returned.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BIND_PREFERENCES:
				bindPreferences();
				break;
			}
		}
	};

	private ImageView backImageView;
	private SLMenuListOnItemClickListener mCallback;

	/**
	 * Must be called before the user taps the back image, because that click calls toggle on this
	 * field without a null check.
	 */
	public void setSlidingMenu(SlidingMenu slidingMenu) {
		this.mSlidingMenu = slidingMenu;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Removes the list from the layout being destroyed. The fragment keeps its lv reference
		// until onDestroy.
		ViewParent p = lv.getParent();
		if (p != null) {
			((ViewGroup) p).removeView(lv);
		}
	}

	/**
	 * Order matters here. The manager must exist before addPreferencesFromResource reflects on it,
	 * and lv must be found before the posted bind message runs.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup root,
			Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		// Without arguments, xmlId keeps its current value (0 on a fresh instance).
		if (bundle != null) {
			xmlId = bundle.getInt("xml");
		}

		// Inflated with a null root, so the layout is not attached to the container passed in.
		View mView = inflater.inflate(R.layout.menu_fragment_layout, null);

		// If this returns null, the reflective calls below fail inside their try blocks and only
		// print stack traces.
		mPreferenceManager = onCreatePreferenceManager();

		lv = (ListView) mView.findViewById(R.id.listView1);
		lv.setBackgroundColor(Color.TRANSPARENT);

		backImageView = ((ImageView) mView
				.findViewById(R.id.menu_back_imageview));
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSlidingMenu.toggle();
			}
		});
		// Leads to setPreferenceScreen, which posts a bind when the screen changed. That makes the
		// postBindPreferences call below a no-op if a bind message is still pending.
		addPreferencesFromResource(R.xml.setting_layout);
		setHasOptionsMenu(true);
		postBindPreferences();

		return mView;
	}

	/**
	 * Invokes the hidden stop dispatch on this fragment's own manager. The base class does this
	 * only for the manager it created itself.
	 */
	@Override
	public void onStop() {
		super.onStop();
		try {
			Method m = PreferenceManager.class
					.getDeclaredMethod("dispatchActivityStop");
			m.setAccessible(true);
			m.invoke(mPreferenceManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The list is dropped before the manager's destroy dispatch. Any failure of that dispatch
		// is only logged.
		lv = null;
		try {
			Method m = PreferenceManager.class
					.getDeclaredMethod("dispatchActivityDestroy");
			m.setAccessible(true);
			m.invoke(mPreferenceManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps xmlId across recreation. onCreateView reads it back only from getArguments.
		outState.putInt("xml", xmlId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Coalesces requests. While a bind message is queued, further calls add nothing, so binding
	 * happens once per pass.
	 */
	private void postBindPreferences() {
		if (mHandler.hasMessages(MSG_BIND_PREFERENCES))
			return;
		mHandler.obtainMessage(MSG_BIND_PREFERENCES).sendToTarget();
	}

	private void bindPreferences() {
		final PreferenceScreen preferenceScreen = getPreferenceScreen();
		if (preferenceScreen != null) {
			// With no screen nothing is bound, yet initPreference still runs and looks up
			// preferences.
			preferenceScreen.bind(lv);
		}
		initPreference();
	}

	private PreferenceManager onCreatePreferenceManager() {
		PreferenceManager preferenceManager = null;
		try {
			Constructor<PreferenceManager> c = PreferenceManager.class
					.getDeclaredConstructor(Activity.class, int.class);
			c.setAccessible(true);
			preferenceManager = c.newInstance(getActivity(), FIRST_REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return preferenceManager;
	}

	@Override
	public PreferenceManager getPreferenceManager() {
		return mPreferenceManager;
	}

	@Override
	public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
		try {
			Method m = PreferenceManager.class.getDeclaredMethod(
					"setPreferences", PreferenceScreen.class);
			m.setAccessible(true);
			// The hidden setPreferences returns true only when the screen actually changed. A
			// rebind is posted only then and only for a non-null screen.
			boolean result = (Boolean) m.invoke(mPreferenceManager,
					preferenceScreen);
			if (result && preferenceScreen != null) {
				postBindPreferences();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public PreferenceScreen getPreferenceScreen() {
		PreferenceScreen prefScreen = null;
		try {
			Method m = PreferenceManager.class
					.getDeclaredMethod("getPreferenceScreen");
			m.setAccessible(true);
			prefScreen = (PreferenceScreen) m.invoke(mPreferenceManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return prefScreen;
	}

	/**
	 * Passes the current screen into inflateFromResource, so inflated items merge into it rather
	 * than replacing it. The result then goes through setPreferenceScreen.
	 */
	@Override
	public void addPreferencesFromResource(int preferencesResId) {
		try {
			Method m = PreferenceManager.class.getDeclaredMethod(
					"inflateFromResource", Context.class, int.class,
					PreferenceScreen.class);
			m.setAccessible(true);
			PreferenceScreen prefScreen = (PreferenceScreen) m.invoke(
					mPreferenceManager, getActivity(), preferencesResId,
					getPreferenceScreen());
			setPreferenceScreen(prefScreen);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Preference findPreference(CharSequence key) {
		// Returns null when the manager could not be created.
		return (mPreferenceManager == null) ? null : mPreferenceManager
				.findPreference(key);
	}

	public interface SLMenuListOnItemClickListener {
		public void selectItem(int position, String title);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initPreference() {
		// Each lookup below is dereferenced without a check, so the preference XML must define
		// every key used here. daily_push must also be an HCheckPreference, or the cast throws.
		mDailyPush = (HCheckPreference) findPreference("daily_push");
		Preference.OnPreferenceClickListener onDailyClickListener = new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Log.i("prefdebug", "==================++++++++++=========");
				return true;
			}
		};
		mDailyPush.setOnPreferenceClickListener(onDailyClickListener);

		mHrPreference = (Preference) findPreference("heartbeat_range_preference");
		Preference.OnPreferenceClickListener onHrPrefClickListener = new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The heart-rate strings are set here so the dialog's seek bar labels use the
				// heart-rate formats.
				upperStr = getString(R.string.heart_rate_range_upper);
				lowerStr = getString(R.string.heart_rate_range_lower);
				showRangeDialog(DIALOG_ID_HR);
				return true;
			}
		};
		mHrPreference.setOnPreferenceClickListener(onHrPrefClickListener);

		mTePreference = findPreference("temperature_range_preference");
		Preference.OnPreferenceClickListener onTePrefClickListener = new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The temperature formats receive a string already formatted to one decimal, not
				// an int.
				upperStr = getString(R.string.temperature_range_upper);
				lowerStr = getString(R.string.temperature_range_lower);
				showRangeDialog(DIALOG_ID_TE);
				return true;
			}
		};
		mTePreference.setOnPreferenceClickListener(onTePrefClickListener);

		// Loaded before the update calls at the end of this method, which format them.
		mHrRangeSummary = getString(R.string.heartbeat_range_preference_summary);
		mTeRangeSummary = getString(R.string.temperature_range_preference_summary);

		locationModePrefenence = findPreference("location_mode_preference");
		Preference.OnPreferenceClickListener onLocationModeClickListener = new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showLocationModeDialog();

				return true;
			}
		};
		locationModePrefenence.setOnPreferenceClickListener(onLocationModeClickListener);

		mWarnPreference = findPreference("warnning_sound_preference");
		Preference.OnPreferenceClickListener onWarnPrefClickListener = new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				doPickRingtone();
				return true;
			}
		};
		mWarnPreference.setOnPreferenceClickListener(onWarnPrefClickListener);

		/* version name and version code */
		Preference currentVersionPreference = findPreference("current_version_preference");
		// Shows the version name followed by the version code in parentheses.
		currentVersionPreference.setSummary(getCurrentVersion());

		updateHrRangeSummary();
		updateTeRangeSummary();
		updateLocationModeSummary();
		updateWarnSoundSummary();
	}

	private void updateLocationModeSummary() {
		// The mode is stored as a string index into the entries array. The default "0" selects the
		// first entry. A non-numeric value throws NumberFormatException, and an index past the
		// array end throws ArrayIndexOutOfBoundsException.
		String locateModeStr = Util.getPrefKeyValue("location_mode_preference", "0");
		int locateMode = Integer.parseInt(locateModeStr);
		String[] mListItem = getResources().getStringArray(R.array.entries_location_mode_list_preference);
		locationModePrefenence.setSummary(mListItem[locateMode]);
	}

	/**
	 * The pending choice, shared between the dialog's item and OK listeners. It is only persisted
	 * when OK is pressed.
	 */
	int selectWhichMode = 0;
	private void showLocationModeDialog() {
		String locateModeStr = Util.getPrefKeyValue("location_mode_preference", "0");
		int locateMode = Integer.parseInt(locateModeStr);
		// Seeds the pending choice with the stored mode, so pressing OK without touching a row
		// saves the same value.
		selectWhichMode = locateMode;

		String[] mListItem = getResources().getStringArray(R.array.entries_location_mode_list_preference);

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.title_location_mode_list_preference)
		.setSingleChoiceItems(mListItem, locateMode,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i("dialog", "=====which=====" + which);
						// Only records the row. Cancel leaves the stored mode unchanged.
						selectWhichMode = which;

					}
				})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				/* save */
				Util.setPrefKeyValue("location_mode_preference", String.valueOf(selectWhichMode));
				updateLocationModeSummary();
			}
		}).create();
		dialog.show();
	}

	/**
	 * Seek bar progress is the stored value itself. For heart rate, 72 shows as 72. For
	 * temperature, 372 shows as "37.2".
	 */
	private void showRangeDialog(final int id) {
		final int upper;
		final int lower;
		View rangeView = View.inflate(getActivity(), R.layout.set_range_layout,
				null);
		final TextView upperTxt = (TextView) rangeView
				.findViewById(R.id.upper_limit_txt);
		final TextView lowerTxt = (TextView) rangeView
				.findViewById(R.id.lower_limit_txt);
		final SeekBar upperSb = (SeekBar) rangeView
				.findViewById(R.id.upper_limit_sb);
		final SeekBar lowerSb = (SeekBar) rangeView
				.findViewById(R.id.lower_limit_sb);
		upperSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// For DIALOG_ID_TE, a progress of 385 becomes 38.5f and is formatted as "38.5"
				// before being inserted into upperStr.
				int currentCount = progress;
				if (id == DIALOG_ID_HR) {
					upperTxt.setText(String.format(upperStr, currentCount));
				} else {
					upperTxt.setText(String.format(upperStr,
							String.format("%.1f", (float) currentCount / 10)));
				}
			}
		});

		lowerSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int currentCount = progress;
				if (id == DIALOG_ID_HR) {
					lowerTxt.setText(String.format(lowerStr, currentCount));
				} else {
					lowerTxt
							.setText(String.format(lowerStr,
									String.format("%.1f",
											(float) currentCount / 10)));
				}
			}
		});
		// The listeners are attached before setProgress, so labels fill in whenever progress
		// changes. The max is set first, because SeekBar's default max of 100 would clamp a stored
		// value such as 200 or 380.
		if (id == DIALOG_ID_HR) {
			upperSb.setMax(200);
			lowerSb.setMax(200);
			upper = Util.getPrefKeyValue("heartbeat_upper", 200);
			lower = Util.getPrefKeyValue("heartbeat_lower", 50);
			upperSb.setProgress(upper);
			lowerSb.setProgress(lower);
		} else {
			// Temperatures run from 0 to 400 tenths (0.0 to 40.0). The defaults are 38.0 for the
			// upper bound and 30.0 for the lower.
			upperSb.setMax(400);
			lowerSb.setMax(400);
			upper = Util.getPrefKeyValue("temperature_upper", 380);
			lower = Util.getPrefKeyValue("temperature_lower", 300);
			upperSb.setProgress(upper);
			lowerSb.setProgress(lower);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (id == DIALOG_ID_HR) {
			builder.setTitle(R.string.heartbeat_range_preference_title);
		} else {
			builder.setTitle(R.string.temperature_range_preference_title);
		}
		builder.setView(rangeView);
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						/* save */
						dialog.dismiss();
						// The pair is saved so that upper is never below lower. For example, upper
						// bar 60 and lower bar 120 store heartbeat_upper=120 and
						// heartbeat_lower=60.
						if (upperSb.getProgress() >= lowerSb.getProgress()) {
							if (id == DIALOG_ID_HR) {
								Util.setPrefKeyValue("heartbeat_upper",
										upperSb.getProgress());
								Util.setPrefKeyValue("heartbeat_lower",
										lowerSb.getProgress());
								updateHrRangeSummary();
							} else {
								Util.setPrefKeyValue("temperature_upper",
										upperSb.getProgress());
								Util.setPrefKeyValue("temperature_lower",
										lowerSb.getProgress());
								updateTeRangeSummary();
							}
						} else {
							if (id == DIALOG_ID_HR) {
								Util.setPrefKeyValue("heartbeat_upper",
										lowerSb.getProgress());
								Util.setPrefKeyValue("heartbeat_lower",
										upperSb.getProgress());
								updateHrRangeSummary();
							} else {
								Util.setPrefKeyValue("temperature_upper",
										lowerSb.getProgress());
								Util.setPrefKeyValue("temperature_lower",
										upperSb.getProgress());
								updateTeRangeSummary();
							}
						}
						// Sent after either branch, so listeners are notified even when the values
						// were swapped.
						notifyRangeChange();
					}

				});
		builder.create().show();
	}

	public void notifyRangeChange() {
		// An implicit broadcast with only the action and no extras.
		Intent rangeChangeIntent = new Intent();
		rangeChangeIntent.setAction("HEALTH_RANGE_ACTION");
		getActivity().sendBroadcast(rangeChangeIntent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK together with the ringtone request is handled. A cancelled picker leaves
		// the stored sound unchanged.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case REQUEST_CODE_PICK_RINGTONE:
				Uri pickedUri = data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				handleRingtonePicked(pickedUri);
				break;
			default:
				break;
			}
		default:
			break;
		}
	}

	private void handleRingtonePicked(Uri pickedUri) {
		// A null URI comes from picking "silent" (offered via EXTRA_RINGTONE_SHOW_SILENT). Both
		// null and default URIs are stored as an empty string, and updateWarnSoundSummary shows an
		// empty string as a blank summary.
		if (pickedUri == null || RingtoneManager.isDefault(pickedUri)) {
			mRingtoneUri = null;

			Util.setPrefKeyValue("warnning_sound_preference", "");
			mWarnPreference.setSummary("");
		} else {
			mRingtoneUri = pickedUri.toString();
			Util.setPrefKeyValue("warnning_sound_preference", mRingtoneUri);
			mWarnPreference.setSummary(RingtoneManager.getRingtone(getActivity(), pickedUri).getTitle(getActivity()));
		}
	}

	private void doPickRingtone() {
		final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		// Hides the "default" entry and offers "silent", limited to notification sounds.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
				RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
				getString(R.string.ringtone_dialog_title));
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
		// Pre-selects the stored sound, falling back to the system notification default. An empty
		// string skips the preselection.
		mRingtoneUri = Util.getPrefKeyValue("warnning_sound_preference", getDefaultSoundUriStr());
		if (mRingtoneUri != null && mRingtoneUri.length() > 0) {
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					Uri.parse(mRingtoneUri));
		}
		startActivityForResult(intent, REQUEST_CODE_PICK_RINGTONE);
	}


	private String getDefaultSoundUriStr() {
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_NOTIFICATION);
		// Returns an empty string when the system has no default notification sound.
		return uri == null ? "" : uri.toString();
	}

	private void updateWarnSoundSummary() {
		// Uses the same fallback as doPickRingtone, so the summary matches what the picker would
		// pre-select.
		String uriStr = Util.getPrefKeyValue("warnning_sound_preference", getDefaultSoundUriStr());
		if (uriStr == null || uriStr.isEmpty()) {
			mWarnPreference.setSummary("");
		} else {
			mWarnPreference.setSummary(RingtoneManager.getRingtone(getActivity(), Uri.parse(uriStr)).getTitle(getActivity()));
		}
	}

	/**
	 * Scratch fields shared by both range summary methods. Each call overwrites them.
	 */
	int upper;
	int lower;
	/**
	 * Always formats the smaller value first. The defaults 200 and 50 give format(summary, 50,
	 * 200).
	 */
	private void updateHrRangeSummary() {
		upper = Util.getPrefKeyValue("heartbeat_upper", 200);
		lower = Util.getPrefKeyValue("heartbeat_lower", 50);
		if (upper > lower) {
			mHrPreference.setSummary(String.format(mHrRangeSummary, lower,
					upper));
		} else {
			mHrPreference.setSummary(String.format(mHrRangeSummary, upper,
					lower));
		}

	}

	private void updateTeRangeSummary() {
		// The stored values are in tenths. The defaults 380 and 300 are shown as "30.0" and
		// "38.0".
		upper = Util.getPrefKeyValue("temperature_upper", 380);
		lower = Util.getPrefKeyValue("temperature_lower", 300);
		if (upper > lower) {
			mTePreference.setSummary(String.format(
					mTeRangeSummary,
					String.format("%.1f", (float) lower / 10),
					String.format("%.1f", (float) upper / 10)));
		} else {
			mTePreference.setSummary(String.format(
					mTeRangeSummary,
					String.format("%.1f", (float) upper / 10),
					String.format("%.1f", (float) lower / 10)));
		}

	}



	private String getCurrentVersion() {
		// If the package lookup fails, the result reads "(unknown) (0)".
		String name = "";
		int code = 0;
		try {
			name = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			code = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			name = "(unknown)";
			code =0;
			e.printStackTrace();
		}
		return name+" ("+code+")";
	}

}
