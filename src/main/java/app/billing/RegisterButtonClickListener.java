/*
 * Handles the buttons of a multi-step registration flow. Each instance's action code selects what
 * onClick does: move between screens through BillingPurchaseHandler, check form fields, or post a
 * JSON body to one of several server URLs. Requests use the shared client from HttpClientFactory
 * and are enqueued asynchronously with a RegisterCallback, whose kind (1 to 4) tells it which
 * request it is answering. The activity's progressDialog is shown before each request and is
 * hidden here only when a mail address is rejected. Problems found locally are shown as alert
 * dialogs built by AlertDialogBuilder.
 */
package app.billing;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import app.device.DeviceIdentity;
import app.dialogs.AlertDialogBuilder;

import com.lanvedor.app.MainActivity;
import com.lanvedor.app.R;

import java.util.Locale;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each button gets its own instance. The action picks the behaviour, and any value outside 0–9
 * and 11 runs the default new-profile registration path.
 */
public final class RegisterButtonClickListener implements View.OnClickListener {
    /**
     * The form whose activity supplies every view, string resource, web view and the progress
     * dialog used below.
     */
    public final RegistrationForm screen;
    public final int action;

    public RegisterButtonClickListener(RegistrationForm screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        // action tells which registration button was pressed
        switch (action) {
            // Goes straight to p_reg1 with no checks; action 8 does the same.
            case 0: {
                BillingPurchaseHandler psHandler = new BillingPurchaseHandler(screen.activity);
                psHandler.showScreen(R.id.p_reg1);
                break;
            }
            case 1: {
                Locale.getDefault();
                // The terms page URL is the url_kiyaku string resource plus a fixed ?m=ap query.
                String query = "?m=ap";
                final String urlString = screen.activity.getString(R.string.url_kiyaku) + query;
                BillingPurchaseHandler psHandler = new BillingPurchaseHandler(screen.activity);
                psHandler.showScreen(R.id.p_reg2);
                // The cache is cleared before each load, so the terms page is fetched again
                // instead of being served from the web view's cache.
                screen.activity.m_terms_web_view.clearCache(true);
                screen.activity.m_terms_web_view.loadUrl(urlString);
                MainActivity activity = screen.activity;
                // The loading message stays up while the terms page loads; nothing in this method
                // hides it.
                activity.progressDialog.setMessage(activity.getString(R.string.ul_underloading));
                screen.activity.progressDialog.show();
                // On this path the terms screen shows only the close button. Action 6 does the
                // opposite and shows the ok button.
                View regButton = screen.activity.findViewById(R.id.reg_ok);
                regButton.setVisibility(View.GONE);
                regButton = screen.activity.findViewById(R.id.reg_close);
                regButton.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                MainActivity activity = screen.activity;
                // Actions 2 and 3 both require the agree checkbox. They differ only in the next
                // screen (p_reg1 here, p_reg3 for action 3) and in the ChoiceClickListener code
                // (19 or 21) on the rejection dialog.
                CheckBox checkBox = activity.findViewById(R.id.reg_agree);
                if (!checkBox.isChecked()) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setMessage(R.string.regerr_agree);
                    builder.setPositiveButton(R.string.btn_ok, new ChoiceClickListener(19));
                    // With cancelable false, the back key or an outside tap cannot dismiss the
                    // dialog; only its button closes it.
                    builder.params.cancelable = false;
                    builder.show();
                } else {
                    BillingPurchaseHandler psHandler = new BillingPurchaseHandler(activity);
                    psHandler.showScreen(R.id.p_reg1);
                }
                break;
            }
            case 3: {
                MainActivity activity = screen.activity;
                CheckBox checkBox = activity.findViewById(R.id.reg_agree);
                if (!checkBox.isChecked()) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setMessage(R.string.regerr_agree);
                    builder.setPositiveButton(R.string.btn_ok, new ChoiceClickListener(21));
                    builder.params.cancelable = false;
                    builder.show();
                } else {
                    BillingPurchaseHandler psHandler = new BillingPurchaseHandler(activity);
                    psHandler.showScreen(R.id.p_reg3);
                }
                break;
            }
            case 4: {
                Log.i("regist", "SendMailRequest");
                MainActivity activity = screen.activity;

                // Action 4 posts the typed mail address and the device language to
                // url_passrequest.
                EditText emailField = activity.findViewById(R.id.reg_authmail);
                String mailAddress = emailField.getText().toString();
                activity.progressDialog.setMessage(activity.getText(R.string.ul_undersave));
                // The progress dialog is shown before validation, so the rejection branch has to
                // hide it again.
                activity.progressDialog.show();
                // The pattern accepts exactly one @ with at least one character on each side:
                // "a@b" passes, while "a@b@c", "@b" and "a@" fail. The text is not trimmed, so
                // surrounding spaces count as characters.
                if (!mailAddress.matches("^[^@]+@[^@]+$")) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    String msg = activity.getString(R.string.regerr_badmailaddress);
                    builder.params.message = msg;
                    builder.setPositiveButtonText(activity.getString(R.string.btn_ok), new ChoiceClickListener(23));
                    builder.show();
                    activity.progressDialog.hide();
                    // Breaking here skips both the request and the switch to p_reg4b below.
                    break;
                } else {
                    Locale locale = Locale.getDefault();
                    JSONObject jsonObject = new JSONObject();

                    try {
                        // getLanguage gives the default locale's language code, for example "en".
                        jsonObject.put("language", locale.getLanguage());
                        jsonObject.put("mailadd", mailAddress);
                    } catch (JSONException e) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                        String msg = activity.getString(R.string.am_applicationerror);
                        builder.params.message = msg;
                        String okMsg = activity.getString(R.string.btn_ok);
                        DialogFinishListener listener = new DialogFinishListener(screen, 3);
                        builder.setPositiveButtonText(okMsg, listener);
                        builder.show();
                    }

