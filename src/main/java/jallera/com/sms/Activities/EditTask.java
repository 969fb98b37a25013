/*
 * Lets the user edit an existing task. The task's current values arrive as string extras in the
 * launching Intent and fill eight text inputs, and a preview of the question text updates as the
 * user types. The preview uses a MathView when the question contains a backslash and an HTML
 * TextView otherwise, and every edit to the question field makes that choice again. Pressing
 * update checks that no input is blank, then posts all eight values and the task id as form
 * parameters and shows the server's reply in a dialog. The progress dialog opens before the
 * request; the error callback and each branch of the response callback close it.
 */
package jallera.com.sms.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;

import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;
import jallera.com.sms.utils.Utilities;

import io.github.kexanie.library.MathView;

import java.util.HashMap;
import java.util.Map;

public class EditTask extends AppCompatActivity {

    /**
     * The eight inputs are filled from the Intent extras. isValid and getParams read their text at
     * the moment they run, so the values sent are whatever the user left in the fields, not the
     * original extras.
     */
    TextInputEditText input_subject,
            input_title,
            input_question,
            input_class_level,
            input_class_no_of_questions,
            input_class_task_time,
            input_instructor_name,
            input_is_task_completed;
    Button btn_update;
    AppSession appSession;
    ProgressDialog dialog;
    MathView math_view;
    TextView question_textview;
    Utilities utilities;
    /**
     * These hold the extras exactly as received. task_id goes back to the server unchanged,
     * task_title also sets the toolbar title, and the rest only fill the inputs.
     */
    String task_id, task_title, instructor_name, is_task_completed, task_time, no_of_questions, class_level, question, subject;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task);
        initFields();
    }

    private void initFields()
    {
        // The dialog cannot be cancelled, so touching outside it or pressing back does not close
        // it while the request is in flight; only the Volley callbacks dismiss it.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Updating task...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Each extra is null if the launcher did not supply it. The question extra has to be
        // present, because question.contains below reads it directly.
        task_id = getIntent().getStringExtra("task_id");
        task_title = getIntent().getStringExtra("task_title");
        instructor_name = getIntent().getStringExtra("instructor_name");
        is_task_completed = getIntent().getStringExtra("is_task_completed");
        task_time = getIntent().getStringExtra("task_time");
        no_of_questions = getIntent().getStringExtra("no_of_questions");
        class_level = getIntent().getStringExtra("class_level");
        question = getIntent().getStringExtra("question");
        subject = getIntent().getStringExtra("subject");
        appSession = AppSession.getInstance(this);
        utilities = Utilities.getInstance(this);
        toolbar = findViewById(R.id.userhome_navigation_opener_include);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar installed just above. This enables the up
        // arrow, which onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(task_title);
        input_subject = findViewById(R.id.input_subject);
        input_title = findViewById(R.id.input_title);
        input_question = findViewById(R.id.input_question);
        input_class_level = findViewById(R.id.input_class_level);
        input_class_no_of_questions = findViewById(R.id.input_class_no_of_questions);
        input_class_task_time = findViewById(R.id.input_class_task_time);
        input_instructor_name = findViewById(R.id.input_instructor_name);
        input_is_task_completed = findViewById(R.id.input_is_task_completed);
        btn_update = findViewById(R.id.btn_update);
        math_view = findViewById(R.id.math_view);
        question_textview = findViewById(R.id.question_textview);
        // Turns on automatic line breaking for each MathJax output renderer, so a long formula
        // wraps instead of running off the view's width. It is set before the first setText,
        // which renders with the config the view holds at that time.
        String config = "MathJax.Hub.Config({\n" +
                "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" +
                "         SVG: { linebreaks: { automatic: true } }\n" +
                "});";
        math_view.config(config);
        // A backslash marks the question as TeX. For example, "x^2 + \sqrt{y}" goes to the
        // MathView, while "What is 2+2?" has no backslash and goes to the TextView. Both views get
        // the text either way, so the hidden one is already current if the user's edits change
        // which view is shown.
        if(question.contains("\\"))
        {
            math_view.setText(question);
            math_view.setVisibility(View.VISIBLE);
            question_textview.setVisibility(View.GONE);
            question_textview.setText(Html.fromHtml(question));
        }
        else
        {
            math_view.setText(question);
            question_textview.setText(Html.fromHtml(question));
            question_textview.setVisibility(View.VISIBLE);
            math_view.setVisibility(View.GONE);
        }
        input_subject.setText(subject);
        input_title.setText(task_title);
        input_question.setText(question);
        input_class_level.setText(class_level);
        input_class_no_of_questions.setText(no_of_questions);
        input_class_task_time.setText(task_time);
        input_instructor_name.setText(instructor_name);
        input_is_task_completed.setText(is_task_completed);
        // The prefill above runs before this watcher is added, so only the user's own edits
        // trigger it.
        input_question.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Apostrophes are removed from the preview text, matching what getParams removes
                // before sending, so the preview shows the question close to how it will be
                // stored.
                if(String.valueOf(s).contains("\\"))
                {
                    math_view.setText(String.valueOf(s).replace("'", ""));
                    math_view.setVisibility(View.VISIBLE);
                    question_textview.setVisibility(View.GONE);
                    question_textview.setText(Html.fromHtml(String.valueOf(s).replace("'", "")));
                }
                else
                {
                    question_textview.setText(Html.fromHtml(String.valueOf(s).replace("'", "")));
                    question_textview.setVisibility(View.VISIBLE);
                    math_view.setVisibility(View.GONE);
                    math_view.setText(String.valueOf(s).replace("'", ""));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the request is built; if it fails, the user sees an error
                // dialog and no network call is made.
                if(isValid())
                {
                    updateTask();
                }
                else
                {
                    utilities.dialogError(EditTask.this, getResources().getString(R.string.all_fields_are_required));
                }
            }
        });
    }

    /**
     * Shows the progress dialog, then sends a form POST built by a StringRequest. It uses a new
     * RequestQueue created for this one call, and a finished listener tears that queue down
     * afterwards.
     */
    private void updateTask()
    {
        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "https://sms-api.example/SMS/ApiController.php/updateTask", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try
                {
                    // strip the surrounding quotes of a JSON-encoded string reply
                    response = response.replaceAll("^\"|\"$", "");
                    // The reply, with its quotes removed, is compared with the text of the
                    // R.string.error resource. Any other reply, including an empty one, takes the
                    // success branch.
                    if(response.equals(getResources().getString(R.string.error)))
                    {
                        dialog.dismiss();
                        utilities.dialogError(EditTask.this, getResources().getString(R.string.task_not_updated));
                    }
                    else
                    {
                        dialog.dismiss();
                        utilities.dialogError(EditTask.this, getResources().getString(R.string.task_updated_successfully));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for connection failures, timeouts and non-2xx HTTP statuses.
                // All of them show the same network error message.
                dialog.dismiss();
                utilities.dialogError(EditTask.this, getResources().getString(R.string.network_error));
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("task_id",task_id);
                map.put("input_subject",input_subject.getText().toString().trim().replace("'", ""));
                map.put("input_title",input_title.getText().toString().trim().replace("'", ""));
                map.put("input_question",input_question.getText().toString().trim().replace("'", ""));
                map.put("input_class_level",input_class_level.getText().toString().trim().replace("'", ""));
                map.put("input_class_no_of_questions",input_class_no_of_questions.getText().toString().trim().replace("'", ""));
                map.put("input_class_task_time",input_class_task_time.getText().toString().trim().replace("'", ""));
                map.put("input_instructor_name",input_instructor_name.getText().toString().trim().replace("'", ""));
                map.put("input_is_task_completed",input_is_task_completed.getText().toString().trim().replace("'", ""));
                return map;
            }
        };
        // A new queue is created for each update. The finished listener clears that queue's cache
        // and stops it, so its dispatcher threads do not keep running once the single request
        // completes.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(request);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                queue.getCache().clear();
                queue.stop();
            }
        });
    }

    /**
     * Returns true only when each of the eight inputs has at least one non-whitespace character; a
     * task time of "   " fails. The format is not checked, so "abc" passes as the number of
     * questions.
     */
    private boolean isValid()
    {
        return !input_subject.getText().toString().trim().isEmpty() &&
        !input_title.getText().toString().trim().isEmpty() &&
                !input_question.getText().toString().trim().isEmpty() &&
                !input_class_level.getText().toString().trim().isEmpty() &&
                !input_class_no_of_questions.getText().toString().trim().isEmpty() &&
                !input_class_task_time.getText().toString().trim().isEmpty() &&
                !input_instructor_name.getText().toString().trim().isEmpty() &&
                !input_is_task_completed.getText().toString().trim().isEmpty();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The up arrow closes the screen with the slide-back animation. Any other item goes to
            // the superclass.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This uses the same slide-back animation as the up arrow, so both ways out of the screen
        // look the same.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        finish();
    }
}
