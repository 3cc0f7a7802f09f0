/*
 * Stand-in for the Android device: runs the app under Robolectric against the backend stand-in
 * (backend.GameServer on loopback). It launches MainActivity as Android would, lets the country
 * list and the login check come back, and prints what the screen shows. README: mvn -q compile exec:exec
 */
package host;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.Spinner;

import app.billing.HttpClientFactory;
import backend.GameServer;

import com.lanvedor.app.MainActivity;
import com.lanvedor.app.R;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class AppHost {
    public static void main(String[] args) {
        GameServer server = new GameServer();
        server.start();
        // The run below lives in Robolectric's own class loader, so the port goes by a system property.
        System.setProperty("backend.port", Integer.toString(server.port()));
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("failed: " + failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            int port = Integer.getInteger("backend.port");
            // Every URL of the app goes to the backend stand-in, whatever its host.
            HttpClientFactory.client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                    chain.request().newBuilder().url(chain.request().url().newBuilder()
                            .scheme("http").host("127.0.0.1").port(port).build()).build())).build();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Spinner spinner = activity.findViewById(R.id.reg_regn);
            WebView web = activity.m_main_web_view;
            // OkHttp answers on its own threads and the login check starts on a background thread.
            for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                boolean moved = activity.m_intScreenId != R.id.p_splash
                        || web != null && Shadows.shadowOf(web).getLastLoadedUrl() != null;
                if (ShadowAlertDialog.getLatestAlertDialog() != null || moved && spinner.getCount() > 0) {
                    break;
                }
            }
            ShadowLooper.idleMainLooper();
            int screen = activity.m_intScreenId;
            System.out.println("screen: " + (screen == 0 ? "none" : activity.getResources().getResourceEntryName(screen)));
            StringBuilder entries = new StringBuilder();
            for (int i = 0; i < spinner.getCount(); i++) {
                entries.append(i == 0 ? "" : ", ").append(spinner.getItemAtPosition(i));
            }
            System.out.println("spinner reg_regn: [" + entries + "]");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("dialog: " + (dialog == null ? "none" : Shadows.shadowOf(dialog).getMessage()));
            System.out.println("webview: " + (web == null ? "none" : Shadows.shadowOf(web).getLastLoadedUrl()));
        }
    }
}