                    // enqueue runs the call on OkHttp's own threads and reports to the callback,
                    // so onClick returns at once.
                    OkHttpClient httpClient = HttpClientFactory.getClient();
                    MediaType JSON = MediaType.Companion.get("application/json; charset=utf-8");
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(activity.getString(R.string.url_passrequest));
                    String body = jsonObject.toString();
                    RequestBody requestBody = RequestBody.create(body, JSON);
                    requestBuilder.post(requestBody);
                    Request request = new Request(requestBuilder);
                    Call httpCall = httpClient.newCall(request);
                    // Kind 2 tells RegisterCallback that this reply answers the mail request.
                    RegisterCallback callback = new RegisterCallback(screen, 2);
                    httpCall.enqueue(callback);
                }

                // This runs straight after enqueue, before any server reply has arrived.
                BillingPurchaseHandler psHandler = new BillingPurchaseHandler(activity);
                psHandler.showScreen(R.id.p_reg4b);
                break;
            }
            case 5: {
                MainActivity activity = screen.activity;

                EditText emailField = activity.findViewById(R.id.reg_authmail);
                // Action 5 posts the address and password to url_passauth. Unlike action 4, it
                // does no format check, and it keeps the current screen until RegisterCallback
                // kind 3 handles the reply.
                EditText passwordField = activity.findViewById(R.id.reg_authpass);
                String mailAddress = emailField.getText().toString();
                String passString = passwordField.getText().toString();

                activity.progressDialog.setMessage(activity.getText(R.string.ul_undersave));
                activity.progressDialog.show();

                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("mailadd", mailAddress);
                    jsonObject.put("pass", passString);
                } catch (JSONException e) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    String msg = activity.getString(R.string.am_applicationerror);
                    builder.params.message = msg;
                    String okMsg = activity.getString(R.string.btn_ok);
                    DialogFinishListener listener = new DialogFinishListener(screen, 4);
                    builder.setPositiveButtonText(okMsg, listener);
                    builder.show();
                }

                OkHttpClient httpClient = HttpClientFactory.getClient();
                MediaType JSON = MediaType.Companion.get("application/json; charset=utf-8");
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(activity.getString(R.string.url_passauth));
                String body = jsonObject.toString();
                RequestBody requestBody = RequestBody.create(body, JSON);
                requestBuilder.post(requestBody);
                Request request = new Request(requestBuilder);
                Call httpCall = httpClient.newCall(request);
                // Kind 3 marks the reply as the answer to the url_passauth request.
                RegisterCallback callback = new RegisterCallback(screen, 3);
                httpCall.enqueue(callback);
                break;
            }
            case 6:
                // If validateInput returns false, this method does nothing more and shows nothing.
                if (screen.validateInput()) {
                    BillingPurchaseHandler psHandler = new BillingPurchaseHandler(screen.activity);
                    psHandler.showScreen(R.id.p_reg2);
                    String query = "?m=ap";
                    final String urlString = screen.activity.getString(R.string.url_kiyaku) + query;
                    screen.activity.m_terms_web_view.clearCache(true);
                    screen.activity.m_terms_web_view.loadUrl(urlString);
                    MainActivity activity = screen.activity;
                    activity.progressDialog.setMessage(activity.getString(R.string.ul_underloading));
                    screen.activity.progressDialog.show();
                    // This path ends with the ok button visible and close hidden, the reverse of
                    // action 1.
                    View regButton = screen.activity.findViewById(R.id.reg_ok);
                    regButton.setVisibility(View.VISIBLE);
                    regButton = screen.activity.findViewById(R.id.reg_close);
                    regButton.setVisibility(View.GONE);
                }
                break;
            case 7: {
                MainActivity activity = screen.activity;

                // Action 7 posts the mail address, password and device uuid to url_takeover. Both
                // fields are trimmed, so input of only spaces counts as empty: "  " becomes "",
                // its length is 0, and the alert is shown.
                EditText emailField = activity.findViewById(R.id.reg_mailaddress);
                String mailAddress = emailField.getText().toString().trim();
                if (mailAddress.length() <= 0) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setMessage(R.string.regerr_mailaddress);
                    builder.setPositiveButton(R.string.btn_ok, new DialogChoiceListener(5));
                    builder.params.cancelable = false;
                    builder.show();
                } else {
                    EditText passwordField = activity.findViewById(R.id.reg_password);
                    String passString = passwordField.getText().toString().trim();
                    // The password is checked only after the mail address passes, so one click
                    // shows at most one alert.
                    if (passString.length() <= 0) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                        builder.setMessage(R.string.regerr_password);
                        builder.setPositiveButton(R.string.btn_ok, new DialogChoiceListener(6));
                        builder.params.cancelable = false;
                        builder.show();
                    } else {
                        // Reads the installed versionCode into appVersion. If the package lookup
                        // fails, an error dialog is shown whose button finishes the activity
                        // (DialogFinishListener kind 5).
                        PackageManager pacMan = activity.getPackageManager();
                        PackageInfo packInfo = null;
                        String appVersion;
                        try {
                            packInfo = pacMan.getPackageInfo(activity.getPackageName(), 0);
                            appVersion = Integer.toString(packInfo.versionCode);
                        } catch (PackageManager.NameNotFoundException e) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                            String msg = activity.getString(R.string.am_applicationerror);
                            builder.params.message = msg;
                            String okMsg = activity.getString(R.string.btn_ok);
                            DialogFinishListener listener = new DialogFinishListener(screen, 5);
                            builder.setPositiveButtonText(okMsg, listener);
                            builder.show();
                        }

                        activity.progressDialog.setMessage(activity.getText(R.string.ul_undersave));
                        activity.progressDialog.show();

                        // The uuid sent in the body comes from a DeviceIdentity created on the
                        // activity for this click.
                        DeviceIdentity identity = new DeviceIdentity(activity, 11);

                        JSONObject jsonObject = new JSONObject();

                        try {
                            jsonObject.put("uuid", identity.getUuid());
                            jsonObject.put("mailtext", mailAddress);
                            jsonObject.put("passtext", passString);
                        } catch (JSONException e) {
                            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                            String msg = activity.getString(R.string.am_applicationerror);
                            builder.params.message = msg;
                            String okMsg = activity.getString(R.string.btn_ok);
                            DialogFinishListener listener = new DialogFinishListener(screen, 6);
                            builder.setPositiveButtonText(okMsg, listener);
                            builder.show();
                        }

                        OkHttpClient httpClient = HttpClientFactory.getClient();
                        MediaType JSON = MediaType.Companion.get("application/json; charset=utf-8");
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(activity.getString(R.string.url_takeover));
                        String body = jsonObject.toString();
                        RequestBody requestBody = RequestBody.create(body, JSON);
                        requestBuilder.post(requestBody);
                        Request request = new Request(requestBuilder);
                        Call httpCall = httpClient.newCall(request);
                        // Kind 4 tells RegisterCallback that this reply answers the url_takeover
                        // request.
                        RegisterCallback callback = new RegisterCallback(screen, 4);
                        httpCall.enqueue(callback);
                    }
                }
                break;
            }
            case 8: {
                BillingPurchaseHandler psHandler = new BillingPurchaseHandler(screen.activity);
                psHandler.showScreen(R.id.p_reg1);
                break;
            }
            case 9: {
                // Action 9 closes the whole activity instead of moving to another screen.
                screen.activity.finish();
                break;
            }
            // Action 11 starts Google sign-in; its answer comes back through onActivityResult.
            case 11: {
                screen.activity.startActivityForResult(screen.activity.m_googleSignInClient.getSignInIntent(), screen.activity.SIGN_IN_REQUEST_CODE);
                break;
            }
            default: {
                // The default action registers a new profile at url_regist, sending the device
                // uuid, nickname, country and birthday.
                MainActivity activity = screen.activity;
                PackageManager pacMan = activity.getPackageManager();
                PackageInfo packInfo = null;
                String appVersion;
                try {
                    packInfo = pacMan.getPackageInfo(activity.getPackageName(), 0);
                    appVersion = Integer.toString(packInfo.versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    String msg = activity.getString(R.string.am_applicationerror);
                    builder.params.message = msg;
                    String okMsg = activity.getString(R.string.btn_ok);
                    DialogFinishListener listener = new DialogFinishListener(screen, 1);
                    builder.setPositiveButtonText(okMsg, listener);
                    builder.show();
                }

                // validateInput decides whether anything is sent. When it returns false, this
                // click does nothing more.
                if (screen.validateInput()) {
                    EditText nicknameField = activity.findViewById(R.id.reg_nickname);
                    // The nickname is trimmed before it is sent.
                    String nickname = nicknameField.getText().toString().trim();
                    Spinner regionSpinner = activity.findViewById(R.id.reg_regn);
                    // The selected item's id is used as an index into m_choice_value, so the
                    // spinner's ids must line up with that array's positions.
                    int countrySpinnerIndex = (int) regionSpinner.getSelectedItemId();
                    String country = activity.m_choice_value[countrySpinnerIndex];

                    EditText birthdayField = activity.findViewById(R.id.reg_birthday);
                    String birthday = RegistrationForm.parseBirthday(birthdayField.getText().toString());
                    // A null from parseBirthday is replaced by the fixed date 1970-01-01, so the
                    // body always carries a birthday string.
                    if (birthday == null) {
                        birthday = "1970-01-01";
                    }

                    // The progress dialog is shown only after validation passes, so a rejected
                    // form leaves no dialog open.
                    activity.progressDialog.setMessage(activity.getText(R.string.ul_undersave));
                    activity.progressDialog.show();

                    DeviceIdentity identity = new DeviceIdentity(activity, 11);

                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("uuid", identity.getUuid());
                        jsonObject.put("nickname", nickname);
                        jsonObject.put("country", country);
                        jsonObject.put("birthday", birthday);
                    } catch (JSONException e) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                        String msg = activity.getString(R.string.am_applicationerror);
                        builder.params.message = msg;
                        String okMsg = activity.getString(R.string.btn_ok);
                        DialogFinishListener listener = new DialogFinishListener(screen, 2);
                        builder.setPositiveButtonText(okMsg, listener);
                        builder.show();
                    }

                    OkHttpClient httpClient = HttpClientFactory.getClient();
                    MediaType JSON = MediaType.Companion.get("application/json; charset=utf-8");
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.url(activity.getString(R.string.url_regist));
                    String body = jsonObject.toString();
                    RequestBody requestBody = RequestBody.Companion.create(body, JSON);
                    requestBuilder.post(requestBody);
                    Request request = new Request(requestBuilder);
                    Call httpCall = httpClient.newCall(request);
                    // Kind 1 tells RegisterCallback that this reply answers the new-profile
                    // registration.
                    RegisterCallback callback = new RegisterCallback(screen, 1);
                    httpCall.enqueue(callback);
                }
            }
        }
    }
}
