/*
 * Robolectric tests that drive the map and message screens against the stub server and check what
 * they show and start. Each test begins with a logged-in envoy and one registered watch, whose
 * device id is kept in did. The test seeds readings or alarms on the server, taps a warning cell,
 * menu item or list row, and follows the next activity. It then checks texts, the kinds of
 * overlays on the map (read by reflection), the dialled numbers and the extras of started intents.
 * Background syncs are awaited by polling the content provider while the test clock advances.
 */
package com.fenvitix.guardenvoy;

import static com.fenvitix.guardenvoy.Host.op;
import static com.fenvitix.guardenvoy.HomeJobsTest.IMEI;
import static com.fenvitix.guardenvoy.HomeJobsTest.PHONE;
import static com.fenvitix.guardenvoy.HomeJobsTest.field;
import static com.fenvitix.guardenvoy.HomeJobsTest.row;
import static com.fenvitix.guardenvoy.HomeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.healthdb.HealthSettings;
import com.fenvitix.guardenvoy.location.BaiduMapActivity;
import com.fenvitix.guardenvoy.location.LocationListActivity;
import com.fenvitix.guardenvoy.location.MapShowActivity;
import com.fenvitix.guardenvoy.location.OfflineMapActivity;
import com.fenvitix.guardenvoy.location.PosMapActivity;
import com.fenvitix.guardenvoy.location.SosMapActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Maps and messages: the SOS map, the fence map, the device map with its location list, the message centre. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest extends ServerTest {
    /**
     * Device id the server returns when the watch is registered; used as the DEV_DID extra, the
     * settings lookup key and the cmd 68 argument.
     */
    private int did;

    @Before
    public void setUp() throws Exception {
        // The map is reached through the class, so it outlives one test; clearing it stops members
        // from an earlier test leaking into this one.
        EnvoyHomeActivity.bitMemberMap.clear();
        Host.loginEnvoy(server, PHONE, 1);
        // Registers the watch with the wearer's phone 13900000301 and the "one" phone 13900000302;
        // the tel: checks below expect these two numbers.
        did = server.member(op("imei", IMEI, "envoy", PHONE, "name", "Li", "fullname", "Li Ming", "phone", "13900000301",
                "one", "13900000302")).getIntValue("did");
    }

    @After
    public void tearDown() {
        // Only the SOS test sets this property, but it is cleared after every test so later tests
        // never see a phone position.
        System.clearProperty("location.latlng");
    }

    @Test
    public void theSosCellShowsTheWatchAndThePhoneOnAMapWithCallsAndTheSosList() throws Exception {
        // Gives the app a phone position, so the SOS map can show the phone beside the watch.
        System.setProperty("location.latlng", "22.5400,114.0600");
        // The alarm's coordinates and address feed the map's address line, the two markers and the
        // single SOS list entry.
        server.alarm(op("imei", IMEI, "kind", "sos", "laltitude", 22.545, "longitude", 114.06, "location", "Futian Road 1"));
        Activity home = HomeJobsTest.warnings();
        row(home).findViewById(R.id.warn_sos).performClick();
        Activity map = Host.next();
        assertEquals(SosMapActivity.class, map.getClass());
        assertEquals("Address: Futian Road 1", text(map.getWindow().getDecorView(), R.id.location_address));
        assertEquals("Li Ming SOS alarm", text(map.getWindow().getDecorView(), R.id.custom_actionbar_title));
        // Lets queued work run so the map has added its overlays before they are read.
        Host.idle();
        // Two markers, one for the watch and one for the phone.
        assertEquals(List.of("MarkerOptions", "MarkerOptions"), overlays(map));
        map.findViewById(R.id.call_first_guardian_rl).performClick();
        assertEquals("tel:13900000302", shadowOf(map).getNextStartedActivity().getDataString());
        map.findViewById(R.id.custom_actionbar_menu_1).performClick();
        Intent list = shadowOf(map).getNextStartedActivity();
        assertEquals(AlarmDataListActivity.class.getName(), list.getComponent().getClassName());
        // The list is opened for this device with TYPE 1, the value the SOS cell passes.
        assertEquals(List.of(did, 1), List.of(list.getIntExtra("DEV_DID", 0), list.getIntExtra("TYPE", 0)));
        Activity sosList = Host.launch(list);
        assertEquals(View.GONE, sosList.findViewById(R.id.custom_actionbar_menu_2).getVisibility());
        // The list loads in the background, so the clock is advanced and its count is then polled
        // rather than read at once.
        Host.runClock(Duration.ofSeconds(1));
        ListView lv = sosList.findViewById(android.R.id.list);
        assertTrue(Host.waitFor(() -> lv.getAdapter().getCount() == 1));
        // The entry's text ends with the alarm's address after its label.
        assertTrue(text(lv.getAdapter().getView(0, null, lv), R.id.health_data_item_data).endsWith("地址:Futian Road 1"));
    }

    @Test
    public void theFenceCellShowsTheDaysTrackAndTheFence() throws Exception {
        // Times are in seconds; the reading (60 s ago) is older than the fence alarm (30 s ago).
        long now = System.currentTimeMillis() / 1000;
        server.reading(op("imei", IMEI, "type", 5, "laltitude", 22.53, "longitude", 114.05, "location", "Home", "loctiondate", now - 60));
        server.alarm(op("imei", IMEI, "kind", "fence", "laltitude", 22.56, "longitude", 114.08, "location", "Park", "loctiondate", now - 30));
        Activity home = HomeJobsTest.warnings();
        assertEquals("Out of geofence", text(row(home), R.id.warn_geofence));
        assertTrue(HomeJobsTest.flickers(row(home), R.id.warn_geofence));
        // Type 5 is the reading type used for positions here; this request makes the service fetch
        // the stored positions, so two location rows are expected.
        hds().addActionRequest(did, 5, 0, false);
        assertTrue(waitClock(() -> count(HealthSettings.Locations.CONTENT_URI) == 2));
        assertTrue(Host.waitFor(() -> count(HealthSettings.Settings.CONTENT_URI) == 1));
        // Stores an enabled 500 m fence around 22.55, 114.07 locally, so the fence map has a
        // circle to draw.
        WSettings ws = settings();
        ws.setPosFenceLat(22.55);
        ws.setPosFenceLng(114.07);
        ws.setPosFenceRadius(500);
        ws.setPosFenceStatus(1);
        HealthControl.getInstance().updateWSettingsByWS(ws);
        row(home).findViewById(R.id.warn_geofence).performClick();
        Activity map = Host.next();
        assertEquals(PosMapActivity.class, map.getClass());
        assertEquals("Address: Park", text(map.getWindow().getDecorView(), R.id.location_address));
        // Five overlays in the order they are added: two markers, the track as a polyline, another
        // marker and the fence circle last.
        assertEquals(List.of("MarkerOptions", "MarkerOptions", "PolylineOptions", "MarkerOptions", "CircleOptions"), overlays(map));
    }

    @Test
    public void theDeviceMapSyncsListsAndShowsAStoredPositionWithItsTrack() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        server.reading(op("imei", IMEI, "type", 5, "laltitude", 22.53, "longitude", 114.05, "location", "Home", "loctiondate", now - 60));
        server.reading(op("imei", IMEI, "type", 5, "laltitude", 22.56, "longitude", 114.08, "location", "Park", "loctiondate", now - 30));
        // Settings and members are present by now, but no positions are stored yet, so the map
        // starts empty.
        Activity map = deviceMap();
        assertEquals(List.of(), overlays(map));
        shadowOf(map).clickMenuItem(R.id.action_sync);
        // The first choice of the sync dialog starts the position sync.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(waitClock(() -> count(HealthSettings.Locations.CONTENT_URI) == 2));
        shadowOf(map).clickMenuItem(R.id.action_list);
        // Opening the list closes the map rather than stacking on it.
        assertTrue(map.isFinishing());
        Activity list = Host.next();
        assertEquals(LocationListActivity.class, list.getClass());
        ListView lv = list.findViewById(R.id.health_listview);
        // Newest first: Park (30 s ago) comes above Home (60 s ago).
        assertEquals("Park", text(lv.getAdapter().getView(0, null, lv), R.id.health_data_item_data));
        assertEquals("Home", text(lv.getAdapter().getView(1, null, lv), R.id.health_data_item_data));
        // Taps the older position, Home, which opens the map for that stored point.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, lv.getAdapter().getItemId(1));
        Activity home = Host.next();
        assertEquals(BaiduMapActivity.class, home.getClass());
        assertEquals("Address: Home", text(home.getWindow().getDecorView(), R.id.sport_location_item_address));
        assertEquals(List.of("MarkerOptions", "MarkerOptions", "PolylineOptions"), overlays(home));
    }

    @Test
    public void positionsWithoutCoordinatesOrCellsAreMarkedInvalidAndTheAddressLookupGoesOnToTheNext() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // -999 for both coordinates and an empty address mark a reading with no fix; there are two
        // of them.
        server.reading(op("imei", IMEI, "type", 5, "laltitude", -999, "longitude", -999, "location", "", "loctiondate", now - 30));
        server.reading(op("imei", IMEI, "type", 5, "laltitude", -999, "longitude", -999, "location", "", "loctiondate", now - 60));
        HomeJobsTest.startHds();
        hds().updateMembers();
        assertTrue(Host.waitFor(() -> count(HealthSettings.Members.CONTENT_URI) == 1));
        hds().addActionRequest(did, 5, 0, false);
        assertTrue(waitClock(() -> count(HealthSettings.Locations.CONTENT_URI) == 2));
        // Starts the address lookup; both rows must end up with the invalid-address text, so a
        // failed row does not stop the lookup from moving on to the next.
        hds().onConnectionChange();
        String invalid = RuntimeEnvironment.getApplication().getString(R.string.sport_location_address_invalid);
        assertTrue(waitClock(() -> count(HealthSettings.Locations.CONTENT_URI, "location=?", invalid) == 2));
    }

    @Test
    public void theDeviceMapSetsAGeofenceRequestsALocationAndOpensTheOfflineMaps() throws Exception {
        Activity map = deviceMap();
        shadowOf(map).clickMenuItem(R.id.action_addGeofence);
        assertEquals(View.VISIBLE, map.findViewById(R.id.geofence_layout).getVisibility());
        BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapsView)).getMap();
        ((BaiduMap.OnMapClickListener) field(BaiduMap.class, "mClickListener", baidu)).onMapClick(new LatLng(22.55, 114.07));
        map.findViewById(R.id.geofence_check_enable).performClick();
        map.findViewById(R.id.geofence_ok).performClick();
        assertTrue(Host.waitFor(() -> map.getString(R.string.set_success).equals(Host.latestToast())));
        WSettings ws = settings();
        // A radius of 200 is expected although the test never sets one; status is 1 after the
        // enable box is ticked.
        assertEquals(List.of(22.55, 114.07, 200, 1), List.of(ws.getPosFenceLat(), ws.getPosFenceLng(), ws.getPosFenceRadius(), ws.getPosFenceStatus()));
        // Command 68 through the proxy returns the server's copy of the fence, which must match
        // the local one.
        JSONObject web = Host.post("/cgi-bin/appproxy.cgi", 68, new JSONObject().put("did", did)).getJSONObject("body");
        assertEquals(List.of(22.55, 114.07, 200, 1), List.of(web.getDouble("lat"), web.getDouble("lng"), web.getInt("radius"), web.getInt("status")));
        shadowOf(map).clickMenuItem(R.id.action_location);
        // The second choice of the location dialog sends a locate request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(Host.waitFor(() -> map.getString(R.string.request_locate_success).equals(Host.latestToast())));
        shadowOf(map).clickMenuItem(R.id.action_offlinemap);
        Activity offline = Host.next();
        assertEquals(OfflineMapActivity.class, offline.getClass());
        // With no offline map downloaded, the screen's only text is the "none" string.
        assertEquals(List.of(offline.getString(R.string.scr2_offline_map_none)), Host.texts(offline.findViewById(android.R.id.content)));
    }

    @Test
    public void theMessageCentreListsTheWatchMessagesAndOpensTheMapOfOneWithItsWearerAndSosList() throws Exception {
        // Three alarms of different kinds: heart rate, SOS and fence.
        server.alarm(op("imei", IMEI, "kind", "hr", "hrvalue", 150));
        server.alarm(op("imei", IMEI, "kind", "sos", "laltitude", 22.545, "longitude", 114.06, "location", "Futian Road 1"));
        server.alarm(op("imei", IMEI, "kind", "fence", "laltitude", 22.56, "longitude", 114.08, "location", "Park"));
        HomeJobsTest.startHds();
        hds().updateMembers();
        assertTrue(Host.waitFor(() -> count(HealthSettings.Members.CONTENT_URI) == 1));
        Activity centre = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MessageCenterListActivity.class)
                .putExtra("DEVICEID", IMEI));
        Host.runClock(Duration.ofSeconds(1));
        ListView lv = centre.findViewById(android.R.id.list);
        // The order of the three entries is not fixed, so labels are collected and checked with
        // containsAll.
        assertTrue(Host.waitFor(() -> lv.getAdapter().getCount() == 3));
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 3; i++) labels.add(text(lv.getAdapter().getView(i, null, lv), R.id.health_data_item_data));
        assertTrue(labels.toString(), labels.containsAll(List.of("Heart rate alarm", "SOS alarm", "Left the geofence")));
        Activity map = null;
        // The fence and SOS entries both open the same map screen, with one marker, the same title
        // and the same call buttons.
        for (String label : List.of("Left the geofence", "SOS alarm")) {
            int i = labels.indexOf(label);
            // The row position also serves as the item id.
            lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            map = Host.next();
            assertEquals(MapShowActivity.class, map.getClass());
            assertEquals(label.startsWith("SOS") ? "Address: Futian Road 1" : "Address: Park",
                    text(map.getWindow().getDecorView(), R.id.location_address));
            assertEquals(List.of("MarkerOptions"), overlays(map));
            assertEquals("Li Ming SOS alarm|Wearer Li Ming", text(map.getWindow().getDecorView(), R.id.custom_actionbar_title)
                    + "|" + text(map.getWindow().getDecorView(), R.id.call_old_man));
            map.findViewById(R.id.call_old_man_rl).performClick();
            assertEquals("tel:13900000301", shadowOf(map).getNextStartedActivity().getDataString());
            map.findViewById(R.id.call_first_guardian_rl).performClick();
            assertEquals("tel:13900000302", shadowOf(map).getNextStartedActivity().getDataString());
        }
        // The map left open is the SOS one; its menu opens the SOS list, which has the one SOS
        // alarm.
        map.findViewById(R.id.custom_actionbar_menu_1).performClick();
        ListView sos = Host.next().findViewById(android.R.id.list);
        Host.runClock(Duration.ofSeconds(1));
        assertTrue(Host.waitFor(() -> sos.getAdapter().getCount() == 1));
        int hr = labels.indexOf("Heart rate alarm");
        lv.performItemClick(lv.getAdapter().getView(hr, null, lv), hr, hr);
        // A heart-rate entry has no position, so tapping it starts no activity.
        assertEquals(null, Host.next());
    }

    // ---- helpers ----

    private static com.fenvitix.guardenvoy.service.HealthDayService hds() {
        return com.fenvitix.guardenvoy.service.HealthDayService.getInstance();
    }

    /**
     * The device map (no screen opens it; started as a host can): without the watch's settings it fetches them (cmd 68)
     * and closes; opened again once they and the members (for the current device) are there.
     */
    private Activity deviceMap() throws Exception {
        HomeJobsTest.startHds();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaiduMapActivity.class).putExtra("DEV_DID", did);
        // The first launch finishes at once, because the watch's settings are not stored yet.
        assertTrue(Host.launch(intent).isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.get_settings), Host.latestToast());
        assertTrue(Host.waitFor(() -> count(HealthSettings.Settings.CONTENT_URI) == 1));
        // Member data is loaded only after the settings have arrived; the second launch needs
        // both.
        hds().updateMembers();
        assertTrue(Host.waitFor(() -> count(HealthSettings.Members.CONTENT_URI) == 1));
        return Host.launch(intent);
    }

    private WSettings settings() {
        android.database.Cursor c = HealthControl.getInstance().queryWSettingsByDevId(did);
        // Reads the first row; by this point the settings row has been awaited, so one exists.
        c.moveToFirst();
        WSettings ws = new WSettings(c);
        c.close();
        return ws;
    }

    private static int count(android.net.Uri uri) {
        return count(uri, null);
    }

    private static int count(android.net.Uri uri, String selection, String... args) {
        // A null projection returns all columns; with no selection, the empty args array is passed
        // as is.
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Waits while the clock runs (the sync queues its steps with delays). */
    private static boolean waitClock(java.util.function.BooleanSupplier done) {
        return Host.waitFor(() -> {
            // Each poll advances the clock by one second, so steps the sync queued with delays get
            // to run between checks.
            Host.runClock(Duration.ofSeconds(1));
            return done.getAsBoolean();
        });
    }

    /** The kinds of the overlays on the activity's map, in the order they were added. */
    private static List<String> overlays(Activity a) throws Exception {
        // Reads the map's private overlay list and, from each overlay, its options object; the
        // options class's simple name stands for the overlay kind.
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapsView)).getMap();
        List<String> kinds = new ArrayList<>();
        for (Object o : (List<?>) field(BaiduMap.class, "mOverlays", map))
            kinds.add(field(Class.forName("com.baidu.mapapi.map.Overlay"), "mOptions", o).getClass().getSimpleName());
        return kinds;
    }
}
