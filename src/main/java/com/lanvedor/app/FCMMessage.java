/*
 * Receives Firebase Cloud Messaging data messages and refreshed registration tokens. Only messages
 * whose action is "system", in any case, produce a notification built from their title and
 * message. A non-empty uri opens MainActivity with uri, title and message extras. Otherwise a
 * non-empty url opens as ACTION_VIEW; with neither, an empty intent is used. A refreshed token is
 * passed to TokenRegistrar after a five-second delay.
 */
package com.lanvedor.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import notifications.LongTextStyle;
import notifications.NotifBuilder;

import registration.TokenRegistrar;

import collection.IndexedMap;

/**
 * Firebase Cloud Messaging service — receives remote push notifications
 * and refreshed tokens.
 */
public class FCMMessage extends FirebaseMessagingService {

    /**
     * Created without a Looper, so it posts to the thread that constructs the service.
     */
    public final Handler handler = new Handler();

    public static final int ZERO_VALUE = 0;

    /**
     * Called when a message is received from FCM.
     *
     * @param remoteMessage the message payload
     */
    @Override
    public final void onMessageReceived(final RemoteMessage remoteMessage) {
        // Apps targeting API 31 or later must state a mutability flag for every PendingIntent.
        final int pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE;
        final Context context = getApplicationContext();

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.getString("uidtarget", "0");
        final boolean onlineAct = sp.getBoolean("online_activity", false);

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > ZERO_VALUE) {
            final IndexedMap<String, String> data = (IndexedMap<String, String>) remoteMessage.getData();
            final String action = data.get("action");
            if (action != null) {
                String channelId = getString(R.string.default_notification_channel_id);
                // Any action other than "system" is ignored.
                if (action.equalsIgnoreCase("system")) {
                    final String title = data.get("title");
                    final String content = data.get("message");
                    final Intent resultIntent = new Intent();
                    final String appUri = data.get("uri");
                    char requestCode = 1;
                    if (appUri != null && appUri.length() > 0) {
                        resultIntent.setClass(getBaseContext(), MainActivity.class);
                        resultIntent.putExtra("URI", appUri);
                        resultIntent.putExtra("title", title);
                        resultIntent.putExtra("msg", content);
                        requestCode = appUri.charAt(0);
                    }
                    else {
                        // The url is used only when uri is missing or empty.
                        String actUrl = data.get("url");
                        if (actUrl != null && actUrl.length() > 0) {
                            Uri uri = Uri.parse(actUrl);
                            resultIntent.setAction(Intent.ACTION_VIEW);
                            resultIntent.setData(uri);
                        }
                    }
                    final PendingIntent mainIntent = PendingIntent.getActivity(
                            context.getApplicationContext(),
                            requestCode,
                            resultIntent,
                            pendingIntentFlags);

                    int icon = R.drawable.picon;
                    final NotifBuilder notifBuilder;
                    notifBuilder = new NotifBuilder(context, channelId);
                    final String brand = context.getString(R.string.app_name);
                    // The app name is the ticker text; title and message come from the payload.
                    notifBuilder.notification.tickerText = NotifBuilder.limitCharSequenceLength(brand);
                    notifBuilder.contentTitle = NotifBuilder.limitCharSequenceLength(title);
                    notifBuilder.contentText = NotifBuilder.limitCharSequenceLength(content);
                    notifBuilder.notification.when = System.currentTimeMillis();
                    notifBuilder.contentIntent = mainIntent;
                    notifBuilder.notification.icon = icon;
                    notifBuilder.category = "social";
                    final LongTextStyle textStyle = new LongTextStyle(1);
                    textStyle.bigText = NotifBuilder.limitCharSequenceLength(content);
                    notifBuilder.setStyle(textStyle);

                    // Large icon from the launcher icon.
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                    notifBuilder.setLargeIcon(bmp);
                    final Notification notification = notifBuilder.build();
                    final NotificationManager notificationManager;
                    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    final CharSequence name = getString(R.string.default_notification_channel_name);
                    final int importance = NotificationManager.IMPORTANCE_HIGH;
                    // The channel is created before every notify, as API 26 and later require.
                    // Recreating an existing id keeps the user's importance setting.
                    final NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                    // Configure the notification channel.
                    channel.setShowBadge(true);
                    channel.enableVibration(true);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationManager.createNotificationChannel(channel);
                    // Auto-cancel removes the notification when tapped; the assignment replaces
                    // any flag bits set earlier.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    // The fixed id R.string.app_name makes each new notification replace the one
                    // shown before.
                    notificationManager.notify(R.string.app_name, notification);
                }

            } // end of if (action != null)

        } // if (remoteMessage.getData().size() > 0)

    } // onMessageReceived()

    /**
     * Called when the FCM token is refreshed.
     *
     * @param token the new registration token
     */
    @Override
    public final void onNewToken(final String token) {
        final TokenRegistrar tokenRegistrar = new TokenRegistrar(this, token, 4, false);
        // 1_000 * 5 = 5000 ms, so registration runs five seconds after the refresh, on the
        // handler's thread.
        handler.postDelayed(tokenRegistrar, 1_000 * 5);
    }

} // class FCMMessage
