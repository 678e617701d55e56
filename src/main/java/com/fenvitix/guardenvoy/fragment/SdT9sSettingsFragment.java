/*
 * Shows four speed-dial slots, each with a head image, a nickname and a phone number, filled from
 * a WSettings object whenever the activity is created, the fragment resumes or new settings are
 * passed in. Text fields are disabled and the delete and save controls hidden, so the page only
 * displays values. A new head image goes through gallery or camera, then the system crop activity,
 * then a decode from the fixed crop output file, then uploadFile. uploadFile writes a JPEG to
 * external storage and posts it to the server. The shared field currentHead decides which slot's
 * URL and image the upload reply updates, and phone_file_name links the camera output path to the
 * later read.
 */
package com.fenvitix.guardenvoy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.WSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Speed dial settings page content
 */
public class SdT9sSettingsFragment extends BaseFragment implements android.view.View.OnClickListener {
	private static final String TAG = "DataFragment";
	/**
	 * The image view whose head dialog was opened last; the upload reply compares it by reference
	 * with the four head views to pick the slot it updates.
	 */
	private ImageView currentHead;
	private ImageView iv_head1;
	private ImageView iv_head2;
	private ImageView iv_head3;
	private ImageView iv_head4;
	private EditText et_name1;
	private EditText et_name2;
	private EditText et_name3;
	private EditText et_name4;
	private EditText et_phone1;
	private EditText et_phone2;
	private EditText et_phone3;
	private EditText et_phone4;
	private View iv_del_1;
	private View iv_del_2;
	private View iv_del_3;
	private View iv_del_4;
	private Button btn_save;
	/**
	 * Server-relative image paths for each slot; updateSdSummary prefixes them with the server
	 * address, and a delete sets them to null.
	 */
	private String headUrl1;
	private String headUrl2;
	private String headUrl3;
	private String headUrl4;

	/**
	 * Request codes that onActivityResult uses to tell results apart; gallery and camera both lead
	 * to a crop, whose result is handled the same way whatever the source.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 相机
	private static final int PHOTO_REQUEST_GALLERY = 2;// 相册
	private static final int PHOTO_REQUEST_CUT = 3;

	/**
	 * Subdirectory under the external storage root shared by the camera output, the crop output
	 * and the upload file.
	 */
	private static final String FILEDIR = "/Watch/";
	private File tempFile;

	/**
	 * Fixed crop output target, built when the fragment is constructed; crop passes it as
	 * EXTRA_OUTPUT and the crop result is decoded from it, not from the returned intent.
	 */
	Uri imageUri = Uri.fromFile(new File(Environment
			.getExternalStorageDirectory()
			+ FILEDIR, "tmp.jep"));
	
	WSettings mWSettings = null;
	/**
	 * Starts as the device id plus ".JPEG"; camera writes there, and uploadFile deletes that file
	 * and switches to a timestamped name, which later camera shots then reuse.
	 */
	private String phone_file_name = "" ;
	private Bitmap bitmap ;
	String mTempUploadPath = "";
	String android_id = "" ;
	
	/**
	 * With this constructor mWSettings stays null and updateSdSummary does nothing until
	 * updateWSetting supplies settings.
	 */
	public SdT9sSettingsFragment() {
	};

	/**
	 * The lint suppression is needed because the framework recreates fragments through the
	 * no-argument constructor, which would drop the settings passed here.
	 */
	@SuppressLint("ValidFragment")
	public SdT9sSettingsFragment(WSettings mWSetting) {
		this.mWSettings = mWSetting;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_speed_dial_t9s,
				container, false);
		
