/*
 * Provides a form for a teacher to create a task with its subject, title, question, class level,
 * question count, time, instructor name and completion flag. Class level and instructor name are
 * filled in from the session's user, and a Yes/No spinner writes the completion flag into its text
 * field. While the question is typed, a preview updates: text with a backslash goes to a MathJax
 * view, and other text is shown as HTML in a TextView. The upload button checks all eight fields
 * and posts them in one request, clearing most of them on success.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddTask extends AppCompatActivity {
    ProgressDialog dialog;
    TextInputEditText input_subject,input_title,input_question,input_class_level,input_class_no_of_questions,input_class_task_time,input_instructor_name,input_is_task_completed;
    Button btn_update;
    MathView math_view;
    TextView question_textview;
    Utilities utilities;
    AppSession appSession;
    Toolbar toolbar;
    Spinner spinner;
    /**
     * Holds "Yes" at index 0 and "No" at index 1; the selection listener turns the index back into
     * text.
     */
    private ArrayList<Object> spinnerArray;
    private ArrayAdapter spinnerArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task);
        initFields();
    }

    private void initFields(){
        // The user cannot dismiss this dialog; the request callbacks dismiss it.
        dialog = new ProgressDialog(AddTask.this);
        dialog.setMessage("Uploading task...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        appSession=AppSession.getInstance(this);
        utilities = Utilities.getInstance(this);

        toolbar = findViewById(R.id.userhome_navigation_opener_include);
        setSupportActionBar(toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Task");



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

        spinner = findViewById(R.id.spinner);

        // MathJax setup that turns on automatic line breaking for the CommonHTML, HTML-CSS and SVG
        // renderers, so long formulas wrap inside the view.
        String config="MathJax.Hub.Config({\n" +
                "  CommonHTML: { linebreaks: { automatic: true } },\n" +
                "  \"HTML-CSS\": { linebreaks: { automatic: true } },\n" +
                "         SVG: { linebreaks: { automatic: true } }\n" +
                "});";
        math_view.config(config);

        // Example: surname "A", first name "B" and last name "C" give "A B C".
        String instructor_name = String.format("%s %s %s",appSession.getUser().getSurname(),appSession.getUser().getFirstname(),appSession.getUser().getLastname());
        input_class_level.setText(appSession.getUser().getClass_level_handling());
        input_instructor_name.setText(instructor_name);
        // Position 1 is "No", but the spinner starts at
        // position 0 and reports that on layout, which overwrites this with "Yes".
        input_is_task_completed.setText("No");
        // Updates the preview on every edit. Both views always get the text with single quotes
        // removed, matching what is sent, and only their visibility changes.
        input_question.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // a backslash marks LaTeX, which is rendered by the MathView
                if(String.valueOf(s).contains("\\")){
                    // For example "x = \frac{1}{2}" goes to the MathView, while "<b>x</b> = 2"
                    // falls to the else branch and is shown bold in the TextView.
                    math_view.setText(String.valueOf(s).replace("'",""));
                    math_view.setVisibility(View.VISIBLE);
                    question_textview.setVisibility(View.GONE);
                    question_textview.setText(Html.fromHtml(String.valueOf(s).replace("'","")));
                }else{
                    question_textview.setText(Html.fromHtml(String.valueOf(s).replace("'","")));
                    question_textview.setVisibility(View.VISIBLE);
                    math_view.setVisibility(View.GONE);
                    math_view.setText(String.valueOf(s).replace("'",""));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        spinnerArray = new ArrayList<>();

        spinnerArray.add("Yes");
        spinnerArray.add("No");

        spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter has only two items, so these are the only positions.
                if(position == 0){
                    input_is_task_completed.setText("Yes");
                }else if(position == 1){
                    input_is_task_completed.setText("No");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All eight fields must be filled before anything is sent.
                if(isValid())
                    uploadTask();
                else
                    utilities.dialogError(AddTask.this,AddTask.this.getResources().getString(R.string.all_fields_are_required));
            }
        });


    }
    /**
     * Posts all form values in one request. On a reply other than the error string it clears the
     * entered fields and shows the success message through dialogError.
     */
    private void uploadTask(){
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://api.school-portal.example/SMS/ApiController.php/addTasks", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    // Quotes are stripped from both ends of the reply before it is compared with
                    // the error string; any other reply is treated as success.
                    if(response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))){
                        dialog.dismiss();
                        utilities.dialogError(AddTask.this, AddTask.this.getResources().getString(R.string.task_not_uploaded));
                    }else{
                        // Class level and instructor name are kept for the next task. The
                        // completion field is cleared and is filled again only when the spinner
                        // reports a selection.
                        input_subject.setText("");
                        input_title.setText("");
                        input_question.setText("");
                        input_class_no_of_questions.setText("");
                        input_class_task_time.setText("");
                        input_is_task_completed.setText("");
                        math_view.setText("");
                        question_textview.setText("");

                        dialog.dismiss();
                        utilities.dialogError(AddTask.this, AddTask.this.getResources().getString(R.string.task_uploaded_successfully));
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures dismiss the dialog and show the network error.
                dialog.dismiss();
                utilities.dialogError(AddTask.this, AddTask.this.getResources().getString(R.string.network_error));
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String,String>();

                // Single quotes are removed from each text field, the same way the preview removes
                // them.
                params.put("subject",input_subject.getText().toString().trim().replace("'",""));
                params.put("title",input_title.getText().toString().trim().replace("'",""));
                params.put("question",input_question.getText().toString().trim().replace("'",""));
                params.put("class_level",input_class_level.getText().toString().trim().replace("'",""));
                params.put("no_of_questions",input_class_no_of_questions.getText().toString().trim().replace("'",""));
                params.put("task_time",input_class_task_time.getText().toString().trim().replace("'",""));
                // The author id comes from the session user, not from the form.
                params.put("created_by_teacher_id",String.valueOf(appSession.getUser().getId()));
                params.put("teacher_name",input_instructor_name.getText().toString().trim().replace("'",""));
                params.put("is_task_completed",input_is_task_completed.getText().toString().trim().replace("'",""));

                return params;
            }
        };

        // Each upload gets its own queue. It is stopped and its cache cleared once the request
        // finishes.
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
     * True only when all eight fields are non-empty after trimming. Whitespace-only input counts
     * as empty.
     */
    private boolean isValid(){
        boolean valid = false;

        if(!input_subject.getText().toString().trim().isEmpty() &&  !input_title.getText().toString().trim().isEmpty() &&
                !input_question.getText().toString().trim().isEmpty() &&  !input_class_level.getText().toString().trim().isEmpty() &&
                !input_class_no_of_questions.getText().toString().trim().isEmpty() &&  !input_class_task_time.getText().toString().trim().isEmpty() &&
                !input_instructor_name.getText().toString().trim().isEmpty() &&  !input_is_task_completed.getText().toString().trim().isEmpty()){
            valid = true;
        }

        return valid;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override @SuppressLint("NewApi")
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen with a slide-out animation, then falls through to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in,R.anim.right_out);
        finish();
    }
}
