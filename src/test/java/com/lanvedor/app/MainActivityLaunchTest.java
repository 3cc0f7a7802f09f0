/*
 * Robolectric tests for MainActivity's launch against a local GameServer started by Loopback. A
 * new device moves from the splash screen to the first registration screen with the country list
 * loaded. A registered device loads the start page with its session. Server messages, a moved
 * site, an unsubscribed device, missing or unreadable replies and a pending external url each lead
 * to the dialog, screen or started activity checked here. Loopback.screen names the visible
 * screen, and shown counts how often a text was displayed. tearDown clears the static client and
 * both pending urls, which would otherwise carry into the next test.
 */
package com.lanvedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Loopback.shown;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import app.billing.HttpClientFactory;
import app.device.DeviceIdentity;

import backend.GameServer;

import java.util.Locale;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import testing.Loopback;

@RunWith(RobolectricTestRunner.class)
public class MainActivityLaunchTest {
    private GameServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        HttpClientFactory.client = new OkHttpClient();
        MainActivity.pendingUrl = null;
        CranePanel.pendingUrl = null;
    }

    private static String uuid() {
        // DeviceIdentity built with argument 11, as the app code builds it, so this uuid matches
        // the keys the server files this install under.
        return new DeviceIdentity(RuntimeEnvironment.getApplication(), 11).getUuid();
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private long checklogins() {
        // Requests are kept as path, space, body, so counting the path prefix gives the number of
        // login checks made so far.
        return server.requests.stream().filter(r -> r.startsWith("/api/checklogin.php ")).count();
    }

    private static void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, so the next assertion sees its
        // effect.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newDeviceShowsSplashThenCountriesAndRegistration() {
        server = Loopback.startServer();
        // Only create() runs at first, so the splash screen can be checked before the later
        // lifecycle steps move on.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity a = controller.get();
        assertEquals("p_splash", Loopback.screen(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.p_splash).getVisibility());
        // The remaining lifecycle steps; after them the default notification channel is expected
        // to exist with the name News.
        controller.start().postCreate(null).resume().visible();
        assertEquals("News", a.getSystemService(NotificationManager.class)
                .getNotificationChannel(a.getString(R.string.default_notification_channel_id)).getName());

        Spinner regions = a.findViewById(R.id.reg_regn);
        // The countries and login replies arrive on other threads, so the test polls until both
        // the screen and the spinner adapter are ready.
        Loopback.waitUntil(() -> "p_reg1".equals(Loopback.screen(a)) && regions.getAdapter() != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.p_reg1).getVisibility());
        // Six entries with Japan at position 1; m_choice_label and m_choice_value hold the name
        // and value for that same position, here Japan and 81.
        assertEquals(6, regions.getAdapter().getCount());
        assertEquals("Japan", regions.getAdapter().getItem(1));
        assertEquals("Japan", a.m_choice_label[1]);
        assertEquals("81", a.m_choice_value[1]);
        // The countries request sends the device locale's language under key l.
        assertTrue(server.requests.contains("/api/countries.php {\"l\":\"" + Locale.getDefault().getLanguage() + "\"}"));
        // Exactly one login check is expected on a normal launch; the unsubscribed test below
        // expects two.
        assertEquals(1, checklogins());
        assertEquals(2, server.devices.get(a.m_deviceInfo.getUuid()).optInt("v"));
    }

    @Test
    public void registeredDeviceLoadsStartPageWithSession() {
        server = Loopback.startServer();
        GameServer.Account account = new GameServer.Account();
        account.userid = "1001";
        // A profile with a userid for this uuid makes the login check treat the install as
        // registered.
        server.profiles.put(uuid(), account);
        MainActivity a = launch();
        Loopback.waitUntil(() -> shadowOf(a.m_main_web_view).getLastLoadedUrl() != null);

        String ssid = server.sessions.get(uuid());
        // Expected url: url_start plus m=ap, the locale language, the AppsFlyer id, the uuid and
        // the session id the server issued for this uuid.
        assertEquals(a.getString(R.string.url_start) + "?m=ap&l=" + a.m_loc.getLanguage() + "&afid="
                + a.m_appsFlyerUid + "&uuid=" + uuid() + "&ssid=" + ssid, shadowOf(a.m_main_web_view).getLastLoadedUrl());
        assertEquals(ssid, a.m_strSessionId);
        // For this registered account the app is expected to store user type 1.
        assertEquals("1", a.m_strUserType);
    }

    @Test
    public void serverMessageIsShown() {
        server = Loopback.startServer();
        // svrmsg should come back in the login reply and be shown in a dialog.
        server.svrmsg = "Maintenance tonight";
        launch();
        Loopback.waitForDialog("Maintenance tonight");
    }

    @Test
    public void loginReplyWithoutServerMessageShowsServerErrorAndGoesOn() {
        server = Loopback.startServer();
        GameServer.Account account = new GameServer.Account();
        account.userid = "1001";
        server.profiles.put(uuid(), account);
        // With svrmsg null the reply has no server message, so the server error is shown once and
        // the start page still loads.
        server.svrmsg = null;
        MainActivity a = launch();
        Loopback.waitUntil(() -> shadowOf(a.m_main_web_view).getLastLoadedUrl() != null);
        assertEquals(1, shown(a.getString(R.string.am_servererr)));
    }

    @Test
    public void altersiteOpensAlternateUrlAndFinishes() {
        server = Loopback.startServer();
        server.altmsg = "We moved";
        server.alturl = "https://other.example/crane";
        MainActivity a = launch();
        Loopback.waitForDialog("We moved");
        // Confirming the moved-site dialog opens alturl with ACTION_VIEW and finishes the
        // activity.
        clickPositive();

        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://other.example/crane", opened.getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void unsubscribedDeviceReturnsAndChecksLoginAgain() {
        server = Loopback.startServer();
        // The server reports this uuid as unsubscribed, so the app stays on the splash screen
        // until the dialog is confirmed.
        server.markUnsubscribed(uuid());
        MainActivity a = launch();
        Loopback.waitForDialog(a.getString(R.string.am_unsubscribed));
        assertEquals("p_splash", Loopback.screen(a));
        clickPositive();

        Loopback.waitUntil(() -> "p_reg1".equals(Loopback.screen(a)));
        // Confirming sends return.php with the uuid and the token the server holds, then a second
        // login check, which ends on p_reg1.
        assertTrue(server.requests.contains("/api/return.php {\"uuid\":\"" + uuid() + "\",\"devid\":\""
                + server.tokens.get(uuid()) + "\"}"));
        assertEquals(2, checklogins());
    }

    @Test
    public void noReplyShowsNoResponseForCountriesAndLoginCheck() throws Exception {
        // With no server reachable, both the countries call and the login check fail, so the
        // no-response text is shown twice.
        Loopback.pointAtNothing();
        MainActivity a = launch();
        String text = a.getString(R.string.am_servernoresponse);
        Loopback.waitUntil(() -> shown(text) == 2);
    }

    @Test
    public void unreadableReplyShowsServerError() {
        // Both the countries call and the login check get it: each shows the server error.
        Loopback.replyWith("<html>");
        MainActivity a = launch();
        String text = a.getString(R.string.am_servererr);
        Loopback.waitUntil(() -> shown(text) == 2);
    }

    @Test
    public void countriesWithoutListShowApplicationErrorOnReg4a() {
        // Every reply is this JSON, which carries no country list; the activity is expected to go
        // to p_reg4a with the application error shown once.
        Loopback.replyWith("{\"status\":\"ERROR\"}");
        MainActivity a = launch();
        String text = a.getString(R.string.am_applicationerror);
        Loopback.waitUntil(() -> "p_reg4a".equals(Loopback.screen(a)) && shown(text) == 1);
    }

    @Test
    public void pendingUrlOpensInChromeOnResumeAndIsCleared() {
        server = Loopback.startServer();
        // Both static fields hold the same url. On launch it opens in Chrome, both fields are
        // cleared, and registration then goes on as usual.
        MainActivity.pendingUrl = "https://shop.example/amazon/return";
        CranePanel.pendingUrl = "https://shop.example/amazon/return";
        MainActivity a = launch();

        Intent opened = shadowOf(a).getNextStartedActivity();
        // The package pins the view intent to Chrome rather than letting the system choose a
        // browser.
        assertEquals("com.android.chrome", opened.getPackage());
        assertEquals("https://shop.example/amazon/return", opened.getDataString());
        assertNull(MainActivity.pendingUrl);
        assertNull(CranePanel.pendingUrl);
        Loopback.waitUntil(() -> "p_reg1".equals(Loopback.screen(a)));
    }
}
