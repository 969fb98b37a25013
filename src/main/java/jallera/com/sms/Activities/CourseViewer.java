/*
 * Shows one course's sections one page at a time. It reads the course id and title from the
 * launching intent and posts the id to the backend with Volley. The returned JSON array becomes
 * CourseContent objects, which CourseContentAdapter puts in a ViewPager. A StepView, a progress
 * bar and next/previous buttons follow the current page through listeners set up in the success
 * callback. If the server returns the error string or the request fails, an empty-state layout
 * appears, and its refresh button calls fetchCourseContents again, which rebuilds the lists and
 * builds a new request queue.
 */
package jallera.com.sms.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.shuhart.stepview.StepView;

import jallera.com.sms.Adapter.CourseContentAdapter;
import jallera.com.sms.Model.CourseContent;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds the views found in initFields and the section list shared by all the callbacks. The lists
 * are reassigned on every fetch, and the listeners read the fields rather than copies, so they see
 * the list from the latest fetch.
 */
public class CourseViewer extends AppCompatActivity {

    Toolbar toolbar;

    Button refresh_course_content_btn;

    TextView no_course_content_textview;

    ProgressBar course_content_loader;

    ProgressBar course_content_progress_indicator;

    LinearLayout nothing_found_layout;

    RelativeLayout course_content_container;

    RelativeLayout stepper_layout;

    /**
     * The adapter, the step count and every progress formula are sized from this list, so page
     * index i, step i and element i line up.
     */
    List<CourseContent> course_content;

    List<String> coursetime;

    AppSession appSession;

    ViewPager course_content_viewpager;

    CourseContentAdapter contentAdapter;

    Button next_button;

    Button previous_button;

    /**
     * Each button click overwrites this with the pager's current item before reading it, so the
     * starting value of 1 is never read by the handlers in this class.
     */
    int position = 1;

    int progress;

