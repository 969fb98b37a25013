/*
 * Loads the courses for the signed-in user's class level from the server and shows them in a
 * searchable list, with a retry button when the call fails or finds nothing. onCreate wires the
 * views and calls getCourses. Its reply either refills courseList and installs a new
 * CoursesAdapter, or falls through to showNothingFound, whose button calls getCourses again. The
 * session user's status decides three things: which class level is sent, whether the add item is
 * made visible, and whether tapping a course opens it for reading or offers a dialog to open its
 * sections or edit it. Search text goes to the adapter's filter once the adapter exists.
 */
package jallera.com.sms.Activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import jallera.com.sms.Adapter.CoursesAdapter;
import jallera.com.sms.Model.Course;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/** The Classes card: the courses of the user's class level; students read one, teachers add, edit and open its sections. */
public class Classes extends AppCompatActivity implements CoursesAdapter.CourseAdapterListener {
    Toolbar toolbar;
    ProgressBar courses_loder;
    TextView no_courses_textview;
    Button refresh_courses_btn;
    RecyclerView courses_recyclerview;
    /**
     * Null until the first successful load, so the search listener checks it before filtering.
     * Each successful load replaces it with a new adapter over courseList.
     */
    CoursesAdapter coursesAdapter;
    /**
     * Shared with the adapter and cleared, then refilled in place, on every successful load, so a
     * retry never duplicates courses.
     */
    List<Course> courseList;
    AppSession appSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes);
        // The session must be set before getCourses runs, since getParams and the menu both read
        // the user from it.
        appSession = AppSession.getInstance(this);
        toolbar = findViewById(R.id.userhome_navigation_opener_include);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Classes");
        courses_loder = findViewById(R.id.courses_loder);
        no_courses_textview = findViewById(R.id.no_courses_textview);
        refresh_courses_btn = findViewById(R.id.refresh_courses_btn);
        courses_recyclerview = findViewById(R.id.courses_recyclerview);
        courses_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        // Created before the first request so the response handler can clear and fill it.
        courseList = new ArrayList<>();
        getCourses();
    }

    private void getCourses() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://school-api.example/SMS/ApiController.php/getCourses",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // Strips one leading and one trailing double quote, so a reply that is
                            // a JSON-encoded string can be compared with the error resource. An
                            // array reply does not match and goes on to the parse branch.
                            if (s.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                showNothingFound(getResources().getString(R.string.no_courses_found));
                            } else {
                                courseList.clear();
                                // Each element must carry an int id and the six string fields. A
                                // missing key throws a JSONException, which is only printed, so
                                // the loader stays on screen and no retry button appears.
                                JSONArray jsonArray = new JSONArray(s);
                                for (int x = 0; x < jsonArray.length(); x++) {
                                    courseList.add(new Course(jsonArray.getJSONObject(x).getInt("id"),
                                            jsonArray.getJSONObject(x).getString("title"),
                                            jsonArray.getJSONObject(x).getString("image"),
                                            jsonArray.getJSONObject(x).getString("sections"),
                                            jsonArray.getJSONObject(x).getString("teacher_name"),
                                            jsonArray.getJSONObject(x).getString("course_time"),
                                            jsonArray.getJSONObject(x).getString("course_level")));
                                }
                                // The empty message and retry button are not hidden here, because
                                // the retry click in showNothingFound already hid them before
                                // fetching again.
                                courses_loder.setVisibility(View.GONE);
                                courses_recyclerview.setVisibility(View.VISIBLE);
                                coursesAdapter = new CoursesAdapter(Classes.this, courseList, Classes.this);
                                courses_recyclerview.setAdapter(coursesAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Every Volley failure, such as a timeout or an HTTP error code, ends in
                        // the same retry state as an empty result; only the message differs.
                        showNothingFound(getResources().getString(R.string.network_error));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Teachers send the level they handle and everyone else sends their own level. For
                // example, for a teacher the value of class_level_handling goes out under the
                // class_level key.
                params.put("class_level", appSession.getUser().getStatus().equals("teacher") ?
                        appSession.getUser().getClass_level_handling() : appSession.getUser().getClass_level());
                params.put("user_status", appSession.getUser().getStatus());
                params.put("user_id", String.valueOf(appSession.getUser().getId()));
                return params;
            }
        };
        // A new queue is made for each call. The finished listener below clears its cache and
        // stops its dispatchers once this single request completes, so repeated retries do not
        // pile up running queues.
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
     * Shows the message in place of the list and binds the retry button again on every call. The
     * click restores the loader and calls getCourses, which ends back here or on the list.
     */
    private void showNothingFound(String message) {
        courses_loder.setVisibility(View.GONE);
        courses_recyclerview.setVisibility(View.GONE);
        no_courses_textview.setText(message);
        no_courses_textview.setVisibility(View.VISIBLE);
        refresh_courses_btn.setVisibility(View.VISIBLE);
        refresh_courses_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                courses_loder.setVisibility(View.VISIBLE);
                no_courses_textview.setVisibility(View.GONE);
                refresh_courses_btn.setVisibility(View.GONE);
                getCourses();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tasks_fragment_menu, menu);
        MenuItem add = menu.findItem(R.id.action_add_task);
        // Only teachers get the add item made visible and relabelled; for everyone else it stays
        // as the menu resource declares.
        if (appSession.getUser().getStatus().equals("teacher")) {
            add.setVisible(true);
            add.setTitle("Add Course");
        }
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // Ties the search view to this activity's searchable configuration as looked up by
        // component name.
        searchView.setSearchableInfo(((SearchManager) getSystemService(Context.SEARCH_SERVICE)).getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting filters the same way typing does.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (coursesAdapter != null) {
                    coursesAdapter.getFilter().filter(newText);
                }
                // Returning false leaves the search view's default handling in place.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else if (item.getItemId() == R.id.action_add_task) {
            // Opens AddCourse in upload mode with an empty course_id, while the edit path in
            // onCourseSelected sends update mode with the course's values.
            Intent intent = new Intent(this, AddCourse.class);
            intent.putExtra("key", "upload");
            intent.putExtra("course_id", "");
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
        // Both handled items still return the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCourseSelected(Course course, int position) {
        // Any user whose status is not exactly teacher reads the course in CourseViewer and never
        // sees the dialog.
        if (!appSession.getUser().getStatus().equals("teacher")) {
            Intent intent = new Intent(this, CourseViewer.class);
            intent.putExtra("course_id", String.valueOf(course.getId()));
            intent.putExtra("course_title", course.getTitle());
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            return;
        }
        // The order matters: the click handler maps index 0 to sections, 1 to edit, and anything
        // else to closing the dialog.
        final CharSequence[] dialog_items = {"Sections", "Edit", "Cancel"};
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
        dialog_builder.setTitle(course.getTitle());
        dialog_builder.setItems(dialog_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                if (which == 0) {
                    intent = new Intent(Classes.this, CourseSections.class);
                    intent.putExtra("title", course.getTitle());
                } else if (which == 1) {
                    intent = new Intent(Classes.this, AddCourse.class);
                    intent.putExtra("key", "update");
                    intent.putExtra("title", course.getTitle());
                    intent.putExtra("image", course.getImage());
                    intent.putExtra("course_level", course.getCourse_level());
                    intent.putExtra("sections", course.getSections());
                    intent.putExtra("teacher", course.getTeacher_name());
                    intent.putExtra("time", course.getCourse_time());
                } else {
                    // Cancel (index 2) starts nothing; returning here also skips the shared
                    // course_id extra below.
                    return;
                }
                // Both targets receive the id as a string; for example, id 7 becomes "7".
                intent.putExtra("course_id", String.valueOf(course.getId()));
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        dialog_builder.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so that leaving with back uses the same reverse slide as the up
        // button.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
