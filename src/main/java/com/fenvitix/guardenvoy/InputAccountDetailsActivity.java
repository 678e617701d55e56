/*
 * Lets the signed-in account edit its profile (nickname, sex, real name, ID number, birth date and
 * head image) and sends the changes to a web server. onCreate builds an AccountInfo from the
 * stored user id and provider type and fills the widgets from it. Tapping the head image leads
 * through gallery or camera, then crop, then onActivityResult, which decodes the cropped file and
 * hands it to uploadFile. A successful upload leaves the server's path in mTempUploadPath. The
 * confirm button later sends that path, or the existing head, inside the JSON that mdAccount
 * posts, and the account is saved locally only after the server accepts it.
 */
package com.fenvitix.guardenvoy;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenvitix.guardenvoy.adapter.MySpinnerAdapter;
import com.fenvitix.guardenvoy.model.AccountInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class InputAccountDetailsActivity extends BaseActivity {
	private static final String TAG = "InputAccountDetailsActivity";
	/**
	 * Request codes that onActivityResult dispatches on; the crop result has no branch of its own
	 * and is handled in the final else branch.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 摄像头
	private static final int PHOTO_REQUEST_GALLERY = 2;// 相册
	private static final int PHOTO_REQUEST_CUT = 3;// 裁切
	/**
	 * Folder under external storage that holds camera output, crop output and upload copies;
	 * showAccountHead and downloadHeadImage spell the same folder as the literal "/Watch".
	 */
	private static final String FILEDIR = "/Watch/";
	private ProgressBar uploadingPb;

	private String mImei = null;
	private int uId = -1;
	private String subid = null;
	private String mJumpPage = null;

	/**
	 * Set only when a camera result arrives, to the same file camera() asked the camera app to
	 * write.
	 */
	private File tempFile;

	/**
	 * Camera capture, camera result and uploadFile all build their path from this name, so it must
	 * not change between camera() and onActivityResult; uploadFile replaces it with a timestamped
	 * name after each upload.
	 */
	private String phone_file_name = "";// 用户图像名字为android_id+".JPEG"
	private Bitmap bitmap;
	ImageView headImg;
	EditText nameEdit;
	EditText phoneEdit;
	EditText realNameEdit;
	EditText idNumberEdit;
	TextView bornTextView;
	Spinner sexSp;
	Button sureBtn;

	String accountId = null;
	String accountType = null;
	AccountInfo mAccountInfo = null;
	List<String> spnSexList;
	/**
	 * Server path of the latest upload: empty means nothing new, "" after a failed upload, null
	 * when the local copy was missing; mdAccount uses it only when it is non-null and non-empty.
	 */
	String mTempUploadPath = "";
	String android_id = "";

	private ProgressBar surePb;

	/**
	 * Fixed target file for the crop activity's output; the crop result branch decodes from this
	 * same Uri.
	 */
	Uri imageUri = Uri.fromFile(new File(Environment
			.getExternalStorageDirectory() + FILEDIR, "tmp.jep"));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_account_details);
		View view = initActionbar(R.layout.custom_actionbar_layout);

		TextView title = (TextView) view
				.findViewById(R.id.custom_actionbar_title);
		title.setText(R.string.account_details);

		ImageView btnBack = (ImageView) view
				.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		headImg = (ImageView) findViewById(R.id.wearer_head_img);
		headImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectDialog();
			}
		});

		// 上传图片时的进度条
		uploadingPb = (ProgressBar) findViewById(R.id.upload_progressbar);

		nameEdit = (EditText) findViewById(R.id.wearer_name_edit);
		phoneEdit = (EditText) findViewById(R.id.wearer_phone_edit);
		realNameEdit = (EditText) findViewById(R.id.real_name_edit);
		idNumberEdit = (EditText) findViewById(R.id.id_number_edit);

		bornTextView = (TextView) findViewById(R.id.born_date_text);
		bornTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showClickDialog();
			}
		});

		spnSexList = new ArrayList<String>();
		String[] items = getResources().getStringArray(
				R.array.wearer_sex_array);
		for (int i = 0; i < items.length; i++) {
			spnSexList.add(items[i]);
		}

		sexSp = (Spinner) findViewById(R.id.wearer_sex_sp);
		sexSp.setAdapter(new MySpinnerAdapter(this, spnSexList));
		sexSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		sureBtn = (Button) findViewById(R.id.page_input_wearer_btn);

		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled to block repeat taps while saving; mdAccount enables it again on a
				// validation failure or when the request answers, and onResume also enables it.
				sureBtn.setEnabled(false);
				mdAccount();
			}
		});

		surePb = (ProgressBar) findViewById(R.id.sure_progressbar);


		// This id is the base of the local head-image file names used by camera() and uploadFile.
		android_id = Settings.System.getString(getContentResolver(), "android_id");
		phone_file_name = android_id + ".JPEG";

		// These two values become the username and type fields of the save request and also key
		// the AccountInfo.
		accountId = Util.getPrefKeyValue("userid", null);
		accountType = Util.getPrefKeyValue("providerType", null);

		mAccountInfo = new AccountInfo(accountId, accountType);
		if (mAccountInfo.getName() != null) {
			nameEdit.setText(mAccountInfo.getName());
		}

		// The phone field shows the account id and is disabled, so the user cannot change it.
		phoneEdit.setText(accountId);// 手机号不能修改
		phoneEdit.setEnabled(false);

		if (mAccountInfo.getFullname() != null) {
			realNameEdit.setText(mAccountInfo.getFullname());
		}

		if (mAccountInfo.getIdnumber() != null) {
			idNumberEdit.setText(mAccountInfo.getIdnumber());
		}

		// The stored sex value is used directly as a spinner position, and mdAccount sends the
		// selected position back, so the value is an index into wearer_sex_array.
		sexSp.setSelection(mAccountInfo.getSex());

		if (mAccountInfo.getBirthdate() != null) {
			bornTextView.setText(mAccountInfo.getBirthdate());
		}

		showAccountHead(mAccountInfo, headImg);
	}

	/**
	 * Opens a date picker seeded with the stored birth date parsed as yyyy-MM-dd, falling back to
	 * today when no date is stored or parsing yields null.
	 */
	public void showClickDialog() {
		Calendar cal = Calendar.getInstance();

		Date mDate = null;
		if (mAccountInfo.getBirthdate() != null) {
			mDate = Util.StrToDate(mAccountInfo.getBirthdate(), "yyyy-MM-dd");
		}

		if (mDate == null) {
			mDate = new Date();
		}

		cal.setTime(mDate);
		// Calendar.MONTH is zero-based, as DatePickerDialog expects, so no adjustment is needed.
		new DatePickerDialog(this, mDateSet, cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();

	}

	/**
	 * Formats the picked date as yyyy-MM-dd, e.g. year 1990, monthOfYear 4, day 7 gives
	 * "1990-05-07" because months are zero-based. It changes only the in-memory account and the
	 * label; it is persisted only after a successful save.
	 */
	DatePickerDialog.OnDateSetListener mDateSet = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			long mDateTime = cal.getTimeInMillis();

			String mDateStr = Util.formatDateTime(new Date(mDateTime),
					"yyyy-MM-dd");

			mAccountInfo.setBirthdate(mDateStr);
			bornTextView.setText(mDateStr);
		}
	};

	/**
	 * Prefers a cached file in the Watch folder named by getAccountHeadName. If that file is
	 * absent, a download starts and the default image is shown until it finishes. If the file
	 * exists but cannot be decoded, the default is shown and no download starts.
	 */
	private void showAccountHead(AccountInfo accountInfo, ImageView imageView) {

		String sImgName = accountInfo.getAccountHeadName();
		if (null != sImgName) {

			File imgFile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Watch", sImgName);
			HealthDayLog.i(TAG, "==showMemberHead==" + imgFile.getPath());
			if (imgFile.exists()) {

				HealthDayLog.i(TAG, "==showMemberHead=exists=");
				Bitmap bt = Util.getLoacalBitmap(imgFile.getPath());// 从Path中获取
				if (null != bt) {
					imageView.setImageBitmap(bt);
					return;
				}

			} else {

				// Asynchronous; execution falls through to set the default image, which the
				// download's onSuccess later replaces.
				downloadHeadImage(accountInfo.getHead());
			}
		}
		imageView.setImageResource(R.drawable.default_man_img);

	}

	private void selectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.set_head_image_txt);
		// 指定下拉列表的显示数据
		String[] cities = getResources().getStringArray(
				R.array.wearer_head_img_from);
		// 设置一个下拉的列表选择项
		builder.setItems(cities, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 of wearer_head_img_from opens the gallery and every other item opens the
				// camera, so the array's order must match.
				if (which == 0) {
					gallery();
				} else {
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
		builder.create().show();
	}

	/**
	 * 相册
	 */
	public void gallery() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 拍照
	 */
	public void camera() {
		// 激活相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储

		if (hasSdcard()) {
			
			// Only with mounted storage does the camera get an output file; without it no path is
			// set, and the result branch then shows a toast instead of cropping.
			File pathFileDir = new File(Environment.getExternalStorageDirectory()
					+ FILEDIR);
			if (!pathFileDir.exists()) {
				// mkdir creates only the last folder level.
				pathFileDir.mkdir();
			}
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(pathFileDir.getPath(), phone_file_name)));
		}
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CAMERA
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// A gallery result is cropped whenever an intent comes back; resultCode is not checked
		// here, and a cancelled pick that returns no intent does nothing.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// 从相册返回的数据
			if (intent != null) {
				Uri uri = intent.getData();
				crop(uri);
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA) {

			if (resultCode != RESULT_OK) {
				// 用户取消拍照
			} else if (hasSdcard()) {
				// Rebuilds the exact path passed to the camera as EXTRA_OUTPUT.
				tempFile = new File(Environment.getExternalStorageDirectory()
						+ FILEDIR, phone_file_name);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(InputAccountDetailsActivity.this,
						"未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
						.show();
			}

		} else

		{
			try {
				// 从剪切图片返回的数据
				if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK && imageUri != null) {

					bitmap = decodeUriAsBitmap(imageUri);
					if (null != bitmap) {
						// uploadFile throws when the local copy cannot be created; the catch below
						// reports that as an upload failure.
						uploadFile(bitmap);
					} else {
						Toast.makeText(InputAccountDetailsActivity.this,
								"图片剪切失败", Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {

				e.printStackTrace();
				Toast.makeText(InputAccountDetailsActivity.this,
						"上传失败", Toast.LENGTH_SHORT).show();
			}

		}
		super.onActivityResult(requestCode, resultCode, intent);

	}

	/**
	 * 裁剪
	 * 
	 * @param uri
	 *            原图URI
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Asks for a square 1:1 crop scaled to 180 by 180 and saved as JPEG to imageUri;
		// return-data false means the image comes back as that file rather than in the result
		// intent.
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);

		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);

		// 图片输出地址
		File fileDir = new File(Environment.getExternalStorageDirectory() + FILEDIR);
		// The crop output lives in this folder, so it is created first.
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		intent.putExtra("output", imageUri);
		intent.putExtra("return-data", false);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Returns null when the Uri cannot be opened or the stream is not a decodable image; the
	 * stream is closed in every case.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = getContentResolver().openInputStream(uri);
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
	 * 判断sd卡是否可用
	 */
	private boolean hasSdcard() {

		String state = Environment.getExternalStorageState();
		// Only the mounted state counts as usable, so read-only media reports false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 有存储的SDCard
			return true;
		} else {
			return false;
		}

	}

	@Override
	protected void onStart() {
		HealthDayLog.d(TAG, "-->onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		// Runs whenever the screen returns to the front, including after the picker, camera or
		// crop screens close.
		sureBtn.setEnabled(true);
	}

	@Override
	protected void onPause() {
		HealthDayLog.d(TAG, "-->onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		HealthDayLog.d(TAG, "-->onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
	}

	/**
	 * Deletes the file at the current name, switches to a timestamped name, writes the bitmap
	 * there as JPEG at quality 100 and posts it as the multipart field uploadfile. The file and
	 * the upload run only on the caller's thread; the response arrives later in the handler.
	 */
	public void uploadFile(final Bitmap bitmap) throws Exception {

		HealthDayLog.i("uploadFile", " ====call==="
				+ Environment.getExternalStorageDirectory());

		File pathFileDir = new File(Environment.getExternalStorageDirectory()
				+ FILEDIR);
		if (!pathFileDir.exists()) {
			pathFileDir.mkdir();
		}
		File fileEpice = new File(pathFileDir.getPath(), phone_file_name);

		HealthDayLog.i("uploadFile", " ====call==="
				+ fileEpice.getPath());

		if (fileEpice.exists()) {
			fileEpice.delete();
		}

		// For example, an id of abc gives abc_ followed by the current milliseconds and .JPEG, so
		// each upload gets a distinct file.
		phone_file_name = android_id +"_"+ new Date().getTime()+ ".JPEG";

		File ff = new File(pathFileDir.getPath(), phone_file_name);

		HealthDayLog.i("uploadFile", " ====call===" + ff.getPath());

		// A failure to open the file throws out of this method to onActivityResult's catch.
		FileOutputStream fos = new FileOutputStream(ff.getPath()); // 创建写入文件

		// 把位图写入指定文件中
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		try {
			fos.flush();
			HealthDayLog.i("uploadFile", " compress>>>>> OK");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		HealthDayLog.i("uploadFile", " compress>>>>> OK");

		// The post is sent only when the written file exists and is not empty.
		if (ff.exists() && ff.length() > 0) {

			RequestParams params = new RequestParams();
			params.put("uploadfile", ff);

			HealthDayLog.i("uploadFile", " ====post====");
			// The progress bar stays visible until onSuccess or onFailure hides it.
			uploadingPb.setVisibility(View.VISIBLE);
			HttpUtil.post("http://203.0.113.10/apk/userheadupload.php", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							
							uploadingPb.setVisibility(View.INVISIBLE);
							if (responseBody.length > 0) {
								String response = new String(responseBody);

								HealthDayLog.i("uploadFile", " ==onSuccess====="
										+ response);

								// Success needs both the word upload and a '['; the path is the
								// text from the first '[' with the bracket-quote pairs removed,
								// e.g. ok upload ["h/a.jpg"] becomes h/a.jpg, and any text after
								// the closing "] stays in the path.
								if (response.contains("upload") && response.indexOf("[") >= 0) {

									int indexWeather = response.indexOf("[");

									response = response.substring(indexWeather);

									Toast.makeText(InputAccountDetailsActivity.this,
											"上传成功", Toast.LENGTH_LONG).show();

									response = response.replace("[\"", "");
									response = response.replace("\"]", "");

									mTempUploadPath = response;

									// Only the preview changes here; the new head reaches the
									// account record when mdAccount sends mTempUploadPath.
									headImg.setImageBitmap(bitmap);

								}else{
									Toast.makeText(InputAccountDetailsActivity.this,
											"上传失败", Toast.LENGTH_LONG).show();

									mTempUploadPath = "";
								}

							}else{
								Toast.makeText(InputAccountDetailsActivity.this,
										"上传失败", Toast.LENGTH_LONG).show();
								
								mTempUploadPath = "";
								
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {


							Toast.makeText(InputAccountDetailsActivity.this, "上传失败",
									Toast.LENGTH_LONG).show();
							mTempUploadPath = "";
							uploadingPb.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onProgress(int current, int count) {
							super.onProgress(current, count);

							// Progress is logged as current and total bytes.
							int rate = (int) (1.0 * (current) / count * 100);

							HealthDayLog.i("上传 Progress>>>>>", current + " / " + count);

						}

						@Override
						public void onRetry(int retryNo) {
							super.onRetry(retryNo);
						}

					});

		} else {
			Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
			mTempUploadPath = null;
		}

	}

	/**
	 * Checks the nickname, builds the JSON body from the form, and posts it. The account is
	 * updated and saved locally only when the reply contains username.
	 */
	private void mdAccount() {

		final String name = nameEdit.getEditableText().toString();
		// An empty nickname stops the save with a hint and re-enables the button.
		if (name == null || name.equals("")) {
			Toast.makeText(this, R.string.input_nickname_tip, Toast.LENGTH_SHORT).show();
			sureBtn.setEnabled(true);
			return;
		}

		final int sex = sexSp.getSelectedItemPosition();
		final String realName = realNameEdit.getEditableText().toString();
		final String idNumber = idNumberEdit.getEditableText().toString();

		// The label's current text is sent as the birth date, whatever it shows.
		final String bornDateStr = bornTextView.getText().toString();

		// A new upload replaces the existing head path; otherwise the stored path is sent
		// unchanged.
		String headPath = mAccountInfo.getHead();
		if (null != mTempUploadPath && mTempUploadPath.length() > 0) {

			headPath = mTempUploadPath;
		}

		final String headPathContent = headPath;
		String mCurrStr = null;
		try {
			JSONObject jsonParas = new JSONObject();

			jsonParas.put("username", accountId);
			jsonParas.put("type", accountType);

			jsonParas.put("name", name);
			jsonParas.put("sex", sex);

			jsonParas.put("head", headPathContent);
			jsonParas.put("idnumber", idNumber);
			jsonParas.put("fullname", realName);
			jsonParas.put("birthdate", bornDateStr);

			mCurrStr = jsonParas.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		StringEntity se = null;
		try {
			// Encodes the JSON as UTF-8 so non-ASCII names survive.
			se = new StringEntity(mCurrStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}

		sureBtn.setEnabled(false);
		surePb.setVisibility(View.VISIBLE);
		// The body is sent as raw JSON with an application/json content type, not as form fields.
		HttpUtil.post(this, "http://203.0.113.10/apk/userdetailsmodi.php", se, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						HealthDayLog.i(TAG, "=mdMember=onSuccess====" + responseBody);

						HealthDayLog.i(TAG, "=mdMember=onSuccess====" + 
								new String(responseBody));
						surePb.setVisibility(View.INVISIBLE);
						if (responseBody.length > 0) {
							String response = new String(responseBody);

							// The reply counts as accepted when it contains username; only then
							// are the sent values copied into mAccountInfo and saved.
							if (response.contains("username")) {

								int indexWeather = response.indexOf("[");

								if (indexWeather >= 0) {
									response = response.substring(indexWeather);
								}

								mAccountInfo.setName(name);
								mAccountInfo.setSex(sex);

								mAccountInfo.setHead(headPathContent);

								mAccountInfo.setIdnumber(idNumber);
								mAccountInfo.setFullname(realName);
								mAccountInfo.setBirthdate(bornDateStr);
								mAccountInfo.saveAccountInfo();

								Toast.makeText(InputAccountDetailsActivity.this,
										R.string.modify_success, Toast.LENGTH_LONG)
										.show();

							}else{

								Toast.makeText(InputAccountDetailsActivity.this,
										R.string.modify_fail, Toast.LENGTH_LONG)
										.show();
							}
						}
						// Reached for accepted, rejected and empty replies alike.
						sureBtn.setEnabled(true);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						HealthDayLog.i(TAG, "=mdMember=onFailure====");
						sureBtn.setEnabled(true);
						surePb.setVisibility(View.INVISIBLE);
						Toast.makeText(InputAccountDetailsActivity.this,
								R.string.modify_fail, Toast.LENGTH_LONG)
								.show();
					}
				});

	}
	
	

	/**
	 * Fetches the head image from the server root plus headPath, caches it in the Watch folder
	 * when storage allows, and shows it.
	 */
	public void downloadHeadImage(final String headPath) {

		String url = "http://203.0.113.10/" + headPath;
		HealthDayLog.i(TAG, "downloadHeadImage===post==url====="+url);

		HttpUtil.get( url,
				new BinaryHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] binaryData) {
						HealthDayLog.i(TAG, "downloadHeadImage==onSuccess=====");
						// Caching needs storage present, free space reported and a writable root;
						// the image is shown even when none of these hold.
						if (Util.isExistSDCard()) {

							if (Util.diskSpaceAvailable()) {

								File sdcardDir = Environment
										.getExternalStorageDirectory();
								if (sdcardDir.canWrite()) {

									// sdcard目录下的Watch目录
									File cacheDir = new File(
											sdcardDir.getAbsolutePath()
													+ "/Watch");
									if (!cacheDir.exists()) {
										cacheDir.mkdirs();
									}

									// headPath must contain a '/': lastIndexOf returns -1
									// otherwise and substring(-1) throws. For uploads/a.jpg this
									// yields /a.jpg, which File resolves inside cacheDir.
									String imgName = headPath.substring(headPath
											.lastIndexOf("/"));

									// 将要保存图片的路径
									File imgFile = new File(
											cacheDir.getAbsolutePath(), imgName);

									FileOutputStream fos = null;
									try {
										fos = new FileOutputStream(
												imgFile);
										fos.write(binaryData);
										fos.flush();
									} catch (Exception e) {
										HealthDayLog
												.e(TAG,
														"==downloadHeadImage=="
																+ e.toString());

									} finally {
										if (fos != null) {
											try {
												fos.close();
											} catch (IOException e) {
												HealthDayLog.e(TAG, "==downloadHeadImage==" + e.toString());
											}
										}
									}

								}

							}

						}

						// decodeByteArray returns null for bytes that are not an image, leaving
						// the view empty.
						Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
						headImg.setImageBitmap(bitmap);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] binaryData, Throwable error) {
						// Only logged; the default image set by showAccountHead stays.
						HealthDayLog.e(TAG,
										"==downloadHeadImage==onFailure=="
												+ "statusCode" + statusCode);

					}
				});
	}
	
	
}
