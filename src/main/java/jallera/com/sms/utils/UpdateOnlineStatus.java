/*
 * Posts a user's online status to the backend through Volley. getInstance builds a new object
 * bound to the application context on every call, and each update uses its own request queue. The
 * response is only logged, and callers get no callback or result.
 */
package jallera.com.sms.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/** Tells the backend that a user is online, or when the user was last seen. */
public class UpdateOnlineStatus {

    private final Context context;

    private UpdateOnlineStatus(Context context) {
        // Holding only the application context keeps the queue from outliving, and holding on to,
        // an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns a new instance on every call; nothing is shared between instances.
     */
    public static UpdateOnlineStatus getInstance(Context context) {
        return new UpdateOnlineStatus(context);
    }

    /** @param status "Online" or the date and time the user was last seen */
    public void updateUserOnlineStatus(final String user_id, final String table, final String status) {
        String url = "https://school-chat.example/SMS/ApiController.php/updateOnlineStatus";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("ONLINE STATUS: ", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("ONLINE STATUS: ", String.valueOf(error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The three arguments are sent unchanged as form fields under the same names.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("table", table);
                params.put("status", status);
                return params;
            }
        };
        // Each call gets its own queue, stopped once its request finishes, so repeated calls do
        // not leave worker threads running.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
    }
}
