/*
 * Robolectric tests for coin purchases made through the page bridge of CranePanel and
 * MainActivity. PlayBillingConnection is given one product and recorded purchases, and chargeCoin
 * is called as a page would call it. The tests then check the upload to googlepurchase.php, the
 * server's points, the consumelog table, the page refresh and the AppsFlyer af_purchase event.
 * Other tests cover billing result codes, a closed billing connection, unknown products, pending
 * purchases, no server reply, retry delays and the purge of old rows. setUp and tearDown reset the
 * static billing state, the events, the client and the pending urls, so purchases do not leak
 * between tests.
 */
package com.lanvedor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.Loopback.dialogText;
import static testing.Loopback.shown;
import static testing.Loopback.waitForDialog;
import static testing.Loopback.waitUntil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;

import app.billing.ConsumeLogDbHelper;
import app.billing.HttpClientFactory;
import app.billing.JsBridge;
import app.billing.JsInterface;
import app.device.DeviceIdentity;

import backend.GameServer;

import billing.BillingResult;
import billing.PlayBillingConnection;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;

import java.time.Duration;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testing.Loopback;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * The only product registered in setUp; every purchase made by buy names it.
     */
    static final String SKU = "coin120";
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86400000.
     */
    static final long DAY = 86400000L;
    GameServer server;
    /**
     * Events logged on the shared AppsFlyerLib instance, which outlives a single test, so setUp
     * clears them.
     */
    List events = AppsFlyerLib.getInstance().events;

    @Before
    public void setUp() {
        PlayBillingConnection.reset();
        events.clear();
        server = Loopback.startServer();
        // price_amount_micros 120000000 is 120 JPY, the revenue the af_purchase check expects.
        PlayBillingConnection.registerProduct(new SkuDetails("{\"productId\":\"" + SKU
                + "\",\"description\":\"120 coins\",\"price_amount_micros\":120000000,\"price_currency_code\":\"JPY\"}"));
    }

    @After
    public void tearDown() {
        server.stop();
        PlayBillingConnection.reset();
        HttpClientFactory.client = new OkHttpClient();
        CranePanel.pendingUrl = null;
        MainActivity.pendingUrl = null;
    }

    /**
     * Records a purchase of SKU with the given token and purchaseState for chargeCoin to find. It
     * returns the exact JSON, which the upload must carry unchanged. The tests use state 1 for a
     * completed purchase and 2 for a pending one.
     */
    static String buy(String token, int state) {
        String json = "{\"packageName\":\"com.lanvedor.app\",\"orderId\":\"GPA." + token + "\",\"purchaseToken\":\""
                + token + "\",\"purchaseState\":" + state + ",\"productIds\":[\"" + SKU + "\"]}";
        PlayBillingConnection.recordPurchase(new Purchase(json, "sig-" + token));
        return json;
    }

    /**
     * Inserts a consumelog row directly, so a test can start with a token already logged. xtmills
     * is the row's time in milliseconds, which the purge test sets around the three-day limit.
     */
    static void seed(Context context, String token, int rstate, int pstate, long xtmills) {
        ContentValues v = new ContentValues();
        v.put("productid", SKU);
        v.put("ptoken", token);
        v.put("rescode", 0);
        v.put("rstate", rstate);
        v.put("pstate", pstate);
        v.put("xtmills", xtmills);
        SQLiteDatabase db = new ConsumeLogDbHelper(context).getWritableDatabase();
        db.insert("consumelog", null, v);
        db.close();
    }

    /** consumelog rows as "ptoken:rstate:pstate". */
    static List<String> rows(Context context) {
        SQLiteDatabase db = new ConsumeLogDbHelper(context).getWritableDatabase();
        // Ordered by _id so the list follows insertion order.
        Cursor c = db.query("consumelog", null, null, null, null, null, "_id");
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            out.add(c.getString(c.getColumnIndex("ptoken")) + ":" + c.getInt(c.getColumnIndex("rstate")) + ":"
                    + c.getInt(c.getColumnIndex("pstate")));
        }
        c.close();
        db.close();
        return out;
    }

    static CranePanel panel() {
        return Robolectric.buildActivity(CranePanel.class).setup().get();
    }

    static JsBridge bridge(CranePanel p) {
        // The object the panel registered on its WebView under the name jsiX, which pages call.
        return (JsBridge) shadowOf(p.webView).getJavascriptInterface("jsiX");
    }

    static String lastUrl(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    JSONObject upload() throws Exception {
        for (String r : server.requests) {
            if (r.startsWith("/api/googlepurchase.php ")) {
                // The JSON body starts after the first space that follows the path.
                return new JSONObject(r.substring(r.indexOf(' ') + 1));
            }
        }
        return null;
    }

    /** Upload seen, row deleted, points refreshed on the page, af_purchase logged with the price. */
    void assertUploaded(Context context, WebView page, String json) throws Exception {
        // Waits for the first event; the checks below assume the upload, row removal and page
        // refresh are done by then.
        waitUntil(() -> !events.isEmpty());
        JSONObject sent = upload();
        assertEquals("1", sent.getString("payload"));
        assertEquals(json, sent.getString("itempurchase"));
        assertEquals("0", sent.getString("googleappstatus"));
        // Only the price fields of the SkuDetails are expected in itemdetail, not its id or
        // description.
        assertEquals("{\"price_amount_micros\":120000000,\"price_currency_code\":\"JPY\"}", sent.getString("itemdetail"));
        String uuid = new DeviceIdentity(context, 11).getUuid();
        assertEquals(uuid, sent.getString("serial"));
        assertEquals(120L, server.pointsOf(uuid));
        // A purchase that has been uploaded leaves no consumelog row behind.
        assertEquals(List.of(), rows(context));
        assertEquals("javascript:refreshPoints();", lastUrl(page));
        // Revenue is 120000000 micros / 1000000 = 120.0 as a float, with the currency taken from
        // the SkuDetails.
        assertEquals(new SimpleEntry<>("af_purchase", Map.of("af_revenue", 120.0f, "af_currency", "JPY")),
                events.get(0));
    }

    @Test
    public void panelChargeCoinBuysConsumesAndUploads() throws Exception {
        CranePanel p = panel();
        String json = buy("tok1", 1);
        bridge(p).chargeCoin(SKU);
        assertUploaded(p, p.webView, json);
    }

    @Test
    public void mainPageChargeCoinBuysConsumesAndUploads() throws Exception {
        GameServer.Account acc = new GameServer.Account();
        acc.userid = "1001";
        // A profile for this uuid makes MainActivity load the start page, which must happen before
        // the bridge is called.
        server.profiles.put(new DeviceIdentity(RuntimeEnvironment.getApplication(), 11).getUuid(), acc);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        String start = a.getString(R.string.url_start);
        waitUntil(() -> String.valueOf(lastUrl(a.m_main_web_view)).startsWith(start));
        String json = buy("tok1", 1);
        ((JsInterface) shadowOf(a.m_main_web_view).getJavascriptInterface("jsiX")).chargeCoin(SKU);
        assertUploaded(a, a.m_main_web_view, json);
        // The server credits this account object itself, so its points field shows the 120 coins.
        assertEquals(120L, acc.points);
    }

    @Test
    public void flowResultCodes() {
        CranePanel p = panel();
        // Each code leads to a different output: 1 shows a toast, 3 shows the unavailable dialog,
        // and 6 shows the billing error text with the code appended.
        p.billingListener.onPurchasesUpdated(new BillingResult(1), null);
        assertEquals(p.getString(R.string.am_billingcancelled), ShadowToast.getTextOfLatestToast());
        p.billingListener.onPurchasesUpdated(new BillingResult(3), null);
        assertEquals(p.getString(R.string.am_billngserviceunavailable), dialogText());
        p.billingListener.onPurchasesUpdated(new BillingResult(6), null);
        assertEquals(p.getString(R.string.am_billingerror) + "6", dialogText());
    }

    /** Pages call the bridge on their own thread. */
    static void fromPage(Runnable call) throws InterruptedException {
        // Runs the call on a new thread and joins it, so the bridge is entered off the main thread
        // as from a page; join waits only for the call itself, not for work it posts.
        Thread page = new Thread(call);
        page.start();
        page.join();
    }

    @Test
    public void chargeCoinWithoutBillingShowsUnavailable() throws Exception {
        CranePanel p = panel();
        String text = p.getString(R.string.am_billngserviceunavailable);
        // With the connection ended first, chargeCoin finds a closed billing client.
        p.billingClient.endConnection();
        fromPage(() -> bridge(p).chargeCoin(SKU));
        waitUntil(() -> shown(text) == 1);

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.m_billingClient.endConnection();
        fromPage(() -> ((JsInterface) shadowOf(a.m_main_web_view).getJavascriptInterface("jsiX")).chargeCoin(SKU));
        // shown counts across both activities in this test, so the second unavailable message
        // brings it to 2.
        waitUntil(() -> shown(text) == 2);
    }

    @Test
    public void unknownProductShowsBillingError() {
        CranePanel p = panel();
        // An id that was never registered shows the bare billing error text, with no code
        // appended.
        bridge(p).chargeCoin("unknown");
        assertEquals(p.getString(R.string.am_billingerror), dialogText());
    }

    @Test
    public void pendingPurchaseIsLoggedNotConsumed() {
        CranePanel p = panel();
        // A pending purchase is logged as row pend:1:2 and is not consumed or uploaded.
        buy("pend", 2);
        bridge(p).chargeCoin(SKU);
        assertEquals(p.getString(R.string.am_billingreserved), dialogText());
        assertEquals(List.of("pend:1:2"), rows(p));
    }

    @Test
    public void loggedTokenIsUpdatedAndPointsAdded() throws Exception {
        // No server is reachable, yet the point-added dialog appears because the token is already
        // logged; the row's pstate moves from 2 to 1 while rstate 2 is kept.
        Loopback.pointAtNothing();
        CranePanel p = panel();
        seed(p, "tok1", 2, 2, System.currentTimeMillis());
        buy("tok1", 1);
        bridge(p).chargeCoin(SKU);
        assertEquals(p.getString(R.string.am_pointadded), dialogText());
        assertEquals(List.of("tok1:2:1"), rows(p));
    }

    @Test
    public void noReplyShowsNoResponseAndKeepsRow() throws Exception {
        // Without a reply the row remains as tok1:2:1 after the no-response dialog.
        Loopback.pointAtNothing();
        CranePanel p = panel();
        buy("tok1", 1);
        bridge(p).chargeCoin(SKU);
        waitForDialog(p.getString(R.string.am_servernoresponse));
        assertEquals(List.of("tok1:2:1"), rows(p));
    }

    @Test
    public void rowLeftAfterReplyIsRetriedWithGrowingDelay() {
        CranePanel p = panel();
        // This row is not cleared by the tok1 upload, so a retry is scheduled with retryCount at
        // 3000 ms. One firing raises it by half, to 3000 × 1.5 = 4500.
        seed(p, "keep", 1, 2, System.currentTimeMillis());
        buy("tok1", 1);
        bridge(p).chargeCoin(SKU);
        waitUntil(() -> events.size() == 1);
        assertEquals(List.of("keep:1:2"), rows(p));
        assertEquals(3000, p.retryCount.intValue());
        // 2999 ms is just short of the 3000 ms delay, so nothing changes yet; the next 1 ms fires
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertEquals(3000, p.retryCount.intValue());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(4500, p.retryCount.intValue());
        // Set to 600000 ms; after another firing it stays at 600000, so the delay stops growing
        // there.
        p.retryCount = 600000;
        buy("tok2", 1);
        bridge(p).chargeCoin(SKU);
        waitUntil(() -> events.size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600000));
        assertEquals(600000, p.retryCount.intValue());
    }

    @Test
    public void startPurgesRowsOlderThanThreeDays() {
        Context app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Rows three days plus a minute old are purged and rows three days minus a minute old are
        // kept; creating a panel runs the purge.
        seed(app, "old", 1, 2, now - 3 * DAY - 60000);
        seed(app, "new", 1, 2, now - 3 * DAY + 60000);
        panel();
        assertEquals(List.of("new:1:2"), rows(app));
    }
}