    StepView stepView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_viewer);
        appSession = AppSession.getInstance(this);
        Intent intent = getIntent();
        String course_title = intent.getStringExtra("course_title");
        toolbar = findViewById(R.id.userhome_navigation_opener_include);
        setSupportActionBar(toolbar);

        //Add back button to the action bar
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar installed just above. The up arrow it shows is
        // handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(course_title);
        // Must run before fetchCourseContents, because the fetch callbacks and retry handlers use
        // these views.
        initFields();
        fetchCourseContents();
    }

    /**
     * Binds every view that the fetch callbacks touch. Each id is looked up in
     * activity_course_viewer, the layout set in onCreate.
     */
    private void initFields(){
        refresh_course_content_btn = findViewById(R.id.refresh_course_content_btn);
        no_course_content_textview = findViewById(R.id.no_course_content_textview);
        course_content_loader = findViewById(R.id.course_content_loader);
        course_content_progress_indicator = findViewById(R.id.course_content_progress_indicator);
        nothing_found_layout = findViewById(R.id.nothing_found_layout);
        course_content_container = findViewById(R.id.course_content_container);
        stepper_layout = findViewById(R.id.stepper_layout);
        course_content_viewpager = findViewById(R.id.course_content_viewpager);
        previous_button = findViewById(R.id.previous_button);
        next_button =findViewById(R.id.next_button);
        stepView = findViewById(R.id.step_view);
    }

    private void fetchCourseContents() {
        Intent intent = getIntent();
        // Kept final so the anonymous getParams override below can capture it. It is sent as the
        // only POST form parameter.
        final String course_id = intent.getStringExtra("course_id");
        // A new list is made on each fetch, including retries.
        course_content = new ArrayList<>();
        coursetime = new ArrayList<>();
        // A POST request whose body comes from getParams. Volley delivers both callbacks on the
        // main thread, so they update views directly.
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://sms-backend.example/SMS/ApiController.php/getCourseContents",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Strips one leading and one trailing double quote, as a quoted string
                            // reply would have, then compares the result with the error resource
                            // string. A match means the course has no content yet.
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                nothing_found_layout.setVisibility(View.VISIBLE);
                                course_content_loader.setVisibility(View.GONE);
                                nothing_found_layout.setVisibility(View.VISIBLE);
                                no_course_content_textview.setText(getResources().getString(R.string.no_course_content_yet));
                                course_content_container.setVisibility(View.GONE);
                                // setOnClickListener replaces any earlier listener instead of
                                // adding one, so a single click starts exactly one new fetch.
                                refresh_course_content_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        course_content_loader.setVisibility(View.VISIBLE);
                                        nothing_found_layout.setVisibility(View.GONE);
                                        course_content_container.setVisibility(View.GONE);
                                        fetchCourseContents();
                                    }
                                });
                            } else {
                                try {
                                    course_content.clear();
                                    JSONArray array = new JSONArray(response);
                                    for (int i = 0; i < array.length(); i++) {
                                        // Each element must contain all eleven keys. getInt or
                                        // getString throws JSONException on a missing key, which
                                        // ends the whole parse in the catch below before the
                                        // loader is hidden, so the spinner stays visible. This int
                                        // course_id is a separate local that shadows the outer
                                        // String id.
                                        int id = array.getJSONObject(i).getInt("id");
                                        int course_id = array.getJSONObject(i).getInt("course_id");
                                        int section_position = array.getJSONObject(i).getInt("section_position");
                                        String section_image_url = array.getJSONObject(i).getString("section_image_url");
                                        String section_video_url = array.getJSONObject(i).getString("section_video_url");
                                        String section_audio_url = array.getJSONObject(i).getString("section_audio_url");
                                        String section_text_content = array.getJSONObject(i).getString("section_text_content");
                                        String section_document_url = array.getJSONObject(i).getString("section_document_url");
                                        String section_title = array.getJSONObject(i).getString("section_title");
                                        String video_from = array.getJSONObject(i).getString("video_from");
                                        String estimated_time = array.getJSONObject(i).getString("section_estimated_time");
                                        course_content.add(new CourseContent(id, course_id, section_position, section_image_url, section_video_url, section_audio_url, section_text_content, section_document_url, section_title, video_from, estimated_time));
                                    }
                                    // Sizes the step indicator to the number of parsed sections
                                    // and animates step changes with the platform's short
                                    // animation duration.
                                    stepView.getState()
                                            .stepsNumber(course_content.size())
                                            .animationDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).commit();
                                    //Initialize adapter on Completion
                                    course_content_loader.setVisibility(View.GONE);
                                    nothing_found_layout.setVisibility(View.GONE);
                                    course_content_container.setVisibility(View.VISIBLE);
                                    // The adapter is created only after the list is filled, so the
                                    // pager's page count matches the step count set just above.
                                    contentAdapter = new CourseContentAdapter(CourseViewer.this, course_content);
                                    course_content_viewpager.setAdapter(contentAdapter);
                                    contentAdapter.notifyDataSetChanged();
                                    // The first page counts as one section of the total. With 4
                                    // sections, 1.0 / 4 = 0.25, which the int cast turns into 25.
                                    Double update_progress_bar = 1.0 / course_content.size();
                                    int number = (int) (update_progress_bar * 100);
                                    course_content_progress_indicator.setProgress(number);
                                    course_content_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                        @Override
                                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                        }

                                        @Override
                                        public void onPageSelected(int position) {
                                            // Page 0 uses 1/size so the bar is not empty on the
                                            // first page. Other pages use position/(size-1), so
                                            // the last page reaches exactly 100. With 4 sections,
                                            // page 2 gives 2/3 = 0.666…, truncated to 66, and page
                                            // 3 gives 3/3 = 100.
                                            if (position == 0) {
                                                Double update_progress_bar = 1.0 / course_content.size();
                                                int number = (int) (update_progress_bar * 100);
                                                course_content_progress_indicator.setProgress(number);
                                                stepView.go(0, true);
                                            } else {
                                                stepView.go(position, true);
                                                Double update_progress_bar = (double) position / ((double) course_content.size() - 1);
                                                int number = (int) (update_progress_bar * 100);
                                                course_content_progress_indicator.setProgress(number);
                                            }
                                        }

                                        @Override
                                        public void onPageScrollStateChanged(int state) {

                                        }
                                    });
                                    stepView.setOnStepClickListener(new StepView.OnStepClickListener() {
                                        @Override
                                        public void onStepClick(int step) {
                                                // Steps and pages share the same indices, so a
                                                // tapped step index is passed straight to the pager.
                                                course_content_viewpager.setCurrentItem(step);
                                        }
                                    });

                                    next_button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Reads the pager's own index so that swipes or step
                                            // taps between clicks are counted. With 4 sections and
                                            // the pager on page 2, position becomes 3, the bar
                                            // gets 3/3 = 100, and the last-page check below sets
                                            // 100 again.
                                            position = course_content_viewpager.getCurrentItem();
                                            if (position < course_content.size()) {
                                                position++;
                                                course_content_viewpager.setCurrentItem(position);
                                                Double update_progress_bar = (double) position / ((double) course_content.size() - 1);
                                                int number = (int) (update_progress_bar * 100);
                                                course_content_progress_indicator.setProgress(number);
                                            }
                                            // Runs after the increment, so it matches when the
                                            // click lands on the last page. It also matches when
                                            // the click started there and the increment was
                                            // skipped.
                                            if (position ==  course_content.size() - 1) {
                                                course_content_viewpager.setCurrentItem(position);
                                                course_content_progress_indicator.setProgress(100);
                                            }
                                        }

                                    });

                                    previous_button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The range check stops the first page from stepping
                                            // below zero. From any page from 1 up to the last,
                                            // position drops by one and the bar is set to
                                            // position/(size-1).
                                            position = course_content_viewpager.getCurrentItem();
                                            if (position > 0 && position < course_content.size()) {
                                                position--;
                                                course_content_viewpager.setCurrentItem(position);
                                                Double update_progress_bar = (double) position / ((double) course_content.size() - 1);
                                                int number = (int) (update_progress_bar * 100);
                                                course_content_progress_indicator.setProgress(number);
                                            }
                                            // Going back from page 1 with 4 sections first sets
                                            // 0/3 = 0. This block then replaces that with 1/4 =
                                            // 25, the same first-page value used elsewhere.
                                            if (position == 0) {
                                                course_content_viewpager.setCurrentItem(position);
                                                Double update_progress_bar = 1.0 / course_content.size();
                                                int number = (int) (update_progress_bar * 100);
                                                course_content_progress_indicator.setProgress(number);
                                            }
                                        }

                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Runs on any Volley failure, such as no connection, a timeout or an HTTP error
            // status. It shows the same empty layout as the no-content case, but with the network
            // error text.
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    nothing_found_layout.setVisibility(View.VISIBLE);
                    course_content_loader.setVisibility(View.GONE);
                    no_course_content_textview.setText(getResources().getString(R.string.network_error));
                    course_content_container.setVisibility(View.GONE);
                    //Retry fetching when the network fails
                    refresh_course_content_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            course_content_loader.setVisibility(View.VISIBLE);
                            nothing_found_layout.setVisibility(View.GONE);
                            course_content_container.setVisibility(View.GONE);
                            fetchCourseContents();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("course_id", course_id);
                return params;
            }
        };
        // A new queue is made on every fetch and is used for this one request only.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
        //DELETE PHONE CACHE
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                // Runs once the single request ends, whether it succeeded or failed. Clearing the
                // cache stops a later fetch from being answered by a stored response.
                requestQueue.getCache().clear();
                // Stops this queue's dispatcher threads. Any later fetch builds its own queue, so
                // stopping this one does not block retries.
                requestQueue.stop();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No menu is inflated, so the toolbar shows only the title and the up arrow.
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to previous activity (if there is any)

            //Set the transition when back  button is pressed
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }

        // The superclass result is still returned, including after the home item has already
        // finished the activity.
        return super.onOptionsItemSelected(item);
    }
    //On Back button pressed
    @Override
    public void onBackPressed() {
        // The default back handling closes the activity. The finish call and the slide transition
        // below give the same exit as the toolbar's up arrow.
        super.onBackPressed();
        finish();
        //Set the transition when back  button is pressed
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
