/*
 * Holds two separate helpers: a foreground check over the running app processes, and a broadcast
 * receiver that posts a new push token to the backend with Volley. The receiver reads the user's
 * chat key from AppSession only when the request body is built. The token is therefore stored for
 * whichever user is saved at send time.
 */
package jallera.com.sms.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Helpers for the chat push messages. */
public class NotificationUtils {

    /** True unless a process of this app is running in the foreground. */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 5 this list holds only the calling app's own processes, which is enough
        // for the check below.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // A null list counts as being in the background.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only IMPORTANCE_FOREGROUND counts; a process that is visible but not in the
            // foreground still gives true.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.pkgList != null) {
                for (String packageName : process.pkgList) {
                    // pkgList names every package running in the process; a match with this app's
                    // package ends the search.
                    if (packageName.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Receives the "registrationComplete" broadcast of SMSFirebaseMessagingService.onNewToken and
     * stores the new token ("token" extra) as the signed-in user's firebase_token on the backend.
     */
    public static class TokenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Form POST whose response and error are only logged; the sender gets no result.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://school-chat.example/SMS/ApiController.php/updateFirebaseToken", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i("FIREBASE TOKEN: ", response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("FIREBASE TOKEN: ", String.valueOf(error));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Runs when Volley builds the body, so the chat key is read at send time, and
                    // it is 0 if no user is stored.
                    params.put("user_id", String.valueOf(AppSession.getInstance(context).getUser().getUser_chat_unique_key()));
                    // null when the broadcast carries no String extra named token.
                    params.put("firebase_token", intent.getStringExtra("token"));
                    return params;
                }
            };
            // Each broadcast gets a new queue, which is stopped once its single request finishes
            // so that its threads do not stay running.
            final RequestQueue requestQueue = Volley.newRequestQueue(context);
            requestQueue.add(stringRequest);
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        }
    }
}
