/*
 * Robolectric tests for the registration screens MainActivity shows on a new device. Each test
 * starts on p_reg1 with the country spinner filled, then drives buttons, fields and dialogs. It
 * checks screen names, the request bodies the local GameServer received, dialog texts and the
 * start page load. Covered paths are new registration, refusal without agreement, the first failed
 * form rule, birthday parsing, a taken nickname, mail login with a mailed password, takeover by
 * mail and password, Google sign-in, back navigation and the terms screen. Replies arrive on other
 * threads, so helpers poll for requests and page loads.
 */
package com.lanvedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Loopback.dialogText;
import static testing.Loopback.screen;
import static testing.Loopback.waitForDialog;
import static testing.Loopback.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import app.billing.HttpClientFactory;
import app.billing.RegistrationForm;

import backend.GameServer;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import testing.Loopback;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private GameServer server;
    private MainActivity act;

    @Before
    public void setUp() {
        // The static field could still hold a url from another test; MainActivityLaunchTest shows
        // such a url opening in Chrome on launch.
        MainActivity.pendingUrl = null;
        // Cleared so the events list reflects only this test; the new-registration test reads
        // index 0.
        AppsFlyerLib.getInstance().events.clear();
        server = Loopback.startServer();
        // setup() runs the lifecycle to resume, which starts the login check and the countries
        // call.
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new device: the login check answers usertype 0, and the country list fills the spinner.
        waitUntil(() -> "p_reg1".equals(screen(act)) && spinner().getAdapter() != null);
    }

    @After
    public void tearDown() {
        server.stop();
        HttpClientFactory.client = new OkHttpClient();
    }

    private Spinner spinner() {
        return act.findViewById(R.id.reg_regn);
    }

    private void click(int id) {
        act.findViewById(id).performClick();
        // Runs what the click posted to the main looper before the next check.
        ShadowLooper.idleMainLooper();
    }

    private void type(int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    /**
     * country is a spinner position. u18 is the id of a radio button to check, or 0 to clear the
     * whole group.
     */
    private void fill(String nickname, int country, int u18, String birthday) {
        type(R.id.reg_nickname, nickname);
        spinner().setSelection(country);
        if (u18 != 0) {
            ((RadioButton) act.findViewById(u18)).setChecked(true);
        } else {
            ((RadioGroup) act.findViewById(R.id.reg_u18)).clearCheck();
        }
        type(R.id.reg_birthday, birthday);
    }

    private void agreeAnd(int button) {
        ((CheckBox) act.findViewById(R.id.reg_agree)).setChecked(true);
        click(button);
    }

    /** The body of the last request to path, once it arrived. */
    private JSONObject sent(String path) throws Exception {
        waitUntil(() -> last(path) != null);
        // Skips the path and its trailing space, leaving the JSON body.
        return new JSONObject(last(path).substring(path.length() + 1));
    }

    private String last(String path) {
        String found = null;
        // Copied first because the server may add requests while the list is walked; the loop
        // keeps the last match, so repeated requests give the newest body.
        for (String r : new ArrayList<>(server.requests)) {
            found = r.startsWith(path + " ") ? r : found;
        }
        return found;
    }

    private String startUrl() {
        String uuid = act.m_deviceInfo.getUuid();
        // Unlike the launch url of a registered device, the url after registration carries only m,
        // uuid and ssid.
        return act.getString(R.string.url_start) + "?m=ap&uuid=" + uuid + "&ssid=" + server.sessions.get(uuid);
    }

    private void waitForStartPage() {
        waitUntil(() -> startUrl().equals(shadowOf(act.m_main_web_view).getLastLoadedUrl()));
    }

    private void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newDeviceRegistersProfileAndOpensStartPage() throws Exception {
        ((CheckBox) act.findViewById(R.id.reg_agree)).setChecked(true);
        // Position 1 is Japan with value 81, as the launch test shows. With u18no and an empty
        // birthday, the request is expected to send 1970-01-01.
        fill("Crane", 1, R.id.reg_u18no, "");
        click(R.id.reg_next);

        assertEquals("p_reg2", screen(act));
        // Next on a valid form shows the terms page with an OK button instead of registering at
        // once.
        assertEquals(act.getString(R.string.url_kiyaku) + "?m=ap", shadowOf(act.m_terms_web_view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, act.findViewById(R.id.reg_ok).getVisibility());

        click(R.id.reg_ok);
        JSONObject body = sent("/api/regist.php");
        assertEquals(act.m_deviceInfo.getUuid(), body.getString("uuid"));
        assertEquals("Crane", body.getString("nickname"));
        assertEquals("81", body.getString("country"));
        assertEquals("1970-01-01", body.getString("birthday"));
        // This only sees the load request. Robolectric's WebView loads nothing, so the page finish
        // is delivered by hand below.
        waitForStartPage();
        // The page's load ends as a WebView's would: the start page's screen shows.
        shadowOf(act.m_main_web_view).getWebViewClient().onPageFinished(act.m_main_web_view, startUrl());
        assertEquals("p_webview", screen(act));
        assertEquals("af_complete_registration", AppsFlyerLib.getInstance().events.get(0).getKey());
    }

    @Test
    public void registrationAndMailLoginAreRefusedWithoutAgreement() {
        click(R.id.reg_newregist);
        assertEquals(act.getString(R.string.regerr_agree), dialogText());
        // Kept so the test can show that the second refusal opens a new dialog rather than reusing
        // this one.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        click(R.id.reg_maillogin);
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(act.getString(R.string.regerr_agree), dialogText());
        assertEquals("p_reg1", screen(act));
    }

    @Test
    public void nextShowsTheFirstFailedRule() {
        int max = act.getResources().getInteger(R.integer.nickname_max);
        // Each row gives nickname, spinner position, radio id or 0, birthday and expected error.
        // Every earlier rule passes, so only one fails: spaces only, max + 1 characters, position
        // 0, no radio checked, then a seven-digit birthday with u18yes.
        Object[][] cases = {
                {"   ", 1, R.id.reg_u18no, "", R.string.regerr_nickname},
                {"x".repeat(max + 1), 1, R.id.reg_u18no, "", R.string.regerr_nicktoolong},
                {"Crane", 0, R.id.reg_u18no, "", R.string.regerr_country},
                {"Crane", 1, 0, "", R.string.regerr_nou18},
                {"Crane", 1, R.id.reg_u18yes, "2010131", R.string.regerr_birthday},
        };
        for (Object[] c : cases) {
            // fill sets all four inputs, so values from the previous row do not carry over.
            fill((String) c[0], (Integer) c[1], (Integer) c[2], (String) c[3]);
            click(R.id.reg_next);
            assertEquals(act.getString((Integer) c[4]), dialogText());
            assertEquals("p_reg1", screen(act));
        }
    }

    @Test
    public void parseBirthdayAcceptsOnlyRealEightDigitDates() {
        // 2004 is a leap year, so 20040229 becomes 2004/02/29. 2005 is not, so Feb 29 is refused,
        // and seven digits are refused outright.
        assertEquals("2004/02/29", RegistrationForm.parseBirthday("20040229"));
        assertNull(RegistrationForm.parseBirthday("20050229"));
        assertNull(RegistrationForm.parseBirthday("2004229"));
    }

    @Test
    public void takenNicknameShowsDuplicateUser() {
        // The nickname is already in the server's map, so the duplicate-user dialog appears and no
        // profile is stored.
        server.nicknames.put("Taken", new GameServer.Account());
        fill("Taken", 2, R.id.reg_u18no, "");
        click(R.id.reg_next);
        click(R.id.reg_ok);
        waitForDialog(act.getString(R.string.regerr_duplicateuser));
        assertTrue(server.profiles.isEmpty());
    }

    @Test
    public void mailLoginWithMailedPasswordOpensStartPage() throws Exception {
        GameServer.Account account = new GameServer.Account();
        account.mail = "pat@example.com";
        server.mails.put(account.mail, account);
        agreeAnd(R.id.reg_maillogin);
        assertEquals("p_reg3", screen(act));

        // Two @ signs make the address invalid, so the bad-address dialog is shown.
        type(R.id.reg_authmail, "pat@example@com");
        click(R.id.reg_gloginfrommail);
        assertEquals(act.getString(R.string.regerr_badmailaddress), dialogText());

        type(R.id.reg_authmail, "pat@example.com");
        click(R.id.reg_gloginfrommail);
        assertEquals("p_reg4b", screen(act));
        // The server keeps the mailed password in its passwords map, which the next step types
        // back.
        waitForDialog(act.getString(R.string.regmsg_passwordsent));
        assertEquals("pat@example.com", sent("/api/passrequest.php").getString("mailadd"));

        type(R.id.reg_authpass, server.passwords.get("pat@example.com"));
        click(R.id.reg_doauthpass);
        assertEquals(server.passwords.get("pat@example.com"), sent("/api/passauth.php").getString("pass"));
        // After passauth, a glogreg request sends the mail address together with this device's
        // uuid.
        JSONObject glogreg = sent("/api/glogreg.php");
        assertEquals("pat@example.com", glogreg.getString("mailadd"));
        assertEquals(act.m_deviceInfo.getUuid(), glogreg.getString("uuid"));
        waitForStartPage();
        assertEquals("p_webview", screen(act));
    }

    @Test
    public void takeoverNeedsMailThenSendsMailAndPassword() throws Exception {
        GameServer.Account account = new GameServer.Account();
        server.mails.put("old@example.com", account);
        server.passwords.put("old@example.com", "pw42");
        // With both fields empty, the takeover button only shows the mail-address error.
        click(R.id.reg_frommail);
        assertEquals(act.getString(R.string.regerr_mailaddress), dialogText());

        type(R.id.reg_mailaddress, "old@example.com");
        type(R.id.reg_password, "pw42");
        click(R.id.reg_frommail);
        JSONObject body = sent("/api/takeover.php");
        assertEquals(act.m_deviceInfo.getUuid(), body.getString("uuid"));
        assertEquals("old@example.com", body.getString("mailtext"));
        assertEquals("pw42", body.getString("passtext"));
        waitForStartPage();
    }

    @Test
    public void googleSignInFromMailLoginScreenSendsAccountMailOrShowsTakeover() throws Exception {
        agreeAnd(R.id.reg_maillogin);
        click(R.id.reg_googlelogin);
        // The sign-in intent is started for a result with request code 9001.
        ShadowActivity.IntentForResult signIn = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);

        // A cancelled result carrying status 12501 leaves the activity on p_reg4a.
        shadowOf(act).receiveResult(signIn.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertEquals("p_reg4a", screen(act));

        Intent data = new Intent().putExtra("googleSignInAccount", new GoogleSignInAccount("g@example.com", "G"));
        shadowOf(act).receiveResult(signIn.intent, Activity.RESULT_OK, data);
        // The result handler posts its work to the main looper; idling runs it before the test
        // waits for glogreg.
        ShadowLooper.idleMainLooper();
        assertEquals("g@example.com", sent("/api/glogreg.php").getString("mailadd"));
        waitForStartPage();
    }

    @Test
    public void backReturnsToFirstScreenThenQuits() {
        agreeAnd(R.id.reg_maillogin);
        // Back from p_reg3 returns to p_reg1; a second back on p_reg1 asks whether to quit.
        act.onBackPressed();
        assertEquals("p_reg1", screen(act));

        act.onBackPressed();
        assertEquals(act.getString(R.string.am_finishapplication), dialogText());
        // Confirming quit stores userrecognition as true in the default preferences and finishes
        // the activity.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(act).getBoolean("userrecognition", false));
        assertTrue(act.isFinishing());
    }

    @Test
    public void termsLinkShowsCloseAndNgQuits() {
        // The terms link opens the same terms page as Next, but with Close shown and OK gone; NG
        // then finishes the activity.
        click(R.id.reg_terms);
        assertEquals("p_reg2", screen(act));
        assertEquals(act.getString(R.string.url_kiyaku) + "?m=ap", shadowOf(act.m_terms_web_view).getLastLoadedUrl());
        assertEquals(View.VISIBLE, act.findViewById(R.id.reg_close).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.reg_ok).getVisibility());
        click(R.id.reg_ng);
        assertTrue(act.isFinishing());
    }
}
