/*
 * Robolectric tests of the family circle screens, run against the test server that ServerTest
 * provides. Most tests first call envoyWithWearer, which logs in a second envoy and then the app's
 * own envoy, registers one wearer with an order held by the second envoy, and syncs the members
 * table. familyTab then opens the home screen on its family tab. Messages "from" the second envoy
 * are injected with pushAs, which writes one framed push request on a fresh socket using that
 * envoy's saved uid and token. The did, otherUid and otherToken fields are filled per test by
 * envoyWithWearer and read by chat, pushAs, upload and user, so that helper must run before any of
 * them.
 */
package com.fenvitix.guardenvoy;

import static com.fenvitix.guardenvoy.Host.op;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvitix.guardenvoy.activity.AnnouncementDetialActivity;
import com.fenvitix.guardenvoy.chat.ChatAudioPlayer;
import com.fenvitix.guardenvoy.chat.ChatMsgAdapter;
import com.fenvitix.guardenvoy.chat.ChatMsgEntity;
import com.fenvitix.guardenvoy.chat.ChatUtil;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;
import com.fenvitix.guardenvoy.service.HealthDayService;
import com.fenvitix.push.MsgBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/** The family circle: list, announcements, the chat of one wearer, its members menu, the envoy chat, photos. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends ServerTest {
    /**
     * ME is the account the app ends up logged in as; OTHER is the second envoy, whose uid and
     * token sign every pushAs and upload call.
     */
    private static final String ME = "13900000001", OTHER = "13900000009";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by envoyWithWearer; they stay 0 or null in tests that never call it.
     */
    private int did, otherUid;
    private String otherToken;

    @Test
    public void theFamilyTabListsTheWearerWithItsLastMessageUnreadCountAndTheLatestAnnouncement() throws Exception {
        server.announce(op("content", "Clinic closed on Monday", "admin", "ops"));
        envoyWithWearer();
        Activity home = familyTab();
        assertTrue(Host.waitFor(() -> Host.texts(home).contains("Clinic closed on Monday")));
        pushAs(200, chat(1, "Grandma slept well"));
        Host.runClock(Duration.ofSeconds(3));
        ListView list = home.findViewById(R.id.health_listview);
        List<String> row = Host.texts(list.getChildAt(0));
        // The second entry is copied from the row itself, so its time text goes unchecked; the
        // fourth entry "1" is the unread count of the one pushed message.
        assertEquals(List.of("Wang Li", row.get(1), "Grandma slept well", "1"), row);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity chat = Host.next();
        // Pausing the opened chat is expected to clear the unread count, so afterwards the row
        // shows only its first three texts, with no badge.
        ReflectionHelpers.callInstanceMethod(chat, "performPause");
        Host.runClock(Duration.ofSeconds(3));
        assertEquals(row.subList(0, 3), Host.texts(list.getChildAt(0)));
    }

    @Test
    public void theBannerOpensTheAnnouncementsEachStoredOnce() throws Exception {
        // senddate is in seconds, like now(), so this announcement is 60 s older than the next;
        // the detail screen must list it first.
        server.announce(op("content", "Clinic closed on Monday", "admin", "ops", "senddate", now() - 60));
        server.announce(op("content", "New flu vaccine", "admin", "ops"));
        envoyWithWearer();
        // Opening the tab a second time fetches the announcements again, yet the detail screen
        // must still hold each of them exactly once.
        familyTab();
        Activity home = familyTab();
        assertTrue(Host.waitFor(() -> Host.texts(home).contains("New flu vaccine")));
        home.findViewById(R.id.layout_notice).performClick();
        Activity detail = Host.next();
        assertEquals(AnnouncementDetialActivity.class, detail.getClass());
        List<String> texts = Host.texts(detail);
        assertEquals(1, Collections.frequency(texts, "Clinic closed on Monday"));
        assertTrue(texts.indexOf("Clinic closed on Monday") < texts.indexOf("New flu vaccine"));
        assertTrue(texts.contains(app.getString(R.string.scr1_announcement_title)));
    }

    @Test
    public void theChatFetchesTheCircleSendsTextAndShowsPushedMessages() throws Exception {
        envoyWithWearer();
        // This message is pushed before the chat screen exists, so the chat must fetch it rather
        // than receive it live.
        pushAs(200, chat(1, "Before you came"));
        familyTab();
        Activity chat = openChat();
        assertTrue(Host.waitFor(() -> Host.texts(chat).contains("Before you came")));
        assertTrue(Host.texts(chat).contains("Wang Li's family circle"));
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("On my way");
        chat.findViewById(R.id.btn_send).performClick();
        // The sent text counts as delivered once its local row has sendState 1 and a server id
        // above zero.
        assertTrue(Host.waitFor(() -> rows("sendState=1 and serverId>0 and msgContent='On my way'") == 1));
        pushAs(200, chat(1, "Thank you"));
        assertTrue(Host.waitFor(() -> Host.texts(chat).contains("Thank you")));
        // Command 201 with the wearer's did returns the server's stored chat in body.list. Entry 1
        // is the text sent from the screen, between the two pushed ones, and its sendid must be
        // the app's own use_uid.
        org.json.JSONObject mine = pushAs(201, new org.json.JSONObject().put("did", did).put("st", 0).put("e", 10))
                .getJSONObject("body").getJSONArray("list").getJSONObject(1);
        assertEquals("On my way", mine.getString("content"));
        assertEquals(String.valueOf(Util.getPrefKeyValue("use_uid", 0)), mine.getString("sendid"));
    }

    @Test
    public void theMenuListsTheCircleAndItsAvatarsMatchTheSenders() throws Exception {
        envoyWithWearer();
        // The second envoy becomes a type 3 user with an uploaded head, so the avatar beside its
        // pushed message can load; the type 1 user has no head.
        user(otherUid, 3, OTHER, "Uncle", "Li Qiang", upload(Base64.getDecoder().decode(PNG)));
        user(77, 1, "13900000077", "Granddaughter", "Li Na", null);
        familyTab();
        Activity chat = openChat();
        pushAs(200, chat(1, "Hello from Li Qiang"));
        ListView list = chat.findViewById(R.id.chatfragment_listview);
        assertTrue(Host.waitFor(() -> list.getChildCount() == 1));
        Host.runClock(Duration.ofSeconds(2));
        assertTrue(Host.waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.iv_userhead)).getDrawable() != null));
        chat.findViewById(R.id.custom_actionbar_img_menu).performClick();
        ListView members = chat.findViewById(R.id.listview);
        assertTrue(Host.waitFor(() -> members.getChildCount() == 2));
        // The type 3 user's row shows its real name and the type 1 user's row its name, each
        // followed by the account.
        assertEquals(List.of("Li Qiang", OTHER), Host.texts(members.getChildAt(0)));
        assertEquals(List.of("Granddaughter", "13900000077"), Host.texts(members.getChildAt(1)));
        // The menu's back arrow must hide the member list and bring the chat list back.
        chat.findViewById(R.id.menu_back_imageview).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chatfragment_listview).getVisibility());
        assertFalse(members.isShown());
    }

    @Test
    public void aPictureMessageOpensFullScreenFromTheServer() throws Exception {
        envoyWithWearer();
        familyTab();
        Activity chat = openChat();
        String url = upload(Base64.getDecoder().decode(PNG));
        // Category 2 is a picture message whose content is the uploaded file's URL.
        pushAs(200, chat(2, url));
        ListView list = chat.findViewById(R.id.chatfragment_listview);
        assertTrue(Host.waitFor(() -> list.getChildCount() == 1));
        list.getChildAt(0).findViewById(R.id.rl_container).performClick();
        Activity photo = Host.next();
        Host.runClock(Duration.ofSeconds(2));
        // The photo screen receives the message content unchanged and loads that URL from the
        // server.
        assertEquals(url, photo.getIntent().getStringExtra("MSG_CONTENT"));
        ImageView view = (ImageView) ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(Host.waitFor(() -> view.getDrawable() != null));
    }

    @Test
    public void theEnvoyChatIsTitledAndItsBackArrowCloses() throws Exception {
        Activity envoy = Host.launch(new Intent(app, ChatEnvoyActivity.class));
        assertTrue(Host.texts(envoy).contains(app.getString(R.string.special_envoy)));
        envoy.findViewById(R.id.custom_actionbar_back).performClick();
        assertTrue(envoy.isFinishing());
    }

    @Test
    public void rowsShowTheTimeAfterFiveMinutesCapVoiceAt20sAndMarkFailedOwnMessages() throws Exception {
        Util.setPrefKeyValue("use_uid", 5);
        long t = 1_700_000_000_000L;
        store(new ChatMsgEntity("a", "8", 9, t, t, 1, 0, "first", "", 1, 0));
        store(new ChatMsgEntity("b", "8", 9, t + 60_000, t, 1, 0, "a minute later", "", 1, 0));
        // Sender "5" equals the use_uid set above, which makes this the envoy's own message; its
        // row must show the msg_status mark.
        store(new ChatMsgEntity("c", "5", 9, t + 600_000, t, 1, 0, "not delivered", "", 0, 1));
        // This voice entry is 35 s long, and its row caps the shown length at 20".
        store(new ChatMsgEntity("d", "8", 9, t + 660_000, t, 3, 35, "", "", 1, 0));
        Activity chat = Host.launch(new Intent(app, FamilyCircleSlideActivity.class).putExtra("DEV_DID", 9)
                .putExtra("MEMBER_KICKNAME", "Wang Li"));
        ListView list = chat.findViewById(R.id.chatfragment_listview);
        assertEquals(4, list.getChildCount());
        int[] shown = new int[4];
        for (int i = 0; i < 4; i++) shown[i] = list.getChildAt(i).findViewById(R.id.timestamp).getVisibility();
        // Timestamps: the first row always shows one; +1 min is within five minutes of the
        // previous row, so hidden; +10 min is nine minutes after it, so shown; +11 min is hidden
        // again.
        assertEquals(List.of(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE), List.of(shown[0], shown[1], shown[2], shown[3]));
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.msg_status).getVisibility());
        assertTrue(Host.texts(list.getChildAt(3)).contains("20\""));
    }

    @Test
    public void aVoiceShorterThanOneAndAHalfSecondsIsDroppedALongerOneIsSent() throws Exception {
        envoyWithWearer();
        familyTab();
        Activity chat = openChat();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        chat.findViewById(R.id.ivPopUp).performClick();
        TextView talk = chat.findViewById(R.id.btn_rcd);
        assertEquals(View.VISIBLE, talk.getVisibility());
        String hold = app.getString(R.string.hold_press_on_and_say), loosen = app.getString(R.string.loosen_and_send);
        press(talk, MotionEvent.ACTION_DOWN);
        assertEquals(loosen, talk.getText().toString());
        // Releasing at once is too short, so the app shows the timeshort toast and stores nothing.
        press(talk, MotionEvent.ACTION_UP);
        assertEquals(app.getString(R.string.timeshort), Host.latestToast());
        // A press right after the last one leaves the hold text in place, so it is ignored; after
        // the 1.1 s pause, a new press starts recording.
        press(talk, MotionEvent.ACTION_DOWN);
        assertEquals(hold, talk.getText().toString());
        Thread.sleep(1100);
        press(talk, MotionEvent.ACTION_DOWN);
        assertEquals(loosen, talk.getText().toString());
        // the recorder's own clock (0.2 s a tick, real time) decides the length: let it reach 2.2 s
        Field recordTime = FamilyCircleSlideActivity.class.getDeclaredField("recordTime");
        recordTime.setAccessible(true);
        assertTrue(Host.waitFor(() -> {
            try {
                return recordTime.getFloat(null) >= 2.2f;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }));
        press(talk, MotionEvent.ACTION_UP);
        // 2.2 s of recording is stored as audiolen 3, sent and marked sendState 1.
        assertTrue(Host.waitFor(() -> rows("msgType=3 and audiolen=3 and sendState=1") == 1));
        // There is only one row for the wearer, so the too-short first recording left none behind.
        assertEquals(1, rows("did=" + did));
    }

    @Test
    public void aReceivedVoiceIsFetchedAndPlayedOnTapAndATapAgainStopsIt() throws Exception {
        envoyWithWearer();
        familyTab();
        Activity chat = openChat();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] amr = "#!AMR\nvoice".getBytes(StandardCharsets.UTF_8);
        // Category 3 is a voice message: its content is the uploaded audio URL and length is its
        // seconds, shown as 4".
        pushAs(200, chat(3, upload(amr)).put("length", 4));
        ListView list = chat.findViewById(R.id.chatfragment_listview);
        assertTrue(Host.waitFor(() -> list.getChildCount() == 1));
        assertTrue(Host.texts(list.getChildAt(0)).contains("4\""));
        Cursor c = HealthControl.getInstance().getChatMsgs(did);
        c.moveToFirst();
        ChatMsgEntity m = new ChatMsgEntity(c);
        c.close();
        File file = new File(ChatUtil.getAudioAbsolutePath(m.getMsgUid(), m.getUserUid()));
        // Robolectric's ShadowMediaPlayer must have media info registered for a data source before
        // it can play it; 4000 ms matches the 4 s length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        ChatAudioPlayer player = ((ChatMsgAdapter) list.getAdapter()).getPlayer();
        list.getChildAt(0).findViewById(R.id.rl_container).performClick();
        // The first tap downloads the audio to the path derived from the message and sender ids;
        // the file is complete once its size equals the uploaded bytes.
        assertTrue(Host.waitFor(() -> file.length() == amr.length));
        assertEquals(m.getMsgUid(), player.getPlayingAudioId());
        // A second tap on the playing row stops it.
        list.getChildAt(0).findViewById(R.id.rl_container).performClick();
        assertFalse(player.isPlaying());
    }

    // ---- helpers ----

    /** An envoy with one wearer whose circle holds a second envoy (an order in service); members synced as at start. */
    private void envoyWithWearer() throws Exception {
        otherUid = Host.loginEnvoy(server, OTHER, 1);
        // The token is read right after the second envoy's login, before the app's own login, so
        // it still belongs to the second envoy.
        otherToken = HealthDayApplication.token;
        Host.loginEnvoy(server, ME, 1);
        // The wearer is tied to the app's envoy; its did keys the chat, the orders and the
        // userinfo rows.
        did = server.member(op("imei", "860000000000001", "envoy", ME, "fullname", "Wang Li")).getIntValue("did");
        server.order(op("did", did, "envoy", OTHER, "status", 1));
        HealthDayService.getInstance();
        Host.startServices();
        // The members sync is triggered directly, and the wait ends once exactly one member row
        // exists.
        HealthDayService.getInstance().updateMembers();
        assertTrue(Host.waitFor(() -> count(HealthControl.getInstance().getMembers()) == 1));
    }

    /** Home on its family tab, with the push connection bound on the server. */
    private Activity familyTab() throws Exception {
        Activity home = Host.launch(new Intent(app, EnvoyHomeActivity.class).putExtra("INDEX_TYPE", 2));
        assertTrue(Host.waitFor(() -> PushJobsTest.bound(server, Util.getPrefKeyValue("use_uid", 0))));
        return home;
    }

    /** The chat as the list's row starts it. */
    private Activity openChat() throws Exception {
        return Host.launch(new Intent(app, FamilyCircleSlideActivity.class).putExtra("DEV_DID", did)
                .putExtra("MEMBER_KICKNAME", "Wang Li"));
    }


    private static long now() {
        // Seconds, matching the senddate and sendtime fields the server expects.
        return System.currentTimeMillis() / 1000;
    }

    private org.json.JSONObject chat(int category, String content) throws Exception {
        // Category 1 is text, 2 a picture URL and 3 a voice URL. mid takes a nanoTime suffix, so
        // each pushed message carries its own id.
        return new org.json.JSONObject().put("category", category).put("length", 0).put("content", content)
                .put("did", did).put("sendtime", now()).put("usertype", 3).put("mid", "m" + System.nanoTime());
    }

    /** One push frame from the second envoy over a socket of its own; the server's answer. */
    private org.json.JSONObject pushAs(int cmd, org.json.JSONObject body) throws Exception {
        try (Socket s = new Socket("127.0.0.1", Util.getPrefKeyValue("use_port", 0))) {
            org.json.JSONObject env = new org.json.JSONObject().put("cmd", cmd).put("seqnum", 1).put("uid", otherUid)
                    .put("token", otherToken).put("body", body);
            // MsgBuilder frames the JSON envelope. The answer is read as a short that is skipped,
            // an int length, and then that many bytes of UTF-8 JSON.
            s.getOutputStream().write(MsgBuilder.buildMsg((byte) 0, env.toString()));
            DataInputStream in = new DataInputStream(s.getInputStream());
            in.readShort();
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            return new org.json.JSONObject(new String(b, StandardCharsets.UTF_8));
        }
    }

    /** Uploads a file as the second envoy (putfile.cgi); its URL. */
    private String upload(byte[] data) throws Exception {
        // With setDoOutput the request goes as a POST whose body is the raw file; filesize must
        // equal data.length.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(HttpUtil.SERVER_PROPERTY)
                + "/cgi-bin/putfile.cgi?type=1&filetype=2&id=" + otherUid + "&token=" + otherToken + "&filesize=" + data.length).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(data);
        // The file's URL is taken from body.fileurl of the server's JSON answer.
        return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("body").getString("fileurl");
    }

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /** A user of the wearer's circle in the userinfo table. */
    private void user(int uid, int type, String account, String name, String realname, String head) {
        ContentValues v = new ContentValues();
        v.put("did", did);
        v.put("uid", uid);
        v.put("type", type);
        v.put("username", account);
        v.put("name", name);
        v.put("realname", realname);
        v.put("head", head);
        // Only the columns given here are filled; idnumber, sex and discrible stay unset.
        app.getContentResolver().insert(HealthSettings.UserInfo.CONTENT_URI, v);
    }

    private static void store(ChatMsgEntity m) {
        HealthControl.getInstance().addChatMsg(m);
    }

    private static void press(View v, int action) {
        // A single event at (0,0) is enough for the talk button's down and up handling; Host.idle
        // follows, so the label is read after the handler has run.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        Host.idle();
    }

    private static int rows(String selection) {
        // selection is raw SQL over the chat message table, for example "did=9".
        return count(HealthControl.getInstance().getChatMsgs(selection, null));
    }

    private static int count(Cursor c) {
        // The cursor is closed even if getCount throws, so repeated polls in waitFor leave no
        // cursor open.
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
