/*
 * Shows a user's attendance records split into a current-class list and an older-class list, each
 * in its own RecyclerView. onCreate sets up the toolbar and runs initFields to bind views and
 * layout managers. It then calls getAttendance with the session user's id for students, or with
 * the intent's user_id extra for other roles. getAttendance posts that id, and its callbacks
 * switch visibility among the loader, the scroll view, the message text and the retry button. Both
 * lists are shared fields that each successful reply clears and refills, and onResume fetches
 * again for students and teachers, so a first launch sends two requests.
 */
package jallera.com.sms.Activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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

import jallera.com.sms.Adapter.AttendanceAdapter;
import jallera.com.sms.Model.AttendanceModel;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;
import jallera.com.sms.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Attendance extends AppCompatActivity {
    Toolbar toolbar;

    AppSession appSession;
    ProgressBar attendance_loder;
    /**
     * Records whose class level matches the viewer's current one go to attendanceList and all
     * others go to previousAttendanceList; both lists are created in initFields and reused across
     * fetches.
     */
    List<AttendanceModel> attendanceList, previousAttendanceList;

    RecyclerView current_class_level_recyclerview, older_class_level_recyclerview;
    ScrollView attendance_scrollview;
    TextView present_attendance_text, older_attendance_text;

    /**
     * Visible only after an error or an empty reply; its click handler is attached at that moment
     * by the callback that shows it.
     */
    Button refresh_attendance_btn;

    TextView no_attendance_textview;
    Utilities utilities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        appSession = AppSession.getInstance(this);
        utilities = Utilities.getInstance(this);
        toolbar = findViewById(R.id.userhome_navigation_opener_include);
        setSupportActionBar(toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Attendance");

        initFields();

        // A student views their own record, so the session id is used; any other role reads the
        // target student's id from the launching intent.
        if (appSession.getUser().getStatus().equals("student")) {
            getAttendance(String.valueOf(appSession.getUser().getId()));
        } else {

            getAttendance(getIntent().getStringExtra("user_id"));
        }
    }


    /**
     * Sends user_id as a POST form field and fills the two lists from the JSON array reply. Each
     * call builds its own RequestQueue, which is stopped once its single request finishes. Both
     * retry handlers call this method again, choosing the id the same way onCreate does.
     */
    private void getAttendance(final String user_id) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sms-api.example/SMS/ApiController.php/getStudentAttendance",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Strips one leading and one trailing double quote, so a reply that is
                            // a quoted string can equal R.string.error. The JSON parse below still
                            // uses the raw response.
                            String res = response.replaceAll("^\"|\"$", "");

                            if (res.equals(getResources().getString(R.string.error))) {
                                attendance_loder.setVisibility(View.GONE);
                                attendance_scrollview.setVisibility(View.GONE);
                                no_attendance_textview.setText(getResources().getString(R.string.no_attendance_yet));
                                no_attendance_textview.setVisibility(View.VISIBLE);
                                refresh_attendance_btn.setVisibility(View.VISIBLE);

                                // setOnClickListener replaces any earlier handler, so repeated
                                // empty replies do not stack several retries on the button.
                                refresh_attendance_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Retry hides results and messages and shows the loader
                                        // before refetching, so the next callback starts from the
                                        // loading state.
                                        current_class_level_recyclerview.setVisibility(View.GONE);
                                        older_class_level_recyclerview.setVisibility(View.GONE);
                                        refresh_attendance_btn.setVisibility(View.GONE);
                                        no_attendance_textview.setVisibility(View.GONE);
                                        attendance_loder.setVisibility(View.VISIBLE);
                                        if (appSession.getUser().getStatus().equals("student")) {
                                            getAttendance(String.valueOf(appSession.getUser().getId()));
                                        } else {

                                            getAttendance(getIntent().getStringExtra("user_id"));
                                        }
                                    }
                                });


                            } else {

                                try {
                                    // Clearing first keeps a refetch (retry or onResume) from
                                    // appending duplicates to the lists the adapters are given.
                                    attendanceList.clear();
                                    previousAttendanceList.clear();

                                    JSONArray jsonArray = new JSONArray(response);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Every key is read as required, so one missing key or a
                                        // wrong type throws JSONException and abandons the whole
                                        // array.
                                        int id = jsonArray.getJSONObject(i).getInt("id");
                                        int student_id = jsonArray.getJSONObject(i).getInt("student_id");
                                        int class_level = jsonArray.getJSONObject(i).getInt("class_level");
                                        String subject = jsonArray.getJSONObject(i).getString("subject");
                                        String attended = jsonArray.getJSONObject(i).getString("attended");
                                        String date = jsonArray.getJSONObject(i).getString("date");
                                        String time = jsonArray.getJSONObject(i).getString("time");
                                        String teacher_name = jsonArray.getJSONObject(i).getString("teacher_name");
                                        String class_level_name = jsonArray.getJSONObject(i).getString("class_level_name");
                                        String academic_year = jsonArray.getJSONObject(i).getString("academic_year");
                                        String current_term = jsonArray.getJSONObject(i).getString("current_term");

                                        // The record's numeric class_level is turned into a string
                                        // and compared with a role-specific level: the student's
                                        // own, the teacher's class_level_handling, or the parent's
                                        // class_level intent extra. For example, for a student
                                        // whose class level is "3", a record with class_level 3
                                        // goes to the current list and one with 2 goes to the
                                        // older list. A status other than these three adds the
                                        // record to neither list.
                                        if (appSession.getUser().getStatus().equals("student")) {
                                            if (appSession.getUser().getClass_level().equals(String.valueOf(class_level))) {
                                                attendanceList.add(
                                                        new AttendanceModel(id, student_id, class_level, subject, attended, date, time, teacher_name, class_level_name, academic_year, current_term)

                                                );
                                            } else {
                                                previousAttendanceList.add(new AttendanceModel(id, student_id, class_level, subject, attended, date, time, teacher_name, class_level_name, academic_year, current_term)

                                                );
                                            }


                                        } else if (appSession.getUser().getStatus().equals("teacher")) {


                                            if (appSession.getUser().getClass_level_handling().equals(String.valueOf(class_level))) {
                                                attendanceList.add(
                                                        new AttendanceModel(id, student_id, class_level, subject, attended, date, time, teacher_name, class_level_name, academic_year, current_term)

                                                );
                                            } else {
                                                previousAttendanceList.add(new AttendanceModel(id, student_id, class_level, subject, attended, date, time, teacher_name, class_level_name, academic_year, current_term)

                                                );
                                            }

                                        } else if (appSession.getUser().getStatus().equals("parent")) {
                                            // A parent's screen must be opened with a class_level
                                            // extra; without it this call throws a
                                            // NullPointerException, which the outer catch only
                                            // logs.
                                            if (getIntent().getStringExtra("class_level").equals(String.valueOf(class_level))) {
                                                attendanceList.add(
                                                        new AttendanceModel(id, student_id, class_level, subject, attended, date, time, teacher_name, class_level_name, academic_year, current_term)

                                                );
                                            } else {
                                                previousAttendanceList.add(new AttendanceModel(id, student_id, class_level, subject, attended, date, time, teacher_name, class_level_name, academic_year, current_term)

                                                );
                                            }
                                        }

                                    }

                                    // Success replaces the loader and message with the scroll view
                                    // holding both lists; new adapters are attached on every fetch
                                    // so they show the refilled lists.
                                    attendance_loder.setVisibility(View.GONE);
                                    attendance_scrollview.setVisibility(View.VISIBLE);
                                    no_attendance_textview.setVisibility(View.GONE);
                                    refresh_attendance_btn.setVisibility(View.GONE);
                                    older_class_level_recyclerview.setVisibility(View.VISIBLE);
                                    current_class_level_recyclerview.setVisibility(View.VISIBLE);
                                    current_class_level_recyclerview.setAdapter(new AttendanceAdapter(Attendance.this, attendanceList));
                                    older_class_level_recyclerview.setAdapter(new AttendanceAdapter(Attendance.this, previousAttendanceList));


                                } catch (JSONException error) {
                                    // A parse failure is only logged, and the visibilities stay as
                                    // they were, so the loader remains on screen.
                                    error.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            // Catches anything else thrown while handling the reply, such as a
                            // missing intent extra, and only logs it.
                            e.printStackTrace();

                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // A transport or HTTP error shows the network error message and a retry button
                    // in place of the results.
                    attendance_loder.setVisibility(View.GONE);
                    attendance_scrollview.setVisibility(View.GONE);
                    no_attendance_textview.setText(getResources().getString(R.string.network_error));
                    no_attendance_textview.setVisibility(View.VISIBLE);
                    refresh_attendance_btn.setVisibility(View.VISIBLE);


                    refresh_attendance_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // This retry hides the scroll view itself, while the empty-reply retry
                            // hides the two RecyclerViews inside it.
                            attendance_scrollview.setVisibility(View.GONE);
                            refresh_attendance_btn.setVisibility(View.GONE);
                            no_attendance_textview.setVisibility(View.GONE);
                            attendance_loder.setVisibility(View.VISIBLE);
                            if (appSession.getUser().getStatus().equals("student")) {

                                getAttendance(String.valueOf(appSession.getUser().getId()));
                            } else {

                                getAttendance(getIntent().getStringExtra("user_id"));
                            }
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // this is where we will add our parameters and send it to the server
                Map<String, String> params = new HashMap<>();

                // The only form field; its value is whichever id the caller took from the session
                // or the intent.
                params.put("user_id", user_id);


                return params;
            }
        };
        // A fresh queue per call; the finished listener clears its cache and stops it after the
        // one request, so its worker threads end with the fetch.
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


    /**
     * Binds views, creates the two empty lists and configures both RecyclerViews; it must run
     * before getAttendance, because the callbacks use these fields.
     */
    @SuppressLint("SetTextI18n")
    private void initFields() {

        attendance_loder = findViewById(R.id.attendance_loder);
        attendanceList = new ArrayList<>();
        previousAttendanceList = new ArrayList<>();


        current_class_level_recyclerview = findViewById(R.id.current_class_level_recyclerview);
        older_class_level_recyclerview = findViewById(R.id.older_class_level_recyclerview);

        attendance_scrollview = findViewById(R.id.attendance_scrollview);
        present_attendance_text = findViewById(R.id.present_attendance_text);
        older_attendance_text = findViewById(R.id.older_attendance_text);

        // Students get a heading made of their current term, class level name and academic year
        // joined by spaces; every other role gets a fixed label.
        if (appSession.getUser().getStatus().equals("student")) {
            present_attendance_text.setText(appSession.getUser().getCurrent_term() + " " + appSession.getUser().getClass_level_name() + " " + appSession.getUser().getAcademic_year());

        } else {
            present_attendance_text.setText("Current term's attendance");

        }


        refresh_attendance_btn = findViewById(R.id.refresh_attendance_btn);


        no_attendance_textview = findViewById(R.id.no_attendance_textview);


        current_class_level_recyclerview.setHasFixedSize(true);
        older_class_level_recyclerview.setHasFixedSize(true);

        // Each RecyclerView needs its own layout manager, because one instance cannot be attached
        // to two views.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);


        current_class_level_recyclerview.setLayoutManager(layoutManager);
        older_class_level_recyclerview.setLayoutManager(layoutManager1);
        // Reverse layout together with stack-from-end puts each list's last element at the top and
        // its first element at the bottom.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);

        layoutManager1.setStackFromEnd(true);
        layoutManager1.setReverseLayout(true);


    }


    @Override
    protected void onStart() {
        super.onStart();


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up closes this screen with the same slide animation as Back.
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refetches on every resume; a parent is not refetched here, so a parent's lists reload
        // only through onCreate or the retry button.
        if (appSession.getUser().getStatus().equals("student")) {

            getAttendance(String.valueOf(appSession.getUser().getId()));
        } else if (appSession.getUser().getStatus().equals("teacher")) {

            getAttendance(getIntent().getStringExtra("user_id"));
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the default back handling, finish is called and the default transition is replaced
        // by the left_in/right_out slide.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);

    }
}
