/*
 * Shows one daily report for a wearer. The report row and the matching member are read through
 * HealthControl, and a header with the member's photo, name, sex, age, height and weight is
 * followed by one DailyViewItem per report section. The report is found by the "daily_ID" extra
 * or, when that is 0, by the "DEVICEID" and "DATETIME" extras. Missing keys, an empty result or an
 * unknown member finish the activity. The back arrow and the back key both go through backToWhere,
 * which returns to DailyReportListActivity only when the screen was opened by device and time.
 */
package com.fenvitix.guardenvoy;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.os.Environment;

import com.fenvitix.custom.view.DailyViewItem;
import com.fenvitix.guardenvoy.bean.DailyReport;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.healthdb.HealthControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DailyReportActivity extends BaseActivity {
    private static final String TAG = "DailyReportActivity";
    /**
     * Reused for the report query and then for the member query; each cursor is closed right after
     * its first row is read.
     */
    private Cursor mCursor;

    ImageView headImage;
    TextView wearerInfo1;
    TextView wearerInfo2;

    TextView dailyTipDate;
    private LinearLayout dailyLayout;

    DailyReport dailyReport = null;

    MemberBean wearer = null;
    
    String mDeviceId;
    
    /**
     * Keys taken from the launching intent, where 0 or null means the extra was absent.
     */
    long mId = 0;
    long mDateTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        View view = initActionbar(R.layout.custom_actionbar_layout);
        TextView customTitle = (TextView) view.findViewById(R.id.custom_actionbar_title);
        customTitle.setText(R.string.daily_push);
        ImageView btnBack = (ImageView) view.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                backToWhere();
            }
        });
        
        setContentView(R.layout.daily_report_layout);
        dailyLayout = (LinearLayout) findViewById(R.id.daily_report_layout);
        Intent intent = getIntent();
        mId = intent.getLongExtra("daily_ID", 0);
        mDeviceId = intent.getStringExtra("DEVICEID");
        mDateTime = intent.getLongExtra("DATETIME",0);
        
        // A nonzero id takes priority. The device id and time are used only when the id is 0, and
        // without them there is nothing to look up.
        if(mId != 0){
            mCursor = HealthControl.getInstance().getDailyReportById(mId);
        }else{
            if(mDeviceId != null && mDateTime != 0){
                mCursor = HealthControl.getInstance().getDailyReport(mDeviceId,mDateTime);
            }else{
                finish();
                // finish() does not end onCreate, so returning here skips the lookup below.
                return;
            }
        }
        if(mCursor != null){
            if (mCursor.moveToFirst()) 
            {
                dailyReport = new DailyReport(mCursor);
            }
            mCursor.close();
        }


        // This finish() has no return after it, but the else branch keeps the rest of the setup
        // from running.
        if(dailyReport == null){        
            finish();
        }else{
            mCursor = HealthControl.getInstance().getMembersByDid(dailyReport.getDid());

            if(mCursor != null){
                if(mCursor.moveToFirst()) {
                    wearer = new MemberBean(mCursor);
                }
                mCursor.close();
            }
            
            if(wearer == null){
                finish();
            } else {
                customTitle.setText(wearer.getFullname());
                
                wearerInfo1 = (TextView) findViewById(R.id.wearer_info_1);
                wearerInfo2 = (TextView) findViewById(R.id.wearer_info_2);
                headImage = (ImageView) findViewById(R.id.wearer_head_img);
                dailyTipDate = (TextView) findViewById(R.id.daily_tip_date);

                // The title and the formatted report date are joined on two lines.
                String dataTime = Util.formatDate(this,dailyReport.getDatetime());
                String title = getString(R.string.daily_push);
                dailyTipDate.setText(String.format("%1$s\n%2$s", title,dataTime));
                
                String strWearerInfo1 = getString(R.string.wearer_info_1);
                String[] sex = getResources().getStringArray(R.array.wearer_sex_array);
                
                showMemberHead(wearer, headImage);                
                // getSex() is used as an index into wearer_sex_array, so it must lie within that
                // array's bounds.
                wearerInfo1.setText(String.format(strWearerInfo1, wearer.getFullname(),sex[wearer.getSex()],wearer.getAge()));
                wearerInfo2.setText(String.format("%1$d CM  %2$d KG", wearer.getHeight(),wearer.getWeight()));
                
                // Each item is built from the same report with a different integer selector. The
                // addView order below, not this creation order, sets their order on screen.
                DailyViewItem hrViewItem = new DailyViewItem(this,dailyReport,4);
                DailyViewItem teViewItem = new DailyViewItem(this,dailyReport,1);        
                DailyViewItem peViewItem = new DailyViewItem(this,dailyReport,7);        
                DailyViewItem bpViewItem = new DailyViewItem(this,dailyReport,2);        
                DailyViewItem bgViewItem = new DailyViewItem(this,dailyReport,3);        
                DailyViewItem slViewItem = new DailyViewItem(this,dailyReport,6);        
                DailyViewItem posViewItem = new DailyViewItem(this,dailyReport,5);
    
                dailyLayout.addView(hrViewItem);
                dailyLayout.addView(peViewItem);
                dailyLayout.addView(posViewItem);
                dailyLayout.addView(slViewItem);
                dailyLayout.addView(bpViewItem);
                dailyLayout.addView(bgViewItem);
                dailyLayout.addView(teViewItem);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes whichever cursor mCursor last referred to. It is null when onCreate returned
        // before any query.
        if(mCursor != null){
            mCursor.close();
        }
    }

    /**
     * The image path is <external storage>/Watch plus the member's head name. It falls back to
     * default_man_img when the name is null, the file is missing, or decoding yields null.
     */
    private void showMemberHead(MemberBean member,ImageView imageView){
        String headName = member.getHead();

        if(headName != null){
            File fileHeadImg = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Watch",headName);
            HealthDayLog.i(TAG, "==showMemberHead==" + fileHeadImg.getPath());

            if(fileHeadImg.exists()){
                HealthDayLog.i(TAG, "==showMemberHead=exists=");
                Bitmap headBitmap = getLoacalBitmap(fileHeadImg.getPath());
                
                if(headBitmap != null){
                    imageView.setImageBitmap(headBitmap);
                    return;
                }
            }
        }

        imageView.setImageResource(R.drawable.default_man_img);     
    }
    
    /**
     * 加载本地图片
     * @param url
     * @return
     */
    public static Bitmap getLoacalBitmap(String url) {
         // Returns null when the file cannot be opened, and a failed decode also yields null. An
         // error while closing is only printed, so a decoded bitmap is still returned.
         Bitmap bitmap;
         try {
              FileInputStream fis = new FileInputStream(url);
              try {
                   bitmap = BitmapFactory.decodeStream(fis);
              } finally {
                   try {
                        fis.close();
                   } catch (IOException e) {
                        e.printStackTrace();
                   }
              }
         } catch (FileNotFoundException e) {
              e.printStackTrace();
              return null;
         }
         return bitmap;

    }
    
    /**
     * Back is consumed here so it takes the same route as the action-bar back arrow; other keys
     * get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean ret = false;
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {   
            backToWhere();
            ret = true;
        }

        return ret ?  ret : super.onKeyDown(keyCode, event);
    }
    
    /**
     * When the screen was opened by id, this only finishes. When it was opened by device and time,
     * it first starts the report list for that device, passing the same "DEVICEID" extra.
     */
    public void backToWhere()
    {
        if(mDeviceId != null && mDateTime != 0){
            Intent intent = new Intent();
            intent.setClass(this, DailyReportListActivity.class);
            intent.putExtra("DEVICEID",mDeviceId);
            startActivity(intent);
        }
        finish();
    }
}
