/*
 * Drives the envoy account and onboarding screens end to end under Robolectric, against the test
 * server inherited from ServerTest and reached through Host. A typical test logs an envoy in with
 * a chosen status through Host.loginEnvoy. It seeds server data such as SMS codes, training
 * entries, questions, reviews and service records, then launches an activity, types into views and
 * clicks. It asserts on toasts, the next started activity, the userStatus preference, AccountInfo
 * and the server's own envoy status. Small helpers wrap app proxy commands so a test can store an
 * application and read back what the form sent, and pickPhoto plays the gallery and crop round
 * trip that photo fields need.
 */
package com.fenvitix.guardenvoy;

import static com.fenvitix.guardenvoy.Host.op;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvitix.guardenvoy.activity.ForgotPwdActivity;
import com.fenvitix.guardenvoy.healthdb.HealthControl;
import com.fenvitix.guardenvoy.location.BaiduMapPlace;
import com.fenvitix.guardenvoy.model.AccountInfo;
import com.fenvitix.guardenvoy.util.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Account & onboarding: password reset, the onboarding tracker, application, training, exam, certificate, profile. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest extends ServerTest {
    /**
     * PHONE is the account the tests log in as, and the key the server files SMS codes, members
     * and records under; APP and LOGIN are the proxy paths handed to Host.post.
     */
    private static final String PHONE = "13900000001", APP = "/cgi-bin/appproxy.cgi", LOGIN = "/cgi-bin/loginproxy.cgi";
    /** An application as the form sends it with cmd 46 (server-api.md). */
    private static final String FORM = "{fullname:'Li Na',photo:'http://203.0.113.10/upload/p.jpeg',sex:1,birthdate:'1980-05-07',"
            + "idnumber:'110101198005070021',nation:2,origo:3,province:'',city:'',area:'',education:4,interest:'music',"
            + "phone:'" + PHONE + "',unit:'Clinic',contact:'li@example.org',fulladdress:'1 Main Rd||Room 5',lat:31.2,lng:121.5,"
            + "specialty:'care',offering:'1;0;1;0;0;0;',time:1,oldnum:5,tocooperate:0,other:''}";

    /**
     * Builds an explicit intent against the Robolectric application so Host.launch can start the
     * activity without a real caller.
     */
    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }


    /**
     * Parses the lenient JSON text (unquoted keys, single quotes, which org.json accepts) and
     * posts it as command cmd; the whole reply comes back, so callers reach into "body"
     * themselves.
     */
    private static org.json.JSONObject app(int cmd, String body) throws Exception {
        return Host.post(APP, cmd, new org.json.JSONObject(body));
    }

    /**
     * Reads the server-side status from command 134's reply, so tests can check that the server
     * agrees with the userStatus preference, for example 2 after a first submission and 3 after a
     * submission for review.
     */
    private static int envoyStatus() throws Exception {
        return app(134, "{}").getJSONObject("body").getInt("status");
    }

    /**
     * Fetches the application stored for the logged-in uid; tests read its body to see exactly
     * which fields the form submitted.
     */
    private static org.json.JSONObject application() throws Exception {
        return app(75, "{uid:" + HealthDayApplication.uid + "}");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly instead of sending key events, so the field changes in one step.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Resolves a string resource with its format arguments, so assertions follow the app's own
     * wording.
     */
    private static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * Writes a real 8x8 JPEG that the code under test can decode and upload; parent folders are
     * created first because the crop output path may name a folder that does not exist yet.
     */
    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps the head, picks "gallery", and answers the gallery and the crop screen as the system would. */
    static void pickPhoto(Activity a, int head) throws Exception {
        // Clicking the head opens a choice dialog, and item 0 is taken as the gallery entry.
        a.findViewById(head).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity sa = shadowOf(a);
        // The first result request is the gallery pick; answering it with a file Uri makes the
        // activity go on to a second request for cropping.
        Intent pick = sa.getNextStartedActivityForResult().intent;
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(new File(a.getCacheDir(), "pick.jpg")))));
        Intent crop = sa.getNextStartedActivityForResult().intent;
        // No crop app runs, so the test writes the JPEG to the output Uri the crop intent named
        // and answers with no data; the activity must read the result from that path.
        jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        sa.receiveResult(crop, Activity.RESULT_OK, null);
    }

    // ---- password reset ----

    @Test
    public void resettingThePasswordBySmsLogsInToTheHomeWithTheMembers() throws Exception {
        Host.loginEnvoy(server, PHONE, 1);
        // The member bound to this envoy is created first, and its did is kept to check later that
        // the home screen synced it into the local database.
        int did = server.member(op("imei", "860000000000001", "name", "Grandpa", "envoy", PHONE)).getIntValue("did");
        Activity reset = Host.launch(intent(ForgotPwdActivity.class));
        type(reset, R.id.phone_edit, PHONE);
        reset.findViewById(R.id.verifycode_retrieve_btn).performClick();
        // Waits until the server has recorded an SMS code for the phone, which the retrieve button
        // requested; the code is then read back and typed in.
        assertTrue(Host.waitFor(() -> server.sms(op("phone", PHONE)).getString("code") != null));
        type(reset, R.id.verifycode_et, server.sms(op("phone", PHONE)).getString("code"));
        type(reset, R.id.psw_edit, "newsecret");
        type(reset, R.id.psw_confirm_edit, "newsecret");
        // The clock is run forward before each confirm click in the reset tests.
        Host.runClock(Duration.ofSeconds(2));
        reset.findViewById(R.id.sure_btn).performClick();
        // With status 1 a successful reset ends on the envoy home, flagged with the LOGIN extra,
        // and the bound member is already stored locally.
        Activity home = Host.waitForNext();
        assertEquals(EnvoyHomeActivity.class, home.getClass());
        assertTrue(home.getIntent().getBooleanExtra("LOGIN", false));
        assertEquals(1, HealthControl.getInstance().getMembersByDid(did).getCount());
        // Shows that the new password took effect on the server: a fresh login with the MD5 of
        // "newsecret" answers status 0.
        org.json.JSONObject login = new org.json.JSONObject().put("username", PHONE).put("type", 3)
                .put("pwd", MD5Util.string2MD5("newsecret")).put("appid", Util.getAppId());
        assertEquals(0, Host.post(LOGIN, 12, login).getInt("status"));
    }

    @Test
    public void aWrongCodeIsRefusedAndAnEnvoyUnderwayIsLedToTheOnboarding() throws Exception {
        // Status 2 marks an envoy still onboarding, so the same successful reset ends on
        // FirstTimeBind instead of the home.
        Host.loginEnvoy(server, PHONE, 2);
        Activity reset = Host.launch(intent(ForgotPwdActivity.class));
        type(reset, R.id.phone_edit, PHONE);
        type(reset, R.id.psw_edit, "newsecret");
        // The confirmation differs from the password only in letter case, and the mismatch toast
        // is checked right after the click, so this check runs locally and synchronously.
        type(reset, R.id.psw_confirm_edit, "newsecreT");
        type(reset, R.id.verifycode_et, "0000");
        reset.findViewById(R.id.sure_btn).performClick();
        assertEquals(string(R.string.input_pwd_not_same), Host.latestToast());
        type(reset, R.id.psw_confirm_edit, "newsecret");
        Host.runClock(Duration.ofSeconds(2));
        // A code is requested, but "0000" stays in the field, so the server refuses it and its
        // status 23 message is shown.
        reset.findViewById(R.id.verifycode_retrieve_btn).performClick();
        assertTrue(Host.waitFor(() -> server.sms(op("phone", PHONE)).getString("code") != null));
        Host.runClock(Duration.ofSeconds(2));
        reset.findViewById(R.id.sure_btn).performClick();
        assertTrue(Host.waitFor(() -> string(R.string.spine_status_23).equals(Host.latestToast())));
        // With the real code typed in, the same confirm goes through.
        type(reset, R.id.verifycode_et, server.sms(op("phone", PHONE)).getString("code"));
        Host.runClock(Duration.ofSeconds(2));
        reset.findViewById(R.id.sure_btn).performClick();
        assertEquals(FirstTimeBind.class, Host.waitForNext().getClass());
    }

    // ---- onboarding tracker ----

    @Test
    public void theTrackerShowsTheReviewStepAndSubmitsForReviewAtStatusThree() throws Exception {
        Host.loginEnvoy(server, PHONE, 0);
        // Stores a full application and sends command 78 before the preference is forced to 2, so
        // the tracker finds an application under review.
        app(46, FORM);
        app(78, "{pass:1}");
        Util.setPrefKeyValue("userStatus", 2);
        Activity ftb = Host.launch(intent(FirstTimeBind.class));
        assertTrue(Host.waitFor(() -> text(ftb, R.id.review_tip).equals(string(R.string.reviewing))
                && text(ftb, R.id.apply_realname).equals("Li Na")));
        // Once the clock runs, the tracker has moved both the preference and the server status to
        // 3 and saved the applicant's full name in AccountInfo.
        Host.runClock(Duration.ofSeconds(2));
        assertEquals(3, Util.getPrefKeyValue("userStatus", -9));
        assertEquals(View.VISIBLE, ftb.findViewById(R.id.apply_head_rl).getVisibility());
        assertEquals("Li Na", new AccountInfo().getFullname());
        assertEquals(3, envoyStatus());
    }

    @Test
    public void withoutAnApplicationTheTrackerOnlyOpensTheForm() throws Exception {
        Host.loginEnvoy(server, PHONE, 0);
        FirstTimeBind ftb = (FirstTimeBind) Host.launch(intent(FirstTimeBind.class));
        // Waits for the tracker's status request to finish, so the visibility and toast checks do
        // not race it.
        assertTrue(Host.waitFor(() -> ftb.checkEnvoyStatusRH.isFinished()));
        assertEquals(View.GONE, ftb.findViewById(R.id.apply_head_rl).getVisibility());
        // Each gated entry answers with its own toast and starts nothing, which the assertNull on
        // Host.next confirms.
        ftb.findViewById(R.id.train_rl).performClick();
        assertEquals(string(R.string.please_input_apply_info), Host.latestToast());
        ftb.findViewById(R.id.view_certificate).performClick();
        assertEquals(string(R.string.review_fail), Host.latestToast());
        ftb.findViewById(R.id.customer_management_txt).performClick();
        assertEquals(string(R.string.not_finish_review), Host.latestToast());
        assertNull(Host.next());
        // Only the application entry opens the form, and it passes STATUS 0 for a fresh form.
        ftb.findViewById(R.id.apply_rl).performClick();
        Activity form = Host.next();
        assertEquals(InputApplyDetailsActivity.class, form.getClass());
        assertEquals(0, form.getIntent().getIntExtra("STATUS", -1));
    }

    // ---- application ----

    @Test
    public void fillingInTheApplicationSubmitsItAndOpensTheTraining() throws Exception {
        Host.loginEnvoy(server, PHONE, 0);
        // STATUS 0 opens an empty form for a first application.
        InputApplyDetailsActivity form = (InputApplyDetailsActivity) Host.launch(intent(InputApplyDetailsActivity.class).putExtra("STATUS", 0));
        Host.runClock(Duration.ofSeconds(1));
        type(form, R.id.real_name_edit, "Li Na");
        form.findViewById(R.id.borndate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 1980, 4, 7 becomes the submitted "1980-05-07".
        date.updateDate(1980, 4, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(form, R.id.id_number_edit, "110101198005070021");
        pickPhoto(form, R.id.head_tip_rl);
        // The photo upload must finish before submission, because the submitted photo is the
        // uploaded address.
        assertTrue(Host.waitFor(() -> string(R.string.upload_successfully).equals(Host.latestToast())));
        ((Spinner) form.findViewById(R.id.nation_edit)).setSelection(2);
        ((Spinner) form.findViewById(R.id.native_place_sp)).setSelection(3);
        ((Spinner) form.findViewById(R.id.degree_edu_sp)).setSelection(4);
        type(form, R.id.interests_edit, "music");
        type(form, R.id.work_study_unit_edit, "Clinic");
        type(form, R.id.contact_edit, "li@example.org");
        form.findViewById(R.id.address_pca).performClick();
        // The address field opens the map picker for a result whose latitude, longitude and
        // located address the form keeps; the typed detail is joined to that address with a double
        // bar in fulladdress.
        Intent map = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(BaiduMapPlace.class.getName(), map.getComponent().getClassName());
        shadowOf(form).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("LatLng_lat", 31.2)
                .putExtra("LatLng_lng", 121.5).putExtra("LocateAddr", "1 Main Rd"));
        type(form, R.id.address_edit, "Room 5");
        type(form, R.id.special_skill_edit, "care");
        // Ticking only this box yields offering "1;0;0;0;0;0;", one flag per box, each followed by
        // a semicolon.
        form.findViewById(R.id.service_visit_chk).performClick();
        form.findViewById(R.id.custom_actionbar_menu_1).performClick();
        // A first submission opens the training and sets status 2 on both the phone and the
        // server.
        assertEquals(TrainListActivity.class, Host.waitForNext().getClass());
        assertEquals(2, Util.getPrefKeyValue("userStatus", -9));
        assertEquals(2, envoyStatus());
        org.json.JSONObject sent = application().getJSONObject("body");
        assertEquals("1980-05-07", sent.getString("birthdate"));
        assertTrue(sent.getString("photo").contains("/upload/"));
        // The uploaded photo address is also saved as the account head.
        assertEquals(sent.getString("photo"), new AccountInfo().getHead());
        // Spinner positions are sent unchanged as the nation, origo and education codes.
        assertEquals("2 3 4", sent.getInt("nation") + " " + sent.getInt("origo") + " " + sent.getInt("education"));
        assertEquals("1 Main Rd||Room 5 31.2 121.5", sent.getString("fulladdress") + " " + sent.getDouble("lat") + " " + sent.getDouble("lng"));
        assertEquals("1;0;0;0;0;0;", sent.getString("offering"));
    }

    @Test
    public void theStoredApplicationReloadsAndItsChangeIsSubmittedForReview() throws Exception {
        Host.loginEnvoy(server, PHONE, 0);
        app(46, FORM);
        // STATUS 1 reloads the stored application into the form.
        InputApplyDetailsActivity form = (InputApplyDetailsActivity) Host.launch(intent(InputApplyDetailsActivity.class).putExtra("STATUS", 1));
        Host.runClock(Duration.ofSeconds(1));
        assertTrue(Host.waitFor(() -> text(form, R.id.real_name_edit).equals("Li Na")));
        // The stored fulladdress is split at the double bar back into the located address and the
        // typed detail.
        assertEquals("1 Main Rd|Room 5", text(form, R.id.address_pca) + "|" + text(form, R.id.address_edit));
        assertEquals(2, ((Spinner) form.findViewById(R.id.nation_edit)).getSelectedItemPosition());
        assertEquals(4, ((Spinner) form.findViewById(R.id.service_num_sp)).getSelectedItemPosition());
        assertTrue(((CheckBox) form.findViewById(R.id.service_do_housework_chk)).isChecked());
        // In this mode the action bar item reads as a modify button.
        assertEquals(string(R.string.modify), text(form, R.id.custom_actionbar_menu_1));
        type(form, R.id.work_study_unit_edit, "Hospital");
        // Submitting a change closes the form and sets status 3 on both sides; the body then holds
        // the new unit while the untouched fields keep their stored values.
        form.findViewById(R.id.custom_actionbar_menu_1).performClick();
        assertTrue(Host.waitFor(form::isFinishing));
        assertEquals(3, Util.getPrefKeyValue("userStatus", -9));
        assertEquals(3, envoyStatus());
        org.json.JSONObject sent = application().getJSONObject("body");
        assertEquals("Hospital 2 1 Main Rd||Room 5", sent.getString("unit") + " " + sent.getInt("nation") + " " + sent.getString("fulladdress"));
    }

    @Test
    public void aFailedPhotoUploadLeavesNoPhotoToSubmit() throws Exception {
        Host.loginEnvoy(server, PHONE, 0);
        // No STATUS extra is passed, and the birthdate is typed straight into its field instead of
        // going through the picker.
        Activity form = Host.launch(intent(InputApplyDetailsActivity.class));
        Host.runClock(Duration.ofSeconds(1));
        type(form, R.id.real_name_edit, "Li Na");
        type(form, R.id.borndate, "1980-05-07");
        type(form, R.id.id_number_edit, "110101198005070021");
        pickPhoto(form, R.id.head_tip_rl);
        assertTrue(Host.waitFor(() -> string(R.string.upload_successfully).equals(Host.latestToast())));
        // A stale token makes the second upload fail after the first one succeeded.
        Util.setPrefKeyValue("use_token", "expired");
        pickPhoto(form, R.id.head_tip_rl);
        assertTrue(Host.waitFor(() -> string(R.string.upload_failure).equals(Host.latestToast())));
        // After the failed upload, submitting is refused with the please-upload-head toast, so the
        // earlier photo is not kept.
        form.findViewById(R.id.custom_actionbar_menu_1).performClick();
        assertEquals(string(R.string.please_upload_head), Host.latestToast());
    }

    // ---- training, exam, certificate ----

    @Test
    public void theTrainingMaterialLoadsPageByPageAndLeadsToTheExam() throws Exception {
        Host.loginEnvoy(server, PHONE, 2);
        server.training(op("content", "Wash your hands"));
        server.training(op("content", "Check the watch"));
        TrainListActivity train = (TrainListActivity) Host.launch(intent(TrainListActivity.class));
        Host.runClock(Duration.ofSeconds(1));
        // The first load shows both seeded entries.
        assertTrue(Host.waitFor(() -> Host.texts(train).contains("Check the watch")));
        server.training(op("content", "Call the guardian"));
        // An entry added after the first load appears only after a pull-to-refresh, and the
        // adapter then holds three entries, so the refresh added the new entry without repeating
        // the first two.
        train.mPullToRefreshListView.setRefreshing(true);
        assertTrue(Host.waitFor(() -> Host.texts(train).contains("Call the guardian")));
        assertEquals(3, train.mTaskAdapter.getCount());
        train.findViewById(R.id.custom_actionbar_menu_1).performClick();
        assertEquals(TrainCheckListActivity.class, Host.next().getClass());
        // With status 1 the exam menu is INVISIBLE, hidden while keeping its space.
        Util.setPrefKeyValue("userStatus", 1);
        Activity approved = Host.launch(intent(TrainListActivity.class));
        assertEquals(View.INVISIBLE, approved.findViewById(R.id.custom_actionbar_menu_1).getVisibility());
    }

    /** Answers question i of the exam: 1-based option numbers, ticked on its page. */
    private static void answer(TrainCheckListActivity exam, int i, int... options) {
        // Moves the pager without animation and idles so the page is bound, then ticks radio
        // buttons for type "1" or checkboxes otherwise; option o is taken at index o - 1.
        exam.mViewPager.setCurrentItem(i, false);
        Host.idle();
        TrainCheckView page = (TrainCheckView) exam.mPagerViewList.get(i);
        for (int o : options) {
            ("1".equals(page.mTrainCheck.type) ? new View[] {page.rbA, page.rbB, page.rbC, page.rbD} : page.chkArray)[o - 1].performClick();
        }
    }

    @Test
    public void theExamFailsBelowSixtyPercentAndPassesAtItToTheCertificate() throws Exception {
        Host.loginEnvoy(server, PHONE, 2);
        // Three single-choice questions with answers 1, 2 and 3, then two multiple-choice
        // questions with answers 1|3 and 2|4.
        for (String answer : new String[] {"1", "2", "3"}) server.question(op("type", "1", "title", "Q" + answer, "content", "A|B|C|D", "answer", answer));
        for (String answer : new String[] {"1|3", "2|4"}) server.question(op("type", "2", "title", "M" + answer, "content", "A|B|C|D", "answer", answer));
        TrainCheckListActivity exam = (TrainCheckListActivity) Host.launch(intent(TrainCheckListActivity.class));
        assertTrue(Host.waitFor(() -> exam.mPagerViewList.size() == 5));
        assertEquals(string(R.string.single_choice), ((TextView) exam.mPagerViewList.get(0).findViewById(R.id.problem_type)).getText().toString());
        // The answers score 2 of 5, which is 40 percent: the first question and the 2|4 question
        // are right, while the second, the third and the 1|3 question (only 1 ticked) are wrong.
        answer(exam, 0, 1);
        answer(exam, 1, 1);
        answer(exam, 2, 1);
        answer(exam, 3, 1);
        answer(exam, 4, 2, 4);
        // The title counts answered questions against the total, 5 of 5 since every page has a
        // tick.
        assertEquals(string(R.string.examine_done, 5, 5), exam.customTitle.getText().toString());
        exam.menuNext.performClick();
        assertEquals(string(R.string.examine_fail), Host.latestToast());
        assertEquals(2, envoyStatus());
        // Correcting the second question gives 3 of 5, exactly 60 percent, which must pass.
        answer(exam, 1, 2);
        String token = HealthDayApplication.token;
        // With the token replaced, the submission fails with the toast text "18" and starts
        // nothing; once the real token is back, the same answers go through.
        HealthDayApplication.token = "expired";
        exam.menuNext.performClick();
        assertTrue(Host.waitFor(() -> "18".equals(Host.latestToast())));
        assertNull(Host.next());
        HealthDayApplication.token = token;
        exam.menuNext.performClick();
        Activity certificate = Host.waitForNext();
        assertEquals(EnvoyCertificateActivity.class, certificate.getClass());
        // The certificate opens with JUMPTO "AA", and the server status becomes 3.
        assertEquals("AA", certificate.getIntent().getStringExtra("JUMPTO"));
        assertEquals(3, envoyStatus());
    }

    @Test
    public void aLargeQuestionBankIsCutToTenSingleAndFiveMultipleQuestions() throws Exception {
        Host.loginEnvoy(server, PHONE, 2);
        // Twelve single-choice and six multiple-choice questions are seeded, all with answer 1.
        for (int i = 0; i < 18; i++) server.question(op("type", i < 12 ? "1" : "2", "title", "Q" + i, "content", "A|B|C|D", "answer", "1"));
        TrainCheckListActivity exam = (TrainCheckListActivity) Host.launch(intent(TrainCheckListActivity.class));
        // The exam keeps 15 distinct questions, 10 of them single choice, so 5 of the 6
        // multiple-choice ones.
        assertTrue(Host.waitFor(() -> exam.trainCheckList.size() == 15));
        assertEquals(15, exam.trainCheckList.stream().map(q -> q.id).distinct().count());
        assertEquals(10, exam.trainCheckList.stream().filter(q -> q.type.equals("1")).count());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theApprovedEnvoysCertificateShowsTheNameAndNumberAndLeadsBackToTheTracker() throws Exception {
        Host.loginEnvoy(server, PHONE, 0);
        app(46, FORM);
        AccountInfo filledIn = new AccountInfo(); // the form saved on this phone, before the approval
        filledIn.setFullname("Li Na");
        filledIn.setHead("http://203.0.113.10/upload/p.jpeg");
        filledIn.saveAccountInfo();
        // The server approves the envoy with status 1 and an envoy id, after the form data was
        // already saved on the phone.
        server.review(op("envoy", PHONE, "status", 1, "envoyid", "EV-0042"));
        Util.setPrefKeyValue("userStatus", 1);
        Activity ftb = Host.launch(intent(FirstTimeBind.class));
        // The tracker fetches the envoy id into AccountInfo, which the certificate then shows.
        assertTrue(Host.waitFor(() -> "EV-0042".equals(new AccountInfo().getEnvoyid())));
        assertEquals(string(R.string.review_success), text(ftb, R.id.review_tip));
        ftb.findViewById(R.id.view_certificate).performClick();
        EnvoyCertificateActivity certificate = (EnvoyCertificateActivity) Host.next();
        assertEquals(string(R.string.congratulate_str, "Li Na"), certificate.mEnvoyCertificate.getCongratulateName());
        assertEquals(string(R.string.certificate_id_str, "EV-0042"), certificate.mEnvoyCertificate.getCertificateId());
        View drawn = certificate.mEnvoyCertificate;
        // Draws the certificate into a bitmap of its laid-out size; the NATIVE graphics mode makes
        // this real drawing.
        drawn.draw(new Canvas(Bitmap.createBitmap(drawn.getWidth(), drawn.getHeight(), Bitmap.Config.ARGB_8888)));
        certificate.findViewById(R.id.custom_actionbar_menu_1).performClick();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FirstTimeBind.class.getName(), back.getComponent().getClassName());
        // The menu restarts the tracker with CLEAR_TASK, checked by masking that single flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Launched with no extras, the certificate's back button only finishes it.
        Activity fromMine = Host.launch(intent(EnvoyCertificateActivity.class));
        fromMine.findViewById(R.id.custom_actionbar_back).performClick();
        assertTrue(fromMine.isFinishing());
    }

    // ---- service records, profile, bind intro ----

    @Test
    public void theEnvoysServiceRecordsAreListed() throws Exception {
        Host.loginEnvoy(server, PHONE, 1);
        server.service(op("envoy", PHONE, "content", "Visited Mr Wang"));
        server.service(op("envoy", PHONE, "content", "Measured blood pressure"));
        Activity list = Host.launch(intent(EnvoyServiceListActivity.class));
        Host.runClock(Duration.ofSeconds(1));
        // Both seeded service records appear in the list after the clock runs.
        assertTrue(Host.waitFor(() -> Host.texts(list).containsAll(java.util.List.of("Visited Mr Wang", "Measured blood pressure"))));
    }

    @Test
    public void editingTheProfileUploadsTheHeadSavesItAndShowsItAgain() throws Exception {
        Host.loginEnvoy(server, PHONE, 1);
        // External storage is mounted so the head image can be cached under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity edit = Host.launch(intent(InputAccountDetailsActivity.class));
        assertEquals(PHONE, text(edit, R.id.wearer_phone_edit));
        type(edit, R.id.wearer_name_edit, "Nana");
        type(edit, R.id.real_name_edit, "Li Na");
        pickPhoto(edit, R.id.wearer_head_img);
        // The upload toast is compared with literal text rather than with a string resource.
        assertTrue(Host.waitFor(() -> "上传成功".equals(Host.latestToast())));
        edit.findViewById(R.id.page_input_wearer_btn).performClick();
        assertTrue(Host.waitFor(() -> string(R.string.modify_success).equals(Host.latestToast())));
        AccountInfo saved = new AccountInfo();
        assertEquals("Nana Li Na", saved.getName() + " " + saved.getFullname());
        // The head is saved as a relative path that starts with "upload/".
        assertTrue(saved.getHead().startsWith("upload/"));
        // The reopened screen fills the name from the saved account and caches the head under
        // Watch/ on external storage, named by getAccountHeadName.
        File cached = new File(Environment.getExternalStorageDirectory(), "Watch/" + saved.getAccountHeadName());
        Activity again = Host.launch(intent(InputAccountDetailsActivity.class));
        assertEquals("Nana", text(again, R.id.wearer_name_edit));
        assertTrue(Host.waitFor(cached::exists));
    }

    @Test
    public void theBindIntroStartsNothing() throws Exception {
        Activity intro = Host.launch(intent(StartBindActivity.class));
        assertEquals(string(R.string.bind_title), text(intro, R.id.custom_actionbar_title));
        // The already-booted button starts no activity, and the back button finishes the intro.
        intro.findViewById(R.id.boot_already_btn).performClick();
        assertNull(Host.next());
        intro.findViewById(R.id.custom_actionbar_back).performClick();
        assertTrue(intro.isFinishing());
    }
}
