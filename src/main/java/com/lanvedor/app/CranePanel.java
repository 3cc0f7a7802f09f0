/*
 * Hosts the play page in a WebView whose URL is built from intent extras, the language and the
 * device UUID, and exposes the activity to page scripts through a JavaScript bridge. It also runs
 * purchase bookkeeping over the SQLite table consumelog. Each method selects rows by its rstate
 * value: 0 for product-detail queries, 1 with a purchased pstate for consumption, and 2 for
 * posting to the server. The billing connection is built in onStart and ended in onStop, so those
 * methods need the activity to be started. consumeRestItems queries purchases, purges rows older
 * than three days and then starts the detail queries. A static pendingUrl set by the Amazon
 * activity is opened in a custom tab on the next onResume.
 */
package com.lanvedor.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.savedstate.BackCallback;

import support.BillingOptions;
import support.TabBuilder;

import com.android.billingclient.api.Purchase;

import com.appsflyer.AppsFlyerLib;

import billing.BillingClientBuilder;
import billing.ConsumeParams;
import billing.PlayBillingConnection;
import billing.SkuDetailsQuery;

import app.savedstate.StateHolder;

import app.adapters.MultiAdapter;

import app.device.DeviceIdentity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.billing.PurchaseLogCallback;
import app.billing.ConsumeLogDbHelper;
import app.billing.HttpClientFactory;
import app.billing.JsBridge;
import app.billing.PageWebViewClient;
import app.billing.PermissionWebChromeClient;
import app.billing.BillingEventListener;

import compat.InsetsControllerBase;
import compat.WindowCompatHelper;

import insets.LegacyInsetsController;
import insets.ModernInsetsController;

import insets.InsetsUtil;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import windowing.WindowHelper;

/**
 * Play screen — hosts the game page in a WebView and manages billing.
 *
 * Lifecycle:
 *   onCreate()  → wire callbacks, configure WebView
 *   onStart()   → connect billing, load URL
 *   onResume()  → resume WebView, open a pending URL in Chrome
 *   onPause()   → pause WebView and timers
 *   onStop()    → disconnect billing
 *   onDestroy() → tear down WebView
 */
public class CranePanel extends StateHolder {

    // ===== Dependencies =====
    public String appsFlyerUid;
    /**
     * Rebuilt in every onStart and ended in onStop; null before the first onStart.
     */
    public PlayBillingConnection billingClient;
    public BillingEventListener billingListener;
    public Boolean isLoaded = true;
    /**
     * An intent extra: 1 selects url_play2 in onStart, and any other value, including the default
     * 0, selects url_play.
     */
    public int camVersion = 0;
    /**
     * Both come from intent extras in onCreate and are appended to the play URL.
     */
    public String crid = null;
    public String ssid = "";
    public String pendingTag = "";

