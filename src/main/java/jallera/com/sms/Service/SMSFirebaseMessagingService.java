/*
 * Receives Firebase Cloud Messaging callbacks. A refreshed token is rebroadcast in-process under
 * the action "registrationComplete". Each incoming data message becomes a chat notification, but
 * only when the "isnotificationsavailable" preference is true (it defaults to true) and the
 * session user has a non-null status. onMessageReceived picks sendOreoNotification on API 26+ and
 * sendNotification below that, then calls notifyUI, which broadcasts "pushNotification" only while
 * the app is in the foreground. Both senders read the same ten payload keys, copy nine of them
 * into extras for ChatMessagingArea, and use the digits of receiver_id as the PendingIntent
 * request code and the notification id.
 */
package jallera.com.sms.Service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jallera.com.sms.Activities.ChatMessagingArea;
import jallera.com.sms.Notification.OreoNotification;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;
import jallera.com.sms.utils.NotificationUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SMSFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Log tag for message-receipt logging; token refreshes use NOTIF_TAG instead.
     */
    private static final String TAG = SMSFirebaseMessagingService.class.getSimpleName();

    private static final String NOTIF_TAG = "DEVICE_FIREBASE_TOKEN";

    /**
     * Called by FCM with a new registration token; only receivers registered with
     * LocalBroadcastManager in this process for "registrationComplete" get the token, under the
     * extra key "token".
     */
    @Override
    public void onNewToken(String mToken) {

        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", mToken);

        Log.d(NOTIF_TAG, "Refreshed token: " + mToken);

        LocalBroadcastManager.getInstance(SMSFirebaseMessagingService.this).sendBroadcast(registrationComplete);

    }



    @Override
    public void onMessageReceived(RemoteMessage message) {

        /**
         * If the message contains data payload,
         * It is parsed
         */

        Log.e(TAG, "From: " + message.getFrom());

        // Create the notification manager object.
        NotificationManager mManager = (NotificationManager)SMSFirebaseMessagingService.this.getSystemService(Context.NOTIFICATION_SERVICE);


        // Notifications are shown only when enabled and a user session with a status exists.
       SharedPreferences mSharedPreference = getSharedPreferences("notifications", Context.MODE_PRIVATE);

        // Defaults to true, so a device that never stored this preference still shows
        // notifications.
        Boolean mNotifications = mSharedPreference.getBoolean("isnotificationsavailable", true);

        // When either condition fails, both posting the notification and the in-app broadcast are
        // skipped.
        if (mNotifications && AppSession.getInstance(SMSFirebaseMessagingService.this).getUser().getStatus() != null) {

            // API 26+ requires a channel, which OreoNotification registers before building; older
            // versions use NotificationCompat without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                sendOreoNotification(message);

                notifyUI();


            } else {

                sendNotification(message, mManager);

                notifyUI();

            }


        }


    }



    private void notifyUI() {

        // The broadcast is sent only when NotificationUtils reports the app is not in the
        // background; otherwise only the system notification is shown.
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {

            // app is in foreground, broadcast the push message
            Intent intent = new Intent("pushNotification" );
            // Broadcast the intent over to the open chat screen
            // to notify it that a new message has been added.
            LocalBroadcastManager.getInstance(SMSFirebaseMessagingService.this).sendBroadcast(intent);

        }

    }



    @TargetApi(Build.VERSION_CODES.O)
    private void sendOreoNotification(RemoteMessage message)
    {
        // Each of these ten data keys must be present in the payload: a missing key makes get
        // return null, and toString then throws a NullPointerException before anything is posted.
        String mReceiverName = message.getData().get("receiver_name").toString();

        String mReceiverStatus = message.getData().get("receiver_status").toString();

        String mReceiverImage = message.getData().get("receiver_image").toString();

        String mReceiverId = message.getData().get("receiver_id").toString();


        String mLastSeen = message.getData().get("last_seen").toString();


        String mFirebaseToken = message.getData().get("firebase_token").toString();

        String mMessage = message.getData().get("message").toString();

        String mMessageType = message.getData().get("type_of_message").toString();

        String mMessageDate = message.getData().get("message_date").toString();

        String mTitle  = message.getData().get("title").toString();

        message.getNotification();


        // For example, a receiver_id of "user_42" becomes 42; this number is the PendingIntent
        // request code and, when positive, the notification id.
        int mReceiverIdNumber = returnInteger(mReceiverId);

        Intent mIntent  = returnIntent();


        /**
         * Big picture style, applied to image messages
         */
        Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();

        bigPictureStyle.setBigContentTitle(mTitle);

        bigPictureStyle.setSummaryText(Html.fromHtml("New image file...").toString());

        // The message text itself is treated as the image URL and downloaded here, before the
        // message type is checked.
        bigPictureStyle.bigPicture(getBitmapFromURL(mMessage));

        // Create a bundle instance and add data to it.
        Bundle mBundle = new Bundle();

        mBundle.putString("message", mMessage);

        mBundle.putString("receiver_name", mReceiverName);

        mBundle.putString("receiver_status", mReceiverStatus);

        mBundle.putString("receiver_image" , mReceiverImage);

        mBundle.putString("receiver_id" , mReceiverId);

        mBundle.putString("last_seen", mLastSeen);

        mBundle.putString("firebase_token", mFirebaseToken);

        // The payload key "type_of_message" is stored under "message_type", so the receiving
        // activity must read the renamed key; "title" is not copied into the extras.
        mBundle.putString("message_type", mMessageType);

        mBundle.putString("message_date", mMessageDate);

        // Add the bundle to the intent
        mIntent.putExtras(mBundle);

        // Clear the activities above the target to avoid back-stacking.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Create the PendingIntent
        PendingIntent mPendingIntent = PendingIntent.getActivity(SMSFirebaseMessagingService.this, mReceiverIdNumber, mIntent, PendingIntent.FLAG_ONE_SHOT);


        // Add the default sound
        Uri mSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // The PendingIntent above uses FLAG_ONE_SHOT, so tapping the notification launches the
        // chat screen once; a distinct request code per receiver keeps extras for different
        // receivers apart.
        OreoNotification mOreoNotification = new OreoNotification(SMSFirebaseMessagingService.this);

        // The builder already carries the fixed small icon, title, text, auto-cancel, default
        // sound and content intent; the receiver image URL is passed as the icon argument.
        Notification.Builder builder = mOreoNotification.getOreoNotification(mTitle, mMessage, mPendingIntent,  mSoundUri, mReceiverImage);

        // Only an exact, case-sensitive "image" type switches to the big-picture layout; any other
        // type shows plain text.
        if (mMessageType.equals("image")) {

            builder.setStyle(bigPictureStyle);

        }

        // This method is reached only on API 26+, so this check always holds here; it reapplies
        // the same small icon and adds the accent color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            builder.setSmallIcon(R.drawable.ic_messages);

            builder.setColor(getResources().getColor(R.color.colorPrimaryDark));


        }

        // returnInteger strips the minus sign along with every other non-digit, so the parsed id
        // is never negative. Only an id of 0 falls back to notification id 0.
        int notifyId = 0;

        if (mReceiverIdNumber > 0) {
            notifyId = mReceiverIdNumber;
        }

        // Posting with an id already shown replaces that notification, so messages for the same
        // receiver id update one entry instead of stacking.
        mOreoNotification.getManager().notify(notifyId, builder.build());


    }

    /**
     * Removes every non-digit and parses the rest, so "u-12a3" yields 123. A string with no digits
     * leaves "", and a value above Integer.MAX_VALUE also fails; both throw an unchecked
     * NumberFormatException, which nothing in this class catches.
     */
    public int returnInteger(String paramString)
    {
        String newString = paramString.replaceAll("[\\D]", "");
        return Integer.parseInt(newString);
    }

    /**
     * A fresh Intent per call means extras from an earlier message never carry over into the next
     * one.
     */
    public Intent returnIntent()
    {
        return new Intent(SMSFirebaseMessagingService.this, ChatMessagingArea.class);
    }


    /**
     * Builds the notification object and shows the notification to the user.
     * @param mMessage holding the server payload message.
     * @param manager Used to post the notification built by NotificationCompat.Builder.
     */
    private void sendNotification(RemoteMessage mMessage, NotificationManager manager) {

        // Same payload contract as the API 26+ path: all ten keys must be present or toString
        // throws before anything is posted.
        String mReceiverName = mMessage.getData().get("receiver_name").toString();

        String mReceiverStatus = mMessage.getData().get("receiver_status").toString();

        String mReceiverImage = mMessage.getData().get("receiver_image").toString();

        String mReceiverId = mMessage.getData().get("receiver_id").toString();


        String mLastSeen = mMessage.getData().get("last_seen").toString();


        String mFirebaseToken = mMessage.getData().get("firebase_token").toString();

        String mMessageContent = mMessage.getData().get("message").toString();

        String mMessageType = mMessage.getData().get("type_of_message").toString();

        String mMessageDate = mMessage.getData().get("message_date").toString();

        String mTitle  = mMessage.getData().get("title").toString();

        getBitmapFromURL(mReceiverImage);

        // Add the default sound
        Uri mSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        mMessage.getNotification();

        // Same digit-stripping conversion as the other path, so both API levels give the same
        // receiver the same notification id.
        int mReceiverIdNumber = returnInteger(mReceiverId);


        Intent mIntent  = returnIntent();


        /**
         * Big picture style, applied to image messages
         */
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

        bigPictureStyle.setBigContentTitle(mTitle);

        bigPictureStyle.setSummaryText(Html.fromHtml("New image file...").toString());

        // The download is synchronous, so posting waits until the image fetch ends or fails; a
        // failed fetch leaves the big picture null.
        bigPictureStyle.bigPicture(getBitmapFromURL(mMessageContent));








        // Create a bundle instance and add data to it.
        Bundle mBundle = new Bundle();

        mBundle.putString("message", mMessageContent);

        mBundle.putString("receiver_name", mReceiverName);

        mBundle.putString("receiver_status", mReceiverStatus);

        mBundle.putString("receiver_image" , mReceiverImage);

        mBundle.putString("receiver_id" , mReceiverId);

        mBundle.putString("last_seen", mLastSeen);

        mBundle.putString("firebase_token", mFirebaseToken);

        mBundle.putString("message_type", mMessageType);

        mBundle.putString("message_date", mMessageDate);

        // Add the bundle to the intent
        mIntent.putExtras(mBundle);

        // Clear the activities above the target to avoid back-stacking.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Create the PendingIntent
        PendingIntent mPendingIntent = PendingIntent.getActivity(SMSFirebaseMessagingService.this, mReceiverIdNumber, mIntent, PendingIntent.FLAG_ONE_SHOT);


        // Build the notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_messages)
                .setContentTitle(mTitle)
                .setContentText(mMessageContent)
                .setAutoCancel(true)
                .setSound(mSoundUri)
                .setContentIntent(mPendingIntent);

        // The same exact "image" match as on API 26+ decides whether the big-picture style is
        // attached.
        if (mMessageType.equals("image"))
        {

            builder.setStyle(bigPictureStyle);

        }

        // Below API 26 this check matters: the accent color is applied only from API 21 up.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            builder.setColor(getResources().getColor(R.color.colorPrimaryDark));

        }

        /**
         * The receiver id serves as the notification id
         */
        int notifyId = 0;

        if (mReceiverIdNumber > 0) {
            notifyId = mReceiverIdNumber;
        }


        // Send the notification.
        manager.notify(notifyId, builder.build());

    }

    /**
     * Same behaviour as the OreoNotification copy: null on any IOException.
     */
    public Bitmap getBitmapFromURL(String src) {

        // Runs synchronously on the calling thread, so the caller waits for the full download
        // before building continues.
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
