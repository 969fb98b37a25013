/*
 * Lists students fetched from the backend and sends a tap or the add action to the attendance or
 * character-score screens, chosen by the "from" extra stored in the field from. onCreate wires the
 * views and calls fetchStudents, which POSTs the teacher's ids and class level. On success it
 * rebuilds showFromUsersList and hands it, with from, to a fresh StudentAttendanceAdapter. After
 * each reply the loader, list, message text and refresh button are toggled so that either the list
 * shows or the message and button do. The refresh button restarts the same fetch.
 */
package jallera.com.sms.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import jallera.com.sms.Adapter.StudentAttendanceAdapter;
import jallera.com.sms.Model.ShowFromUsers;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The students of the class level the teacher handles. A student opens Attendance, or, when the
 * "from" extra is "characterscore", StudentCharacterScore; the add item opens AddAttendance or
 * AddCharacterScore the same way.
 */
public class StudentsAttendace extends AppCompatActivity {
    /**
     * These view fields are looked up once in onCreate and reused by the response callbacks in
     * fetchStudents.
     */
    Toolbar toolbar;
    AppSession appSession;
    RecyclerView users_recyclerview;
    ProgressBar users_loder;
    TextView no_user_textview;
    Button refresh_users_btn;
    /**
     * Backing list for the adapter; it is cleared and refilled on each successful fetch so a
     * refresh does not append duplicate rows.
     */
    List<ShowFromUsers> showFromUsersList;
    /**
     * Only "characterscore" changes behaviour; every other value, including the "attendance"
     * default, takes the attendance path for the title, the adapter and the add action.
     */
    String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_attendace);
        appSession = AppSession.getInstance(this);

        // The attendance card opens this screen without the extra.
        from = getIntent().getStringExtra("from") == null ? "attendance" : getIntent().getStringExtra("from");

        // getSupportActionBar() returns the toolbar only after setSupportActionBar, so these calls
        // must stay in this order.
        toolbar = findViewById(R.id.userhome_navigation_opener_include);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Example: from "characterscore" gives the title "Character Scores"; a missing extra
        // becomes "attendance" and gives "Attendance".
        getSupportActionBar().setTitle(from.equals("characterscore") ? "Character Scores" : "Attendance");

        users_recyclerview = findViewById(R.id.users_recyclerview);
        users_loder = findViewById(R.id.users_loder);
        no_user_textview = findViewById(R.id.no_user_textview);
        refresh_users_btn = findViewById(R.id.refresh_users_btn);
        showFromUsersList = new ArrayList<>();
        users_recyclerview.setHasFixedSize(true);
        users_recyclerview.setLayoutManager(new LinearLayoutManager(this));

        // Hides the message and button and shows the loader before refetching, since only the
        // response callbacks switch them back.
        refresh_users_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh_users_btn.setVisibility(View.GONE);
                no_user_textview.setVisibility(View.GONE);
                users_loder.setVisibility(View.VISIBLE);
                fetchStudents();
            }
        });

        fetchStudents();
    }

    /**
     * Sends a form POST through Volley; both listeners run on the main thread, so they touch views
     * directly. A fresh RequestQueue is created per call and stopped once its request finishes, so
     * no queue outlives one fetch.
     */
    private void fetchStudents() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://school-portal.example/SMS/ApiController.php/getFellowStudents",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The pattern strips one leading and one trailing double quote, so a
                            // JSON-encoded string reply equal to the R.string.error text is
                            // treated as no result; any other reply is parsed as an array.
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                users_loder.setVisibility(View.GONE);
                                users_recyclerview.setVisibility(View.GONE);
                                no_user_textview.setText(getResources().getString(R.string.no_user_found));
                                no_user_textview.setVisibility(View.VISIBLE);
                                refresh_users_btn.setVisibility(View.VISIBLE);
                            } else {
                                showFromUsersList.clear();
                                // Each element must carry all ten keys read below; a missing key
                                // or wrong type throws JSONException, which is only printed,
                                // leaving the list partly filled and the views as they were.
                                JSONArray jsonArray = new JSONArray(response);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    int id = jsonArray.getJSONObject(i).getInt("id");
                                    int real_id = jsonArray.getJSONObject(i).getInt("real_id");
                                    String surname = jsonArray.getJSONObject(i).getString("surname");
                                    String firstname = jsonArray.getJSONObject(i).getString("firstname");
                                    String lastname = jsonArray.getJSONObject(i).getString("lastname");
                                    String status = jsonArray.getJSONObject(i).getString("status");
                                    String user_image = jsonArray.getJSONObject(i).getString("user_image");
                                    String last_seen = jsonArray.getJSONObject(i).getString("last_seen");
                                    String firebase_token = jsonArray.getJSONObject(i).getString("firebase_token");
                                    String class_level_name = jsonArray.getJSONObject(i).getString("class_level_name");
                                    showFromUsersList.add(new ShowFromUsers(id, surname, firstname, lastname, status, user_image, class_level_name, last_seen, firebase_token, real_id));
                                }
                                users_loder.setVisibility(View.GONE);
                                no_user_textview.setVisibility(View.GONE);
                                refresh_users_btn.setVisibility(View.GONE);
                                users_recyclerview.setVisibility(View.VISIBLE);
                                // A new adapter per fetch picks up the refilled list without a
                                // notify call.
                                users_recyclerview.setAdapter(new StudentAttendanceAdapter(StudentsAttendace.this, showFromUsersList, from));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout, no connection or an error status, shows
                // the network-error text with the refresh button.
                users_loder.setVisibility(View.GONE);
                users_recyclerview.setVisibility(View.GONE);
                no_user_textview.setText(getResources().getString(R.string.network_error));
                no_user_textview.setVisibility(View.VISIBLE);
                refresh_users_btn.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // child_id and user_id come from the logged-in user's id and chat key, and
                // class_level from the level this teacher handles; getUser() must return a user or
                // these calls throw.
                Map<String, String> params = new HashMap<>();
                params.put("child_id", String.valueOf(appSession.getUser().getId()));
                params.put("class_level", appSession.getUser().getClass_level_handling());
                params.put("user_id", String.valueOf(appSession.getUser().getUser_chat_unique_key()));
                return params;
            }
        };
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                // Runs once the request's response or error has been handled; clears the queue's
                // cache and stops its dispatcher threads.
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.students_attendace_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item opens the add screen matching from; every path still falls through to
        // super, whose result is returned.
        if (item.getItemId() == R.id.action_add_record) {
            startActivity(new Intent(this, from.equals("characterscore") ? AddCharacterScore.class : AddAttendance.class));
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else if (item.getItemId() == android.R.id.home) {
            // Up finishes this screen with the same reverse slide used for back.
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the reverse slide animation after the default back handling finishes the
        // activity.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
