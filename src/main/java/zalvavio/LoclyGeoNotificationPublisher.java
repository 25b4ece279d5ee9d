/*
 * Receives notification broadcasts and posts them as system notifications. It parses the
 * notificationJson extra and sets the title, body, launcher icon and auto-cancel. It plays the
 * default notification sound only when "sound" is true. Tapping the notification opens the link
 * through ACTION_VIEW. On Android O and later the notification goes on a fixed channel.
 */
package zalvavio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.bralevan.R;

import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class LoclyGeoNotificationPublisher extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        JSONObject notification;
        try {
            // A malformed or unparseable payload is dropped without posting anything.
            notification = new JSONObject(intent.getStringExtra("notificationJson"));
        } catch (JSONException e) {
            return;
        }

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(notification.optString("title"));
        builder.setContentText(notification.optString("body"));

        builder.setSmallIcon(R.mipmap.ic_launcher);

        builder.setAutoCancel(true);
        if (notification.optBoolean("sound", false)) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        else {
            builder.setSound(Uri.parse(""));
        }

        String link = notification.optString("link");
        Uri uri = Uri.parse(link);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, uri), 0);
        builder.setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "geo_beacon_notification_channel",
                    "Locly Geo/Beacon Notification",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel that already exists is allowed, so this runs on every
            // notification.
            manager.createNotificationChannel(channel);
            builder.setChannelId("geo_beacon_notification_channel");
        }

        // A repeated id replaces any notification already shown with that id.
        int id = notification.optInt("androidNumericId", ThreadLocalRandom.current().nextInt());

        manager.notify(id, builder.build());
    }
}
