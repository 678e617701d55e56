package com.fenvitix.guardenvoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvitix.guardenvoy.fragment.ActionRecordFragment;
import com.fenvitix.guardenvoy.service.HealthDayService;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Records, journals, orders: alarm-handling records, care journals and comments, derived orders, my orders. */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {
    private static final String APP = "/cgi-bin/appproxy.cgi", PHONE = "13800000201";
    private StubServer server;
    private int did;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = Host.startServer();
        Host.loginEnvoy(server, PHONE, 1);
        did = server.member(fj("imei", "860000000000201", "envoy", PHONE, "fullname", "Wang Fang", "age", 71,
                "phone", "13900000201", "address", "No. 5 Road", "one", "13900000202")).getIntValue("did");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void alarmRecordsShowTypeMethodAndMemberAndPageOlder() throws Exception {
        syncMembers();
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 12; i++) {
            handle(i == 0 ? 3 : 1, "visit " + i, i == 0 ? 1 : 0, now - 3600 * (i + 1));
        }
        Activity home = records();
        ActionRecordFragment f = fragment(home);
        ListView list = list(home);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 10));
        List<String> top = row(list, 0);
        assertTrue(top.toString(), top.containsAll(List.of("Wang Fang", "Heart rate alarm", "visit 0", "Home visit")));
        assertTrue(row(list, 1).contains("SOS alarm"));
        f.alarmCommentsSync(false);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 12));
        assertTrue(row(list, 11).contains("visit 11"));
        handle(5, "newest", 4, now);
        f.onRefreshComplete();
        f.alarmCommentsSync(true);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 13));
        assertTrue(row(list, 0).containsAll(List.of("Blood glucose alarm", "newest", "Other")));
    }

    // ---- helpers ----

    private void handle(int type, String content, int way, long savedate) throws Exception {
        JSONObject b = new JSONObject().put("alertid", 0).put("type", type).put("did", did).put("content", content)
                .put("way", way).put("url", "").put("intervenedate", savedate).put("alerttime", savedate - 60).put("savedate", savedate);
        assertEquals(0, Host.post(APP, 206, b).getInt("status"));
    }

    /** The member table as the app fills it (cmd 51), for the names shown in the rows. */
    private void syncMembers() {
        HealthDayService.getInstance();
        Host.startServices();
        HealthDayService.getInstance().updateMembers();
        assertTrue(Host.waitFor(() -> HealthControl.getInstance().getMembers().getCount() > 0));
    }

    /** Home → Records, as the tab bar opens it. */
    private Activity records() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnvoyHomeActivity.class).putExtra("INDEX_TYPE", 1);
        return Host.launch(intent);
    }

    private static ActionRecordFragment fragment(Activity home) {
        return (ActionRecordFragment) home.getFragmentManager().findFragmentById(R.id.content);
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    /** The texts of one row as the adapter draws it. */
    private static List<String> row(ListView list, int i) {
        ListAdapter adapter = list.getAdapter();
        return new ArrayList<>(Host.texts(adapter.getView(i, null, list)));
    }

    private static com.alibaba.fastjson.JSONObject fj(Object... kv) {
        com.alibaba.fastjson.JSONObject o = new com.alibaba.fastjson.JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }
}
