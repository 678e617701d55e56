/*
 * Lets the user either write a new journal entry for a chosen member or reply to an existing
 * journal, optionally attaching cropped camera photos, and posts the result as JSON to the app
 * server. onCreate picks the mode from the intent extras: a positive journal id together with a
 * positive device id means reply mode, where the member is looked up once by that device id;
 * otherwise a spinner over a member cursor sets the member on each selection. Photos flow camera →
 * crop → an ImgUploadItem inserted into add_picture_ll just before its last child, and the commit
 * methods later collect each item's upload path. A static handler shows a progress dialog 800 ms
 * after a request starts and dismisses it when either callback runs.
 */
package com.fenvitix.guardenvoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.custom.view.ImgUploadItem;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.healthdb.HealthControl;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class JournalEditActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Request codes that tell the three results in onActivityResult apart; the crop code follows
	 * either photo source.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Directory under external storage where camera() asks for the photo and where
	 * onActivityResult reads it back; both build the same path, so they must stay in step.
	 */
	private static final String FILEDIR = "/Watch/";
	private static final String TAG = "JournaEditActivity";
    /**
     * Message codes understood by MyHandler.handleMessage.
     */
    public static final int SHOW_PROGRESS_DIALOG=1;
    public static final int DIS_PROGRESS_DIALOG=2;
    public static final int UPDATE_PROGRESS_DIALOG_MSG=3;
    
	private File tempFile;
	/**
	 * Member the journal or reply is sent for; set by the device-id lookup in reply mode or by
	 * each spinner selection in create mode, and null if neither produced a row.
	 */
	MemberBean member = null;
	/**
	 * In create mode this cursor stays open as the spinner adapter's data and is closed in
	 * onDestroy; in reply mode it is closed right after the lookup.
	 */
	private Cursor mCursor;
	private long mJournalId ;
	private long mReplyId ;
	private int mDid;
	private Bitmap bitmap;
	/**
	 * Built in onCreate as the android_id value plus ".JPEG", so every capture writes to the same
	 * file name.
	 */
	private String phone_file_name = "";
	String android_id = "";
	TextView journal_object_txt;
	Spinner journal_object_sp;
	RelativeLayout mUploadRL;
	EditText mCommentEt;
	ImageView mImageView;
	ImageView mAddImageView;
	LinearLayout add_picture_ll;
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras default to 0, and a 0 journal id or device id falls through to create
		// mode below.
		mJournalId = getIntent().getLongExtra("JournalId",0);
		mDid =getIntent().getIntExtra("DEV_DID", 0);
		mReplyId = getIntent().getLongExtra("ReplyDd",0);
	
		View v = initActionbar(R.layout.custom_actionbar_layout);
        TextView title = (TextView) v.findViewById(R.id.custom_actionbar_title);
        ImageView btnBack=(ImageView) v.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        TextView mABTextMenu = (TextView) v.findViewById(R.id.custom_actionbar_menu_1);
        mABTextMenu.setText(R.string.commit);
        mABTextMenu.setVisibility(View.VISIBLE);
        mABTextMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the same mode test as the layout setup below, so the button submits
				// whatever the screen was built for.
				if(mJournalId>0&&mDid>0){//回复
					comitJournalComment();
				}else{//创建日记
					comitJournal();
				}
			}
		});

        
		setContentView(R.layout.journal_edit_layout);

		mCommentEt = (EditText)findViewById(R.id.comment_edit);
		journal_object_sp = (Spinner)findViewById(R.id.journal_object_sp);
		journal_object_txt = (TextView)findViewById(R.id.journal_object_txt);
		if(mJournalId>0&&mDid>0){
			title.setText(R.string.reply);
			journal_object_sp.setVisibility(View.GONE);
			journal_object_txt.setVisibility(View.VISIBLE);
			// Only the first row is read; if the lookup returns no rows, member stays null.
			mCursor =  HealthControl.getInstance().getMembersByDid(mDid);
			if(mCursor!=null){
	        	if (mCursor.moveToFirst()){
	        		member = new MemberBean(mCursor);
	        		journal_object_txt.setText(member.getFullname());
	        	}
	        	mCursor.close();
	        }
		}else{
			title.setText(R.string.add_new_journal);
			
			mCursor = HealthControl.getInstance().getMembers();
			journal_object_sp.setVisibility(View.VISIBLE);
			journal_object_txt.setVisibility(View.GONE);
			// The adapter reads the cursor directly, so getItem returns that cursor moved to the
			// chosen row.
			journal_object_sp.setAdapter(new CursorSpinnerAdapter(this,mCursor));
			journal_object_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent,
						View view, int position, long id) {
					HealthDayLog.i(TAG, "onItemSelected===position=" + position);
					// CursorAdapter.getItem moves the shared cursor and returns it, so the bean
					// must be built from it right away, before the cursor is moved again.
					Cursor cursor = (Cursor) parent.getAdapter().getItem(
							position);
					member = new MemberBean(cursor);
					
				}


				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
		}
		
		add_picture_ll = (LinearLayout)findViewById(R.id.add_picture_ll);
		mAddImageView = (ImageView)findViewById(R.id.add_img_control);
		mAddImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectDialog();//选择方式
			}
		});


		// The value read under the "android_id" key becomes the base of the photo file name.
		android_id = Settings.System.getString(getContentResolver(),
         "android_id");

     	//加上JPEG格式后缀名
     	phone_file_name = android_id+".JPEG";

	}
	private void selectDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.add_picture);

		// The list has a single entry, so the which index is not checked and any choice starts the
		// camera.
		String[] items = new String[] { getString(R.string.take_pic)};

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				camera();
				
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
	
	/**
	 * 从相册中取图片
	 */
	public void gallery() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}
	/**
	 * 从相机获取
	 */
	public void camera() {
		// When external storage is not mounted, no EXTRA_OUTPUT is added and the camera app picks
		// the destination; onActivityResult then shows a toast instead of cropping.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储

		if (hasSdcard()) {

			File tempFile_dir = new File(
					Environment.getExternalStorageDirectory() + FILEDIR);

			if (!tempFile_dir.exists()) {
				// mkdir creates only this one directory level under the storage root.
				tempFile_dir.mkdir();
			}

			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(tempFile_dir.getPath(),
							phone_file_name)));
		}
		
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Gallery results are cropped whenever data is present, whatever the resultCode; camera
		// results need RESULT_OK because the photo is in the file rather than in data.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {

			if (hasSdcard()) {

				// Rebuilds the path camera() passed as EXTRA_OUTPUT instead of reading data, since
				// the camera wrote the photo to that file.
				tempFile = new File(Environment.getExternalStorageDirectory()
						+ FILEDIR, phone_file_name);
				crop(Uri.fromFile(tempFile));
				
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
						.show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				// The crop step returns the bitmap inline under "data" because crop() sets
				// return-data to true.
				bitmap = data.getParcelableExtra("data");
				
				int childCount = add_picture_ll.getChildCount();
				// Inserts before the last child so the add-picture control stays at the end: with
				// only that control present, childCount is 1 and the new item goes to index 0. The
				// commit methods rely on this order by skipping the final child.
				add_picture_ll.addView(new ImgUploadItem(this,bitmap,add_picture_ll),childCount-1);

			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		// 启动gallery去剪辑这个照片
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Crop request: 1:1 aspect ratio scaled to 180×180 pixels, returned as a Bitmap extra
		// rather than a file.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/***
	 * 检测sdcard是否存在
	 * 
	 * @return
	 */
	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Drops pending messages, including a delayed show, so nothing runs on the handler after
		// teardown, then cancels any open dialog.
		if (mHandler!=null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler.releaseDialog();
		}
		// Closes the spinner cursor from create mode; in reply mode it was already closed in
		// onCreate.
		if(mCursor!=null){
			mCursor.close();
		}
		super.onDestroy();
	}
	
	public final MyHandler mHandler = new MyHandler(this);
	/**
	 * Static with a weak reference so queued messages don't keep the activity alive; messages are
	 * ignored once it has been collected. One dialog is created lazily and reused until dismissed.
	 */
	public static class MyHandler extends Handler {
		ProgressDialog dialog = null;
		private final WeakReference<Activity> mActivity;

		public MyHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}
		public void releaseDialog() {
			if(dialog != null){
				dialog.cancel();
				dialog=null;
			}
		}
		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				switch (msg.what) {
				case SHOW_PROGRESS_DIALOG:
					if (dialog == null) {
						dialog = new ProgressDialog(mActivity.get());
						dialog.setCancelable(true);
						dialog.setIndeterminate(false);
						dialog.setMessage("请稍后...");
					}
					dialog.show();
					break;
				case DIS_PROGRESS_DIALOG:
					// Removes a still-pending delayed show, so a response arriving within 800 ms
					// never shows the dialog at all.
					removeMessages(SHOW_PROGRESS_DIALOG);
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					break;
				case UPDATE_PROGRESS_DIALOG_MSG:
					// Both branches take the text from the MSG_CONTENT bundle entry; only a newly
					// created dialog also needs setCancelable and setIndeterminate.
					if (dialog == null) {
						String msgContent = msg.getData().getString(
								"MSG_CONTENT");
						dialog = new ProgressDialog(mActivity.get());
						dialog.setCancelable(true);
						dialog.setIndeterminate(false);
						dialog.setMessage(msgContent);
					}else{
						String msgContent = msg.getData().getString(
								"MSG_CONTENT");
						dialog.setMessage(msgContent);
					}
					
					dialog.show();
					break;

				}
			}
		}
	}
	/**
	 * 点击事件
	 * 
	 */
	@Override
	public void onClick(View v) {
	}
	/**
	 * showToast
	 * 
	 */
	@Override
	public void showToast(int resid){
		Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 提交日记
	 * 
	 */
	public void comitJournal(){
		String jString = "";
		String comment = mCommentEt.getText().toString();
		int childCount = add_picture_ll.getChildCount();
		StringBuilder sbUrl = new StringBuilder();
		ImgUploadItem iui = null;
		// Stops one short of childCount because the last child is the add-picture control, not an
		// ImgUploadItem; items with a null or empty upload path are skipped.
		for(int i=0 ; i < childCount-1 ; i++){
			iui = (ImgUploadItem) add_picture_ll.getChildAt(i);
			String iui_url = iui.mTempUploadPath;
			if(iui_url!=null && iui_url.length() > 0){
				sbUrl.append(iui_url);
				sbUrl.append("|");
			}
		}
		String mUrl = "";
		// Trims the trailing separator: paths a and b build "a|b|", sent as "a|b"; with no paths
		// the url is an empty string.
		if(sbUrl.length() > 0) {
			mUrl = sbUrl.substring(0,sbUrl.length() - 1);
		}
		// Create mode cannot proceed until a spinner row has produced a member, so a failure toast
		// is shown and nothing is sent.
		if(member == null){
			showToast(R.string.handle_fail);
			return;
		}
		try {
			// getBaseJson supplies the envelope for this request code; the journal fields go under
			// "body", with publicdate sent empty.
			JSONObject baseJson = HealthDayApplication.getBaseJson(205);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("did",member.getDid());
			jsonObject.put("imei", member.getImei());
			jsonObject.put("content", comment);
			jsonObject.put("url", mUrl);
			jsonObject.put("publicdate", "");
			baseJson.put("body", jsonObject);
			jString = baseJson.toString();
			HealthDayLog.i(TAG, "comitJournal=jsonData=" +jString);
			
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "comitJournal=" +e.toString());
			return;
		}
		
		StringEntity se = null;
		try {
			se = new StringEntity(jString,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "comitJournal=" +e.toString());
			return;
		}
		// The dialog appears only if the request is still running 800 ms later; the DIS message in
		// either callback removes the pending show.
		mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS_DIALOG, 800);
		HttpUtil.post(this,Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] response) {
				HealthDayLog.i(TAG, "=comitJournal=onSuccess====" +new String(response));
				mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
				try {
					JSONObject responseJsonObject = new JSONObject(new String(response));
					int status = responseJsonObject.getInt("status");
					// Status 0 means success and closes the screen; any other status keeps the
					// screen open with the text intact so the user can submit again.
					if(status==0){
						showToast(R.string.handle_success);
						finish();
					}else{
						showToast(R.string.handle_fail);
					}
					
				} catch (JSONException e1) {
					HealthDayLog.e(TAG, "========e1===" + e1.toString());
					// An unparseable response body shows the exception text itself in the toast.
					showToast(e1.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				HealthDayLog.i(TAG, "=comitJournal=onFailure====");
				mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
				// Network failures close the dialog and leave the screen as it was, so nothing
				// typed is lost.
				showToast(R.string.network_connect_error_txt);
			}
		});
		
	}
	
	/**
	 * 提交评论
	 * 
	 */
	public void comitJournalComment(){
		String jString = "";
		
		String comment = mCommentEt.getText().toString();
		int childCount = add_picture_ll.getChildCount();
		StringBuilder sbUrl = new StringBuilder();
		ImgUploadItem iui = null;
		// Same collection of upload paths as for a new journal, skipping the trailing add-picture
		// control.
		for(int i=0 ; i < childCount-1 ; i++){
			iui = (ImgUploadItem) add_picture_ll.getChildAt(i);
			String iui_url = iui.mTempUploadPath;
			if(iui_url!=null && iui_url.length() > 0){
				sbUrl.append(iui_url);
				sbUrl.append("|");
			}
		}
		String mUrl = "";
		if(sbUrl.length() > 0) {
			mUrl = sbUrl.substring(0,sbUrl.length() - 1);
		}
		try {
			// Same envelope as a new journal but with its own request code; the body adds
			// journalid, replyid from the intent (0 when absent) and a fixed type of 3.
			JSONObject baseJson = HealthDayApplication.getBaseJson(81);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("journalid",mJournalId);
			// member here comes from the device-id lookup done in reply mode in onCreate.
			jsonObject.put("imei", member.getImei());
			jsonObject.put("did", member.getDid());
			jsonObject.put("replyid", mReplyId);
			jsonObject.put("type", 3);
			jsonObject.put("content", comment);
			jsonObject.put("url", mUrl);
			
			baseJson.put("body", jsonObject);
			jString = baseJson.toString();
			HealthDayLog.i(TAG, "comitJournalComment json=" +jString);
			
		} catch (JSONException e) {
			HealthDayLog.e(TAG, "comitJournalComment=" +e.toString());
			return;
		}
		
		StringEntity se = null;
		try {
			se = new StringEntity(jString,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, "comitJournalComment=" +e.toString());
			return;
		}
		mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS_DIALOG, 800);
		HttpUtil.post(this,Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
HealthDayLog.i(TAG, "=comitJournalComment=onSuccess====" +new String(response));
				
				mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
				try {
					JSONObject responseJsonObject = new JSONObject(new String(response));
					int status = responseJsonObject.getInt("status");
					// Same handling as for a new journal: status 0 closes the screen, anything
					// else leaves it open.
					if(status==0){
						showToast(R.string.handle_success);
						finish();
					}else{
						showToast(R.string.handle_fail);
					}
					
				} catch (JSONException e1) {
					
					HealthDayLog.e(TAG, "========e1===" + e1.toString());
					showToast(e1.toString());
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
					HealthDayLog.i(TAG, "=comitJournalComment=onFailure====");
				mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
				showToast(R.string.network_connect_error_txt);
			}
		});
		
	}
	/**
	 * Binds the member cursor to the spinner: newView inflates a text row, and bindView builds a
	 * MemberBean from the current row and shows its full name aligned right.
	 */
	class CursorSpinnerAdapter extends CursorAdapter {
		boolean doneFlag = false;
		private LayoutInflater mFactory;

		public CursorSpinnerAdapter(Context context, Cursor c) {
			super(context, c);
			mFactory = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			TextView mTextView = (TextView) mFactory.inflate(
					R.layout.spinner_data_layout, null);
			return mTextView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			MemberBean memberBean = new MemberBean(cursor);
			TextView mTextView = (TextView) view;
			mTextView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			mTextView.setText(memberBean.getFullname());
		}
	}
	
	/**
	 * List-backed spinner adapter whose item id equals the position; getView inflates a fresh
	 * TextView each call instead of reusing convertView.
	 */
	public class MySpinnerAdapter extends BaseAdapter {
		Context mContext;
		List<String> mList;

		public MySpinnerAdapter(Context context, List<String> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView mTextView = (TextView) LayoutInflater.from(mContext)
					.inflate(R.layout.spinner_data_layout, null);
			mTextView.setText(mList.get(position));
			return mTextView;
		}

	}
	
}
