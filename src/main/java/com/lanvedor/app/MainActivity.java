/*
 * Runs the app's single activity. onCreate builds a main WebView with a jsiX script bridge and a
 * terms WebView, ties every registration control to one shared RegistrationForm, posts for a
 * country list, and sets up Google sign-in, AppsFlyer attribution and a notification channel.
 * onStart builds a new billing connection and onStop ends it, so the billing methods below need to
 * run between those two calls. Those methods read a local consumelog table by its rstate column:
 * rstate 0 rows have their product ids queried, rstate 1 rows that are purchased are consumed, and
 * rstate 2 rows are posted to a server, with each result going to a PurchaseCallback. The fields
 * are public and read by the helper objects that receive this activity.
 */
package com.lanvedor.app;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import support.TabBuilder;
import support.BillingOptions;
import support.SkuQueryListener;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import app.dialogs.AlertDialogBuilder;
import billing.BillingClientBuilder;
import billing.ConsumeParams;
import billing.PlayBillingConnection;
import billing.SkuDetailsQuery;

import accountstore.SkuQueryBuilder;

import app.savedstate.AlertParams;
import app.savedstate.StateHolder;

import app.adapters.MultiAdapter;

import app.device.DeviceIdentity;
import app.savedstate.BackCallback;
import app.tasks.MailAddressTask;
import app.tasks.PostedTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import widgets.SelectionListener;

import app.billing.AttributionLogger;
import app.billing.BirthdayVisibilityListener;
import app.billing.BillingPurchaseHandler;
import app.billing.ChoiceClickListener;
import app.billing.DialogFinishListener;
import app.billing.PageWebViewClient;
import app.billing.PermissionWebChromeClient;
import app.billing.RecognitionDialogListener;
import app.billing.RegisterButtonClickListener;
import app.billing.JsInterface;
import app.billing.FocusKeyboardHider;
import app.billing.PurchaseCallback;
import app.billing.HttpClientFactory;
import app.billing.ConsumeLogDbHelper;
import app.billing.RegistrationForm;

import insets.LegacyInsetsController;
import insets.ModernInsetsController;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is suppressed for the addJavascriptInterface call in onCreate, which exposes a
 * JsInterface to page scripts as jsiX.
 */
@SuppressLint("AddJavascriptInterface")
public class MainActivity extends StateHolder {

    /**
     * Set in onCreate from AppsFlyerLib, after the conversion listener is registered.
     */
    public String m_appsFlyerUid;
    public String m_campaign = "";
    /**
     * onActivityResult matches this code to find the Google sign-in result.
     */
    public final int SIGN_IN_REQUEST_CODE = 9001;
    /**
     * A new client is built on every onStart and its connection is ended in onStop. It stays null
     * until the first onStart, so the consume, query and upload methods rely on onStart having
     * run.
     */
    public PlayBillingConnection m_billingClient;
    public WebView m_terms_web_view = null;

    /**
     * Holds the id of the screen now shown, starting at the splash layout. kiyakudoctoria compares
     * it with p_reg1 to choose between a confirmation dialog and a screen switch.
     */
    public Integer m_intScreenId = R.id.p_splash;
    /**
     * Created in onCreate and set as the purchase listener of each billing client that onStart
     * builds.
     */
    public BillingPurchaseHandler m_PurchasesUpdatedListener;
    public WebView m_main_web_view = null;
    /**
     * Created in onCreate. onDestroy dismisses it only inside the branch where the main WebView is
     * still non-null.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Assigned once, in the constructor, because the field is final.
     */
    public final DeviceIdentity m_deviceInfo;
    /**
     * The Handler is created on the thread that constructs the activity. m_main_activity is simply
     * this, for code that passes the activity along by reference.
     */
    public final Handler m_handler = new Handler();    public final MainActivity m_main_activity = this;

    // URL waiting to be opened in the external browser on the next resume
    public static volatile String pendingUrl;
    public Integer m_next_retry_cnt = 0;
    public String m_strLastToken = "";

