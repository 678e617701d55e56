package com.fenvitix.guardenvoy;

import static com.fenvitix.guardenvoy.Host.op;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvitix.custom.view.FlickerTextView;
import com.fenvitix.guardenvoy.fragment.SettingsFragment;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.service.HealthDayService;
import com.fenvitix.mqttpush.MQTTService;
import com.fenvitix.stubserver.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Home, warnings, alarms: the main screen, the warning centre, notices, a wearer's details, alarm lists and handling. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends ServerTest {
    static final String PHONE = "13800000301", IMEI = "860000000000301";
    private int did;

    @Before
    public void setUp() throws Exception {
        EnvoyHomeActivity.bitMemberMap.clear();
        Host.loginEnvoy(server, PHONE, 1);
        did = server.member(op("imei", IMEI, "envoy", PHONE, "fullname", "Li Ming", "phone", "13900000301",
                "one", "13900000302")).getIntValue("did");
    }

    @After
    public void tearDown() {
        System.clearProperty("location.latlng");
    }

    @Test
    public void homeShowsThePendingOrderBadgeOffersTheUpdateSwitchesTabsAndBackKeepsItRunning() throws Exception {
        server.order(op("imei", IMEI, "envoy", PHONE, "subject", "Care"));
        server.order(op("imei", IMEI, "envoy", PHONE, "subject", "Walk"));
        server.update(op("num", 99999, "url", "http://127.0.0.1/app.apk"));
        Host.startServices(); // what the app started at its start, before Home opens
        Activity home = Host.launch(new Intent(RuntimeEnvironment.getApplication(), EnvoyHomeActivity.class));
        TextView badge = home.findViewById(R.id.tip_set_mine);
        assertTrue(Host.waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString())));
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(home.getString(R.string.version_upgrade), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        home.findViewById(R.id.radiobtn_tab_mine).performClick();
        Host.idle();
        assertTrue(home.getFragmentManager().findFragmentById(R.id.content) instanceof SettingsFragment);
        assertTrue(Host.texts(home).contains(home.getString(R.string.settings)));
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(home.isFinishing());
    }

    @Test
    public void warningsFetchTheMembersFirstThenShowEachWearersRowFlashingOnAlarms() throws Exception {
        server.member(op("imei", "860000000000302", "envoy", PHONE, "fullname", "Zhao Lan"));
        server.alarm(op("imei", IMEI, "kind", "hr", "hrvalue", 150));
        startHds();
        Activity home = Host.launch(new Intent(RuntimeEnvironment.getApplication(), EnvoyHomeActivity.class));
        Host.runClock(Duration.ofSeconds(1));
        assertTrue(Host.waitFor(() -> HealthControl.getInstance().getMembers().getCount() == 2));
        Host.runClock(Duration.ofSeconds(1));
        assertEquals("Li Ming", EnvoyHomeActivity.bitMemberMap.get(did).getFullname());
        ListView list = warnList(home);
        assertEquals(0, list.getAdapter().getCount());
        refresh(home);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 2));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(List.of("Li Ming", "150", "--", "--", "--", "--"), Host.texts(row));
        assertTrue(flickers(row, R.id.warn_hr));
        assertFalse(flickers(row, R.id.warn_bp));
        list.getAdapter().getView(0, row, list);
        assertEquals(List.of("Zhao Lan", "--", "--", "--", "--", "--"), Host.texts(row));
        assertFalse(flickers(row, R.id.warn_hr));
    }

    @Test
    public void anSosPushedOverMqttResyncsTheRowWithItsDistanceFromThePhone() throws Exception {
        System.setProperty("location.latlng", "22.5400,114.0600");
        Activity home = warnings();
        assertTrue(Host.waitFor(() -> MQTTService.getInstance() != null
                && ((java.util.Set<?>) field(MQTTService.class, "mTopics", MQTTService.getInstance())).contains(IMEI)));
        Thread.sleep(1000);
        server.alarm(op("imei", IMEI, "kind", "sos", "laltitude", 22.545, "longitude", 114.06, "location", "Futian Road 1"));
        assertTrue(Host.waitFor(() -> {
            Host.runClock(Duration.ofSeconds(1));
            return !"--".equals(text(row(home), R.id.warn_sos));
        }));
        assertTrue(text(row(home), R.id.warn_sos), text(row(home), R.id.warn_sos).matches("5\\d\\d米"));
        assertTrue(flickers(row(home), R.id.warn_sos));
    }

    @Test
    public void theNoticeStripScrollsPastFourAndATapOpensTheNoticePage() throws Exception {
        String url = System.getProperty(HttpUtil.SERVER_PROPERTY) + "/appx/notice";
        for (int i = 1; i <= 5; i++) server.notice(op("content", "Notice " + i, "url", url + i));
        Activity home = warnings();
        ListView strip = home.findViewById(R.id.scroll_notice).findViewById(R.id.listview);
        assertTrue(Host.waitFor(() -> strip.getAdapter().getCount() == 4));
        assertEquals(List.of("Notice 1"), Host.texts(strip.getAdapter().getView(0, null, strip)));
        Host.runClock(Duration.ofSeconds(2));
        assertEquals(List.of("Notice 2"), Host.texts(strip.getAdapter().getView(0, null, strip)));
        assertEquals(List.of("Notice 5"), Host.texts(strip.getAdapter().getView(3, null, strip)));
        strip.performItemClick(strip.getAdapter().getView(3, null, strip), 3, 3);
        Activity page = Host.next();
        assertEquals(HealthInfomationActivity.class, page.getClass());
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url + 5, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void tappingAWearersNameOpensTheirDetails() throws Exception {
        Activity home = warnings();
        row(home).findViewById(R.id.warn_name).performClick();
        Activity details = Host.next();
        assertEquals(InputWearerInfoActivity.class, details.getClass());
        assertEquals("Li Ming", ((EditText) details.findViewById(R.id.wearer_real_name_edit)).getText().toString());
        OnboardingJobsTest.pickPhoto(details, R.id.wearer_head_img);
        android.graphics.drawable.Drawable head = ((android.widget.ImageView) details.findViewById(R.id.wearer_head_img)).getDrawable();
        assertEquals(8, ((android.graphics.drawable.BitmapDrawable) head).getBitmap().getWidth());
    }

    @Test
    public void theHrCellListsTheWearersHrAlarmsWithCallAndDataMenus() throws Exception {
        server.alarm(op("imei", IMEI, "kind", "hr", "hrvalue", 150));
        server.alarm(op("imei", IMEI, "kind", "bp", "sbp", 170, "dbp", 100));
        Activity list = alarmList(warnings());
        assertEquals("Li Ming", text(list.getWindow().getDecorView(), R.id.custom_actionbar_title));
        ListView lv = list.findViewById(android.R.id.list);
        assertEquals(1, lv.getAdapter().getCount());
        List<String> texts = Host.texts(lv.getAdapter().getView(0, null, lv));
        assertTrue(texts.toString(), texts.containsAll(List.of("Waiting", "心率报警 150")));
        list.findViewById(R.id.custom_actionbar_menu_1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000302", call.getDataString());
        list.findViewById(R.id.custom_actionbar_menu_2).performClick();
        Intent data = shadowOf(list).getNextStartedActivity();
        assertEquals(HealthDataActivity.class.getName(), data.getComponent().getClassName());
        assertEquals(did, data.getIntExtra("DEV_DID", 0));
        assertEquals(0, data.getIntExtra("INDEX_TYPE", -1));
    }

    @Test
    public void handlingAnAlarmRecordsItMarksItHandledAndTheRowStopsFlashing() throws Exception {
        server.alarm(op("imei", IMEI, "kind", "hr", "hrvalue", 150));
        Activity home = warnings();
        assertTrue(flickers(row(home), R.id.warn_hr));
        Activity list = alarmList(home);
        ListView lv = list.findViewById(android.R.id.list);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.health_data_item_title).performClick();
        Activity comment = Host.next();
        assertEquals(AlarmCommentActivity.class, comment.getClass());
        ((EditText) comment.findViewById(R.id.comment_edit)).setText("Called, all well");
        ((Spinner) comment.findViewById(R.id.handle_method)).setSelection(1);
        comment.findViewById(R.id.custom_actionbar_menu_1).performClick();
        assertTrue(Host.waitFor(comment::isFinishing));
        assertEquals(comment.getString(R.string.handle_success), Host.latestToast());
        JSONObject record = records().getJSONObject(0);
        assertEquals(List.of(3, did, "Called, all well", 1), List.of(record.getInt("type"), record.getInt("did"),
                record.getString("content"), record.getInt("way")));
        resume(list);
        Host.runClock(Duration.ofSeconds(1));
        assertTrue(Host.waitFor(() -> lv.getAdapter().getCount() == 1
                && Host.texts(lv.getAdapter().getView(0, null, lv)).contains("Handled")));
        refresh(home);
        assertTrue(Host.waitFor(() -> !flickers(row(home), R.id.warn_hr)));
        assertEquals("150", text(row(home), R.id.warn_hr));
    }

    @Test
    public void handlingRefusesMissingAlarmExtrasAnEmptyCommentAndAFutureTime() throws Exception {
        assertTrue(Host.launch(new Intent(RuntimeEnvironment.getApplication(), AlarmCommentActivity.class)).isFinishing());
        Activity comment = comment();
        View commit = comment.findViewById(R.id.custom_actionbar_menu_1);
        commit.performClick();
        assertEquals(comment.getString(R.string.handle_tip_comment_set), Host.latestToast());
        ((EditText) comment.findViewById(R.id.comment_edit)).setText("Visited");
        comment.findViewById(R.id.handle_date_ll).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        commit.performClick();
        assertEquals(comment.getString(R.string.handle_tip_time_set), Host.latestToast());
        Host.runClock(Duration.ofSeconds(2));
        assertFalse(comment.isFinishing());
        assertEquals(0, records().length());
    }

    @Test
    public void aHandlingCanCarryOnePhotoFromTheGalleryInsteadOfAComment() throws Exception {
        Activity comment = comment();
        comment.findViewById(R.id.add_picture).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(comment).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(comment).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(comment).getNextStartedActivity();
        shadowOf(comment).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        assertTrue(Host.waitFor(() -> comment.getString(R.string.upload_successfully).equals(Host.latestToast())));
        comment.findViewById(R.id.custom_actionbar_menu_1).performClick();
        assertTrue(Host.waitFor(comment::isFinishing));
        JSONObject record = records().getJSONObject(0);
        assertEquals(2, record.getInt("category"));
        assertTrue(record.getString("url").startsWith(System.getProperty(HttpUtil.SERVER_PROPERTY) + "/upload/"));
    }

    @Test
    public void theAlarmListPagesOlderAlarmsBelowAndNewerOnTop() throws Exception {
        for (int i = 0; i < 51; i++) server.alarm(op("imei", IMEI, "kind", "hr", "hrvalue", 200 + i));
        long now = System.currentTimeMillis() / 1000;
        for (com.alibaba.fastjson.JSONObject a : alerts()) a.put("servertime", now - 60 * (251 - Integer.parseInt(a.getString("content").replaceAll(".* ", ""))));
        Activity list = Host.launch(new Intent(RuntimeEnvironment.getApplication(), AlarmDataListActivity.class)
                .putExtra("DEV_DID", did).putExtra("TYPE", 3).putExtra("NAME", "Li Ming"));
        Host.runClock(Duration.ofSeconds(1));
        ListView lv = list.findViewById(android.R.id.list);
        assertTrue(Host.waitFor(() -> lv.getAdapter().getCount() == 50));
        assertTrue(content(lv, 0).endsWith(" 250"));
        PullToRefreshListView pull = list.findViewById(R.id.health_listview);
        pull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pull.setRefreshing(true);
        assertTrue(Host.waitFor(() -> lv.getAdapter().getCount() == 51));
        assertTrue(content(lv, 50).endsWith(" 200"));
        server.alarm(op("imei", IMEI, "kind", "hr", "hrvalue", 300));
        pull.setMode(PullToRefreshBase.Mode.BOTH);
        pull.setRefreshing(true);
        assertTrue(Host.waitFor(() -> lv.getAdapter().getCount() == 52));
        assertTrue(content(lv, 0).endsWith(" 300"));
    }

    // ---- helpers ----

    /** The handling screen with the extras the alarm list gives for a pending alarm. */
    private Activity comment() throws Exception {
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), AlarmCommentActivity.class)
                .putExtra("ALERTID", 5L).putExtra("DEV_DID", did).putExtra("TYPE", 3).putExtra("WARNNINGDATETIME", 1000L));
    }

    /** The envoy's alarm-handling records on the server (cmd 85). */
    private static org.json.JSONArray records() throws Exception {
        return Host.post("/cgi-bin/appproxy.cgi", 85, new JSONObject().put("e", 10)).getJSONObject("body").getJSONArray("list");
    }

    static void startHds() {
        HealthDayService.getInstance();
        Host.startServices();
    }

    /** Home → Warnings with the members synced (cmd 51, as the start does) and the first sync shown. */
    static Activity warnings() throws Exception {
        startHds();
        HealthDayService.getInstance().updateMembers();
        assertTrue(Host.waitFor(() -> HealthControl.getInstance().getMembers().getCount() > 0));
        Activity home = Host.launch(new Intent(RuntimeEnvironment.getApplication(), EnvoyHomeActivity.class));
        Host.runClock(Duration.ofSeconds(1));
        assertTrue(Host.waitFor(() -> warnList(home).getAdapter().getCount() > 0));
        return home;
    }

    /** The HR cell of the first row, tapped: the wearer's HR alarm list, loaded. */
    private static Activity alarmList(Activity home) throws Exception {
        row(home).findViewById(R.id.warn_hr).performClick();
        Activity list = Host.next();
        assertEquals(AlarmDataListActivity.class, list.getClass());
        Host.runClock(Duration.ofSeconds(1));
        ListView lv = list.findViewById(android.R.id.list);
        assertTrue(Host.waitFor(() -> lv.getAdapter().getCount() > 0));
        return list;
    }

    /** The activity comes back to the front (the one above it closed). */
    static void resume(Activity a) throws Exception {
        Object in = Class.forName("androidx.test.platform.app.InstrumentationRegistry").getMethod("getInstrumentation").invoke(null);
        ((android.app.Instrumentation) in).callActivityOnResume(a);
    }

    static ListView warnList(Activity home) {
        return home.findViewById(R.id.pull_listview).findViewById(android.R.id.list);
    }

    static View row(Activity home) {
        ListView list = warnList(home);
        return list.getAdapter().getView(0, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String content(ListView lv, int i) {
        return text(lv.getAdapter().getView(i, null, lv), R.id.health_data_item_data);
    }

    /** The user pulls the warning list down. */
    static void refresh(Activity home) {
        PullToRefreshListView pull = home.findViewById(R.id.pull_listview);
        pull.onRefreshComplete();
        pull.setRefreshing(true);
    }

    static boolean flickers(View row, int id) {
        return (Boolean) field(FlickerTextView.class, "isFlicker", row.findViewById(id));
    }

    /** A private field of a view, service or stand-in, read to see what the screen or the server holds. */
    static Object field(Class<?> c, String name, Object o) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's alert rows, to spread their server times (a watch's alarms arrive over time). */
    @SuppressWarnings("unchecked")
    private List<com.alibaba.fastjson.JSONObject> alerts() {
        return ((Map<String, List<com.alibaba.fastjson.JSONObject>>) field(StubServer.class, "tables", server)).get("alerts");
    }

}
