/*
 * Shows and edits one member's profile: name, phone, sex, age, weight, height, step, blood type,
 * real name, ID number, occupation and a head image. onCreateView builds the spinner lists and
 * finds the views, then initValue copies the current member into them, so the views must exist
 * before initValue or updateSelectedMem runs. The head image comes from a cached file under the
 * external storage "/Watch" folder, or is downloaded and cached when missing. A new head image
 * runs as a chain of activity results: gallery or camera, then crop, then decode into headImg.
 * buildMember reads the widgets back into a JSON string, using the same position-to-value offsets
 * that initValue writes.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.adapter.MySpinnerAdapter;
import com.fenvitix.guardenvoy.bean.MemberBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicSituationFragment extends BaseFragment {
	private static final String TAG = "BasicSituationFragment";
	/**
	 * Folder under the external storage root that holds camera shots and crop output;
	 * showMemberHead and downloadHeadImage build the same "/Watch" folder from a literal.
	 */
	private static final String FILEDIR = "/Watch/";

	private String mImei = null;
	private int uId = -1;
	private String subid = null;
	private String mJumpPage = null;

	/**
	 * Set in onCreateView to the android_id setting plus ".JPEG". camera() and the camera branch
	 * of onActivityResult both build the path from it, so the crop step opens the file the camera
	 * wrote.
	 */
	private String phone_file_name = "";

	ImageView headImg;
	EditText nameEdit;
	EditText phoneEdit;
	Spinner sexSp;
	Spinner ageSp;
	Spinner weightSp;
	Spinner heightSp;
	Spinner stepSp;
	Spinner bloodTypeSp;

	EditText realNameEdit;
	EditText idNumberEdit;
	EditText occupationEdit;
	Button sureBtn;
	private ProgressBar surePb;
	List<String> spnSexList;
	List<String> spnAgeList;
	List<String> spnWeightList;
	List<String> spnHeightList;
	List<String> spnStepList;
	List<String> spnBloodTypeList;

	String accountId = null;
	String accountType = null;
	String mTempUploadPath = "";
	private ProgressBar uploadingPb;

	/**
	 * Format strings with an integer placeholder, read from resources in onCreateView and used to
	 * label every numeric spinner entry.
	 */
	String mHeightUint;
	String mWeightUint;
	String android_id = "";
	/**
	 * A null member means nothing is selected: initValue then applies defaults, and the sure
	 * button does nothing.
	 */
	MemberBean member = null;

	public BasicSituationFragment() {
		super();
	}

	/**
	 * The framework recreates fragments through the no-argument constructor, so after recreation
	 * member is null and initValue falls back to defaults.
	 */
	@SuppressLint("ValidFragment")
	public BasicSituationFragment(MemberBean member) {
		super();
		this.member = member;
	}

	/**
	 * Needs onCreateView to have run first, because initValue writes into the views it finds.
	 */
	public void updateSelectedMem(MemberBean member) {
		this.member = member;
		initValue();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_basic_situation, null);

		headImg = (ImageView) view.findViewById(R.id.wearer_head_img);
		headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDialog();
			}
		});
		uploadingPb = (ProgressBar) view.findViewById(R.id.upload_progressbar);
		nameEdit = (EditText) view.findViewById(R.id.wearer_name_edit);
		phoneEdit = (EditText) view.findViewById(R.id.wearer_phone_edit);
		spnSexList = new ArrayList<String>();
		String[] sexArray = getResources().getStringArray(
				R.array.wearer_sex_array);
		// Read before the lists are filled, because the weight, height and step labels are
		// formatted from these strings.
		mHeightUint = getString(R.string.height_unit_txt);
		mWeightUint = getString(R.string.weight_unit_txt);
		for (int i = 0; i < sexArray.length; i++) {
			spnSexList.add(sexArray[i]);
		}

		// Entry i holds the value i+1, so a value sits at position value-1 (age 40 at position
		// 39); initValue and buildMember both rely on this offset.
		spnAgeList = new ArrayList<>();
		for (int i = 1; i <= 120; i++) {
			spnAgeList.add(String.valueOf(i));
		}

		// Covers 1 to 250, so a weight of 60 sits at position 59 and a weight above 250 has no
		// entry.
		spnWeightList = new ArrayList<>();
		for (int i = 1; i <= 250; i++) {
			spnWeightList.add(String.format(mWeightUint, i));
		}

		spnHeightList = new ArrayList<>();
		for (int i = 1; i <= 250; i++) {
			spnHeightList.add(String.format(mHeightUint, i));
		}

		// Covers 1 to 120 with the same position = value - 1 rule as the age list.
		spnStepList = new ArrayList<>();
		for (int i = 1; i <= 120; i++) {
			spnStepList.add(String.format(mHeightUint, i));
		}

		sexSp = (Spinner) view.findViewById(R.id.wearer_sex_sp);
		sexSp.setAdapter(new MySpinnerAdapter(getActivity(), spnSexList));
		// The listener tracks nothing; buildMember reads getSelectedItemPosition when it builds
		// the JSON.
		sexSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int i,
					long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		ageSp = (Spinner) view.findViewById(R.id.wearer_age_sp);
		ageSp.setAdapter(new MySpinnerAdapter(getActivity(), spnAgeList));
		ageSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int i,
					long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		weightSp = (Spinner) view.findViewById(R.id.wearer_weight_sp);
		weightSp.setAdapter(new MySpinnerAdapter(getActivity(), spnWeightList));
		weightSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int i,
					long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		heightSp = (Spinner) view.findViewById(R.id.wearer_height_sp);
		heightSp.setAdapter(new MySpinnerAdapter(getActivity(), spnHeightList));
		heightSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int i,
					long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		stepSp = (Spinner) view.findViewById(R.id.wearer_step_sp);
		stepSp.setAdapter(new MySpinnerAdapter(getActivity(), spnStepList));
		stepSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int i,
					long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Unlike the numeric spinners, positions map to stored values with no offset, and
		// buildMember sends the label text rather than the index.
		spnBloodTypeList = new ArrayList<String>();
		String[] bloodTypeArray = getResources().getStringArray(
				R.array.wearer_bloodtype_array);
		for (int i = 0; i < bloodTypeArray.length; i++) {
			spnBloodTypeList.add(bloodTypeArray[i]);
		}
		bloodTypeSp = (Spinner) view.findViewById(R.id.wearer_bloodtype_sp);
		bloodTypeSp
				.setAdapter(new MySpinnerAdapter(getActivity(), spnBloodTypeList));
		bloodTypeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int i,
					long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		realNameEdit = (EditText) view.findViewById(R.id.wearer_real_name_edit);
		idNumberEdit = (EditText) view.findViewById(R.id.wearer_id_number_edit);
		occupationEdit = (EditText) view.findViewById(R.id.wearer_occupation_edit);
		sureBtn = (Button) view.findViewById(R.id.page_input_wearer_btn);
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled first so repeated taps cannot start a second save; onResume enables it
				// again, even when member is null and nothing was sent.
				sureBtn.setEnabled(false);
				if (member != null)
					mdMember(member);
			}
		});

		surePb = (ProgressBar) view.findViewById(R.id.sure_progressbar);
		// If the setting is null, Java string concatenation makes the file name "null.JPEG".
		android_id = Settings.System.getString(getActivity().getContentResolver(),
				"android_id");
		phone_file_name = android_id + ".JPEG";
		
		// Runs last because it writes into every view found above.
		initValue();

		return view;
	}

	/**
	 * Stored numbers are 1-based values, while sex and blood type are used as direct list indices.
	 */
	public void initValue() {
		if (member != null) {
			nameEdit.setText(member.getName());
			showMemberHead(member, headImg);
			sexSp.setSelection(member.getSex());
			// Example: a stored age of 1 selects position 0; weight, height and step use the same
			// offset.
			ageSp.setSelection(member.getAge() - 1);
			weightSp.setSelection(member.getWeight() - 1);
			heightSp.setSelection(member.getHeight() - 1);
			stepSp.setSelection(member.getStep() - 1);
			bloodTypeSp.setSelection(member.getBloodType());
			phoneEdit.setText(member.getPhone());
			realNameEdit.setText(member.getFullname());
			idNumberEdit.setText(member.getIdnumber());
			occupationEdit.setText(member.getProfession());
		} else {
			// The defaults are age 40, weight 60, height 160 and step 60, because each position is
			// the value minus one.
			sexSp.setSelection(0);
			ageSp.setSelection(39);
			weightSp.setSelection(59);
			heightSp.setSelection(159);
			stepSp.setSelection(59);
			bloodTypeSp.setSelection(0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
	}

	/**
	 * Looks for a cached file named after the last path segment of member.getHead(). A cached file
	 * that decodes is shown at once. A missing file starts an asynchronous download, and the
	 * default image shows until it finishes. A file that exists but fails to decode gets the
	 * default image and no new download.
	 */
	private void showMemberHead(MemberBean member, ImageView imgHead) {
		String headName = member.getHead();
		if (headName != null) {
			// lastIndexOf returns -1 when there is no '/', so +1 keeps the whole name; "img/a.jpg"
			// becomes "a.jpg".
			File fileHeadImg = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Watch",
					headName.substring(headName.lastIndexOf("/") + 1));
			HealthDayLog.i(TAG, "==showMemberHead==" + fileHeadImg.getPath());
			if (fileHeadImg.exists()) {
				HealthDayLog.i(TAG, "==showMemberHead=exists=");
				Bitmap bitImg = getLoacalBitmap(fileHeadImg.getPath());
				if (bitImg != null) {
					imgHead.setImageBitmap(bitImg);
					return;
				}
			} else {
				// Asynchronous: control falls through to the default image, and onSuccess replaces
				// it later.
				downloadHeadImage(member.getHead());
			}

		}
		imgHead.setImageResource(R.drawable.default_man_img);
	}

	/**
	 * 加载本地图片
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
			fis.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Item 0 of the wearer_head_img_from array opens the gallery, and any other item opens the
	 * camera, so that array's order decides which is which.
	 */
	private void selectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.set_head_image_txt);
		builder.setItems(R.array.wearer_head_img_from,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 这里item是根据选择的方式，
						// 在items数组里面定义了两种方式，拍照的下标为1所以就调用camera方法
						if (which == 0) {
							gallery();
						} else {
							camera();
						}
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	// 激活相册操作
	public void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	// 激活相机操作
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (hasSdcard()) {
			File fileImg = new File(Environment.getExternalStorageDirectory()
					+ FILEDIR);
			if (!fileImg.exists()) {
				fileImg.mkdir();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					fileImg.getPath(), phone_file_name)));
		}
		// Without mounted storage no EXTRA_OUTPUT is set, and onActivityResult then shows a toast
		// instead of cropping.
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * These codes tell the three result legs apart in onActivityResult: gallery or camera first,
	 * then crop.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;// 相册
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_CUT = 3;// 结果 
	private File tempFile;
	// 照片保存地址
	Uri imageUri = Uri.fromFile(new File(Environment
			.getExternalStorageDirectory() + FILEDIR,
			"tmp.jep"));
	private Bitmap bitmap;

	/**
	 * The gallery branch ignores resultCode and goes on only when data is non-null. The camera
	 * branch needs RESULT_OK and rebuilds the file path, since the camera returns no Uri when
	 * EXTRA_OUTPUT is set. The crop branch decodes imageUri into headImg. None of the branches
	 * uploads the image.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// 读取相册缩放图片
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA
				&& resultCode == Activity.RESULT_OK) {
			// 拍照后调用图片剪切方法
			if (hasSdcard()) {
				tempFile = new File(
						Environment.getExternalStorageDirectory() + FILEDIR,
						phone_file_name);
				crop(Uri.fromFile(tempFile));
			} else {
				showToast("未找到存储卡，无法存储照片！");
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				// 拿到剪切后的数据
				if (resultCode == Activity.RESULT_OK && imageUri != null) {
					bitmap = decodeUriAsBitmap(imageUri);
					if (bitmap == null) {
						Toast.makeText(getActivity(), "图片剪切失败",
								Toast.LENGTH_SHORT).show();
					} else {
						headImg.setImageBitmap(bitmap);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 剪切图片
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Handled by whatever installed app registers this action; if none does,
		// startActivityForResult throws ActivityNotFoundException.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);

		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		// 剪切后图片的存储位置
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// With return-data false the result is read from imageUri, not the Intent extras; the
		// output is a 180 by 180 square.
		intent.putExtra("return-data", false);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 获取缩放后的图片
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream is = getActivity().getContentResolver()
					.openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is);
			if (is != null) {
				is.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 判断是否有储存设备
	 */
	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Account id and type are read again on every resume, so buildMember gets current values; each
	 * is null when its preference is missing.
	 */
	@Override
	public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		sureBtn.setEnabled(true);
		accountId = Util.getPrefKeyValue("userid", null);
		accountType = Util.getPrefKeyValue("providerType", null);
	}

	/**
	 * 生成添加家庭成员的JSON数据
	 */
	public String buildMember(String accountId, String accountType,
			String devId, String name, String head, String imei) {
		String jsonData = null;
		String age = String.valueOf(ageSp.getSelectedItemPosition() + 1);
		String height = String.valueOf(heightSp.getSelectedItemPosition() + 1);
		String step = String.valueOf(stepSp.getSelectedItemPosition() + 1);
		String weight = String.valueOf(weightSp.getSelectedItemPosition() + 1);
		String sex = String.valueOf(sexSp.getSelectedItemPosition());
		String bloodgroup = spnBloodTypeList.get(bloodTypeSp.getSelectedItemPosition());
		String phone = phoneEdit.getEditableText().toString();
		String fullname = realNameEdit.getEditableText().toString();
		String idnumber = idNumberEdit.getEditableText().toString();
		String profession = occupationEdit.getEditableText().toString();
		
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("imei", devId);
			jsonObject.put("username", accountId);
			jsonObject.put("type", accountType);
			jsonObject.put("name", name);
			jsonObject.put("age", age);
			jsonObject.put("height", height);
			jsonObject.put("step", step);
			jsonObject.put("weight", weight);
			jsonObject.put("sex", sex);
			jsonObject.put("head", head);
			jsonObject.put("bloodgroup", bloodgroup);
			jsonObject.put("phone", phone);
			jsonObject.put("fullname", fullname);
			jsonObject.put("idnumber", idnumber);
			jsonObject.put("profession", profession);
			
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "=buildMember===="
					+ jsonData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonData;
	}

	private void mdMember(MemberBean member) {
	}

	/**
	 * Sends the response straight to handleMemberAdd.
	 */
	private void successAddMember(String jsonData, boolean isUpdItem,
			String deviceId) {
		handleMemberAdd(jsonData, isUpdItem, deviceId);
	}

	/**
	 * 账号下 全部用户信息
	 */
	private void handleMemberAdd(String jsonData, boolean isUpdItem,
			String deviceId) {
		if (jsonData != null) {
			try {
				JSONArray jsonArray = new JSONArray(jsonData);
				HealthDayLog.i(TAG, "========1===");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String subid = jsonObject.getString("subid");
					String username = jsonObject.getString("username");
					String name = jsonObject.getString("name");
					String age = jsonObject.getString("age");
					String height = jsonObject.getString("height");
					String step = jsonObject.getString("step");
					String weight = jsonObject.getString("weight");
					String sex = jsonObject.getString("sex");
					String headRespName = jsonObject.getString("head");
					String headName = "";
					// The substring keeps the leading slash, so "up/h.jpg" gives "/h.jpg", unlike
					// the cache names used elsewhere.
					if (headRespName != null && headRespName.length() > 0)
						headName = headRespName.substring(headRespName
								.lastIndexOf("/"));
					String imei = null;
					// A missing "imei" key falls back to deviceId, while the literal text "null"
					// becomes an empty string.
					if (jsonObject.has("imei")) {
						imei = jsonObject.getString("imei");
						if ("null".equals(imei)) {
							HealthDayLog
									.i(TAG,
											"handleMemberAdd deviceId=null");
							imei = "";
						}
					} else {
						imei = deviceId;
					}

					String phone = jsonObject.getString("phone");
					String idnumber = jsonObject.getString("idnumber");
					String fullname = jsonObject.getString("fullname");
					String birthdate = jsonObject.getString("birthdate");
					String bloodgroup = jsonObject.getString("bloodgroup");
					String profession = jsonObject.getString("profession");
					try {
						Integer.parseInt(age);
						Integer.parseInt(height);
						Integer.parseInt(step);
						Integer.parseInt(weight);
						Integer.parseInt(sex);
					} catch (NumberFormatException e) {
						HealthDayLog.e(TAG, "jsonObject get age=" + age
								+ "," + e.toString());
					}
					HealthDayLog.i(TAG,
							"handleMemberAdd deviceId=" + imei);
				}
			} catch (JSONException e1) {
				HealthDayLog.i(TAG, "========e1===" + e1.toString());
			}
		}
	}

	/**
	 * Fetches the server base path plus headPath. On success it caches the bytes under /Watch when
	 * storage is present, writable and has free space, then shows them in headImg. On failure it
	 * only logs, and the default image stays.
	 */
	public void downloadHeadImage(final String headPath) {
		String url = "http://203.0.113.10/" + headPath;
		HealthDayLog.i(TAG, "downloadHeadImage===post==url=====" + url);
		HttpUtil.get(url, new BinaryHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				// called when response HTTP status is "200 OK"
				HealthDayLog.i(TAG, "downloadHeadImage==onSuccess=====");
				if (Util.isExistSDCard() && Util.diskSpaceAvailable()) {
					File file = Environment.getExternalStorageDirectory();
					if (file.canWrite()) {
						File dir = new File(file.getAbsolutePath() + "/Watch");
						if (!dir.exists()) {
							dir.mkdirs();
						}
						// Keeps the last segment, so "a/b/c.jpg" gives "c.jpg" and a name without
						// '/' is kept whole, the name showMemberHead looks up.
						String headName = headPath.substring(headPath.lastIndexOf("/") + 1);
						File fileHeadImg = new File(dir.getAbsolutePath(), headName);
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(fileHeadImg);
							fos.write(binaryData);
							fos.flush();
						} catch (Exception e) {
							HealthDayLog.e(TAG, "==downloadHeadImage==" + e.toString());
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

				// Decodes from the downloaded bytes, so the image shows whether or not the cache
				// write worked.
				Bitmap bitImg = BitmapFactory.decodeByteArray(binaryData, 0,
						binaryData.length);
				headImg.setImageBitmap(bitImg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				HealthDayLog.e(TAG, "==downloadHeadImage==onFailure==statusCode"
						+ statusCode);
			}
		});
	}
}
