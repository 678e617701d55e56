/*
 * Runs an application form: personal details, an avatar photo, a map-picked address and a set of
 * offered services, sent to the app server. onCreate reads the stored account id, binds every
 * widget and, 800 ms later, triggers a pull-to-refresh that fetches any saved application and
 * fills the widgets from it. The avatar goes from gallery or camera to a 1:1 crop, then to a JPEG
 * upload whose returned URL is kept in a field for the later submit. The action-bar button calls
 * addApplyInfo or mdApplyInfo depending on mCurrentState, which starts from the intent's STATUS
 * extra and can be reset to 0 by the sync. Spinner choices travel as positions, and
 * handleSyncResponse maps them back with setSelection.
 */
package com.fenvitix.guardenvoy;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvitix.custom.view.CircleImageView;
import com.fenvitix.guardenvoy.adapter.MySpinnerAdapter;
import com.fenvitix.guardenvoy.fragment.BaseFragment;
import com.fenvitix.guardenvoy.location.BaiduMapPlace;
import com.fenvitix.guardenvoy.model.AccountInfo;
import com.fenvitix.guardenvoy.util.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class InputApplyDetailsActivity extends BaseActivity {
    /**
     * Tag passed to HealthDayLog by the form, submit and sync methods.
     */
    private final static String TAG = "InputApplyDetailsActivity";

    /**
     * Request codes onActivityResult uses to tell the camera, gallery, crop and map results apart;
     * they must stay distinct because the dispatch is a plain if/else chain on these values.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 剪切
    private static final int LOCATE_REQUEST = 4;// 定位
    /**
     * Name of the file the camera writes to and the camera result reads back. onCreate sets it to
     * android_id + ".JPEG", and uploadFile replaces it with a timestamped name after each upload,
     * so camera() and the camera branch of onActivityResult must both read it between those
     * points.
     */
    private String phone_file_name = "";
    String android_id = "";

    /**
     * URL returned by the latest successful avatar upload. Failed uploads set it to empty, and a
     * missing output file sets it to null; both submit methods treat null and empty the same way,
     * as "nothing uploaded".
     */
    String mTempUploadPath = "";
    /**
     * Photo URL received from the server sync; both submit methods fall back to it when no new
     * avatar was uploaded in this session.
     */
    String useUploadPath = "";

    private static final String FILEDIR = "/Watch/";
    /**
     * Fixed crop output location: crop() tells the crop activity to write here, and the crop
     * branch of onActivityResult decodes the bitmap from this same Uri, because return-data is
     * false and no bitmap comes back in the intent.
     */
    Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + FILEDIR, "tmp.jpg"));

    PullToRefreshScrollView mPTRSV;
    private File tempFile;
    private Bitmap bitmap;

    /**
     * Backing lists and adapters for the nation, native-place and education spinners; the adapters
     * are kept so the submit methods can read the selected item's text for their empty checks.
     */
    private List<String> mSpanNationList;
    private MySpinnerAdapter mSpNationAdapter;
    private List<String> mSpanPlaceList;
    private MySpinnerAdapter mSpPlaceAdapter;
    private List<String> mSpanDegreeEduList;
    private MySpinnerAdapter mSpDegreeEduAdapter;

    AccountInfo mAccountInfo;

    RelativeLayout headImgRl;
    CircleImageView mCircleImageView;// 头像
    ProgressBar uploadingPb;
    EditText realNameEt;// 姓名
    TextView borndateTxt;// 出生年月
    Spinner sexSp;// 性别
    EditText phoneEt;// 手机号
    EditText idNumberEt;// 身份证号码

    Spinner nationSP;// 民族
    Spinner nativePlaceSP;// 籍贯
    Spinner degreeEduSP;// 学历

    EditText interestsEt;// 兴趣爱好
    EditText contactEt;// 联系方式
    /**
     * Map-picked address. Besides its text, its tag holds "lat:lng", set by a map pick or by the
     * sync; both submit methods parse that tag, so text without a tag fails validation.
     */
    TextView detailedAddressEt;// 街道地址  
    /**
     * Extra address detail typed by the user; joined to the map address with "||" on submit and
     * split back out by handleSyncResponse.
     */
    EditText address_edit; //单位，小区，门牌号
    EditText workStudyUnitEt;// 工作/学习单位

    // 服务信息
    EditText specialSkillEt;
    /**
     * The six offered-service boxes. Their index order fixes the position of each flag in the
     * offering string built by getCheckService and parsed by handleSyncResponse, so reordering
     * them changes what stored strings mean.
     */
    CheckBox serviceChk[] = new CheckBox[6];
    Spinner serviceTimeSp;
    List<String> spnServiceTimeList;

    /**
     * Holds "1" to "49"; submissions send position + 1 and the sync selects value - 1.
     */
    Spinner serviceNumSp;
    List<String> spnServiceNumList;

    List<String> spnCooperateList;
    Spinner tocooperateSp;
    EditText otherEt;

    List<String> spnSexList;

    /**
     * Account id from the "userid" preference. Without it onCreate finishes and binds no widgets.
     * It fills the locked phone field and is sent as "phone" in both submit bodies.
     */
    String accountId = null;
    Button sureBtn;

    /**
     * 0 makes the action button call addApplyInfo; any other value calls mdApplyInfo. After a
     * successful modification, 1 leads to commitToCheck and any other value to TrainListActivity.
     * The button reads "next" for 0 and 2 and "modify" otherwise.
     */
    public int mCurrentState = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_apply_details);

        // A missing STATUS extra gives 0, the new-application path.
        mCurrentState = getIntent().getIntExtra("STATUS", 0);

        // 自定义ActionBar
        View actionbarView = initActionbar(R.layout.custom_actionbar_layout);
        TextView titleTxt = (TextView) actionbarView.findViewById(R.id.custom_actionbar_title);
        titleTxt.setText(R.string.apply_info_input);

        ImageView btnBack = (ImageView) actionbarView.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        TextView menuNext = (TextView) actionbarView.findViewById(R.id.custom_actionbar_menu_1);
        if (mCurrentState == 0 || mCurrentState == 2) {
            menuNext.setText(R.string.next_txt);
        } else {//修改
            menuNext.setText(R.string.modify);
        }
        menuNext.setVisibility(View.VISIBLE);
        menuNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The state is read at click time, so after a sync resets mCurrentState to 0 later
                // clicks go to addApplyInfo, while the label chosen above stays as it was.
                if (mCurrentState == 0) {//下一步或填写申请
                    addApplyInfo();
                } else {//修改
                    mdApplyInfo();
                }
            }
        });
        // Every widget setup below sits in the else branch: finish() does not leave onCreate
        // early, so the branch keeps views from being bound for a missing account.
        accountId = Util.getPrefKeyValue("userid", null);

        if (accountId == null) {
            finish();
        } else {
            // Local profile record; the submit and sync success paths update it and call
            // saveAccountInfo.
            mAccountInfo = new AccountInfo(accountId, "phone");

            // PullToRefreshScrollView
            mPTRSV = (PullToRefreshScrollView) findViewById(R.id.apply_envoy_ptrsv);
            mPTRSV.setVerticalScrollBarEnabled(true);
            // A manual pull, or the delayed setRefreshing call in autoRefresh, runs applyInfoSync
            // to reload the saved application.
            mPTRSV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    applyInfoSync();
                }
            });

            // head_image
            headImgRl = (RelativeLayout) findViewById(R.id.head_tip_rl);
            headImgRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   selectDialog();
                }
            });
            mCircleImageView = (CircleImageView) findViewById(R.id.head_img); //圆头像
            uploadingPb = (ProgressBar) findViewById(R.id.upload_progressbar);
            realNameEt = (EditText) findViewById(R.id.real_name_edit);
            borndateTxt = (TextView) findViewById(R.id.borndate);
            borndateTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the shown text so the picker opens on that date, or on today when it
                    // is empty or not parsable.
                    showClickDialog(borndateTxt.getText().toString());
                }
            });

            spnSexList = new ArrayList<String>();
            String[] sexItems = getResources().getStringArray(R.array.wearer_sex_array);
            // The list follows the array order, so the position sent as "sex" is the array index
            // and the sync's setSelection uses the same index.
            for (int i = 0; i < sexItems.length; i++) {
                spnSexList.add(sexItems[i]);
            }
            sexSp = (Spinner) findViewById(R.id.sex_sp);
            sexSp.setAdapter(new MySpinnerAdapter(this, spnSexList));

            phoneEt = (EditText) findViewById(R.id.phone_edit);
            // The phone field is locked to the account id. The sync may overwrite its text, but
            // both submit bodies send accountId, not this field.
            phoneEt.setEnabled(false);
            phoneEt.setText(accountId);
            idNumberEt = (EditText) findViewById(R.id.id_number_edit);
            nationSP = (Spinner) findViewById(R.id.nation_edit);
            String[] nationStr = getResources().getStringArray(R.array.nation);
            mSpanNationList = Arrays.asList(nationStr);
            mSpNationAdapter = new MySpinnerAdapter(this, mSpanNationList);
            nationSP.setAdapter(mSpNationAdapter);

            nativePlaceSP = (Spinner) findViewById(R.id.native_place_sp);
            mSpanPlaceList = new ArrayList<String>();
            String[] nativePlaceStr = getResources().getStringArray(R.array.native_place);
            mSpanPlaceList = Arrays.asList(nativePlaceStr);
            mSpPlaceAdapter = new MySpinnerAdapter(this, mSpanPlaceList);
            nativePlaceSP.setAdapter(mSpPlaceAdapter);

            degreeEduSP = (Spinner) findViewById(R.id.degree_edu_sp);
            String[] degreeStr = getResources().getStringArray(R.array.degree_edu);
            mSpanDegreeEduList = Arrays.asList(degreeStr);
            mSpDegreeEduAdapter = new MySpinnerAdapter(this, mSpanDegreeEduList);
            degreeEduSP.setAdapter(mSpDegreeEduAdapter);

            interestsEt = (EditText) findViewById(R.id.interests_edit);
            contactEt = (EditText) findViewById(R.id.contact_edit);
            detailedAddressEt = (TextView) findViewById(R.id.address_pca);
            detailedAddressEt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens BaiduMapPlace; its result comes back under LOCATE_REQUEST with lat,
                    // lng and address extras.
                    Intent intent = new Intent();
                    intent.setClass(InputApplyDetailsActivity.this, BaiduMapPlace.class);
                    startActivityForResult(intent, LOCATE_REQUEST);
                }
            });
            address_edit=(EditText) findViewById(R.id.address_edit);

            workStudyUnitEt = (EditText) findViewById(R.id.work_study_unit_edit);

            specialSkillEt = (EditText) findViewById(R.id.special_skill_edit);

            // Array index is the flag position: serviceChk[0] is the first entry of the offering
            // string, serviceChk[5] the last.
            serviceChk[0] = (CheckBox) findViewById(R.id.service_visit_chk);
            serviceChk[1] = (CheckBox) findViewById(R.id.service_personal_care_chk);
            serviceChk[2] = (CheckBox) findViewById(R.id.service_do_housework_chk);
            serviceChk[3] = (CheckBox) findViewById(R.id.health_monitoring_chk);
            serviceChk[4] = (CheckBox) findViewById(R.id.health_care_chk);
            serviceChk[5] = (CheckBox) findViewById(R.id.health_alert_chk);

            serviceTimeSp = (Spinner) findViewById(R.id.service_time_sp);
            String[] serviceTimeStr = getResources().getStringArray(R.array.service_time_array);
            spnServiceTimeList = new ArrayList<String>();
            for (int i = 0; i < serviceTimeStr.length; i++) {
                spnServiceTimeList.add(serviceTimeStr[i]);
            }
            serviceTimeSp.setAdapter(new MySpinnerAdapter(this, spnServiceTimeList));

            serviceNumSp = (Spinner) findViewById(R.id.service_num_sp);
            spnServiceNumList = new ArrayList<String>();
            // i runs from 1 to 49, so position p shows the number p + 1 and value v sits at
            // position v - 1.
            for (int i = 1; i < 50; i++) {
                spnServiceNumList.add(i + "");
            }
            serviceNumSp.setAdapter(new MySpinnerAdapter(this, spnServiceNumList));

            tocooperateSp = (Spinner) findViewById(R.id.tocooperate_sp);
            String[] cooperateStr = getResources().getStringArray(R.array.cooperate_array);
            spnCooperateList = new ArrayList<String>();
            for (int i = 0; i < cooperateStr.length; i++) {
                spnCooperateList.add(cooperateStr[i]);
            }
            tocooperateSp.setAdapter(new MySpinnerAdapter(this, spnCooperateList));

            otherEt = (EditText) findViewById(R.id.other_edit);

            sureBtn = (Button) findViewById(R.id.page_input_wearer_btn);
            // The in-page button is hidden; submission goes only through the action-bar item set
            // up above.
            sureBtn.setVisibility(View.INVISIBLE);

            android_id = Settings.System.getString(this.getContentResolver(),
                        Settings.System.ANDROID_ID);
            // Device ANDROID_ID prefixes every local photo file; this first name serves the first
            // camera shot, and uploadFile swaps it for a timestamped one.
            phone_file_name = android_id + ".JPEG";

            // 刷新数据
            autoRefresh();
        }
    }

    //出生年月
    public void showClickDialog(String dateString) {
        // Seeds the picker from a yyyy-MM-dd string. A null string, or a null result from
        // Util.StrToDate, falls back to today.
        Calendar mCale = Calendar.getInstance();
        Date date = null;
        if (dateString != null) {
            date = Util.StrToDate(dateString, "yyyy-MM-dd");
        }
        if (date == null) {
            date = new Date();
        }
        mCale.setTime(date);
        // Calendar.MONTH is zero-based, the same as DatePickerDialog's month argument, so the
        // value is passed on with no offset.
        DatePickerDialog dpd = new DatePickerDialog(InputApplyDetailsActivity.this, mDateSet, mCale.get(Calendar.YEAR),
                mCale.get(Calendar.MONTH), mCale.get(Calendar.DAY_OF_MONTH));

        dpd.show();
    }

    /**
     * Writes the chosen date back as yyyy-MM-dd text. m arrives zero-based, so picking 5 March
     * 1990 gives y=1990, m=2, d=5, which Calendar.MONTH reads as March.
     */
    DatePickerDialog.OnDateSetListener mDateSet = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker v, int y, int m, int d) {
            Calendar mCale = Calendar.getInstance();
            mCale.set(Calendar.YEAR, y);
            mCale.set(Calendar.MONTH, m);
            mCale.set(Calendar.DAY_OF_MONTH, d);

            long timeInMillis = mCale.getTimeInMillis();

            String dateStr = Util.formatDateTime(new Date(timeInMillis), "yyyy-MM-dd");

            borndateTxt.setText(dateStr);
        }
    };

    //选择图片
    private void selectDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
            builder.setTitle(R.string.set_head_image_txt);
            builder.setItems(R.array.wearer_head_img_from,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 of wearer_head_img_from is the gallery and any other item the
                            // camera, so the array order must match this test.
                            if (which == 0) {											//从相册中选择
                                gallery();
                            } else {
                                camera();												//调用相机拍照
                            }
                        }
                    });
            builder.setNegativeButton(android.R.string.cancel,	new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.create().show();
    }

    public void gallery() {        //选择图片
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Only the picked image's Uri is used; it goes straight to crop(), and the camera file is
        // not involved.
        intent.setType("image/*");
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }
    public void camera() {          //调用相机拍照         
        // The full-size photo goes to FILEDIR/phone_file_name only when storage is mounted; the
        // camera branch of onActivityResult repeats the same mount check before it reads that
        // file.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (hasSdcard()) {
            File fileDir = new File(Environment.getExternalStorageDirectory() + FILEDIR);
            if (!fileDir.exists()) {
                // mkdir creates only the last level; its parent is the external storage root.
                fileDir.mkdir();
            }
            // The camera branch of onActivityResult rebuilds this exact path from phone_file_name,
            // so the field must not change between this call and that result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileDir.getPath(), phone_file_name)));
        }
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CAMERA
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The location, camera and crop branches check resultCode. The gallery branch goes ahead
        // whenever data is non-null.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // 从相册返回的数据
            if (data != null) {
                // 得到图片的全路径
                Uri uri = data.getData();
                // The gallery Uri is cropped in place of a file copy; the cropped result is
                // written to imageUri.
                crop(uri);
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // 从相机返回的数据
            if (hasSdcard()) {						// 判断存储卡不为空
                // Same directory and name that camera() passed as EXTRA_OUTPUT, so this points at
                // the photo just taken.
                tempFile = new File(Environment.getExternalStorageDirectory() + FILEDIR, phone_file_name);
                crop(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) {        //图片剪切
            try {
                HealthDayLog.i("uploadFile", " ===PHOTO_REQUEST_CUT==");
                // A cancelled crop leaves the shown avatar and mTempUploadPath as they were.
                if (resultCode == Activity.RESULT_OK && imageUri != null) {
                    // 取得之前定好的路径
                    bitmap = decodeUriAsBitmap(imageUri);
                    if (bitmap != null) {
                    // uploadFile may throw on file writing. The catch below logs this and shows a toast.
                    uploadFile(bitmap);
                    } else {
                        Toast.makeText(this, "图片剪切失败", Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                showToast(R.string.upload_failure);
            }
        } else if (requestCode == LOCATE_REQUEST) { //百度地图
            if (resultCode == Activity.RESULT_OK) {
                // -999 marks a missing extra; real latitude and longitude lie within ±180, so it
                // cannot clash with a real value.
                double lat = data.getDoubleExtra("LatLng_lat", -999);
                double lng = data.getDoubleExtra("LatLng_lng", -999);
                String addr = data.getStringExtra("LocateAddr");
                if (lat != -999 && lng != -999 && addr != null && addr.length() > 0) {
                    detailedAddressEt.setText(addr);
                    // Stores the coordinates as "lat:lng"; for example 30.5 and 114.3 give
                    // "30.5:114.3", which both submit methods split at the first colon.
                    detailedAddressEt.setTag(lat + ":" + lng);
                } else {
                    Toast.makeText(this, "获取地址失败，请重试！", Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 剪裁图片
     * @param imgUri   要裁剪的图片的Uri
     */
    private void crop(Uri imgUri) {


        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT

        Intent intent = new Intent("com.android.camera.action.CROP");
        // Asks a crop activity for a square crop (aspect 1:1) scaled to 180x180 and saved as JPEG.
        intent.setDataAndType(imgUri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY是裁剪图片宽高
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);

        // 指定剪切图像的Uri
        File fileDir = new File(Environment.getExternalStorageDirectory() + FILEDIR);
        // The crop activity writes into FILEDIR, so the directory is created here; for a gallery
        // image this is the first step that may need it.
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // With return-data false, the bitmap is not carried back in the result intent; the crop
        // branch decodes imageUri instead.
        intent.putExtra("return-data", false);
        
        

        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }
 
    /**
     * Opens the Uri through the ContentResolver and decodes it. Returns null if the file cannot be
     * opened or BitmapFactory cannot decode the bytes, and the finally block closes the stream on
     * every path.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * 判断sdcard是否被挂载
     */
    private boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false, because photos are written
        // to this storage.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }


    @Override
    protected void onStart() {
        // The lifecycle callbacks only log before calling the superclass.
        HealthDayLog.d(TAG, "-->onStart");
        super.onStart();
    }

    
    @Override
    protected void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        
        super.onResume();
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
     * Used only by autoRefresh, to post the delayed refresh.
     */
    public final BaseFragment.MyHandler mHandler = new BaseFragment.MyHandler(this);

    /**
     * 延迟0.8秒后自动刷新
     */
    public void autoRefresh() {
        // After 800 ms, setRefreshing(true) shows the refresh header and fires the
        // OnRefreshListener set in onCreate, which runs applyInfoSync.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPTRSV.setRefreshing(true);
            }
        }, 800);
    }

    /**
     * 停止刷新
     */
    public void onRefreshComplete() {
        // Called from both the success and failure callbacks of applyInfoSync, so the header
        // closes whichever way the request ends.
        mPTRSV.onRefreshComplete();
    }

    /**
     * Writes the cropped bitmap to a new JPEG under FILEDIR and posts its bytes to the file
     * server; a returned fileurl becomes mTempUploadPath and the avatar view shows the bitmap.
     */
    public void uploadFile(final Bitmap bitmap) throws Exception {
        HealthDayLog.i("uploadFile", " ====call===" + Environment.getExternalStorageDirectory());
        File fileDir = new File(Environment.getExternalStorageDirectory() + FILEDIR);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        // Deletes the file under the current name first: the camera shot on the first upload, or
        // the previous upload's file later on. Only the newest upload file is kept.
        File file0 = new File(fileDir.getPath(), phone_file_name);
        HealthDayLog.i("uploadFile", " ====call===" + file0.getPath());
        
        if (file0.exists() == true) {
            file0.delete();
        }
        // New name is android_id + "_" + current milliseconds + ".JPEG". camera() and the camera
        // result then use this name for the next shot, and the next upload deletes it.
        phone_file_name = android_id + "_" + new Date().getTime() + ".JPEG";
        File file = new File(fileDir.getPath(), phone_file_name);
        HealthDayLog.i("uploadFile", " ====call===" + file.getPath());

        FileOutputStream fout = null;
        fout = new FileOutputStream(file);
        
        // 压缩图片成100%的jpeg格式并将数据输出流
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
        try {
            fout.flush();
            HealthDayLog.i("uploadFile", " compress>>>>> OK");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        HealthDayLog.i("uploadFile", " compress>>>>> OK");
        // Only a non-empty file is sent. Otherwise mTempUploadPath becomes null, which the submit
        // checks treat like empty.
        if ((file.exists() == true) && file.length() > 0) {

            int use_uid = Util.getPrefKeyValue("use_uid", 0);
            String use_token = Util.getPrefKeyValue("use_token", "");
            FileEntity entitys = new FileEntity(file, "application/octet-stream");
            // The query carries use_uid and use_token from preferences, a fixed file-type code and
            // the byte count; for example a 24576-byte file adds filesize=24576.
            String useUrl = Util.URI_FILE_SERVER + "?type=1&id=" + use_uid + "&token=" + use_token + "&filetype="
                    + 6 + "&filesize=" + file.length();

            // The progress bar is hidden again in both onSuccess and onFailure.
            uploadingPb.setVisibility(View.VISIBLE);
            HealthDayLog.i("uploadFile", " ==useUrl=====" + Util.URI_FILE_SERVER);
            HttpUtil.post(this, useUrl, entitys, "application/octet-stream", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    uploadingPb.setVisibility(View.INVISIBLE);
                    try {
                        String rebytejson = new String(responseBody);
                        JSONObject jsonObject = new JSONObject(rebytejson);
                        HealthDayLog.i(TAG, "uploadFile=" + rebytejson);
                        int status = jsonObject.getInt("status");
                        // Only status 0 with a fileurl in body counts as success. The avatar then
                        // shows the local bitmap, not a download of the returned URL.
                        if (status == 0) {
                            
                            JSONObject dataJsonObject = jsonObject.getJSONObject("body");
                            if (dataJsonObject.has("fileurl")) {
                                mTempUploadPath = dataJsonObject.getString("fileurl");
                                
                                showToast(R.string.upload_successfully);

                                mCircleImageView.setImageBitmap(bitmap);
                            } else {
                                showToast(R.string.upload_failure);
                                mTempUploadPath = "";
                                
                            }
                        } else {
                            showToast(R.string.upload_failure);
                            mTempUploadPath = "";
                            
                        }
                    } catch (Exception e) {
                        HealthDayLog.e(TAG, e.toString());
                        showToast(getString(R.string.data_parsing_exception));
                        mTempUploadPath = "";
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    showToast("上传失败");
                    mTempUploadPath = "";
                    uploadingPb.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // Percentage sent, worked in double so integer division does not truncate: 512
                    // of 2048 gives 25.
                    int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                    HealthDayLog.i("上传 Progress>>>>>", bytesWritten + " / " + totalSize);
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

    /**
     * One flag per box in array order, each followed by ';'. Boxes 0 and 3 checked give
     * "1;0;0;1;0;0;". The submit methods reject a string with no "1", meaning no service chosen.
     */
    public String getCheckService() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < serviceChk.length; i++) {
            sb.append(serviceChk[i].isChecked() ? "1;" : "0;");
        }
        return sb.toString();
    }
    /**
     * 填写申请信息
     */
    private void addApplyInfo() {
        // 姓名
        final String fullname = realNameEt.getText().toString();
        // Fields are checked top to bottom; the first failing one shows a toast and returns, so
        // nothing is sent until every check passes.
        if (fullname == null || fullname.equals("")) {
            showToast(getString(R.string.please_input) + " " + getString(R.string.real_name));
            return;
        }

        // 出生年月
        final String borndate = borndateTxt.getText().toString();
        if (borndate == null || borndate.equals("")) {
            showToast(getString(R.string.please_input) + " " + getString(R.string.born_date));
            return;
        }

        //身份证验证
        final String idnumber = idNumberEt.getText().toString();
        // Only the length is checked: exactly 18 characters, whatever they are.
        if (idnumber == null || idnumber.length() != 18) {
            showToast(getString(R.string.please_input_right) + " " + getString(R.string.id_number));
            return;
        }

        //头像验证
        if ((mTempUploadPath == null || mTempUploadPath.equals(""))
                && (useUploadPath == null || useUploadPath.equals(""))) {
            showToast(R.string.please_upload_head);
            return;
        }
        // Either a new upload or the synced photo satisfies the avatar rule. When only the synced
        // photo exists, its URL is copied into mTempUploadPath, so the body and the saved account
        // both use it.
        if (mTempUploadPath == null || mTempUploadPath.equals("")) {
            mTempUploadPath = useUploadPath;
        }

        //民族
        String nation = mSpNationAdapter.getItem(nationSP.getSelectedItemPosition());
        // The item text is used only for this empty check; the body sends the spinner position
        // instead.
        if (nation == null || nation.equals("")) {
            showToast(getString(R.string.please_input) + " " + getString(R.string.nation));
            return;
        }

        // 籍贯
        mSpPlaceAdapter.getItem(nativePlaceSP.getSelectedItemPosition());
        // As with nation, the text is only checked for empty and the position is what gets sent.
        String origo = mSpPlaceAdapter.getItem(nativePlaceSP.getSelectedItemPosition());
        if (origo == null || origo.equals("")) {
            showToast(getString(R.string.please_input) + " " + getString(R.string.native_place));
            return;
        }

        // 学历
        final String education = mSpDegreeEduAdapter.getItem(degreeEduSP.getSelectedItemPosition());
        if (education == null || education.equals("")) {
            showToast(getString(R.string.please_input) + " " + getString(R.string.degree_edu));
            return;
        }

        // 兴趣
        final String interest = interestsEt.getText().toString();
        if (interest == null || interest.equals("")) {
            showToast(getString(R.string.please_input) + " " + getString(R.string.interests));
            return;
        }

        // 工作/学校单位
        final String unit = workStudyUnitEt.getText().toString();
        if (unit == null || unit.equals("")) {
            showToast(getString(R.string.please_input) + " " + getString(R.string.work_study_unit));
            return;
        }

        // 联系方式
        final String contact = contactEt.getText().toString();
        if (contact == null || contact.equals("")) {
            showToast(getString(R.string.please_input) + " " + getString(R.string.email_or_other_contacts));
            return;
        }

        // 详细地址
        String fulladdress = detailedAddressEt.getText().toString();
        if (fulladdress == null || fulladdress.equals("")) {
            showToast(getString(R.string.please_input) + " " + getString(R.string.detailed_address));
            return;
        }
        // The tag exists only after a map pick or a sync. Address text without coordinates fails
        // with the same prompt as an empty address.
        String latlng = (String) detailedAddressEt.getTag(); //纬经度
        if (latlng == null) {
            showToast(getString(R.string.please_input) + " " + getString(R.string.detailed_address));
            return;
        }
        // Splits at the first colon: "30.5:114.3" gives index 4, so lat is "30.5" and lng is
        // "114.3".
        int index = latlng.indexOf(":");
        double mLat = Double.parseDouble(latlng.substring(0, index));
        double mLng = Double.parseDouble(latlng.substring(index + 1));

        String detailAddress = address_edit.getText().toString(); //都转字符串
        if (detailAddress!=null && detailAddress.length()>0) {
            // The map address and the typed detail are stored as one string: "Main St" and "Room
            // 3" become "Main St||Room 3". handleSyncResponse splits at the first "||".
            fulladdress = fulladdress + "||" + detailAddress;
        }

        //专长
        String specialty = specialSkillEt.getText().toString();
        if (specialty == null || specialty.equals("")) {
            showToast(getString(R.string.please_input) + " " + getString(R.string.special_skill));
            return;
        }

        //提供服务
        String offering = getCheckService();
        // Rejects a submit where no box is checked, since the string then holds only "0;" entries.
        if (!offering.contains("1")) {              
            showToast(R.string.please_select_supply_service);
            return;
        }

        // Sex goes as the spinner position, the same index the sync passes back to setSelection.
        final int sex = sexSp.getSelectedItemPosition();

        String jsonData = "";
        try {
            // Base envelope from HealthDayApplication with code 46; mdApplyInfo uses 155 and
            // applyInfoSync 75. Each body is added under "body".
            JSONObject baseJson = HealthDayApplication.getBaseJson(46);

            JSONObject bodyJson = new JSONObject();
            bodyJson.put("fullname", fullname);
            bodyJson.put("photo", mTempUploadPath);
            bodyJson.put("sex", sex);
            bodyJson.put("birthdate", borndate);
            bodyJson.put("idnumber", idnumber);

            // nation, origo and education are sent as positions in their resource arrays, not as
            // text, so reordering those arrays changes the meaning of stored values.
            bodyJson.put("nation",nationSP.getSelectedItemPosition());
            bodyJson.put("origo",nativePlaceSP.getSelectedItemPosition());
            bodyJson.put("province", education);
            bodyJson.put("city", education);
            bodyJson.put("area", education);
            bodyJson.put("education",degreeEduSP.getSelectedItemPosition());
            bodyJson.put("interest", interest);
            bodyJson.put("phone", accountId);
            bodyJson.put("unit", unit);
            bodyJson.put("contact", contact);
            bodyJson.put("fulladdress", fulladdress);
            bodyJson.put("lat", mLat);
            bodyJson.put("lng", mLng);
            bodyJson.put("specialty", specialty);
            bodyJson.put("offering", offering);

            int time = serviceTimeSp.getSelectedItemPosition();
            bodyJson.put("time", time);

            // Position 0 holds "1", so the number sent matches the number shown: position 4 sends
            // 5.
            int oldnum = serviceNumSp.getSelectedItemPosition() + 1;
            bodyJson.put("oldnum", oldnum);

            int tocooperate = tocooperateSp.getSelectedItemPosition();
            bodyJson.put("tocooperate", tocooperate);

            bodyJson.put("other", otherEt.getText().toString());

            baseJson.put("body", bodyJson);
            jsonData = baseJson.toString();
            HealthDayLog.i(TAG, "addApplyInfo==jsonData==" + jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        StringEntity se = null;
        try {
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        // Posted as UTF-8 JSON to the app server; a reply status of 0 is the only success case.
        HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseStr = new String(responseBody);
                HealthDayLog.i(TAG, "addApplyInfo==onSuccess====" + responseStr);

                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    int status = jsonObject.getInt("status");
                    // On success the local account record is updated and saved, userStatus 2 is
                    // stored, and TrainListActivity opens. Other statuses, a parse error or a
                    // network failure only log and show nothing.
                    if (status == 0) {

                        mAccountInfo.setName(fullname);
                        mAccountInfo.setSex(sex);
                        mAccountInfo.setHead(mTempUploadPath);
                        mAccountInfo.setIdnumber(idnumber);
                        mAccountInfo.setFullname(fullname);
                        mAccountInfo.setBirthdate(borndate);

                        mAccountInfo.saveAccountInfo();

                        // 存储用户状态
                        Util.setPrefKeyValue("userStatus", 2);
                        gotoNextPage();
                    }
                } catch (JSONException e1) {
                    HealthDayLog.e(TAG, "===addApplyInfo=====e1===" + e1.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HealthDayLog.i(TAG, "=addApplyInfo=onFailure====");
            }
        });

    }
    /**
     * Starts TrainListActivity without finishing this one, so Back returns to the form.
     */
    public void gotoNextPage() {
        Intent intent = new Intent();
        intent.setClass(this, TrainListActivity.class);
        startActivity(intent);
    }
     
    /**
     * 修改申请信息
     */
    private void mdApplyInfo() {
        // 姓名
        final String fullname = realNameEt.getText().toString();
        // Same checks and body as addApplyInfo, with two differences: nation and native place are
        // not checked for empty text, and the base code is 155.
        if (fullname == null || fullname.equals("")) {
            showToast(getString(R.string.please_input) + " " + getString(R.string.real_name));
            return;
        }
 
        // 出生年月
        final String borndate = borndateTxt.getText().toString();
        if (borndate == null || borndate.equals("")) {
            showToast(getString(R.string.please_input) + " " + getString(R.string.born_date));
            return;
        }

        //身份证验证
        final String idnumber = idNumberEt.getText().toString();
        if (idnumber == null || idnumber.length() != 18) {
            showToast(getString(R.string.please_input_right) + " " + getString(R.string.id_number));
            return;
        }

        //头像验证
        if ((mTempUploadPath == null || mTempUploadPath.equals(""))
                && (useUploadPath == null || useUploadPath.equals(""))) {
            showToast(R.string.please_upload_head);
            return;
        }
        // As in addApplyInfo, the synced photo URL stands in when nothing new was uploaded.
        if (mTempUploadPath == null || mTempUploadPath.equals("")) {
            mTempUploadPath = useUploadPath;
        }
        
        // 学历
        final String education = mSpDegreeEduAdapter.getItem(degreeEduSP.getSelectedItemPosition());
        if (education == null || education.equals("")) {
            showToast(getString(R.string.please_input) + " " + getString(R.string.degree_edu));
            return;
        }

        // 兴趣
        final String interest = interestsEt.getText().toString();
        if (interest == null || interest.equals("")) {
            showToast(getString(R.string.please_input) + " " + getString(R.string.interests));
            return;
        }

        // 工作/学校单位
        final String unit = workStudyUnitEt.getText().toString();
        if (unit == null || unit.equals("")) {
            showToast(getString(R.string.please_input) + " " + getString(R.string.work_study_unit));
            return;
        }

        // 联系方式
        final String contact = contactEt.getText().toString();
        if (contact == null || contact.equals("")) {
            showToast(getString(R.string.please_input) + " " + getString(R.string.email_or_other_contacts));
            return;
        }

        // 详细地址
        String fulladdress = detailedAddressEt.getText().toString();
        if (fulladdress == null || fulladdress.equals("")) {
            showToast(getString(R.string.please_input) + " " + getString(R.string.detailed_address));
            return;
        }
        String latlng = (String) detailedAddressEt.getTag(); //纬经度
        if (latlng == null) {
            showToast(getString(R.string.please_input) + " " + getString(R.string.detailed_address));
            return;
        }
        int index = latlng.indexOf(":");
        // Logs the raw tag and both halves before parsing, so a bad tag can be seen in the log.
        HealthDayLog.i(TAG, "mdApplyInfo==latlng===="+latlng+", lat="+latlng.substring(0, index)+", lng="+latlng.substring(index + 1));
        double mLat = Double.parseDouble(latlng.substring(0, index));
        double mLng = Double.parseDouble(latlng.substring(index + 1));

        String detailAddress = address_edit.getText().toString(); //都转字符串
        if (detailAddress!=null && detailAddress.length()>0) {
            fulladdress = fulladdress + "||" + detailAddress;
        }

        //专长
        String specialty = specialSkillEt.getText().toString();
        if (specialty == null || specialty.equals("")) {
            showToast(getString(R.string.please_input) + " " + getString(R.string.special_skill));
            return;
        }

        //提供服务
        final String offering = getCheckService();
        // Same rule as addApplyInfo: at least one service box must be checked.
        if (!offering.contains("1")) {
            showToast(R.string.please_select_supply_service);
            return;

        }

        // 性别
        final int sex = sexSp.getSelectedItemPosition();

        //民族
        int nation = nationSP.getSelectedItemPosition();

        // 籍贯
        int origo = nativePlaceSP.getSelectedItemPosition();

        // 学历
        int degree = degreeEduSP.getSelectedItemPosition();
 
        String jsonData = "";
        try {
            JSONObject baseJson = HealthDayApplication.getBaseJson(155);

            JSONObject bodyJson = new JSONObject();
            bodyJson.put("fullname", fullname);
            bodyJson.put("photo", mTempUploadPath);
            bodyJson.put("sex", sex);
            bodyJson.put("birthdate", borndate);
            bodyJson.put("idnumber", idnumber);

            bodyJson.put("nation",nation);
            bodyJson.put("origo",origo);
            bodyJson.put("province", education);
            bodyJson.put("city", education);
            bodyJson.put("area", education);

            bodyJson.put("education",degree);

            bodyJson.put("interest", interest);
            bodyJson.put("phone", accountId);
            bodyJson.put("unit", unit);
            bodyJson.put("contact", contact);
            bodyJson.put("fulladdress", fulladdress);
            bodyJson.put("lat", mLat);
            bodyJson.put("lng", mLng);
            bodyJson.put("specialty", specialty);
            bodyJson.put("offering", offering);

            int time = serviceTimeSp.getSelectedItemPosition();
            bodyJson.put("time", time);

            int oldnum = serviceNumSp.getSelectedItemPosition() + 1;
            bodyJson.put("oldnum", oldnum);

            int tocooperate = tocooperateSp.getSelectedItemPosition();
            bodyJson.put("tocooperate", tocooperate);

            bodyJson.put("other", otherEt.getText().toString());

            baseJson.put("body", bodyJson);
            jsonData = baseJson.toString();
            HealthDayLog.i(TAG, "addApplyInfo==jsonData==" + jsonData);
        } catch (JSONException e) {

            e.printStackTrace();
            return;
        }

        StringEntity se = null;
        try {
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
            return;
        }

        HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseStr = new String(responseBody);
                HealthDayLog.i(TAG, "mdApplyInfo==onSuccess====" + responseStr);

                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    int status = jsonObject.getInt("status");
                    // Success shows a toast and refreshes the saved account, then routes on
                    // mCurrentState: 1 calls commitToCheck, any other value opens
                    // TrainListActivity. A non-zero status is shown as its bare number.
                    if (status == 0) {
                        showToast(R.string.modify_success);
                        mAccountInfo.setName(fullname);
                        mAccountInfo.setSex(sex);
                        mAccountInfo.setHead(mTempUploadPath);
                        mAccountInfo.setIdnumber(idnumber);
                        mAccountInfo.setFullname(fullname);
                        mAccountInfo.setBirthdate(borndate);

                        mAccountInfo.saveAccountInfo();
                        
                        if (mCurrentState == 1) {  //去审核页面
                            commitToCheck();
                        } else {
                            gotoNextPage();
                        }
                    } else {
                        showToast(status + "");
                    }
                } catch (JSONException e1) {
                    showToast(e1.toString());
                    HealthDayLog.e(TAG, "===mdApplyInfo=====e1===" + e1.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HealthDayLog.i(TAG, "=mdApplyInfo=onFailure====");
                // Unlike addApplyInfo, a network failure here shows a toast.
                showToast(R.string.network_connect_error_txt);
            }
        });

    }
    
    /**
     * Asks for the saved application of use_uid (0 if the preference is unset) with base code 75;
     * runs from the pull-to-refresh listener.
     */
    private void applyInfoSync() {
        String jsonData = "";
        try {
            JSONObject baseJson = HealthDayApplication.getBaseJson(75);

            JSONObject bodyJson = new JSONObject();
            int use_uid = Util.getPrefKeyValue("use_uid", 0);
            bodyJson.put("uid", use_uid);

            baseJson.put("body", bodyJson);

            jsonData = baseJson.toString();
            HealthDayLog.i(TAG, "applyInfoSync==jsonData====" + jsonData);
        } catch (JSONException e) {

            e.printStackTrace();
            return;
        }
        StringEntity se = null;
        try {
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
            return;
        }

        HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The header is stopped before parsing, so a parse error cannot leave it spinning.
                onRefreshComplete();
                String responseStr = new String(responseBody);
                HealthDayLog.i(TAG, "applyInfoSync==onSuccess====" + responseStr);

                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    int  status= jsonObject.getInt("status");
                    if (status == 0) {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("body");
                        handleSyncResponse(dataJsonObject);
                    } else {
                        // Status -1 resets mCurrentState to 0, so the next click goes to
                        // addApplyInfo; other non-zero codes are shown as numbers.
                        if (status == -1) {
                           mCurrentState = 0;
                        } else {
                            showToast(status + "");
                        }
                    }
                } catch (JSONException e1) {
                    showToast(e1.toString());
                    HealthDayLog.e(TAG, "========e1===" + e1.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HealthDayLog.i(TAG, "=livingHabitSync=onFailure====");
                showToast(R.string.network_connect_error_txt);
                onRefreshComplete();
            }
        });
    }

    /**
     * 更新本地存储并刷新界面
     * @param jsonObject
     */
public void handleSyncResponse(JSONObject jsonObject) {
        // Copies each field of the sync body into its widget, then into the saved account. Each
        // getString throws JSONException when its key is absent, jumping to the catch and leaving
        // later fields unset. The values read and dropped (envoyid, account, savedate) still need
        // their keys present.
        try {

            // 申请人id
            jsonObject.getString("envoyid");
            jsonObject.getString("account");

            // 姓名
            String fullname = jsonObject.getString("fullname");
            realNameEt.setText(fullname);
            // 头像
            String photo = jsonObject.getString("photo");
            // Kept as the fallback avatar URL for both submit methods.
            useUploadPath = photo;
            ImageUtil.getInstance().loadImage(this, useUploadPath, mCircleImageView);

            //出生年月
            String birthdate = jsonObject.getString("birthdate");
            borndateTxt.setText(birthdate);

            //身份证
            String idnumber = jsonObject.getString("idnumber");
            idNumberEt.setText(idnumber);

            // 民族
            String nation = jsonObject.getString("nation");
            // Stored positions select spinner rows directly, so they must fall within the ranges
            // of the resource arrays.
            nationSP.setSelection(Integer.parseInt(nation));

            // 籍贯
            String origo = jsonObject.getString("origo");
            nativePlaceSP.setSelection(Integer.parseInt(origo));

            // 学历
            String education = jsonObject.getString("education");
            degreeEduSP.setSelection(Integer.parseInt(education));

            // 兴趣
            String interest = jsonObject.getString("interest");
            interestsEt.setText(interest);

            // 手机
            String phone = jsonObject.getString("phone");
            phoneEt.setText(phone);

            // 工作/学习单位
            String unit = jsonObject.getString("unit");
            workStudyUnitEt.setText(unit);

            // 联系方式
            String contact = jsonObject.getString("contact");
            contactEt.setText(contact);
 
            // 详细地址
            String fulladdress = jsonObject.getString("fulladdress");
            if (fulladdress != null) {
                // Splits at the first "||": "Main St||Room 3" gives "Main St" and "Room 3".
                // Without the marker the whole string goes to the map-address view, and the detail
                // field keeps its old text.
                int indexDiv = fulladdress.indexOf("||");
                if (indexDiv >= 0) {
                    detailedAddressEt.setText(fulladdress.substring(0, indexDiv));
                    address_edit.setText(fulladdress.substring(indexDiv + 2));
                } else {
                    detailedAddressEt.setText(fulladdress);
                }
            }

            String lat = jsonObject.getString("lat");
            String lng = jsonObject.getString("lng");
            // Restores the "lat:lng" tag, so a later submit passes the coordinate check without a
            // new map pick.
            detailedAddressEt.setTag(lat + ":" + lng);

            // 特长
            String specialty = jsonObject.getString("specialty");
            specialSkillEt.setText(specialty);

            // 提供的服务
            String offering = jsonObject.getString("offering");
            if (offering != null) {
                // split drops trailing empty strings, so "1;0;0;1;0;0;" yields six entries, and
                // box i is set from entry i. With a shorter list, the boxes past its end keep
                // their state.
                String chkRes[] = offering.split(";");
                for (int i=0; i<chkRes.length; i++) {
                    if ("1".equals(chkRes[i])) {
                        serviceChk[i].setChecked(true);
                    } else {
                        serviceChk[i].setChecked(false);
                    }
                }
            }
            
            
            String sex = jsonObject.getString("sex");
            String time = jsonObject.getString("time");
            String oldnum = jsonObject.getString("oldnum");
            String tocooperate = jsonObject.getString("tocooperate");
            String other = jsonObject.getString("other");
            otherEt.setText(other);
            int _sex = 0;
            int _time = 0;
            int _oldnum = 0;
            int _tocooperate = 0;
            // Parsed in order: the first non-numeric value stops the remaining selections. If sex
            // itself fails, _sex stays 0, and that is the value the saved account gets.
            try {
                _sex = Integer.parseInt(sex);
                sexSp.setSelection(_sex);
                _time = Integer.parseInt(time);
                serviceTimeSp.setSelection(_time);
                _oldnum = Integer.parseInt(oldnum);
                // A stored value of 5 selects position 4, the "5" entry.
                serviceNumSp.setSelection(_oldnum - 1);
                _tocooperate = Integer.parseInt(tocooperate);
                tocooperateSp.setSelection(_tocooperate);
            } catch (NumberFormatException e) {
                HealthDayLog.e(TAG, "====" + e.toString());
            }

            jsonObject.getString("savedate");

            // The account record gets the synced values, with the parsed sex index, and is saved.
            mAccountInfo.setName(fullname);
            mAccountInfo.setSex(_sex);
            mAccountInfo.setHead(photo);
            mAccountInfo.setIdnumber(idnumber);
            mAccountInfo.setFullname(fullname);
            mAccountInfo.setBirthdate(birthdate);
            mAccountInfo.saveAccountInfo();
        } catch (JSONException e1) {
            showToast(getString(R.string.data_parsing_exception) + e1.toString());
            HealthDayLog.e(TAG, "========e1===" + e1.toString());
        }
    }

    /**
     * 提交审核
     */
    public synchronized void commitToCheck() {
        // Sends only {"account": id} to a fixed check endpoint, with no base envelope and no
        // charset given to StringEntity. A string status of "1" stores data.status as the new
        // userStatus and closes the activity. Other statuses are shown as toasts, and an empty
        // body does nothing.
        final String accountId = Util.getPrefKeyValue("userid", null);
        // 生成json对象
        String jsonData;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("account", accountId);
            jsonData = jsonObject.toString();
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "==make json data error==>" + e.toString());
            return;
        }

        // 生成StringEntity
        StringEntity se = null;
        try {
            se = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
            return;
        }
        HealthDayLog.i(TAG, "==commitResult==post======>");
        HttpUtil.post(this, "http://203.0.113.5/apk/e1/examine.php", se, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody.length > 0) {
                    String rebytejson = new String(responseBody);
                    HealthDayLog.i(TAG, "==onSuccess====" + rebytejson);
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        String status = jsonObject.getString("status");
                        // Here status is compared as the string "1", unlike the numeric 0 that the
                        // app-server replies use.
                        if ("1".equals(status)) {
                            JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                            Util.setPrefKeyValue("userStatus",
                                    Integer.parseInt(dataJsonObject.getString("status")));
                            // Closing the form ends this flow; the updated userStatus preference
                            // is what the rest of the app reads next.
                            finish();
                        } else {
                            showToast(status);
                        }
                    } catch (Exception e1) {
                        showToast(e1.toString());
                        HealthDayLog.e(TAG, "========e1===" + e1.toString());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HealthDayLog.i(TAG, "==onFailure====" + error.toString());
                showToast(R.string.network_connect_error_txt);
            }
        });
    }
 

}
