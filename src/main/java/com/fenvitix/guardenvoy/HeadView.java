/*
 * Shows one member's avatar and name, sized as selected or unselected by its host. On attach it
 * fills the avatar from a cached file in external storage's Watch folder. When that file is
 * missing, it shows a default picture and downloads the image over HTTP, saving the bytes into the
 * same cache and displaying them. A ContentObserver on the members URI reruns the same refresh
 * while the view is attached. The observer is registered on attach and unregistered on detach, so
 * those two calls must stay paired.
 */
package com.fenvitix.guardenvoy;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

public class HeadView extends RelativeLayout {
	private static final String TAG = "HeadView";

	private ImageView imageView;
	private TextView textView;
	/**
	 * Supplied by the MemberBean constructor; updateHeadView dereferences it on every attach and
	 * every content change.
	 */
	private MemberBean memberBean = null;
	private Context mContext;

	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor inflates the layout and looks up the child views; the name text starts
	 * hidden (GONE) until a caller changes its visibility.
	 */
	public HeadView(Context context, MemberBean mem) {
		super(context, null);
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.head_view_layout, this);

		imageView = (ImageView) findViewById(R.id.imageview);
		imageView.setOnClickListener(mHeadViewClickListener);
		textView = (TextView) findViewById(R.id.textview);
		textView.setVisibility(View.GONE);
		mContext = context;
		memberBean = mem;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		updateHeadView();
		registObserver();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unRegistObserver();
	}

	/**
	 * The true flag also delivers changes on URIs below the members URI, such as a single member
	 * row.
	 */
	public void registObserver() {
		mContext.getContentResolver()
				.registerContentObserver(
						HealthSettings.Members.CONTENT_URI, true,
						mMemberObserver);
	}

	public void unRegistObserver() {
		mContext.getContentResolver().unregisterContentObserver(mMemberObserver);
	}

	/**
	 * Selected state is white text and a 45 dp square avatar; the width copies the height so the
	 * image stays square.
	 */
	public void onSelected() {
		textView.setTextColor(0xffffffff);
		ViewGroup.LayoutParams para = imageView.getLayoutParams();
		para.height = Util.dip2px(mContext, 45);
		para.width = para.height;
		imageView.setLayoutParams(para);
	}

	public void onUnSelected() {
		textView.setTextColor(0xff80dcda);
		ViewGroup.LayoutParams para = imageView.getLayoutParams();
		para.height = Util.dip2px(mContext, 35);
		para.width = para.height;
		imageView.setLayoutParams(para);
	}

	/**
	 * The cache filename is the part of the head path after its last slash, so a head value of
	 * "img/u/a1.png" maps to Watch/a1.png. A head with no slash is used whole, because lastIndexOf
	 * returns -1 and substring then starts at 0.
	 */
	private void updateHeadView() {
		textView.setText(memberBean.getFullname());
		String headname = memberBean.getHead();
		if (headname != null) {
			File mFilePath = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Watch",
					headname.substring(headname.lastIndexOf("/") + 1));
			HealthDayLog.i("bindView", "==filepath==" + mFilePath.getPath());
			if (mFilePath.exists()) {
				HealthDayLog.i("bindView", "==filepath=exists=");
				// A file that exists but fails to decode yields null and falls back to the default
				// picture rather than starting a download.
				Bitmap image = HeadView.getLoacalBitmap(mFilePath.getPath());
				if (image != null) {
					imageView.setImageBitmap(image);
				} else {
					imageView.setImageResource(R.drawable.default_man_img);
				}
			} else {
				imageView.setImageResource(R.drawable.default_man_img);
				downloadHeadImage(memberBean.getHead());
			}
		} else {
			imageView.setImageResource(R.drawable.default_man_img);
		}
	}

	private OnClickListener mHeadViewClickListener = new OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.imageview:
				clickImageView();
				break;

			default:
				break;
			}

		}
	};

	private void clickImageView() {

	}

	// 更新头像
	public void downloadHeadImage(final String local_path) {
		// The same head path forms the request URL here and, after its last slash, the cache
		// filename in onSuccess, so a later updateHeadView finds the saved file.
		final String post_url = "http://203.0.113.10/" + local_path;

		HealthDayLog.i(TAG, "downloadHeadImage===post==url=====" + post_url);
		HttpUtil.get(post_url, new BinaryHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] pHeaders,
					byte[] binaryData) {
				HealthDayLog.i(TAG, "downloadHeadImage==onSuccess=====");
				// The bytes are written to the cache only when Util reports an SD card and free
				// space and the storage root is writable; otherwise the image is still shown below
				// but is fetched again on the next refresh.
				if (Util.isExistSDCard() && Util.diskSpaceAvailable()) {
					File sampleDir = Environment.getExternalStorageDirectory();
					if (sampleDir.canWrite()) {
						File sampleDir_ = new File(
								sampleDir.getAbsolutePath() + "/" + "Watch");
						if (!sampleDir_.exists()) {
							sampleDir_.mkdirs();
						}

						String mymemberdir = local_path.substring(local_path
								.lastIndexOf("/") + 1);
						File myMemberImgFile = new File(
								sampleDir_.getAbsolutePath(), mymemberdir);

						FileOutputStream oStream = null;
						try {
							oStream = new FileOutputStream(
									myMemberImgFile);
							oStream.write(binaryData);
							oStream.flush();
						} catch (Exception e) {
							HealthDayLog.e(TAG, "==downloadHeadImage=="
									+ e.toString());
						} finally {
							if (oStream != null) {
								try {
									oStream.close();
								} catch (IOException e) {
									HealthDayLog.e(TAG, "==downloadHeadImage=="
											+ e.toString());
								}
							}
						}

					}
				}

				// Runs whether or not the save succeeded; decodeByteArray returns null for bytes
				// that are not an image, which clears the ImageView.
				Bitmap bmpout = BitmapFactory.decodeByteArray(binaryData, 0,
						binaryData.length);
				imageView.setImageBitmap(bmpout);
			}

			@Override
			public void onFailure(int statusCode, Header[] pHeaders,
					byte[] binaryData, Throwable error) {
				// Failures only log, leaving the default picture that updateHeadView already set.
				HealthDayLog.e(TAG, "==downloadHeadImage==onFailure==statusCode"
						+ statusCode);
			}

		});

	}

	public void setImageResource(int resid) {
		imageView.setImageResource(resid);
	}

	public void setTextViewText(String text) {
		textView.setText(text);
	}

	public MemberBean getMember() {

		return this.memberBean;
	}

	/**
	 * The Handler is created on the thread that builds this view, so onChange is posted to that
	 * thread and can update the child views.
	 */
	private final ContentObserver mMemberObserver = new ContentObserver(
			new Handler()) {
		public void onChange(boolean selfChange) {
			updateHeadView();
		}
	};

	/**
	 * Returns null when the file cannot be opened, and decodeStream can also return null for
	 * unreadable data. ARGB_8888 uses four bytes per pixel, so a 200x200 avatar takes 160,000
	 * bytes.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		try {
			FileInputStream fis = new FileInputStream(url);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			Bitmap bmp = BitmapFactory.decodeStream(fis, null, opts);
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bmp;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

}
