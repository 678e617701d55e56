package com.fenvitix.guardenvoy;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenvitix.guardenvoy.service.HealthDayService;

/**
 * Base of the app's plain activities: the custom action bar, toasts, the device id passed in the
 * int extra "DEV_DID", and the dialog that asks which range of data to sync. onCreate sets no
 * content and leaves the window alone, so subclasses may still request window features.
 *
 * The action bar and sync dialog code is also used by com.fenvitix.guardenvoy.activity.BaseActivity
 * and BaseFragmentActivity through the static helpers below.
 */
public class BaseActivity extends Activity {

	private static final String TAG = "BaseActivity";
	public static final String EXTRA_DEV_DID = "DEV_DID";

	protected Context mContext;
	protected int mDid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mDid = getIntent().getIntExtra(EXTRA_DEV_DID, 0);
	}

	/** Inflates the layout as the action bar's custom view and returns it. */
	public View initActionbar(int layoutResId) {
		return setupActionbar(this, layoutResId);
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** Asks for the range to sync of data kind type (HealthDayService's sync types) of mDid. */
	public void showSyncSelectDialog(Context ctx, int type) {
		syncSelectDialog(ctx, mDid, type);
	}

	/**
	 * Puts the inflated layout in the activity's action bar as its whole custom view. Works
	 * before and after setContentView. Without an action bar the view is only inflated.
	 */
	public static View setupActionbar(Activity activity, int layoutResId) {
		View view = LayoutInflater.from(activity).inflate(layoutResId, null);
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(view, new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			HealthDayLog.e(TAG, activity.getClass().getSimpleName() + " has no action bar");
		}
		return view;
	}

	/**
	 * The three ranges of HealthDayService.syncDateTimeRequest: 0 newest (since the last local
	 * row), 1 the 30 days before the oldest local row, 2 everything back to 2015-02-01.
	 */
	public static void syncSelectDialog(Context ctx, final int did, final int type) {
		String[] items = new String[] {
				ctx.getString(R.string.spine_sync_newest),
				ctx.getString(R.string.spine_sync_30_days_before),
				ctx.getString(R.string.spine_sync_all_history) };
		new AlertDialog.Builder(ctx)
				.setTitle(R.string.spine_sync_title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HealthDayService hds = HealthDayService.getInstance();
						if (hds != null) {
							hds.addActionRequest(did, type, which, false);
						} else {
							HealthDayLog.e(TAG, "sync type " + type + ": HealthDayService not running");
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
