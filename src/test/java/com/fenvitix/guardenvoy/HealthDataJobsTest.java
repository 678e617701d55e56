/*
 * Robolectric tests of the health data pager, its charts and its list screens, run against the
 * test server. setUp logs one envoy in, registers one watch and keeps its did, then starts the
 * services. Each test seeds watch readings on the server with reading, pulls them into the app
 * with sync, opens HealthDataActivity at a page index and checks the page fragment's texts. It
 * also reads achartengine's renderer and dataset and the date picker's list through reflection.
 * The tests use reading types 1 temperature, 2 blood pressure, 3 glucose, 4 heart rate, 6 sleep
 * and 7 steps, and sync type 99 to pull several of them at once. Page indices 0 to 5 show heart
 * rate, steps, blood pressure, glucose, sleep and temperature.
 */
package com.fenvitix.guardenvoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvitix.custom.view.CenterDatePickerView;
import com.fenvitix.guardenvoy.service.HealthDayService;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/** Health data: the pager and its sync, the HR, steps, BP, BG, sleep, temperature and weight pages, their lists. */
@RunWith(RobolectricTestRunner.class)
public class HealthDataJobsTest extends ServerTest {
    private static final String PHONE = "13800000021", IMEI = "860000000000021";
    /**
     * One day in milliseconds, used to date readings and to pick days back from now.
     */
    private static final long DAY = 86400000L;
    /**
     * The member's did from the server's reply; the offline test adds 1000 to it to get a did the
     * server has no watch for.
     */
    private int did;

    @Before
    public void setUp() throws Exception {
        Host.loginEnvoy(server, PHONE, 1);
        // The server's member reply carries the did that the screens are opened with.
        did = server.member(new JSONObject().fluentPut("imei", IMEI).fluentPut("envoy", PHONE).fluentPut("name", "Li")).getIntValue("did");
        HealthDayService.getInstance();
        Host.startServices();
        HealthDayService.getInstance().updateMembers();
        assertTrue(Host.waitFor(() -> HealthDayService.getInstance().getCurrentUser() != null));
    }

    /** A watch reading of the member (type and keys of server-api 8.1), measured ms ago. */
    private void reading(int type, long ago, Object... kv) {
        // measuredate is in seconds: a reading 60000 ms ago is now / 1000 minus 60.
        JSONObject r = new JSONObject().fluentPut("imei", IMEI).fluentPut("type", type)
                .fluentPut("measuredate", (System.currentTimeMillis() - ago) / 1000);
        // kv holds alternating String keys and values; an odd count makes the last kv[i + 1] read
        // fail.
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        server.reading(r);
    }

    /** The app's sync of the newest readings of a type (cmd 65), as the sync dialogs start it. */
    private void sync(int type) {
        HealthDayService hds = HealthDayService.getInstance();
        hds.addActionRequest(did, type, 0, false);
        // The clock runs before and after the wait so the queued request starts and the screen
        // refresh it triggers runs too.
        Host.runClock(Duration.ofSeconds(2));
        // The sync is over once the service's pending action has been cleared.
        assertTrue(Host.waitFor(() -> hds.mSyncAction == null));
        Host.runClock(Duration.ofSeconds(2));
    }