		iv_head1 = (ImageView) view.findViewById(R.id.iv_head1);
		iv_head2 = (ImageView) view.findViewById(R.id.iv_head2);
		iv_head3 = (ImageView) view.findViewById(R.id.iv_head3);
		iv_head4 = (ImageView) view.findViewById(R.id.iv_head4);
		et_name1 = (EditText) view.findViewById(R.id.et_name1);
		et_name2 = (EditText) view.findViewById(R.id.et_name2);
		et_name3 = (EditText) view.findViewById(R.id.et_name3);
		et_name4 = (EditText) view.findViewById(R.id.et_name4);
		et_phone1 = (EditText) view.findViewById(R.id.et_phone1);
		et_phone2 = (EditText) view.findViewById(R.id.et_phone2);
		et_phone3 = (EditText) view.findViewById(R.id.et_phone3);
		et_phone4 = (EditText) view.findViewById(R.id.et_phone4);
		iv_del_1 = view.findViewById(R.id.iv_del_1);
		iv_del_2 = view.findViewById(R.id.iv_del_2);
		iv_del_3 = view.findViewById(R.id.iv_del_3);
		iv_del_4 = view.findViewById(R.id.iv_del_4);
		iv_del_1.setOnClickListener(this);
		iv_del_2.setOnClickListener(this);
		iv_del_3.setOnClickListener(this);
		iv_del_4.setOnClickListener(this);
		btn_save = (Button) view.findViewById(R.id.btn_save);

		et_name1.setEnabled(false);
		et_name2.setEnabled(false);
		et_name3.setEnabled(false);
		et_name4.setEnabled(false);
		et_phone1.setEnabled(false);
		et_phone2.setEnabled(false);
		et_phone3.setEnabled(false);
		et_phone4.setEnabled(false);

		iv_del_1.setVisibility(View.GONE);
		iv_del_2.setVisibility(View.GONE);
		iv_del_3.setVisibility(View.GONE);
		iv_del_4.setVisibility(View.GONE);
		btn_save.setVisibility(View.GONE);
		
