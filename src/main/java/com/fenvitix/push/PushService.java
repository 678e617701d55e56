/*
 * Keeps a long-lived TCP connection to a push server and turns incoming JSON commands into
 * notifications, database updates and follow-up requests. onCreate loads the server address from
 * preferences and registers a receiver for ping alarms and connectivity changes. Each start
 * command runs handleStart on a new thread, which calls startConnect with a budget of
 * DEFAULT_TRY_CONNECT_COUNT attempts; failed attempts are retried through mHandler every 5
 * seconds. Once connected, scheduleNextPing arms a repeating alarm whose broadcast sends cmd 21,
 * or restarts the service when the channel is gone. Inbound frames reach handleComingMsg and are
 * dispatched by cmd and then subcmd; outbound messages go through sendMsg or sendChatMsg.
 */
package com.fenvitix.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.fenvitix.guardenvoy.EnvoyHomeActivity;
import com.fenvitix.guardenvoy.HealthDayApplication;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.chat.ChatMsgEntity;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.service.HealthDayService;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.HashedWheelTimer;
import io.netty.util.Timeout;
import io.netty.util.Timer;
import io.netty.util.TimerTask;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushService extends Service {
    public static final String TAG = "EnvoyPush";
    public static final boolean DEBUG = true;
    
    /**
     * Action of the alarm broadcast that drives the keep-alive loop; the receiver registered in
     * onCreate listens for it and scheduleNextPing builds its PendingIntent from it.
     */
    public static final String ACTION_PUSH_PING = "SHY.PING";
    public static final String CLIENT_ID = "SHY";

    public static final int MSG_TRY_TCP_CONNECT = 1;

    /**
     * Attempt budget for one connect cycle: startConnect runs with counts 10 down to 1 before
     * mHandler stops retrying.
     */
    public static final int DEFAULT_TRY_CONNECT_COUNT = 10;

    /**
     * Preference keys that onCreate reads into the static token, uid, serverip and serverport
     * fields.
     */
    public static final String PRE_UID = "use_uid";
    public static final String PRE_TOKEN = "use_token";
    public static final String PRE_CONNECT_IP = "use_ip";
    public static final String PRE_CONNECT_PORT = "use_port";

    /**
     * Action and extras of the ordered broadcast built in broadcastReceivedMessage.
     */
    public static final String PUSH_MSG_RECEIVED_INTENT = "SHY.PUSH.MSG_INTENT";
    public static final String PUSH_MSG_RECEIVED_RESULT = "SHY.PUSH.MSG_RESULT";
    public static final String PUSH_MSG_RECEIVED_SEQNUM = "SHY.PUSH.MSG_SEQNUM";
    public static final String PUSH_MSG_RECEIVED_TYPE = "SHY.PUSH.MSG_TYPE";
    public static final String PUSH_MSG_RECEIVED_DID = "SHY.PUSH.MSG_DID";
    
    public static final int NOTY_ONGOING = 1;
    public static final int NOTY_UPDATE = 2;

    /**
     * Static copies shared by the service and the receiver; serverip and serverport gate every
     * reconnect path, and cmd 214 clears them in memory only.
     */
    public static String token = "";
    public static int uid = 0;
    public static String serverip = "";
    public static int serverport = 0;
    
    /**
     * These values double as notification ids, so a new notification of a type replaces the one
     * already shown for that type.
     */
    public static final int NOTY_TYPE_HR_ALARM = 139091;
    public static final int NOTY_TYPE_BP_ALARM = 139092;
    public static final int NOTY_TYPE_BG_ALARM = 139093;
    public static final int NOTY_TYPE_POS_OUT = 139094;
    public static final int NOTY_TYPE_POS_GET = 139095;
    public static final int NOTY_TYPE_SOS = 139096;
    public static final int NOTY_TYPE_LOW_BATTERY = 139097;
    public static final int NOTY_TYPE_PM_SPM = 139098;
    public static final int NOTY_TYPE_HR_GET = 139099;
    public static final int NOTY_TYPE_NEW_CHAT_MSG = 139100;
    public static final int NOTY_TYPE_APP_BIND_DEV = 139101;
    public static final int NOTY_TYPE_APP_ORDER_STATUS = 139102;
    public static final int NOTY_TYPE_APP_NEW_ORDER = 139103;
    public static final int NOTY_TYPE_APP_LOGIN_OTHER = 139199;
    
    public static final int NOTY_TYPE_HR_ALARM_HANDLE = 139800;
    public static final int NOTY_TYPE_BP_ALARM_HANDLE = 139801;
    public static final int NOTY_TYPE_BG_ALARM_HANDLE = 139802;
    public static final int NOTY_TYPE_POS_OUT_HANDLE = 139803;
    public static final int NOTY_TYPE_SOS_HANDLE = 139804;
    public static final int NOTY_TYPE_NEWJOURNAL = 139805;

    /**
     * Application context taken when the class loads; the static startPushService uses it because
     * it may run with no service instance.
     */
    private static final Context sContext = HealthDayApplication.getInstance();
    /**
     * Set in onCreate; getInstance and the channel initializer read it.
     */
    private static PushService sInstance = null;
    
    /**
     * Netty state: the event loop group and bootstrap are built lazily and reused by later
     * connects; mChannel is null whenever no connection is up, and startConnect only connects in
     * that case.
     */
    private NioEventLoopGroup mWorkerGroup = null;
    private Bootstrap mBootstrap = null;
    private Channel mChannel = null;
    
    /**
     * Ping interval for scheduleNextPing: 240 seconds, that is, 4 minutes.
     */
    private short keepAliveSeconds = 240;
    /**
     * Idle times in minutes, because the IdleStateHandler below is built with TimeUnit.MINUTES; at
     * 9 minutes they are more than twice the 4-minute ping interval.
     */
    private short MY_WRITER_IDLE = 9;
    private short MY_READER_IDLE = 9;
    
    /**
     * HashedWheelTimer created in onCreate and stopped in onDestroy; sendChatMsg uses it for the
     * 10-second send-failure check.
     */
    Timer timer;
    
    private MyBroadcastReceiver myBroadcastReceiver;
    
    public PushService() {
        Log.i(TAG, "PushService(), PushService in construction!");
    }

    /**
     * startService is asynchronous, so onCreate has not yet run when this returns after starting
     * the service; the first call can return null, and callers must handle that.
     */
    public static PushService getInstance() {
        if (sInstance == null) {
            Log.i(TAG, "getInstance(), PushService is null, go to start.");
            startPushService();
        }
        return sInstance;
    }

    private static void startPushService() {
        Log.i(TAG, "startPushService()");
        Intent startServiceIntent = new Intent(sContext, PushService.class);
        sContext.startService(startServiceIntent);
    }

    /**
     * Runs before any start command. It loads the saved server address (null and 0 when nothing is
     * stored) and creates the timer before registering the receiver, so ping and connectivity
     * broadcasts can be handled at once.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        token = Util.getPrefKeyValue(PRE_TOKEN, null);
        uid = Util.getPrefKeyValue(PRE_UID, 0);
        serverip = Util.getPrefKeyValue(PRE_CONNECT_IP, null);
        serverport = Util.getPrefKeyValue(PRE_CONNECT_PORT, 0);
        timer = new HashedWheelTimer();
        
        registerReceiver();
    }

    /**
     * Registered at runtime, so ping and connectivity broadcasts reach this service only between
     * onCreate and onDestroy.
     */
    public void registerReceiver() {
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PushService.ACTION_PUSH_PING);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    public void unregisterReceiver() {
        unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * Each start, including the ones sent by the ping receiver and by onChannelInactive, gets its
     * own thread. startConnect blocks in connect().sync(), so it must not run on the main thread
     * that calls this method.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        Log.i(TAG, "onStartCommand() intent=" + intent);

        new Thread(new Runnable() {
            @Override
            public void run() {
                handleStart(intent, startId);
            }
        }, "PushService").start();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Synchronized on the service, like startConnect, so concurrent starts run one after another;
     * the later ones find mChannel set and do nothing. Without a stored host and a positive port,
     * no connection is attempted.
     */
    synchronized void handleStart(Intent intent, int startId) {
        Log.i(TAG, "handleStart() serverip=" + serverip + ", serverport="
                + serverport);
        if (serverip != null && serverip.length() > 0 && serverport > 0) {
            startConnect(serverip, serverport, DEFAULT_TRY_CONNECT_COUNT);
        }
    }

    /**
     * Teardown order: stop listening for broadcasts, drop any queued retry so no new connect
     * starts, close the channel and event loop, then stop the timer, which abandons pending
     * send-failure checks.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        unregisterReceiver();
        mHandler.removeMessages(MSG_TRY_TCP_CONNECT);
        stopConnect();
        timer.stop();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Returns null, so the service cannot be bound and runs only as a started service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Opens the TCP channel to the push server; on failure a retry is
     * scheduled with one attempt less.
     */
    public synchronized void startConnect(String serverIp, int serverPort,
            int count) {
        // Synchronized with handleStart, so the null check on mChannel and the connect that
        // follows cannot interleave between threads.
        Log.i(TAG, "startConnect() serverIp=" + serverIp + ", serverPort="
                + serverPort + ", count=" + count + ", mChannel=" + mChannel);
        if (mChannel == null) {

            // After stopConnect the bootstrap is nulled, so the next call builds a new one; the
            // group is built only when the field is still null.
            if (mWorkerGroup == null) {
                mWorkerGroup = new NioEventLoopGroup();
            }

            if (mBootstrap == null) {
                mBootstrap = new Bootstrap();
                mBootstrap.group(mWorkerGroup);
                mBootstrap.channel(NioSocketChannel.class);
                mBootstrap.option(ChannelOption.TCP_NODELAY, true);
                mBootstrap.option(ChannelOption.SO_KEEPALIVE, true);
                mBootstrap.handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    public void initChannel(SocketChannel ch) throws Exception {
                        ChannelPipeline pipeline = ch.pipeline();

                        // Pipeline order matters for inbound data: idle detection first, then
                        // framing by CustomDecoder, and then APPClientHandler, which gets whole
                        // frames and a reference to this service.
                        pipeline.addLast(new IdleStateHandler(MY_READER_IDLE,
                                MY_WRITER_IDLE, 0, TimeUnit.MINUTES));

                        pipeline.addLast(new CustomDecoder(Integer.MAX_VALUE,
                                1, 2, 0, 0, true));


                        // Uses the static sInstance, which onCreate sets before any start command
                        // can reach this point.
                        pipeline.addLast(new APPClientHandler(sInstance));
                    }
                });
            }

            try {

                // Blocks until the TCP connect completes or throws; any failure falls through to
                // the catch block below.
                mChannel = mBootstrap.connect(serverIp, serverPort)
                        .sync().channel();


                // First message on a new channel is cmd 20 with an empty body, followed by arming
                // the keep-alive alarm.
                sendMsg(20, null);
                scheduleNextPing();



            } catch (Exception e) {

                Log.e(TAG, "startConnect() error" + e.toString());
                // Clears a partially set channel so the next attempt passes the mChannel == null
                // check.
                if (mChannel != null) {
                    mChannel.close();
                    mChannel = null;
                }

                // Removes queued retries first, so at most one retry message is pending. Trace:
                // the first call has count 10; failures queue 9, 8 and so on down to 0, every 5
                // seconds, and at 0 mHandler falls back to the ping alarm instead of connecting.
                mHandler.removeMessages(MSG_TRY_TCP_CONNECT);


                tryTcpConnect(count - 1);

            }
        }
    }

    /**
     * Clears mChannel so a later startConnect builds a new connection. It reconnects right away
     * only when a network is connected and a server address is still known; cmd 214 clears that
     * address, so after it no reconnect happens here.
     */
    public void onChannelInactive() {

        mChannel = null;
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {

            if (serverip != null && serverip.length() > 0 && serverport > 0) {
                // Goes through startService, so the connect runs via onStartCommand on a worker
                // thread with a fresh budget of 10 attempts.
                startPushService();
            }
        }

    }

    /**
     * Posts the retry 5000 ms later; the remaining count travels in the message's data bundle
     * under "COUNT".
     */
    public void tryTcpConnect(int count) {
        Message msg = mHandler.obtainMessage(MSG_TRY_TCP_CONNECT);
        Bundle bundle = new Bundle();
        bundle.putInt("COUNT", count);
        msg.setData(bundle);
        mHandler.sendMessageDelayed(msg, 5000);
    }

    /**
     * Safe to call with no connection: each step checks for null first.
     */
    public void stopConnect() {

        if (mChannel != null) {
            mChannel.close();
            mChannel = null;
        }

        if (mWorkerGroup != null) {
            mWorkerGroup.shutdownGracefully();
            // The bootstrap is nulled so the next startConnect rebuilds it; mWorkerGroup keeps its
            // shut-down instance because the reference is not cleared.
            mBootstrap = null;
        }
    }

    /**
     * Created with the service instance, which Android builds on the main thread, so messages are
     * handled on the main looper; that is why connecting is moved to a new thread here.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case MSG_TRY_TCP_CONNECT:
                final int count = msg.getData().getInt("COUNT");
                // count 0 ends the retry chain. The ping alarm then fires about 240 seconds later,
                // finds mChannel null and restarts the service, which starts a new cycle of 10
                // attempts.
                if (count > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            startConnect(serverip, serverport, count);
                        }
                    }, "PushService").start();
                } else {
                    scheduleNextPing();
                }
                break;
            default:
                break;
            }

        }
    };

    /**
     * Every message must carry integer "status", "seqnum" and "cmd"; if any of them is missing or
     * not a number, getInt throws and the whole message is only logged. An unknown cmd is ignored.
     */
    public void handleComingMsg(final String strMsg) {

        try {
            JSONObject jsonObject = new JSONObject(new String(
                    strMsg));
            jsonObject.getInt("status");
            int seqnum = jsonObject.getInt("seqnum");
            int cmd = jsonObject.getInt("cmd");

            switch (cmd) {
            // The server's cmd 20 is answered with cmd 21 and an empty body, the same message the
            // ping alarm sends.
            case 20:
                sendMsg(21, null);
                break;
            case 214:
                notifyUser("异地登陆", "异地登陆", "APP已在其他地方登陆！", NOTY_TYPE_APP_LOGIN_OTHER);
                // Clearing the in-memory address stops handleStart and onChannelInactive from
                // reconnecting; a new onCreate would reload it from preferences.
                serverip = null;
                serverport = 0;
                HealthDayApplication.getInstance().AppExit(true);
                break;
            // cmd 172 and cmd 211 carry both an "aps" object and a "body" object; the cmd 200 to
            // 204 and 198 to 199 cases read only "body".
            case 172:
                handAllPushMsg(jsonObject.getJSONObject("aps"),
                        jsonObject.getJSONObject("body"), seqnum);
                break;
            case 211:
                handManagerPushMsg(jsonObject.getJSONObject("aps"),
                        jsonObject.getJSONObject("body"), seqnum);
                break;
            case 200:
                handSendFamilyChatMsg(jsonObject
                        .getJSONObject("body"));
                break;
            case 199:
                handSendLeaveChatMsg(jsonObject.getJSONObject("body"));
                break;
            case 201:
                handGetFamilyChatMsg(jsonObject.getJSONObject("body"));
                break;
            case 198:
                handGetLeaveChatMsg(jsonObject.getJSONObject("body"));
                break;
            case 202:
                handGetFamilyChatMsgById(jsonObject
                        .getJSONObject("body"));
                break;
            case 204:
                handGetLeaveChatMsgById(jsonObject.getJSONObject("body"));
                break;
            default:
                break;
            }
        } catch (Exception e) {
            Log.e(TAG, "=handleComingMsg=" + e.toString());
        }
    }

    /**
     * A body without "subcmd" is ignored; only subcmd 27 is handled here.
     */
    public void handManagerPushMsg(JSONObject apsObject,
            JSONObject jsonObject, int seqnum) {

        try {

            if (jsonObject != null && jsonObject.has("subcmd")) {

                int subCmd = jsonObject.getInt("subcmd");

                switch (subCmd) {
                case 27:
                    handleNewOrder(apsObject, jsonObject);
                    break;
                default:
                    break;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "=handBindMsg=" + e.toString());
        }
    }

    /**
     * Routes by "subcmd": 1 to 5 and 10 go to handleAlarm, and 22 goes to handFamilyNewMsg; a body
     * without "subcmd" is ignored.
     */
    public void handAllPushMsg(JSONObject apsObject,
            JSONObject jsonObject, int seqnum) {

        try {

            if (jsonObject != null && jsonObject.has("subcmd")) {

                int subCmd = jsonObject.getInt("subcmd");

                switch (subCmd) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 10:
                    handleAlarm(apsObject, jsonObject, subCmd);
                    break;
                case 22:
                    handFamilyNewMsg(apsObject, jsonObject);
                    break;

                default:

                    break;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "=handBindMsg=" + e.toString());
        }

    }

    /**
     * Title and text come from aps.alert; the body's integer "orderuid" is passed where other
     * callers pass a device id, so tapping opens the home screen with it as DEV_DID.
     */
    public void handleNewOrder(JSONObject apsObject, JSONObject jsonObject) {
        try {
            JSONObject originalAlert = apsObject.getJSONObject("alert");
            String message = originalAlert.getString("body");
            String title = originalAlert.getString("title");
            int mOrderuid = jsonObject.getInt("orderuid");
            notifyUser(title, title, message, NOTY_TYPE_APP_NEW_ORDER,
                    mOrderuid);
        } catch (Exception e) {
            Log.e(TAG, "=handleNewOrder=" + e.toString());
        }
    }

    /**
     * Reads integer "did" and "message" from the body and rebroadcasts them with the sequence
     * number and cmd; any missing field only logs.
     */
    public void handleFriendsResult(JSONObject jsonObject, int seqnum, int cmd) {
        try {
            int did = jsonObject.getInt("did");
            int message = jsonObject.getInt("message");
            broadcastReceivedMessage(did, message, seqnum, cmd);
        } catch (Exception e) {
            Log.e(TAG, "=handleSettingsResult=" + e.toString());
        }
    }

    /**
     * Shows the alarm notification and, for measurement and position alarms,
     * asks the health service to refresh the matching history.
     */
    public void handleAlarm(JSONObject apsObject, JSONObject jsonObject,
            int subCmd) {
        // aps.alert.body, aps.alert.title and the body's integer "did" are required before any
        // branch runs; without them nothing is shown.
        try {

            JSONObject originalAlert = apsObject.getJSONObject("alert");
            String message = originalAlert.getString("body");
            String title = originalAlert.getString("title");

            int did = jsonObject.getInt("did");

            // Null while the health service is not running; then only the notification is shown.
            HealthDayService hds = HealthDayService.getInstance();

            // Mapping: subcmd 1 is the BP alarm with action 2, 2 is BG with 3, 3 is HR with 4, and
            // 4 is POS_OUT with 5; 5 (SOS) and 10 (low battery) only notify.
            switch (subCmd) {
            case 2:
                notifyUser(title, title, message, NOTY_TYPE_BG_ALARM, did);
                if (hds != null) {
                    hds.addActionRequest(did, 3, 0, true);
                }
                break;
            case 1:
                notifyUser(title, title, message, NOTY_TYPE_BP_ALARM, did);
                if (hds != null) {
                    hds.addActionRequest(did, 2, 0, true);
                }
                break;
            case 3:
                notifyUser(title, title, message, NOTY_TYPE_HR_ALARM, did);
                if (hds != null) {
                    hds.addActionRequest(did, 4, 0, true);
                }
                break;
            case 4:
                notifyUser(title, title, message, NOTY_TYPE_POS_OUT, did);
                if (hds != null) {
                    hds.addActionRequest(did, 5, 0, true);
                }
                break;
            case 5:
                notifyUser(title, title, message, NOTY_TYPE_SOS, did);
                break;
            case 10:
                notifyUser(title, title, message, NOTY_TYPE_LOW_BATTERY, did);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            Log.e(TAG, "=handleAlarm=" + e.toString());
        }
    }

    public void handRealTime(JSONObject jsonObject) {
    }

    /**
     * Notifies about a new family chat message and requests the messages
     * saved since the last stored one (or the last seven days).
     */
    public void handFamilyNewMsg(JSONObject apsObject, JSONObject jsonObject) {

        try {

            // The alert text and the body's "did", "imei" and "messageid" are all required; a
            // missing one ends the method before the request is sent.
            JSONObject originalAlert = apsObject.getJSONObject("alert");
            String message = originalAlert.getString("body");
            String title = originalAlert.getString("title");
            int did = jsonObject.getInt("did");
            String imei = jsonObject.getString("imei");
            jsonObject.getInt("messageid");
            // Uses the overload without a device id, so this notification carries no tap action;
            // the imei is passed as ticker text.
            notifyUser(imei, title, message, NOTY_TYPE_NEW_CHAT_MSG);

            // The last row of the cursor is taken as the newest stored message for this device;
            // the cursor is closed whether or not it had rows.
            Cursor tmpCur = HealthControl.getInstance().getChatMsgs(did);
            ChatMsgEntity cme = null;
            if (tmpCur != null) {
                if (tmpCur.moveToLast()) {
                    cme = new ChatMsgEntity(tmpCur);
                    Log.e(TAG, "=quireChatMsg==" + cme.toString());
                }

                tmpCur.close();
            }

            JSONObject jRequest2 = new JSONObject();
            jRequest2.put("did", did);
            // "st" is in seconds: a saveDate of 1,700,000,000,000 ms gives st 1,700,000,000. With
            // nothing stored it is the current time minus 7 days, again in seconds.
            if (cme != null) {
                jRequest2.put("st", cme.getSaveDate() / 1000);
                jRequest2.put("et", "");
            } else {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_MONTH, -7);
                jRequest2.put("st", cal.getTimeInMillis() / 1000);
                jRequest2.put("et", "");
            }
            jRequest2.put("e", 500);
            jRequest2.put("s", "");
            jRequest2.put("c", "");

            // The reply to this cmd 201 request comes back as cmd 201 and is stored by
            // handGetFamilyChatMsg.
            sendMsg(201, jRequest2);

        } catch (Exception e) {
            Log.e(TAG, "=handFamilyNewMsg=" + e.toString());
        }
    }

    /**
     * Does nothing when no channel is up. Otherwise wraps jsonContent as "body" in the base JSON
     * for cmd, or uses "" when it is null, then frames it with MsgBuilder and writes it.
     */
    public void sendMsg(int cmd, JSONObject jsonContent) {

        // Reads the field once into a local for the null check; a concurrent stopConnect can still
        // clear the field before the write below.
        Channel mChannel = this.mChannel;
        try {

            if (mChannel != null) {
                JSONObject baseObject = HealthDayApplication.getBaseJson(cmd);

                if (jsonContent == null) {
                    baseObject.put("body", "");
                } else {
                    baseObject.put("body", jsonContent);
                }

                Log.i(TAG, "sendMsg() baseObject=" + baseObject.toString());

                byte[] result = MsgBuilder.buildMsg(
                        (byte) -115, baseObject.toString());
                ByteBuf messageDU = Unpooled.buffer(result.length);
                messageDU.writeBytes(result);
                // sync() blocks until the write finishes, which is why callers such as the ping
                // receiver call this from their own thread.
                this.mChannel.writeAndFlush(messageDU).sync();
            }

        } catch (Exception e) {
            Log.e(TAG, "sendMsg() error=" + e.toString());
        }
    }

    /**
     * Same framing as sendMsg, but it also schedules a failure check for msgId 10 seconds out
     * before writing. If no channel is up, nothing is sent and no check is scheduled. Any
     * exception is dropped without logging.
     */
    public void sendChatMsg(int cmd, JSONObject jsonContent, String msgId,
            int count) {

        Channel mChannel = this.mChannel;
        try {

            if (mChannel != null) {
                JSONObject baseObject = HealthDayApplication.getBaseJson(cmd);

                if (jsonContent == null) {
                    baseObject.put("body", "");
                } else {
                    baseObject.put("body", jsonContent);
                }

                Log.i(TAG, "sendMsg() baseObject=" + baseObject.toString());

                byte[] result = MsgBuilder.buildMsg(
                        (byte) -115, baseObject.toString());
                ByteBuf messageDU = Unpooled.buffer(result.length);
                messageDU.writeBytes(result);

                // The count is decremented and stored in the task, but the task only logs it.
                TimerTask myTask = new MyTimerTask(cmd, jsonContent, msgId,
                        count - 1);
                timer.newTimeout(myTask, 10, TimeUnit.SECONDS);

                this.mChannel.writeAndFlush(messageDU).sync();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Matches the local message by the "mid" the client sent and stores the server id;
     * "servertime" is in seconds and is turned into milliseconds.
     */
    public void handSendFamilyChatMsg(JSONObject jsonObject) {
        Log.i(TAG, "handSendFamilyChatMsg()");
        try {
            String mid = jsonObject.getString("mid");
            long serverid = jsonObject.getLong("msgid");
            long servertime = jsonObject.getLong("servertime") * 1000;
            HealthControl.getInstance().updateMsgSendSuccess(mid, serverid,
                    servertime);
        } catch (Exception e) {
            Log.e(TAG, "=handSendFamilyChatMsg=" + e.toString());
        }
    }

    /**
     * The try block wraps the whole loop, so one malformed item stops processing of that item and
     * all later items in the list.
     */
    public void handGetFamilyChatMsg(JSONObject jsonObject) {
        Log.i(TAG, "handGetFamilyChatMsg()");
        if (jsonObject.has("list") && !jsonObject.isNull("list")) {
            // One entity object is refilled for each item and handed to addChatMsg each time.
            ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject chatItem = jsonArray.getJSONObject(i);
                    chatMsgEntity.setMsgType(chatItem.getInt("category"));
                    chatMsgEntity.setMsgContent(chatItem.getString("content"));
                    chatMsgEntity.setAudiolen(chatItem.getInt("length"));
                    chatMsgEntity.setServerId(chatItem.getLong("msgid"));
                    // The device id comes from the outer body, not from the item.
                    chatMsgEntity.setDid(jsonObject.getInt("did"));
                    chatMsgEntity.setSendDate(chatItem.getLong("senddate") * 1000);
                    chatMsgEntity.setSaveDate(chatItem.getLong("savedate") * 1000);
                    chatMsgEntity.setUserUid(chatItem.getString("sendid"));
                    chatMsgEntity.setReadState(0);
                    chatMsgEntity.setSendState(1);
                    // Local unique key did_serverId_sendDateMs, for example did 12, msgid 345 and
                    // senddate 1,700,000,000 give "12_345_1700000000000".
                    chatMsgEntity.setMsgUid(chatMsgEntity.getDid() + "_"
                            + chatMsgEntity.getServerId() + "_"
                            + chatMsgEntity.getSendDate());

                    HealthControl.getInstance().addChatMsg(chatMsgEntity);
                }
            } catch (Exception e) {
                Log.e(TAG, "=handGetFamilyChatMsg=" + e.toString());
            }
        }
    }

    /**
     * Single-message variant: the fields are read from the body itself, and its key is built the
     * same way as in handGetFamilyChatMsg.
     */
    public void handGetFamilyChatMsgById(JSONObject jsonObject) {
        Log.i(TAG, "handGetFamilyChatMsgById()");
        if (jsonObject != null) {
            ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
            try {
                chatMsgEntity.setMsgType(jsonObject.getInt("category"));
                chatMsgEntity.setMsgContent(jsonObject.getString("content"));
                chatMsgEntity.setAudiolen(jsonObject.getInt("length"));
                chatMsgEntity.setServerId(jsonObject.getLong("msgid"));
                chatMsgEntity.setDid(jsonObject.getInt("did"));
                chatMsgEntity.setSendDate(jsonObject.getLong("senddate") * 1000);
                chatMsgEntity.setSaveDate(jsonObject.getLong("savedate") * 1000);
                chatMsgEntity.setUserUid(jsonObject.getString("sendid"));
                chatMsgEntity.setReadState(0);
                chatMsgEntity.setSendState(1);
                chatMsgEntity.setMsgUid(chatMsgEntity.getDid() + "_"
                        + chatMsgEntity.getServerId() + "_"
                        + chatMsgEntity.getSendDate());
                HealthControl.getInstance().addChatMsg(chatMsgEntity);
            } catch (Exception e) {
                Log.e(TAG, "=handGetFamilyChatMsgById=" + e.toString());
            }
        }
    }

    /**
     * The leave-message replies (cmds 199, 198 and 204) are only logged.
     */
    public void handSendLeaveChatMsg(JSONObject jsonObject) {
        Log.i(TAG, "handSendLeaveChatMsg()");
    }

    public void handGetLeaveChatMsg(JSONObject jsonObject) {
        Log.i(TAG, "handGetLeaveChatMsg()");
    }

    public void handGetLeaveChatMsgById(JSONObject jsonObject) {
        Log.i(TAG, "handGetLeaveChatMsgById()");
    }

    /**
     * Fires once, 10 seconds after sendChatMsg writes, and calls updateMsgSendFail for the message
     * id; it does not resend, whatever count holds.
     */
    class MyTimerTask implements TimerTask {
        int cmd;
        JSONObject jsonObject;
        String msgId;
        int count;

        public MyTimerTask(int cmd, JSONObject jsonObject, String msgId,
                int count) {
            this.cmd = cmd;
            this.jsonObject = jsonObject;
            this.msgId = msgId;
            this.count = count;
        }

        @Override
        public void run(Timeout timeout) throws Exception {
            Log.i(TAG, "MyTimerTask run msgId=" + msgId + ", count=" + count);
            // No answer (cmd 200) within the time: the message is marked failed unless it was acked.
            HealthControl.getInstance().updateMsgSendFail(msgId);
        }

    }

    /**
     * Packs the device id, result, sequence number and cmd into PUSH_MSG_RECEIVED_INTENT and sends
     * it as an ordered broadcast, with no receiver permission required.
     */
    private void broadcastReceivedMessage(int did, int result, int seqnum,
            int type) {
        Log.i(TAG, "broadcastReceivedMessage() did=" + did + ", result="
                + result + ", seqnum=" + seqnum + ", type=" + type);

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PUSH_MSG_RECEIVED_INTENT);
        broadcastIntent.putExtra(PUSH_MSG_RECEIVED_DID, did);
        broadcastIntent.putExtra(PUSH_MSG_RECEIVED_RESULT, result);
        broadcastIntent.putExtra(PUSH_MSG_RECEIVED_SEQNUM, seqnum);
        broadcastIntent.putExtra(PUSH_MSG_RECEIVED_TYPE, type);
        sendOrderedBroadcast(broadcastIntent, null);
    }

    /**
     * Builds a notification with vibration, sound, lights and no tap action; notyId is the type
     * constant, so it replaces an earlier notification of the same type.
     */
    private void notifyUser(String ticker, String title, String body, int notyId) {
        NotificationManager notificationman = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(R.drawable.ic_launcher,
                title, System.currentTimeMillis());

        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.ledARGB = Color.MAGENTA;

        notification.setLatestEventInfo(this, title, body, null);
        notificationman.notify(notyId, notification);
    }

    /**
     * Shows a notification that opens the home screen for the given device.
     */
    private void notifyUser(String ticker, String title, String body,
            int notyId, int did) {

        NotificationManager notificationman = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The PendingIntent uses notyId as its request code with FLAG_UPDATE_CURRENT, so each
        // alarm type has one intent whose DEV_DID, TITLE and MESSAGE extras are overwritten by the
        // latest alarm of that type.
        Intent notificationIntent = new Intent(this,
                EnvoyHomeActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("DEV_DID", did);
        notificationIntent.putExtra("TITLE", title);
        notificationIntent.putExtra("MESSAGE", body);
        PendingIntent contentIntent = PendingIntent.getActivity(this, notyId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification(R.drawable.ic_launcher,
                title, System.currentTimeMillis());

        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.ledARGB = Color.MAGENTA;

        notification.setLatestEventInfo(this, title, body, contentIntent);
        // Same id rule as the other overload: one visible notification per type, and the latest
        // one wins.
        notificationman.notify(notyId, notification);
    }

    /**
     * Schedules the next keep-alive ping broadcast.
     */
    public void scheduleNextPing() {

        // Request code 0 with the same action gives an equal PendingIntent every time, so
        // AlarmManager.set replaces the pending ping instead of adding one; at most one ping alarm
        // is queued.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(ACTION_PUSH_PING),
                PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar wakeUpTime = Calendar.getInstance();
        // The alarm goes off 240 seconds after now, and RTC_WAKEUP lets it wake the device.
        wakeUpTime.add(Calendar.SECOND, keepAliveSeconds);

        AlarmManager aMgr = (AlarmManager) this
                .getSystemService(Context.ALARM_SERVICE);
        aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(),
                pendingIntent);
    }

    /**
     * Handles the ping broadcast, which is rearmed every time, and connectivity changes, which
     * start the service on connect and stop it on disconnect.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive() intent=" + intent + ", mChannel="
                    + mChannel);
            if (ACTION_PUSH_PING.equals(intent.getAction())) {
                if (mChannel != null) {
                    // The ping runs on its own thread because sendMsg blocks on the write and
                    // onReceive runs on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG,
                                    "sendMsg(21, null)"
                                            + Util.formatDateTime(
                                                    Calendar.getInstance(),
                                                    "HH:mm:ss"));
                            sendMsg(21, null);
                        }
                    }).start();

                } else {
                    // With no channel, the ping restarts the service, which makes onStartCommand
                    // run handleStart and begin a new connect cycle.
                    startPushService();
                }
                scheduleNextPing();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION
                    .equals(intent.getAction())) {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm.getActiveNetworkInfo() != null
                        && cm.getActiveNetworkInfo().isAvailable()
                        && cm.getActiveNetworkInfo().isConnected()) {
                    // With a connection up, the resulting start command is a no-op because
                    // startConnect skips when mChannel is set.
                    context.startService(new Intent(context, PushService.class));
                } else {
                    // Stopping the service runs onDestroy, which closes the channel and
                    // unregisters this receiver.
                    context.stopService(new Intent(context, PushService.class));
                }
            }

        }
    }
}