    /**
     * Created without a Looper, so it binds to the thread that constructs the activity.
     */
    public final Handler handler = new Handler();
    public final Locale locale = Locale.getDefault();
    /**
     * Built at field initialisation with this activity as its context, before onCreate runs.
     */
    public final DeviceIdentity deviceIdentity = new DeviceIdentity(this, 11);
    public WebView webView = null;
    public ProgressDialog progressDialog = null;
    public Integer retryCount = 0;
    /**
     * Written by the Amazon activity and read then cleared in onResume; volatile makes a write
     * from another thread visible here.
     */
    public static volatile String pendingUrl;
    public final CranePanel self = this;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cranepanel);
        Window w = getWindow();
        // Passing false lets the content draw behind the system bars, which are hidden further
        // down.
        WindowHelper.setDecorFitsSystemWindows(w, false);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);

        // Receive game info from the launching intent
        Intent intent = getIntent();
        ssid = intent.getStringExtra("ssid");
        crid = intent.getStringExtra("crid");
        final String usertype = intent.getStringExtra("usertype");
        camVersion = getIntent().getIntExtra("camver", 0);

        billingListener = new BillingEventListener(this);

        // Remote debugging of page content is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView = findViewById(R.id.WebViewId);
        WebSettings wSet = webView.getSettings();
        wSet.setBuiltInZoomControls(true);
        wSet.setJavaScriptEnabled(true);
        wSet.setLoadWithOverviewMode(true);
        wSet.setUseWideViewPort(true);
        wSet.setDomStorageEnabled(true);
        wSet.setMediaPlaybackRequiresUserGesture(false);
        // An https page may not load any http subresources.
        wSet.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        wSet.setSupportMultipleWindows(true);
        // Scale 1 with overview mode and a wide viewport starts the page zoomed out to fit its
        // full width on screen.
        webView.setInitialScale(1);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setNetworkAvailable(true);
        webView.setWebChromeClient(new PermissionWebChromeClient(0));
        webView.setWebViewClient(new PageWebViewClient(this, 0));

        final JsBridge jsBridge = new JsBridge();
        // The panel is set before registration so bridge methods called from the page can reach
        // this activity.
        jsBridge.panel = this;
        // Page scripts see the bridge as window.jsiX.
        webView.addJavascriptInterface(jsBridge, "jsiX");
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // Enable hardware acceleration for the window
        final int flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        w.setFlags(flags, flags);

        camVersion = getIntent().getIntExtra("camver", 0);
        appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(this);

        // Configure the system bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                InsetsUtil.apply(controller);
                WindowCompatHelper.configure(controller);
            }
        }
        else {
            final Window window = getWindow();
            final WebView webViewRef = webView;
            final MultiAdapter viewAdapter = new MultiAdapter(webViewRef);
            final InsetsControllerBase insets;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final ModernInsetsController modernInsets = new ModernInsetsController(window.getInsetsController(), viewAdapter);
                insets = modernInsets;
                modernInsets.window = window;
            }
            else {
                // On older versions, the legacy controller works through the window and an adapter
                // that wraps the WebView.
                insets = new LegacyInsetsController(window, viewAdapter);
            }
            // Bars are hidden first, then the behaviour for revealing them again is applied.
            insets.hideBars();
            insets.applyBarsBehavior();
        }

        // Handle back press via dispatcher
        final BackCallback backCallback = new BackCallback(this, 1);
        // The callback is tied to this activity's lifecycle, so the dispatcher drops it on
        // destroy.
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Override
    public final void onDestroy() {
        if (webView != null) {
            // Clients are detached before destroy so no page callback reaches the finishing
            // activity. The field is nulled so the later null checks skip it.
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            unregisterForContextMenu(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            // pauseTimers is process-wide and halts JavaScript timers in every WebView, not just
            // this one; resumeTimers in onResume restarts them.
            webView.pauseTimers();
            webView.stopLoading();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
        // If a pending URL is set, open it in Chrome
        final String url = pendingUrl;
        if (url != null) {
            pendingUrl = null;
            MainActivity.pendingUrl = null;
            // Opened with isTwa false, so the tab clears the top and keeps no history entry.
            openInChromeTab(this, url, false);
        }
    }

    /**
     * Open a URL in Chrome Custom Tabs.
     *
     * @param caller  Context for launching the tab
     * @param url     URL to open
     * @param isTwa   true to keep the tab in recents, false to clear the top and skip history
     */
    public static void openInChromeTab(final Context caller, final String url, final boolean isTwa) {
        final TabBuilder builder = new TabBuilder(7);
        final DeviceIdentity customTab = builder.build();
        final Intent intent = customTab.intent;

        // Restricting the intent to the com.android.chrome package keeps another browser from
        // handling it.
        intent.setPackage("com.android.chrome");
        // NEW_TASK is needed because the caller may be a non-activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Resulting flags: isTwa true gives NEW_TASK|RETAIN_IN_RECENTS, and false gives
        // NEW_TASK|CLEAR_TOP|NO_HISTORY.
        if (isTwa) {
            intent.addFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
        }
        else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (!isTwa) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        customTab.launchUrl(caller, Uri.parse(url));
    }

    /**
     * This is a lifecycle event callback.
     */
    @Override
    public final void onStart() {
        super.onStart();

        // Connect to the billing service
        final BillingClientBuilder builder = new BillingClientBuilder(this);
        builder.listener = billingListener;
        builder.options = new BillingOptions(18);
        billingClient = builder.build();
        billingClient.startConnection(new BillingEventListener(this));

        // Example: camVersion 0, language "en", crid "c1", uuid "u1", ssid "s1" gives url_play +
        // "?m=ap&l=en&crid=c1&uuid=u1&ssid=s1".
        String loadurl = getString(camVersion == 1 ? R.string.url_play2 : R.string.url_play) +
                "?m=ap&l=" + locale.getLanguage() +
                "&crid=" + crid +
                "&uuid=" + deviceIdentity.getUuid() +
                "&ssid=" + ssid;
        // The page reloads on every start, including a return from the background.
        webView.loadUrl(loadurl);
        isLoaded = true;
    }

    /**
     * This is a lifecycle event callback.
     */
    @Override
    public final void onStop() {
        // The connection is ended before super.onStop; billingClient is non-null here because
        // onStart always precedes onStop.
        billingClient.endConnection();
        Log.d("billing", "C BillingClient.endConnection.");
        super.onStop();
    }

    /**
     * doPurchase() - Purchase process.
     */
    public final void doPurchase() {
        SQLiteDatabase db = new ConsumeLogDbHelper(this).getWritableDatabase();
        String selection = "rstate = ? and pstate = ?";
        // Selects rows with rstate 1 whose pstate equals the PURCHASED constant, ordered by _id so
        // the oldest rows go first.
        String[] selectionArgs = {"1", Integer.toString(Purchase.PurchaseState.PURCHASED)};
        Cursor cursor = db.query(
                "consumelog",
                null, selection, selectionArgs, null, null, "_id");

        Log.i("cmlogs", "doPurchase.conlog[1].count:" + Integer.toString(cursor.getCount()));
        int itemIdColumn = cursor.getColumnIndex("_id");
        int tokenColumn = cursor.getColumnIndex("ptoken");
        // Each matching row starts its own asynchronous consume call, and the result is handled by
        // a new PurchaseLogCallback.
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String purchaseToken = cursor.getString(tokenColumn);
                // A row without a token throws IllegalArgumentException, which ends the loop, so
                // later rows are not consumed on this call.
                if (purchaseToken == null) {
                    throw new IllegalArgumentException("Purchase token must be set");
                }
                ConsumeParams consumeParams = new ConsumeParams();
                consumeParams.purchaseToken = purchaseToken;
                billingClient.consumeAsync(consumeParams, new PurchaseLogCallback(this, this));
            }
        }
        // Closing is safe while the consumes are still in flight, because each token was already
        // copied into its ConsumeParams.
        cursor.close();
        db.close();
    }

    /**
     * consumePendingItems() - Query details for all unprocessed products in db.
     */
    public final void consumePendingItems() {
        SQLiteDatabase db = new ConsumeLogDbHelper(this).getWritableDatabase();
        // rstate 0 marks rows whose product details are still to be queried.
        String selection = "rstate = ?";
        String[] selectionArgs = {"0"};
        Cursor cursor = db.query(
                "consumelog",
                null, selection, selectionArgs, null, null, "_id");

        if (cursor.getCount() > 0) {
            Log.i("cmlogs", "count:" + Integer.toString(cursor.getCount()));
            final ArrayList<String> skuList = new ArrayList<>();
            int productColumn = cursor.getColumnIndex("productid");
            // Every row's productid is collected, so products repeated across rows appear
            // repeatedly in the list.
            while (cursor.moveToNext()) {
                String productId = cursor.getString(productColumn);
                skuList.add(productId);
            }
            ArrayList<String> pitemClone = new ArrayList<>(skuList);
            SkuDetailsQuery skuQuery = new SkuDetailsQuery(0);
            skuQuery.skuList = pitemClone;
            // One details query covers all collected products; PurchaseLogCallback handles the
            // result.
            billingClient.querySkuDetails(skuQuery, new PurchaseLogCallback(this, this));
        }
        cursor.close();
        db.close();
    }

    /**
     * sendPurchaseLogs() - Post purchase data.
     */
    public final void sendPurchaseLogs() {
        SQLiteDatabase db = new ConsumeLogDbHelper(this).getWritableDatabase();
        String selection = "rstate = ?";
        // rstate 2 marks rows ready to be posted to the purchase endpoint.
        String[] selectionArgs = {"2"};
        Cursor cursor = db.query(
                "consumelog",
                null, selection, selectionArgs, null, null, "_id");

        if (cursor.getCount() > 0) {
            int itemIdColumn;
            int itemDetailColumn;
            int itemPurchaseColumn;
            int rcodeColumn;
            int pmColumn;
            int curColumn;
            int sigColumn;
            while (cursor.moveToNext()) {
                itemIdColumn = cursor.getColumnIndex("_id");
                itemDetailColumn = cursor.getColumnIndex("itemdetail");
                itemPurchaseColumn = cursor.getColumnIndex("itempurchase");
                rcodeColumn = cursor.getColumnIndex("rescode");
                pmColumn = cursor.getColumnIndex("pricemicro");
                curColumn = cursor.getColumnIndex("currency");
                sigColumn = cursor.getColumnIndex("signature");
                DeviceIdentity deviceInfo = new DeviceIdentity(this, 11);
                String googleappstatus = cursor.getString(rcodeColumn);
                // Example: pricemicro 1200000000 and currency JPY give
                // {"price_amount_micros":1200000000,"price_currency_code":"JPY"}. This is put into
                // the body as a string value, not as a nested object.
                String itemdetail = "{" +
                        "\"price_amount_micros\":" + Long.toString(cursor.getLong(pmColumn)) +
                        ",\"price_currency_code\":\"" + cursor.getString(curColumn) + "\"" +
                        "}";
                String itempurchase = cursor.getString(itemPurchaseColumn);
                JSONObject json = new JSONObject();
                try {
                    json.put("serial", deviceInfo.getUuid());
                    json.put("itemdetail", itemdetail);
                    json.put("itempurchase", itempurchase);
                    json.put("googleappstatus", googleappstatus);
                    // The row's _id is sent as the payload, so responses can be matched back to
                    // their row.
                    json.put("payload", cursor.getString(itemIdColumn));
                    json.put("signature", cursor.getString(sigColumn));
                } catch (JSONException e) {
                    // ignored
                }
                OkHttpClient client = HttpClientFactory.getClient();
                MediaType JSON = MediaType.Companion.get("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(json.toString(), JSON);
                Request.Builder builder = new Request.Builder();
                builder.url(getString(R.string.url_googlepurchase));
                builder.post(body);
                Request request = new Request(builder);
                Call call = client.newCall(request);
                // One POST is sent per row on OkHttp's dispatcher threads, and each
                // PurchaseLogCallback runs off the main thread.
                call.enqueue(new PurchaseLogCallback(this, this));
            }
        }
        cursor.close();
        db.close();
    }

    /**
     * consumeRestItems() - Query outstanding purchases when billing is ready and purge old entries from the db.
     */
    public static void consumeRestItems(final CranePanel panel) {
        final Date date = new Date();
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
        Log.i("cmlogs", "consumeRestItem started. date:" + date.getTime());
        // Purchases are queried only while connected; otherwise this step is skipped and the purge
        // still runs.
        if (panel.billingClient.isReady()) {
            Log.i("cmlogs", "consumeRestItem BillingClient is ready.");
            panel.billingClient.queryPurchases(new BillingEventListener(panel));
        }

        // Purge items older than 3 days.
        final SQLiteDatabase db = new ConsumeLogDbHelper(panel).getWritableDatabase();
        // 1000*60*60*24*3 = 259,200,000 ms (three days), which fits in an int. Rows whose xtmills
        // is earlier than now minus that are deleted.
        final long val = date.getTime() - (1000 * 60 * 60 * 24 * 3);
        final String[] where = {Long.toString(val)};
        db.delete("consumelog", "xtmills < ?", where);
        // Purge finished
        // Process pending items when any entries remain
        final Cursor cursor = db.query(
                "consumelog",
                null, null, null, null, null, "_id");
        // Any remaining row of any rstate triggers consumePendingItems, which itself picks only
        // rstate 0 rows.
        if (cursor.getCount() > 0) {
            panel.consumePendingItems();
        }

        cursor.close();
        db.close();
    }
}