    public String[] m_choice_value;
    public String[] m_choice_label;
    public final Locale m_loc = Locale.getDefault();
    /**
     * Starts empty. onResume returns early when this equals "0" (ignoring case), which skips both
     * the background post and the pending-URL launch.
     */
    public String m_strPID = "";
    public String m_strSessionId;
    public String m_strUserType;
    /**
     * Assigned in onCreate from the email-requesting sign-in options.
     */
    public signin.SignInClient m_googleSignInClient;

    /**
     * The final m_deviceInfo has to be set here, because its value needs this activity.
     */
    public MainActivity() {
        m_deviceInfo = new DeviceIdentity(this, 11);
    }

    /**
     * If func is anything but "0", asks the user to confirm finishing with
     * RecognitionDialogListener mode 1. If func is "0", a dialog (mode 0) appears only while
     * p_reg1 is shown; otherwise the screen switches to p_reg1 with no dialog. For example, func
     * "0" on p_splash goes straight to p_reg1. func must not be null, because equalsIgnoreCase is
     * called on it.
     */
    public static void kiyakudoctoria(MainActivity mainActivity, String func) {
        if (!func.equalsIgnoreCase("0")) {
            AlertDialogBuilder builder = new AlertDialogBuilder(mainActivity);
            builder.setMessage(R.string.am_finishapplication);
            builder.setPositiveButton(R.string.btn_yes, new RecognitionDialogListener(mainActivity, 1));
            ChoiceClickListener noListener = new ChoiceClickListener(18);
            AlertParams params = builder.params;
            // The negative button is set on the builder's params directly, with its text resolved
            // through the params' own context.
            params.negativeButtonText = params.context.getText(R.string.btn_no);
            params.negativeButtonListener = noListener;
            builder.show();
        } else {
            if (mainActivity.m_intScreenId == R.id.p_reg1) {
                AlertDialogBuilder builder = new AlertDialogBuilder(mainActivity);
                builder.setMessage(R.string.am_finishapplication);
                builder.setPositiveButton(R.string.btn_yes, new RecognitionDialogListener(mainActivity, 0));
                ChoiceClickListener noListener = new ChoiceClickListener(9);
                AlertParams params = builder.params;
                params.negativeButtonText = params.context.getText(R.string.btn_no);
                params.negativeButtonListener = noListener;
                builder.show();
            } else {
                new BillingPurchaseHandler(mainActivity).showScreen(R.id.p_reg1);
            }
        }

    }

