/*
 * Robolectric tests drive the web views of MainActivity and CranePanel by calling their
 * WebViewClients and JavaScript bridges directly. They check which links are rewritten and
 * reloaded in place, which start other activities, and which close the screen. Before each test,
 * the static pendingUrl fields are cleared and the shared HTTP client is sent to a dead loopback
 * port, so the main activity's start-up requests fail. main() waits for those failure dialogs
 * before a test uses the activity. tearDown restores a plain client and clears the statics again,
 * because both outlive a single test.
 */
package com.lanvedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.billing.HttpClientFactory;
import app.billing.JsBridge;
import app.billing.JsInterface;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testing.Loopback;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * Every link the tests feed in or expect starts with this base, so the assertions compare
     * exact strings built from it.
     */
    static final String HOST = "https://shop.example";

    @Before
    public void setUp() throws Exception {
        // pendingUrl is static and survives from one test to the next; a postback left by the
        // Amazon test would otherwise be opened by a later panel.
        MainActivity.pendingUrl = null;
        CranePanel.pendingUrl = null;
        // Binds a free port and closes it at once, so each request is refused and the app reports
        // that the server does not respond.
        Loopback.pointAtNothing();
    }

    @After
    public void tearDown() {
        MainActivity.pendingUrl = null;
        CranePanel.pendingUrl = null;
        // Replaces the loopback client that setUp installed in the shared static field.
        HttpClientFactory.client = new OkHttpClient();
    }

    /** MainActivity with its start-up requests answered by failure dialogs (both shown). */
    MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Loopback.waitUntil idles the main looper for up to ten seconds and fails the test if
        // fewer than two such alerts have appeared by then.
        Loopback.waitUntil(() -> Loopback.shown("The server does not respond.") >= 2);
        return a;
    }

    static ActivityController<CranePanel> panel(int camver) {
        // These extras are expected back in the play URL; with camver 1 it ends in crid=C5 and
        // then ssid=S9.
        Intent i = new Intent().putExtra("ssid", "S9").putExtra("crid", "C5").putExtra("camver", camver);
        return Robolectric.buildActivity(CranePanel.class, i).setup();
    }

    static WebViewClient client(WebView view) {
        // Returns the client the activity installed on the view, so its callbacks can run without
        // a real page load.
        return shadowOf(view).getWebViewClient();
    }

    static Intent started(Activity a) {
        // Each call pops one intent, and returns null once none are left.
        return shadowOf(a).getNextStartedActivity();
    }

    static String params(String lang, String afid, String uuid) {
        // For example, params("en", "AF", "U") gives "m=ap&l=en&afid=AF&uuid=U".
        return "m=ap&l=" + lang + "&afid=" + afid + "&uuid=" + uuid;
    }

    @Test
    public void mainPageRoutesLinksAndShowsThePage() {
        MainActivity a = main();
        WebView view = a.m_main_web_view;
        WebViewClient c = client(view);
        String url = HOST + "/mypage.php?a=1&" + params(a.m_loc.getLanguage(), a.m_appsFlyerUid, a.m_deviceInfo.getUuid());
        // An own-site link without the parameters is consumed and reloaded with them appended
        // after "&", since it already has a query.
        assertTrue(c.shouldOverrideUrlLoading(view, HOST + "/mypage.php?a=1"));
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // A link already carrying them is left to the view as it is (nothing loaded here).
        assertFalse(c.shouldOverrideUrlLoading(view, HOST + "/b.php?m=ap&uuid=U"));
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        // Set by hand because the failed start-up login left them empty; they travel as the ssid
        // and usertype extras.
        a.m_strSessionId = "S9";
        a.m_strUserType = "2";
        assertTrue(c.shouldOverrideUrlLoading(view, HOST + "/play.php?crid=C5"));
        Intent play = started(a);
        assertEquals(CranePanel.class.getName(), play.getComponent().getClassName());
        // play.php maps to camver 0, and play2.php to 1.
        assertEquals(0, play.getIntExtra("camver", -1));
        assertEquals("S9", play.getStringExtra("ssid"));
        assertEquals("C5", play.getStringExtra("crid"));
        assertEquals("2", play.getStringExtra("usertype"));
        c.shouldOverrideUrlLoading(view, HOST + "/play2.php?crid=C6");
        Intent play2 = started(a);
        assertEquals(1, play2.getIntExtra("camver", -1));
        assertEquals("C6", play2.getStringExtra("crid"));

        // A finished page switches to the p_webview screen and hides the progress dialog.
        c.onPageFinished(view, url);
        assertEquals("p_webview", Loopback.screen(a));
        assertFalse(a.progressDialog.isShowing());
    }

    @Test
    public void panelLoadsItsPlayPageAndBackLeavesThePageThenThePanel() {
        CranePanel p = panel(1).get();
        String uuid = p.deviceIdentity.getUuid();
        // The panel built its own play2 URL, with the query ordered m, l, crid, uuid, ssid.
        assertEquals(HOST + "/play2.php?m=ap&l=" + p.locale.getLanguage() + "&crid=C5&uuid=" + uuid + "&ssid=S9",
                shadowOf(p.webView).getLastLoadedUrl());
        // The page went on to a second page (Robolectric's view keeps history only when told).
        shadowOf(p.webView).pushEntryToHistory(shadowOf(p.webView).getLastLoadedUrl());
        shadowOf(p.webView).pushEntryToHistory(HOST + "/play2.php?page=2");
        // With one step of history, the first back press goes back in the view; the second finds
        // nothing to go back to and finishes the panel.
        p.onBackPressed();
        assertEquals(1, shadowOf(p.webView).getGoBackInvocations());
        assertFalse(p.isFinishing());
        p.onBackPressed();
        assertTrue(p.isFinishing());
    }

    @Test
    public void amazonReturnLeavesThePostbackForTheNextPanelResume() {
        // The return link hands its alid and session id on; the postback adds the uuid stored in
        // default preferences.
        Uri back = Uri.parse(HOST + "/amazon/return.php?alid=A1&amazonCheckoutSessionId=S1");
        Amazon amazon = Robolectric.buildActivity(Amazon.class, new Intent(Intent.ACTION_VIEW, back)).setup().get();
        String postback = HOST + "/amazon/postback.php?alid=A1&uuid="
                + PreferenceManager.getDefaultSharedPreferences(amazon).getString("uuid", null) + "&amazonCheckoutSessionId=S1";
        assertTrue(amazon.isFinishing());
        assertEquals(postback, MainActivity.pendingUrl);
        assertEquals(postback, CranePanel.pendingUrl);

        ActivityController<CranePanel> pc = panel(0);
        CranePanel p = pc.get();
        assertTrue(shadowOf(p.webView).getLastLoadedUrl().startsWith(HOST + "/play.php?m=ap&"));
        // On start the new panel opens the pending postback in Chrome and clears MainActivity's
        // copy too; pausing and resuming afterwards starts nothing, so it is used only once.
        Intent tab = started(p);
        assertEquals("com.android.chrome", tab.getPackage());
        assertEquals(postback, tab.getDataString());
        assertNull(MainActivity.pendingUrl);
        pc.pause().resume();
        assertNull(started(p));
    }

    @Test
    public void panelBridgeKeepsSettingsTokenAndCloses() {
        CranePanel p = panel(0).get();
        // The bridge is registered under the name jsiX.
        JsBridge js = (JsBridge) shadowOf(p.webView).getJavascriptInterface("jsiX");
        // A sum of 3 means light, sound and vibe each start at 1.
        assertEquals(3, js.getLight() + js.getSound() + js.getVibe());
        js.setLight(0);
        js.setSound(0);
        js.setVibe(0);
        assertEquals(0, js.getLight() + js.getSound() + js.getVibe());
        // Each setter also writes its preference, so vibe 0 is stored as apprefs_vibe false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(p).getBoolean("apprefs_vibe", true));
        js.setToken("T7");
        assertTrue(client(p.webView).shouldOverrideUrlLoading(p.webView, HOST + "/amazon/amzstart.php?x=1"));
        // The stored token rides after the usual parameters as rc.
        assertEquals(HOST + "/amazon/amzstart.php?x=1&" + params(p.locale.getLanguage(), p.appsFlyerUid,
                p.deviceIdentity.getUuid()) + "&rc=T7", started(p).getDataString());
        js.closeWindow();
        assertTrue(p.isFinishing());
    }

    @Test
    public void mainPageBridgeKeepsSettingsTokenAndAsksToQuit() {
        MainActivity a = main();
        JsInterface js = (JsInterface) shadowOf(a.m_main_web_view).getJavascriptInterface("jsiX");
        assertEquals(3, js.getLight() + js.getSound() + js.getVibe());
        js.setLight(0);
        js.setSound(0);
        js.setVibe(0);
        assertEquals(0, js.getLight() + js.getSound() + js.getVibe());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("apprefs_light", true));
        js.setToken("T8");
        client(a.m_main_web_view).shouldOverrideUrlLoading(a.m_main_web_view, HOST + "/amazon/amzstart.php?x=1");
        assertTrue(started(a).getDataString().endsWith("&rc=T8"));
        js.closeWindow();
        // On the main page, closeWindow asks before quitting instead of finishing.
        Loopback.waitForDialog("Quit the application?");
        assertFalse(a.isFinishing());
    }

    @Test
    public void linksOpenInTheTabLoadInTheViewOrClose() {
        MainActivity a = main();
        WebView view = a.m_main_web_view;
        client(view).shouldOverrideUrlLoading(view, HOST + "/news/1.html");
        // News links open outside with target=blank appended.
        assertEquals(HOST + "/news/1.html?target=blank", started(a).getDataString());
        client(view).shouldOverrideUrlLoading(view, HOST + "/paypal/fraudnet_1.php?a=1");
        Intent fraudnet = started(a);
        assertTrue(fraudnet.getDataString().startsWith(HOST + "/paypal/fraudnet_1.php?a=1&m=ap&"));
        // Fraudnet pages open outside, with the parameters added and the retain-in-recents flag
        // set.
        assertTrue((fraudnet.getFlags() & Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS) != 0);
        client(view).shouldOverrideUrlLoading(view, "https://www.paypal.com/x");
        // PayPal's own host stays in the view, while an unknown host opens outside unchanged.
        assertEquals("https://www.paypal.com/x", shadowOf(view).getLastLoadedUrl());
        client(view).shouldOverrideUrlLoading(view, "https://other.example/y");
        assertEquals("https://other.example/y", started(a).getDataString());

        CranePanel p = panel(0).get();
        // The site's index page closes the panel.
        assertTrue(client(p.webView).shouldOverrideUrlLoading(p.webView, HOST + "/index.php?a=1"));
        assertTrue(p.isFinishing());

        // Terms page: links are blocked, a finished page dismisses the progress.
        WebView terms = a.m_terms_web_view;
        a.progressDialog.show();
        // The terms view consumes every link and loads nothing.
        assertTrue(client(terms).shouldOverrideUrlLoading(terms, HOST + "/kiyaku2.php"));
        assertNull(shadowOf(terms).getLastLoadedUrl());
        client(terms).onPageFinished(terms, HOST + "/kiyaku.php");
        assertFalse(a.progressDialog.isShowing());
    }

    /** Mail, PDF and short links on a page's own client; mode names the client. */
    static void mailPdfAndShortLinks(Activity a, WebView view, String mode) {
        WebViewClient c = client(view);
        // The mode labels the assertion, so a failure shows which client broke.
        assertTrue(mode, c.shouldOverrideUrlLoading(view, "mailto:help@shop.example"));
        Intent mail = started(a);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@shop.example", mail.getDataString());
        c.shouldOverrideUrlLoading(view, "tel:1");
        // Drains the tel intent so that the PDF intent comes next.
        started(a);
        assertTrue(c.shouldOverrideUrlLoading(view, HOST + "/manual/guide.pdf"));
        Intent pdf = started(a);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        // PDF links open outside with the parameters added.
        assertTrue(mode, pdf.getDataString().startsWith(HOST + "/manual/guide.pdf?m=ap&"));
    }

    @Test
    public void mainPageOpensMailAndPdfLinksOutside() {
        MainActivity a = main();
        mailPdfAndShortLinks(a, a.m_main_web_view, "main");
    }

    @Test
    public void panelOpensMailAndPdfLinksAndFollowsItsOwnScheme() {
        CranePanel p = panel(0).get();
        mailPdfAndShortLinks(p, p.webView, "panel");
        // The app's own scheme, crane, loads the url_play2 page with the given crid put before the
        // parameters.
        assertTrue(client(p.webView).shouldOverrideUrlLoading(p.webView, "lanvedor://crane?crid=5"));
        String play = shadowOf(p.webView).getLastLoadedUrl();
        assertTrue(play, play.startsWith(p.getString(R.string.url_play2) + "?crid=5&m=ap&"));
        assertFalse(p.isFinishing());
        // The main link of the scheme closes the panel.
        assertTrue(client(p.webView).shouldOverrideUrlLoading(p.webView, "lanvedor://main"));
        assertTrue(p.isFinishing());
    }
}
