/*
 * Wraps a Context so that, on Android 8.0 (API 26) and later, it registers one default-importance
 * notification channel when constructed and then hands out Notification.Builder objects bound to
 * that channel. getManager fetches the system NotificationManager once and caches it;
 * setupChannels uses it to register the channel, and callers use it to post the built
 * notifications. getBitmapFromURL fetches and decodes an image over HTTP, returning null when the
 * request fails.
 */
package jallera.com.sms.Notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import jallera.com.sms.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OreoNotification extends ContextWrapper
{
    /**
     * The same id is passed to the Builder in getOreoNotification; on API 26+ a notification
     * posted to a channel id that was never registered is not shown.
     */
    private static final String CHANNEL_ID = "jallera.com.sms";

    private static final String CHANNEL_NAME = "SMS";

    private NotificationManager notificationManager;

    public OreoNotification(Context base)
    {
        super(base);

        // NotificationChannel exists only from API 26, so on older devices no channel is created
        // and the wrapper only provides the manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            setupChannels();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void setupChannels() {

        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

        notificationChannel.enableLights(false);

        notificationChannel.setLightColor(Color.RED);

        notificationChannel.enableVibration(true);

        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        // Building this wrapper again re-registers the same channel id, which the platform accepts
        // without creating a duplicate channel.
        getManager().createNotificationChannel(notificationChannel);

    }


    /**
     * Lazily fetched on first use and then reused, so setupChannels and later notify calls share
     * one manager instance.
     */
    public NotificationManager getManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder getOreoNotification(String title, String body, PendingIntent pendingIntent, Uri defaultSound, String icon) {

        getBitmapFromURL(icon);

        return new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_messages)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSound)
                .setContentIntent(pendingIntent);

    }

    /**
     * Runs a blocking HTTP request, so it must not run on the main thread. It returns the decoded
     * Bitmap, or null when BitmapFactory cannot decode the stream. It also returns null when any
     * IOException occurs, including a MalformedURLException for a malformed src.
     */
    public Bitmap getBitmapFromURL(String src) {

        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

}
