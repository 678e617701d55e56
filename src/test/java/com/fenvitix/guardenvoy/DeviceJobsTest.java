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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Devices, watch settings, leave-message contacts, reminders and the watch's MQTT messages. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    static final String ENVOY = "13900000001";
    private StubServer server;
    private HealthDayService hds;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An approved envoy serving watches of the type, the member list synced as the app does (cmd 51). */
    private void envoyWithWatches(int type, String... imeis) throws Exception {
        Host.loginEnvoy(server, ENVOY, 1);
        for (String imei : imeis) {
            server.member(new JSONObject().fluentPut("imei", imei).fluentPut("envoy", ENVOY).fluentPut("name", "w" + imei)
                    .fluentPut("fullname", "Wearer " + imei).fluentPut("devicetype", type));
        }
        HealthDayService.getInstance();
        Host.startServices();
        hds = HealthDayService.getInstance();
        hds.updateMembers();
        assertTrue(Host.waitFor(() -> count(HealthControl.getInstance().getMembers()) == imeis.length && hds.getCurrentUser() != null));
    }

    static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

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

    static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.device_item_layout).getBackground()).getColor();
    }

    @Test
    public void theDeviceListHighlightsTheCurrentWatchAndSwitchesIt() throws Exception {
        envoyWithWatches(2, "860000000000001", "860000000000002");
        Activity list = Host.launch(intent(DeviceManagerActivity.class));
        ListView rows = list.findViewById(R.id.health_listview);
        assertEquals(2, rows.getChildCount());
        assertEquals(android.graphics.Color.CYAN, background(rows.getChildAt(0)));
        assertEquals(android.graphics.Color.WHITE, background(rows.getChildAt(1)));
        assertTrue(shadowOf(list).clickMenuItem(2));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.idle();
        assertEquals("860000000000002", hds.getCurrentUser().getImei());
        assertEquals(did("860000000000002"), Util.getCurrentUserDid());
        assertEquals(android.graphics.Color.WHITE, background(rows.getChildAt(0)));
        assertEquals(android.graphics.Color.CYAN, background(rows.getChildAt(1)));
    }

    @Test
    public void theSettingsLinkShowsTheWatchSettingsFetchedFromTheServer() throws Exception {
        envoyWithWatches(2, "860000000000003");
        Activity list = Host.launch(intent(DeviceManagerActivity.class));
        ListView rows = list.findViewById(R.id.health_listview);
        rows.getChildAt(0).findViewById(R.id.device_set).performClick();
        Activity settings = Host.next();
        assertEquals(DeviceSettingsActivity.class, settings.getClass());
        assertTrue(Host.waitFor(() -> Host.texts(settings).contains("50 to 100 bpm")));
        List<String> texts = Host.texts(settings);
        assertTrue(texts.toString(), texts.contains("08:00 to 20:00, every 60 min"));
    }
}
