/*
 * Drives the envoy's settings screens under Robolectric against the stub server that ServerTest
 * starts for each test, and setUp logs in an envoy before every test. Each test launches one
 * screen through Host, acts on it by clicking views, list items or dialog buttons, and then checks
 * three things: the texts shown, the activities queued on the shadow application, and what was
 * written to preferences or broadcast. The j and text helpers build ordered fastjson records for
 * the stub server and read a TextView's text.
 */
package com.fenvitix.guardenvoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvitix.guardenvoy.wxapi.ShowHtmlActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

/** The Mine tab (profile, links, version check, share, logout), its hosts, the store, the menu and SMS settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends ServerTest {
    /**
     * The envoy's login name, and the envoy field of the member and order records, so that those
     * records belong to the logged-in envoy.
     */
    private static final String PHONE = "13800000032";
    /**
     * Set as the system notification sound in the menu test while the app's own sound preference
     * is blank, so the blank summary is checked with a non-empty system default present.
     */
    private static final String SOUND = "content://media/internal/audio/media/7";
    /**
     * The Robolectric application; shadowOf(app) collects activities started from any screen,
     * which is how the link checks read what a click opened.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The last argument 1 is the status that StartJobsTest routes to EnvoyHomeActivity, so
        // every test here starts from a saved session.
        Host.loginEnvoy(server, PHONE, 1);
    }

    @Test
    public void theMineTabShowsTheProfileTheOrderBadgeAndItsLinks() throws Exception {
        // A 4x4 JPEG made in memory gives the upload real image bytes, which the head ImageView
        // must later decode into a BitmapDrawable.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", out);
        byte[] jpeg = out.toByteArray();
        // Uploads straight to the stub server with the uid and token that the login left in
        // HealthDayApplication; filesize is the byte count of the body written next.
        HttpURLConnection up = (HttpURLConnection) new URL(System.getProperty(HttpUtil.SERVER_PROPERTY) + "/cgi-bin/putfile.cgi?type=1&id="
                + HealthDayApplication.uid + "&token=" + HealthDayApplication.token + "&filetype=6&filesize=" + jpeg.length).openConnection();
        up.setDoOutput(true);
        up.getOutputStream().write(jpeg);
        // The fileurl in the reply body becomes the profile photo, so the Mine tab's head image
        // loads from the stub server.
        String photo = new JSONObject(new String(up.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("body").getString("fileurl");
        // Stores the profile through appproxy with cmd 46; the Mine tab later shows this fullname
        // and caches it in preferences.
        Host.post("/cgi-bin/appproxy.cgi", 46, new JSONObject().put("fullname", "李四").put("photo", photo).put("sex", 1)
                .put("birthdate", "1980-01-01").put("idnumber", "110101198001010011"));
        // One member and one order for this envoy, so the order badge should count exactly 1.
        server.member(j("imei", "860000000000032", "envoy", PHONE, "name", "王五", "fullname", "王五"));
        server.order(j("imei", "860000000000032", "envoy", PHONE, "subject", "护理"));
        Activity home = Host.launch(new Intent(app, EnvoyHomeActivity.class));
        // Waits on the home screen's static order count, so the tab switch happens only after the
        // order list has arrived.
        assertTrue(Host.waitFor(() -> EnvoyHomeActivity.mOrderNum == 1));
        home.findViewById(R.id.radiobtn_tab_mine).performClick();
        Host.idle();
        // The profile loads asynchronously after the tab switch, hence the wait; the name shown is
        // the profile's fullname, not the member's.
        assertTrue(Host.waitFor(() -> "李四".equals(text(home, R.id.account_username))));
        assertEquals(PHONE, text(home, R.id.account_phone));
        assertEquals("李四", Util.getPrefKeyValue("ACCOUNT_REALNAME", null));
        ImageView head = home.findViewById(R.id.user_img_head);
        assertTrue(Host.waitFor(() -> head.getDrawable() instanceof BitmapDrawable));
        // tip_set carries the same order count of 1 that mOrderNum reached, and it must be
        // visible.
        assertEquals("1", text(home, R.id.tip_set));
        assertTrue(home.findViewById(R.id.tip_set).isShown());

        // Pairs each Mine row's view id with the activity class its click must start.
        Object[][] links = {{R.id.user_info_rl, InputApplyDetailsActivity.class}, {R.id.view_certificate_rl, EnvoyCertificateActivity.class},
                {R.id.training_material_rl, TrainListActivity.class}, {R.id.rl_service_protrcl, ShowHtmlActivity.class},
                {R.id.my_service, MyAssetsActivity.class}, {R.id.order_list_rl, EnvoyOrderListActivity.class},
                {R.id.my_store, HealthStoreActivity.class}};
        // Empties the started-activity queue, so the first getNextStartedActivity below returns
        // what the first click started rather than earlier launches.
        shadowOf(app).clearNextStartedActivities();
        for (Object[] link : links) {
            // getNextStartedActivity removes one entry per call, so each click is matched with
            // exactly the intent it produced, in table order.
            home.findViewById((Integer) link[0]).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) link[1]).getName(), next.getComponent().getClassName());
        }
        home.findViewById(R.id.user_info_rl).performClick();
        // The profile row passes STATUS 1 to InputApplyDetailsActivity.
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("STATUS", 0));
        home.findViewById(R.id.rl_service_protrcl).performClick();
        // The protocol row hands ShowHtmlActivity the page address in its URL extra.
        assertEquals("http://203.0.113.10/appx/GuardianServiceProtocol.html", shadowOf(app).getNextStartedActivity().getStringExtra("URL"));
        home.findViewById(R.id.app_qrcode).performClick();
        // The share button starts a wrapping intent whose EXTRA_INTENT is the ACTION_SEND carrying
        // the share text.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("孝心从这里开始 http://app.example/app/envoydownload.php", share.getStringExtra(Intent.EXTRA_TEXT));
        home.findViewById(R.id.app_qrcode_img).performClick();
        // Tapping the QR image opens a dialog in place instead of starting an activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void healthMineHostsTheMinePageWhoseVersionCheckAsksTheServer() throws Exception {
        Activity mine = Host.launch(new Intent(app, HealthMineActivity.class));
        assertTrue(Host.texts(mine).contains(mine.getString(R.string.settings)));
        // The version row shows the version name; the menu test shows the same name with code 1.
        assertEquals("1.0", text(mine, R.id.version_help_summary));
        // No profile is posted in this test, so the name falls back to the unset_kick_name string.
        assertEquals(mine.getString(R.string.unset_kick_name), text(mine, R.id.account_username));
        mine.findViewById(R.id.version_help).performClick();
        // With no update registered on the stub server, the version check ends in the no-upgrade
        // toast.
        assertTrue(Host.waitFor(() -> mine.getString(R.string.latest_version_no_upgrade).equals(Host.latestToast())));

        // Offers num 2, which is above the installed version code 1, so the next check must offer
        // an upgrade.
        server.update(j("num", 2, "url", "http://app.example/apk/envoy-2.apk"));
        mine.findViewById(R.id.version_help).performClick();
        // The upgrade offer comes as an AlertDialog whose texts include version_upgrade.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(mine.getString(R.string.version_upgrade))));
    }

    @Test
    public void loggingOutClearsTheSessionAndTheMinePageThenOffersTheLogin() throws Exception {
        Activity mine = Host.launch(new Intent(app, HealthMineActivity.class));
        // Logout asks for confirmation first; the positive button performs it.
        mine.findViewById(R.id.account_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so that work posted by the confirmation completes before the
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(mine.isFinishing());
        // Logout removes userid and use_token from preferences and empties the in-memory token.
        assertNull(Util.getPrefKeyValue("userid", null));
        assertNull(Util.getPrefKeyValue("use_token", null));
        assertEquals("", HealthDayApplication.token);

        // A fresh Mine page after logout shows the login/register entry and disables the exit and
        // version rows, which depend on a session.
        Activity again = Host.launch(new Intent(app, HealthMineActivity.class));
        assertTrue(again.findViewById(R.id.account_login_reg).isShown());
        assertFalse(again.findViewById(R.id.account_exit).isEnabled());
        assertFalse(again.findViewById(R.id.version_help).isEnabled());
    }

    @Test
    public void theStoreShowsTheShopPage() throws Exception {
        Activity store = Host.launch(new Intent(app, HealthStoreActivity.class));
        assertTrue(Host.texts(store).contains("健康商城"));
        // WalletJobsTest.find looks up the WebView inside the decor view.
        WebView page = WalletJobsTest.find(store.getWindow().getDecorView(), WebView.class);
        assertEquals("http://store.example/jksc", shadowOf(page).getLastLoadedUrl());
        // The shop page needs JavaScript, so the WebView settings must enable it.
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void theSideMenuShowsTheRangesAndStoresThemInOrder() throws Exception {
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, SOUND);
        Util.setPrefKeyValue("warnning_sound_preference", "");
        // A bare activity hosts the fragment; commitNow attaches it synchronously, so
        // findPreference and listView1 are usable straight after.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MenuPreferenceFragment2 menu = new MenuPreferenceFragment2();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
        Host.idle();
        ListView list = host.findViewById(R.id.listView1);
        // Default summaries: a heart-rate range of 50 to 200, the temperature range, location mode
        // Normal, version name with code, and a blank sound.
        assertEquals("50 to 200 bpm", menu.findPreference("heartbeat_range_preference").getSummary());
        assertEquals("30.0 to 38.0 °C", menu.findPreference("temperature_range_preference").getSummary());
        assertEquals("Normal", menu.findPreference("location_mode_preference").getSummary());
        assertEquals("1.0 (1)", menu.findPreference("current_version_preference").getSummary());
        assertEquals("", menu.findPreference("warnning_sound_preference").getSummary());

        // List item 1 opens the heart-rate range dialog with its two seek bars.
        list.performItemClick(null, 1, 1);
        AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) range.findViewById(R.id.upper_limit_sb)).setProgress(40);
        ((SeekBar) range.findViewById(R.id.lower_limit_sb)).setProgress(120);
        // The label follows its seek bar as it moves, so 40 on upper_limit_sb reads as 40 bpm.
        assertEquals("Upper limit: 40 bpm", ((TextView) range.findViewById(R.id.upper_limit_txt)).getText().toString());
        range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // After OK the preferences hold heartbeat_upper 120 and heartbeat_lower 40, and the
        // summary reads "40 to 120 bpm".
        assertEquals(120, Util.getPrefKeyValue("heartbeat_upper", 0));
        assertEquals(40, Util.getPrefKeyValue("heartbeat_lower", 0));
        assertEquals("40 to 120 bpm", menu.findPreference("heartbeat_range_preference").getSummary());
        // Saving a range also broadcasts HEALTH_RANGE_ACTION.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "HEALTH_RANGE_ACTION".equals(i.getAction())));

        list.performItemClick(null, 3, 3);
        AlertDialog mode = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the mode list stores the string "2" under location_mode_preference, and the
        // summary becomes High accuracy.
        mode.getListView().performItemClick(null, 2, 2);
        mode.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("2", Util.getPrefKeyValue("location_mode_preference", null));
        assertEquals("High accuracy", menu.findPreference("location_mode_preference").getSummary());

        list.performItemClick(null, 4, 4);
        // Item 4 starts the system ringtone picker for a result, not a plain activity.
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.getAction());
        assertTrue(pick.intent.getBooleanExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false));
        // The picker offers the silent choice, and with the stored sound blank no existing URI is
        // passed.
        assertFalse(pick.intent.hasExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
    }

    @Test
    public void smsSettingsToggleTheAlarmSmsAndHomeCloses() throws Exception {
        PreferenceActivity sms = (PreferenceActivity) Host.launch(new Intent(app, SmsSettingActivity.class));
        // getBoolean defaults to true here, so this passes whether the key is absent or already
        // true.
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sms_alarm_notify", true));
        // Clicking the first row toggles sms_alarm_notify to false.
        sms.getListView().performItemClick(null, 0, 0);
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sms_alarm_notify", true));
        // The home (up) menu item finishes the settings activity.
        shadowOf(sms).clickMenuItem(android.R.id.home);
        assertTrue(sms.isFinishing());
    }

    /**
     * Takes key/value pairs in turn. JSONObject(true) keeps insertion order. A key that is not a
     * String throws ClassCastException, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static com.alibaba.fastjson.JSONObject j(Object... kv) {
        com.alibaba.fastjson.JSONObject o = new com.alibaba.fastjson.JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /**
     * Throws if the view is missing or is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
