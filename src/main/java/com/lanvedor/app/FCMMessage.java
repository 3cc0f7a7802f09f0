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

    public final Handler handler = new Handler();

    public static final int ZERO_VALUE = 0;

    /**
     * Called when a message is received from FCM.
     *
     * @param remoteMessage the message payload
     */
    @Override
    public final void onMessageReceived(final RemoteMessage remoteMessage) {
        final int operation = PendingIntent.FLAG_IMMUTABLE;
        final Context context = getApplicationContext();

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.getString("uidtarget", "0");
        final boolean onlineAct = sp.getBoolean("online_activity", false);

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > ZERO_VALUE) {
            final IndexedMap<String, String> arrayAsMap = (IndexedMap<String, String>) remoteMessage.getData();
            final String aval = arrayAsMap.get("action");
            if (aval != null) {
                String channelId = getString(R.string.default_notification_channel_id);
                if (aval.equalsIgnoreCase("system")) {
                    final String wYear = arrayAsMap.get("title");
                    final String content = arrayAsMap.get("message");
                    final Intent resultIntent = new Intent();
                    final String actIntent = arrayAsMap.get("uri");
                    char mtch = 1;
                    if (actIntent != null && actIntent.length() > 0) {
                        resultIntent.setClass(getBaseContext(), MainActivity.class);
                        resultIntent.putExtra("URI", actIntent);
                        resultIntent.putExtra("title", wYear);
                        resultIntent.putExtra("msg", content);
                        mtch = actIntent.charAt(0);
                    }
                    else {
                        String actUrl = arrayAsMap.get("url");
                        if (actUrl != null && actUrl.length() > 0) {
                            Uri uri = Uri.parse(actUrl);
                            resultIntent.setAction(Intent.ACTION_VIEW);
                            resultIntent.setData(uri);
                        }
                    }
                    final PendingIntent mainIntent = PendingIntent.getActivity(
                            context.getApplicationContext(),
                            mtch,
                            resultIntent,
                            operation);

                    int icon = R.drawable.picon;
                    final NotifBuilder notifBuilder;
                    notifBuilder = new NotifBuilder(context, channelId);
                    final String brand = context.getString(R.string.app_name);
                    notifBuilder.notification.tickerText = NotifBuilder.limitCharSequenceLength(brand);
                    notifBuilder.contentTitle = NotifBuilder.limitCharSequenceLength(wYear);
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
                    final Notification iNotification = notifBuilder.build();
                    final NotificationManager iNotificationManager;
                    iNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    final CharSequence name = getString(R.string.default_notification_channel_name);
                    final int importance = NotificationManager.IMPORTANCE_HIGH;
                    final NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
                    // Configure the notification channel.
                    mChannel.setShowBadge(true);
                    mChannel.enableVibration(true);
                    mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    iNotificationManager.createNotificationChannel(mChannel);
                    iNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    iNotificationManager.notify(R.string.app_name, iNotification);
                }

            } // end of if (aval != null)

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
        handler.postDelayed(tokenRegistrar, 1_000 * 5);
    }

} // class FCMMessage
