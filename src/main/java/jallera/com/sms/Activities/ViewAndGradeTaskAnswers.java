/*
 * Shows a teacher every student answer submitted for one task, one answer per page, and lets them
 * move between pages. onCreate calls initFields, which reads the task id and title from the
 * launching intent, binds the views and then calls getTaskAnswers. That method POSTs the task id
 * to the server and, on a JSON array reply, fills taskAnswersList, hands it to TaskAnswerAdapter
 * and wires the ViewPager, StepView, progress bar and next/previous buttons to each other. All of
 * these read the same taskAnswersList and the shared position field, so the views must be bound
 * before the request is sent.
 */
package jallera.com.sms.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.shuhart.stepview.StepView;

import jallera.com.sms.Adapter.TaskAnswerAdapter;
import jallera.com.sms.Model.TaskAnswers;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;
import jallera.com.sms.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity that loads the answers for the task named in its intent and pages through them; the
 * home button and the back button both close it with a left-in, right-out slide.
 */
public class ViewAndGradeTaskAnswers extends AppCompatActivity {


    ProgressDialog dialog;
    String task_id, task_title;
    StepView step_view;
    ProgressBar task_answers_loader;
    TextView no_task_answer_textview;
    RelativeLayout task_answers_container;
    ViewPager task_answer_viewpager;
    Button previous_button;
    ProgressBar task_answer_progress_indicator;
    Button next_button;
    /**
     * Holds the parsed answers; the adapter, the step count and every progress calculation read
     * from this one list.
     */
    List<TaskAnswers> taskAnswersList;
    /**
     * Starts at 1, but both button handlers overwrite it with the pager's current item before
     * using it.
     */
    int position = 1;
    TaskAnswerAdapter taskAnswerAdapter;
    AppSession appSession;
    Utilities utilities;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_and_grade_task_answers);
        initFields();
    }

    /**
     * Binds every view and reads the intent extras before getTaskAnswers runs, because the
     * response callbacks write straight into these views and getParams sends task_id.
     */
    private void initFields(){
        dialog = new ProgressDialog(this);
        dialog.setMessage("Updating student's grade...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // If the extra is absent, task_id is null and that null is what getParams puts in the
        // request.
        task_id = getIntent().getStringExtra("task_id");
        task_title = getIntent().getStringExtra("task_title");

        appSession = AppSession.getInstance(this);
        utilities = Utilities.getInstance(this);

        // Set the toolbar
        toolbar = findViewById(R.id.userhome_navigation_opener_include);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        // The up arrow set here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(task_title);

        // Find view and assign
        step_view = findViewById(R.id.step_view);
        task_answers_loader = findViewById(R.id.task_answers_loader);
        no_task_answer_textview = findViewById(R.id.no_task_answer_textview);
        task_answers_container = findViewById(R.id.task_answers_container);
        task_answer_viewpager = findViewById(R.id.task_answer_viewpager);
        previous_button = findViewById(R.id.previous_button);
        task_answer_progress_indicator = findViewById(R.id.task_answer_progress_indicator);
        next_button = findViewById(R.id.next_button);

        // The list starts empty and is filled only by a successful response.
        taskAnswersList = new ArrayList<>();
        // Starts the network load; until a callback runs, the loader stays as the layout defines
        // it.
        getTaskAnswers();
    }

    /**
     * Sends one POST with task_id as a form parameter and handles three outcomes on the main
     * thread: the server's error string, which shows the no-answers message; a JSON array, which
     * builds the pager; and a parse or network failure, which shows the network error text.
     */
    private void getTaskAnswers(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://school-portal.example/SMS/ApiController.php/getTaskAnswers", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    // One leading and one trailing double quote are stripped first, so a reply of
                    // the error string wrapped in JSON quotes still matches the string resource.
                    if(response.replaceAll("^\"|\"$","").equals(getResources().getString(R.string.error))){
                        no_task_answer_textview.setVisibility(View.VISIBLE);
                        task_answers_loader.setVisibility(View.GONE);
                        no_task_answer_textview.setText(getResources().getString(R.string.no_tasks_answer_yet));
                        task_answers_container.setVisibility(View.GONE);
                        Log.i("TASK_ANSWERS", "Error!!!");
                    }else {
                        try {
                            // Clearing first means a repeated response replaces the entries
                            // instead of adding them twice.
                            taskAnswersList.clear();
                            JSONArray ja_data = new JSONArray(response);
                            for (int i = 0; i < ja_data.length(); i++) {
                                int id =  ja_data.getJSONObject(i).getInt("id");
                                int class_level =  ja_data.getJSONObject(i).getInt("class_level");
                                // This local int shadows the task_id field only inside the loop;
                                // getParams still sends the field.
                                int task_id =  ja_data.getJSONObject(i).getInt("task_id");
                                String subject = ja_data.getJSONObject(i).getString("subject");
                                String title = ja_data.getJSONObject(i).getString("title");
                                String question = ja_data.getJSONObject(i).getString("question");
                                String is_task_complete = ja_data.getJSONObject(i).getString("is_task_complete");
                                String score = ja_data.getJSONObject(i).getString("score");
                                String student_id = ja_data.getJSONObject(i).getString("student_id");
                                String task_answer = ja_data.getJSONObject(i).getString("task_answer");
                                String student_name = ja_data.getJSONObject(i).getString("student_name");
                                String student_image = ja_data.getJSONObject(i).getString("student_image");
                                String class_level_name = ja_data.getJSONObject(i).getString("class_level_name");
                                String academic_year = ja_data.getJSONObject(i).getString("academic_year");
                                String time_task_was_submitted = ja_data.getJSONObject(i).getString("time_task_was_submitted");

                                // Every key read above must be present in each object, or getInt
                                // or getString throws a JSONException and the catch below shows
                                // the network error text instead.
                                taskAnswersList.add(new TaskAnswers(id,class_level, task_id, subject, title, question, is_task_complete, score, student_id, task_answer, student_name, student_image, class_level_name, academic_year, time_task_was_submitted));
                            }

                            // Set up the step view for the task answers
                            step_view.getState().stepsNumber(taskAnswersList.size()).animationDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).commit();
                            // The step view is given one step per answer before the container is
                            // made visible.
                            task_answers_loader.setVisibility(View.GONE);
                            no_task_answer_textview.setVisibility(View.GONE);
                            task_answers_container.setVisibility(View.VISIBLE);
                            Log.i("TASK_ANSWERS", "Success!!!");


                            // Declare and initialize the task answer adapter
                            taskAnswerAdapter = new TaskAnswerAdapter(ViewAndGradeTaskAnswers.this, taskAnswersList);
                            // Each page of the pager shows one entry of taskAnswersList, in the
                            // order the server returned them.
                            task_answer_viewpager.setAdapter(taskAnswerAdapter);
                            taskAnswerAdapter.notifyDataSetChanged();


                            // Set the initial progress
                            Double progress_value = (1 / Double.valueOf(taskAnswersList.size())) * 100;
                            // The first page shows 1/size of the bar: with 4 answers, (1 / 4.0) *
                            // 100 = 25.
                            task_answer_progress_indicator.setProgress(progress_value.intValue());


                            // Add Page Change Listener
                            task_answer_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                                @Override
                                public void onPageSelected(int position) {
                                    // Page 0 uses the same 1/size formula as the initial value,
                                    // while later pages use position/(size - 1); with 4 answers,
                                    // page 0 gives 25 and page 1 gives (1 / 3.0) * 100 = 33.3,
                                    // stored as 33.
                                    if(position == 0){
                                        Double progress = (1 / Double.valueOf(taskAnswersList.size())) * 100;
                                        task_answer_progress_indicator.setProgress(progress.intValue());
                                        step_view.go(0, true);
                                    }else{
                                        step_view.go(position, true);
                                        // The last page always reaches 100: with 4 answers, page 3
                                        // gives 3 / 3.0 * 100.
                                        Double progress = (Double.valueOf(position) / Double.valueOf(taskAnswersList.size() - 1)) * 100;
                                        task_answer_progress_indicator.setProgress(progress.intValue());
                                    }
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {}
                            });


                            // Add the click listener to the step_view
                            step_view.setOnStepClickListener(new StepView.OnStepClickListener() {
                                @Override
                                public void onStepClick(int newStep) {
                                    // Tapping a step moves the pager, and the page-change listener
                                    // above then updates the step view and the progress bar.
                                    task_answer_viewpager.setCurrentItem(newStep);
                                }
                            });


                            // Add the click listener to the next_button and previous_button
                            next_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The pager's current item is read again on each click, so
                                    // swipes and step taps made in between are taken into account.
                                    position = task_answer_viewpager.getCurrentItem();
                                    if (position < taskAnswersList.size() - 1) {
                                        position++;
                                        task_answer_viewpager.setCurrentItem(position);
                                        Double progress = (Double.valueOf(position) / Double.valueOf(taskAnswersList.size() - 1)) * 100;
                                        task_answer_progress_indicator.setProgress(progress.intValue());
                                    }
                                    // Runs after the step forward too, so reaching the last page
                                    // sets the bar to exactly 100, and a click while already on
                                    // the last page keeps it there.
                                    if (position == taskAnswersList.size() - 1) {
                                        task_answer_viewpager.setCurrentItem(position);
                                        task_answer_progress_indicator.setProgress(100);
                                    }
                                }
                            });

                            previous_button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The upper-bound check means a step back is taken only from a
                                    // valid page index greater than 0.
                                    position = task_answer_viewpager.getCurrentItem();
                                    if (position > 0 && position < taskAnswersList.size()) {
                                        position--;
                                        task_answer_viewpager.setCurrentItem(position);
                                        Double progress = (Double.valueOf(position) / Double.valueOf(taskAnswersList.size() - 1)) * 100;
                                        task_answer_progress_indicator.setProgress(progress.intValue());
                                    }
                                    // On reaching page 0, the bar is set with the same 1/size
                                    // value used when the pager first loads.
                                    if (position == 0) {
                                        task_answer_viewpager.setCurrentItem(position);
                                        Double progress = (1 / Double.valueOf(taskAnswersList.size())) * 100;
                                        task_answer_progress_indicator.setProgress(progress.intValue());
                                    }
                                }
                            });


                        } catch (JSONException e) {
                            // This path covers a reply that is neither the error string nor a
                            // well-formed array of complete objects.
                            e.printStackTrace();
                            no_task_answer_textview.setVisibility(View.VISIBLE);
                            task_answers_loader.setVisibility(View.GONE);
                            no_task_answer_textview.setText(getResources().getString(R.string.network_error));
                            task_answers_container.setVisibility(View.GONE);
                        }
                    }
                }catch (Exception e){
                    // Any other exception in the callback, for example from a view or resource
                    // call, is only logged, and the views stay as they were.
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    Log.i("TASK_ANSWERS", "Error");
                    // Volley failures such as timeouts, no connection or HTTP error codes all end
                    // here and show the network error text.
                    no_task_answer_textview.setVisibility(View.VISIBLE);
                    task_answers_loader.setVisibility(View.GONE);
                    no_task_answer_textview.setText(getResources().getString(R.string.network_error));
                    task_answers_container.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends this map as the POST body; the only parameter is the task id from
                // the intent.
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("task_id", task_id);
                return hashMap;
            }
        };
        // A new queue is created for each call, and the listener below stops it once its request
        // has finished.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

        // Add a RequestFinishedListener to clear the cache once the request finishes.
        requestQueue.addRequestFinishedListener(new com.android.volley.RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                // Clearing the cache and stopping the queue after the request means the queue is
                // not used again; a later load would create a new one.
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow closes the activity; any other item goes straight to the superclass.
        if(item.getItemId() == android.R.id.home){
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
        // This line is reached after finish as well, so the superclass also sees the home item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The superclass already finishes the activity; the slide animation is then set so the
        // exit runs left-in, right-out, the same as the up arrow.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        finish();
    }
}
