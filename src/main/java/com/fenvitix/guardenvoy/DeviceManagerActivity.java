/*
 * Lists every member from HealthControl as a device row with IMEI, wearer name and head image, and
 * highlights the row whose IMEI matches HealthDayService's current user. Tapping a wearer area
 * opens InputWearerInfoActivity and the settings link opens DeviceSettingsActivity; each reads a
 * value stored in the tapped view's tag. The options menu's switch item opens a dialog listing the
 * members, and picking one calls switchMember on the service. The current user is reread in
 * onResume and on each HEALTH_CURRENT_USER_ACTION broadcast, which also redraws the list.
 * onDestroy releases the receiver and both cursors.
 */
package com.fenvitix.guardenvoy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.service.HealthDayService;

import java.io.File;

public class DeviceManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "DeviceManagerActivity";

    int userSelectId=-1;
    /**
     * Member cursor behind the main list; opened in onCreate and closed in onDestroy.
     */
    private Cursor mCursor;
    /**
     * Member cursor of the switch dialog, kept here only so onDestroy can close it.
     */
    private Cursor mSwitchCursor;
    private LayoutInflater mFactory;

    ListView listView;
    ProgressDialog dialog;
    Drawable defaultHead,addHead;
    String waitStr;
    TaskCursorAdapter cursorAdapter;

    HealthDayService hds=null;
    /**
     * Current user from the service, or null. While it is null, no row is highlighted and the
     * switch menu item does nothing.
     */
    MemberBean currentDevice=null;

    String accountId=null;
    String accountType=null;

    int selectIndex=0;
    String selectUserId=null;
    /**
     * _id of the last member picked in the switch dialog; -1 until a pick is made.
     */
    long switchUserSelectId=-1;

    DeviceChanageReceiver deviceChanageReceiver;

    /**
     * Message codes for mHandler: show or dismiss the shared progress dialog.
     */
    private static final int SHOW_PROGRESS_DIALOG = 1;
    private static final int DIS_PROGRESS_DIALOG = 2;

    private static final int MENU_ADD = 1;
    private static final int MENU_SWITCH = 2;

    static final int DELETE_USER_WARN_DIALOG_ID = 1;
    static final int SWITCH_USER_DIALOG_ID = 2;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // MENU_ADD always shows as an action; MENU_SWITCH has no show-as-action flag and sits in
        // the overflow.
        menu.add(Menu.NONE, MENU_ADD, Menu.NONE, R.string.action_add).setEnabled(true)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, MENU_SWITCH, Menu.NONE, R.string.slipb_switch_device);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar's up button, enabled in onCreate. Items not handled
        // here, including MENU_ADD, fall through to the superclass.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case MENU_SWITCH:
                if(currentDevice != null){
                    // showDialog builds each dialog id through onCreateDialog only the first time
                    // and reuses it afterwards, so the switch dialog queries the member list once
                    // per activity instance.
                    showDialog(SWITCH_USER_DIALOG_ID);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch(item.getItemId()){
            case R.id.list_item_delete:
                Object objItem = listView.getAdapter().getItem(info.position);
                Cursor cur = (Cursor)objItem;
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Cursor cur = (Cursor) listView.getAdapter().getItem(info.position);

        // The context menu gets a header view with the member icon above the entries from
        // context_menu.
        View v = mFactory.inflate(R.layout.img_txt_item_menu_header, null);
        ImageView imageView = (ImageView) v.findViewById(R.id.header_icon);
        imageView.setImageResource(R.drawable.user_image_h);
        TextView textView = (TextView) v.findViewById(R.id.header_time);

        menu.setHeaderView(v);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog;
        switch (id) {
            case DELETE_USER_WARN_DIALOG_ID:
                dialog = new AlertDialog.Builder(DeviceManagerActivity.this)
                        .setIcon(R.drawable.user_image_h)
                        .setTitle(R.string.user_manager_preference_title)
                        .setMessage(R.string.user_del_warn_tip)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                    }
                                }).create();
                break;
            case SWITCH_USER_DIALOG_ID:
                // The dialog's adapter reads from this cursor, so it must stay open while the
                // dialog lives; mSwitchCursor holds it for onDestroy to close.
                final Cursor curMembers=HealthControl.getInstance().getMembers();
                mSwitchCursor=curMembers;

                final CursorAdapter memCursorAdapter = new MemberCursorAdapter(DeviceManagerActivity.this, curMembers);
                dialog = new AlertDialog.Builder(DeviceManagerActivity.this)
                        .setIcon(R.drawable.user_image_h)
                        .setTitle(R.string.user_manager_preference_title)
                        .setSingleChoiceItems(memCursorAdapter, -1, new
                                DialogInterface.OnClickListener()
                                {
                                    // A checked item of -1 means the dialog opens with no member
                                    // checked. which is the tapped row, and getItemId gives that
                                    // row's _id, e.g. row 2 with _id 15 sets switchUserSelectId to
                                    // 15. moveToPosition confirms the row exists before
                                    // switchMember is called, and the dialog closes after every
                                    // pick.
                                    public void onClick(DialogInterface dialog,int which)
                                    {
                                        DeviceManagerActivity.this.switchUserSelectId = memCursorAdapter.getItemId(which);
                                        HealthDayLog.i(TAG, "onClick==setSingleChoiceItems==switchUserSelectId="+DeviceManagerActivity.this.switchUserSelectId);
                                        if(curMembers.moveToPosition(which)){
                                            hds.switchMember(DeviceManagerActivity.this.switchUserSelectId);
                                        }
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                    }
                                }).create();
                break;
            default:
                // Unknown ids produce no dialog.
                dialog = null;
                break;
        }
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActionBar is null when the theme has no action bar; in that case all action bar
        // styling is skipped.
        if(getActionBar() != null){
            getActionBar().setDisplayHomeAsUpEnabled(true);
            // Looks up the platform action bar's "up" view by name. If that view does not
            // exist, the default icon and home display are left as they are.
            int upid = Resources.getSystem().getIdentifier("up", "id", "android");
            ImageView up = (ImageView) this.findViewById(upid);
            if (up != null) {
                up.setImageResource(R.drawable.icon_btn_back);
                getActionBar().setDisplayShowHomeEnabled(false);
            }
            getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.holo_dark_blue));
        }
        mFactory = LayoutInflater.from(this);
        setContentView(R.layout.healthday_list_layout);
        waitStr=getString(R.string.wait_for_moment);
        defaultHead=getResources().getDrawable(R.drawable.default_man_img);
        addHead=getResources().getDrawable(R.drawable.bind_add_icon);
        hds=HealthDayService.getInstance();

        // The list is bound to the member cursor right away; rows are highlighted against
        // currentDevice, which onResume fills in before the first layout.
        mCursor = HealthControl.getInstance().getMembers();
        listView = (ListView) findViewById(R.id.health_listview);
        listView.setVerticalScrollBarEnabled(true);
        listView.setOnCreateContextMenuListener(this);
        cursorAdapter = new TaskCursorAdapter(this, mCursor);
        listView.setAdapter(cursorAdapter);
        registerForContextMenu(listView);
        // 注册广播接收器
        registerDeviceChange();

        // Account id and provider type come from the preference keys userid and providerType, with
        // null as the default argument.
        accountId= Util.getPrefKeyValue("userid", null);
        accountType=Util.getPrefKeyValue("providerType", null);
    }
    /*
     * 注册广播
     */
    public void registerDeviceChange(){
        deviceChanageReceiver = new DeviceChanageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("HEALTH_CURRENT_USER_ACTION");
        registerReceiver(deviceChanageReceiver, filter);
    }

    /*
     * 反注册广播
     */
    public void unRegisterDevicehange(){
        // unregisterReceiver throws if the receiver is not registered, so this must run only after
        // registerDeviceChange, as it does in onDestroy.
        unregisterReceiver(deviceChanageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HealthDayLog.d(TAG, "onResume()");
        // The current user is reread each time the screen returns, so a switch made elsewhere
        // shows up in the highlight on the next bind.
        if(hds!=null){
            currentDevice=hds.getCurrentUser();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Releases what onCreate and the switch dialog acquired: the receiver, the list cursor and
        // the dialog's cursor.
        unRegisterDevicehange();
        if(mCursor!=null){
            mCursor.close();
        }
        if(mSwitchCursor!=null){
            mSwitchCursor.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position,long id) {

    }

    /**
     * Binds one device row per member, highlighting the current user and storing the IMEI and the
     * did in view tags for the click listeners.
     */
    class TaskCursorAdapter extends CursorAdapter {
        MyOnClickListener myOnClickListener;
        HealthControl hc=HealthControl.getInstance();
        public TaskCursorAdapter(Context context, Cursor c) {
            super(context, c);
        }


        @Override
        public void bindView(View view, Context context, Cursor cursor){
            RelativeLayout itemLayout = (RelativeLayout)view.findViewById(R.id.device_item_layout);
            TextView mDeviceTxt = (TextView)view.findViewById(R.id.device_img);
            LinearLayout wearerLaout = (LinearLayout)view.findViewById(R.id.wearer_img_layout);
            TextView mWearerNameTxt= (TextView)view.findViewById(R.id.notice_title);
            TextView mSetTxt= (TextView)view.findViewById(R.id.device_set);
            TextView mDelTxt = (TextView)view.findViewById(R.id.device_delete);
            ImageView imgView = (ImageView)view.findViewById(R.id.notice_img);
            MemberBean deviceBean=new MemberBean(cursor);

            // Rows are recycled, so every bind resets the background to white before applying the
            // cyan highlight; otherwise a reused view would keep another member's highlight.
            itemLayout.setBackgroundColor(Color.WHITE);
            if(currentDevice != null) {
                if (currentDevice.imei.equals(deviceBean.imei)) {
                    itemLayout.setBackgroundColor(Color.CYAN);
                }
            }
            // Each bind creates a new listener and also stores it in myOnClickListener; on click,
            // only the listener attached to the tapped view runs.
            myOnClickListener = new MyOnClickListener();
            // The IMEI (the did for the settings link) travels in the view tag and is read back by
            // the listeners with getTag().toString().
            wearerLaout.setTag(deviceBean.getImei());
            wearerLaout.setOnClickListener(myOnClickListener);
            mDeviceTxt.setText(deviceBean.getImei());
            // The settings link carries the did, which SetOnClickListener parses back into a
            // number.
            mSetTxt.setTag(deviceBean.getDid());
            mSetTxt.setOnClickListener(new SetOnClickListener());
            mWearerNameTxt.setText(deviceBean.getFullname());
            // Head images are looked up by file name under <external storage>/Watch. The default image is
            // used when the name is null, the file is missing or decoding returns null.
            String headName=deviceBean.getHead();
            if(headName!=null){
                File fileHeadImg=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Watch", headName);
                HealthDayLog.i("bindView","==filepath=="+fileHeadImg.getPath());
                if(fileHeadImg.exists()){
                    HealthDayLog.i("bindView", "==filepath=exists=");
                    Bitmap headBitmap=Util.getLoacalBitmap(fileHeadImg.getPath());
                    if(headBitmap!=null){
                        imgView.setImageBitmap(headBitmap);
                    }else{
                        imgView.setImageResource(R.drawable.default_man_img);
                    }
                }else{
                    imgView.setImageResource(R.drawable.default_man_img);
                }
            }else{
                imgView.setImageResource(R.drawable.default_man_img);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View ret = mFactory.inflate(R.layout.devices_item_layout, parent, false);
            return ret;
        }
    }

    /**
     * Opens InputWearerInfoActivity for the tapped wearer area. mId chooses the mode: 0 or less
     * sends the IMEI from the view tag with JUMPPAGE DM, and a positive value sends mId as USERID
     * with JUMPPAGE MM. Until setUserId is called, mId is 0 and userId is null.
     */
    class MyOnClickListener implements View.OnClickListener {
        String userId;
        long mId;
        public void setUserId(String userId, long mId)
        {
            this.userId=userId;
            this.mId = mId;
        }

        @Override
        public void onClick(View v) {
            String devId = v.getTag().toString();
            HealthDayLog.i("onClick","====deviceId====="+devId+"==userId=="+userId);
            if(mId<=0){
                Intent intent=new Intent();
                intent.putExtra("IMEI", devId);
                intent.putExtra("JUMPPAGE","DM");
                intent.setClass(DeviceManagerActivity.this,InputWearerInfoActivity.class);
                startActivity(intent);
            }else{
                Intent intent=new Intent();
                intent.setClass(DeviceManagerActivity.this,InputWearerInfoActivity.class);
                Bundle bundle=new Bundle();
                // mId is narrowed to int for USERID; a value beyond the int range keeps only its
                // low 32 bits.
                bundle.putInt("USERID", (int)mId);
                intent.putExtra("JUMPPAGE","MM");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    class SetOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag holds the did set in bindView, and its text is parsed back, e.g. did 7 gives
            // "7" and then 7. A tag whose text is not a decimal int makes parseInt throw
            // NumberFormatException.
            String devId = v.getTag().toString();
            HealthDayLog.i("onClick","====deviceId====="+devId);
            Intent intent=new Intent();
            intent.setClass(DeviceManagerActivity.this,DeviceSettingsActivity.class);
            Bundle bundle=new Bundle();
            // The did goes under DEV_DID, the key DeviceSettingsActivity reads. The bundle added
            // next is empty.
            intent.putExtra("DEV_DID", Integer.parseInt(devId));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Binds the rows of the switch dialog with each member's full name and head image, using the
     * same external-storage Watch lookup and default image as the device list.
     */
    class MemberCursorAdapter extends CursorAdapter {
        public MemberCursorAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor){
            TextView mWearerTxt= (TextView)view.findViewById(R.id.wearer_tip);
            ImageView imgView =(ImageView)view.findViewById(R.id.notice_img);
            MemberBean memberBean=new MemberBean(cursor);
            mWearerTxt.setText(memberBean.getFullname());

            String headName=memberBean.getHead();
            if(headName!=null){
                File fileHeadImg=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Watch", headName);
                HealthDayLog.i("bindView","==filepath=="+fileHeadImg.getPath());
                if(fileHeadImg.exists()){
                    HealthDayLog.i("bindView","==filepath=exists=");
                    Bitmap headBitmap=Util.getLoacalBitmap(fileHeadImg.getPath());
                    if(headBitmap!=null){
                        imgView.setImageBitmap(Util.getLoacalBitmap(fileHeadImg.getPath()));
                    }else{
                        imgView.setImageResource(R.drawable.default_man_img);
                    }
                }else{
                    imgView.setImageResource(R.drawable.default_man_img);
                }
            }else{
                imgView.setImageResource(R.drawable.default_man_img);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View ret = mFactory.inflate(R.layout.members_item_layout, parent, false);
            return ret;
        }
    }

    /**
     * Shows or hides one shared progress dialog. The first SHOW creates the dialog and later ones
     * reuse it; DIS also drops SHOW messages still queued, so a delayed show cannot reopen it
     * after a dismiss.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS_DIALOG:
                    if(dialog==null){
                        dialog=new ProgressDialog(DeviceManagerActivity.this);
                        dialog.setCancelable(true);
                        dialog.setIndeterminate(false);
                        dialog.setMessage(waitStr);
                    }
                    dialog.show();
                    break;
                case DIS_PROGRESS_DIALOG:
                    removeMessages(SHOW_PROGRESS_DIALOG);
                    if(dialog!=null)dialog.dismiss();
                    break;
            }
        }
    };

    //广播接收器
    private class DeviceChanageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each matching broadcast rereads the current user and redraws the visible rows, so
            // the cyan highlight follows the new user.
            if ("HEALTH_CURRENT_USER_ACTION".equals(intent.getAction())) {

                if(hds!=null){
                    currentDevice=hds.getCurrentUser();
                }
                cursorAdapter.notifyDataSetChanged();
            }
        }
    }

}
