/*
 * Posts a messaging token, paired with this install's uuid from DeviceIdentity, as a JSON body to
 * the login-check URL and logs how the server answered. run() builds and enqueues the request. The
 * same object then receives OkHttp's callback: onFailure when no HTTP reply arrives, onResponse
 * for any reply. Nothing is retried or stored, so the outcome is visible only in the log under
 * gcm.n.tag.
 */
package registration;

import android.content.Context;
import android.util.Log;

import app.billing.HttpClientFactory;
import app.device.DeviceIdentity;

import com.lanvedor.app.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a refreshed messaging token with the install's uuid to the login-check URL, as
 * CheckLoginCompleteListener does; the answer's status is only logged.
 */
public final class TokenRegistrar implements Runnable, Callback {
    /**
     * Read only inside run(), both for the URL string resource and to build the DeviceIdentity
     * whose uuid goes into the body.
     */
    public final Context service;
    public final String token;
    public final int kind;

    public TokenRegistrar(Context service, String token, int kind, boolean unused) {
        this.service = service;
        this.token = token;
        this.kind = kind;
    }

    @Override
    public final void run() {
        JSONObject requestj = new JSONObject();
        // A JSONException leaves the object with whatever keys were put before it, and the request
        // is still sent with that partial body.
        try {
            requestj.put("devid", token);
            requestj.put("uuid", new DeviceIdentity(service, 11).getUuid());
        } catch (JSONException e) {
            Log.w("gcm.n.tag", "token request", e);
        }
        Request.Builder builder = new Request.Builder();
        builder.url(service.getString(R.string.url_checklogin));
        builder.post(RequestBody.create(requestj.toString(), MediaType.get("application/json; charset=utf-8")));
        // enqueue returns at once, so run() does not block on the network; the outcome arrives
        // later on an OkHttp thread through onFailure or onResponse below.
        HttpClientFactory.getClient().newCall(new Request(builder)).enqueue(this);
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // Reached on connection failure, timeout or cancellation; the token is only logged here
        // and is not sent again.
        Log.w("gcm.n.tag", "token not sent", e);
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // string() reads the whole body into memory; an IOException while reading leaves this
        // method instead of being logged.
        String body = response.body().string();
        try {
            // A body that is not JSON, or has no status key, throws JSONException and is logged in
            // raw form below.
            Log.i("gcm.n.tag", "token sent, status:" + new JSONObject(body).getString("status"));
        } catch (JSONException e) {
            Log.w("gcm.n.tag", "token reply unreadable:" + body);
        }
    }
}