    private Activity pager(int index) throws Exception {
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), HealthDataActivity.class)
                .putExtra("DEV_DID", did).putExtra("INDEX_TYPE", index));
    }

    private static View page(Activity pager, int index) {
        // The tag is the one FragmentPagerAdapter gives its pages, so only pages the pager has
        // already created are found; for any other index f is null and getView fails.
        Fragment f = ((FragmentActivity) pager).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.data_viewpager + ":" + index);
        return f.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that checks v itself first and returns the first match, or null if no
     * view in the tree is of the class.
     */
    private static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField only looks at the runtime class itself, so the field must be declared
        // there and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static XYMultipleSeriesRenderer renderer(View page) throws Exception {
        // The chart's renderer is kept in its private mRenderer field.
        return (XYMultipleSeriesRenderer) field(find(page, GraphicalView.class).getChart(), "mRenderer");
    }

    /** The Y values of the chart's first series. */
    private static List<Double> values(View page) throws Exception {
        XYMultipleSeriesDataset data = (XYMultipleSeriesDataset) field(find(page, GraphicalView.class).getChart(), "mDataset");
        List<Double> out = new ArrayList<>();
        for (int i = 0; i < data.getSeriesAt(0).getItemCount(); i++) out.add(data.getSeriesAt(0).getY(i));
        return out;
    }

    private static void assertRange(long[] expected, XYMultipleSeriesRenderer r) {
        // Compares the X axis range of scale 0, cut to whole longs, with the [min, max] pair from
        // Util's day, month or year view helpers.
        assertEquals(expected[0], (long) r.getXAxisMin(0));
        assertEquals(expected[1], (long) r.getXAxisMax(0));
    }

    private static int dates(View page) throws Exception {
        // The number of dates the page's picker offers.
        return ((List<?>) field(find(page, CenterDatePickerView.class), "mDates")).size();
    }

    /** The data texts of a list screen's rows. */
    private static List<String> rows(Activity list) {
        ListView lv = list.findViewById(R.id.health_listview);
        List<String> out = new ArrayList<>();
        // Each row is built anew from the adapter with no view to reuse, so rows that are off
        // screen are read too.
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            out.add(text(lv.getAdapter().getView(i, null, lv), R.id.health_data_item_data));
        return out;
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    /** A list screen's delete menu: choice 0 all, 1 up to the end of the given day. */
    private static void delete(Activity list, int choice, long day) {
        shadowOf(list).clickMenuItem(R.id.action_delete);
        AlertDialog delete = dialog();
        shadowOf(delete).clickOnItem(choice);
        // Choice 1 opens a date picker; its month is zero-based, hence the minus one, and it is
        // confirmed before the delete dialog itself.
        if (choice == 1) {
            LocalDate d = Instant.ofEpochMilli(day).atZone(ZoneId.systemDefault()).toLocalDate();
            ((DatePickerDialog) dialog()).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
            ok(dialog());
        }
        ok(delete);
    }

    /** Long-press delete of the row at position. */
    private static void deleteRow(Activity list, int position) {
        // A fake context menu item whose menu info points at the row position, as a long press
        // would give.
        list.onContextItemSelected(new RoboMenuItem(R.id.list_item_delete) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
        Host.idle();
    }

    private static void tap(View v, float x) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same instant at height 10 form a tap at x.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
        Host.idle();
    }

    @Test
    public void thePagerOpensAtTheAlarmsPageAndSyncsThePageShown() throws Exception {
        reading(2, 60000, "sbp", 150, "dbp", 95, "hr", 80);
        reading(4, 60000, "hrvalue", 72);
        Activity a = pager(2);
        a.findViewById(R.id.refresh_menu).performClick();
        // Item 0 of the refresh choices syncs the type of the page shown, here blood pressure.
        shadowOf(dialog()).clickOnItem(0);
        Host.runClock(Duration.ofSeconds(2));
        assertTrue(Host.waitFor(() -> text(page(a, 2), R.id.health_temperature_item_temp).equals("150/95 mmHg")));
        // two labels left of the centre of the picker: the HR page, whose sync is type 4
        View picker = a.findViewById(R.id.center_picker);
        // A tap at a tenth of the picker's width moves the pager to page 0.
        tap(picker, picker.getWidth() / 10f);
        assertEquals(0, ((ViewPager) a.findViewById(R.id.data_viewpager)).getCurrentItem());
        a.findViewById(R.id.refresh_menu).performClick();
        shadowOf(dialog()).clickOnItem(0);
        Host.runClock(Duration.ofSeconds(2));
        assertTrue(Host.waitFor(() -> text(page(a, 0), R.id.health_heart_rate_item_rate).equals("72 bpm")));
    }

    @Test
    public void hrChartShowsTheLatestValueByDayMonthYearAndKeepsThePickedDay() throws Exception {
        // The old reading's time, reused later to pick its day on the chart.
        long old = System.currentTimeMillis() - 40 * DAY;
        reading(4, 40 * DAY, "hrvalue", 60);
        reading(4, 60000, "hrvalue", 72);
        sync(4);
        View hr = page(pager(0), 0);
        assertEquals("72 bpm", text(hr, R.id.health_heart_rate_item_rate));
        LocalDate today = LocalDate.now(ZoneId.systemDefault()), first = today.minusDays(40);
        // 41 dates: from the day 40 days ago through today, inclusive.
        assertEquals(41, dates(hr));
        assertRange(Util.queryDayView(new Date()), renderer(hr));
        // The day view holds only today's reading.
        assertEquals(Arrays.asList(72.0), values(hr));
        hr.findViewById(R.id.month_view).performClick();
        // Month view offers one date per month from the old reading's month to this one,
        // inclusive; across a month boundary that is 2.
        assertEquals(ChronoUnit.MONTHS.between(first.withDayOfMonth(1), today.withDayOfMonth(1)) + 1, dates(hr));
        assertRange(Util.queryMonthView(new Date()), renderer(hr));
        hr.findViewById(R.id.year_view).performClick();
        assertRange(Util.queryYearView(new Date()), renderer(hr));
        // In year view both readings count only when they fall in the same calendar year; 40 days
        // back from early January leaves only today's.
        assertEquals(first.getYear() == today.getYear() ? 2 : 1, values(hr).size());
        hr.findViewById(R.id.day_view).performClick();
        // Mode 0 picks a day; that day's chart then holds only the old reading of 60.
        find(hr, CenterDatePickerView.class).setSelectDate(old, 0);
        assertRange(Util.queryDayView(new Date(old)), renderer(hr));
        assertEquals(Arrays.asList(60.0), values(hr));
        assertEquals(100f, renderer(hr).getBaseLine2(), 0); // the watch's upper HR limit (cmd 68)
        // a new reading (1: the watch detected none) is shown as the latest; the picked day stays
        Thread.sleep(1100); // the server keeps savedate in whole seconds: a later reading is saved a second later
        reading(4, 30000, "hrvalue", 1);
        sync(4);
        // A value of 1 shows the watch-not-detected text instead of a bpm value.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.watch_not_detected), text(hr, R.id.health_heart_rate_item_rate));
        // The new sync must not move the chart off the day picked earlier.
        assertRange(Util.queryDayView(new Date(old)), renderer(hr));
    }

    @Test
    public void realTimeMeasurementAsksTheWatchOrTellsItIsOffline() throws Exception {
        View hr = page(pager(0), 0);
        hr.findViewById(R.id.realtime_hr).performClick();
        assertTrue(Host.waitFor(() -> "Heart rate requested".equals(Host.latestToast())));
        // The server marks the watch offline, so the next request must say so instead of asking
        // the watch.
        server.online(new JSONObject().fluentPut("imei", IMEI).fluentPut("online", 0));
        hr.findViewById(R.id.realtime_hr).performClick();
        assertTrue(Host.waitFor(() -> "The watch is offline".equals(Host.latestToast())));
        // The pager is reopened with a did the server does not know, so the request fails.
        did += 1000;
        page(pager(0), 0).findViewById(R.id.realtime_hr).performClick();
        assertTrue(Host.waitFor(() -> "Heart rate request failed".equals(Host.latestToast())));
    }

    @Test
    public void sharingTheChartSendsItsPicture() throws Exception {
        reading(4, 60000, "hrvalue", 72);
        sync(4);
        // The chart picture is written to external storage, which must be reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        page(pager(0), 0).findViewById(R.id.share_menu).performClick();
        ok(dialog());
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared file must exist and be non-empty.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    @Test
    public void stepsBloodPressureGlucoseAndWeightPages() throws Exception {
        reading(7, 60000, "stepcount", 5000);
        reading(2, 60000, "sbp", 150, "dbp", 95, "hr", 80);
        reading(3, 60000, "gluvalue", 6.5);
        // Type 99 pulls the steps, blood pressure and glucose readings in one sync.
        sync(99);
        Activity a = pager(1);
        assertEquals("5000 步", text(page(a, 1), R.id.health_temperature_item_temp));
        // The steps page has no list screen, so its list button is hidden.
        assertEquals(View.GONE, page(a, 1).findViewById(R.id.list_menu).getVisibility());
        assertEquals("150/95 mmHg", text(page(a, 2), R.id.health_temperature_item_temp));
        ViewPager vp = a.findViewById(R.id.data_viewpager);
        // Paging to 3 makes the pager create the glucose page before it is read.
        vp.setCurrentItem(3);
        Host.idle();
        assertEquals("6.5 mmol/L", text(page(a, 3), R.id.health_temperature_item_temp));
        assertEquals(Arrays.asList(6.5), values(page(a, 3)));
        page(a, 3).findViewById(R.id.month_view).performClick();
        XYMultipleSeriesRenderer bg = renderer(page(a, 3));
        // Glucose month view marks the 3.9 to 7.0 range with two base lines.
        assertTrue(bg.isShowBaseLine1() && bg.getBaseLine1() == 3.9f && bg.getBaseLine2() == 7.0f);
        vp.setCurrentItem(6);
        Host.idle();
        // Page 6 opens with its month view already chosen.
        assertTrue(((RadioButton) page(a, 6).findViewById(R.id.month_view)).isChecked());
    }

    @Test
    public void sleepChartListAndOneNight() throws Exception {
        // This night has sleepdata and lasts 27000000 ms, which shows as 7 hours 30 min.
        reading(6, 2 * DAY, "deepperc", 40, "quiteperc", 60, "sleepdate", 2230, "wakeupdate", 630,
                "sleeptimes", 27000000L, "sleepdata", "0122");
        reading(6, DAY, "deepperc", 30, "quiteperc", 70, "sleepdate", 2300, "wakeupdate", 700,
                "sleeptimes", 28800000L);
        reading(6, 40 * DAY, "deepperc", 20, "quiteperc", 50, "sleepdate", 2300, "wakeupdate", 700);
        sync(6);
        View sl = page(pager(4), 4);
        // The row text carries the quiteperc value: 70 for the newest night.
        assertEquals("Light sleep 70 min", text(sl, R.id.health_data_item_data));
        sl.findViewById(R.id.list_menu).performClick();
        Activity list = Host.next();
        // Rows run newest first: quiteperc 70, 60, then 50 from 40 days ago.
        assertEquals(Arrays.asList("Light sleep 70 min", "Light sleep 60 min", "Light sleep 50 min"), rows(list));
        ListView lv = list.findViewById(R.id.health_listview);
        // Position 1 is the night with sleepdata; it opens HealthSleepNewChart and its bar holds
        // the digits of "0122" as [0, 1, 2, 2].
        lv.performItemClick(null, 1, lv.getAdapter().getItemId(1));
        Activity night = Host.next();
        assertEquals(HealthSleepNewChart.class, night.getClass());
        assertEquals("[0, 1, 2, 2]", Arrays.toString(((SleepBar) night.findViewById(R.id.sleep_bar)).getSleepData()));
        // The percentages come from deepperc and quiteperc: 40 and 60.
        assertEquals("Sleep 40%, recovery 60%", text(night.getWindow().getDecorView(), R.id.health_data_item_data));
        assertTrue(text(night.getWindow().getDecorView(), R.id.health_data_item_date).endsWith("7 hours 30 min"));
        // Position 0 has no sleepdata; the test expects the older HealthSleepChart for it.
        lv.performItemClick(null, 0, lv.getAdapter().getItemId(0));
        Activity chart = Host.next();
        assertEquals(HealthSleepChart.class, chart.getClass());
        assertEquals("Sleep 30%, recovery 70%", text(chart.getWindow().getDecorView(), R.id.health_data_item_data));
        for (View v : new View[] {chart.getWindow().getDecorView(), sl}) {
            XYMultipleSeriesDataset data = (XYMultipleSeriesDataset) field(find(v, GraphicalView.class).getChart(), "mDataset");
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.chart_deep_sleep), data.getSeriesAt(0).getTitle()); // the series of the deep values
        }
        // the month picked on the chart stays when new nights arrive
        find(sl, CenterDatePickerView.class).setSelectDate(System.currentTimeMillis() - 40 * DAY, 1);
        // Mode 1 picks the month of the old night; its chart holds that night's deepperc of 20.
        assertEquals(Arrays.asList(20.0), values(sl));
        Thread.sleep(1100); // a later night, saved a second after the synced ones
        reading(6, 30000, "deepperc", 35, "quiteperc", 65, "sleepdate", 2300, "wakeupdate", 700);
        sync(6);
        assertEquals("Light sleep 65 min", text(sl, R.id.health_data_item_data));
        // After the new night, the page shows its 65 but the picked month's chart keeps the old
        // value.
        assertEquals(Arrays.asList(20.0), values(sl));
    }

    @Test
    public void sleepListDeletesOneUpToADayOrAll() throws Exception {
        // Four nights, 1, 4, 10 and 12 days ago, each with deepperc and quiteperc equal to its age
        // in days, so the rows read 1, 4, 10 and 12 newest first.
        for (int d : new int[] {1, 4, 10, 12})
            reading(6, d * DAY, "deepperc", d, "quiteperc", d, "sleepdate", 2200, "wakeupdate", 600, "sleeptimes", 3600000L);
        sync(6);
        Activity list = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SleepListActivity.class).putExtra("DEV_DID", did));
        assertEquals(4, rows(list).size());
        // Removes the newest night, the one from 1 day ago.
        deleteRow(list, 0);
        assertEquals(Arrays.asList("Light sleep 4 min", "Light sleep 10 min", "Light sleep 12 min"), rows(list));
        // Deleting up to the end of the day a week ago removes the nights from 10 and 12 days ago,
        // leaving the one from 4 days ago.
        delete(list, 1, System.currentTimeMillis() - 7 * DAY);
        assertEquals(Arrays.asList("Light sleep 4 min"), rows(list));
        // Choice 0 deletes all rows, so no date is asked for and the day argument is not used.
        delete(list, 0, 0);
        assertEquals(0, rows(list).size());
    }

    @Test
    public void temperatureChartAndItsListFilteredByTheLimits() throws Exception {
        // With these limits, view 0 of the list keeps only 37.8 and view 1 only 35.1, while view 2
        // keeps every reading.
        Util.setPrefKeyValue("temperature_upper", 375);
        Util.setPrefKeyValue("temperature_lower", 355);
        reading(1, 3 * DAY, "tempvalue", 37.8);
        reading(1, 3 * DAY + 60000, "tempvalue", 35.1);
        reading(1, 60000, "tempvalue", 36.5);
        sync(1);
        View te = page(pager(5), 5);
        assertEquals("36.5 °C", text(te, R.id.health_temperature_item_temp));
        long old = System.currentTimeMillis() - 3 * DAY;
        find(te, CenterDatePickerView.class).setSelectDate(old, 0);
        // The chart holds floats, so the expected values are float 37.8 and 35.1 widened to
        // double.
        assertEquals(new HashSet<>(Arrays.asList((double) 37.8f, (double) 35.1f)), new HashSet<>(values(te)));
        Thread.sleep(1100); // a later reading, saved a second after the synced ones
        reading(1, 30000, "tempvalue", 36.9);
        sync(1);
        assertEquals("36.9 °C", text(te, R.id.health_temperature_item_temp));
        // The picked day stays on the chart after the new sync.
        assertRange(Util.queryDayView(new Date(old)), renderer(te));
        te.findViewById(R.id.list_menu).performClick();
        Activity list = Host.next();
        assertEquals(4, rows(list).size());
        String[] expected = {"[37.8 °C]", "[35.1 °C]", "[36.9 °C, 36.5 °C, 37.8 °C, 35.1 °C]"};
        for (int view = 0; view < 3; view++) {
            shadowOf(list).clickMenuItem(R.id.action_view);
            shadowOf(dialog()).clickOnItem(view);
            ok(dialog());
            assertEquals(expected[view], rows(list).toString());
        }
        // Deleting up to the end of yesterday removes both readings from 3 days ago.
        delete(list, 1, System.currentTimeMillis() - DAY);
        assertEquals(Arrays.asList("36.9 °C", "36.5 °C"), rows(list));
    }

    @Test
    public void bloodPressureAndHeartRateListsDeleteAndSync() throws Exception {
        reading(2, 2 * DAY, "sbp", 130, "dbp", 85, "hr", 70);
        reading(2, 60000, "sbp", 150, "dbp", 95, "hr", 80);
        reading(4, 2 * DAY, "hrvalue", 66);
        reading(4, 60000, "hrvalue", 72);
        sync(99);
        Activity a = pager(2);
        page(a, 2).findViewById(R.id.list_menu).performClick();
        Activity bp = Host.next();
        assertEquals(BloodpListActivity.class, bp.getClass());
        // Rows read as sbp/dbp mmHg with the pulse, newest first.
        assertEquals(Arrays.asList("150/95 mmHg, pulse 80", "130/85 mmHg, pulse 70"), rows(bp));
        // Position 1 is the older reading, from 2 days ago.
        deleteRow(bp, 1);
        assertEquals(Arrays.asList("150/95 mmHg, pulse 80"), rows(bp));
        delete(bp, 0, 0);
        assertEquals(0, rows(bp).size());
        shadowOf(bp).clickMenuItem(R.id.action_sync);
        // Item 2 of the sync dialog pulls the blood pressure readings back from the server, which
        // still holds both, so the emptied list fills again.
        shadowOf(dialog()).clickOnItem(2);
        Host.runClock(Duration.ofSeconds(2));
        assertTrue(Host.waitFor(() -> rows(bp).size() == 2));
        // The heart rate list is opened directly, with the pager as context.
        Activity hrList = Host.launch(new Intent(a, HrListActivity.class).putExtra("DEV_DID", did));
        assertEquals(Arrays.asList("72 bpm", "66 bpm"), rows(hrList));
        // Deleting up to the end of yesterday removes the 66 from 2 days ago.
        delete(hrList, 1, System.currentTimeMillis() - DAY);
        assertEquals(Arrays.asList("72 bpm"), rows(hrList));
        deleteRow(hrList, 0);
        assertEquals(0, rows(hrList).size());
    }
}