    /**
     * Opens Url in a custom tab limited to the com.android.chrome package, in a new task. With
     * hisUrl true the task stays in recents. With false it gets CLEAR_TOP and NO_HISTORY, so it is
     * not kept once the user leaves it.
     */
    public static void openInChrome(Context context, String Url, boolean hisUrl) {


        DeviceIdentity customTab = new TabBuilder(7).build();
        Intent intent = customTab.intent;
        // Setting the package means only that browser can take the intent.
        intent.setPackage("com.android.chrome");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (hisUrl) {
            intent.addFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (!hisUrl) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        customTab.launchUrl(context, Uri.parse(Url));


    }


    @Override
    public final void onActivityResult(int intReqCode, int resultCode, Intent data) {
        super.onActivityResult(intReqCode, resultCode, data);
        // RESULT_OK and RESULT_CANCELED go through the sign-in parsing below. Any other code is
        // only logged.
        if (intReqCode == SIGN_IN_REQUEST_CODE) {
            // Both result codes are parsed, because a cancelled sign-in can still carry a status
            // extra that explains the failure.
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                // Used when there is no intent data, or when neither an account nor a status extra
                // came back; it turns into an ApiException below.
                Status status = Status.RESULT_INTERNAL_ERROR;
                signinresult.SignInResult signInResult;
                if (data == null) {
                    signInResult = new signinresult.SignInResult(null, status);
                } else {
                    Status successStatus = Status.RESULT_SUCCESS;
                    final Status extraStatus = data.getParcelableExtra("googleSignInStatus");
                    GoogleSignInAccount extraAccount = data.getParcelableExtra("googleSignInAccount");
                    // With no account, the returned status extra is preferred over the
                    // internal-error default. With an account, success is assumed whatever the
                    // status extra says.
                    if (extraAccount == null) {
                        signInResult = new signinresult.SignInResult(null, extraStatus != null ? extraStatus : status);
                    } else {
                        signInResult = new signinresult.SignInResult(extraAccount, successStatus);
                    }
                }
                Status resultStatus = signInResult.status;
                // Wraps the outcome in a finished Task, so getResult either returns the account or
                // throws ApiException with the status. For example, a cancel with no extras gives
                // RESULT_INTERNAL_ERROR, which throws and leads to p_reg4a.
                Task<GoogleSignInAccount> signInTask = resultStatus.isSuccess() && signInResult.account != null
                        ? Tasks.forResult(signInResult.account)
                        : Tasks.forException(new ApiException(resultStatus));
                String email;

                try {
                    GoogleSignInAccount signInAccount = signInTask.getResult(ApiException.class);
                    email = signInAccount.getEmail();
                    // A null or empty email leaves the screen as it is. Only a non-empty address
                    // starts MailAddressTask on the UI thread.
                    if (email != null && email.length() > 0) {
                        runOnUiThread(new MailAddressTask(m_main_activity, email, 5, false));
                    }
                } catch (ApiException e) {
                    Log.w("googlelogin","signInResult:failed code=" + e.getStatusCode());
                    // Any failed sign-in sends the user to the p_reg4a screen.
                    new BillingPurchaseHandler(m_main_activity).showScreen(R.id.p_reg4a);
                }
                Log.i("googlelogin", "switch mail input.");
            }
            // Logged for every result code of the sign-in request, including those skipped above.
            Log.i("onactivityresult", "result:" + resultCode);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first, because every findViewById call below looks up views in this layout.
        setContentView(R.layout.activity_main);
        // Lets content draw behind the system bars; bar hiding is handled near the end of
        // onCreate.
        windowing.WindowHelper.setDecorFitsSystemWindows(getWindow(), false);

        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel;
        // The id and name come from string resources, so every onCreate registers the same channel
        // again.
        String CHANNEL_ID = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);
        NotificationManager mNotificationManager = getSystemService(NotificationManager.class);

        channel = new NotificationChannel(
                CHANNEL_ID,
                channelName,
                importance
        );
        channel.setDescription(channelName);
        channel.setShowBadge(true);
        channel.enableVibration(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mNotificationManager.createNotificationChannel(channel);

        // A spinner that a touch outside it cannot dismiss, so it stays up until code closes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);

        // Must exist before onStart, which passes it to the billing client builder.
        m_PurchasesUpdatedListener = new BillingPurchaseHandler(this);
        // Remote WebView debugging is switched on only when the app is built as debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        m_main_web_view = findViewById(R.id.WebViewId);

        WebSettings webSettings = m_main_web_view.getSettings();

        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // HTTPS pages in this view cannot load HTTP subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);


        m_main_web_view.setInitialScale(1);
        m_main_web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        m_main_web_view.setNetworkAvailable(true);

        m_main_web_view.setWebChromeClient(new PermissionWebChromeClient(1));

        m_main_web_view.setWebViewClient(new PageWebViewClient(this, 1));



        // The activity is set on the bridge before it is added, so scripts calling jsiX can reach
        // this activity from the first page load.
        JsInterface jsInterface = new JsInterface();
        jsInterface.activity = this;
        m_main_web_view.addJavascriptInterface(jsInterface, "jsiX");

        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        CookieManager cookieManager = CookieManager.getInstance();
        // Only the main view accepts third-party cookies; the terms view keeps the default.
        cookieManager.setAcceptThirdPartyCookies(m_main_web_view, true);

        // The terms view's settings start here and are completed further below, where the same
        // view id is looked up again.
        m_terms_web_view = (WebView) findViewById(R.id.kiyaku_web);
        WebSettings termsSettings = m_terms_web_view.getSettings();
        termsSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // A WebView keeps only its last client. The PageWebViewClient set further below replaces
        // this one.
        m_terms_web_view.setWebViewClient(new WebViewClient());

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // One btns instance backs every listener, and the integer picks which action each one
        // runs.
        final RegistrationForm btns = new RegistrationForm(this);

        ((Button) findViewById(R.id.reg_newregist)).setOnClickListener(new RegisterButtonClickListener(btns, 2));
        ((Button) findViewById(R.id.reg_maillogin)).setOnClickListener(new RegisterButtonClickListener(btns, 3));
        ((Button) findViewById(R.id.reg_gloginfrommail)).setOnClickListener(new RegisterButtonClickListener(btns, 4));
        ((Button) findViewById(R.id.reg_doauthpass)).setOnClickListener(new RegisterButtonClickListener(btns, 5));
        ((Button) findViewById(R.id.reg_next)).setOnClickListener(new RegisterButtonClickListener(btns, 6));
        ((Button) findViewById(R.id.reg_frommail)).setOnClickListener(new RegisterButtonClickListener(btns, 7));
        ((Button) findViewById(R.id.reg_prev)).setOnClickListener(new RegisterButtonClickListener(btns, 8));
        ((Button) findViewById(R.id.reg_ng)).setOnClickListener(new RegisterButtonClickListener(btns, 9));
        ((Button) findViewById(R.id.reg_ok)).setOnClickListener(new RegisterButtonClickListener(btns, 10));
        ((Button) findViewById(R.id.reg_googlelogin)).setOnClickListener(new RegisterButtonClickListener(btns, 11));

        // Focus changes on the nickname field go to FocusKeyboardHider, which shares state with
        // the buttons through btns.
        EditText nickname = findViewById(R.id.reg_nickname);
        nickname.setOnFocusChangeListener(new FocusKeyboardHider(btns));

        Spinner spinner_regn = findViewById(R.id.reg_regn);
        // A two-letter code such as "en", sent to the server under the key "l".
        String language = Locale.getDefault().getLanguage();
        final JSONObject POST_data = new JSONObject();
        try {
            POST_data.put("l", language);
        } catch (JSONException e) {
            // If building the request body fails, an error dialog appears whose OK button runs
            // DialogFinishListener mode 7.
            AlertDialogBuilder errorDialog = new AlertDialogBuilder(this);
            errorDialog.params.message = getString(R.string.am_applicationerror);
            errorDialog.setPositiveButton(getString(R.string.btn_ok), new DialogFinishListener(btns, 7));
            errorDialog.show();
        }
        // Each request in this class gets its client from HttpClientFactory instead of building
        // one itself.
        OkHttpClient client = HttpClientFactory.getClient();

        MediaType JSON = MediaType.Companion.get("application/json; charset=utf-8");
        Request.Builder builder = new Request.Builder();
        // The body is {"l":"en"} for an English locale, posted as UTF-8 JSON.
        builder.url(getString(R.string.url_countries));
        builder.post(RequestBody.Companion.create(POST_data.toString(), JSON));

        // enqueue runs the call off the main thread and passes the response to the callback built
        // with btns and the spinner.
        client.newCall(new Request(builder)).enqueue(new DeviceIdentity(btns, spinner_regn,12,false));
        // Attached after the request is queued, so the response may arrive before or after this
        // listener is set.
        spinner_regn.setOnItemSelectedListener(new SelectionListener(btns, 1));

        final RadioGroup adult_group = (RadioGroup) findViewById(R.id.reg_u18);
        // Checked-state changes of the under-18 group go to BirthdayVisibilityListener.
        adult_group.setOnCheckedChangeListener(new BirthdayVisibilityListener(btns));

        ((Button) findViewById(R.id.reg_close)).setOnClickListener(new RegisterButtonClickListener(btns, 0));
        ((TextView) findViewById(R.id.reg_terms)).setOnClickListener(new RegisterButtonClickListener(btns, 1));


        // Returns the same view as the earlier lookup of kiyaku_web.
        m_terms_web_view = findViewById(R.id.kiyaku_web);

        WebSettings webSettings_tou = m_terms_web_view.getSettings();

        webSettings_tou.setBuiltInZoomControls(true);
        webSettings_tou.setJavaScriptEnabled(true);
        webSettings_tou.setLoadWithOverviewMode(true);
        webSettings_tou.setUseWideViewPort(true);
        webSettings_tou.setDomStorageEnabled(true);
        // Without the HTTP cache, each load of the terms view goes to the network.
        webSettings_tou.setCacheMode(WebSettings.LOAD_NO_CACHE);
        m_terms_web_view.setInitialScale(1);
        m_terms_web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        m_terms_web_view.setWebChromeClient(new PermissionWebChromeClient(2));

        // Replaces the plain WebViewClient set earlier, so only this client receives the terms
        // view's page events.
        m_terms_web_view.setWebViewClient(new PageWebViewClient(btns, 2));


        // Asks for the email scope, because onActivityResult reads getEmail from the returned
        // account.
        GoogleSignInOptions gso = new GoogleSignInOptions.
                Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // The client is kept in a field, so sign-in can be started from the helper objects that
        // hold this activity.
        m_googleSignInClient = new signin.SignInClient(this, auth.AuthApis.signInApi,gso, new SkuQueryListener(16));

        // The listener is registered before the UID is read and stored.
        AppsFlyerLib.getInstance().registerConversionListener(this, new AttributionLogger());
        m_appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(this);

        // The POST_NOTIFICATIONS runtime permission exists only from Android 13. Earlier versions
        // show notifications without asking, and the request here uses code 101.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(
                        new String[]{
                                "android.permission.POST_NOTIFICATIONS"
                        },
                        101);
            }
        }


        // From Android 11 the platform controller hides the status bar, and a swipe brings the
        // bars back for a moment. Earlier versions give each WebView its own controller through a
        // MultiAdapter, and call hideBars and then applyBarsBehavior for the main view before the
        // terms view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            Window window = getWindow();
            MultiAdapter mainViewAdapter = new MultiAdapter(m_main_web_view);
            compat.InsetsControllerBase d;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ModernInsetsController mainModern = new ModernInsetsController(window.getInsetsController(), mainViewAdapter);
                d = mainModern;
                mainModern.window = window;
            } else {
                d = new LegacyInsetsController(window, mainViewAdapter);
            }
            d.hideBars();
            d.applyBarsBehavior();
            MultiAdapter termsViewAdapter = new MultiAdapter(m_terms_web_view);
            compat.InsetsControllerBase e;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ModernInsetsController termsModern = new ModernInsetsController(window.getInsetsController(), termsViewAdapter);
                e = termsModern;
                termsModern.window = window;
            } else {
                e = new LegacyInsetsController(window, termsViewAdapter);
            }
            e.hideBars();
            e.applyBarsBehavior();
        }


        // The callback is tied to this activity's lifecycle and is removed when the activity is
        // destroyed.
        getOnBackPressedDispatcher().addCallback(this, new BackCallback(this, 2));
    }

    @Override
    public final void onDestroy() {
        // Clients are cleared before destroy, so no page callbacks reach the activity afterwards.
        // The fields are set to null so the null checks in onPause and onResume skip views that
        // are gone.
        if (m_main_web_view != null) {
            m_main_web_view.setWebChromeClient(null);
            m_main_web_view.setWebViewClient(null);
            unregisterForContextMenu(m_main_web_view);
            m_main_web_view.destroy();
            m_main_web_view = null;
            progressDialog.dismiss();
        }
        if (m_terms_web_view != null) {
            m_terms_web_view.setWebChromeClient(null);
            m_terms_web_view.setWebViewClient(null);
            unregisterForContextMenu(m_terms_web_view);
            m_terms_web_view.destroy();
            m_terms_web_view = null;
        }
        super.onDestroy();
    }


    @Override
    public final void onPause() {
        super.onPause();

        // pauseTimers stops JavaScript timers for every WebView in the process, not only this one.
        // onResume calls resumeTimers to restart them.
        if (this.m_main_web_view != null) {
            m_main_web_view.onPause();
            m_main_web_view.pauseTimers();
            // Cancels any page load still running, so nothing keeps loading while the activity is
            // in the background.
            m_main_web_view.stopLoading();
        }


    }

    @Override
    public final void onResume() {
        super.onResume();
        if (m_main_web_view != null) {
            m_main_web_view.onResume();
            m_main_web_view.resumeTimers();
        }



        // A PID of "0" stops resume here, after the WebView has already been resumed.
        if (m_strPID.equalsIgnoreCase("0")) {
            return;
        }
        // deviceInfo refers to itself through extra and reaches the activity through host. A new
        // thread runs PostedTask mode 26 on every resume that passes the PID check.
        DeviceIdentity deviceInfo = new DeviceIdentity(10, false);
        deviceInfo.host = this;
        deviceInfo.extra = deviceInfo;
        new Thread(new PostedTask(deviceInfo, 26)).start();


        // The URL is read once into a local, and both pendingUrl fields are cleared before the
        // launch, so a later resume does not open the same URL again.
        final String url = MainActivity.pendingUrl;
        if (url != null) {
            MainActivity.pendingUrl = null;
            CranePanel.pendingUrl = null;
            // Passing false gives CLEAR_TOP and NO_HISTORY to the tab.
            openInChrome(this, url, false);
        }

        Log.i("onresume", "onresume");
    }


    @Override
    public final void onStart() {
        super.onStart();

        // The cached account is read while holding the store's lock. Here it is only logged;
        // sign-in is not started.
        SkuQueryBuilder accountStore = SkuQueryBuilder.getInstance(m_main_activity);
        GoogleSignInAccount account;
        synchronized (accountStore) {
            account = accountStore.account;
        }
        if (account != null) {
            Log.i("googlesignin", "Already logged on. : " + account.getDisplayName());
        }

        // A new client is built on each start, with the purchase listener from onCreate and
        // options mode 18. startConnection returns at once and reports the connection through
        // SkuQueryListener mode 28.
        BillingClientBuilder billingBuilder = new BillingClientBuilder(this);
        billingBuilder.listener = m_PurchasesUpdatedListener;
        billingBuilder.options = new BillingOptions(18);
        this.m_billingClient = billingBuilder.build();
        this.m_billingClient.startConnection(new SkuQueryListener(28));

    }


    @Override
    public final void onStop() {
        // Ends the connection opened in onStart before the activity stops.
        m_billingClient.endConnection();
        Log.d("billing", "M BillingClient.endConnection.");
        super.onStop();
    }




    /**
     * Consumes the token of each row with rstate "1" and the PURCHASED state, in _id order. Each
     * consumeAsync call returns at once, and its result arrives later in PurchaseCallback,
     * possibly after the database has been closed.
     */
    public final void consumePendingPurchases() {

        SQLiteDatabase db =
                new ConsumeLogDbHelper(this).getWritableDatabase();
        final String tablename = "consumelog";
        final String selection = "rstate = ? and pstate = ?";
        final String[] selectionArgs = {"1", Integer.toString(Purchase.PurchaseState.PURCHASED)};
        final String orderBy = "_id";
        Cursor c = db.query(tablename, null, selection, selectionArgs, null, null, orderBy);
        Log.i("cmlogs", "doPurchase.conlog[1].count:" + Integer.toString(c.getCount()));
        int idpindex = c.getColumnIndex("_id");
        int tokenIndex = c.getColumnIndex("ptoken");
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                String ptoken = c.getString(tokenIndex);
                if (ptoken == null) {
                    // A row with no token throws out of the loop, so the rows after it are not
                    // consumed in this call.
                    throw new IllegalArgumentException(
                            "Purchase token must be set");
                }
                ConsumeParams consumeParams =
                        new ConsumeParams();
                consumeParams.purchaseToken = ptoken;
                m_billingClient.consumeAsync(consumeParams, new PurchaseCallback(this, this));
            }
        }
        c.close();
        db.close();

    }

    /**
     * Collects the productid of every rstate "0" row, in _id order, and sends them in one SKU
     * details query. Duplicates are kept: rows with products A, B, A give the list [A, B, A]. No
     * query is made when there are no such rows.
     */
    public final void queryUnprocessedPurchases() {

        SQLiteDatabase db =
                new ConsumeLogDbHelper(this).getWritableDatabase();
        final String tablename = "consumelog";
        final String selection = "rstate = ?";
        final String[] selectionArgs = {"0"};
        final String orderBy = "_id";
        Cursor c = db.query(tablename, null, selection, selectionArgs, null, null, orderBy);

        if (c.getCount() > 0) {
            int productcodeindex = c.getColumnIndex("productid");
            List<String> productIds = new ArrayList<>();
            Log.i("cmlogs", "count:" + c.getCount());
            while (c.moveToNext()) {
                productIds.add(c.getString(productcodeindex));
            }
            SkuDetailsQuery detailsQuery = new SkuDetailsQuery(0);
            detailsQuery.skuList = new ArrayList(productIds);
            m_billingClient.querySkuDetails(detailsQuery, new PurchaseCallback(this, this));
        }
        c.close();
        db.close();
    }

    /**
     * Posts one JSON request to url_googlepurchase for each rstate "2" row, each with its own
     * PurchaseCallback. The payload field carries the row's _id as a string, so server replies can
     * be matched to rows.
     */
    public final void uploadConsumedPurchases() {

        SQLiteDatabase db =
                new ConsumeLogDbHelper(this).getWritableDatabase();
        final String tablename = "consumelog";
        final String selection = "rstate = ?";
        final String[] selectionArgs = {"2"};
        final String orderBy = "_id";
        Cursor c = db.query(tablename, null, selection, selectionArgs, null, null, orderBy);

        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                int idIndex = c.getColumnIndex("_id");
                int itemDetailIndex = c.getColumnIndex("itemdetail");
                int itemPurchaseIndex = c.getColumnIndex("itempurchase");
                int resCodeIndex = c.getColumnIndex("rescode");
                int priceMicroIndex = c.getColumnIndex("pricemicro");
                int currencyIndex = c.getColumnIndex("currency");
                int signatureIndex = c.getColumnIndex("signature");
                // A new DeviceIdentity is built for each row to supply the serial through getUuid.
                DeviceIdentity deviceInfo = new DeviceIdentity(this, 11);
                String priceMicros = Long.toString(c.getLong(priceMicroIndex));
                String currency = c.getString(currencyIndex);
                // itemdetail is JSON text placed as a string value. For example, 1990000 micros in
                // USD gives {"price_amount_micros":1990000,"price_currency_code":"USD"}.
                String itemdetail = "{\"price_amount_micros\":" + priceMicros + ",\"price_currency_code\":\"" + currency + "\"}";
                JSONObject POST_data = new JSONObject();
                try {
                    POST_data.put("serial", deviceInfo.getUuid());
                    POST_data.put("itemdetail", itemdetail);
                    POST_data.put("itempurchase", c.getString(itemPurchaseIndex));
                    POST_data.put("googleappstatus", c.getString(resCodeIndex));
                    POST_data.put("payload", c.getString(idIndex));
                    POST_data.put("signature", c.getString(signatureIndex));
                } catch (JSONException e) {
                }




                OkHttpClient client = HttpClientFactory.getClient();

                MediaType JSON = MediaType.Companion.get("application/json; charset=utf-8");
                Request.Builder builder = new Request.Builder();
                builder.url(getString(R.string.url_googlepurchase));
                builder.post(RequestBody.create(POST_data.toString(), JSON));

                // The body has already been built from the cursor, so closing the cursor and
                // database after the loop does not change requests that are still queued.
                client.newCall(new Request(builder)).enqueue(new PurchaseCallback(this, this));


            }
        }

        c.close();
        db.close();
    }
}
