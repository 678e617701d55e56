/*
 * Drives HealthDayService and HealthControl against the stub server: the member list and the
 * current wearer, one watch's settings row, per-type health readings and their sync date ranges,
 * hourly step rows, the daily and weekly report alarms, login checks on a connectivity change, and
 * an offered app update. Each test registers wearers on the server with member, starts the service
 * and waits for the member sync with service, and then triggers a request and waits for the local
 * tables or broadcasts to settle. Readings carry times in seconds, while the local rows and the
 * range queries use milliseconds, hence the many multiplications by 1000.
 */
package com.fenvitix.guardenvoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvitix.guardenvoy.bean.DataPe;
import com.fenvitix.guardenvoy.bean.MemberBean;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;
import com.fenvitix.guardenvoy.service.HealthDayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The background service: members, settings, health-data sync, report alarms, connection change, app update. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest extends ServerTest {
    /**
     * The login name of the envoy, and the envoy field of every member record, so that the member
     * sync returns these wearers.
     */
    static final String ENVOY = "13900000002";
    /**
     * Set only by service(); tests that use it must call service first.
     */
    private HealthDayService hds;
    /**
     * The shared HealthControl singleton, through which the tests read and write the local tables.
     */
    private final HealthControl hc = HealthControl.getInstance();
    /**
     * Fixed at construction in seconds; readings use it directly, and row queries use it times
     * 1000.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void setUp() throws Exception {
        Host.loginEnvoy(server, ENVOY, 1);
    }

    /**
     * Registers a wearer on the stub server and returns its stored record, which carries the did.
     * The phone is "1360000" plus the IMEI from index 11; for an IMEI ending in 0011 that gives
     * 13600000011, as checked in the first test.
     */
    private JSONObject member(String imei) {
        return server.member(new JSONObject().fluentPut("imei", imei).fluentPut("envoy", ENVOY).fluentPut("name", "w" + imei)
                .fluentPut("fullname", "Wearer " + imei).fluentPut("phone", "1360000" + imei.substring(11)).fluentPut("devicetype", 2));
    }

    /** The service as WelcomeActivity starts it, with the members synced (cmd 51). */
    private void service(int members) {
        // hds is taken after Host.startServices, so it is the instance in place once the services
        // run; updateMembers then fetches the list, and the wait requires both the row count and a
        // current user.
        HealthDayService.getInstance();
        Host.startServices();
        hds = HealthDayService.getInstance();
        hds.updateMembers();
        assertTrue(Host.waitFor(() -> count(hc.getMembers()) == members && hds.getCurrentUser() != null));
    }

    /**
     * Returns -1 for a null cursor and always closes a non-null one, so callers can count a query
     * inline without leaking cursors.
     */
    static int count(Cursor c) {
        int n = c == null ? -1 : c.getCount();
        if (c != null) c.close();
        return n;
    }

    /**
     * Register before the action is triggered; the list fills only as the looper delivers
     * broadcasts, so read it after a wait or idle.
     */
    private List<Intent> received(String action) {
        List<Intent> got = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    /**
     * Sets the measure, location and save times to the same value in seconds; the extra pairs add
     * the type's value fields or override these.
     */
    private void reading(String imei, int type, long savedate, Object... kv) {
        JSONObject r = new JSONObject().fluentPut("imei", imei).fluentPut("type", type).fluentPut("measuredate", savedate)
                .fluentPut("loctiondate", savedate).fluentPut("savedate", savedate);
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        server.reading(r);
    }

    /**
     * Counts the rows of one table that belong to the given did.
     */
    private int rows(Uri uri, int did) {
        return count(hc.getDataByURI(uri, "did=" + did, null));
    }

    @Test
    public void theMemberListIsSyncedIntoTheMembersTableAndTheServiceKeepsTheCurrentOne() throws Exception {
        // Both receivers are registered before the service starts, so the first current-user and
        // settings broadcasts are caught.
        List<Intent> userChanges = received("HEALTH_CURRENT_USER_ACTION");
        List<Intent> settingsChanges = received("HEALTH_CURRENT_WSETTINGS_ACTION");
        int did = member("860000000000011").getIntValue("did");
        member("860000000000012");
        service(2);
        Cursor c = hc.getMembersByDid(did);
        assertTrue(c.moveToFirst());
        MemberBean m = new MemberBean(c);
        c.close();
        assertEquals("860000000000011", m.getImei());
        assertEquals("Wearer 860000000000011", m.getFullname());
        assertEquals("13600000011", m.getPhone());
        assertEquals(2, m.getDevicetype());
        // The first member synced becomes the current user, and its did is also stored for
        // Util.getCurrentUserDid.
        assertEquals(did, hds.getCurrentUser().getDid());
        assertEquals(did, Util.getCurrentUserDid());
        assertFalse(userChanges.isEmpty());
        assertTrue(Host.waitFor(() -> hds.getCurrentWSettings() != null && hds.getCurrentWSettings().getDid() == did));
        assertFalse(settingsChanges.isEmpty());
        // A second sync of the same two wearers must not add rows; the count stays 2.
        hds.updateMembers();
        Host.runClock(Duration.ofSeconds(1));
        assertEquals(2, count(hc.getMembers()));
        // Deleting the current member's row moves the current user to the remaining wearer, and
        // the stored did follows.
        hc.deleteMemberById(m.getId());
        assertTrue(Host.waitFor(() -> hds.getCurrentUser().getImei().equals("860000000000012")));
        assertEquals(hds.getCurrentUser().getDid(), Util.getCurrentUserDid());
    }

    @Test
    public void oneWatchsSettingsAreFetchedIntoItsOwnSettingsRow() throws Exception {
        member("860000000000013");
        int other = member("860000000000014").getIntValue("did");
        service(2);
        List<Intent> settingsChanges = received("HEALTH_CURRENT_WSETTINGS_ACTION");
        // Writes settings for the second watch through setup.php, so the query below has a server
        // row to fetch.
        DeviceJobsTest.php("/apk/v1.4/setup.php", new JSONObject().fluentPut("imei", "860000000000014")
                .fluentPut("hrupperlimit", 120).fluentPut("sos1", "110").fluentPut("sls", "2130"));
        hds.queryWebSettings(other);
        // Fetching the watch's settings creates one settings row for that did.
        assertTrue(Host.waitFor(() -> count(hc.queryWSettingsByDevId(other)) == 1));
        assertFalse(settingsChanges.isEmpty());
        // The second write sends only hrupperlimit; the wait is on the local row picking up 130.
        DeviceJobsTest.php("/apk/v1.4/setup.php", new JSONObject().fluentPut("imei", "860000000000014").fluentPut("hrupperlimit", 130));
        hds.queryWebSettings(other);
        assertTrue(Host.waitFor(() -> settings(other).getHrUp() == 130));
        WSettings ws = settings(other);
        // Still one row, so a repeat fetch updates the did's row in place.
        assertEquals(1, count(hc.queryWSettingsByDevId(other)));
        // Values from the first write remain after the second one, which sent only hrupperlimit.
        assertEquals("110", ws.getSosNum1());
        assertEquals("2130", ws.getSleepStart());
        // Fields that were never written read 7.0 and -999.
        assertEquals(7.0f, ws.getBgUp(), 0.001);
        assertEquals(-999, ws.getPosFenceLat(), 0);
        // Fetching another watch's settings leaves the current settings on the current user's did.
        assertTrue(hds.getCurrentWSettings().getDid() != other);
    }

    /**
     * Returns null when the did has no settings row, and always closes the cursor.
     */
    private WSettings settings(int did) {
        Cursor c = hc.queryWSettingsByDevId(did);
        WSettings ws = c.moveToFirst() ? new WSettings(c) : null;
        c.close();
        return ws;
    }

    @Test
    public void aTypesReadingsAreSyncedIntoItsTableAndQueriedByDeviceAndDate() throws Exception {
        int did = member("860000000000015").getIntValue("did");
        int other = member("860000000000016").getIntValue("did");
        service(2);
        // Three heart-rate readings for the first wearer: i = 3, 2, 1 gives times now-300, now-200
        // and now-100 with values 63, 62 and 61.
        for (int i = 3; i >= 1; i--) reading("860000000000015", 4, now - i * 100, "hrvalue", 60 + i);
        reading("860000000000016", 4, now - 50, "hrvalue", 99);
        reading("860000000000015", 1, now - 50, "tempvalue", 36.6);
        hds.addActionRequest(did, 4, 0, false);
        hds.addActionRequest(did, 1, 0, false); // dropped: a sync is pending
        Host.runClock(Duration.ofSeconds(1));
        // Waits for three rows and for mSyncAction to clear, which marks the end of the sync.
        assertTrue(Host.waitFor(() -> rows(HealthSettings.Heartbeat.CONTENT_URI, did) == 3 && hds.mSyncAction == null));
        assertTrue(Host.latestToast(), Host.latestToast().startsWith("Synced 3 Heart rate records"));
        // No temperature rows, so the second request really was dropped; the other wearer's
        // reading stays out of this did's rows.
        assertEquals(0, rows(HealthSettings.Temperature.CONTENT_URI, did));
        assertEquals(0, rows(HealthSettings.Heartbeat.CONTENT_URI, other));
        // The range now-250 to now, in milliseconds, holds the readings at now-200 and now-100, so
        // it counts 2.
        Cursor c = hc.getDataByURI(did, (now - 250) * 1000, now * 1000, HealthSettings.Heartbeat.CONTENT_URI);
        assertEquals(2, c.getCount());
        c.close();
        // After a new reading, the toast reports one record, so the repeat sync does not fetch the
        // three rows already stored again.
        reading("860000000000015", 4, now - 10, "hrvalue", 70);
        hds.addActionRequest(did, 4, 0, false);
        Host.runClock(Duration.ofSeconds(1));
        assertTrue(Host.waitFor(() -> rows(HealthSettings.Heartbeat.CONTENT_URI, did) == 4 && hds.mSyncAction == null));
        assertTrue(Host.latestToast().startsWith("Synced 1 "));
    }

    @Test
    public void syncingAllTypesFillsTheSevenTables() throws Exception {
        int did = member("860000000000017").getIntValue("did");
        service(1);
        // One reading per type from 1 to 7, each carrying both hrvalue and sleepdata so that every
        // type has its value field.
        for (int type = 1; type <= 7; type++) reading("860000000000017", type, now - 60, "hrvalue", 70, "sleepdata", "0122");
        hds.syncAllDataRequest(did);
        Host.runClock(Duration.ofSeconds(1));
        Uri[] tables = {HealthSettings.Temperature.CONTENT_URI, HealthSettings.Bloodp.CONTENT_URI, HealthSettings.BloodGlucose.CONTENT_URI,
                HealthSettings.Heartbeat.CONTENT_URI, HealthSettings.Locations.CONTENT_URI, HealthSettings.Sleep.CONTENT_URI,
                HealthSettings.StepCount.CONTENT_URI};
        // The wait uses the temperature table as a sign that the all-types sync has run; the loop
        // then checks every table.
        assertTrue(Host.waitFor(() -> hds.mSyncAction == null && rows(HealthSettings.Temperature.CONTENT_URI, did) == 1));
        for (Uri table : tables) assertEquals(table.toString(), 1, rows(table, did));
        // In mode 0, each type's range starts at its newest row's time, here (now-60)*1000.
        for (int type = 1; type <= 7; type++) assertEquals((now - 60) * 1000, hds.syncDateTimeRequest(did, type, 0)[0]);
        assertEquals(1, count(hc.getDataByURI(did, (now - 61) * 1000, now * 1000, HealthSettings.Sleep.CONTENT_URI)));
    }

    @Test
    public void theSyncRangeFollowsTheLocalRows() throws Exception {
        int did = member("860000000000018").getIntValue("did");
        service(1);
        long t = System.currentTimeMillis(), day = 86400000L;
        // With no local rows, mode 0 spans the last seven days and ends at the present, within the
        // tolerances given.
        long[] none = hds.syncDateTimeRequest(did, 4, 0);
        assertEquals(7 * day, none[1] - none[0], 1000);
        assertEquals(t, none[1], 5000);
        reading("860000000000018", 4, now - 3 * 86400, "hrvalue", 61);
        reading("860000000000018", 4, now - 86400, "hrvalue", 62);
        hds.addActionRequest(did, 4, 0, true);
        Host.runClock(Duration.ofSeconds(3));
        assertTrue(Host.waitFor(() -> rows(HealthSettings.Heartbeat.CONTENT_URI, did) == 2));
        // Mode 0 now starts at the newest row, one day back, and still ends at the present.
        long[] newer = hds.syncDateTimeRequest(did, 4, 0);
        assertEquals((now - 86400) * 1000, newer[0]);
        assertEquals(t, newer[1], 5000);
        // Mode 1 ends at the oldest row, three days back, and reaches 30 days before it; the hour
        // of tolerance allows for a daylight-saving shift.
        long[] month = hds.syncDateTimeRequest(did, 4, 1);
        assertEquals((now - 3 * 86400) * 1000, month[1]);
        assertEquals(30 * day, month[1] - month[0], 3600000);
        // Mode 2 also ends at the oldest row, but starts at a fixed midnight whatever rows exist.
        long[] all = hds.syncDateTimeRequest(did, 4, 2);
        assertEquals((now - 3 * 86400) * 1000, all[1]);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(all[0]);
        assertEquals("2015-02-01 00:00", Util.formatDateTime(start, "yyyy-MM-dd HH:mm"));
    }

    /**
     * Builds a did-7 step record at the given hour and minute of the day. savetime equals
     * datetime, so a row can be looked up by its save time.
     */
    private static DataPe step(Calendar day, int hour, int minute, long count) {
        DataPe p = new DataPe();
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        p.datetime = c.getTimeInMillis();
        p.savetime = p.datetime;
        p.stepcount = count;
        p.did = 7;
        return p;
    }

    /** hourstep and daystep of the did-7 step rows, oldest first. */
    private String steps() {
        // In each pair, a daystep of -1 marks a row that is not its day's last; the last row of
        // each day holds the day total.
        Cursor c = hc.getDataByURI(HealthSettings.StepCount.CONTENT_URI, "did=7", "datetime ASC");
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            sb.append(c.getLong(c.getColumnIndex("hourstep"))).append('/').append(c.getLong(c.getColumnIndex("daystep"))).append(' ');
        }
        c.close();
        return sb.toString().trim();
    }

    @Test
    public void stepCountsKeepEachHoursStepsOnOneRowAndTheDayTotalOnTheLast() throws Exception {
        Calendar day = Calendar.getInstance();
        day.setTime(Util.getStartDate(new java.util.Date()));
        day.add(Calendar.DATE, -5);
        // Yields three days: next follows day, and before precedes it.
        Calendar next = (Calendar) day.clone();
        next.add(Calendar.DATE, 1);
        Calendar before = (Calendar) day.clone();
        before.add(Calendar.DATE, -1);
        // An array, so that the observer's anonymous class can update the count.
        int[] notified = {0};
        RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(HealthSettings.StepCount.CONTENT_URI, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        notified[0]++;
                    }
                });
        // Counts are cumulative for the day: 100 and 250 in hour 9 and 400 at 10:05. The rows
        // become 0/-1 and 250/-1 for hour 9, then 150/400 (400-250) for hour 10, and 30/30 for the
        // next day.
        hc.addStepCount(7, new ArrayList<>(List.of(step(day, 9, 10, 100), step(day, 9, 40, 250), step(day, 10, 5, 400),
                step(next, 8, 0, 30))), "datetime DESC");
        assertEquals("0/-1 250/-1 150/400 30/30", steps());
        // A later reading in the same hour of the next day moves that hour's steps to the new row:
        // 8:00 becomes 0/-1 and 8:30 holds 80/80.
        hc.addStepCount(7, new ArrayList<>(List.of(step(next, 8, 30, 80))), "datetime DESC");
        assertEquals("0/-1 250/-1 150/400 0/-1 80/80", steps());
        // History for the day before comes newest first. It ends as 500/-1, 400/-1 and 0/900: 500
        // for hour 19, 900-500=400 for hour 20, and the day total 900 on the last row.
        hc.addHistoryStepCount(7, new ArrayList<>(List.of(step(before, 20, 30, 900), step(before, 20, 10, 700),
                step(before, 19, 50, 500))), "datetime ASC");
        assertEquals("500/-1 400/-1 0/900 0/-1 250/-1 150/400 0/-1 80/80", steps());
        // Exactly one row has this save time, so the history insert did not duplicate rows.
        Cursor c = hc.getDataByURI(HealthSettings.StepCount.CONTENT_URI, "did=7 and savetime=" + step(before, 19, 50, 0).savetime, null);
        assertEquals(1, c.getCount());
        c.close();
        // Observer callbacks run on the main looper, so it is idled before the notification count
        // is read.
        Host.idle();
        assertTrue(notified[0] >= 4);
    }

    @Test
    public void theReportAlarmsAreArmedForNineInTheEveningAndSundayMorningAndReArmThemselves() throws Exception {
        member("860000000000019");
        service(1);
        // The service arms them through the application context it kept when its class loaded (sContext).
        java.lang.reflect.Field context = HealthDayService.class.getDeclaredField("sContext");
        context.setAccessible(true);
        // The AlarmManager is read from the service's own kept context, so the shadow sees the
        // alarms the service set.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ((Context) context.get(null)).getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm daily = alarm(alarms, "Daily_report_timer"), weekly = alarm(alarms, "Weekly_report_timer");
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(daily.getTriggerAtMs());
        // The daily report fires at 21:00, within the next 24 hours.
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(daily.getTriggerAtMs() > System.currentTimeMillis() && daily.getTriggerAtMs() <= System.currentTimeMillis() + 86400000L);
        at.setTimeInMillis(weekly.getTriggerAtMs());
        // The weekly report fires on Sunday at 10:00, within the next seven days.
        assertEquals(Calendar.SUNDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(weekly.getTriggerAtMs() > System.currentTimeMillis() && weekly.getTriggerAtMs() <= System.currentTimeMillis() + 7 * 86400000L);
        // Firing the daily alarm makes the service arm it again with a new PendingIntent.
        alarms.fireAlarm(daily);
        Host.idle();
        assertTrue(alarm(alarms, "Daily_report_timer").operation != daily.operation);
    }

    /**
     * Matches alarms by the action of their saved intent and returns the last match, or null when
     * none matches.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String action) {
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) found = a;
        }
        return found;
    }

    @Test
    public void aConnectionChangeChecksForALoginOnAnotherDevice() throws Exception {
        member("860000000000020");
        service(1);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // A connectivity change while this device holds the only session leaves no toast, even
        // after nine seconds.
        RuntimeEnvironment.getApplication().sendBroadcast(change);
        Host.runClock(Duration.ofSeconds(9));
        assertNull(Host.latestToast());
        // Logs the same envoy in with another appid through loginproxy cmd 12, so the server now
        // holds a session from another device.
        Host.post("/cgi-bin/loginproxy.cgi", 12, new org.json.JSONObject().put("username", ENVOY).put("type", 3)
                .put("pwd", com.fenvitix.guardenvoy.util.MD5Util.string2MD5("secret1")).put("appid", "another-phone"));
        RuntimeEnvironment.getApplication().sendBroadcast(change);
        Host.runClock(Duration.ofSeconds(9));
        // The next connectivity change runs the check again, and it ends in the "Update failed"
        // toast.
        assertTrue(Host.waitFor(() -> "Update failed".equals(Host.latestToast())));
    }

    @Test
    public void anOfferedUpdateIsDownloadedAndNotInstalledWhenNotSignedLikeTheApp() throws Exception {
        member("860000000000021");
        service(1);
        // The download writes to external storage, so the storage state must read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] apk = "PK not really an apk".getBytes("UTF-8");
        // Uploads bytes that are not a real package, with filetype 5, and takes the returned
        // fileurl as the update's download address.
        HttpURLConnection put = (HttpURLConnection) new URL(System.getProperty(HttpUtil.SERVER_PROPERTY) + "/cgi-bin/putfile.cgi?type=1&id="
                + HealthDayApplication.uid + "&token=" + HealthDayApplication.token + "&filetype=5&filesize=" + apk.length).openConnection();
        put.setDoOutput(true);
        put.getOutputStream().write(apk);
        String url = JSONObject.parseObject(new String(put.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("body").getString("fileurl");
        // num 99999 is above the installed version code, so editionupdate.php offers this file.
        server.update(new JSONObject().fluentPut("num", 99999).fluentPut("url", url));
        String offer = DeviceJobsTest.php("/apk/editionupdate.php", new JSONObject().fluentPut("num", "1").fluentPut("app", "android")
                .fluentPut("type", "envoy").fluentPut("project", "w11"));
        // The offer reply is a JSON array; its first element is handed to downloadNewApk.
        hds.downloadNewApk(JSONArray.parseArray(offer).getString(0));
        // isDownloadingApk clears when the download attempt ends, whether it succeeds or fails.
        assertTrue(Host.waitFor(() -> !hds.isDownloadingApk));
        android.app.ProgressDialog dialog = (android.app.ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog ends on "Download failed", no package file is left in storage, and
        // no installer activity is started.
        assertEquals("Download failed", shadowOf(dialog).getMessage().toString());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Watch/GuardEnvoy.apk").exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
