/*
 * Lets the user record how an alarm was handled and sends that record to the app server. The
 * launching Intent supplies the alarm id, device id, alarm type and alarm time; without the id,
 * device or time the screen closes at once. The user picks a handling method, a date and time and
 * writes a comment, and may attach a photo. The photo goes from gallery or camera through a 1:1
 * crop, is saved as a JPEG and is uploaded to the file server, and the returned "fileurl" is kept
 * in mTempUploadPath. comitComment checks the inputs, posts a JSON request built on
 * HealthDayApplication.getBaseJson(206), and finishes on status 0, while MyHandler shows and hides
 * a delayed progress dialog.
 */
package com.fenvitix.guardenvoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理意见
 */
public class AlarmCommentActivity extends BaseActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener{
    
    /**
     * Tag for the HealthDayLog lines that use TAG; uploadFile also logs under its own literal
     * tags.
     */
    private static final String TAG="AlarmCommentActivity";
    
    /**
     * Alarm id, device id, alarm time in milliseconds and alarm type, read from the Intent in
     * onCreate. A missing id, device or time defaults to 0 and closes the screen, while a type of
     * 0 is accepted.
     */
    private long mAlertId;
    private int mDid;
    private long mWarnningDateTime = 0;
    private int mAlertType;
    
    /**
     * The date and time labels show myCalendar's current value; the comment text becomes the
     * "content" field on submit.
     */
    TextView mDateTxt;
    TextView mTimeTxt;
    EditText mCommentEt;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Action bar: back finishes without sending, and the text menu item submits through
        // comitComment.
        View mView = initActionbar(R.layout.custom_actionbar_layout);
        TextView mTitle = (TextView)mView.findViewById(R.id.custom_actionbar_title);
        mTitle.setText(R.string.alarm_handle);
        ImageView btnBack = (ImageView)mView.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
            
        });
        TextView mABTextMenu = (TextView)mView.findViewById(R.id.custom_actionbar_menu_1);
        mABTextMenu.setText(R.string.commit);
        mABTextMenu.setVisibility(View.VISIBLE);
        mABTextMenu.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                comitComment();
            }
            
        });
        
        setContentView(R.layout.alarm_comment_layout);
        
        dateLinearLayout = (LinearLayout)findViewById(R.id.handle_date_ll);
        dateLinearLayout.setOnClickListener(this);
        mDateTxt = (TextView)findViewById(R.id.handle_date);
        timeLinearLayout = (LinearLayout)findViewById(R.id.handle_time_ll);
        timeLinearLayout.setOnClickListener(this);
        mTimeTxt = (TextView)findViewById(R.id.handle_time);
        mCommentEt = (EditText)findViewById(R.id.comment_edit);
        handle_method = (Spinner) findViewById(R.id.handle_method);
        
        // Spinner entries come from R.array.handle_method_array; the selected index, not the text,
        // is sent as "way".
        spnHandleMethodList = new ArrayList<String>();
        String[] items = getResources().getStringArray(R.array.handle_method_array);
        for(int i=0;i<items.length;i++) spnHandleMethodList.add(items[i]);
        MySpinnerAdapter adapter = new MySpinnerAdapter(AlarmCommentActivity.this,spnHandleMethodList);
        handle_method.setAdapter(adapter);
        
        // Each missing extra reads as 0; the return skips the rest of setup, so the views below
        // are never wired when the screen closes.
        mAlertId = getIntent().getLongExtra("ALERTID", 0);
        mDid = getIntent().getIntExtra("DEV_DID", 0);
        mAlertType = getIntent().getIntExtra("TYPE", 0);
        mWarnningDateTime = getIntent().getLongExtra("WARNNINGDATETIME", 0);
        if(mAlertId==0 || mDid == 0 || mWarnningDateTime == 0){
            finish();
            return ;
        }
        // myCalendar starts at the current moment; the pickers edit it and comitComment rejects a
        // value later than now.
        myCalendar = Calendar.getInstance();
        mDateTxt.setText(Util.formatDateTime(myCalendar, "yyyy-MM-dd"));
        mTimeTxt.setText(Util.formatTime(this, myCalendar));
        
        // The first photo name is "<android_id>.JPEG"; uploadFile replaces it with a timestamped
        // name on every upload.
        android_id = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
        phone_file_name = android_id + ".JPEG";
        
        mAddImageView = (ImageView)findViewById(R.id.add_picture);
        mAddImageView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                 selectDialog();
            }
            
        });
        // Preview container, shown while uploading and after a successful upload; tapping the
        // preview image asks whether to remove it.
        mUploadRL = (RelativeLayout)findViewById(R.id.upload_rl);
        mImageView= (ImageView)findViewById(R.id.upload_img);
        mImageView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                deleteDialog();
            }
            
        });
        uploadingPb = (ProgressBar) findViewById(R.id.upload_progressbar);
    }

    /**
     * Confirming hides the preview and clears mTempUploadPath to "", so a later submit sends an
     * empty "url"; nothing is sent to the file server here.
     */
    private void deleteDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.action_delete));
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
            
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mImageView.setImageBitmap(null);
                mUploadRL.setVisibility(View.GONE);
                mTempUploadPath = "";
            }
            
        });
        builder.create().show();
    }
    
    /**
     * Item 0 opens the gallery and any other item opens the camera.
     */
    private void selectDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(R.array.wearer_head_img_from, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0){
                    gallery();
                }else{
                    camera();
                }
            }
            
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
            
        });
        builder.create().show();
    }
    
    /**
     * Last cropped image taken from the crop result's "data" extra.
     */
    private Bitmap bitmap;
    /**
     * Camera output file that onActivityResult hands to the crop step.
     */
    private File tempFile;
    private ProgressBar uploadingPb;
    // 照片文件名
    private String phone_file_name = "";
    
    /**
     * Request codes that route results in onActivityResult: gallery and camera both lead to crop,
     * and only the crop result carries the bitmap that is uploaded.
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CAMERA = 1;// 从相机中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /* 照片目录 */
    private static final String FILEDIR = "/Watch/";
    
    /**
     * The gallery result is handled in onActivityResult, which crops it whenever the returned
     * Intent is non-null; resultCode is not checked there.
     */
    public void gallery() {
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }
    
    /**
     * With external storage mounted, the camera is told to write its photo to
     * FILEDIR/phone_file_name, and onActivityResult reads the same path back. mkdir creates only
     * the last directory level, so this relies on the external storage root existing.
     */
    public void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (hasSdcard()) {
            File dir = new File(Environment.getExternalStorageDirectory() + FILEDIR);// 目录
            // 文件夹是否已经存在
            if (!dir.exists()) {
                // 文件不存在则创建新文件夹
                dir.mkdir();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(dir.getPath(), phone_file_name)));
        }

        // Without mounted storage no EXTRA_OUTPUT is set, and the camera result later shows the
        // "no storage card" toast instead of cropping.
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }
    
    /**
     * Two-step chain: gallery or camera result leads to crop(), and the crop result leads to
     * uploadFile. Any other result is simply passed to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                // 得到图片的全路径
                Uri uri = data.getData();
                crop(uri);
            }

        } else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
            // 判断存储卡是否插入，插入进行转换
            if (hasSdcard()) {
                // Rebuilt from the current phone_file_name, the same field camera() used, so the
                // path matches even after uploadFile has renamed it.
                tempFile = new File(Environment.getExternalStorageDirectory()
                        + FILEDIR, phone_file_name);
                // 对相机拍照后的照片进行裁剪
                crop(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK && data != null) {
            // Any exception from the cast or from uploadFile, including file write errors, is
            // reported as an upload failure.
            try {
                bitmap = (Bitmap) data.getParcelableExtra("data");
                // 对相机和图库处理过的PHOTO进行上传
                uploadFile(bitmap);

            } catch (Exception e) {
                e.printStackTrace();
                showToast(R.string.upload_failure);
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
        // 剪裁图片Intent
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A 1:1 aspect at 180x180 with return-data true asks the crop activity to return a small
        // bitmap in the result Intent under "data" rather than a file.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("outputFormat", "JPEG");// 返回格式
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 判断sdcard是否存在
     * 
     * @return boolean
     */
    private boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts; any other state, such as read-only or removed, returns false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Message codes handled by MyHandler.handleMessage; they must stay distinct.
     */
    public static final int UPDATE_PROGRESS_DIALOG_MSG =  3;
    public static final int SHOW_PROGRESS_DIALOG =   1;
    public static final int DIS_PROGRESS_DIALOG =    2;
    
    /**
     * Holds the activity weakly, so queued messages do not keep it alive, and drops every message
     * once it is gone. Owns at most one ProgressDialog, created lazily and cleared on dismiss or
     * release.
     */
    public static class MyHandler extends Handler{

        private final WeakReference<Activity> mActivity;
        ProgressDialog dialog = null;
        public MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        /**
         * Called from onDestroy so an open dialog does not outlive the activity.
         */
        public void releaseDialog(){
            if(dialog != null) {
                dialog.cancel();
                dialog = null;
            }
        }
        
        @Override
        public void handleMessage(Message msg) {
            if(mActivity.get() == null) return ;
            String msgContent = null;
            switch(msg.what)
            {
                case SHOW_PROGRESS_DIALOG:
                    
                    // An existing dialog is reused, so repeated SHOW messages only show it again.
                    if(dialog == null) {
                        dialog = new ProgressDialog(mActivity.get());
                        dialog.setCancelable(true);
                        dialog.setIndeterminate(false); 
                        dialog.setMessage("请稍后...");
                    }
                    
                    dialog.show();

                    break;
                case DIS_PROGRESS_DIALOG:
                    
                    // Cancels a SHOW still queued by comitComment's 800 ms delay, so a reply that
                    // arrives earlier never flashes the dialog.
                    removeMessages(SHOW_PROGRESS_DIALOG);
                    
                    if(dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    
                    break;
                    
                // Creates the dialog, or retitles the existing one, with the Bundle's
                // "MSG_CONTENT" string, then shows it.
                case UPDATE_PROGRESS_DIALOG_MSG:
                    
                    if(dialog == null){
                        msgContent = msg.getData().getString("MSG_CONTENT");
                        dialog = new ProgressDialog(mActivity.get());
                        dialog.setCancelable(true);
                        dialog.setIndeterminate(false); 
                        dialog.setMessage(msgContent);
                    }
                    else{
                        msgContent = msg.getData().getString("MSG_CONTENT");
                        dialog.setMessage(msgContent);
                    }
                    
                    dialog.show();
                    
                    break;
            }
        }
    }
    
    /**
     * Created with the activity itself; comitComment and onDestroy both use it.
     */
    public final MyHandler mHandler = new MyHandler(this);
    /**
     * Writes the bitmap as a quality-100 JPEG under FILEDIR, then posts the raw bytes to
     * Util.URI_FILE_SERVER. The query carries type=1, the user id and token from preferences,
     * filetype=9 and the file length. Write errors propagate to onActivityResult's catch.
     */
    public void uploadFile(Bitmap bitmap) throws Exception {
        HealthDayLog.i("uploadFile", " ====call==="
                + Environment.getExternalStorageDirectory());
        File dir = new File(Environment.getExternalStorageDirectory()
                + FILEDIR);// 目录
        // 文件夹是否已经存在
        if (!dir.exists()) {
            // 文件不存在则创建新文件夹
            dir.mkdir();
        }
        File imgFile = new File(dir.getPath(), phone_file_name);
        HealthDayLog.i("uploadFile", " ====call===" + imgFile.getPath());
        // Removes the file under the current name: the camera photo the first time, and the
        // previous upload copy after that, because the name is replaced just below.
        if (imgFile.exists()) {
            imgFile.delete();
        }
        // Gives each upload a new name such as "<android_id>_<millis>.JPEG"; camera() also uses
        // this field, so later camera shots use that name.
        phone_file_name = android_id + "_" + new Date().getTime() + ".JPEG";
        imgFile = new File(dir.getPath(), phone_file_name);
        HealthDayLog.i("uploadFile", " ====call===" + imgFile.getPath());
        FileOutputStream strem = new FileOutputStream(imgFile);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, strem);
        try {
            strem.flush();
            HealthDayLog.i("uploadFile", " compress>>>>> OK");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                strem.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        HealthDayLog.i("uploadFile", " compress>>>>> OK");
        // Uploads only a non-empty file; otherwise mTempUploadPath becomes null, which
        // comitComment treats the same as "".
        if (imgFile.exists() && imgFile.length() > 0) {
            int uid = Util.getPrefKeyValue("use_uid", 0);
            String use_token = Util.getPrefKeyValue("use_token", "");
            FileEntity ent = new FileEntity(imgFile, "application/octet-stream");
            String useUrl = Util.URI_FILE_SERVER + "?type=1" + "&id=" + uid
                    + "&token=" + use_token + "&filetype=" + 9 + "&filesize="
                    + imgFile.length();
            // The preview container and spinner appear before the request; each callback hides the
            // spinner.
            mUploadRL.setVisibility(View.VISIBLE);
            uploadingPb.setVisibility(View.VISIBLE);
            // 不记录令牌
            HealthDayLog.i("uploadFile", " ==useUrl=====" + Util.URI_FILE_SERVER);
            HttpUtil.post(this, useUrl, ent, "application/octet-stream", new AsyncHttpResponseHandler(){

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    uploadingPb.setVisibility(View.INVISIBLE);
                    try {
                        String result = new String(responseBody);
                        JSONObject json = new JSONObject(result);
                        HealthDayLog.i(TAG, "uploadFile=" + result);
                        int status = json.getInt("status");

                        // Success needs status 0 and a "fileurl" in "body"; that URL is what
                        // comitComment sends as "url". A missing "body" makes getJSONObject throw,
                        // which lands in the catch below.
                        if (status == 0) {
                            JSONObject body = json.getJSONObject("body");
                            if (body == null || !body.has("fileurl")) {
                                showToast(R.string.upload_failure);
                                mTempUploadPath = "";
                                mUploadRL.setVisibility(View.GONE);
                            } else {
                                // The preview shows the uploaded bitmap only after the server
                                // accepts the file.
                                mTempUploadPath = body.getString("fileurl");
                                showToast(R.string.upload_successfully);
                                mImageView.setImageBitmap(bitmap);
                            }
                            
                        } else {
                            showToast(R.string.upload_failure);
                            mTempUploadPath = "";
                            mUploadRL.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        HealthDayLog.e(TAG,e.toString());
                        showToast(getString(R.string.data_parsing_exception));
                        mTempUploadPath = "";
                        mUploadRL.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                        Throwable error) {
                    // On a transport failure the preview is hidden and the stored URL cleared, so
                    // a submit will not reference this photo.
                    showToast("上传失败");
                    mTempUploadPath = "";
                    uploadingPb.setVisibility(View.INVISIBLE);
                    mUploadRL.setVisibility(View.GONE);
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // Percentage of bytes sent, for example 512 of 2048 gives 25.
                    int _progress = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                    HealthDayLog.i("上传 Progress>>>>>", bytesWritten + " / "
                            + totalSize);
                }

                @Override
                public void onRetry(int retryNo) {
                    super.onRetry(retryNo);
                }
            });
        } else {
            showToast("文件不存在");
            mTempUploadPath = null;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Clears queued messages, including a delayed SHOW, and closes any open dialog before the
     * activity is torn down.
     */
    @Override
    public void onDestroy(){
        if (mHandler!= null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.releaseDialog();
        }
        super.onDestroy();
    }

    Spinner handle_method;
    LinearLayout dateLinearLayout;
    LinearLayout timeLinearLayout;
    String mTempUploadPath = "";
    String android_id = "";
    /**
     * Each row is a new TextView inflated from spinner_data_layout with the list string; the item
     * id equals the position.
     */
    public class MySpinnerAdapter extends BaseAdapter{
        Context mContext;
        List<String> mList;
        public MySpinnerAdapter(Context context, List<String> list){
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
            TextView mTextView = (TextView)LayoutInflater.from(mContext).inflate(R.layout.spinner_data_layout, null);
            mTextView.setText(mList.get(position));
            return mTextView;
        }
        
    }
    List<String> spnHandleMethodList;
    ImageView mAddImageView;
    RelativeLayout mUploadRL;
    ImageView mImageView;
    
	/**
	 * Both pickers open on myCalendar's current value. The time picker reports to this activity's
	 * onTimeSet and follows the system 24-hour setting, while the date picker reports to mDateSet.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.handle_time_ll:
		    new TimePickerDialog(this,this,myCalendar.get(Calendar.HOUR_OF_DAY),
		            myCalendar.get(Calendar.MINUTE),DateFormat.is24HourFormat(this)).show();
			break;
		case R.id.handle_date_ll:
            new DatePickerDialog(this, mDateSet,
                    myCalendar.get(Calendar.YEAR), 
                    myCalendar.get(Calendar.MONTH), 
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		default:
			break;
		}
	}
	Calendar myCalendar;
    /**
     * Changes only year, month and day, so a time chosen earlier is kept.
     */
    DatePickerDialog.OnDateSetListener mDateSet=new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mDateTxt.setText(Util.formatDateTime(myCalendar, "yyyy-MM-dd"));
        }
        
    };
    /**
     * Changes only hour and minute; seconds and milliseconds stay at the value myCalendar had when
     * the screen opened.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        myCalendar.set(Calendar.MINUTE, minute);
       mTimeTxt.setText(Util.formatTime(this, myCalendar));
    }
    
    /**
     * Short toast for a string resource; used by the checks and the callbacks here.
     */
    @Override
    public void showToast(int resId){
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks run in order: a handling time later than now is rejected first, then at least one of
     * photo URL or comment is required. For example, an empty comment with an uploaded photo
     * passes, and a comment with no photo passes too.
     */
    public void comitComment(){
        if(myCalendar.getTimeInMillis()>(new Date().getTime())){
            showToast(R.string.handle_tip_time_set);
            return;
        }
        String comment = mCommentEt.getText().toString();
        if((mTempUploadPath == null || mTempUploadPath.length()<=0)
                && (comment == null || comment.length()<=0)){
            showToast(R.string.handle_tip_comment_set);
            return;
        }
        JSONObject baseJson;
        String jsonData ="";
        try {
            // The request envelope comes from getBaseJson(206), and the handling fields are
            // attached to it as "body".
            baseJson = HealthDayApplication.getBaseJson(206);
            JSONObject jsonO = new JSONObject();
            jsonO.put("alertid", mAlertId);
            jsonO.put("type", mAlertType);
            jsonO.put("did", mDid);
            jsonO.put("content", comment);
            jsonO.put("way", handle_method.getSelectedItemPosition());
            jsonO.put("url", mTempUploadPath);
            // Both times go out in whole seconds through integer division, for example 1234567 ms
            // becomes 1234.
            jsonO.put("intervenedate", myCalendar.getTimeInMillis()/1000);
            jsonO.put("alerttime", mWarnningDateTime/1000);
            
            baseJson.put("body", jsonO);
            
            jsonData = baseJson.toString();
            HealthDayLog.i(TAG, "comitComment=jsonData="+jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "comitComment="+e.toString());
            // A JSON build error stops the submit before any dialog or request is started.
            return;
        }
        StringEntity se;
        try {
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "comitComment="+e.toString());
            return;
        }
        // The progress dialog appears only if no reply arrives within 800 ms; both callbacks send
        // DIS_PROGRESS_DIALOG, which also cancels this pending show.
        mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS_DIALOG, 800);
        HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                HealthDayLog.i(TAG, "=comitComment=onSuccess===="+new String(responseBody));
                mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                try {
                    // Status 0 closes the screen; any other status keeps it open for another try,
                    // and a reply that is not JSON shows the exception text.
                    JSONObject jsonO = new JSONObject(new String(responseBody));
                    int status = jsonO.getInt("status");
                    if(status == 0){
                        showToast(R.string.handle_success);
                        finish();
                    }else{
                        showToast(R.string.handle_fail);
                    }
                } catch (JSONException e1) {
                    HealthDayLog.e(TAG, "========e1==="+e1.toString());
                    showToast(e1.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                HealthDayLog.i(TAG, "=comitComment=onFailure====");
                // On a network failure the dialog closes and the user stays on the screen with the
                // entered data.
                mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                showToast(R.string.network_connect_error_txt);
            }
            
        });
    }
}
