package com.fenvitix.guardenvoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.service.HealthDayService;
import com.fenvitix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Home, warnings, alarms: the main screen, the warning centre, notices, a wearer's details, alarm lists and handling. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private static final String PHONE = "13800000301", IMEI = "860000000000301";
    private StubServer server;
    private int did;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        EnvoyHomeActivity.bitMemberMap.clear();
        Host.loginEnvoy(server, PHONE, 1);
        did = server.member(fj("imei", IMEI, "envoy", PHONE, "fullname", "Li Ming", "phone", "13900000301",
                "one", "13900000302")).getIntValue("did");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeShowsThePendingOrderBadgeOffersTheUpdateAndBackKeepsItRunning() throws Exception {
        server.order(fj("imei", IMEI, "envoy", PHONE, "subject", "Care"));
        server.order(fj("imei", IMEI, "envoy", PHONE, "subject", "Walk"));
        server.update(fj("num", 99999, "url", "http://127.0.0.1/app.apk"));
        startHds();
        Activity home = home();
        TextView badge = home.findViewById(R.id.tip_set_mine);
        assertTrue(Host.waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString())));
        assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(home.getString(R.string.version_upgrade),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(home.isFinishing());
    }

    @Test
    public void warningsFetchTheMembersFirstThenShowEachWearersRowFlashingOnAlarms() throws Exception {
        server.alarm(fj("imei", IMEI, "kind", "hr", "hrvalue", 150));
        startHds();
        Activity home = home();
        assertTrue(Host.waitFor(() -> HealthControl.getInstance().getMembers().getCount() == 1));
        Host.runClock(Duration.ofSeconds(1));
        assertEquals("Li Ming", EnvoyHomeActivity.bitMemberMap.get(did).getFullname());
        ListView list = warnList(home);
        assertEquals(0, list.getAdapter().getCount());
        refresh(home);
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(List.of("Li Ming", "150", "--", "--", "--", "--"), Host.texts(row));
        assertTrue(flickers(row, R.id.warn_hr));
        assertFalse(flickers(row, R.id.warn_bp));
    }

    // ---- helpers ----

    private static void startHds() {
        HealthDayService.getInstance();
        Host.startServices();
    }

    private static Activity home() throws Exception {
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), EnvoyHomeActivity.class));
    }

    private static ListView warnList(Activity home) {
        return (ListView) home.findViewById(R.id.pull_listview).findViewById(android.R.id.list);
    }

    /** The user pulls the warning list down. */
    private static void refresh(Activity home) {
        com.handmark.pulltorefresh.library.PullToRefreshListView p = home.findViewById(R.id.pull_listview);
        p.onRefreshComplete();
        p.setRefreshing(true);
    }

    private static boolean flickers(View row, int id) throws Exception {
        Field f = com.fenvitix.custom.view.FlickerTextView.class.getDeclaredField("isFlicker");
        f.setAccessible(true);
        return f.getBoolean(row.findViewById(id));
    }

    private static com.alibaba.fastjson.JSONObject fj(Object... kv) {
        com.alibaba.fastjson.JSONObject o = new com.alibaba.fastjson.JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }
}
