/*
 * Robolectric tests that drive the health monitor, manager, record, report, medical-record and
 * web-page activities against the inherited test server. setUp logs in an envoy, registers one
 * member on the server, starts the services, and waits until that member appears in the local
 * HealthControl store. Each test then seeds glucose, blood-pressure, daily-report or reminder rows
 * directly into that local store through the helpers. It launches an activity with the member's
 * did or imei as an extra, then checks what the views show (sometimes private fields read by
 * reflection) and what the server or local database now holds. Timestamps are built relative to
 * today, so readings can be placed inside or outside the one-month window the ratings use.
 */
package com.fenvitix.guardenvoy;

import static com.fenvitix.guardenvoy.Host.op;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvitix.custom.view.DiabetesChart;
import com.fenvitix.guardenvoy.bean.DailyReport;
import com.fenvitix.guardenvoy.bean.DataBg;
import com.fenvitix.guardenvoy.bean.DataBp;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.fragment.DiabetesFragment;
import com.fenvitix.guardenvoy.fragment.HBPFragment;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;
import com.fenvitix.guardenvoy.service.HealthDayService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The health monitor, manager and record of a member: risk levels, settings, daily and weekly reports, basic info, e-medical records. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordJobsTest extends ServerTest {
    /**
     * Used both for the envoy login and as the member's "envoy" value, which ties the registered
     * member to this account.
     */
    private static final String PHONE = "13800000031";
    /**
     * Filled by setUp from the local database; the helpers take the member's did and imei from
     * here, so it must be set before any of them runs.
     */
    private MemberBean member;

    @Before
    public void setUp() throws Exception {
        Host.loginEnvoy(server, PHONE, 1);
        // The values here are what later tests assert: fullname "Wang Li", sex 1 and age 70 appear
        // in the daily report header, and age and blood group drive the basic-info spinners.
        server.member(op("imei", "860000000000031", "envoy", PHONE, "name", "Li", "fullname", "Wang Li", "age", 70,
                "height", 165, "weight", 58, "step", 60, "sex", 1, "bloodgroup", "AB", "profession", "teacher", "phone", "13900000031"));
        HealthDayService.getInstance();
        Host.startServices();
        // Asks the day service to pull members from the server; the wait below polls until one
        // shows up locally.
        HealthDayService.getInstance().updateMembers();
        // The lambda assigns the field as a side effect, so member is set by the time the wait
        // succeeds.
        assertTrue(Host.waitFor(() -> (member = member()) != null));
    }

    // ---- health monitor and manager ----

    @Test
    public void theMonitorsManagerTabRatesTheMembersGlucoseAndBloodPressure() throws Exception {
        // One reading of 6.0 yesterday at 07:00; the assertion below finds it in bar 2 of the
        // chart.
        addBg(day(-1, 7, 0), 6.0f);
        addBp(day(-2, 9, 0), 130, 85);
        addBp(day(-1, 9, 0), 141, 90);
        Activity monitor = monitor(0);
        assertTrue(Host.texts(monitor).contains(monitor.getString(R.string.health_manager)));
        DiabetesChart chart = monitor.findViewById(R.id.diabetes_chart);
        assertEquals(6.0f, chart.getBar2Height(), 0.01f);
        assertEquals(1, field(monitor.findViewById(R.id.assess_chart), "curLevel"));
        monitor.findViewById(R.id.radiobtn_tab_hbp).performClick();
        Host.idle();
        View bp = monitor.findViewById(R.id.hbp_chart);
        // The chart averages the two readings with integer division: (130 + 141) / 2 = 135 and (85
        // + 90) / 2 = 87, so the halves are dropped.
        assertEquals(135, field(bp, "averageSys"));
        assertEquals(87, field(bp, "averageDias"));
        assertEquals(1, field(monitor.findViewById(R.id.assess_chart), "curLevel"));
        // A did that matches no member makes the monitor finish immediately instead of showing an
        // empty screen.
        assertTrue(Host.launch(intent(HealthMonitorActivity.class).putExtra("DEV_DID", 9999)).isFinishing());
    }

    @Test
    public void riskLevelsFollowTheMealTimesTheThresholdsAndTheLastMonth() throws Exception {
        Activity monitor = monitor(0);
        DiabetesFragment diabetes = (DiabetesFragment) fragment(monitor, R.id.risk_content);
        // With no readings stored yet, the assessment level starts at 0.
        assertEquals(0, field(monitor.findViewById(R.id.assess_chart), "curLevel"));
        // Sets the meal time that decides whether each reading below counts as fasting, after a
        // meal, or neither.
        Util.setPrefKeyValue("BREAKFAST_TIME", "07:00~08:00");
        addBg(day(-1, 6, 30), 8.5f);   // before breakfast at 07:00: fasting
        addBg(day(-1, 8, 30), 13.5f);  // within an hour after breakfast: after a meal
        addBg(day(-1, 15, 0), 6.0f);   // neither
        addBg(day(-40, 6, 30), 30f);   // older than a month
        // The fragment reloads the member's readings only when this is called, so the rows added
        // above take effect here.
        diabetes.updateSelectedMem(member);
        DiabetesChart chart = monitor.findViewById(R.id.diabetes_chart);
        // The bars hold fasting, after-meal and other readings in that order; the 30 from 40 days
        // ago is absent, so it is outside the window.
        assertEquals(Arrays.asList(8.5f, 13.5f, 6.0f), Arrays.asList(chart.getBar1Height(), chart.getBar2Height(), chart.getBar3Height()));
        assertEquals(4, field(monitor.findViewById(R.id.assess_chart), "curLevel"));

        monitor.findViewById(R.id.radiobtn_tab_hbp).performClick();
        Host.idle();
        HBPFragment hbp = (HBPFragment) fragment(monitor, R.id.risk_content);
        addBp(day(-1, 9, 0), 138, 102);
        // This reading is 45 days old, so it is left out; level 2 below comes from 138/102 alone.
        addBp(day(-45, 9, 0), 240, 160);
        hbp.updateSelectedMem(member);
        assertEquals(2, field(monitor.findViewById(R.id.assess_chart), "curLevel"));
    }

    @Test
    public void theProcessCalendarMarksTheMembersReminderDays() throws Exception {
        // Midnight three days ahead, which is the day value the calendar is expected to keep.
        long day = day(3, 0, 0);
        ContentValues todo = new ContentValues();
        todo.put("did", member.getDid());
        // The reminder is set at 10:00 that day; the calendar still records the day's midnight, as
        // the assertion shows.
        todo.put("date", day + 10 * 3600_000L);
        // A daysofweek of 0 makes this a one-off reminder, so it lands in the calendar's once-only
        // set.
        todo.put("daysofweek", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(HealthSettings.Todo.CONTENT_URI, todo);
        Activity monitor = monitor(0);
        monitor.findViewById(R.id.radiobtn_tab_process).performClick();
        Host.idle();
        View calendar = monitor.findViewById(R.id.watch_todolist_calendar_view);
        assertEquals(java.util.Collections.singleton(day), field(calendar, "mOnceDays"));
        monitor.findViewById(R.id.radiobtn_tab_evaluation).performClick();
        Host.idle();
        // Leaving the process tab removes the calendar view from the layout entirely.
        assertNull(monitor.findViewById(R.id.watch_todolist_calendar_view));
    }

    @Test
    public void theManagerScreenRatesTheMemberChosenInItsSpinner() throws Exception {
        // Taken at 05:00, before any breakfast time, so it shows as bar 1 below.
        addBg(day(-1, 5, 0), 7.5f);
        addBp(day(-1, 9, 0), 150, 100);
        // The manager screen takes the member's imei under "DEVICEID", unlike the monitor, which
        // takes the did.
        Activity manager = Host.launch(intent(HealthManagerActivity.class).putExtra("DEVICEID", member.getImei()));
        Host.idle();
        // The member spinner sits in the custom action bar and shows the fullname, not the short
        // name.
        assertEquals("Wang Li", ((TextView) ((Spinner) manager.getActionBar().getCustomView().findViewById(R.id.select_sp)).getSelectedView()).getText());
        assertEquals(7.5f, ((DiabetesChart) manager.findViewById(R.id.diabetes_chart)).getBar1Height(), 0.01f);
        assertEquals(3, field(manager.findViewById(R.id.assess_chart), "curLevel"));
        manager.findViewById(R.id.radiobtn_tab_hbp).performClick();
        Host.idle();
        assertEquals(3, field(manager.findViewById(R.id.assess_chart), "curLevel"));
    }

    // ---- health record: settings, daily and weekly reports ----

    @Test
    public void theRecordFetchesTheSettingsAndTheDailySwitchSetsTheWatch() throws Exception {
        // Tab index 1 opens the health record rather than the monitor and manager.
        Activity monitor = monitor(1);
        CheckBox daily = monitor.findViewById(R.id.daily_push_check);
        // The switch stays disabled until the watch settings have been fetched, so the test waits
        // before reading its state.
        assertTrue(Host.waitFor(daily::isEnabled));
        assertFalse(daily.isChecked());
        daily.performClick();
        assertTrue(Host.waitFor(() -> monitor.getString(R.string.set_success).equals(Host.latestToast())));
        // The click must reach both the server setting and the local settings row.
        assertEquals(1, settings().getInt("dayreport"));
        assertTrue(localSettings().isDailyEnable());
    }

    @Test
    public void aSwitchTheOfflineWatchRefusesIsPutBack() throws Exception {
        // Marks the watch offline on the server, so the setting change is refused.
        server.online(op("imei", member.getImei(), "online", 0));
        Activity monitor = monitor(1);
        CheckBox daily = monitor.findViewById(R.id.daily_push_check);
        assertTrue(Host.waitFor(daily::isEnabled));
        daily.performClick();
        assertTrue(Host.waitFor(() -> monitor.getString(R.string.watch_not_online).equals(Host.latestToast())));
        // After the refusal the switch is put back to unchecked and the local setting stays off.
        assertFalse(daily.isChecked());
        assertFalse(localSettings().isDailyEnable());
    }

    @Test
    public void dailyReportsAreListedOpenedAndDeleted() throws Exception {
        addDaily(day(-2, 22, 0), "sub-healthy");
        addDaily(day(-1, 22, 0), "healthy");
        Activity monitor = monitor(1);
        ListView list = monitor.findViewById(android.R.id.list);
        // The list fills asynchronously; the test waits until both reports are in the adapter.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // Builds the child views so their texts can be read.
        shadowOf(list).populateItems();
        assertTrue(Host.texts(list).contains("healthy"));
        shadowOf(list).performItemClick(0);
        Activity report = Host.next();
        List<String> texts = Host.texts(report);
        // The header joins fullname, sex (1 shows as Female) and age; a failing check prints all
        // the texts found.
        assertTrue(texts.toString(), texts.contains("Wang Li, Female, 70 years"));
        assertTrue(texts.contains("165 CM  58 KG"));
        assertTrue(texts.contains(report.getString(R.string.health_heart_rate_item_txt) + "  72"));
        // The report body shows hrInfo and hrContent from addDaily, joined by a newline.
        assertTrue(texts.contains("normal\nkeep it up"));

        // Calls the long-click listener directly, then confirms the delete dialog below.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getAdapter().getItemId(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1));
        Cursor left = HealthControl.getInstance().getDailyReport(String.valueOf(member.getDid()));
        assertTrue(left.moveToFirst());
        // Deleting position 0 leaves "sub-healthy", so the newer report from yesterday was listed
        // first.
        assertEquals("sub-healthy", new DailyReport(left).getStatus());
        left.close();
        // An id with no stored report makes the report screen finish at once.
        assertTrue(Host.launch(intent(DailyReportActivity.class).putExtra("daily_ID", 9999L)).isFinishing());
    }

    @Test
    public void theDailyListOfAMemberLeadsBackToItsMonitor() throws Exception {
        addDaily(day(-1, 22, 0), "healthy");
        // Started without extras; the seeded report is still listed.
        Activity list = Host.launch(intent(DailyReportListActivity.class));
        ListView view = list.findViewById(R.id.health_listview);
        assertEquals(1, view.getAdapter().getCount());
        // The back button here starts the monitor rather than just closing the list, which
        // Host.next picks up.
        list.getActionBar().getCustomView().findViewById(R.id.custom_actionbar_back).performClick();
        Activity monitor = Host.next();
        assertEquals(HealthMonitorActivity.class, monitor.getClass());
        assertFalse(monitor.isFinishing());
        Activity weekly = Host.launch(intent(WeeklyReportListActivity.class));
        weekly.getActionBar().getCustomView().findViewById(R.id.custom_actionbar_back).performClick();
        assertFalse(Host.next().isFinishing());
    }

    @Test
    public void theWeeklySwitchSetsTheWatchAndAReportOpensAsAPage() throws Exception {
        Activity record = Host.launch(intent(HealthRecordActivity.class).putExtra("DEVICEID", member.getImei()));
        // The second tab of the record screen holds the weekly-report switch.
        record.findViewById(R.id.radiobtn_tab_2).performClick();
        Host.idle();
        CheckBox weekly = record.findViewById(R.id.health_weekly_check);
        assertTrue(Host.waitFor(weekly::isEnabled));
        weekly.performClick();
        assertTrue(Host.waitFor(() -> record.getString(R.string.set_success).equals(Host.latestToast())));
        assertEquals(1, settings().getInt("weekreport"));
        assertTrue(localSettings().isWeeklyEnable());
        // The page URL is built on the test server's base address from the system property.
        String url = System.getProperty(HttpUtil.SERVER_PROPERTY) + "/appx/weekly.html";
        Activity page = Host.launch(intent(WeeklyReportActivity.class).setData(Uri.parse(url)));
        // The report screen loads its intent data URL unchanged into its WebView.
        assertEquals(url, shadowOf(web(page)).getLastLoadedUrl());
    }

    // ---- basic info, living habits, e-medical records ----

    @Test
    public void basicInfoShowsTheMemberAndLivingHabitsSetTheMealTimes() throws Exception {
        // Seeds living habits on the server, including meal times that the app should copy into
        // preferences.
        server.habits(op("imei", member.getImei(), "exfr", "2", "eachex", "1", "stickex", "0", "exmode", "0", "smokestatus", "1",
                "smokeamount", "0", "smokeage", "0", "smokenoage", "0", "drinkfr", "0", "drinktype", "0", "drinkday", "0", "drinkno", "0",
                "drinkage", "0", "drinknoage", "0", "drunk", "0", "foodhabits", "3", "breakfasttime", "07:00~07:30",
                "lunchtime", "11:30~12:30", "dinnertime", "17:30~18:30"));
        Activity monitor = monitor(1);
        monitor.findViewById(R.id.radiobtn_tab_3).performClick();
        Host.idle();
        assertEquals("Li", ((EditText) monitor.findViewById(R.id.wearer_name_edit)).getText().toString());
        assertEquals("teacher", ((EditText) monitor.findViewById(R.id.wearer_occupation_edit)).getText().toString());
        // Age 70 from setUp lands at position 69, one below the age.
        assertEquals(69, ((Spinner) monitor.findViewById(R.id.wearer_age_sp)).getSelectedItemPosition());
        // Blood group "AB" from setUp sits at position 2 in the list.
        assertEquals(2, ((Spinner) monitor.findViewById(R.id.wearer_bloodtype_sp)).getSelectedItemPosition());
        monitor.findViewById(R.id.radiobtn_tab_personal_history).performClick();
        monitor.findViewById(R.id.radiobtn_tab_family_history).performClick();
        // Only the living-habits sub-tab loads the habits; the clock is advanced so its delayed
        // work runs.
        monitor.findViewById(R.id.radiobtn_tab_living_habits).performClick();
        Host.runClock(Duration.ofSeconds(1));
        // Loading habits overwrites the breakfast and dinner preferences that the glucose
        // meal-time split reads.
        assertTrue(Host.waitFor(() -> "07:00~07:30".equals(Util.getPrefKeyValue("BREAKFAST_TIME", ""))));
        assertEquals("17:30~18:30", Util.getPrefKeyValue("DINNER_TIME", ""));
        assertEquals("11:30~12:30", ((TextView) monitor.findViewById(R.id.lunchtime_sp)).getText().toString());
        // The exfr value "2" and foodhabits value "3" map straight to spinner positions.
        assertEquals(2, ((Spinner) monitor.findViewById(R.id.exercise_frequency_sp)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) monitor.findViewById(R.id.eating_habits_sp)).getSelectedItemPosition());
    }

    @Test
    public void medicalRecordsAreAddedListedEditedAndDeleted() throws Exception {
        // Built through a controller so the test can pause and resume the monitor later, which
        // reloads the record list.
        ActivityController<HealthMonitorActivity> controller = Robolectric.buildActivity(HealthMonitorActivity.class,
                intent(HealthMonitorActivity.class).putExtra("DEV_DID", member.getDid()).putExtra("INDEX_TYPE", 1)).setup();
        Activity monitor = controller.get();
        monitor.findViewById(R.id.radiobtn_tab_4).performClick();
        Host.runClock(Duration.ofSeconds(1));
        monitor.findViewById(R.id.upload_medical_record_txt).performClick();
        Activity add = Host.next();
        // Choosing the first dialog item starts an image pick; the result is answered with a
        // content Uri.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent pick = shadowOf(add).getNextStartedActivity();
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        // The pick result leads to a crop request; its result returns a bitmap in the "data"
        // extra, which starts the upload.
        Intent crop = shadowOf(add).getNextStartedActivity();
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        // Waits for the toast the add screen shows after the upload.
        assertTrue(Host.waitFor(() -> "上传成功".equals(Host.latestToast())));
        ((EditText) add.findViewById(R.id.wearer_name_edit)).setText("blood test");
        add.findViewById(R.id.page_input_wearer_btn).performClick();
        assertTrue(Host.waitFor(add::isFinishing));

        ListView list = monitor.findViewById(android.R.id.list);
        // The list reloads only on resume, so the saved record appears after this cycle.
        controller.pause().resume();
        Host.runClock(Duration.ofSeconds(1));
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1));
        assertTrue(Host.texts(list.getAdapter().getView(0, null, list)).contains("blood test"));
        shadowOf(list).performItemClick(0);
        Activity edit = Host.next();
        assertEquals("blood test", ((EditText) edit.findViewById(R.id.wearer_name_edit)).getText().toString());
        ((EditText) edit.findViewById(R.id.wearer_name_edit)).setText("blood test, March");
        edit.findViewById(R.id.page_input_wearer_btn).performClick();
        assertTrue(Host.waitFor(edit::isFinishing));
        controller.pause().resume();
        Host.runClock(Duration.ofSeconds(1));
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1
                && Host.texts(list.getAdapter().getView(0, null, list)).contains("blood test, March")));

        // Long-clicks the single remaining record and confirms its deletion.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 0));
        // Queries the server's history list directly, to prove the delete reached the server and
        // not just the local list.
        assertEquals("[]", php("v1.1/historylist", new JSONObject().put("subid", String.valueOf(member.getDid())).put("c", 1)));
    }

    @Test
    public void theOnlineHospitalPageLoadsItsLogin() throws Exception {
        Activity page = Host.launch(intent(HealthServiceActivity.class));
        String url = shadowOf(web(page)).getLastLoadedUrl();
        // The online hospital screen opens its login page with a partnerid parameter.
        assertTrue(url, url.contains("/login?partnerid="));
    }

    // ---- helpers ----

    private Activity monitor(int tab) throws Exception {
        // INDEX_TYPE picks the first tab: 0 for monitor and manager, 1 for the health record, as
        // these tests use it.
        return Host.launch(intent(HealthMonitorActivity.class).putExtra("DEV_DID", member.getDid()).putExtra("INDEX_TYPE", tab));
    }

    private static WebView web(Activity a) {
        // Assumes the screen's WebView is the first child of the content view.
        return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    private static Fragment fragment(Activity a, int id) {
        return a.getFragmentManager().findFragmentById(id);
    }


    /**
     * getDeclaredField looks only at the runtime class, so a field declared in a superclass throws
     * NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Returns the first locally stored member, or null while none has synced yet; setUp polls on
     * this.
     */
    private static MemberBean member() {
        Cursor c = HealthControl.getInstance().getMembers();
        MemberBean m = c.moveToFirst() ? new MemberBean(c) : null;
        c.close();
        return m;
    }

    /** The start of today plus the given days, at the given time, in ms. */
    private static long day(int days, int hour, int minute) {
        // Example: day(-1, 7, 0) gives yesterday at 07:00:00.000 local time; adding to
        // DAY_OF_MONTH rolls over month ends.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Stores one glucose reading for the member through the same call the app uses for synced
     * readings.
     */
    private void addBg(long time, float value) {
        DataBg bg = new DataBg();
        bg.setGluvalue(value);
        bg.setDatetime(time);
        bg.setDid(member.getDid());
        HealthControl.getInstance().addBloodGlucose(member.getDid(), List.of(bg));
    }

    /**
     * Sets the public fields directly and stores a single blood-pressure reading for the member.
     */
    private void addBp(long time, int sbp, int dbp) {
        DataBp bp = new DataBp();
        bp.sbp = sbp;
        bp.dbp = dbp;
        bp.datetime = time;
        bp.did = member.getDid();
        HealthControl.getInstance().addBloodp(member.getDid(), List.of(bp));
    }

    /**
     * The fixed heart rate 72 and the two texts are what the report screen test looks for.
     */
    private void addDaily(long time, String status) {
        DailyReport r = new DailyReport();
        r.setDid(member.getDid());
        r.setDatetime(time);
        r.setStatus(status);
        r.setHrHeart("72");
        r.setHrInfo("normal");
        r.setHrContent("keep it up");
        HealthControl.getInstance().addDailyReport(r);
    }

    /** The reply text of a legacy PHP endpoint. */
    private static String php(String path, JSONObject body) throws Exception {
        // Builds the URL as /apk/<path>.php on the test server's base address.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(HttpUtil.SERVER_PROPERTY) + "/apk/" + path + ".php").openConnection();
        // Enabling output makes HttpURLConnection send a POST carrying the JSON body.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The device settings the server holds (cmd 68). */
    private JSONObject settings() throws Exception {
        // Returns only the "body" object of the proxy reply, where keys such as dayreport and
        // weekreport live.
        return Host.post("/cgi-bin/appproxy.cgi", 68, new JSONObject().put("did", member.getDid())).getJSONObject("body");
    }

    /**
     * Reads the first row of the member's local watch-settings table, which the switches update
     * after the server accepts a change.
     */
    private WSettings localSettings() {
        Cursor c = HealthControl.getInstance().queryWSettingsByDevId(member.getDid());
        c.moveToFirst();
        WSettings s = new WSettings(c);
        c.close();
        return s;
    }
}
