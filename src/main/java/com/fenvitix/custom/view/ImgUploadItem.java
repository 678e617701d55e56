/*
 * Shows one picked bitmap as an item in a row of images and uploads it as soon as the item is
 * attached to a window. The upload writes the bitmap to a JPEG under the external storage
 * "/Watch/" folder and posts that file to the file server. On success the returned "fileurl" is
 * stored in mTempUploadPath; on any failure it is reset to "" and the re-upload text is shown so
 * the user can retry with the same bitmap. Attaching and removing items also hides or reshows the
 * row's add control. onAttachedToWindow relies on parentLL and addControlImg, which only the
 * three-argument constructor sets.
 */
package com.fenvitix.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.json.JSONObject;

public class ImgUploadItem extends RelativeLayout{
	
	private Context mContext;
	private ImageView add_img;
	private ImageView close_img;
	LinearLayout parentLL;
	//控制添加按钮的隐藏显示
	ImageView addControlImg;
	private Bitmap bitmap;
	private static final String FILEDIR = "/Watch/";
	/**
	 * Starts as the device id plus ".JPEG" and is replaced by a timestamped name on each upload;
	 * the current value names the file that the next upload deletes first.
	 */
	private String phone_file_name="";
	//上传图片成功后的路径
	public String mTempUploadPath="";
	String android_id ="";
    private ProgressBar up_pb;
    TextView mReUploadTxt;
	
	
	public ImgUploadItem(Context context, Bitmap mBitmap,LinearLayout mLinearLayout) {
		super(context, null);
		mContext = context;
		// The device id is the prefix of every local JPEG name this item writes.
		android_id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		phone_file_name = android_id + ".JPEG";
		parentLL = mLinearLayout;
		addControlImg = (ImageView) parentLL.findViewById(R.id.add_img_control);
		bitmap = mBitmap;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.img_upload_layout, this);
		add_img =(ImageView) findViewById(R.id.add_img);
		add_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					
			}
		});
		add_img.setImageBitmap(bitmap);
		close_img = (ImageView) findViewById(R.id.close_img);
		close_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    deleteView();
			}
		});
		mReUploadTxt =(TextView)this.findViewById(R.id.recomit);
		mReUploadTxt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A retry reuses the bitmap passed to the constructor; exceptions from writing the
				// local file land here, so the path is cleared and a failure toast is shown.
				if(bitmap != null){
					try {
						uploadFile(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
						mTempUploadPath = "";
						showToast(R.string.upload_failure);
					}
				}
			}
		});
		
		up_pb = (ProgressBar)findViewById(R.id.up_pb);
	}
	
	//在布局中使用要重写的构造函数
	public ImgUploadItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		android_id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		phone_file_name = android_id + ".JPEG";

	}
	/**
	 * Removing an item frees a slot in the row, so the add control is always made visible again.
	 */
	public void deleteView(){
		parentLL.removeView(this);
		addControlImg.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			// The row counts as full at five children: attaching the fifth item hides the add
			// control, and deleteView shows it again.
			if(parentLL.getChildCount() == 5){
				addControlImg.setVisibility(View.GONE);
			}
				// Each attach starts a new upload; mReUploadTxt is only set by the three-argument
				// constructor, hence the null check before showing the retry text.
				uploadFile(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			mTempUploadPath = "";
			if(mReUploadTxt != null){
				showToast(R.string.upload_failure);
				mReUploadTxt.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	/**
	 * Writes the bitmap to a fresh local JPEG, then posts that file with the user id and token
	 * read from preferences; the response handler sets mTempUploadPath and the visibility of the
	 * progress bar and retry text.
	 */
	public void uploadFile(final Bitmap bitmap) throws Exception{
		
		HealthDayLog.i("uploadFile" ," ====call==="+Environment.getExternalStorageDirectory());
		File phoneDir = new File(Environment.getExternalStorageDirectory() + "/Watch/");
		if(!phoneDir.exists()){
			phoneDir.mkdir();
		}
		
		// On the first call this deletes "<id>.JPEG"; on later calls it deletes the previous
		// "<id>_<millis>.JPEG", so each item keeps only its latest local copy.
		File image_file = new File(phoneDir.getPath(), phone_file_name);
		HealthDayLog.i("uploadFile" ," ====call==="+image_file.getPath());
        if(image_file.exists()){
        	image_file.delete();
        }
        phone_file_name = android_id +"_"+new Date().getTime()+".JPEG";
    	
    	File image_file_p = new File(phoneDir.getPath(), phone_file_name);
    	HealthDayLog.i("uploadFile" ," ====call==="+image_file_p.getPath());
    	FileOutputStream fos = new FileOutputStream(image_file_p);
		// The JPEG is written at quality 100; an IOException on flush is only logged, and the
		// existence and length check below decides whether to upload.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		try {
			fos.flush();
			
			HealthDayLog.i("uploadFile"," compress>>>>> OK");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		HealthDayLog.i("uploadFile"," compress>>>>> OK");
		
		// An empty or missing file cancels the upload: the path is cleared and the whole item is
		// removed from the row.
		if(image_file_p.exists() && image_file_p.length() >0){
			
			// Defaults are uid 0 and an empty token when the preferences hold no value.
			int mUid = Util.getPrefKeyValue("use_uid", 0); 
			String token = Util.getPrefKeyValue("use_token", "");
			
			FileEntity file_entity = new FileEntity(image_file_p, "application/octet-stream");
			// The query carries fixed type and filetype values plus the file size in bytes, taken
			// from the same file that is sent as the body.
			final String useUrl = Util.URI_FILE_SERVER + "?type=1" + "&id=" + mUid + "&token=" + token + "&filetype=7&filesize=" + image_file_p.length();
			// The progress bar stays visible until onSuccess or onFailure hides it.
			up_pb.setVisibility(View.VISIBLE);
			HealthDayLog.i("uploadFile"," ==useUrl====="+Util.URI_FILE_SERVER);
			HttpUtil.post(mContext, useUrl, file_entity,"application/octet-stream", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					up_pb.setVisibility(View.INVISIBLE);
					mReUploadTxt.setVisibility(View.INVISIBLE);
					try {
						String resp_str =new String(responseBody);
						JSONObject jObj = new JSONObject(resp_str);
						int status = jObj.getInt("status");
						if(status == 0){
						   JSONObject jbody = jObj.getJSONObject("body");
						   if(jbody.has("fileurl")){
							   mTempUploadPath = jbody.getString("fileurl");
							   showToast(R.string.upload_successfully);
							   add_img.setImageBitmap(bitmap);
						   }else{
							   showToast(R.string.upload_failure);
							   mReUploadTxt.setVisibility(View.VISIBLE);
							   mTempUploadPath = "";
						   }
						}else{
							showToast(R.string.upload_failure);
							mReUploadTxt.setVisibility(View.VISIBLE);
							mTempUploadPath = "";
						}
					} catch (Exception e) {
						showToast(R.string.data_parsing_exception);
						mReUploadTxt.setVisibility(View.VISIBLE);
						mTempUploadPath = "";
					}
				    
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					showToast("上传失败");
					mTempUploadPath = "";
					mReUploadTxt.setVisibility(View.VISIBLE);
					up_pb.setVisibility(View.INVISIBLE);
				}
				@Override
				public void onProgress(int bytesWritten, int totalSize) {
				    super.onProgress(bytesWritten, totalSize);
				    int up_p = (int) (((bytesWritten * 1.0) / totalSize) * 100);
				    HealthDayLog.i("上传 Progress>>>>>", bytesWritten + " / " +totalSize);
				}
				@Override
				public void onRetry(int retryNo) {
					super.onRetry(retryNo);
				}
			});
		}else{
			showToast("文件不存在");
			mTempUploadPath = "";
			deleteView();
		}
	}
	
	 /**
	  * Both helpers show a short toast on the item's context, one from a string resource and one
	  * from a literal message.
	  */
	 public void showToast(int resId){
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}
	 public void showToast(String msg){
       Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
}
