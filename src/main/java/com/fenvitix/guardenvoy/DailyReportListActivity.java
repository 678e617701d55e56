/*
 * Shows the daily reports of one member at a time and lets the user open or delete a report.
 * onCreate needs a current user from HealthDayService. It picks the member to show from the
 * DEVICEID extra or that user's IMEI, then fills a spinner from the member cursor. Each spinner
 * selection closes the previous report cursor, queries the chosen member's reports by did and
 * installs a fresh TaskCursorAdapter on the list. Row clicks open DailyReportActivity, the context
 * menu deletes a row, and back or the action bar's back icon returns to HealthMonitorActivity with
 * the selected member.
 */
package com.fenvitix.guardenvoy;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvitix.guardenvoy.bean.DailyReport;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.service.HealthDayService;

public class DailyReportListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private static final String TAG = "DailyReportListActivity";
    /**
     * Report cursor for the member selected in the spinner; every selection closes the old one
     * before replacing it, and onDestroy closes the last.
     */
    private Cursor mCursorDaily;
    /**
     * Member cursor shared by the spinner adapter and Util.memberPosition; it stays open for the
     * activity's lifetime.
     */
    private Cursor mCursorMember;
    ListView listView;
    Spinner selectSpinner;
    private LayoutInflater mFactory;
    /**
     * IMEI of the member to preselect: the DEVICEID extra when given, otherwise the current user's
     * IMEI. CursorSpinnerAdapter compares each bound row against it.
     */
    String selectDeviceId = null;

    @Override
    public boolean onContextItemSelected(MenuItem item){
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch(item.getItemId()){
            case R.id.list_item_delete:
                // The adapter item is the report cursor moved to the long-pressed row; column 0 of
                // that row is the id handed to deleteDailyById.
                Object objItem = listView.getAdapter().getItem(info.position);
                Cursor cur = (Cursor)objItem;
                HealthControl.getInstance().deleteDailyById(cur.getInt(0));
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // CursorAdapter takes id from the row's _id column, so this is the database id of the
        // clicked report, sent under daily_ID.
        Log.d(TAG, "onItemClick, id is " + id);
        Intent intent = new Intent();
        intent.setClass(DailyReportListActivity.this,DailyReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("daily_ID", id); // The long value which wanted to pass to target activity
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFactory = LayoutInflater.from(this);
        setContentView(R.layout.healthday_list_layout);

        View view = initActionbar(R.layout.custom_actionbar_select_layout);
        TextView v = (TextView)view.findViewById(R.id.custom_actionbar_title);
        v.setText(R.string.daily_push);
        ImageView btnBack = (ImageView)view.findViewById(R.id.custom_actionbar_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                backToWhere();
            }
        });
        selectSpinner = (Spinner)view.findViewById(R.id.select_sp);

        HealthDayService hds = HealthDayService.getInstance();
        MemberBean mDev=null;
        if(hds!=null){
            mDev=hds.getCurrentUser();
        }

        // Without a current user there is nothing to show, so the activity finishes before any
        // view or cursor is set up; onDestroy then finds both cursors null.
        if(mDev==null){
            finish();
            return;
        }
        selectDeviceId = getIntent().getStringExtra("DEVICEID");
        if(selectDeviceId == null){
            selectDeviceId = mDev.getImei();
        }
        listView = (ListView) findViewById(R.id.health_listview);
        listView.setVerticalScrollBarEnabled(true);
        listView.setOnCreateContextMenuListener(this);
        listView.setOnItemClickListener(this);
        registerForContextMenu(listView);
        mCursorMember = HealthControl.getInstance().getMembers();
        CursorSpinnerAdapter spinnerAdapter = new CursorSpinnerAdapter(this,mCursorMember);
        selectSpinner.setAdapter(spinnerAdapter);
        // A negative position means no member row has the requested IMEI; the spinner stays at its
        // default row, and bindView keeps comparing rows as they are drawn.
        int selected = Util.memberPosition(mCursorMember, selectDeviceId);
        if (selected >= 0) {
            // Setting doneFlag first stops bindView from issuing a second setSelection for the
            // same member.
            spinnerAdapter.doneFlag = true;
            selectSpinner.setSelection(selected);
        }

        // The listener is attached after setSelection, but the spinner reports its selection
        // during layout, so this still fires for the initial member and loads its reports.
        selectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Cursor cursor = (Cursor)parent.getAdapter().getItem(position);
                MemberBean member = new MemberBean(cursor);
                if(mCursorDaily != null){
                    mCursorDaily.close();
                }
                // Reports are keyed by the member's did as text, e.g. did 7 queries "7".
                mCursorDaily = HealthControl.getInstance().getDailyReport(String.valueOf(member.getDid()));
                listView.setAdapter(new TaskCursorAdapter(DailyReportListActivity.this, mCursorDaily));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mCursorDaily != null){
            mCursorDaily.close();
        }
        if(mCursorMember != null){
            mCursorMember.close();
        }
    }

    /**
     * getSelectedItem returns the member cursor moved to the selected row, so the did sent as
     * DEV_DID is that member's. finish removes this screen so it is not left on the back stack.
     */
    public void backToWhere(){
        Intent intent = new Intent();
        intent.setClass(this,HealthMonitorActivity.class);
        intent.putExtra("DEV_DID", new MemberBean((Cursor) selectSpinner.getSelectedItem()).getDid());
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back is consumed and routed through backToWhere, so HealthMonitorActivity opens with the
        // selected member instead of plain back navigation.
        switch (keyCode)  {
            case KeyEvent.KEYCODE_BACK:
                backToWhere();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Spinner adapter over the member cursor. It shows full names; doneFlag guards the one-time
     * initial selection.
     */
    class CursorSpinnerAdapter extends CursorAdapter {

        boolean doneFlag = false;

        public CursorSpinnerAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View ret = mFactory.inflate(R.layout.ab_spinner_layout, parent, false);
            return ret;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor){
            MemberBean memberBean = new MemberBean(cursor);

            // doneFlag is set once the initial selection has been made, so later rebinds
            // cannot undo a member the user picked. If no IMEI matches, the spinner keeps its
            // default position.
            if(!doneFlag){
                if(memberBean.getImei().equals(selectDeviceId)){
                    doneFlag = true;
                    selectSpinner.setSelection(cursor.getPosition());
                }
            }

            TextView mTextView = (TextView) view;
            mTextView.setText(memberBean.getFullname());
        }
    }

    class TaskCursorAdapter extends CursorAdapter {
        public TaskCursorAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor){
            // Each report row shows its datetime formatted by Util.formatDate and its status text.
            DailyReport dailyReport = new DailyReport(cursor);
            TextView mDataTimeTxt = (TextView)view.findViewById(R.id.health_data_item_date);
            TextView mDataTxt = (TextView)view.findViewById(R.id.health_data_item_data);
            String dataTime = Util.formatDate(context, dailyReport.getDatetime());
            mDataTimeTxt.setText(dataTime);
            mDataTxt.setText(dailyReport.getStatus());
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View ret = mFactory.inflate(R.layout.daily_listview_item_layout, parent, false);
            return ret;
        }
    }
}
