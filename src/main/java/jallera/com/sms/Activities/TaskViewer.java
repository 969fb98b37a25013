/*
 * Shows one task question to a student, lets them type an answer with emoji and MathJax support,
 * and posts that answer to a backend over Volley. onCreate titles the toolbar from the intent
 * extras, then initFields reads the other extras, wires the views and starts getStudentTaskAnswer,
 * which fills the answer area with any earlier answer and score. The post button checks the input
 * and calls submitTaskAnswer, which swaps the button for a loader until the server replies. One
 * rule routes text throughout: if it contains a backslash it goes to a MathView, otherwise to a
 * TextView through Html.fromHtml. The question, the live typed answer and the fetched answer all
 * follow this rule. teacher_name and is_task_completed are set in initFields and read later inside
 * the click and network callbacks.
 */
package jallera.com.sms.Activities;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;
import jallera.com.sms.utils.Utilities;

import io.github.kexanie.library.MathView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskViewer extends AppCompatActivity {

    AppSession appSession;
    Toolbar mToolbar;
    MathView mathView, math_view_answer;
    TextView score_textview, title_textview,
            question_textview, user_answer_textview;
    ImageButton smiley_btn, post_answer_btn;
    EmojiconEditText add_answer_edit_text;
    View rootView;
    EmojIconActions emojIconActions;
    ProgressBar task_answer_loader, task_answer_submission_loader;
    RelativeLayout answer_input_layout;
    Utilities utilities;
    /**
     * Both are assigned in initFields before any listener or request that reads them is created.
     * An is_task_completed value of "Yes" locks the task against posting; any other value allows a
     * submission.
     */
    String teacher_name, is_task_completed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_viewer);
        // Both helpers are fetched through getInstance with this activity; the session supplies
        // the logged-in user for every request.
        appSession = AppSession.getInstance(this);
        utilities = Utilities.getInstance(this);

        // The subject extra becomes the toolbar title, so "Physics" shows as "Physics task"; a
        // missing extra concatenates as "null task".
        String task_subject = getIntent().getStringExtra("task_subject");

        mToolbar = findViewById(R.id.userhome_navigation_opener_include);
        setSupportActionBar(mToolbar);
        setSupportActionBar(mToolbar);
        // Enabling the home-as-up arrow is what makes the android.R.id.home case in
        // onOptionsItemSelected reachable.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(task_subject + " task");

        // Runs after the toolbar is ready, so all remaining view setup and the first network fetch
        // happen here.
        initFields();

    }

    /**
     * Reads the task extras, binds every view, configures the emoji picker and math rendering,
     * attaches the preview and post listeners, and then starts fetching the student's saved
     * answer. The extras captured as final locals are used later inside the post button's
     * listener.
     */
    private void initFields() {
        final String task_subject = getIntent().getStringExtra("task_subject");
        final String task_title = getIntent().getStringExtra("task_title");
        final String task_id = getIntent().getStringExtra("task_id");
        final String class_level = getIntent().getStringExtra("class_level");
        final String question = getIntent().getStringExtra("question");
        getIntent().getStringExtra("no_of_questions");
        final String task_time = getIntent().getStringExtra("task_time");
        teacher_name = getIntent().getStringExtra("teacher_name");
        is_task_completed = getIntent().getStringExtra("is_task_completed");
        smiley_btn = findViewById(R.id.smiley_btn);
        post_answer_btn = findViewById(R.id.post_answer_btn);
        add_answer_edit_text = findViewById(R.id.add_answer_edit_text);
        rootView = findViewById(R.id.rootView);
        math_view_answer = findViewById(R.id.math_view_answer);
        task_answer_loader = findViewById(R.id.task_answer_loader);
        answer_input_layout = findViewById(R.id.answer_input_layout);
        task_answer_submission_loader = findViewById(R.id.task_answer_submission_loader);
        score_textview = findViewById(R.id.score_textview);
        user_answer_textview = findViewById(R.id.user_answer_textview);
        question_textview = findViewById(R.id.question_textview);

        // Ties the emoji popup to the root view, the answer edit text and the smiley button; the
        // three strings are colour arguments passed as given.
        emojIconActions = new EmojIconActions(this, rootView,
                add_answer_edit_text, smiley_btn, "#FF2CA96F",
                "#e8e8e8","#f4f4f4");

        smiley_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojIconActions.ShowEmojIcon();
            }
        });

        // Sets the two icons the smiley button shows as it switches between keyboard and emoji
        // panels.
        emojIconActions.setIconsIds(R.drawable.ic_keyboard_black_24dp,R.drawable.smiley);
        add_answer_edit_text.setEmojiconSize(40);

        // The keyboard open and close callbacks are left empty, so the picker's keyboard state
        // drives no other views.
        emojIconActions.setKeyboardListener(new EmojIconActions.KeyboardListener() {
            @Override
            public void onKeyboardOpen() {

            }

            @Override
            public void onKeyboardClose() {

            }
        });
        mathView = findViewById(R.id.math_view);
        title_textview = findViewById(R.id.title_textview);
        title_textview.setText(task_title);
        // OR-ing the underline flag into the current flags keeps any paint flags the TextView
        // already has.
        title_textview.setPaintFlags(title_textview.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);

        // MathJax configuration that turns on automatic line breaking for the CommonHTML, HTML-CSS
        // and SVG output modes, so long equations wrap inside the narrow view instead of
        // overflowing.
        String script = "MathJax.Hub.Config({\n" +
                "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" +
                "         SVG: { linebreaks: { automatic: true } }\n" +
                "});";

        mathView.config(script);

        // Both math views get the same configuration so the question and the answer render with
        // the same wrapping.
        math_view_answer.config(script);

        // A backslash marks MathJax input, for example "\( x^2 \)". In either branch both views
        // receive the text and only the visibility differs, so the hidden view still holds the
        // current question.
        if (question.contains("\\")){
            mathView.setText(question);
            mathView.setVisibility(View.VISIBLE);
            question_textview.setVisibility(View.GONE);
            question_textview.setText(Html.fromHtml(question));
        }else{

            mathView.setVisibility(View.GONE);
            question_textview.setVisibility(View.VISIBLE);
            question_textview.setText(Html.fromHtml(question));
            mathView.setText(question);
            
        }
        // Live preview: each keystroke re-renders the answer below the editor with the same
        // backslash rule used for the question.
        add_answer_edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (String.valueOf(charSequence).contains("\\")){
                    // Single quotes are stripped only for the math preview, so typing "\(a'\)"
                    // previews as "\(a\)", while the TextView branch keeps them.
                    math_view_answer.setText(String.valueOf(charSequence).replace("'", ""));
                    math_view_answer.setVisibility(View.VISIBLE);
                    user_answer_textview.setVisibility(View.GONE);
                    user_answer_textview.setText(Html.fromHtml(String.valueOf(charSequence)));
                }else{
                    user_answer_textview.setText(Html.fromHtml(String.valueOf(charSequence)));
                    user_answer_textview.setVisibility(View.VISIBLE);
                    math_view_answer.setVisibility(View.GONE);
                    math_view_answer.setText(String.valueOf(charSequence));
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Checks run in order: an empty answer is rejected first, then a completed task is
        // refused, and only after both does the submission go out.
        post_answer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // The text is trimmed and all single quotes removed before checking and sending, so "
            // it's 5 " is posted as "its 5".
            String student_answer = add_answer_edit_text.getText().toString().trim().replace("'", "");
            if (student_answer.isEmpty()){
                utilities.dialogError(TaskViewer.this,
                        getResources().getString(R.string.answer_is_required));
            }else{
                if (is_task_completed.equals("Yes")){
                    utilities.dialogError(TaskViewer.this,
                            "Sorry this task is closed for modifications!!!");
                }else {
                    // The submission timestamp is the utility's current date and current time
                    // joined by one space.
                    String time_task_was_submitted = Utilities.getCurrentEventDate() + " " + Utilities.getCurrentEventTime();
                    submitTaskAnswer(student_answer, task_id, task_time, task_title, class_level,
                    question, is_task_completed, time_task_was_submitted, task_subject);
                }
            }
            }
        });

        // The student id comes from the session user and is converted to a string for the form
        // parameters.
        getStudentTaskAnswer(task_id, String.valueOf(appSession.getUser().getId()), is_task_completed);
    }

    /**
     * POSTs the student and task ids. The reply is either the error resource string, possibly
     * wrapped in double quotes, meaning no answer is stored yet, or a JSON object with task_answer
     * and score. Every path hides task_answer_loader.
     */
    private void getStudentTaskAnswer(final String task_id, final String id, final String is_task_completed) {

        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, "https://sms-backend.example/SMS/ApiController.php/getTaskAnswer",
                        new Response.Listener<String>() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onResponse(String response) {
                                try {

                                    // Removes one leading and one trailing double quote, so a
                                    // reply of "\"error\"" compares as "error"; the JSON branch
                                    // below still parses the untrimmed response.
                                    String trim_response = response.replaceAll("^\"|\"$", "");

                                    // A match means no answer is stored yet: the placeholder text
                                    // is shown in the editor and the math view, and the input
                                    // layout is revealed so the student can answer.
                                    if (trim_response.equals(getResources().getString(R.string.error))) {

                                        Log.i("ERROR: ", "User answer doesnt exist yet");

                                        add_answer_edit_text.setText(getResources().getString(R.string.no_task_answer_yet));
                                        math_view_answer.setText(getResources().getString(R.string.no_task_answer_yet));
                                        task_answer_loader.setVisibility(View.GONE);
                                        math_view_answer.setVisibility(View.VISIBLE);
                                        answer_input_layout.setVisibility(View.VISIBLE);
                                        user_answer_textview.setVisibility(View.GONE);
                                    } else {

                                        try {

                                            Log.i("SUCCESS: ", "Student task answers fetched!");

                                            JSONObject jsonObject = new JSONObject(response);

                                            String task_answer = jsonObject.getString("task_answer");
                                            String score = jsonObject.getString("score");

                                            // A score of "0" counts as not yet marked and leaves
                                            // the score line unchanged; a score of "7" shows "Seen
                                            // and marked by <teacher>; your score is: 7".
                                            if (!score.equals("0")){
                                               score_textview.setVisibility(View.VISIBLE);
                                               score_textview.setText("Seen and marked by "+teacher_name+
                                                       "; your score is: "+ score);
                                            }

                                            // The saved answer is routed like the question, but
                                            // only the chosen view's visibility is set here.
                                            if (task_answer.contains("\\")){
                                                math_view_answer.setText(task_answer);
                                                math_view_answer.setVisibility(View.VISIBLE);
                                            }else{
                                                user_answer_textview.setVisibility(View.VISIBLE);
                                                user_answer_textview.setText(task_answer);
                                            }
                                            // Setting the editor text fires the TextWatcher, which
                                            // re-runs the preview routing and overwrites the
                                            // visibility chosen just above.
                                            add_answer_edit_text.setText(task_answer);
                                            task_answer_loader.setVisibility(View.GONE);
                                            answer_input_layout.setVisibility(View.VISIBLE);

                                            // For completed tasks the score text is written
                                            // whatever the score, but the score line is only made
                                            // visible by the check above.
                                            if (is_task_completed.equals("Yes")){
                                                score_textview.setText("Seen and marked by "+teacher_name+
                                                        "; your score is: "+score);
                                            }

                                        } catch (final JSONException e) {
                                            // Malformed JSON is reported to the user with the same
                                            // network-error text as a failed request, and the
                                            // input layout stays in whatever state the layout gave
                                            // it.
                                            e.printStackTrace();
                                            add_answer_edit_text.setText(getResources().getString(R.string.network_error));
                                            math_view_answer.setText(getResources().getString(R.string.network_error));
                                            task_answer_loader.setVisibility(View.GONE);
                                            math_view_answer.setVisibility(View.VISIBLE);
                                            user_answer_textview.setVisibility(View.GONE);
                                        }

                                    }
                                } catch (Exception e) {
                                    // Catches anything else thrown in the callback, for example
                                    // after the views are gone, so a late reply only logs a stack
                                    // trace.
                                    e.printStackTrace();
                                }
                            }

                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A transport failure shows the network-error text in the editor
                                // and the math view; unlike the no-answer case, the input layout
                                // is not revealed.
                                try {
                                    Log.i("ERROR: ", "Error fetching user task answers");
                                    add_answer_edit_text.setText(getResources().getString(R.string.network_error));
                                    math_view_answer.setText(getResources().getString(R.string.network_error));
                                    task_answer_loader.setVisibility(View.GONE);
                                    math_view_answer.setVisibility(View.VISIBLE);
                                    user_answer_textview.setVisibility(View.GONE);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }) {
                    //adding parameters to the request
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Form body of the POST: the session user's id and the task id taken from
                        // the intent.
                        Map<String, String> params = new HashMap<>();
                        params.put("student_id", id);
                        params.put("task_id", task_id);
                        return params;
                    }
                };


        // A new queue is made for each request. The finished listener clears its cache and stops
        // it, so its dispatcher threads end once this single request completes.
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
     * POSTs the answer with the task details and the session user's profile. The server's reply is
     * turned into a dialog message; each outcome, including failures, restores the post button.
     */
    private void submitTaskAnswer(final String student_answer, final String task_id,
                                   final String task_time, final String task_title,
                                   final String class_level, final String question,
                                   final String is_task_completed, final String time_task_was_submitted,
                                   final String task_subject) {

        // Hiding the post button while the loader shows blocks a second tap until one of the
        // response branches below makes it visible again.
        task_answer_submission_loader.setVisibility(View.VISIBLE);
        post_answer_btn.setVisibility(View.GONE);

        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, "https://sms-backend.example/SMS/ApiController.php/addTaskAnswer",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {

                                    // Same quote stripping as the fetch. The reply is matched
                                    // against three resource strings: error, inserted and updated;
                                    // anything else is treated like error.
                                    String trim_response = response.replaceAll("^\"|\"$", "");

                                    if (trim_response.equals(getResources().getString(R.string.error))) {
                                        Utilities.getInstance(TaskViewer.this).dialogError(TaskViewer.this,
                                                getResources().getString(R.string.error_message));
                                        task_answer_submission_loader.setVisibility(View.GONE);
                                        post_answer_btn.setVisibility(View.VISIBLE);
                                    } else if (trim_response.equals(getResources().getString(R.string.inserted))) {
                                        Utilities.getInstance(TaskViewer.this).dialogError(TaskViewer.this,
                                                getResources().getString(R.string.answer_submitted));
                                        task_answer_submission_loader.setVisibility(View.GONE);
                                        post_answer_btn.setVisibility(View.VISIBLE);
                                    } else if (trim_response.equals(getResources().getString(R.string.updated))) {
                                        Utilities.getInstance(TaskViewer.this).dialogError(TaskViewer.this,
                                                getResources().getString(R.string.answer_updated));
                                        task_answer_submission_loader.setVisibility(View.GONE);
                                        post_answer_btn.setVisibility(View.VISIBLE);
                                    } else {
                                        Utilities.getInstance(TaskViewer.this).dialogError(TaskViewer.this,
                                                getResources().getString(R.string.error_message));
                                        task_answer_submission_loader.setVisibility(View.GONE);
                                        post_answer_btn.setVisibility(View.VISIBLE);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network failure: the network-error dialog is shown and the
                                // button restored, so the student can retry with the text still in
                                // the editor.
                                try {

                                    Utilities.getInstance(TaskViewer.this).dialogError(TaskViewer.this,
                                            getResources().getString(R.string.network_error));
                                    task_answer_submission_loader.setVisibility(View.GONE);
                                    post_answer_btn.setVisibility(View.VISIBLE);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }) {
                    //adding parameters to the request
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // The student name is surname, first name and last name joined by single
                        // spaces; the other profile fields come straight from the session user.
                        Map<String, String> params = new HashMap<>();
                        params.put("student_id", String.valueOf(appSession.getUser().getId()));
                        params.put("task_id", task_id);
                        params.put("subject", task_subject);
                        params.put("title", task_title);
                        params.put("question", question);
                        // The completion flag is sent under the key "is_task_complete" with the
                        // value read from the intent.
                        params.put("is_task_complete", is_task_completed);
                        params.put("class_level", class_level);
                        params.put("task_answer", student_answer);
                        params.put("student_name", appSession.getUser().getSurname()+" "+appSession.getUser().getFirstname()+" "+appSession.getUser().getLastname());
                        params.put("student_image", appSession.getUser().getUser_image());
                        params.put("class_level_name", appSession.getUser().getClass_level_name());
                        params.put("academic_year", appSession.getUser().getAcademic_year());
                        // The timestamp built in the click listener is sent as given.
                        params.put("time_task_was_submitted", time_task_was_submitted);

                        return params;
                    }
                };


        // Same one-request queue pattern as the fetch: cache cleared and queue stopped after the
        // request finishes.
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

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Inflates the menu that holds the input toggle and the input help actions handled below.
        menuInflater.inflate(R.menu.answer_input_toggler, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar up arrow closes the screen with the same slide animation used for the
            // back key.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;

            case R.id.action_toggle_input:
                // Shows or hides the answer input area, so the question and the preview can use
                // the full screen.
                if (answer_input_layout.getVisibility() == View.VISIBLE){
                    answer_input_layout.setVisibility(View.GONE);
                    return super.onOptionsItemSelected(item);
                }else{
                    answer_input_layout.setVisibility(View.VISIBLE);
                    return super.onOptionsItemSelected(item);
                }

            // Shows the input help through the error dialog helper. It explains normal text versus
            // MathJax input, with \( \) for inline equations and $$ $$ for display equations; the
            // backslash these use is what triggers the math preview.
            case R.id.action_input_info:
                utilities.dialogError(TaskViewer.this,
                        "The editor used for typing answer supports two kinds of input types:\n" +
                                "   \n" +
                                " 1. Normal: used for typing regular texts. \n" +
                                " 2. MathView(for MathJax only): used for typing Math and Physics related equations. To\n" +
                                "        write an inline(within sentences) math equation,\n" +
                                "         use this syntax \n" +
                                " \\( your_math_equations_here \\); for display(outside of sentences) equations,\n" +
                                "    use this syntax $$ your_math_equations_here $$\n" +
                                "        \n" +
                                " \n" +
                                " The MathView only supports MathJax! https://easy-copy-mathjax.xxxx7.com is a useful link for MathJax\n" +
                                "     and its syntax");
                return super.onOptionsItemSelected(item);

        }
        // Reached after the home case's break and for items not handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The extra finish call and the transition override give the back key the same slide-out
        // animation as the toolbar home button.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
