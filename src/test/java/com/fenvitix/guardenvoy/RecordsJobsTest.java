/*
 * Checks the envoy's record screens against the stub server: alarm handling records, care journals
 * with comments and photos, derived orders and the envoy's own orders. setUp logs the envoy in and
 * waits until one member, Wang Fang, is synced, so every screen can show that name. Data is seeded
 * either directly on the stub server (member, order, derived) or through the app proxy commands
 * 206, 205 and 81. A screen is then built with records(), Host.launch or next(), and its ListView
 * is polled through row(), which draws rows fresh from the adapter. Paging tests create more items
 * than one page holds; a sync call with false loads older items, and alarmCommentsSync(true) loads
 * newer ones.
 */
package com.fenvitix.guardenvoy;

import static com.fenvitix.guardenvoy.Host.op;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvitix.guardenvoy.fragment.ActionRecordFragment;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.model.EnvoyOrder;
import com.fenvitix.guardenvoy.service.HealthDayService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Records, journals, orders: alarm-handling records, care journals and their comments, derived orders, my orders. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest extends ServerTest {
    /**
     * APP is the proxy endpoint that every seeding and checking post goes to; PHONE is the envoy's
     * login and the envoy field of seeded orders.
     */
    private static final String APP = "/cgi-bin/appproxy.cgi", PHONE = "13800000201";
    /**
     * Seconds since the epoch; savedate values are set relative to it, which fixes their order.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private int did;

    @Before
    public void setUp() throws Exception {
        Host.loginEnvoy(server, PHONE, 1);
        // Age 71, sex 1, phone and address show on the order details screen; the number under one
        // is the one the call button dials.
        did = server.member(op("imei", "860000000000201", "envoy", PHONE, "fullname", "Wang Fang", "age", 71, "sex", 1,
                "phone", "13900000201", "address", "No. 5 Road", "one", "13900000202")).getIntValue("did");
        HealthDayService.getInstance();
        Host.startServices();
        HealthDayService.getInstance().updateMembers();
        // Screens are only built once the member row is synced, since they show the member's name.
        assertTrue(Host.waitFor(() -> {
            try (Cursor c = HealthControl.getInstance().getMembers()) {
                return c.getCount() > 0;
            }
        }));
    }

    @Test
    public void alarmRecordsShowTypeMethodMemberPhotoAndPageByTime() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Twelve records an hour apart with i=0 the newest: only the first has type 3, way 1
            // and a photo URL, and the rest have type 1, way 0 and no photo.
            handle(i == 0 ? 3 : 1, "visit " + i, i == 0 ? 1 : 0, i == 0 ? "http://127.0.0.1/upload/p.jpeg" : "", now - 3600 * (i + 1));
        }
        Activity home = records(R.id.radiobtn_tab_1).get();
        ListView list = list(home);
        // Only ten of the twelve fit the first page.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 10));
        View top = row(list, 0);
        // Row 0 is the newest, i=0: type 3 shows as Heart rate alarm and way 1 as Home visit, and
        // its one photo URL gives one image view.
        assertTrue(Host.texts(top).containsAll(List.of("Wang Fang", "Heart rate alarm", "visit 0", "Home visit")));
        assertEquals(1, ((ViewGroup) top.findViewById(R.id.comment_img_ll)).getChildCount());
        // Type 1 shows as SOS alarm.
        assertTrue(Host.texts(row(list, 1)).contains("SOS alarm"));
        ActionRecordFragment f = (ActionRecordFragment) home.getFragmentManager().findFragmentById(R.id.content);
        // false asks for older records, which brings in the last two; row 11 is then the oldest,
        // saved twelve hours ago.
        f.alarmCommentsSync(false);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 12));
        assertTrue(Host.texts(row(list, 11)).contains("visit 11"));
        // A record saved at now is newer than all others; the true sync puts it on top, type 5
        // showing as Blood glucose alarm and way 4 as Other.
        handle(5, "newest", 4, "", now);
        f.alarmCommentsSync(true);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 13));
        assertTrue(Host.texts(row(list, 0)).containsAll(List.of("Blood glucose alarm", "newest", "Other")));
    }

    @Test
    public void journalsShowContentCountsCommentsAndMember() throws Exception {
        // A journal with one comment saved 30 seconds after it.
        long id = journal("Walked in the park", "", now - 60);
        comment(id, "Well done", now - 30);
        ListView list = list(records(R.id.radiobtn_tab_2).get());
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1));
        List<String> texts = Host.texts(row(list, 0));
        assertTrue(texts.toString(), texts.containsAll(List.of("Wang Fang", "Walked in the park", "Views 0", "Comments 1")));
        // The comment is shown after a prefix ending in ': ', so only the ending is checked.
        assertTrue(texts.stream().anyMatch(t -> t.endsWith(": Well done")));
    }

    @Test
    public void derivedOrdersListWithBadgeAndConfirmingOneLeavesTheOther() throws Exception {
        // Shopping starts a day after Bathing and is listed first, so rows run by start time with
        // the latest first.
        server.derived(op("did", did, "envoy", PHONE, "ds_name", "Bathing", "startdate", "2025-03-01 09:00:00"));
        server.derived(op("did", did, "envoy", PHONE, "ds_name", "Shopping", "startdate", "2025-03-02 09:00:00"));
        Activity home = records(R.id.radiobtn_tab_3).get();
        ListView list = list(home);
        TextView badge = home.findViewById(R.id.tip_radiobtn_tab_3);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 2));
        assertTrue(Host.texts(row(list, 0)).containsAll(List.of("Shopping", "Wang Fang")));
        // The datetime column must begin with a yyyy-MM-dd date.
        assertTrue(((TextView) row(list, 0).findViewById(R.id.order_datetime)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d .*"));
        // The tab badge counts the derived orders.
        assertEquals("2", badge.getText().toString());
        // The view button opens a confirm dialog, and its positive button confirms the order.
        row(list, 0).findViewById(R.id.order_view).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> "确认订单完成".equals(Host.latestToast())));
        // One second of clock lets the list reload after the confirmation; both the list and the
        // badge then drop to one.
        Host.runClock(Duration.ofSeconds(1));
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1 && "1".equals(badge.getText().toString())));
        assertTrue(Host.texts(row(list, 0)).contains("Bathing"));
    }

    @Test
    public void writingAJournalUploadsUpToFourPhotosAndSendsThem() throws Exception {
        // Camera capture needs mounted external storage and a media provider that answers the scan
        // call, which Media below supplies.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ActivityController<EnvoyHomeActivity> home = records(R.id.radiobtn_tab_2);
        home.get().findViewById(R.id.add_txt).performClick();
        Activity edit = Host.next();
        assertEquals(JournalEditActivity.class, edit.getClass());
        View add = edit.findViewById(R.id.add_img_control);
        for (int i = 0; i < 4; i++) {
            photo(edit);
        }
        ViewGroup photos = edit.findViewById(R.id.add_picture_ll);
        // Done once no view offers Retry and all four items hold an upload path.
        assertTrue(Host.waitFor(() -> Host.texts(edit).stream().filter("Retry"::equals).count() == 0
                && uploaded(photos) == 4));
        // With four photos the add button is hidden; removing one shows it again, so four is the
        // limit.
        assertEquals(View.GONE, add.getVisibility());
        photos.getChildAt(3).findViewById(R.id.close_img).performClick();
        assertEquals(View.VISIBLE, add.getVisibility());
        ((EditText) edit.findViewById(R.id.comment_edit)).setText("Took the pills 写");
        edit.findViewById(R.id.custom_actionbar_menu_1).performClick();
        assertTrue(Host.waitFor(edit::isFinishing));
        assertEquals("Handled successfully", Host.latestToast());
        // The sent journal carries the content, the member's did and the URLs of the three
        // remaining photos joined by |; the split regex puts | in a character class because on its
        // own it means alternation.
        JSONObject j = journals().getJSONObject(0);
        assertEquals("Took the pills 写", j.getString("content"));
        assertEquals(did, j.getInt("did"));
        String[] urls = j.getString("url").split("[|]");
        assertEquals(3, urls.length);
        for (String url : urls) {
            assertTrue(url, url.contains("/upload/"));
        }
        // Pausing and resuming home makes the journal tab reload, and the new journal shows three
        // images.
        home.pause().resume();
        Host.runClock(Duration.ofSeconds(1));
        ListView list = list(home.get());
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals(3, ((ViewGroup) row(list, 0).findViewById(R.id.comment_img_ll)).getChildCount());
    }

    @Test
    public void aRefusedPhotoUploadOffersRetryAndTheRetriedPhotoIsSent() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Activity edit = Host.launch(new Intent(RuntimeEnvironment.getApplication(), JournalEditActivity.class));
        String token = Util.getPrefKeyValue("use_token", "");
        // An expired token makes the server refuse the upload; the real token is put back before
        // the retry.
        Util.setPrefKeyValue("use_token", "expired");
        photo(edit);
        View retry = edit.findViewById(R.id.recomit);
        assertTrue(Host.waitFor(() -> "Upload failed".equals(Host.latestToast())));
        assertEquals(View.VISIBLE, retry.getVisibility());
        Util.setPrefKeyValue("use_token", token);
        retry.performClick();
        assertTrue(Host.waitFor(() -> "Uploaded successfully".equals(Host.latestToast())));
        // After success the retry button becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, retry.getVisibility());
        edit.findViewById(R.id.custom_actionbar_menu_1).performClick();
        assertTrue(Host.waitFor(edit::isFinishing));
        assertTrue(journals().getJSONObject(0).getString("url").contains("/upload/"));
    }

    @Test
    public void readingAJournalPagesItsCommentsAndAReplyShowsOnTop() throws Exception {
        long id = journal("Slept well", "", now - 7200);
        for (int i = 0; i < 51; i++) {
            // 51 comments one second apart, all after the journal, with comment 50 the newest.
            comment(id, "comment " + i, now - 3600 + i);
        }
        ListView journals = list(records(R.id.radiobtn_tab_2).get());
        assertTrue(Host.waitFor(() -> journals.getAdapter().getCount() == 1));
        row(journals, 0).performClick();
        ActivityController<JournalDetailsActivity> shown = next(JournalDetailsActivity.class);
        JournalDetailsActivity details = shown.get();
        Host.runClock(Duration.ofSeconds(1));
        ListView comments = list(details);
        // A page holds 50, newest first, so comment 0 only arrives with the older-page sync.
        assertTrue(Host.waitFor(() -> comments.getAdapter().getCount() == 50));
        assertTrue(Host.texts(details).contains("Slept well"));
        assertTrue(Host.texts(row(comments, 0)).contains("comment 50"));
        details.journalCommentSync(false);
        assertTrue(Host.waitFor(() -> comments.getAdapter().getCount() == 51));
        assertTrue(Host.texts(row(comments, 50)).contains("comment 0"));
        details.findViewById(R.id.custom_actionbar_menu_1).performClick();
        // The reply screen names the member, and sending must finish it before the details are
        // reloaded.
        Activity reply = Host.next();
        assertTrue(Host.texts(reply).containsAll(List.of("Reply", "Wang Fang")));
        ((EditText) reply.findViewById(R.id.comment_edit)).setText("Keep it up");
        reply.findViewById(R.id.custom_actionbar_menu_1).performClick();
        assertTrue(Host.waitFor(reply::isFinishing));
        // Leaving and returning reloads the comments: 52 rows with the reply, the newest, on top.
        shown.pause().resume();
        Host.runClock(Duration.ofSeconds(1));
        assertTrue(Host.waitFor(() -> comments.getAdapter().getCount() == 52));
        assertTrue(Host.texts(row(comments, 0)).contains("Keep it up"));
    }

    @Test
    public void myOrdersSplitIntoTheFourStatusTabsAndPageOlder() throws Exception {
        // One order for each status 0 to 7, a day old and s seconds apart so status 0 is newest,
        // plus ten more with status 1 two days old.
        for (int s = 0; s <= 7; s++) {
            order(s, now - 86400 - s);
        }
        for (int i = 0; i < 10; i++) {
            order(1, now - 2 * 86400 - i);
        }
        Activity a = Host.launch(new Intent(RuntimeEnvironment.getApplication(), EnvoyOrderListActivity.class));
        ListView list = list(a);
        int[] tabs = {R.id.radiobtn_tab_1, R.id.radiobtn_tab_2, R.id.radiobtn_tab_3, R.id.radiobtn_tab_4};
        // Expected labels per tab in list order: tab 1 holds statuses 1 and 5, tab 3 holds 2, 4, 6
        // and 7 newest first, and null skips the label of status 2.
        String[][] labels = {{"In service", "In service"}, {"Not taken"}, {null, "Cancelled", "Terminated", "Unpaid"}, {"Completed"}};
        for (int t = 0; t < 4; t++) {
            ((RadioButton) a.findViewById(tabs[t])).setChecked(true);
            // Tab 1 matches 12 orders, statuses 1 and 5 plus ten more of status 1, but a page
            // shows 10; every other tab shows exactly its labels.
            int n = t == 0 ? 10 : labels[t].length;
            // Each tab switch gets a second of clock before its rows are counted.
            Host.runClock(Duration.ofSeconds(1));
            assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == n));
            for (int i = 0; i < labels[t].length; i++) {
                if (labels[t][i] != null) assertEquals(labels[t][i], ((TextView) row(list, i).findViewById(R.id.order_status)).getText().toString());
            }
        }
        // The Not taken badge counts the single status 0 order.
        assertEquals("1", ((TextView) a.findViewById(R.id.tip_radiobtn_tab_2)).getText().toString());
        ((RadioButton) a.findViewById(tabs[0])).setChecked(true);
        Host.runClock(Duration.ofSeconds(1));
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 10));
        ((EnvoyOrderListActivity) a).orderListSyncRequest(false);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 12));
    }

    @Test
    public void anOrdersDetailsShowTheWearerAndAcceptingThenCallingKeepsItTaken() throws Exception {
        String id = order(0, now - 60);
        Activity a = Host.launch(new Intent(RuntimeEnvironment.getApplication(), EnvoyOrderListActivity.class));
        ListView list = list(a);
        ((RadioButton) a.findViewById(R.id.radiobtn_tab_2)).setChecked(true);
        Host.runClock(Duration.ofSeconds(1));
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1));
        // performItemClick goes through the list's item listener, which must start
        // EarlyOrderDetails.
        list.performItemClick(row(list, 0), 0, 0);
        ActivityController<EarlyOrderDetails> shown = next(EarlyOrderDetails.class);
        Activity details = shown.get();
        assertTrue(Host.waitFor(() -> Host.texts(details).contains("Wang Fang")));
        // Age 71, sex 1 as Female, the member's phone and address, and status 0 as Not taken come
        // from the member synced in setUp and from the order.
        assertTrue(Host.texts(details).containsAll(List.of(id, "71", "Female", "13900000201", "No. 5 Road", "Not taken")));
        details.findViewById(R.id.take_order).performClick();
        assertTrue(Host.waitFor(() -> "Order taken".equals(Host.latestToast())));
        // The server now holds status 1 for the order.
        assertEquals(1, orderStatus(id));
        details.findViewById(R.id.call_build_order).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        // The call button dials the member's one number, not the member's own phone.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000202", call.getDataString());
        ((TextView) details.findViewById(R.id.serice_object_name)).setText("");
        shown.pause().resume();
        assertTrue(Host.waitFor(() -> Host.texts(details).contains("Wang Fang")));
        // After the reload the order shows In service and the accept and reject buttons are
        // hidden.
        assertTrue(Host.texts(details).contains("In service"));
        assertEquals(View.INVISIBLE, details.findViewById(R.id.order_handle_ll).getVisibility());
    }

    @Test
    public void rejectingAnOrderAndAnsweringATakenOneShowTheServersWord() throws Exception {
        String first = order(0, now - 60), second = order(0, now - 120);
        // details() opens the screen with the order's status, and status 0 keeps the handle
        // buttons.
        Activity d = details(first, 0);
        d.findViewById(R.id.order_cancel).performClick();
        assertTrue(Host.waitFor(() -> "Order cancelled".equals(Host.latestToast())));
        // Rejecting leaves status 2 on the server.
        assertEquals(2, orderStatus(first));
        // Accepting the second order directly through cmd 41 makes the screen opened next stale,
        // since it is started with status 0.
        Host.post(APP, 41, new JSONObject().put("orderid", second).put("accept", 1));
        Activity stale = details(second, 0);
        stale.findViewById(R.id.take_order).performClick();
        // Taking an order that is already taken shows the raw reply JSON, with status 3, as a
        // toast, and the handle buttons stay visible.
        assertTrue(Host.waitFor(() -> Host.latestToast() != null && Host.latestToast().contains("\"status\":3")));
        assertEquals(View.VISIBLE, stale.findViewById(R.id.order_handle_ll).getVisibility());
        // An EnvoyOrder with no fields set leads to a toast of 3.
        EnvoyOrder gone = new EnvoyOrder();
        Host.launch(new Intent(RuntimeEnvironment.getApplication(), EarlyOrderDetails.class).putExtra("ENVOY_ORDER", gone));
        assertTrue(Host.waitFor(() -> "3".equals(Host.latestToast())));
    }

    @Test
    public void orderDetailsLabelEveryStatusAsTheList() throws Exception {
        // Statuses 1 and 5 share In service; Map.of iterates in no fixed order, which does not
        // matter because each entry opens its own screen.
        Map<Integer, String> labels = Map.of(1, "In service", 3, "Completed", 4, "Cancelled", 5, "In service", 6, "Terminated", 7, "Unpaid");
        for (Map.Entry<Integer, String> e : labels.entrySet()) {
            Activity d = details(order(e.getKey(), now), e.getKey());
            assertEquals(e.getValue(), ((TextView) d.findViewById(R.id.order_status)).getText().toString());
            assertEquals(View.INVISIBLE, d.findViewById(R.id.order_handle_ll).getVisibility());
        }
    }

    // ---- helpers ----

    /** A handling record of an alarm (cmd 206), saved at the given time. */
    private void handle(int type, String content, int way, String url, long savedate) throws Exception {
        // The alarm time is one minute before savedate, and the post must return status 0.
        JSONObject b = new JSONObject().put("alertid", 0).put("type", type).put("did", did).put("content", content).put("way", way)
                .put("url", url).put("intervenedate", savedate).put("alerttime", savedate - 60).put("savedate", savedate);
        assertEquals(0, Host.post(APP, 206, b).getInt("status"));
    }

    private long journal(String content, String url, long savedate) throws Exception {
        JSONObject b = new JSONObject().put("did", did).put("imei", "860000000000201").put("content", content).put("url", url)
                .put("publicdate", "").put("savedate", savedate);
        assertEquals(0, Host.post(APP, 205, b).getInt("status"));
        // The first listed journal is taken as the new one, so this relies on the newest being
        // listed first.
        return journals().getJSONObject(0).getLong("journalid");
    }

    private void comment(long journalid, String content, long savedate) throws Exception {
        // Posted as cmd 81 with type 3 and replyid 0, and checked for status 0.
        JSONObject b = new JSONObject().put("journalid", journalid).put("did", did).put("type", 3).put("content", content)
                .put("url", "").put("replyid", 0).put("savedate", savedate);
        assertEquals(0, Host.post(APP, 81, b).getInt("status"));
    }

    private static JSONArray journals() throws Exception {
        // Lists up to 10 journals (e 10) with empty time bounds through cmd 80.
        return Host.post(APP, 80, new JSONObject().put("st", "").put("et", "").put("d", 0).put("e", 10)).getJSONObject("body").getJSONArray("list");
    }

    /** An order of the member for this envoy; returns its id. */
    private String order(int status, long savedate) {
        // Created directly on the stub server rather than through the app, with a fixed subject
        // and price.
        return server.order(op("did", did, "envoy", PHONE, "status", status, "savedate", savedate, "subject", "Care", "price", 99))
                .getString("orderid");
    }

    private int orderStatus(String id) throws Exception {
        // Lists every status from 0 to 7, up to 100 orders, and returns the matching order's
        // status, or -1 when it is not listed.
        JSONArray list = Host.post(APP, 136, new JSONObject().put("status", "0,1,2,3,4,5,6,7").put("st", "").put("et", "").put("d", 0)
                .put("e", 100)).getJSONObject("body").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("orderid").equals(id)) return list.getJSONObject(i).getInt("status");
        }
        return -1;
    }

    /** The details screen of an order, started with the order as the list's "view" button gives it. */
    private Activity details(String id, int status) throws Exception {
        // Only id, did and status are set; the screen loads the rest, and the wait on the member's
        // name marks that load as done.
        EnvoyOrder o = new EnvoyOrder();
        o.setOrderid(id);
        o.setDid(did);
        o.setStatus(status);
        Activity d = Host.launch(new Intent(RuntimeEnvironment.getApplication(), EarlyOrderDetails.class).putExtra("ENVOY_ORDER", o));
        assertTrue(Host.waitFor(() -> Host.texts(d).contains("Wang Fang")));
        return d;
    }

    /** The activity the app asked to start, started, with its controller for leaving and coming back. */
    private static <T extends Activity> ActivityController<T> next(Class<T> cls) {
        // Takes the intent the app queued and checks that it targets cls before building the
        // activity through its whole start-up.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        // Idling lets the new activity's start-up work run before it is returned.
        Host.idle();
        return c;
    }

    /** Home → Records → the given tab. */
    private static ActivityController<EnvoyHomeActivity> records(int tab) {
        // INDEX_TYPE 1 opens home on the Records page; checking the radio button switches tab, and
        // a second of clock lets its list load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnvoyHomeActivity.class).putExtra("INDEX_TYPE", 1);
        ActivityController<EnvoyHomeActivity> home = Robolectric.buildActivity(EnvoyHomeActivity.class, intent).setup();
        ((RadioButton) home.get().findViewById(tab)).setChecked(true);
        Host.runClock(Duration.ofSeconds(1));
        return home;
    }

    /** Takes a picture and crops it, as the camera and the crop screen answer. */
    private static void photo(Activity edit) {
        edit.findViewById(R.id.add_img_control).performClick();
        // Item 0 of the source dialog starts the camera; the camera result carries no data, while
        // the crop result supplies a 180 by 180 bitmap under data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        // An accepted camera shot must be followed by a crop request.
        assertNotNull(crop);
        Bitmap picture = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // Idling lets the work queued by the crop result run.
        Host.idle();
    }

    /** The phone's media store, as far as a camera intent with a file output needs it (MediaStore.scanFile). */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call returns the same fixed media URI under EXTRA_STREAM, whatever the method.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * The other operations return null or zero, since only call is needed.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static int uploaded(ViewGroup photos) {
        int n = 0;
        for (int i = 0; i < photos.getChildCount(); i++) {
            // Counts upload items whose mTempUploadPath is not empty; any other child view is
            // skipped.
            if (photos.getChildAt(i) instanceof com.fenvitix.custom.view.ImgUploadItem item && !item.mTempUploadPath.isEmpty()) n++;
        }
        return n;
    }

    private static ListView list(Activity a) {
        // Every list screen here uses the framework's list id.
        return a.findViewById(android.R.id.list);
    }

    /** One row as the adapter draws it. */
    private static View row(ListView list, int i) {
        // With a null convertView each call inflates a new row showing the adapter's data at that
        // moment, and clicks on it reach whatever listeners getView binds.
        return list.getAdapter().getView(i, null, list);
    }

}
