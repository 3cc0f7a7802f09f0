/*
 * Completion handler for the messaging registration token request. On success it posts the device
 * uuid and the new token as JSON to the url_return address through the shared OkHttp client, and a
 * MultiAdapter holding this listener receives the reply. A failed task is logged and nothing is
 * sent. device supplies only the host activity, which must be a MainActivity.
 */
package app.billing;

import app.dialogs.AlertDialogBuilder;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.adapters.MultiAdapter;
import app.device.DeviceIdentity;
import com.lanvedor.app.MainActivity;
import com.lanvedor.app.R;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenFetchListener implements OnCompleteListener<String> {
    public final DeviceIdentity device;

    public TokenFetchListener(DeviceIdentity device) {
        this.device = device;
    }

    @Override
    public final void onComplete(Task<String> task) {
        // Throws ClassCastException before the task result is checked if device.host is not a
        // MainActivity.
        MainActivity activity = (MainActivity) device.host;
        DeviceIdentity identity = new DeviceIdentity(activity, 11);
        JSONObject json = new JSONObject();
        // Returns before any request is built, so a failed token fetch isn't retried here.
        if (!task.isSuccessful()) {
            Log.w("gcm.n.tag", "Fetching FCM registration token failed", task.getException());
            return;
        }
        // Get new FCM registration token
        String token = task.getResult();
        try {
            json.put("uuid", identity.getUuid());
            json.put("devid", token);
        } catch (JSONException je) {
            // A JSON error shows am_applicationerror with a btn_ok button wired to
            // FinishOnClickListener.
            AlertDialogBuilder abuilder = new AlertDialogBuilder(activity);
            abuilder.params.message = activity.getString(R.string.am_applicationerror);
            abuilder.setPositiveButton(activity.getString(R.string.btn_ok), new FinishOnClickListener(this, 0));
            abuilder.show();
        }
        OkHttpClient client = HttpClientFactory.getClient();
        MediaType JSON = MediaType.Companion.get("application/json; charset=utf-8");
        Request.Builder builder = new Request.Builder();
        builder.url(activity.getString(R.string.url_return));
        builder.post(RequestBody.create(json.toString(), JSON));
        Request request = new Request(builder);

        // Network errors reach the MultiAdapter callback, not this catch, which only sees
        // exceptions thrown while queueing the call.
        try {
            client.newCall(request)
                    .enqueue(new MultiAdapter(this, 22));
        } catch (Exception je) {
            AlertDialogBuilder abuilder = new AlertDialogBuilder(activity);
            abuilder.params.message = activity.getString(R.string.am_applicationerror);

            // Set up the buttons
            abuilder.setPositiveButton(activity.getString(R.string.btn_end), new FinishOnClickListener(this, 1));
            abuilder.show();
        }
    }
}
