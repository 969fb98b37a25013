/*
 * Fetches all notifications from the server and lists them through NotificationsAdapter. When the
 * server reports none or the request fails, it switches to a message with a retry button. The
 * retry listener is bound once in onCreate and calls getNotifications again, which either refills
 * notificationsList and installs a new adapter or calls showMessage. Up and back both leave with
 * the same reverse slide.
 */
package jallera.com.sms.Activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import jallera.com.sms.Adapter.NotificationsAdapter;
import jallera.com.sms.Model.Notifications;
import jallera.com.sms.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** Lists the school's notifications through NotificationsAdapter (text ones expand, others open their url). */
public class NotificationsActivity extends AppCompatActivity {
    Toolbar toolbar;

    RecyclerView notifications_recyclerview;
    ProgressBar notifications_loder;
    TextView no_notifications_textview;
    Button refresh_notifications_btn;

    /**
     * Cleared and refilled in place by each successful load.
     */
    List<Notifications> notificationsList;
    /**
     * Built only after a successful parse; until then the list has no adapter.
     */
    NotificationsAdapter notificationsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Notifications");

        notifications_recyclerview = findViewById(R.id.notifications_recyclerview);
        notifications_loder = findViewById(R.id.notifications_loder);
        no_notifications_textview = findViewById(R.id.no_notifications_textview);
        refresh_notifications_btn = findViewById(R.id.refresh_notifications_btn);

        notificationsList = new ArrayList<>();
        // Changes to the items do not resize the list view itself, so it can skip relayouts.
        notifications_recyclerview.setHasFixedSize(true);
        notifications_recyclerview.setLayoutManager(new LinearLayoutManager(this));

        // Bound once here rather than in showMessage, so the same listener serves every retry.
        refresh_notifications_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //then try again
                notifications_loder.setVisibility(View.VISIBLE);
                refresh_notifications_btn.setVisibility(View.GONE);
                no_notifications_textview.setVisibility(View.GONE);
                getNotifications();
            }
        });

        getNotifications();
    }

    /**
     * Shows the message in place of the list and makes the retry button visible with it.
     */
    private void showMessage(String message) {
        notifications_loder.setVisibility(View.GONE);
        notifications_recyclerview.setVisibility(View.GONE);
        no_notifications_textview.setText(message);
        no_notifications_textview.setVisibility(View.VISIBLE);
        refresh_notifications_btn.setVisibility(View.VISIBLE);
    }

    private void getNotifications() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://school-portal.example/SMS/ApiController.php/getNotifications",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // One quote is removed at each end so a JSON string reply can match
                            // the error resource, which here leads to the no-notifications message
                            // rather than a failure message.
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                showMessage(getResources().getString(R.string.no_notifications_yet));
                            } else {
                                try {
                                    notificationsList.clear();
                                    JSONArray jsonArray = new JSONArray(response);
                                    // Each entry needs an int id and five strings: type, title,
                                    // content, image and url. Any missing key abandons the parse
                                    // in the inner catch with only a printed trace, leaving the
                                    // loader showing.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        notificationsList.add(new Notifications(
                                                jsonArray.getJSONObject(i).getInt("id"),
                                                jsonArray.getJSONObject(i).getString("type"),
                                                jsonArray.getJSONObject(i).getString("title"),
                                                jsonArray.getJSONObject(i).getString("content"),
                                                jsonArray.getJSONObject(i).getString("image"),
                                                jsonArray.getJSONObject(i).getString("url")));
                                    }
                                    notifications_loder.setVisibility(View.GONE);
                                    // The message is hidden but the retry button is left as it is;
                                    // every retry click already hides it before fetching.
                                    no_notifications_textview.setVisibility(View.GONE);
                                    notifications_recyclerview.setVisibility(View.VISIBLE);
                                    notificationsAdapter = new NotificationsAdapter(NotificationsActivity.this, notificationsList);
                                    notifications_recyclerview.setAdapter(notificationsAdapter);
                                    notificationsAdapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            // Any other exception in the handler is only printed.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // All Volley errors share the same network message.
                    showMessage(getResources().getString(R.string.network_error));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A fresh queue per fetch; after its one request finishes, the listener clears its cache
        // and stops it.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is consumed here by returning true, while back goes through onBackPressed.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The reverse slide after super finishes the activity, matching the up button.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
