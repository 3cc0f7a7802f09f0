package app.billing;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lanvedor.app.MainActivity;
import com.lanvedor.app.R;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenFetchListener implements OnCompleteListener<String> {
    public final j3.e device;

    public TokenFetchListener(j3.e device) {
        this.device = device;
    }

    @Override
    public final void onComplete(Task<String> task) {
        // Throws ClassCastException before the task result is checked if device.b is not a
        // MainActivity.
        MainActivity selfPanel = (MainActivity) device.b;
        j3.e identity = new j3.e(selfPanel, 11);
        JSONObject jbase = new JSONObject();
        // A failed token task only logs the error, and no request is sent.
        if (!task.isSuccessful()) {
            Log.w("gcm.n.tag", "Fetching FCM registration token failed", task.getException());
            return;
        }
        // Get new FCM registration token
        String token = task.getResult();
        try {
            jbase.put("uuid", identity.q());
        } catch (JSONException je) {
            d2.c_2 abuilder = new d2.c_2(selfPanel);
            ((g.b_2) abuilder.b).f = selfPanel.getString(R.string.am_applicationerror);
            abuilder.h(selfPanel.getString(R.string.btn_ok), new FinishOnClickListener(this, 0));
            abuilder.j();
        }
        OkHttpClient call_ftoken = HttpClientFactory.getClient();
        MediaType mt = MediaType.Companion.b("application/json; charset=utf-8");
        Request.Builder builder = new Request.Builder();
        builder.url(selfPanel.getString(R.string.url_return));
        builder.c(RequestBody.create(jbase.toString(), mt));
        Request request = new Request(builder);

        // Only an exception thrown while enqueueing reaches this dialog. Failures of the call
        // itself go to the enqueued callback instead.
        try {
            call_ftoken.newCall(request)
                    .enqueue(new g0.g_2(this, 22));
        } catch (Exception je) {
            d2.c_2 abuilder = new d2.c_2(selfPanel);
            ((g.b_2) abuilder.b).f = selfPanel.getString(R.string.am_applicationerror);

            // Set up the buttons
            abuilder.h(selfPanel.getString(R.string.btn_end), new FinishOnClickListener(this, 1));
            abuilder.j();
        }
    }
}
