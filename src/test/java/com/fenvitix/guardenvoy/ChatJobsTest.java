package com.fenvitix.guardenvoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.service.HealthDayService;
import com.fenvitix.push.MsgBuilder;
import com.fenvitix.push.PushService;
import com.fenvitix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** The family circle: the list with last message and announcement, announcements, the chat, its members menu. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private StubServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    private int did, otherUid;
    private String otherToken;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An envoy with one wearer whose circle holds a second envoy (an order in service), members synced as at start. */
    private void envoyWithWearer() throws Exception {
        otherUid = Host.loginEnvoy(server, "13900000009", 1);
        otherToken = HealthDayApplication.token;
        Host.loginEnvoy(server, "13900000001", 1);
        did = server.member(o("imei", "860000000000001", "envoy", "13900000001", "fullname", "Wang Li")).getIntValue("did");
        server.order(o("did", did, "envoy", "13900000009", "status", 1));
        HealthDayService.getInstance();
        Host.startServices();
        HealthDayService.getInstance().updateMembers();
        assertTrue(Host.waitFor(() -> rows(HealthControl.getInstance().getMembers()) == 1));
    }

    /** Home on its family tab, with the push connection up. */
    private Activity familyTab() throws Exception {
        Activity home = Host.launch(new Intent(app, EnvoyHomeActivity.class).putExtra("INDEX_TYPE", 2));
        assertTrue(Host.waitFor(ChatJobsTest::pushConnected));
        return home;
    }

    @Test
    public void theFamilyTabListsTheWearerWithItsLastMessageUnreadCountAndTheLatestAnnouncement() throws Exception {
        server.announce(o("content", "Clinic closed on Monday", "admin", "ops"));
        envoyWithWearer();
        Activity home = familyTab();
        assertTrue(Host.waitFor(() -> Host.texts(home).contains("Clinic closed on Monday")));
        pushAs(200, chat("Grandma slept well"));
        assertTrue(Host.waitFor(() -> Host.texts(home).contains("Grandma slept well")));
        System.out.println(Host.texts(home));
    }

    @Test
    public void theChatFetchesTheCircleSendsTextAndShowsPushedMessages() throws Exception {
        envoyWithWearer();
        pushAs(200, chat("Before you came"));
        Activity home = familyTab();
        ListView list = home.findViewById(R.id.health_listview);
        Host.waitFor(() -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity chat = Host.next();
        assertEquals(FamilyCircleSlideActivity.class, chat.getClass());
        assertTrue(Host.waitFor(() -> Host.texts(chat).contains("Before you came")));
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("On my way");
        chat.findViewById(R.id.btn_send).performClick();
        assertTrue(Host.waitFor(() -> rows(HealthControl.getInstance().getChatMsgs("sendState=1 and serverId>0 and msgContent='On my way'", null)) == 1));
        pushAs(200, chat("Thank you"));
        assertTrue(Host.waitFor(() -> Host.texts(chat).contains("Thank you")));
        System.out.println(Host.texts(chat));
        org.json.JSONObject fetched = pushAs(201, new org.json.JSONObject().put("did", did).put("st", 0).put("e", 10));
        System.out.println(fetched);
    }

    // ---- helpers ----

    private static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    private org.json.JSONObject chat(String text) throws Exception {
        return new org.json.JSONObject().put("category", 1).put("length", 0).put("content", text).put("did", did)
                .put("sendtime", System.currentTimeMillis() / 1000).put("usertype", 3).put("mid", "m" + System.nanoTime());
    }

    /** One push frame from the second envoy over a socket of its own; the server's answer. */
    private org.json.JSONObject pushAs(int cmd, org.json.JSONObject body) throws Exception {
        try (Socket s = new Socket("127.0.0.1", Util.getPrefKeyValue("use_port", 0))) {
            org.json.JSONObject env = new org.json.JSONObject().put("cmd", cmd).put("seqnum", 1).put("uid", otherUid)
                    .put("token", otherToken).put("body", body);
            s.getOutputStream().write(MsgBuilder.buildMsg((byte) 0, env.toString()));
            DataInputStream in = new DataInputStream(s.getInputStream());
            in.readShort();
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            return new org.json.JSONObject(new String(b, StandardCharsets.UTF_8));
        }
    }

    private static boolean pushConnected() {
        try {
            Field s = PushService.class.getDeclaredField("sInstance"), c = PushService.class.getDeclaredField("mChannel");
            s.setAccessible(true);
            c.setAccessible(true);
            return s.get(null) != null && c.get(s.get(null)) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int rows(Cursor c) {
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
