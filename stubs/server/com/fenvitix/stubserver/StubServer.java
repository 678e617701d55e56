/*
 * Runs the whole backend in one process and answers from in-memory state, so nothing survives
 * stop(). Each HTTP request goes through handle, which picks the handler by path. Push frames from
 * PushServer go through onFrame. Both of these, and every public operator method, hold this
 * object's monitor, so the shared maps are never changed from two threads at once. Rows are
 * JSONObjects built by fill from the layout strings, and ids come from one counter that starts at
 * 1000. A watch reading goes through measure and, when it is out of range, through raise, which
 * adds an alert, updates the warning summary, sends push 172 and publishes over MQTT. Setup
 * commands add confirmation types to pending, and ack releases them.
 */
package com.fenvitix.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Stream;

/**
 * Stands in for the app's whole backend (server-api.md): the login, app and file servers, the PHP, mall and static
 * pages on one HTTP port, the TCP push server (PushServer) and an in-process MQTT broker (moquette), all bound to
 * 127.0.0.1 and holding their state in memory. What only a watch or an operator produces arrives through the public
 * methods taking a JSONObject (member, order, review, notice, announce, training, question, habits, derived, service,
 * ledger, online, update, reading, alarm, ack), over HTTP as POST /operator/&lt;method&gt; (see WatchTool).
 */
public class StubServer {
    // Row layouts: "key:type=default", type i int, l long, d double, s String (the default); default "id" = a new
    // id, "now" = the current time in seconds. fill() makes a row holding every key, as the app's parsers require.
    static final String T = " measuredate:l=now savedate:l=now";
    static final String[] READINGS = {null,
            "id:l=id tempvalue:d temptype:i warning:i remark" + T,
            "id:l=id sbp:i dbp:i dp:i hr:i map:i blood_type:i warning:i remark" + T,
            "id:l=id glu:d gluvalue:d glutype:i=1 warning:i remark" + T,
            "id:l=id hrtype:i hrvalue:i warning:i remark" + T,
            "id:l=id loctype:i coordtype:i direct:d speed:d satellites:i warning:i location laltitude:d longitude:d"
                    + " loctiondate:l=now savedate:l=now",
            "id:l=id deepperc:i quiteperc:i sleepdate:l wakeupdate:l sleeptimes:l sleepdata highhr:i lowhr:i avghr:i" + T,
            "stepcount:i calories:i distance:i" + T};
    static final String ACCOUNT = "uid:i=id username pwd appid token status:i envoyid name sex:i head idnumber fullname"
            + " birthdate user_money:d frozen_money:d rank_points:i pay_points:i";
    static final String MEMBER = "did:i=id imei name fullname phone age:i height:i weight:i step:i sex:i head birthdate"
            + " bloodgroup idnumber profession address lat:d lng:d one two admin:i discrible devicetype:i=2 envoy:i online:i=1";
    static final String SETTINGS = "hrs=0800 hre=2000 hri:i=60 hrupperlimit:i=100 hrlowerlimit:i=50 hralarm:i=1"
            + " sbpupperlimit:i=140 sbplowerlimit:i=90 dbpupperlimit:i=90 dbplowerlimit:i=60 bpalarm:i=1 highbs:d=7.0"
            + " lowbs:d=3.9 bsalarm:i=1 scs=0800 sce=2000 sci:i=60 stepcount:i=8000 los=0800 loe=2000 loi:i=30 sls=2200"
            + " sle=0700 sli:i=1 sos1 sos2 sos3 soscontent sdnum1 sdnum2 sdnum3 sdnum4 sdname1 sdname2 sdname3 sdname4"
            + " sdpic1 sdpic2 sdpic3 sdpic4 sedstarttime=0900 sedendtime=1700 sedstatus:i dayreport:i weekreport:i"
            + " temperalarm:i hightemper:d=37.5 lowtemper:d=35.0 lng:d lat:d radius:i status:i";
    static final String WARN = "did:i heartrate:i hrstatus:i hrsavedate:l hrhandledate:l systolic:i diastolic:i"
            + " bpstatus:i bpsavedate:l bphandledate:l bloodsugar:d bsstatus:i bssavedate:l bshandledate:l sosaddress"
            + " soslat:d=-999 soslng:d=-999 sosstatus:i sossavedate:l soshandledate:l efaddress eflat:d=-999"
            + " eflng:d=-999 efstatus:i efsavedate:l efhandledate:l status:i savedate:l handledate:l";
    static final String ALERT = "alertid:l=id did:i alerttime:l=now servertime:l=now alerttype:i alertuin title content"
            + " contenttype:i=1 staus:i";
    static final String ORDER = "orderid=id did:i imei status:i ordertype:i subject startdate:l=now enddate:l"
            + " savedate:l=now price:d ordername orderhead orderphone fullname photo iscomment:i isread:i score:i envoyuid:i";
    static final String JOURNAL = "journalid:l=id did:i imei content url viewnum:i commentnum:i savedate:l=now"
            + " publicdate:l=now status:i type:i uid:i name headurl fabulous:i isfabulous:i quoteid commentstatus:i";
    static final String COMMENT = "jcid:l=id type:i journalid:l imei content url replyid:l replystatus:i status:i"
            + " savedate:l=now head name uid:i";
    static final String HANDLING = "id:l=id did:i imei account type:i way:i category:i content url intervenedate:l"
            + " warningdate:l savedate:l=now envoyuid:i orderuid:l isscore:i score:i=-1";
    static final String CHAT = "msgid:l=id did:i category:i content length:i senddate:l=now savedate:l=now sendid mid";
    static final String DERIVED = "order_sn=id username imei account startdate enddate status=0 savedate ds_name";
    static final String LEDGER = "log_id:l=id user_money show_money frozen_money=0.00 rank_points=0 pay_points=0"
            + " change_time:l change_desc change_type is_pay=1 status=1 pic account income";
    static final String PROFILE = "username name sex head idnumber fullname birthdate";
    static final String WEARER = "fullname age height step weight sex idnumber phone birthdate bloodgroup profession address head one two";
    /** This server's merchant id with the WeChat pay service. */
    static final String MERCHANT = "1900000109";
    static final String[] INCOMES = {"basic", "incentive", "derivative", "recommended", "other"};
    /** setup.php keys whose change the watch confirms over MQTT, and the type it confirms with (section 7). */
    static final String[][] SETUP_ACKS = {{"hrs", "HR_TIMING_SETUP"}, {"scs", "SC_TIMING_SETUP"}, {"los", "LO_TIMING_SETUP"},
            {"sls", "SL_TIMING_SETUP"}, {"sdnum1", "SPEED_SETUP"}, {"sedstarttime", "SEDENTARY_SETUP"},
            {"sos1", "SOS_SETUP"}, {"soscontent", "SOS_CONTENT"}};

