/*
 * Drives the push client under Robolectric, either against the stub server, whose alarm, order and
 * login calls must show up as notifications and synced rows, or against a bare ServerSocket on
 * which the test speaks the frame protocol itself. connected() logs in, syncs one member and waits
 * until the stub server has a socket bound to the uid. fakeServer() instead stores a local
 * socket's port in use_port before PushService starts, and accept() must follow it. Frames on both
 * sides go through MsgBuilder.buildMsg and read(), and the last test checks CustomDecoder alone on
 * an EmbeddedChannel.
 */
package com.fenvitix.guardenvoy;

import static com.fenvitix.guardenvoy.Host.op;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.fenvitix.guardenvoy.chat.ChatMsgEntity;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;
import com.fenvitix.guardenvoy.service.HealthDayService;
import com.fenvitix.push.ByteUtil;
import com.fenvitix.push.CustomDecoder;
import com.fenvitix.push.MsgBuilder;
import com.fenvitix.push.PushService;
import com.fenvitix.stubserver.StubServer;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.TooLongFrameException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/** The push connection: hello and heartbeat, alarms, new orders, login elsewhere, chat frames, the frame codec. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends ServerTest {
    private static final String ME = "13700000001";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by connected() or fakeServer() from the login and member calls; frames and rows are
     * checked against them.
     */
    private int did, uid;

    @Test
    public void anAlarmIsNotifiedAndItsReadingsSynced() throws Exception {
        connected();
        server.alarm(op("kind", "hr", "imei", "860000000000002", "hrvalue", 160));
        assertTrue(Host.waitFor(() -> notification(PushService.NOTY_TYPE_HR_ALARM) != null));
        assertEquals("心率报警", notification(PushService.NOTY_TYPE_HR_ALARM).extras.getString(Notification.EXTRA_TITLE));
        // The clock is moved three seconds before the heartbeat table is polled for a row with the
        // member's did and the alarm's hrvalue of 160.
        Host.runClock(Duration.ofSeconds(3));
        assertTrue(Host.waitFor(() -> count(app.getContentResolver().query(HealthSettings.Heartbeat.CONTENT_URI, null,
                "did=" + did + " and hrvalue=160", null, null)) == 1));
    }

    @Test
    public void aNewOrderIsNotified() throws Exception {
        connected();
        server.order(op("did", did, "envoy", ME, "subject", "Home visit"));
        assertTrue(Host.waitFor(() -> notification(PushService.NOTY_TYPE_APP_NEW_ORDER) != null));
        // The text joins the member's full name, synced in connected(), with the order subject.
        assertEquals("Zhao Min Home visit", notification(PushService.NOTY_TYPE_APP_NEW_ORDER).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aLoginOnAnotherPhoneEndsThisSession() throws Exception {
        connected();
        // Logs the same user in with another appid through the login proxy; the push this causes
        // must clear the stored token and the push server ip.
        org.json.JSONObject account = new org.json.JSONObject().put("username", ME).put("type", 3)
                .put("pwd", com.fenvitix.guardenvoy.util.MD5Util.string2MD5("secret1")).put("appid", "another-phone");
        Host.post("/cgi-bin/loginproxy.cgi", 12, account);
        assertTrue(Host.waitFor(() -> notification(PushService.NOTY_TYPE_APP_LOGIN_OTHER) != null));
        assertTrue(Host.waitFor(() -> Util.getPrefKeyValue("use_token", null) == null));
        assertNull(PushService.serverip);
    }

    @Test
    public void theClientGreetsAnswersHeartbeatsAndFetchesTheChatANewMessageAnnounces() throws Exception {
        // Here the test is the push server: it reads the client's frames and writes answers byte
        // for byte.
        try (ServerSocket fake = fakeServer(); Socket s = accept(fake)) {
            org.json.JSONObject hello = read(s);
            assertEquals(20, hello.getInt("cmd"));
            assertEquals(uid, hello.getInt("uid"));
            assertEquals(Util.getPrefKeyValue("use_token", ""), hello.getString("token"));
            // The hello carries the logged-in uid, the stored token and an empty body.
            assertEquals("", hello.getString("body"));
            // Answering the hello with a cmd 20 frame draws a cmd 21 frame from the client; the
            // ping broadcast below must draw a second one.
            write(s, frame(20));
            assertEquals(21, read(s).getInt("cmd"));
            app.sendBroadcast(new Intent(PushService.ACTION_PUSH_PING));
            Host.idle();
            assertEquals(21, read(s).getInt("cmd"));
            // A chat row for did 42 is stored before the notice, and the exact fetch body asserted
            // below is checked with this row present.
            HealthControl.getInstance().addChatMsg(new ChatMsgEntity("m1", "8", 42, 4_000_000L, 5_000_000L, 1, 0, "old", "", 1, 1));
            // A cmd 214 frame without seqnum comes first; the client must still read on to the 172
            // frame behind it.
            write(s, new org.json.JSONObject().put("cmd", 214).put("status", 0));
            // A cmd 172 frame with subcmd 22 announces a chat message: the client must post its
            // alert body as a notification and ask for the chat with cmd 201.
            write(s, frame(172).put("aps", new org.json.JSONObject().put("alert", new org.json.JSONObject().put("title", "新消息")
                    .put("body", "Grandma: hello"))).put("body", new org.json.JSONObject().put("subcmd", 22).put("did", 42)
                    .put("imei", "860000000000042").put("messageid", 9)));
            org.json.JSONObject fetch = read(s);
            assertEquals(201, fetch.getInt("cmd"));
            assertEquals("{\"did\":42,\"st\":5000,\"et\":\"\",\"e\":500,\"s\":\"\",\"c\":\"\"}", fetch.getJSONObject("body").toString());
            assertEquals("Grandma: hello", notification(PushService.NOTY_TYPE_NEW_CHAT_MSG).extras.getString(Notification.EXTRA_TEXT));
            Host.idle();
            // The session must still stand afterwards: no login-elsewhere notification and the uid
            // preference unchanged.
            assertNull(notification(PushService.NOTY_TYPE_APP_LOGIN_OTHER));
            assertEquals(uid, Util.getPrefKeyValue("use_uid", 0));
        }
    }

    @Test
    public void aChatMessageWithoutAnAnswerIsMarkedFailedAndALateAnswerDoesNotUndoIt() throws Exception {
        try (ServerSocket fake = fakeServer(); Socket s = accept(fake)) {
            read(s);
            // The message is stored before it is sent, so its send state can be polled by mid.
            ChatMsgEntity m = new ChatMsgEntity("m2", String.valueOf(uid), 42, 4_000_000L, 4_000_000L, 1, 0, "hi", "", 2, 1);
            HealthControl.getInstance().addChatMsg(m);
            HealthDayService.getInstance();
            Host.startServices();
            HealthDayService.getInstance().sendChatMsg(m, "");
            org.json.JSONObject sent = read(s);
            assertEquals(200, sent.getInt("cmd"));
            assertEquals("m2", sent.getJSONObject("body").getString("mid"));
            // No cmd 200 answer is written yet, so the row must turn to sendState 0; the condition
            // gets two waiting periods.
            assertTrue(Host.waitFor(() -> rows("sendState=0") == 1) || Host.waitFor(() -> rows("sendState=0") == 1));
            // The late answer names m2 with a server msgid, and a low-battery frame follows it;
            // once that notification shows, the answer ahead of it has been read, and the row must
            // still have sendState 0 and serverId 0.
            write(s, frame(200).put("body", new org.json.JSONObject().put("mid", "m2").put("msgid", 77).put("servertime", 5000)));
            write(s, frame(172).put("aps", new org.json.JSONObject().put("alert", new org.json.JSONObject().put("title", "电量低")
                    .put("body", "10%"))).put("body", new org.json.JSONObject().put("subcmd", 10).put("did", 42)));
            assertTrue(Host.waitFor(() -> notification(PushService.NOTY_TYPE_LOW_BATTERY) != null));
            assertEquals(1, rows("sendState=0 and serverId=0"));
        }
    }

    @Test
    public void aRefusedConnectionIsTriedAgainFiveSecondsLater() throws Exception {
        Host.loginEnvoy(server, ME, 1);
        int port;
        // Opening and closing a socket on a free port leaves nothing listening there, so the first
        // connect is refused.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Util.setPrefKeyValue("use_port", port);
        app.startService(new Intent(app, PushService.class));
        Host.startServices();
        // The refusal must leave a retry message queued on the service's private handler, which is
        // reached by reflection.
        assertTrue(Host.waitFor(() -> ((Handler) field(PushService.getInstance(), "mHandler")).hasMessages(PushService.MSG_TRY_TCP_CONNECT)));
        try (ServerSocket fake = new ServerSocket(port)) {
            // The listener exists before the clock moves five seconds, so the queued retry
            // connects and sends its hello.
            Host.runClock(Duration.ofSeconds(5));
            fake.setSoTimeout(10_000);
            try (Socket s = fake.accept()) {
                assertEquals(20, read(s).getInt("cmd"));
            }
        }
    }

    @Test
    public void framesAreCutByTheirByteLengthAndBadHeadersOrLengthsAreRefused() {
        byte[] a = MsgBuilder.buildMsg((byte) 0, "{\"t\":\"心率\"}"), b = MsgBuilder.buildMsg((byte) 0, "{}");
        // The header is the bytes 8d and 01 followed by a four-byte length: 0e is 14, the UTF-8
        // byte count of the body, in which each of the two Chinese characters takes three bytes,
        // and not its 10 chars.
        assertEquals("8d010000000e", ByteUtil.bytesToHexString(Arrays.copyOf(a, 6)));
        EmbeddedChannel ch = decoder();
        // Frame a and the first four bytes of b arrive in one buffer: a is decoded, and b stays
        // pending until the rest of its header and its body arrive.
        ch.writeInbound(Unpooled.wrappedBuffer(ByteUtil.addBytes(a, Arrays.copyOf(b, 4))));
        assertEquals("{\"t\":\"心率\"}", ch.readInbound());
        assertNull(ch.readInbound());
        ch.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOfRange(b, 4, b.length)));
        assertEquals("{}", ch.readInbound());
        // A buffer starting with '{' instead of the header byte fails decoding.
        assertThrows(DecoderException.class, () -> decoder().writeInbound(Unpooled.wrappedBuffer(new byte[] {'{', 1, 0, 0, 0, 2, '{', '}'})));
        // Length bytes 80 00 00 02 read as a negative int and are refused as a corrupt frame.
        assertThrows(CorruptedFrameException.class, () -> decoder().writeInbound(Unpooled.wrappedBuffer(new byte[] {-115, 1, -128, 0, 0, 2})));
        // Length bytes 7f ff ff ff, the largest int, are refused as too long.
        assertThrows(TooLongFrameException.class, () -> decoder().writeInbound(Unpooled.wrappedBuffer(new byte[] {-115, 1, 127, -1, -1, -1})));
    }

    // ---- helpers ----

    /** The decoder as PushService puts it in its pipeline. */
    private static EmbeddedChannel decoder() {
        return new EmbeddedChannel(new CustomDecoder(Integer.MAX_VALUE, 1, 2, 0, 0, true));
    }

    /** A logged-in envoy serving one wearer, members synced, PushService started as Home does, its hello bound. */
    private void connected() throws Exception {
        uid = Host.loginEnvoy(server, ME, 1);
        did = server.member(op("imei", "860000000000002", "envoy", ME, "fullname", "Zhao Min")).getIntValue("did");
        HealthDayService.getInstance();
        Host.startServices();
        HealthDayService.getInstance().updateMembers();
        assertTrue(Host.waitFor(() -> count(HealthControl.getInstance().getMembers()) == 1));
        app.startService(new Intent(app, PushService.class));
        assertTrue(Host.waitFor(() -> bound(server, uid)));
    }

    /** A push server of the test's own that the logged-in app is pointed at. */
    private ServerSocket fakeServer() throws Exception {
        uid = Host.loginEnvoy(server, ME, 1);
        ServerSocket fake = new ServerSocket(0);
        // The ten-second timeout makes accept() fail instead of hanging when the client never
        // connects.
        fake.setSoTimeout(10_000);
        // The port is stored before the service is started, so its connection targets this socket.
        Util.setPrefKeyValue("use_port", fake.getLocalPort());
        app.startService(new Intent(app, PushService.class));
        Host.startServices();
        return fake;
    }

    private static Socket accept(ServerSocket fake) throws Exception {
        Socket s = fake.accept();
        s.setSoTimeout(10_000);
        return s;
    }

    private static org.json.JSONObject frame(int cmd) throws Exception {
        return new org.json.JSONObject().put("cmd", cmd).put("seqnum", 1).put("status", 0);
    }

    private static org.json.JSONObject read(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        // Each client frame must start with the bytes -115 and 1, then a big-endian int giving the
        // body's byte length; the body is decoded as UTF-8 JSON.
        assertEquals(-115, in.readByte());
        assertEquals(1, in.readByte());
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new org.json.JSONObject(new String(b, StandardCharsets.UTF_8));
    }

    private static void write(Socket s, org.json.JSONObject frame) throws Exception {
        // buildMsg with byte 0 yields the 8d 01 header that read() and the codec test expect.
        s.getOutputStream().write(MsgBuilder.buildMsg((byte) 0, frame.toString()));
    }

    private Notification notification(int id) {
        // Looks the notification up by id in Robolectric's shadow of the notification manager;
        // null when nothing was posted under that id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Whether the server holds a push socket that logged in (cmd 20) as this envoy. */
    static boolean bound(StubServer server, int uid) {
        // The map is reached through the private push and socks fields, so renaming either breaks
        // this check.
        return ((Map<?, ?>) field(field(server, "push"), "socks")).containsValue(uid);
    }

    static Object field(Object o, String name) {
        try {
            // getDeclaredField searches only the object's own class, not its superclasses; a
            // missing field or refused access becomes an IllegalStateException.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }


    private static int rows(String selection) {
        // The selection is a raw SQL condition such as sendState=0.
        return count(HealthControl.getInstance().getChatMsgs(selection, null));
    }

    private static int count(Cursor c) {
        // The cursor is closed even when getCount throws, so every caller passes a fresh cursor.
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
