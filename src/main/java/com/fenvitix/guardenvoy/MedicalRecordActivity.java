/*
 * Lets the user attach a photo and a description to a medical record for the member passed in the
 * launching intent, either creating a new record or editing an existing one. A picked or captured
 * image goes through the system crop activity, comes back as a small Bitmap, is written as a JPEG
 * under the Watch folder on external storage and is uploaded at once. The server path from that
 * upload is kept in mTempUploadPath and later sent with the description as JSON to the add or
 * modify endpoint. Existing images are read from the same local folder when cached there, or
 * downloaded and cached there otherwise.
 */
package com.fenvitix.guardenvoy;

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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicalRecordActivity extends BaseActivity{
	
	private static final String TAG = "MedicalRecordActivity";
	
	ImageView mImageView;
	EditText descEdit;
    Button sureBtn;

	private Bitmap bitmap;
	/**
	 * Folder under the external storage root; showImg and downloadHeadImage spell the same folder
	 * as "/Watch", so captures, uploads and cached downloads all live together.
	 */
	private static final String FILEDIR = "/Watch/";
	private File tempFile;
	private ProgressBar uploadingPb;
    /**
     * Name of the image file inside FILEDIR. camera() and the camera branch of onActivityResult
     * both build the path from it, so it must not change between the capture request and its
     * result; uploadFile replaces it with a timestamped name on each upload.
     */
    private String phone_file_name = "";
    String accountId = null;
    String accountType = null;
    
    /**
     * Server path returned by the last successful upload; set to "" when an upload fails and to
     * null when the compressed file turns out empty.
     */
    String mTempUploadPath = "";
    String android_id = "";
    private static final int PHOTO_REQUEST_CAMERA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;
    
    private ProgressBar surePb;
    
    /**
     * Filled from the launching intent; a non-null medicalRecordId means an existing record is
     * being edited rather than added.
     */
    String memberSubid = null;
    String medicalRecordId = null;
    String medicalRecordPath = null;
    String medicalRecordDesc = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical_record_layout);
		View actionBarView = initActionbar(R.layout.custom_actionbar_layout);
		TextView title = (TextView) actionBarView.findViewById(R.id.custom_actionbar_title);
		title.setText(R.string.electronic_medical_record);
		ImageView btnBack = (ImageView) actionBarView.findViewById(R.id.custom_actionbar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		android_id = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Initial file name for camera output, unique per device but reused across captures until
		// an upload renames it.
		phone_file_name = android_id + ".JPEG";
		
		mImageView = (ImageView) findViewById(R.id.medical_record_img);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDialog();
			}
		});
    	uploadingPb = (ProgressBar) findViewById(R.id.upload_progressbar);
		
		descEdit = (EditText) findViewById(R.id.wearer_name_edit);
		
        sureBtn = (Button) findViewById(R.id.page_input_wearer_btn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so a second tap cannot send a duplicate request; the request callbacks,
				// the early return in addMedicalRecord and onResume turn it back on.
				sureBtn.setEnabled(false);
				if(medicalRecordId != null) {
					mdMedicalRecord();
				} else {
					addMedicalRecord();
				}
			}
		});
		surePb = (ProgressBar) findViewById(R.id.sure_progressbar);
    	
		Intent intent = getIntent();
		if(intent != null) {
			memberSubid = intent.getStringExtra("SUBID");
			medicalRecordId = intent.getStringExtra("MEDICALRECORD_ID");
			medicalRecordPath = intent.getStringExtra("MEDICALRECORD_PATH");
			medicalRecordDesc = intent.getStringExtra("MEDICALRECORD_DESC");
		}
		
		// Without a member id there is nothing to attach a record to, so the screen closes at
		// once.
		if(memberSubid == null) {
			//出错
			finish();
		} else {
		    if(medicalRecordId == null) {
				// A new record has no image yet, so the image source dialog opens immediately.
				selectDialog();
		    } else {
		    	if(medicalRecordDesc != null) {
		    		descEdit.setText(medicalRecordDesc);
		    	}
		    	if(medicalRecordPath != null && medicalRecordPath.length() > 0) {
		    		showImg(medicalRecordPath, mImageView);
		    		
		    	}
		    }
		}
		
	}
	
	private void showImg(String url, ImageView image) {
		if(url == null || url.length() <= 0) {
			return;
		}
		// Keeps the leading slash: for "records/7/abc.jpg" this yields "/abc.jpg", and the cache
		// file becomes <external>/Watch/abc.jpg.
		String filePath = url.substring(url.lastIndexOf("/"));
		if(filePath == null ) {
			return;
		}
		File fileHeadImg = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Watch", filePath); 
		// A cache hit is decoded locally; a miss downloads the image, and downloadHeadImage saves
		// it under the same name so the next call finds it here.
		if(fileHeadImg.exists()) {
			Bitmap headBitmap = Util.getLoacalBitmap(fileHeadImg.getPath());
			if(headBitmap != null) {
			    image.setImageBitmap(headBitmap); //设置Bitmap
			}
		} else {
			downloadHeadImage(url);
		}
	}

	/**
	 * Opens the file, decodes it and closes the stream in a finally block; returns null when the
	 * file is missing or cannot be decoded as an image.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			try {
				bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片        
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	private void selectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.set_head_image_txt);
		builder.setItems(R.array.wearer_head_img_from,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 of the array resource is the gallery and any other item is the
						// camera, so the array order must match this check.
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
	 * 从相册得到图片
	 */
	public void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// The picked image's Uri comes back in onActivityResult under PHOTO_REQUEST_GALLERY.
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

	}
	/**
	 * 照相获取
	 */
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
		    File fileDir = new File(Environment.getExternalStorageDirectory() + FILEDIR);
		    if(!fileDir.exists()) {
		    	fileDir.mkdir();
		    }
		    // The full-size photo is written to FILEDIR/phone_file_name, and onActivityResult
		    // reopens the file by that same name because the camera result carries no image data.
		    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileDir.getPath(), phone_file_name)));
		}

		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// A null intent means the picker was cancelled, and nothing further happens.
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			if (resultCode != RESULT_OK) {
				// 用户取消拍照
			} else if (hasSdcard()) {
				// Rebuilt from the same folder and name that camera() passed as EXTRA_OUTPUT, then
				// handed to the crop step.
				tempFile = new File(Environment.getExternalStorageDirectory()
						+ FILEDIR, phone_file_name);
				crop(Uri.fromFile(tempFile));
			}else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
			try {
				HealthDayLog.i("uploadFile", " ===PHOTO_REQUEST_CUT==");
				// The crop was asked for return-data, so the cropped image arrives as a Bitmap
				// extra named "data" instead of a file. Any exception from uploadFile, including
				// write failures, ends in the failure toast below.
				bitmap = data.getParcelableExtra("data");
				HealthDayLog.i("uploadFile", " ====call= begin==");
				uploadFile(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "上传失败", Toast.LENGTH_LONG).show();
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
		// The same crop request serves both gallery Uris and the camera file Uri.
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		// Equal aspect values force a square crop box.
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 180);
		// The result is scaled to 180 by 180 pixels, which keeps the Bitmap small enough to return
		// inside the intent extras.
		intent.putExtra("outputY", 180);

		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		// Makes the crop activity return the Bitmap in the result intent, which the
		// PHOTO_REQUEST_CUT branch depends on.
		intent.putExtra("return-data", true);
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/*
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSdcard() {
		// Only the fully mounted state counts; read-only or removed storage returns false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	  @Override
	    protected void onStart() {
	    	HealthDayLog.d(TAG,"-->onStart");
	        super.onStart();
	    }

	    @Override
	    protected void onResume() {
	    	HealthDayLog.d(TAG,"-->onResume");
	        super.onResume();
	        // Coming back from the picker, camera or crop screen re-enables the confirm button.
	        sureBtn.setEnabled(true);
	        
	        // Account values are read again from preferences on every resume, so changes made
	        // elsewhere are picked up.
	        accountId = Util.getPrefKeyValue("userid", null);
	    	accountType = Util.getPrefKeyValue("providerType", null);
	    }

	    @Override
	    protected void onPause() {
	    	HealthDayLog.d(TAG,"-->onPause");
	        super.onPause();
	    }

	    @Override
	    protected void onStop() {
	    	HealthDayLog.d(TAG,"-->onStop");
	        super.onStop();
	    }

	    @Override
	    protected void onDestroy() {
	    	HealthDayLog.d(TAG,"-->onDestroy");
	        super.onDestroy();
	    }
	    
	    
	    /*
	     * 上传文件
	     */
	    public void uploadFile(Bitmap bitmap) throws Exception{
	    	HealthDayLog.i("uploadFile", " ====call===" + Environment.getExternalStorageDirectory());
	    	
	    	// The folder is created here too, since a gallery pick never passes through camera(),
	    	// where it would otherwise be made.
	    	File fileDir = new File(Environment.getExternalStorageDirectory() + FILEDIR);
		    if(!fileDir.exists()) {
		    	fileDir.mkdir();
		    }
		    File tempFile = new File(fileDir.getPath(), phone_file_name);
		    HealthDayLog.i("uploadFile", " ====call===" + tempFile.getPath());
		    if(tempFile.exists()) {
		    	// Removes the file under the current name, such as the camera capture or the
		    	// previous upload, before switching to a fresh name.
		    	tempFile.delete();
		    }
		    // For example, android_id "abc" and getTime() 12345 give "abc_12345.JPEG", so each
		    // upload gets its own file.
		    phone_file_name = android_id + "_" +  new Date().getTime() + ".JPEG";
		    tempFile = new File(fileDir.getPath(), phone_file_name);
			
		    HealthDayLog.i("uploadFile", " ====call===" + tempFile.getPath());
	        // The stream is opened outside the try, so a failure to create the file propagates to
	        // the caller's catch in onActivityResult.
	        FileOutputStream out = new FileOutputStream(tempFile);

	        try {
	            // Quality 100 is maximum JPEG quality; the Bitmap is already only 180 by 180 from
	            // the crop step.
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	            out.flush();
		        HealthDayLog.i("uploadFile", " compress>>>>> OK");
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            out.close();
	        }
	        HealthDayLog.i("uploadFile", " compress>>>>> OK");
	        // An empty or missing file stops the upload and leaves mTempUploadPath null.
	        if(!tempFile.exists() || tempFile.length() <= 0) {
	    		Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
				mTempUploadPath = null;
	    		return;
	    	}
	        RequestParams rp = new RequestParams();
	        // Sent as a multipart part named "uploadfile".
	        rp.put("uploadfile", tempFile);

	        HealthDayLog.i("uploadFile", " ====post====");
	    	// The visible progress bar also marks an upload in flight; addMedicalRecord refuses to
	    	// save while it is shown.
	    	uploadingPb.setVisibility(View.VISIBLE);
	    	// Final copy for the callback, so the preview changes only after the server accepts
	    	// the upload.
	    	final Bitmap bi = bitmap;
	    	HttpUtil.post("http://203.0.113.10/apk/v1/historyupload.php", rp, new AsyncHttpResponseHandler() {
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	            	uploadingPb.setVisibility(View.INVISIBLE);
					if(responseBody.length > 0) {
						String response = new String(responseBody);
						HealthDayLog.i("uploadFile", " ==onSuccess=====" + response);
						// When the body contains "upload" and ends in a bracketed list such as
						// ["files/abc_12345.JPEG"], cutting from "[" and stripping the [" and "]
						// pairs leaves files/abc_12345.JPEG.
						if(response.contains("upload")) {
							int indexStart = response.indexOf("[");
							response = response.substring(indexStart);
						    Toast.makeText(MedicalRecordActivity.this, "上传成功", Toast.LENGTH_LONG).show();
						    response = response.replace("[\"", "").replace("\"]", "");
							mTempUploadPath = response; 
							mImageView.setImageBitmap(bi); //设置Bitmap
						} else {
							Toast.makeText(MedicalRecordActivity.this, "上传失败", Toast.LENGTH_LONG).show();
							mTempUploadPath = "";
						}
					} else {
						Toast.makeText(MedicalRecordActivity.this, "上传失败", Toast.LENGTH_LONG).show();
						mTempUploadPath = "";
					}
	            }

	            @Override
	            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(MedicalRecordActivity.this, "上传失败", Toast.LENGTH_LONG).show();
                    mTempUploadPath = ""; 
					uploadingPb.setVisibility(View.INVISIBLE);

	            }
	            
	            @Override
	            public void onProgress(int bytesWritten, int totalSize) {
	            	super.onProgress(bytesWritten, totalSize);
	            	// Percentage of bytes written, for example 512 of 2048 gives 25; only the raw
	            	// counts are logged.
	            	int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
	            	//上传进度显示
	            	HealthDayLog.i("上传 Progress>>>>>", bytesWritten+" / "+totalSize);
	            }
	            @Override
	            public void onRetry(int retryNo) {
	            	super.onRetry(retryNo);
	            }
	        });
	    }
		/***
		 * 新增电子病历
		 */
		private void addMedicalRecord() {
			// While the image upload is still running its server path is not known yet, so the
			// save is rejected and the button is re-enabled.
			if (uploadingPb.getVisibility() == View.VISIBLE) {
				Toast.makeText(this, R.string.add_fail, Toast.LENGTH_LONG).show();
				sureBtn.setEnabled(true);
				return;
			}
			String jsonData = "";
			String desc = descEdit.getEditableText().toString();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("subid", memberSubid);
				// Holds the uploaded path, or "" or null when no upload succeeded, because new
				// records send it unchanged.
				jsonObject.put("url", mTempUploadPath);
				jsonObject.put("remark", desc);
				jsonData = jsonObject.toString();
			} catch (JSONException e) {
				HealthDayLog.e(TAG,"=addMedicalRecord=error="+e.toString());
				return;
			}

			StringEntity se = null;
			try {
				se = new StringEntity(jsonData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				HealthDayLog.e(TAG,"=addMedicalRecord=error="+e.toString());
				return;
			}
			sureBtn.setEnabled(false);
			
			surePb.setVisibility(View.VISIBLE);
			// The JSON is posted as the request body with an application/json content type, not as
			// form fields.
			HttpUtil.post(this, "http://203.0.113.10/apk/v1/historyadd.php", se, "application/json", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					HealthDayLog.i(TAG, "=addMedicalRecord=onSuccess====" + responseBody);
					HealthDayLog.i(TAG, "=addMedicalRecord=onSuccess====" + new String(responseBody));
					surePb.setVisibility(View.INVISIBLE);
					if(responseBody.length > 0) {
						String response = new String(responseBody);
						// Success is judged only by the text "url" appearing in the body; the
						// activity then closes through addSuccess.
						if(response.contains("url")) {
							int indexStart = response.indexOf("[");
							response = response.substring(indexStart);
							Toast.makeText(MedicalRecordActivity.this, R.string.add_success, Toast.LENGTH_LONG).show();
							addSuccess();
						} else {
							Toast.makeText(MedicalRecordActivity.this, R.string.add_fail, Toast.LENGTH_LONG).show();
						}
					}
					// Runs on success, on rejection and on an empty body alike, so the button
					// never stays disabled after a reply.
					sureBtn.setEnabled(true);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] response, Throwable e) {
					HealthDayLog.i(TAG, "=addMedicalRecord=onFailure====");
					surePb.setVisibility(View.INVISIBLE);
					sureBtn.setEnabled(true);
					Toast.makeText(MedicalRecordActivity.this, R.string.add_fail, Toast.LENGTH_LONG).show();
				}
			});

		}
		/***
		 * 修改电子病历
		 */
		private void mdMedicalRecord() {
			// Keeps the record's existing image path unless a new upload succeeded in this
			// session.
			if(mTempUploadPath != null && mTempUploadPath.length() > 0) {
				medicalRecordPath = mTempUploadPath;
			}
			String jsonData = "";
			String desc = descEdit.getEditableText().toString();

			try {
				JSONObject jsonObject = new JSONObject();
				// Edits identify the record by its own id, while adds identify the member by
				// subid.
				jsonObject.put("id", medicalRecordId);
				jsonObject.put("url", medicalRecordPath);
				jsonObject.put("remark", desc);
				jsonData = jsonObject.toString();
			} catch (JSONException e) {
				HealthDayLog.e(TAG,"=mdMedicalRecord=error="+e.toString());
				return;
			}

			StringEntity se = null;
			try {
				se = new StringEntity(jsonData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				HealthDayLog.e(TAG,"=mdMedicalRecord=error="+e.toString());
				return;
			}
			sureBtn.setEnabled(false);
			surePb.setVisibility(View.VISIBLE);
			HttpUtil.post(this, "http://203.0.113.10/apk/v1/historymodi.php", se, "application/json",
					new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					HealthDayLog.i(TAG, "=mdMedicalRecord=onSuccess====" + responseBody);
					HealthDayLog.i(TAG, "=mdMedicalRecord=onSuccess====" + new String(responseBody));
					
					surePb.setVisibility(View.INVISIBLE);
					if(responseBody.length > 0) {
						String response = new String(responseBody);
						// Same text check as the add path; a match closes the screen through
						// mdSuccess.
						if(response.contains("url")) {
							int indexStart = response.indexOf("[");

							response = response.substring(indexStart);
							Toast.makeText(MedicalRecordActivity.this, R.string.modify_success, Toast.LENGTH_LONG).show();
							mdSuccess();
						} else {
							Toast.makeText(MedicalRecordActivity.this, R.string.modify_fail, Toast.LENGTH_LONG).show();
						}
					}
					sureBtn.setEnabled(true);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] response, Throwable e) {
					HealthDayLog.i(TAG, "=mdMedicalRecord=onFailure====");
					sureBtn.setEnabled(true);
					surePb.setVisibility(View.INVISIBLE);
					Toast.makeText(MedicalRecordActivity.this, R.string.modify_fail, Toast.LENGTH_LONG).show();
				}
			});

		}
		/**
		 * Closes without setting a result, so the caller receives the default canceled result.
		 */
		public void addSuccess(){
			finish();
		}
		public void mdSuccess(){
			finish();
		}
		/**
		 * Returns the record fields to the caller under EMR_ keys with result code 2 before
		 * closing.
		 */
		public void mdSuccess(String emrId, String emrUrl, String emrDesc, String savedate){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("EMR_ID", emrId);
			bundle.putString("EMR_PATH", emrUrl);
			bundle.putString("EMR_DESC", emrDesc);
			bundle.putString("EMR_SAVEDATE", savedate);
			intent.putExtras(bundle);
			setResult(2, intent);
			finish();
		}
		public void downloadHeadImage(final String headPath) {
			// headPath is appended to the server base address, so it is expected to be relative,
			// such as "records/abc.jpg".
			String url = "http://203.0.113.10/" + headPath;
			HealthDayLog.i(TAG, "downloadHeadImage===post==url=====" + url);
			HttpUtil.get(url, new BinaryHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
					HealthDayLog.i(TAG, "downloadHeadImage==onSuccess=====");
					// The file is cached only when external storage is present, has free space and
					// is writable; otherwise the image is just shown.
					if (Util.isExistSDCard()) {
						if (Util.diskSpaceAvailable()) {
							File sampleDir = Environment
									.getExternalStorageDirectory();
							if (sampleDir.canWrite()) {
								// 创建文件夹
								File sampleDir1 = new File(
										sampleDir.getAbsolutePath() + "/Watch");
								if (!sampleDir1.exists()) {
									sampleDir1.mkdirs();
								}
								// 创建文件

								String headName = headPath.substring(headPath
										.lastIndexOf("/"));
								File fileHeadImg = new File(
										sampleDir1.getAbsolutePath(), headName);
								FileOutputStream oStream = null;
								try {
									oStream = new FileOutputStream(
											fileHeadImg);
									oStream.write(binaryData);
									oStream.flush();
								} catch (Exception e) {
									HealthDayLog.e(TAG, "==downloadHeadImage==" + e.toString());
								} finally {
									if (oStream != null) {
										try {
											oStream.close();
										} catch (IOException e) {
											HealthDayLog.e(TAG, "==downloadHeadImage==" + e.toString());
										}
									}
								}
							}
						}
					}

					// Decoding from memory shows the image whether or not it was cached; bytes
					// that are not an image decode to null, and the view is then cleared.
					Bitmap bitmap = BitmapFactory.decodeByteArray(
							binaryData, 0, binaryData.length);
					mImageView.setImageBitmap(bitmap);

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] binaryData, Throwable error) {
					// A failed download is only logged, and the view keeps whatever it showed
					// before.
					HealthDayLog.e(TAG, "==downloadHeadImage==onFailure==statusCode" + statusCode);
				}
			});
		}
}