    /** One kind of watch alarm (section 8.2) and the warning-summary keys its reading fills. */
    record Kind(String name, int alert, int subcmd, String mqtt, String prefix, int reading, String title, String values) {}

    static final List<Kind> KINDS = List.of(
            new Kind("sos", 1, 5, "SOS", "sos", 0, "SOS求救", "sosaddress=location soslat=laltitude soslng=longitude"),
            new Kind("fence", 2, 4, "POS_OUT", "ef", 5, "越界报警", "efaddress=location eflat=laltitude eflng=longitude"),
            new Kind("hr", 3, 3, "HR_ALARM", "hr", 4, "心率报警", "heartrate=hrvalue"),
            new Kind("bp", 4, 1, "BP_ALARM", "bp", 2, "血压报警", "systolic=sbp diastolic=dbp"),
            new Kind("bs", 5, 2, "BS_ALARM", "bs", 3, "血糖报警", "bloodsugar=gluvalue"),
            new Kind("battery", 10, 10, "LOW_BATTERY", "", 0, "电量低", ""));
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final Map<String, JSONObject> accounts = new HashMap<>(), codes = new HashMap<>();
    final Map<String, List<JSONObject>> tables = new HashMap<>();
    final Map<Integer, JSONObject> settings = new HashMap<>(), warns = new HashMap<>(), habits = new HashMap<>();
    final Map<Integer, Set<String>> pending = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private JSONObject update;
    private long ids = 1000;
    private HttpServer http;
    private PushServer push;
    private Server broker;
    private int mqttPort;

    public static void main(String[] args) throws Exception {
        int[] p = new int[3];
        for (int i = 0; i < Math.min(3, args.length); i++) p[i] = Integer.parseInt(args[i]);
        StubServer s = start(p[0], p[1], p[2]);
        System.out.println("HTTP port " + s.httpPort() + ", push port " + s.pushPort() + ", MQTT port " + s.mqttPort());
    }

