package com.fenvitix.guardenvoy;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenvitix.guardenvoy.util.ImageUtil;

import java.io.File;

/**
 * A chat picture on the whole screen: the local file of the String extra "MSG_URL" when it
 * exists, else the server URL of the String extra "MSG_CONTENT".
 */
public class ShowPhotoActivity extends BaseActivity {
	private static final String TAG = "ShowPhotoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ImageView photoView = new ImageView(this);
		photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		photoView.setBackgroundColor(Color.BLACK);
		setContentView(photoView);

		String picPath = getIntent().getStringExtra("MSG_URL");
		String picUrl = getIntent().getStringExtra("MSG_CONTENT");
		HealthDayLog.i(TAG, "picPath=" + picPath + " picUrl=" + picUrl);
		if (picPath != null && picPath.length() > 0 && new File(picPath).exists()) {
			ImageUtil.getInstance().loadImgeForChatMsg(this, "file://" + picPath, photoView);
		} else {
			ImageUtil.getInstance().loadImgeForChatMsg(this, picUrl, photoView);
		}
	}
}
