/*
 * Covers the first jobs a new or returning envoy meets: the first-run declaration, registration
 * with an SMS code, password login, routing after login, a cold start with a saved session, and a
 * refused password. Each test launches one activity through Host, then either runs the clock or
 * waits for the stub server's replies, and checks the next activity Host reports and the
 * preferences the app wrote. The stub server restarts for each test through ServerTest, so no
 * account carries over between tests.
 */
package com.fenvitix.guardenvoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.fenvitix.guardenvoy.activity.LoginActivity;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.activity.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The first jobs from the start: declaration, login, registration, routing by status, a refused password. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends ServerTest {

    /**
     * Builds an explicit intent for the activity class, so launches never depend on intent
     * resolution.
     */
    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @Test
    public void firstRunShowsTheDeclarationAndAgreeingOpensLogin() throws Exception {
        Activity welcome = Host.launch(intent(WelcomeActivity.class));
        View declaration = welcome.findViewById(R.id.declaration_ll);
        View sure = welcome.findViewById(R.id.agree_sure_btn);
        // Runs the clock past the three-second splash so that the declaration can appear.
        Host.runClock(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, declaration.getVisibility());
        // The confirm button stays disabled until the agreement box is checked; performClick
        // returns true only because a listener is attached.
        assertFalse(sure.isEnabled());
        welcome.findViewById(R.id.agree_check).performClick();
        assertTrue(sure.performClick());
        assertEquals(LoginActivity.class, Host.next().getClass());
        // Agreeing records BOOT_OK, which is what lets later starts skip the declaration.
        assertTrue(Util.getPrefKeyValue("BOOT_OK", false));
    }

    @Test
    public void registeringLogsInAndLeadsToTheOnboarding() throws Exception {
        Activity register = Host.launch(intent(RegisterActivity.class));
        ((EditText) register.findViewById(R.id.phone_edit)).setText("13800000001");
        ((EditText) register.findViewById(R.id.psw_edit)).setText("secret1");
        register.findViewById(R.id.verifycode_retrieve_btn).performClick();
        // The verification code is read back from the stub server's SMS record for this phone; the
        // wait covers the request still being in flight.
        assertTrue(Host.waitFor(() -> server.sms(Host.op("phone", "13800000001")).getString("code") != null));
        ((EditText) register.findViewById(R.id.verifycode_et)).setText(server.sms(Host.op("phone", "13800000001")).getString("code"));
        Host.runClock(Duration.ofSeconds(2));
        register.findViewById(R.id.register_btn).performClick();
        // A non-empty use_token shows that registering also logged in, and userid holds the phone
        // number.
        assertTrue(Host.waitFor(() -> Util.getPrefKeyValue("use_token", "").length() > 0));
        assertEquals("13800000001", Util.getPrefKeyValue("userid", null));
        assertEquals(FirstTimeBind.class, Host.next().getClass());
    }

    @Test
    public void anApprovedEnvoyLogsInToTheHomeWithFourTabsAndTheNextStartOpensHome() throws Exception {
        Host.loginEnvoy(server, "13800000002", 1);
        // Clearing the saved token and status means that home can only be reached through the
        // login button below.
        Util.setPrefKeyValue("use_token", "");
        Util.setPrefKeyValue("userStatus", 0);
        Activity login = Host.launch(intent(LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_phone_edit)).setText("13800000002");
        ((EditText) login.findViewById(R.id.login_psw_edit)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        // waitForNext waits for the activity that the asynchronous login starts.
        Activity home = Host.waitForNext();
        assertEquals(EnvoyHomeActivity.class, home.getClass());
        // Each of the four tab ids must be a RadioButton on the home screen.
        for (int id : new int[] {R.id.radiobtn_tab_manager, R.id.radiobtn_tab_record, R.id.radiobtn_tab_envoy, R.id.radiobtn_tab_mine}) {
            assertTrue(home.findViewById(id) instanceof RadioButton);
        }
        // With BOOT_OK and the session from the login above, the next start skips the declaration
        // and opens home after the splash.
        Util.setPrefKeyValue("BOOT_OK", true);
        Host.launch(intent(WelcomeActivity.class));
        Host.runClock(Duration.ofSeconds(3));
        assertEquals(EnvoyHomeActivity.class, Host.next().getClass());
    }

    @Test
    public void aColdStartWithASavedApprovedLoginOpensHomeAndSyncsTheWearers() throws Exception {
        Host.loginEnvoy(server, "13800000004", 1);
        // Two wearers belong to this envoy, so the cold start's member sync should leave exactly
        // two rows in the members table.
        server.member(Host.op("imei", "865000000000041", "envoy", "13800000004", "fullname", "Wang Fang"));
        server.member(Host.op("imei", "865000000000042", "envoy", "13800000004", "fullname", "Liu Yang"));
        Util.setPrefKeyValue("BOOT_OK", true);
        Host.launch(intent(WelcomeActivity.class));
        Host.runClock(Duration.ofSeconds(3));
        assertEquals(EnvoyHomeActivity.class, Host.next().getClass());
        // The members are synced in the background after home opens, hence the wait on the local
        // count.
        assertTrue(Host.waitFor(() -> HealthControl.getInstance().getMembers().getCount() == 2));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersStatus() throws Exception {
        // Status 0 here; the login below uses a different password from the registered one.
        Host.loginEnvoy(server, "13800000003", 0);
        Activity login = Host.launch(intent(LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_phone_edit)).setText("13800000003");
        ((EditText) login.findViewById(R.id.login_psw_edit)).setText("wrong-password");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(Host.waitFor(() -> Host.latestToast() != null));
        // The refusal toast is the string for the server's status 17, and no activity is started.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.spine_status_17), Host.latestToast());
        assertEquals(null, Host.next());
    }
}
