package testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import app.billing.HttpClientFactory;

import backend.GameServer;

import com.lanvedor.app.MainActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Points the app's shared HTTP client at loopback and waits for its answers on the main looper. */
public final class Loopback {
    private Loopback() {
    }

    /** Starts a backend stand-in and sends every app URL to it. */
    public static GameServer startServer() {
        GameServer server = new GameServer();
        server.start();
        pointAt(server.port());
        return server;
    }

    public static void pointAt(int port) {
        HttpClientFactory.client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().url(chain.request().url().newBuilder()
                        .scheme("http").host("127.0.0.1").port(port).build()).build())).build();
    }

    /** Sends the app's URLs to a loopback port where nothing listens: no reply. */
    public static void pointAtNothing() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        pointAt(port);
    }

    /** Every request gets this body as its reply. */
    public static void replyWith(String body) {
        HttpClientFactory.client = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(body, MediaType.get("application/json"))).build()).build();
    }

    /** Idles the main looper until the condition holds (OkHttp answers on its own threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /** The latest dialog's message, or null. */
    public static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** How many alerts shown so far carry this message. */
    public static long shown(String text) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
    }

    public static void waitForDialog(String text) {
        waitUntil(() -> text.equals(dialogText()));
    }

    /** The visible screen's id name, such as p_reg1. */
    public static String screen(MainActivity activity) {
        return activity.getResources().getResourceEntryName(activity.m_intScreenId);
    }
}
