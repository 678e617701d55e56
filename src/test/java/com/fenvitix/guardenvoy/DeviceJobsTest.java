/*
 * Robolectric tests that drive the app's device list, watch settings screen, leave-message
 * contacts, reminders and MQTT broadcasts against the test server held in the inherited server
 * field. Each test first calls envoyWithWatches, which registers the watches on the server, starts
 * the app's services and waits until the local member table and the current user match them. The
 * php helper posts JSON straight to the server's PHP paths, both to seed watch settings and
 * reminders and to read back what the app stored. Tests that need the watch to acknowledge
 * something call mqttReady before server.ack or server.alarm, because those replies reach the app
 * over the broker.
 */
package com.fenvitix.guardenvoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.service.HealthDayService;
import com.fenvitix.guardenvoy.watch.TodoAllListActivity;
import com.fenvitix.guardenvoy.watch.TodoEditActivity;
import com.fenvitix.guardenvoy.watch.TodoListActivity;
import com.fenvitix.mqttpush.MQTTService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

/** Devices, watch settings, leave-message contacts, reminders and the watch's MQTT messages. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends ServerTest {
    /**
     * Phone number used to log the envoy in and as the envoy of every registered watch; the
     * leave-message test expects it in the server's contact list.
     */
    static final String ENVOY = "13900000001";
    /**
     * Set by envoyWithWatches to the instance fetched after the services start; tests that skip
     * that helper would see null here.
     */
    private HealthDayService hds;

    /** An approved envoy serving watches of the type, the member list synced as the app does (cmd 51). */
    private void envoyWithWatches(int type, String... imeis) throws Exception {
        Host.loginEnvoy(server, ENVOY, 1);
        for (String imei : imeis) {
            // Each watch gets the name "w" plus its IMEI and the full name "Wearer " plus its
            // IMEI, which the wearer form test later looks for.
            server.member(new JSONObject().fluentPut("imei", imei).fluentPut("envoy", ENVOY).fluentPut("name", "w" + imei)
                    .fluentPut("fullname", "Wearer " + imei).fluentPut("devicetype", type));
        }
        HealthDayService.getInstance();
        Host.startServices();
        hds = HealthDayService.getInstance();
        hds.updateMembers();
        // Both conditions are needed: the local member count must equal the number of IMEIs passed
        // and a current user must be chosen before tests touch the screens.
        assertTrue(Host.waitFor(() -> count(HealthControl.getInstance().getMembers()) == imeis.length && hds.getCurrentUser() != null));
    }

    /**
     * Closes the cursor after reading its size, so callers can pass a fresh query straight in.
     */
    static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * The result of moveToFirst is not checked, so the IMEI must already be in the local member
     * table before this is called.
     */
    static int did(String imei) {
        Cursor c = HealthControl.getInstance().getMembersByDevId(imei);
        c.moveToFirst();
        int did = c.getInt(c.getColumnIndex("did"));
        c.close();
        return did;
    }

    static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /**
     * Assumes the row's device_item_layout has a ColorDrawable background; the tests expect cyan
     * for the current watch and white for the others.
     */
    static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.device_item_layout).getBackground()).getColor();
    }

    @Test
    public void theDeviceListHighlightsTheCurrentWatchAndSwitchesIt() throws Exception {
        // The first of the two watches becomes the current user, so row 0 starts cyan.
        envoyWithWatches(2, "860000000000001", "860000000000002");
        Activity list = Host.launch(intent(DeviceManagerActivity.class));
        ListView rows = list.findViewById(R.id.health_listview);
        assertEquals(2, rows.getChildCount());
        assertEquals(android.graphics.Color.CYAN, background(rows.getChildAt(0)));
        assertEquals(android.graphics.Color.WHITE, background(rows.getChildAt(1)));
        // Menu item 2 opens a chooser; item 1 in it is the second watch, which becomes the current
        // user.
        shadowOf(list).clickMenuItem(2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Lets the switch run on the main looper before the current user and row colours are
        // checked.
        Host.idle();
        assertEquals("860000000000002", hds.getCurrentUser().getImei());
        // Util's stored current did must follow the switch and equal the local did of the second
        // watch.
        assertEquals(did("860000000000002"), Util.getCurrentUserDid());
        assertEquals(android.graphics.Color.WHITE, background(rows.getChildAt(0)));
        assertEquals(android.graphics.Color.CYAN, background(rows.getChildAt(1)));
        // Tapping the wearer image of a row opens the wearer form filled with that watch's full
        // name.
        rows.getChildAt(1).findViewById(R.id.wearer_img_layout).performClick();
        Activity form = Host.next();
        assertEquals(InputWearerInfoActivity.class, form.getClass());
        assertTrue(Host.texts(form).contains("Wearer 860000000000002"));
    }

    /** Posts a plain JSON body to a PHP path of the server, as the watch settings senders do, and returns the reply. */
    static String php(String path, JSONObject body) throws Exception {
        // The server address comes from the HttpUtil.SERVER_PROPERTY system property; setDoOutput
        // turns the request into a POST with the UTF-8 JSON body, and the whole reply is read back
        // as UTF-8.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty(HttpUtil.SERVER_PROPERTY) + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toJSONString().getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /**
     * Checked exceptions are wrapped in IllegalStateException so the call can sit inside the
     * waitFor lambdas.
     */
    static String linkmen(String imei) {
        try {
            return php("/apk/v1.9/linkmanlist.php", new JSONObject().fluentPut("imei", imei));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps a row of the settings menu as a person would. */
    static List<String> pane(Activity settings, int row) {
        ListView menu = settings.findViewById(R.id.left_menu_settings);
        // Passes the row as both position and id, then idles so the right pane is swapped before
        // its texts are read.
        menu.performItemClick(menu.getChildAt(row), row, row);
        Host.idle();
        // Only texts under right_content are returned, so the left menu's labels never match.
        return Host.texts(settings.findViewById(R.id.right_content));
    }

    @Test
    public void theSettingsLinkShowsTheWatchSettingsFetchedFromTheServer() throws Exception {
        envoyWithWatches(2, "860000000000003");
        // A reply of "[1]" confirms the server stored the values; sos1 and sdnum1 show up later as
        // "Number 1:" in panes 9 and 7.
        assertEquals("[1]", php("/apk/v1.4/setup.php", new JSONObject().fluentPut("imei", "860000000000003").fluentPut("sos1", "120")
                .fluentPut("sdnum1", "13700000000").fluentPut("sedstatus", 1)));
        Activity list = Host.launch(intent(DeviceManagerActivity.class));
        ((ListView) list.findViewById(R.id.health_listview)).getChildAt(0).findViewById(R.id.device_set).performClick();
        Activity settings = Host.next();
        assertEquals(DeviceSettingsActivity.class, settings.getClass());
        // The settings are fetched from the server after the screen opens, so the first pane's
        // text is awaited rather than read at once.
        assertTrue(Host.waitFor(() -> Host.texts(settings).contains("50 to 100 bpm")));
        assertTrue(Host.texts(settings).contains("08:00 to 20:00, every 60 min"));
        assertTrue(pane(settings, 1).containsAll(List.of("8000", "08:00 to 20:00, every 60 min")));
        // Values the setup call never sent appear as their defaults, such as "Not set".
        assertTrue(pane(settings, 2).containsAll(List.of("Not set", "08:00 to 20:00, every 30 min")));
        assertTrue(pane(settings, 3).contains("22:00 ~ 07:00"));
        assertTrue(pane(settings, 4).contains("Diastolic 60 to 90 mmHg, systolic 90 to 140 mmHg"));
        assertTrue(pane(settings, 5).contains("3.9 to 7.0 mmol/L"));
        assertTrue(pane(settings, 7).contains("Number 1:13700000000"));
        assertTrue(pane(settings, 8).contains("09:00 ~ 17:00"));
        assertTrue(pane(settings, 9).contains("Number 1:120"));
        ListView menu = settings.findViewById(R.id.left_menu_settings);
        // Menu row 10 is hidden for a type 2 watch; the type 1 test below expects the same row to
        // be visible.
        assertEquals(View.GONE, menu.getAdapter().getView(10, menu.getChildAt(0), menu).getVisibility());
    }

    @Test
    public void aSettingsChangeReachesThePaneThePersonChose() throws Exception {
        envoyWithWatches(2, "860000000000004");
        int did = did("860000000000004");
        Activity settings = Host.launch(intent(DeviceSettingsActivity.class).putExtra("DEV_DID", did));
        assertTrue(Host.waitFor(() -> Host.texts(settings).contains("50 to 100 bpm")));
        assertTrue(pane(settings, 3).contains("22:00 ~ 07:00"));
        // Only sls changes on the server; its value "2300" must then show as 23:00 ~ 07:00.
        php("/apk/v1.4/setup.php", new JSONObject().fluentPut("imei", "860000000000004").fluentPut("sls", "2300"));
        hds.queryWebSettings(did);
        // The check reads right_content without tapping the row again, so the open pane must
        // refresh by itself after queryWebSettings.
        assertTrue(Host.waitFor(() -> Host.texts(settings.findViewById(R.id.right_content)).contains("23:00 ~ 07:00")));
    }

    @Test
    public void leaveMessageContactsOfAT9sWatchAreListedAndAdded() throws Exception {
        envoyWithWatches(1, "860000000000005");
        int did = did("860000000000005");
        Activity settings = Host.launch(intent(DeviceSettingsActivity.class).putExtra("DEV_DID", did));
        assertTrue(Host.waitFor(() -> Host.texts(settings).contains("50 to 100 bpm")));
        ListView menu = settings.findViewById(R.id.left_menu_settings);
        // A type 1 watch shows menu row 10, the leave-message contacts pane.
        assertEquals(View.VISIBLE, menu.getAdapter().getView(10, null, menu).getVisibility());
        pane(settings, 10);
        View add = settings.findViewById(R.id.btn_add);
        assertTrue(Host.waitFor(() -> add.getVisibility() == View.VISIBLE));
        add.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView users = (ListView) shadowOf(picker).getView();
        // The picker is filled asynchronously; exactly one candidate (the logged-in envoy) is
        // expected.
        assertTrue(Host.waitFor(() -> users.getAdapter().getCount() == 1));
        users.performItemClick(null, 0, 0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The add is proven by the server's contact list for the watch now holding the envoy's
        // phone number.
        assertTrue(Host.waitFor(() -> linkmen("860000000000005").contains(ENVOY)));
        // After the add, a progress dialog stays showing.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** The app's MQTT client connected, and a moment for its subscriptions to reach the broker. */
    static void mqttReady() throws InterruptedException {
        assertTrue(Host.waitFor(() -> MQTTService.getInstance() != null && MQTTService.getInstance().isAlreadyConnected()));
        // Tests call this right before the server publishes, so the one-second pause keeps the
        // publish from arriving before the client subscribes.
        Thread.sleep(1000);
    }

    /**
     * Wrapped like linkmen so it can be polled inside waitFor.
     */
    static String remindlist(String imei) {
        try {
            return php("/apk/v1.3/remindlist.php", new JSONObject().fluentPut("imei", imei));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aReminderAddedOnACalendarDayIsPushedToTheWatchListedAfterItsAckAndReplacedWhenEdited() throws Exception {
        envoyWithWatches(2, "860000000000006");
        int did = did("860000000000006");
        Activity days = Host.launch(intent(TodoListActivity.class).putExtra("DEV_DID", did));
        // The add menu on the calendar-day list opens the reminder editor.
        shadowOf(days).clickMenuItem(R.id.action_add);
        Activity edit = Host.next();
        assertEquals(TodoEditActivity.class, edit.getClass());
        ((EditText) edit.findViewById(R.id.watch_todo_edit_edittext)).setText("Take pills");
        // The custom action bar's first button saves the reminder.
        edit.getActionBar().getCustomView().findViewById(R.id.custom_actionbar_menu_1).performClick();
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // With no time picked, the reminder is stored for today at 07:30, as settime in
        // yyyyMMddHHmm form, for example 202601010730.
        assertTrue(Host.waitFor(() -> remindlist("860000000000006").contains("\"settime\":\"" + today + "0730\"")));
        mqttReady();
        server.ack(new JSONObject().fluentPut("imei", "860000000000006"));
        // The editor finishes only after the watch's ack arrives over MQTT, not when the server
        // has stored the reminder.
        assertTrue(Host.waitFor(edit::isFinishing));
        assertEquals("Reminder Added successfully", Host.latestToast());
        Activity again = Host.launch(intent(TodoListActivity.class).putExtra("DEV_DID", did));
        assertTrue(Host.waitFor(() -> Host.texts(again).contains("Take pills")));
        // Menu.FIRST + 1 opens the list of all reminders.
        shadowOf(again).clickMenuItem(Menu.FIRST + 1);
        Activity all = Host.next();
        assertEquals(TodoAllListActivity.class, all.getClass());
        assertTrue(Host.texts(all).contains("Take pills"));
        ListView list = again.findViewById(R.id.watch_todolist_listview);
        // Tapping the saved row opens the editor on that reminder.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        TodoEditActivity change = (TodoEditActivity) Host.next();
        ((EditText) change.findViewById(R.id.watch_todo_edit_edittext)).setText("Take pills at noon");
        // Sets the time directly to 12:00 instead of going through a time picker dialog.
        change.onTimeSet(null, 12, 0);
        change.getActionBar().getCustomView().findViewById(R.id.custom_actionbar_menu_1).performClick();
        assertTrue(Host.waitFor(() -> remindlist("860000000000006").contains("Take pills at noon")));
        com.alibaba.fastjson.JSONArray reminders = com.alibaba.fastjson.JSON.parseArray(remindlist("860000000000006"));
        // Editing replaces the reminder: one entry remains, with settime moved to today + "1200".
        assertEquals(1, reminders.size());
        assertEquals(today + "1200", reminders.getJSONObject(0).getString("settime"));
    }

    @Test
    public void theProgramListsTheServersRemindersAndDeletesOneOnTheWatchsAck() throws Exception {
        envoyWithWatches(2, "860000000000007");
        // Seeds one reminder on the server for 18:30 on the date in settime.
        php("/apk/v1.3/remindadd.php", new JSONObject().fluentPut("imei", "860000000000007").fluentPut("remind", 0)
                .fluentPut("content", "Walk").fluentPut("settime", "202601011830"));
        Activity manager = Host.launch(intent(HealthManagerActivity.class));
        manager.findViewById(R.id.radiobtn_tab_program).performClick();
        // Advancing the clock lets the program tab load the server's reminders.
        Host.runClock(Duration.ofSeconds(1));
        ListView list = ((PullToRefreshListView) manager.findViewById(R.id.watch_todolist_listview)).getRefreshableView();
        assertTrue(Host.waitFor(() -> Host.texts(list).contains("Walk")));
        int row = list.getCount() - 1;
        // The long-click listener is called directly on the last position, which must hold the
        // seeded reminder.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, list.getItemIdAtPosition(row));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server drops the reminder first, while a progress dialog waits for the watch.
        assertTrue(Host.waitFor(() -> !remindlist("860000000000007").contains("Walk")));
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        mqttReady();
        // The ack over MQTT closes the progress dialog.
        server.ack(new JSONObject().fluentPut("imei", "860000000000007"));
        assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        Host.runClock(Duration.ofSeconds(1));
        // After the ack and another tick the list no longer shows the deleted reminder.
        assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && !Host.texts(list).contains("Walk")));
    }

    @Test
    public void aWatchMessageFromTheBrokerIsBroadcastToTheApp() throws Exception {
        envoyWithWatches(2, "860000000000008");
        List<Intent> got = new java.util.ArrayList<>();
        // The receiver is registered on the application context for the app's message-received
        // broadcast and collects every intent it gets.
        RuntimeEnvironment.getApplication().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                got.add(intent);
            }
        }, new android.content.IntentFilter("com.fenvitix.se.MSGRECVD"));
        mqttReady();
        // An hr alarm of 150 must arrive as HR_ALARM, with the IMEI as topic, a body ending in "
        // 150" and a non-empty message id.
        server.alarm(new JSONObject().fluentPut("imei", "860000000000008").fluentPut("kind", "hr").fluentPut("hrvalue", 150));
        assertTrue(Host.waitFor(() -> !got.isEmpty()));
        Intent msg = got.get(0);
        assertEquals("860000000000008", msg.getStringExtra("com.fenvitix.se.MSGRECVD_TOPIC"));
        assertEquals("HR_ALARM", msg.getStringExtra("com.fenvitix.se.MSGRECVD_TYPE"));
        assertTrue(msg.getStringExtra("com.fenvitix.se.MSGRECVD_MSGBODY").endsWith(" 150"));
        assertFalse(msg.getStringExtra("com.fenvitix.se.MSGRECVD_MSGID").isEmpty());
    }
}
