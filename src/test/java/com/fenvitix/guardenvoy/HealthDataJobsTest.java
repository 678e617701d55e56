package com.fenvitix.guardenvoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.fenvitix.guardenvoy.service.HealthDayService;
import com.fenvitix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HealthDataJobsTest {
    private static final String PHONE = "13800000021", IMEI = "860000000000021";
    private StubServer server;
    private int did;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.loginEnvoy(server, PHONE, 1);
        did = server.member(new JSONObject().fluentPut("imei", IMEI).fluentPut("envoy", PHONE).fluentPut("name", "Li")).getIntValue("did");
        HealthDayService.getInstance();
        Host.startServices();
        HealthDayService.getInstance().updateMembers();
        assertTrue(Host.waitFor(() -> HealthDayService.getInstance().getCurrentUser() != null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject reading(int type, Object... kv) {
        JSONObject r = new JSONObject().fluentPut("imei", IMEI).fluentPut("type", type);
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return server.reading(r);
    }

    private Activity pager(int index) throws Exception {
        return Host.launch(new Intent(RuntimeEnvironment.getApplication(), HealthDataActivity.class)
                .putExtra("DEV_DID", did).putExtra("INDEX_TYPE", index));
    }

    @Test
    public void explore() throws Exception {
        reading(2, "sbp", 150, "dbp", 95, "hr", 80);
        Activity a = pager(2);
        System.out.println("TEXTS " + Host.texts(a));
        a.findViewById(R.id.refresh_menu).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(0);
        Host.runClock(Duration.ofSeconds(2));
        Host.waitFor(() -> Host.texts(a).toString().contains("150/95"));
        Host.runClock(Duration.ofSeconds(2));
        System.out.println("TEXTS " + Host.texts(a));
    }
}
