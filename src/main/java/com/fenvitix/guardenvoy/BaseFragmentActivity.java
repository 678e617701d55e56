package com.fenvitix.guardenvoy;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the support-library FragmentActivity screens; same helpers as BaseActivity. The device
 * id comes from the int extra "DEV_DID", else it is the current member's.
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected Context mContext;
	protected int mDid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mDid = getIntent().getIntExtra(BaseActivity.EXTRA_DEV_DID, 0);
		if (mDid <= 0) {
			mDid = Util.getCurrentUserDid();
		}
	}

	public View initActionbar(int layoutResId) {
		return BaseActivity.setupActionbar(this, layoutResId);
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showSyncSelectDialog(Context ctx, int type) {
		BaseActivity.syncSelectDialog(ctx, mDid, type);
	}
}
