/*
 * Robolectric tests for the FCMMessage service. A data message with action system should post one
 * notification whose tap intent opens MainActivity, or a url when one is given. Messages without
 * that action should post nothing. A new token should reach a local GameServer five seconds later.
 * Notifications are read from the shadow NotificationManager and tap intents from the shadow
 * PendingIntent. tearDown stops any server and sets HttpClientFactory.client to a fresh
 * OkHttpClient, so the next test starts with a default client.
 */
package com.lanvedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.billing.HttpClientFactory;
import app.device.DeviceIdentity;

import backend.GameServer;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import testing.Loopback;

@RunWith(RobolectricTestRunner.class)
public class FCMMessageTest {
    /**
     * Stays null in tests that start no server, which is why tearDown checks it before stopping.
     */
    private GameServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        HttpClientFactory.client = new OkHttpClient();
    }

    private static FCMMessage service() {
        // create() runs onCreate and hands back the instance, so tests call its message and token
        // handlers directly.
        return Robolectric.buildService(FCMMessage.class).create().get();
    }

    private static List<Notification> posted() {
        Application app = RuntimeEnvironment.getApplication();
        // Everything the app posted through the system NotificationManager, as recorded by its
        // shadow.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    private static Intent contentIntent(Notification n) {
        // The saved intent is the one the PendingIntent would launch when the notification is
        // tapped.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void systemMessageShowsNotificationOpeningMainActivity() {
        // Data keys action, title, message and uri. The title and message fill the notification
        // and the tap intent, and uri becomes its URI extra.
        service().onMessageReceived(new RemoteMessage(Map.of("action", "system", "title", "Prize",
                "message", "A new crane is open", "uri", "/play/7")));

        List<Notification> all = posted();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("lanvedor_default", n.getChannelId());
        assertEquals("Lanvedor Crane", String.valueOf(n.tickerText));
        assertEquals("Prize", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("A new crane is open",
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
        // FLAG_AUTO_CANCEL set means that tapping the notification also removes it.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("social", n.category);
        assertNotNull(n.getLargeIcon());
        Intent open = contentIntent(n);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("/play/7", open.getStringExtra("URI"));
        assertEquals("Prize", open.getStringExtra("title"));
        assertEquals("A new crane is open", open.getStringExtra("msg"));
    }

    @Test
    public void messagesWithoutSystemActionShowNothing() {
        FCMMessage service = service();
        // Three negative cases: no keys at all, a title and message without an action, and a
        // non-system action; none of them may post anything.
        service.onMessageReceived(new RemoteMessage(Map.of()));
        service.onMessageReceived(new RemoteMessage(Map.of("title", "t", "message", "m")));
        service.onMessageReceived(new RemoteMessage(Map.of("action", "promo", "title", "t", "message", "m")));

        assertTrue(posted().isEmpty());
    }

    @Test
    public void urlMessageOpensThatUrl() {
        // A url key changes the tap intent from MainActivity to an ACTION_VIEW of that exact url.
        service().onMessageReceived(new RemoteMessage(Map.of("action", "system", "title", "t",
                "message", "m", "url", "https://shop.example/news")));

        Intent open = contentIntent(posted().get(0));
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://shop.example/news", open.getDataString());
    }

    @Test
    public void newTokenReachesServerFiveSecondsLater() {
        server = Loopback.startServer();
        // DeviceIdentity is built with the same arguments TokenRegistrar uses, so this uuid
        // matches the one carried by the request.
        String uuid = new DeviceIdentity(RuntimeEnvironment.getApplication(), 11).getUuid();

        service().onNewToken("tok-42");
        // 4900 ms of main-looper time is just short of five seconds, and the test expects no
        // request by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(server.requests.isEmpty());
        // The last 100 ms reaches 5000 ms. The send then goes over the network on another thread,
        // so the test polls the server instead of asserting at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Loopback.waitUntil(() -> "tok-42".equals(server.tokens.get(uuid)));

        String request = server.requests.get(0);
        // Requests are stored as the path, a space, then the JSON body built by
        // TokenRegistrar.run(); the message argument prints the whole request if the check fails.
        assertTrue(request, request.startsWith("/api/checklogin.php ")
                && request.contains("\"devid\":\"tok-42\"") && request.contains("\"uuid\":\"" + uuid + "\""));
    }

    @Test
    public void attributionDataIsLogged() {
        server = Loopback.startServer();
        // setup() takes the activity through its lifecycle to resume before any conversion data is
        // delivered.
        Robolectric.buildActivity(MainActivity.class).setup();

        // The map should reach the app's conversion listener and be logged under LOG_TAG as
        // attribute: key = value.
        AppsFlyerLib.getInstance().deliverConversionData(Map.of("media_source", "organic"));

        assertTrue(ShadowLog.getLogsForTag("LOG_TAG").stream()
                .anyMatch(l -> l.msg.equals("attribute: media_source = organic")));
    }
}
