/*
 * Common base for the app's screens. setContentView causes onContentChanged, and its first call
 * runs the four hooks in order. Subclasses therefore set their content in onCreate, find views in
 * initView and use them in initData and initListener. One progress dialog is built on first use,
 * reused afterwards and dismissed in onDestroy. Server status codes map to string resources for
 * toasts, and unknown codes are inserted into a generic message.
 */
package com.fenvitix.guardenvoy.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.config.Constants;

/**
 * Base of the account screens and the home screen. The subclass sets its content in onCreate;
 * right after that (once) the template hooks run in the order init, initView, initData,
 * initListener. Also: the custom action bar, toasts, a progress dialog and toasts for the
 * server status codes.
 */
public class BaseActivity extends Activity {

	/**
	 * Set to this in onCreate, which runs before a subclass sets its content, so the hooks can
	 * already use it.
	 */
	protected Context mContext;
	/**
	 * onContentChanged fires again on any later content change, and this flag keeps the hooks from
	 * re-running and rebinding views and listeners.
	 */
	private boolean mInitDone = false;
	/**
	 * Built by the first showProgressDialog call and kept for later calls.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	/** Called by setContentView: the first time, the hooks run on the new content. */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		if (!mInitDone) {
			mInitDone = true;
			init();
			initView();
			initData();
			initListener();
		}
	}

	protected void init() {
	}

	protected void initView() {
	}

	protected void initData() {
	}

	protected void initListener() {
	}

	/** Whether the screen takes part in an event bus; the app has none, so it is only a flag. */
	protected boolean isRegisterEventBus() {
		return false;
	}

	public View initActionbar(int layoutResId) {
		// Delegates to a static helper and returns the action bar's root view, which callers
		// search for the title and back ids.
		return com.fenvitix.guardenvoy.BaseActivity.setupActionbar(this, layoutResId);
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			// Cancelable means the back key can close the dialog, so callers cannot assume it is
			// still up when they call dismissDialog.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage(getString(R.string.spine_please_wait));
		}
		// Showing a dialog on a finishing activity can throw a window error, so the show is
		// skipped; the dialog object is still created and kept.
		if (!isFinishing()) {
			mProgressDialog.show();
		}
	}

	protected void dismissDialog() {
		// Does nothing if the dialog was never built or is not showing, so onDestroy can call it
		// unconditionally.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog window does not outlive the activity.
		dismissDialog();
		super.onDestroy();
	}

	/** Toast with the text of a server status code (config/Constants.Status). */
	protected void showStatusToast(int status) {
		int resId;
		// Each listed code maps to one string. The two unsupported-message codes share
		// spine_status_5. Any other code goes to default.
		switch (status) {
		case Constants.Status.SERVER_HANDLE_SUCCESS:
			resId = R.string.spine_status_0; break;
		case Constants.Status.SERVER_DECODE_MSGERROR:
			resId = R.string.spine_status_1; break;
		case Constants.Status.SERVER_SYSTEM_ERROR:
			resId = R.string.spine_status_2; break;
		case Constants.Status.SERVER_HANDLE_MSG_FAIL:
			resId = R.string.spine_status_3; break;
		case Constants.Status.DEVICE_NOT_REGISTED:
			resId = R.string.spine_status_4; break;
		case Constants.Status.DEVICE_MSG_NOT_SUPPORTED:
		case Constants.Status.MSG_NOT_SUPPORTED:
			resId = R.string.spine_status_5; break;
		case Constants.Status.DEVICE_SDK_NOT_AUTHORIZE:
			resId = R.string.spine_status_6; break;
		case Constants.Status.DEVICE_TOKEN_AUTH_FAIL:
			resId = R.string.spine_status_7; break;
		case Constants.Status.DEVICE_DEFICT:
			resId = R.string.spine_status_8; break;
		case Constants.Status.DEVICE_SEND_VOICE_TO_NO_FRIEND:
			resId = R.string.spine_status_9; break;
		case Constants.Status.DEVICE_TIMER_OUT:
			resId = R.string.spine_status_10; break;
		case Constants.Status.SEND_MSG_TO_DEVICE_ERROR:
			resId = R.string.spine_status_11; break;
		case Constants.Status.DEVICE_NOT_ONLINE:
			resId = R.string.spine_status_12; break;
		case Constants.Status.SERVER_OPEN_FILE_ERROR:
			resId = R.string.spine_status_13; break;
		case Constants.Status.SERVER_DB_NO_LBS_DATA:
			resId = R.string.spine_status_14; break;
		case Constants.Status.USER_NOT_EXISTED:
			resId = R.string.spine_status_15; break;
		case Constants.Status.USER_IS_REGISTERED:
			resId = R.string.spine_status_16; break;
		case Constants.Status.USER_PSW_WRONG:
			resId = R.string.spine_status_17; break;
		case Constants.Status.USER_TOKEN_KEY_WRONG:
			resId = R.string.spine_status_18; break;
		case Constants.Status.PRE_VERIFY_CODE_IS_VALID:
			resId = R.string.spine_status_20; break;
		case Constants.Status.VERIFY_CODE_IS_INVALID:
			resId = R.string.spine_status_21; break;
		case Constants.Status.VERIFY_CODE_IS_WRONG:
			resId = R.string.spine_status_23; break;
		case Constants.Status.NO_RECV_TOUCH_REQ:
			resId = R.string.spine_status_24; break;
		case Constants.Status.SEND_MSG_TO_APP_ERROR:
			resId = R.string.spine_status_25; break;
		case Constants.Status.REQUEST_TIME_OUT:
			resId = R.string.spine_status_30; break;
		case Constants.Status.USER_NOT_ONLINE:
			resId = R.string.spine_status_31; break;
		case Constants.Status.NO_NEW_VERSION:
			resId = R.string.spine_status_32; break;
		case Constants.Status.ICON_TOO_LARGER:
			resId = R.string.spine_status_35; break;
		case Constants.Status.USER_HAS_BOND_THIS_DEVICE:
			resId = R.string.spine_status_40; break;
		case Constants.Status.VOICE_MSG_TOO_LARGER:
			resId = R.string.spine_status_41; break;
		default:
			// An unlisted code, for example 99, is formatted into spine_status_other with 99 as
			// its argument. The return skips the showToast below.
			showToast(getString(R.string.spine_status_other, status));
			return;
		}
		showToast(resId);
	}

	public void goToActivity(Class<?> cls) {
		// Starts cls with no extras or flags; callers that need to pass data build their own
		// Intent.
		startActivity(new Intent(this, cls));
	}
}
