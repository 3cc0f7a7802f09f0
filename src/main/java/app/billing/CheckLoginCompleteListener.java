/*
 * Builds the login-check request once the token task finishes, and queues it on an OkHttp client
 * without waiting for the answer. The JSON body carries the four constructor values kept as final
 * fields, along with the token, a uuid, the activity's m_appsFlyerUid, the build model and the
 * locale language. The host in device must be a MainActivity, because onComplete casts it to read
 * resources, show dialogs and fill afid. Failures while filling the JSON, or while creating and
 * queuing the call, are caught and shown as error dialogs on that activity.
 */
package app.billing;

import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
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

import app.adapters.MultiAdapter;
import app.device.DeviceIdentity;
import app.dialogs.AlertDialogBuilder;

/**
 * Runs when the messaging token fetch completes: sends the token together
 * with the device data as JSON to the login-check URL and hands the answer
 * to {@link MultiAdapter} mode 21.
 */
public final class CheckLoginCompleteListener implements OnCompleteListener {
    /**
     * Its host is cast to MainActivity in onComplete, so any other host fails there with
     * ClassCastException. ErrorDialogTask and UnsubscribedDialogListener read this same field
     * later.
     */
    public final DeviceIdentity device;

    /**
     * Sent unchanged as "adid". A null value leaves the key out, since JSONObject.put removes a
     * name mapped to null.
     */
    public final String adId;

    /**
     * Sent as "adv", and likewise dropped from the body when null.
     */
    public final String advId;

    /**
     * Sent as "version", and likewise dropped from the body when null.
     */
    public final String version;

    public CheckLoginCompleteListener(DeviceIdentity device, String adId, String advId, String version) {
        this.device = device;
        this.adId = adId;
        this.advId = advId;
        this.version = version;
    }

    @Override
    public final void onComplete(Task token) {
        // Read when the task completes, not at construction, so the language follows the default
        // locale at that moment. Only the language code, such as "en", goes into the body.
        Locale locale = Locale.getDefault();
        MainActivity activity;
        // A new DeviceIdentity on the same host supplies the uuid, and activity is that host cast to
        // MainActivity.
        DeviceIdentity identity = new DeviceIdentity(activity = (MainActivity) device.host, 11);
        JSONObject requestj = new JSONObject();
        // A failed fetch is only logged together with its exception. The request below is still
        // built and sent.
        if (!token.isSuccessful()) {
            Log.w("gcm.n.tag", "Fetching FCM registration token failed", token.getException());
        }
        // A failed task has no result; the placeholder id is sent instead.
        String devid = token.isSuccessful() ? (String) token.getResult() : null;
        // A successful task can still yield a null result, and that case gets the same fixed id.
        if (devid == null) {
            devid = "0000";
        }
        try {
            requestj.put("devid", devid);
            requestj.put("uuid", identity.getUuid());
            requestj.put("adid", adId);
            requestj.put("adv", advId);
            requestj.put("afid", activity.m_appsFlyerUid);
            // Model and OS release are joined by a slash. For example, model "X1" and release "13"
            // give "X1/13".
            String model = Build.MODEL
                    + "/" + Build.VERSION.RELEASE;
            requestj.put("model", model);
            requestj.put("version", version);
            requestj.put("language", locale.getLanguage());
            requestj.put("v", 2);
        } catch (JSONException e) {
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            String message = activity.getString(R.string.am_applicationerror);
            builder.params.message = message;
            builder.setPositiveButton(activity.getString(R.string.btn_ok), new FinishActivityDialogListener(this, 0));
            builder.show();
        }
        OkHttpClient client = HttpClientFactory.getClient();
        MediaType JSON = MediaType.Companion.get("application/json; charset=utf-8");
        Request.Builder builder = new Request.Builder();
        // The endpoint is a string resource read from the activity. It is not part of the JSON
        // body.
        String url = activity.getString(R.string.url_checklogin);
        builder.url(url);
        // The JSON text is encoded with the charset named in the media type, UTF-8.
        RequestBody reqj = RequestBody.create(requestj.toString(), JSON);
        builder.post(reqj);
        Request request = new Request(builder);
        try {
            Call call = client.newCall(request);
            // enqueue returns at once. The answer or a failure arrives later on an OkHttp worker
            // thread through the MultiAdapter callback, so nothing after this line sees the
            // response.
            call.enqueue(new MultiAdapter(this, 21));
        } catch (Exception e) {
            // Only creating and queuing the call is covered here. The End button gets
            // FinishActivityDialogListener mode 1, unlike the OK button with mode 0 in the JSON
            // error dialog.
            AlertDialogBuilder errorDialog = new AlertDialogBuilder(activity);
            String errorMessage = activity.getString(R.string.am_applicationerror);
            errorDialog.params.message = errorMessage;
            errorDialog.setPositiveButton(
                    activity.getString(R.string.btn_end),
                    new FinishActivityDialogListener(this, 1));
            errorDialog.show();
        }
    }
}