		// The id makes file names per device, e.g. an id "abc" gives "abc.JPEG" until the first
		// upload renames it.
		android_id = Settings.System.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID);
		phone_file_name =  android_id + ".JPEG";

		// Assigns the handler field inherited from the base class.
		mHandler = new MyHandler(getActivity());

		return view;
	}

	@Override
	public void onClick(View v) {
		// Each delete view resets only its own slot in memory, showing the default image, a null
		// URL and empty texts; mWSettings itself is not changed.
		switch (v.getId()) {

		// delete image
		case R.id.iv_del_1:
			iv_head1.setImageResource(R.drawable.default_man_img);
			headUrl1 = null;
			et_name1.setText("");
			et_phone1.setText("");
			break;
		case R.id.iv_del_2:
			iv_head2.setImageResource(R.drawable.default_man_img);
			headUrl2 = null;
			et_name2.setText("");
			et_phone2.setText("");
			break;
		case R.id.iv_del_3:
			iv_head3.setImageResource(R.drawable.default_man_img);
			headUrl3 = null;
			et_name3.setText("");
			et_phone3.setText("");
			break;
		case R.id.iv_del_4:
			iv_head4.setImageResource(R.drawable.default_man_img);
			headUrl4 = null;
			et_name4.setText("");
			et_phone4.setText("");
			break;
		default:
			break;
		}
	}

	private void setUpSpeedDial() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		HealthDayLog.i(TAG, "onCreate ======>");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// First fill of the slots, once the views from onCreateView and the activity both exist.
		updateSdSummary();
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
	}

	/**
	 * If the fragment is not added yet, the refresh is skipped here and happens on the next
	 * onResume.
	 */
	public void updateWSetting(WSettings mWSetting) {
		this.mWSettings = mWSetting;
		updateSdSummary();
	}

	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		updateSdSummary();
	}

	private void updateSdSummary() {
		// isAdded keeps getActivity non-null for Picasso; without settings nothing is written, so
		// the views keep their layout defaults.
		if (isAdded() && mWSettings != null) {

			String num1 = mWSettings.getSdNum1();
			String num2 = mWSettings.getSdNum2();
			String num3 = mWSettings.getSdNum3();
			String num4 = mWSettings.getSdNum4();

			et_phone1.setText(num1);
			et_phone2.setText(num2);
			et_phone3.setText(num3);
			et_phone4.setText(num4);

			et_name1.setText(mWSettings.getNickname1());
			et_name2.setText(mWSettings.getNickname2());
			et_name3.setText(mWSettings.getNickname3());
			et_name4.setText(mWSettings.getNickname4());

			headUrl1 = mWSettings.getHead1();
			headUrl2 = mWSettings.getHead2();
			headUrl3 = mWSettings.getHead3();
			headUrl4 = mWSettings.getHead4();

			// A null or empty path leaves the current image in place; otherwise Picasso loads
			// asynchronously, e.g. path "a.jpg" becomes the server prefix plus "a.jpg", passed
			// through HttpUtil.toServer.
			if (headUrl1 != null && !"".equals(headUrl1)) {
				Picasso.with(getActivity())
						.load(HttpUtil.toServer("http://203.0.113.10/" + headUrl1))
						.into(iv_head1);
			}

			if (headUrl2 != null && !"".equals(headUrl2)) {
				Picasso.with(getActivity())
						.load(HttpUtil.toServer("http://203.0.113.10/" + headUrl2))
						.into(iv_head2);
			}

			if (headUrl3 != null && !"".equals(headUrl3)) {
				Picasso.with(getActivity())
						.load(HttpUtil.toServer("http://203.0.113.10/" + headUrl3))
						.into(iv_head3);
			}

			if (headUrl4 != null && !"".equals(headUrl4)) {
				Picasso.with(getActivity())
						.load(HttpUtil.toServer("http://203.0.113.10/" + headUrl4))
						.into(iv_head4);
			}
		}
	}

	/**
	 * Records the clicked view as currentHead before the dialog opens; list item 0 runs gallery
	 * and any other item runs camera.
	 */
	private class HeadImageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			currentHead = (ImageView) v;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.set_head_image_txt);

			builder.setItems(R.array.wearer_head_img_from,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {

							if (item == 0) {// choose from gallery
								gallery();
							} else {
								// take photo
								camera();
							}
						}
					});
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}

	}

	/**
	 * 打开相册
	 */
	public void gallery() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		// The picked image comes back to onActivityResult with PHOTO_REQUEST_GALLERY and is then
		// cropped.
		intent.setType("image/*");
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 启动相机的action
	 */
	public void camera() {
		// 跳转到调用系统相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			// mkdir creates only this one level, whose parent is the storage root; without
			// external storage no EXTRA_OUTPUT is set and the result branch shows a toast instead
			// of cropping.
			File save_dir = new File(
					Environment.getExternalStorageDirectory() + FILEDIR);
			if (!save_dir.exists()) {
				save_dir.mkdir();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(save_dir.getPath(), phone_file_name)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * 处理相册、相机及裁剪的返回结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-null result intent is cropped, so a dismissed picker with no intent does
		// nothing.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// 从相册返回的数据
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA
				&& resultCode == Activity.RESULT_OK) {
			// 从相机返回的数据
			if (hasSdcard()) {
				// 获得存储卡的默认路径
				tempFile = new File(
						Environment.getExternalStorageDirectory() + FILEDIR,
						phone_file_name);
				// Rebuilds the same path camera used from phone_file_name, so that name must not
				// change between taking the photo and this result.
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			
			try {
				// The crop was asked for no returned data, so the bitmap is read back from
				// imageUri; a null decode shows a failure toast.
				if (resultCode == Activity.RESULT_OK && imageUri != null) {
					Bitmap bmTemp = decodeUriAsBitmap(imageUri);
					bitmap = bmTemp ;
					if (bitmap != null) {
						uploadFile(bitmap) ;
					}else{
						Toast.makeText(getActivity(), "图片剪切失败", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The base class is called after the local handling, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 上传文件至Server
	 * @param mBitmap
	 */
	public void uploadFile(final Bitmap mBitmap) throws Exception {
		
		HealthDayLog.i("uploadFile", " ====call===" +Environment.getExternalStorageDirectory() );
		File save_dir = new File(
				Environment.getExternalStorageDirectory() + FILEDIR);
		if (!save_dir.exists()) {
			save_dir.mkdir();
		}
		
		
		final File mFile2  = new File(
				save_dir.getPath(), phone_file_name);
		HealthDayLog.i("uploadFile", " ====call===" +mFile2.getPath() );
		// Removes the file under the old name, whether camera output or an earlier upload, before
		// picking a new one, e.g. id "abc" at time 12345 gives "abc_12345.JPEG".
		if(mFile2.exists()){
			mFile2.delete() ;
		}
		phone_file_name =  android_id + "_" + new Date().getTime() + ".JPEG";
		final File mFile  = new File(
				save_dir.getPath(), phone_file_name);
		
		HealthDayLog.i("uploadFile", " ====call===" +mFile.getPath() );
		
		// Quality 100 keeps the full detail of the cropped image; a FileNotFoundException here
		// leaves the method and is caught in onActivityResult.
		FileOutputStream fOut = new FileOutputStream(mFile);
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut); 
		try {
			fOut.flush();
			HealthDayLog.i("uploadFile", " compress>>>>> OK");

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		HealthDayLog.i("uploadFile", " compress>>>>> OK");

		// Only a file that exists with nonzero length is posted, as form field "uploadfile";
		// otherwise a toast reports it and mTempUploadPath becomes null.
		if (mFile.exists() && mFile.length() > 0) {
			RequestParams params = new RequestParams();
			params.put("uploadfile", mFile);
			HealthDayLog.i("uploadFile", " ====post====");
			HttpUtil.post("http://203.0.113.10/apk/v1.9/speedupload.php",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

							// An empty body counts as failure; a body is parsed as JSON, and
							// status "1" means data.url holds the new server path.
							if (responseBody.length > 0) {
								String result = new String(responseBody);
								HealthDayLog.i("uploadFile",
										" ==onSuccess=====" + result);
								try {
									JSONObject jsonObj = new JSONObject(result);
									if ("1".equals(jsonObj.getString("status")))
									{
										JSONObject data =jsonObj.getJSONObject("data") ;
										String url = data.getString("url") ;
										
										// Each check compares references, so only the slot whose
										// view equals currentHead gets the URL; the preview then
										// shows the local bitmap instead of reloading from the
										// server.
										if(currentHead == iv_head1 ){
											headUrl1 = url ;
										}
										
										if(currentHead ==  iv_head2){
											headUrl2 = url ;
										}
										 
										if(currentHead ==  iv_head3){
											headUrl3 = url ;
										}
										
										if(currentHead == iv_head4){
											headUrl4 = url ;
										}
										
										Toast.makeText(getActivity(), "上传成功",
												Toast.LENGTH_LONG).show();
										// Holds the whole raw response on success and an empty
										// string on any reported failure.
										mTempUploadPath = result;
										currentHead.setImageBitmap(mBitmap) ;
									}
									else {
										Toast.makeText(getActivity(), "上传失败",
												Toast.LENGTH_LONG).show();
										mTempUploadPath = "";
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								Toast.makeText(getActivity(), "上传失败",
										Toast.LENGTH_LONG).show();
								mTempUploadPath = "";
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(getActivity(), "上传失败",
									Toast.LENGTH_LONG).show();
							mTempUploadPath = "";
						}

						@Override
						public void onProgress(int bytesWritten, int totalSize) {
							super.onProgress(bytesWritten, totalSize);
							// Percentage of bytes sent, e.g. 512 of 2048 bytes gives 25.
							int progress = (int) ((bytesWritten * 1.0 / totalSize) * 100);
							HealthDayLog.i("上传 Progress>>>>>", bytesWritten + " / "
									+ totalSize);
						}

						@Override
						public void onRetry(int retryNo) {
							super.onRetry(retryNo);
						}
					});
		} else {
			Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_LONG).show();
			mTempUploadPath = null;
		}

	}

	/**
	 * 裁剪原始的图片
	 * */
	private void crop(Uri uri) {
		// Asks the system crop activity for a square 1:1 region scaled to 180 by 180 JPEG, written
		// to imageUri with return-data false so the image does not travel back inside the intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true); // no face detection
		File fileDir = new File(Environment.getExternalStorageDirectory() + FILEDIR);
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	/**
	 * Returns null when the stream cannot be opened or BitmapFactory cannot decode it; the stream
	 * is closed in finally either way.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = getActivity().getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is);

		} catch (FileNotFoundException e) {
			e.printStackTrace();

			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;

	}

	/**
	 * True only for MEDIA_MOUNTED, so storage mounted read-only or absent counts as unavailable.
	 */
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

}