    /** Starts the three servers on 127.0.0.1 (0 = a free port). */
    public static StubServer start(int httpPort, int pushPort, int mqttPort) throws Exception {
        StubServer s = new StubServer();
        // moquette learns a port it picks itself only later, on its own thread: a free one is picked here.
        if (mqttPort == 0) try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            mqttPort = free.getLocalPort();
        }
        s.mqttPort = mqttPort;
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(mqttPort));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("allow_anonymous", "true");
        s.broker = new Server();
        s.broker.startServer(p);
        s.push = new PushServer(s, pushPort);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int httpPort() { return http.getAddress().getPort(); }

    public int pushPort() { return push.port(); }

    public int mqttPort() { return mqttPort; }

    public void stop() {
        http.stop(0);
        push.stop();
        broker.stopServer();
    }

    // ---- HTTP ----

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().substring(1), type = "application/json; charset=utf-8";
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        byte[] in = x.getRequestBody().readAllBytes();
        String ctype = Objects.toString(x.getRequestHeaders().getFirst("Content-Type"), "");
        Object out;
        int code = 200;
        synchronized (this) {
            try {
                JSONObject b = json(new String(in, StandardCharsets.UTF_8));
                if (path.equals("cgi-bin/loginproxy.cgi")) out = login(b);
                else if (path.equals("cgi-bin/appproxy.cgi")) out = app(b);
                else if (path.equals("cgi-bin/putfile.cgi")) out = putfile(x, in);
                else if (path.startsWith("operator/")) out = operator(name, b);
                else if (path.startsWith("mall/apk/m1/")) out = mall(name, b);
                else if (path.startsWith("apk/") && path.endsWith(".php")) out = php(name, b, in, ctype);
                else if (files.containsKey(path)) {
                    out = files.get(path);
                    type = mime((byte[]) out);
                } else if (path.startsWith("appx/") || path.equals("p-49.html") || path.equals("jksc")) {
                    out = "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name
                            + "</h1></body></html>";
                    type = "text/html; charset=utf-8";
                } else {
                    out = "not found";
                    code = 404;
                }
            } catch (Exception e) {
                e.printStackTrace();
                out = o("status", 1, "error", String.valueOf(e instanceof InvocationTargetException ? e.getCause() : e));
            }
        }
        byte[] data = out instanceof byte[] bytes ? bytes : String.valueOf(out).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        x.getResponseBody().write(data);
        x.close();
    }

    private Object operator(String op, JSONObject a) throws Exception {
        return getClass().getMethod(op, JSONObject.class).invoke(this, a);
    }

    // ---- loginproxy.cgi (section 2) ----

    private Object login(JSONObject env) {
        JSONObject b = body(env), r = new JSONObject(true), a = accounts.get(b.getString("username"));
        int st = switch (env.getIntValue("cmd")) {
            case 10 -> sendCode(b.getString("phone"));
            case 9 -> checkCode(b.getString("phone"), b.getString("verifycode"));
            case 11 -> a != null ? 16 : !codes.getOrDefault(b.getString("username"), o()).getBooleanValue("ok") ? 21 : register(b);
            case 12 -> a == null ? 15 : !a.getString("pwd").equals(b.getString("pwd")) ? 17 : login(a, b, r);
            case 15 -> a == null ? 15 : reset(a, b);
            default -> 19;
        };
        return reply(env, st, r);
    }

    /** The code cannot go out by SMS: it is printed on this console and kept for 10 minutes. */
    int sendCode(String phone) {
        JSONObject c = codes.get(phone);
        if (c != null && c.getLongValue("exp") > now()) return 20;
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, o("code", code, "exp", now() + 600));
        System.out.println("SMS code for " + phone + ": " + code);
        return 0;
    }

    int checkCode(String phone, String code) {
        JSONObject c = codes.get(phone);
        if (c == null || c.getLongValue("exp") < now()) return 21;
        if (!c.getString("code").equals(code)) return 23;
        c.put("ok", true);
        return 0;
    }

    private int register(JSONObject b) {
        codes.remove(b.getString("username"));
        accounts.put(b.getString("username"), fill(ACCOUNT, b.fluentPut("appid", "")));
        return 0;
    }

    private int login(JSONObject a, JSONObject b, JSONObject r) {
        if (!a.getString("appid").isEmpty() && !a.getString("appid").equals(b.getString("appid"))) push.kick(a.getIntValue("uid"));
        a.put("appid", b.getString("appid"));
        a.put("token", UUID.randomUUID().toString().replace("-", ""));
        r.fluentPutAll(pick(a, "token uid")).fluentPut("serverip", "127.0.0.1").put("serverport", push.port());
        return 0;
    }

    private int reset(JSONObject a, JSONObject b) {
        int st = checkCode(a.getString("username"), b.getString("verifycode"));
        if (st == 0) {
            codes.remove(a.getString("username"));
            a.put("pwd", b.getString("newpwd"));
        }
        return st;
    }

    // ---- appproxy.cgi (section 3) ----

    private Object app(JSONObject env) {
        JSONObject a = session(env), b = body(env), r = new JSONObject(true);
        if (a == null) return reply(env, 18, r);
        int uid = a.getIntValue("uid"), did = b.getIntValue("did"), st = 0;
        boolean newer = b.getIntValue("d") == 1;
        switch (env.getIntValue("cmd")) {
            case 41 -> {
                JSONObject o = find("orders", "orderid", b.get("orderid"));
                if (o == null || o.getIntValue("envoyuid") != uid || o.getIntValue("status") != 0) st = 3;
                else o.put("status", b.getIntValue("accept") == 2 ? 2 : o.getLongValue("startdate") > now() ? 5 : 1);
            }
            case 43 -> { }
            case 46 -> {
                a.put("app", b.fluentPut("savedate", now()));
                a.put("status", 2);
            }
            case 51 -> r.put("list", served(uid));
            case 65 -> r.put("list", page(where("r" + b.getIntValue("type"), "did", did), "savedate", b, newer));
            case 68 -> r = settings(did);
            case 69 -> r.put("list", page(t("announce"), "senddate", bound(b, "time", 1), null, true, 0));
            case 75 -> {
                JSONObject u = account(b.get("uid")), ap = u == null ? null : u.getJSONObject("app");
                if (ap == null) st = -1;
                else r.fluentPutAll(ap).fluentPut("envoyid", u.get("envoyid")).put("account", u.get("username"));
            }
            case 77 -> r.put("list", t("questions"));
            case 78 -> { if (a.getIntValue("status") == 2) a.put("status", 3); }
            case 80 -> {
                JSONArray list = page(where("journals", "uid", uid), "savedate", b, newer);
                for (Object j : list)
                    ((JSONObject) j).put("list", page(where("comments", "journalid", ((JSONObject) j).get("journalid")), "savedate", null, null, false, 3));
                r.put("list", list);
            }
            case 81 -> {
                JSONObject j = find("journals", "journalid", b.get("journalid"));
                if (j == null) st = 3;
                else {
                    j.put("commentnum", j.getIntValue("commentnum") + 1);
                    t("comments").add(fill(COMMENT, b.fluentPutAll(me(a))));
                }
            }
            case 83 -> {
                JSONObject j = find("journals", "journalid", b.get("journalid"));
                if (j != null) j.put("viewnum", j.getIntValue("viewnum") + 1);
                Long s = bound(b, "st", 1), e = bound(b, "et", 1);
                r.put("list", page(where("comments", "journalid", b.get("journalid")), "savedate", s, e, s != null && e == null, b.getIntValue("e")));
            }
            case 85 -> r.put("list", page(where("handling", "envoyuid", uid), "savedate", b, newer));
            case 134 -> r.put("status", a.getIntValue("status"));
            case 136 -> {
                List<String> s = List.of(b.getString("status").split(","));
                r.put("list", page(where("orders", "envoyuid", uid).stream().filter(o -> s.contains(o.getString("status"))).toList(), "savedate", b, newer));
            }
            case 139 -> r.fluentPut("did", did).put("list", page(where("alerts", "did", did).stream()
                    .filter(x -> x.getIntValue("alerttype") == b.getIntValue("type")).toList(), "servertime", b, newer));
            case 140 -> r.put("list", arr(served(uid).stream().map(m -> warn(m.getIntValue("did")))));
            case 149 -> r.put("list", page(t("training"), "id", bound(b, "sid", 1), null, true, b.getIntValue("eid")));
            case 150 -> {
                JSONObject m = find("members", "did", did);
                if (m == null) st = 3;
                else r = m;
            }
            case 155 -> {
                JSONObject ap = a.getJSONObject("app");
                if (ap == null) st = 3;
                else ap.putAll(b);
            }
            case 205 -> {
                JSONObject me = me(a);
                t("journals").add(fill(JOURNAL, b.fluentPutAll(me).fluentPut("headurl", me.get("head"))));
            }
            case 206 -> handleAlarm(a, b);
            default -> st = 19;
        }
        return reply(env, st, r);
    }

    /** cmd 206: a handling record for cmd 85, the alert marked handled (139) and its summary cleared (140). */
    private void handleAlarm(JSONObject a, JSONObject b) {
        JSONObject alert = find("alerts", "alertid", b.get("alertid")), m = find("members", "did", b.get("did"));
        if (alert != null) alert.put("staus", 4);
        String p = KINDS.stream().filter(k -> k.alert() == b.getIntValue("type")).findFirst().map(Kind::prefix).orElse("");
        if (!p.isEmpty()) {
            JSONObject w = warn(b.getIntValue("did"));
            w.fluentPut(p + "status", 2).fluentPut(p + "handledate", now()).put("handledate", now());
        }
        b.fluentPut("warningdate", b.get("alerttime")).fluentPut("category", Objects.toString(b.get("url"), "").isEmpty() ? 1 : 2)
                .fluentPut("envoyuid", a.get("uid")).fluentPut("account", a.get("username")).put("imei", m == null ? "" : m.get("imei"));
        t("handling").add(fill(HANDLING, b));
    }

    /** The envoy as the author of a journal or comment. */
    private JSONObject me(JSONObject a) {
        JSONObject ap = Optional.ofNullable(a.getJSONObject("app")).orElse(o());
        String name = Stream.of(a.getString("name"), ap.getString("fullname"), a.getString("username"))
                .filter(s -> s != null && !s.isEmpty()).findFirst().orElse("");
        return o("uid", a.get("uid"), "name", name, "head", a.getString("head").isEmpty() ? Objects.toString(ap.get("photo"), "") : a.get("head"));
    }

    // ---- push channel (section 6) ----

    synchronized void onFrame(Channel c, JSONObject env) {
        JSONObject a = session(env), b = body(env);
        int cmd = env.getIntValue("cmd");
        JSONObject f = o("cmd", cmd, "seqnum", env.getIntValue("seqnum"), "status", a == null ? 18 : 0);
        if (a == null) {
            push.socks.remove(c);
            push.send(c, f).addListener(ChannelFutureListener.CLOSE);
            return;
        }
        push.socks.put(c, a.getIntValue("uid"));
        if (cmd == 200) {
            JSONObject m = fill(CHAT, b.fluentPut("senddate", b.get("sendtime")).fluentPut("sendid", a.get("uid")).fluentPut("savedate", now()));
            t("chat").add(m);
            f.put("body", o("mid", m.get("mid"), "msgid", m.get("msgid"), "servertime", m.get("savedate")));
            push.send(c, f);
            push.push(envoysOf(m.getIntValue("did")), 202, null, m, c);
            return;
        }
        if (cmd == 201)
            f.put("body", o("did", b.get("did"), "list", page(where("chat", "did", b.get("did")), "savedate", bound(b, "st", 1), null, true, b.getIntValue("e"))));
        push.send(c, f);
    }

    // ---- putfile.cgi and the stored files (section 5) ----

    private Object putfile(HttpExchange x, byte[] in) {
        Map<String, String> q = new HashMap<>();
        for (String kv : Objects.toString(x.getRequestURI().getRawQuery(), "").split("&"))
            q.put(kv.replaceAll("=.*", ""), URLDecoder.decode(kv.replaceAll("^[^=]*=?", ""), StandardCharsets.UTF_8));
        if (session(o("uid", q.get("id"), "token", q.get("token"))) == null) return o("status", 18, "body", o());
        if (!String.valueOf(in.length).equals(q.get("filesize"))) return o("status", 1, "body", o());
        return o("status", 0, "body", o("fileurl", "http://" + x.getRequestHeaders().getFirst("Host") + "/" + store(in)));
    }

    private String store(byte[] data) {
        String type = mime(data), path = "upload/" + id() + (type.startsWith("image/") ? "." + type.substring(6) : "");
        files.put(path, data);
        return path;
    }

    static String mime(byte[] d) {
        if (d.length > 3 && (d[0] & 0xFF) == 0xFF && (d[1] & 0xFF) == 0xD8) return "image/jpeg";
        if (d.length > 3 && (d[0] & 0xFF) == 0x89 && d[1] == 'P') return "image/png";
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        return "application/octet-stream";
    }

    /** The file part "uploadfile" of a multipart/form-data body. */
    static byte[] part(byte[] in, String ctype) {
        String s = new String(in, StandardCharsets.ISO_8859_1), boundary = "\r\n--" + ctype.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        int start = s.indexOf("\r\n\r\n", s.indexOf("name=\"uploadfile\"")) + 4;
        return Arrays.copyOfRange(in, start, s.indexOf(boundary, start));
    }

    // ---- PHP endpoints (section 4) ----

    private Object php(String name, JSONObject b, byte[] in, String ctype) {
        JSONObject m = device(b), acc = account(b.containsKey("account") ? b.get("account") : b.get("username"));
        int did = m == null ? 0 : m.getIntValue("did");
        switch (name) {
            case "notice": return data(where("notices", "type", b.get("type")));
            case "envoynursedinfo": return data(where("services", "account", b.get("account")));
            case "examine":
                if (acc.get("app") != null) acc.put("status", 3);
                return data(o("status", acc.getString("status")));
            case "envoyimeilist": return data(served(acc.getIntValue("uid")));
            case "checkuserappid": return acc != null && acc.getString("appid").equals(b.getString("appid")) ? "[1]" : "[0]";
            case "userheadupload", "historyupload": return arr(Stream.of(store(part(in, ctype))));
            case "speedupload": return o("status", "1", "data", o("url", store(part(in, ctype))));
            case "userdetailsmodi":
                for (String k : PROFILE.split(" ")) if (b.containsKey(k) && !k.equals("username")) acc.put(k, b.get(k));
                return arr(Stream.of(pick(acc, PROFILE)));
            case "evderivedservicestatuslist":
                return data(page(where("derived", "account", b.get("account")).stream().filter(d -> d.getString("status").equals(b.getString("status"))).toList(),
                        "startdate", null, bound(b, "et", 1000), false, b.getIntValue("e")));
            case "evderivedserviceok": {
                JSONObject d = where("derived", "account", b.get("account")).stream().filter(x -> x.getString("order_sn").equals(b.getString("order_sn"))).findFirst().orElse(null);
                if (d != null) d.put("status", "1");
                return o("status", d == null ? "0" : "1");
            }
            case "livinghabitsinfo": return habits.containsKey(did) ? habits.get(did) : "[-1]";
            case "historylist":
                return page(where("history", "subid", b.get("subid")), "savedate", bound(b, "st", 1000), bound(b, "et", 1000), b.getIntValue("c") == 0, b.getIntValue("e"));
            case "historyadd": {
                JSONObject h = fill("id:l=id subid url remark", b).fluentPut("savedate", LocalDateTime.now().format(DATE));
                t("history").add(h);
                return arr(Stream.of(h));
            }
            case "historymodi": {
                JSONObject h = find("history", "id", b.get("id"));
                if (h == null) return "[-1]";
                return arr(Stream.of(h.fluentPut("url", b.get("url")).fluentPut("remark", b.get("remark"))));
            }
            case "historydel": return t("history").removeIf(h -> h.getString("id").equals(b.getString("id"))) ? "[1]" : "[-1]";
            case "setup", "electronicfenceadd": {
                if (m == null) return "[-1]";
                JSONObject s = settings(did);
                for (String k : s.keySet().toArray(new String[0]))
                    if (b.containsKey(k) && !"".equals(b.get(k))) s.put(k, TypeUtils.cast(b.get(k), s.get(k).getClass(), ParserConfig.getGlobalInstance()));
                return forward(m, Arrays.stream(SETUP_ACKS).filter(k -> b.containsKey(k[0])).map(k -> k[1]).toArray(String[]::new));
            }
            case "realtime": return m == null ? "[-1]" : forward(m);
            case "setlocation": return m == null ? "[-1]" : forward(m, "POS_GET");
            case "remindadd": {
                if (m == null) return "[-1]";
                JSONObject who = o("imei", m.get("imei"), "did", did);
                List<?> add = b.containsKey("data") ? b.getJSONArray("data") : b.containsKey("settime") ? List.of(b) : List.of();
                if (!b.containsKey("settime")) t("reminds").removeIf(r -> r.getIntValue("did") == did);
                for (Object r : add) t("reminds").add(fill("imei remind:i content settime did:i", ((JSONObject) r).fluentPutAll(who)));
                return forward(m, "REMIND_ADD");
            }
            case "reminddel":
                if (m == null) return "[-1]";
                t("reminds").removeIf(r -> r.getIntValue("did") == did && r.getString("settime").equals(b.getString("settime")));
                return forward(m, "REMIND_DEL");
            case "remindlist": return arr(where("reminds", "did", did).stream());
            case "userlist":
                return data(arr(accounts.values().stream().filter(u -> envoysOf(did).contains(u.getIntValue("uid")))
                        .map(u -> o("user", u.get("username"), "type", 3, "name", me(u).get("name"), "head", me(u).get("head")))));
            case "linkmanlist": return data(where("linkmen", "did", did));
            case "linkmanadd": case "linkmandel": {
                if (m == null || m.getIntValue("online") == 0) return o("status", m == null ? "-1" : "0");
                t("linkmen").removeIf(l -> l.getIntValue("did") == did && l.getString("user").equals(b.getString("user")) && l.getString("type").equals(b.getString("type")));
                if (name.equals("linkmandel")) return o("status", "1");
                if (where("linkmen", "did", did).size() >= 4) return o("status", "-1");
                t("linkmen").add(fill("imei user type:i name head did:i", b.fluentPut("did", did)));
                return o("status", "1");
            }
            case "mqttlist":
                return page(where("mqtt", "target", b.get("target")), "savedate", bound(b, "st", 1000), bound(b, "et", 1000), b.getIntValue("c") == 0, b.getIntValue("e"));
            case "message":
                publish(b.getString("target"), "PM_SPM", b.getString("message"));
                return "[1]";
            case "lbsdata": return "[-1]";
            case "adspiclist": return "[]";
            case "editionupdate":
                if (b.containsKey("status "))
                    return o("status", "1", "c", where("derived", "account", b.get("account")).stream().filter(d -> d.getString("status").equals("0")).count());
                return update != null && update.getIntValue("num") > b.getIntValue("num") ? arr(Stream.of(update.getString("url"))) : "[-1]";
            default: return "[-1]";
        }
    }

    /** A command for the watch: "[1]" passed on (its confirmations are awaited, see ack), "[0]" the watch is offline. */
    private String forward(JSONObject m, String... acks) {
        if (m.getIntValue("online") == 0) return "[0]";
        pending.computeIfAbsent(m.getIntValue("did"), k -> new LinkedHashSet<>()).addAll(List.of(acks));
        return "[1]";
    }

    // ---- mall (section 4.8) ----

    private Object mall(String name, JSONObject env) {
        JSONObject a = session(env), b = body(env), r = new JSONObject(true);
        boolean ok = a != null;
        String phone = a == null ? null : a.getString("username");
        if (ok) switch (name) {
            case "getpayaccont" -> r.put("list", where("payacc", "account", phone));
            case "addpayaccont" -> {
                t("payacc").removeIf(p -> same(p, phone, b));
                if ("1".equals(b.getString("status"))) where("payacc", "account", phone).forEach(p -> p.put("status", "-1"));
                t("payacc").add(fill("pay_account pay_account_type pay_account_fullname pay_account_phone remark status account", b.fluentPut("account", phone)));
            }
            case "delpayaccont" -> ok = t("payacc").removeIf(p -> same(p, phone, b));
            case "setdefaultpayaccont" -> {
                ok = where("payacc", "account", phone).stream().anyMatch(p -> same(p, phone, b));
                if (ok) where("payacc", "account", phone).forEach(p -> p.put("status", same(p, phone, b) ? "1" : "-1"));
            }
            case "verificationsend" -> ok = sendCode(b.getString("pay_account_phone")) == 0;
            case "verification" -> ok = checkCode(b.getString("pay_account_phone"), b.getString("pwd")) == 0;
            case "usermoney" -> r.fluentPut("user_money", money(a.getDoubleValue("user_money"))).fluentPut("frozen_money", money(a.getDoubleValue("frozen_money")))
                    .fluentPut("rank_points", a.get("rank_points")).fluentPut("pay_points", a.get("pay_points"))
                    .put("gross_money", money(a.getDoubleValue("user_money") + a.getDoubleValue("frozen_money")));
            case "incomeday" -> income(r, phone, b.getString("startday"), b.getString("endday"), "yyyyMMdd");
            case "incomemonth" -> income(r, phone, b.getString("startmonth"), b.getString("endmonth"), "yyyyMM");
            case "useraccountloglist" -> {
                JSONArray list = page(where("ledger", "account", phone), "change_time", null, bound(b, "et", 1), false, 20);
                r.fluentPut("c", list.size()).put("list", list);
            }
            case "drawing" -> {
                double v = b.getDoubleValue("money");
                ok = v > 0 && v <= a.getDoubleValue("user_money");
                r.put("msg", ok ? "提现申请已提交" : "余额不足");
                if (ok) book(a, -v, v, "提现", "");
            }
            case "recharge" -> r.put("order_sn", add("recharges", o("order_sn", "R" + id(), "money", b.get("money"), "account", phone)).get("order_sn"));
            case "alipayorder", "wxpayorderev" -> { // the pay order of a recharge; no payment is ever reported
                JSONObject order = find("recharges", "order_sn", b.get("order_sn"));
                ok = order != null && phone.equals(order.getString("account"));
                String sn = ok ? order.getString("order_sn") : "", nonce = Long.toHexString(random.nextLong()), time = String.valueOf(now());
                // For wxpayorderev, the sign is the 8-digit hex String.hashCode of the merchant
                // id, order number, nonce and timestamp. WeChat Pay instead signs the sorted order
                // fields with the merchant key, using MD5 or HMAC-SHA256.
                if (name.equals("alipayorder")) r.put("alipay_orderid", ok ? "AP" + sn : "");
                else if (ok) r.fluentPut("partnerid", MERCHANT).fluentPut("prepayid", "WX" + sn).fluentPut("noncestr", nonce)
                        .fluentPut("timestamp", time).put("sign", String.format("%08X", (MERCHANT + sn + nonce + time).hashCode()));
            }
            case "notifyurl" -> {
                List<JSONObject> set = where("notices", "type", "wallet");
                r.put("list", set.isEmpty() ? List.of(o("url", "http://127.0.0.1:" + httpPort() + "/mall/apk/m1/notify.php")) : set);
            }
            default -> ok = false; // notify (a payment report) and the other billing calls never report a payment
        }
        r.put("status", ok ? "1" : "0");
        return o("status", r.get("status"), "body", r);
    }

    private static boolean same(JSONObject p, String phone, JSONObject b) {
        return p.getString("account").equals(phone) && p.getString("pay_account").equals(b.getString("pay_account"))
                && p.getString("pay_account_type").equals(b.getString("pay_account_type"));
    }

    /** Sums the ledger's incomes of each kind over the days or months from..to ("yyyyMMdd" / "yyyyMM"). */
    private void income(JSONObject r, String phone, String from, String to, String pattern) {
        double[] sum = new double[INCOMES.length + 1];
        DateTimeFormatter f = DateTimeFormatter.ofPattern(pattern);
        for (JSONObject l : where("ledger", "account", phone)) {
            String day = f.format(Instant.ofEpochMilli(l.getLongValue("change_time")).atZone(ZoneId.systemDefault()));
            int k = Arrays.asList(INCOMES).indexOf(l.getString("income"));
            if (k >= 0 && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                sum[k] += l.getDoubleValue("user_money");
                sum[INCOMES.length] += l.getDoubleValue("user_money");
            }
        }
        JSONObject row = new JSONObject(true);
        for (int k = 0; k < INCOMES.length; k++) row.put(INCOMES[k] + "_income", money(sum[k]));
        r.fluentPut("c", 1).put("list", arr(Stream.of(row.fluentPut("gross_income", money(sum[INCOMES.length])))));
    }

    /** A wallet movement: the balance (and frozen money) change and a ledger row records it. */
    private void book(JSONObject acc, double amount, double frozen, String desc, String income) {
        acc.put("user_money", acc.getDoubleValue("user_money") + amount);
        acc.put("frozen_money", acc.getDoubleValue("frozen_money") + frozen);
        t("ledger").add(fill(LEDGER, o("user_money", money(amount), "show_money", (amount >= 0 ? "+" : "") + money(amount),
                "change_time", System.currentTimeMillis(), "change_desc", desc, "change_type", income.isEmpty() ? "1" : switch (income) { // FundDetail.TYPE_*
                    case "basic" -> "11"; case "incentive" -> "12"; case "derivative" -> "13"; case "recommended" -> "14"; default -> "19"; },
                "status", income.isEmpty() ? "0" : "1", "account", acc.get("username"), "income", income)));
    }

    // ---- operator and watch input (sections 8.1-8.3) ----

    /** A wearer and its watch (imei required), served by the envoy named by account or uid in "envoy". */
    public synchronized JSONObject member(JSONObject a) {
        if (Objects.toString(a.get("imei"), "").isEmpty()) throw new IllegalArgumentException("imei required");
        if (a.containsKey("envoy")) a.put("envoy", envoy(a).get("uid"));
        JSONObject m = fill(MEMBER, a);
        t("members").add(m);
        return m;
    }

    /** An order of a wearer (did or imei) for an envoy; status 0 (the default) pushes 211 "new order". */
    public synchronized JSONObject order(JSONObject a) {
        JSONObject m = need(device(a)), u = envoy(a);
        for (String kv : "did=did imei=imei ordername=name orderhead=head orderphone=one fullname=fullname photo=head".split(" "))
            a.putIfAbsent(kv.split("=")[0], m.get(kv.split("=")[1]));
        a.put("envoyuid", u.get("uid"));
        JSONObject o = fill(ORDER, a);
        if (o.getLongValue("enddate") == 0) o.put("enddate", o.getLongValue("startdate") + 30 * 86400);
        t("orders").add(o);
        if (o.getIntValue("status") == 0)
            push.push(List.of(u.getIntValue("uid")), 211, o("alert", o("title", "新订单", "body", m.getString("fullname") + " " + o.getString("subject"))),
                    o("subcmd", 27, "orderuid", o.getIntValue("orderid")), null);
        return o;
    }

    /** The SMS code last printed for a phone (the console's line, for the operator tool and tests). */
    public synchronized JSONObject sms(JSONObject a) {
        return o("phone", a.getString("phone"), "code", codes.getOrDefault(a.getString("phone"), o()).getString("code"));
    }

    /** The reviewer's decision on an envoy: status 1 (approved, with the certificate number envoyid) or -1. */
    public synchronized JSONObject review(JSONObject a) {
        JSONObject u = envoy(a);
        u.put("status", a.getIntValue("status"));
        if (a.containsKey("envoyid")) u.put("envoyid", a.getString("envoyid"));
        return pick(u, "uid username status envoyid");
    }

    public synchronized JSONObject notice(JSONObject a) { return add("notices", fill("id:i=id type=ev_top category=1 content url", a)); }

    public synchronized JSONObject announce(JSONObject a) {
        return add("announce", fill("mnid=id did:i admin content type:i msgType:i noticedate:l=now senddate:l=now savedate:l=now", a));
    }

    public synchronized JSONObject training(JSONObject a) { return add("training", fill("id:i=id content", a)); }

    public synchronized JSONObject question(JSONObject a) { return add("questions", fill("id=id type=1 title content answer", a)); }

    public synchronized JSONObject habits(JSONObject a) {
        JSONObject h = fill("exfr eachex stickex exmode smokestatus smokeamount smokeage smokenoage drinkfr drinktype drinkday"
                + " drinkno drinkage drinknoage drunk foodhabits breakfasttime lunchtime dinnertime", a);
        habits.put(need(device(a)).getIntValue("did"), h);
        return h;
    }

    /** A derived-service order of a wearer (did or imei) for an envoy (evderivedservicestatuslist.php). */
    public synchronized JSONObject derived(JSONObject a) {
        JSONObject m = need(device(a));
        a.put("account", envoy(a).get("username"));
        a.putIfAbsent("imei", m.get("imei"));
        a.putIfAbsent("username", m.get("phone"));
        a.putIfAbsent("startdate", LocalDateTime.now().format(DATE));
        a.putIfAbsent("enddate", LocalDateTime.now().plusDays(1).format(DATE));
        a.putIfAbsent("savedate", LocalDateTime.now().format(DATE));
        return add("derived", fill(DERIVED, a).fluentPutAll(pick(m, WEARER)));
    }

    /** A service record of an envoy (envoynursedinfo.php). */
    public synchronized JSONObject service(JSONObject a) {
        JSONObject u = envoy(a);
        a.put("account", u.get("username"));
        a.putIfAbsent("envoyid", u.get("envoyid"));
        return add("services", fill("id:i=id envoyid province city area community content time form account", a));
    }

    /** A wallet income (income = basic, incentive, derivative, recommended or other) or charge of an envoy. */
    public synchronized JSONObject ledger(JSONObject a) {
        JSONObject u = envoy(a);
        book(u, a.getDoubleValue("amount"), 0, Objects.toString(a.get("desc"), ""), Objects.toString(a.get("income"), "other"));
        return pick(u, "uid username user_money frozen_money");
    }

    /** Whether the watch is reachable (online=0/1); commands to an offline watch answer "[0]". */
    public synchronized JSONObject online(JSONObject a) {
        return need(device(a)).fluentPut("online", a.getIntValue("online"));
    }

    /** An app update offered by editionupdate.php: num (versionCode) and url of the APK. */
    public synchronized JSONObject update(JSONObject a) { return update = fill("num:i url", a); }

    /** A watch reading (type 1-7, keys of section 8.1); one outside the device's limits or fence raises its alarm. */
    public synchronized JSONObject reading(JSONObject a) { return measure(a, null); }

    /** A watch alarm of a kind (sos, fence, hr, bp, bs, battery) with the reading keys of that kind. */
    public synchronized JSONObject alarm(JSONObject a) {
        Kind k = kind(a.getString("kind"));
        if (k.reading() > 0) return measure(a.fluentPut("type", k.reading()), k);
        JSONObject src = fill(READINGS[5] + " battery:i", a);
        raise(k, need(device(a)), src);
        return src;
    }

    /** The watch confirms its pending commands over MQTT, or just the one of "type". */
    public synchronized JSONObject ack(JSONObject a) {
        JSONObject m = need(device(a));
        Set<String> p = pending.computeIfAbsent(m.getIntValue("did"), k -> new LinkedHashSet<>());
        List<String> types = a.containsKey("type") ? List.of(a.getString("type")) : new ArrayList<>(p);
        for (String type : types) {
            p.remove(type);
            publish(m.getString("imei"), type, "OK");
        }
        return o("imei", m.get("imei"), "acked", types);
    }

    private JSONObject measure(JSONObject a, Kind forced) {
        JSONObject m = need(device(a)), s = settings(m.getIntValue("did"));
        int type = a.getIntValue("type");
        if (type < 1 || type > 7) throw new IllegalArgumentException("type 1-7");
        JSONObject r = fill(READINGS[type], a).fluentPut("did", m.get("did"));
        Kind k = forced != null ? forced : switch (type) {
            case 4 -> over(s, "hralarm", r.getDoubleValue("hrvalue"), "hrupperlimit", "hrlowerlimit") ? kind("hr") : null;
            case 2 -> over(s, "bpalarm", r.getDoubleValue("sbp"), "sbpupperlimit", "sbplowerlimit")
                    || over(s, "bpalarm", r.getDoubleValue("dbp"), "dbpupperlimit", "dbplowerlimit") ? kind("bp") : null;
            case 3 -> over(s, "bsalarm", r.getDoubleValue("gluvalue"), "highbs", "lowbs") ? kind("bs") : null;
            case 5 -> s.getIntValue("status") == 1 && metres(s, r) > s.getIntValue("radius") ? kind("fence") : null;
            default -> null;
        };
        if (k != null) raise(k, m, r.fluentPut("warning", 1));
        t("r" + type).add(r);
        if (type == 5 && pending.getOrDefault(m.getIntValue("did"), new HashSet<>()).remove("POS_GET"))
            publish(m.getString("imei"), "POS_GET", m.getString("name") + "位置 经纬度:" + r.get("longitude") + "," + r.get("laltitude") + "; 详细地址:" + r.get("location"));
        return r;
    }

    private static boolean over(JSONObject s, String flag, double v, String high, String low) {
        return s.getIntValue(flag) == 1 && (v > s.getDoubleValue(high) || v < s.getDoubleValue(low));
    }

    private static double metres(JSONObject fence, JSONObject r) {
        double lat = Math.toRadians(fence.getDoubleValue("lat")), lat2 = Math.toRadians(r.getDoubleValue("laltitude"));
        double dx = Math.toRadians(r.getDoubleValue("longitude") - fence.getDoubleValue("lng")) * Math.cos((lat + lat2) / 2);
        return 6371000 * Math.hypot(dx, lat2 - lat);
    }

    /** One watch alarm: alert row (139), summary (140), push 172 to the serving envoys and the MQTT message. */
    private void raise(Kind k, JSONObject m, JSONObject src) {
        int did = m.getIntValue("did");
        String pos = " 经纬度:" + src.get("longitude") + "," + src.get("laltitude") + "; ";
        String text = m.getString("name") + k.title() + switch (k.name()) {
            case "sos" -> pos + "地址:" + src.get("location");
            case "fence" -> pos + "详细地址:" + src.get("location");
            case "hr" -> " " + src.get("hrvalue");
            case "bp" -> " " + src.get("sbp") + "/" + src.get("dbp");
            case "bs" -> " " + src.get("gluvalue");
            default -> " " + src.get("battery") + "%";
        };
        long when = src.getLongValue(src.containsKey("measuredate") ? "measuredate" : "loctiondate");
        t("alerts").add(fill(ALERT, o("did", did, "alerttime", when, "alerttype", k.alert(), "alertuin", m.get("imei"), "title", k.title(), "content", text)));
        if (!k.prefix().isEmpty()) {
            JSONObject w = warn(did);
            for (String kv : k.values().split(" ")) w.put(kv.split("=")[0], TypeUtils.cast(src.get(kv.split("=")[1]), w.get(kv.split("=")[0]).getClass(), ParserConfig.getGlobalInstance()));
            w.fluentPut(k.prefix() + "status", 1).fluentPut(k.prefix() + "savedate", now()).fluentPut("status", 1).put("savedate", now());
        }
        push.push(envoysOf(did), 172, o("alert", o("title", k.title(), "body", text)), o("subcmd", k.subcmd(), "did", did), null);
        publish(m.getString("imei"), k.mqtt(), text);
    }

    /**
     * Publishes a watch message on the topic of the device imei with the payload {"type","msgid","message"}: the app's
     * missing com.fenvitix.mqttpush.MQTTService reads that and sends it on as the MSGRECVD broadcast (section 7).
     * It is also kept for mqttlist.php.
     */
    void publish(String imei, String type, String message) {
        String id = String.valueOf(id());
        t("mqtt").add(o("type", type, "mqttid", id, "target", imei, "message", message, "savedate", LocalDateTime.now().format(DATE)));
        byte[] p = o("type", type, "msgid", id, "message", message).toJSONString().getBytes(StandardCharsets.UTF_8);
        broker.internalPublish(MqttMessageBuilders.publish().topicName(imei).qos(MqttQoS.AT_LEAST_ONCE).retained(false)
                .payload(Unpooled.wrappedBuffer(p)).build(), "stubserver");
    }

    // ---- state helpers ----

    List<JSONObject> t(String table) { return tables.computeIfAbsent(table, k -> new ArrayList<>()); }

    private JSONObject add(String table, JSONObject row) {
        t(table).add(row);
        return row;
    }

    List<JSONObject> where(String table, String key, Object value) {
        return t(table).stream().filter(r -> String.valueOf(value).equals(r.getString(key))).toList();
    }

    JSONObject find(String table, String key, Object value) {
        return where(table, key, value).stream().findFirst().orElse(null);
    }

    JSONObject settings(int did) { return settings.computeIfAbsent(did, k -> fill(SETTINGS, o())); }

    JSONObject warn(int did) { return warns.computeIfAbsent(did, k -> fill(WARN, o("did", did))); }

    /** The device named by did, imei or target (an imei, or a did where the app sends one under "imei"). */
    JSONObject device(JSONObject b) {
        String key = Stream.of("did", "imei", "target").map(b::getString).filter(Objects::nonNull).findFirst().orElse(null);
        return t("members").stream().filter(m -> m.getString("imei").equals(key) || m.getString("did").equals(key)).findFirst().orElse(null);
    }

    /** The wearers an envoy serves: linked to it, or with an order of it in service (1) or waiting for service (5). */
    List<JSONObject> served(int uid) {
        return t("members").stream().filter(m -> m.getIntValue("envoy") == uid || t("orders").stream().anyMatch(o ->
                o.getIntValue("envoyuid") == uid && o.getIntValue("did") == m.getIntValue("did") && (o.getIntValue("status") == 1 || o.getIntValue("status") == 5))).toList();
    }

    Set<Integer> envoysOf(int did) {
        Set<Integer> r = new HashSet<>();
        for (JSONObject u : accounts.values())
            if (served(u.getIntValue("uid")).stream().anyMatch(m -> m.getIntValue("did") == did)) r.add(u.getIntValue("uid"));
        return r;
    }

    /** The account of a phone number (username) or uid. */
    JSONObject account(Object key) {
        String k = String.valueOf(key);
        return accounts.values().stream().filter(u -> u.getString("username").equals(k) || u.getString("uid").equals(k)).findFirst().orElse(null);
    }

    private JSONObject envoy(JSONObject a) {
        return Optional.ofNullable(account(a.get("envoy"))).orElseThrow(() -> new IllegalArgumentException("no envoy account " + a.get("envoy")));
    }

    static Kind kind(String name) {
        return KINDS.stream().filter(k -> k.name().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("kind: sos, fence, hr, bp, bs or battery"));
    }

    private static JSONObject need(JSONObject device) {
        if (device == null) throw new IllegalArgumentException("no such device (did or imei)");
        return device;
    }

    /** The account of an envelope's uid and token, or null (status 18). */
    private JSONObject session(JSONObject env) {
        return accounts.values().stream().filter(u -> u.getString("uid").equals(env.getString("uid")) && !u.getString("token").isEmpty()
                && u.getString("token").equals(env.getString("token"))).findFirst().orElse(null);
    }

    /**
     * Rows by a time key (section 1.7): newer = after st (and not after et), oldest first; otherwise st ≤ time &lt; et,
     * newest first; a null bound is open; at most e rows (0 = all).
     */
    static JSONArray page(List<JSONObject> rows, String key, Long st, Long et, boolean newer, int e) {
        Comparator<JSONObject> c = Comparator.comparingLong(r -> secs(r.get(key)));
        return arr(rows.stream().filter(r -> {
            long t = secs(r.get(key));
            return newer ? (st == null || t > st) && (et == null || t <= et) : (st == null || t >= st) && (et == null || t < et);
        }).sorted(newer ? c : c.reversed()).limit(e > 0 ? e : Long.MAX_VALUE));
    }

    static JSONArray page(List<JSONObject> rows, String key, JSONObject b, boolean newer) {
        return page(rows, key, bound(b, "st", 1), bound(b, "et", 1), newer, b.getIntValue("e"));
    }

    static Long bound(JSONObject b, String key, int div) {
        Object v = b.get(key);
        return v == null || v.toString().isEmpty() ? null : secs(v) / div;
    }

    /** Seconds (or ms) from a number or a "yyyy-MM-dd HH:mm:ss" text. */
    static long secs(Object v) {
        String s = Objects.toString(v, "");
        if (s.isEmpty()) return 0;
        if (s.matches("-?\\d+")) return Long.parseLong(s);
        return LocalDateTime.parse(s, DATE).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** A row with every key of the layout, taken from src or defaulted (see READINGS). */
    JSONObject fill(String layout, JSONObject src) {
        JSONObject r = new JSONObject(true);
        for (String f : layout.split(" ")) {
            String[] p = f.split("=", 2), kt = p[0].split(":");
            String type = kt.length > 1 ? kt[1] : "s";
            Object v = src.get(kt[0]);
            if (v == null || v.toString().isEmpty() && !type.equals("s"))
                v = p.length < 2 ? null : p[1].equals("id") ? id() : p[1].equals("now") ? now() : p[1];
            r.put(kt[0], switch (type) {
                case "i" -> v == null ? 0 : TypeUtils.castToInt(v);
                case "l" -> v == null ? 0L : TypeUtils.castToLong(v);
                case "d" -> v == null ? 0.0 : TypeUtils.castToDouble(v);
                default -> v == null ? "" : v.toString();
            });
        }
        return r;
    }

    static JSONObject pick(JSONObject src, String keys) {
        JSONObject r = new JSONObject(true);
        for (String k : keys.split(" ")) r.put(k, src.get(k));
        return r;
    }

    static JSONObject o(Object... kv) {
        JSONObject r = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static JSONArray arr(Stream<?> s) { return s.collect(JSONArray::new, JSONArray::add, JSONArray::addAll); }

    static JSONObject data(Object d) { return o("status", "1", "data", d); }

    static JSONObject reply(JSONObject env, int status, JSONObject body) {
        return o("status", status, "cmd", env.get("cmd"), "seqnum", env.getIntValue("seqnum"), "body", body);
    }

    /** A request body as JSON; an empty object for anything else (uploads, GETs). */
    static JSONObject json(String s) {
        return s.strip().startsWith("{") ? JSON.parseObject(s) : new JSONObject();
    }

    static JSONObject body(JSONObject env) {
        return env.get("body") instanceof JSONObject b ? b : new JSONObject();
    }

    static String money(double v) { return String.format("%.2f", v); }

    static long now() { return System.currentTimeMillis() / 1000; }

    private long id() { return ++ids; }
}
