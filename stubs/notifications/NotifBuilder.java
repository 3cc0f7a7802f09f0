// Stand-in for AndroidX's notification builder: written from the app's calls only. build() makes a real
// android.app.Notification on the channel; ticker, time and icon are set on `notification` directly.
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public final class NotifBuilder {
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public String category;
    private final Context context;
    private final String channelId;
    private LongTextStyle style;
    private Bitmap largeIcon;

    public NotifBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence limitCharSequenceLength(CharSequence text) {
        if (text != null && text.length() > MAX_CHARSEQUENCE_LENGTH) {
            return text.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
        }
        return text;
    }

    public NotifBuilder setStyle(LongTextStyle style) {
        this.style = style;
        return this;
    }

    public NotifBuilder setLargeIcon(Bitmap icon) {
        // Kept as given, whereas AndroidX shrinks an oversized large icon first.
        this.largeIcon = icon;
        return this;
    }

    public Notification build() {
        // Title and text go to the platform builder as stored, whereas AndroidX's setters cut them
        // to MAX_CHARSEQUENCE_LENGTH.
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setTicker(notification.tickerText)
                .setWhen(notification.when)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setCategory(category)
                .setLargeIcon(largeIcon);
        if (style != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
        }
        return builder.build();
    }
}
