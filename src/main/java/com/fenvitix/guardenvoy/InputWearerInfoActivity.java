package com.fenvitix.guardenvoy;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.fragment.BasicSituationFragment;
import com.fenvitix.guardenvoy.healthdb.HealthControl;

/**
 * The wearer's profile form (BasicSituationFragment) for the member given by the int extra
 * "DEV_DID", the String extra "IMEI" or the int extra "USERID" (the member row's _id). Back
 * returns to the starting screen.
 */
public class InputWearerInfoActivity extends BaseActivity {
	private static final String TAG = "InputWearerInfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = initActionbar(R.layout.custom_actionbar_layout);
		TextView title = (TextView) v.findViewById(R.id.custom_actionbar_title);
		title.setText(R.string.scr1_wearer_info_title);
		ImageView ivBack = (ImageView) v.findViewById(R.id.custom_actionbar_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		MemberBean member = findMember(getIntent());
		// Always a new form: one restored by the system would have lost its member.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new BasicSituationFragment(member)).commit();
	}

	/** Null when no member row matches; the form then shows its defaults. */
	private MemberBean findMember(Intent intent) {
		Cursor cursor;
		if (mDid > 0) {
			cursor = HealthControl.getInstance().getMembersByDid(mDid);
		} else if (intent.hasExtra("IMEI")) {
			cursor = HealthControl.getInstance().getMembersByDevId(intent.getStringExtra("IMEI"));
		} else {
			cursor = HealthControl.getInstance().getMembersById(intent.getIntExtra("USERID", 0));
		}
		MemberBean member = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				member = new MemberBean(cursor);
			}
			cursor.close();
		}
		HealthDayLog.i(TAG, "findMember did=" + mDid + " found=" + (member != null));
		return member;
	}
}
