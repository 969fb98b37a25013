/*
 * Fetches and shows the subject lines of one report card. onCreate chooses the student id and
 * class level, builds the list and calls getReportCardDetails. The ids come from the signed-in
 * user when their status is "student", and from the intent extras otherwise. The refresh button
 * runs that same call again. The POST reply is either an error marker or a JSON array: showMessage
 * turns the marker into a message with a refresh button, and the array replaces the list behind a
 * new ReportCardDetailsAdapter. Up and back both close the screen with the same reverse slide
 * animation.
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import jallera.com.sms.Adapter.ReportCardDetailsAdapter;
import jallera.com.sms.Model.ReportCardDetails;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the subject lines of one student's report card. Extras: title, report_card_id, and for a
 * teacher's or parent's pick student_id and class_level; a student's own come from the session.
 */
public class ReportCardViewer extends AppCompatActivity {
    Toolbar toolbar;
    AppSession appSession;

    RecyclerView report_card_details_recyclerview;
    ProgressBar report_card_details_loder;
    TextView no_report_card_details_textview;
    Button refresh_report_card_details_btn;

    /**
     * Cleared and refilled by each successful reply; a new adapter wraps it each time.
     */
    List<ReportCardDetails> reportCardDetailsList;
    ReportCardDetailsAdapter reportCardDetailsAdapter;
    /**
     * Set once in onCreate and read again by getParams whenever a request body is built, so a
     * retry sends the same values.
     */
    String report_card_id, student_id, class_level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_card_viewer);
        appSession = AppSession.getInstance(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        report_card_id = getIntent().getStringExtra("report_card_id");
        // Only the exact status "student" reads the ids from the session; any other status takes
        // them from the extras, so such callers must supply student_id and class_level.
        if (appSession.getUser().getStatus().equals("student")) {
            student_id = String.valueOf(appSession.getUser().getId());
            class_level = appSession.getUser().getClass_level();
        } else {
            student_id = getIntent().getStringExtra("student_id");
            class_level = getIntent().getStringExtra("class_level");
        }

        report_card_details_recyclerview = findViewById(R.id.report_card_details_recyclerview);
        report_card_details_loder = findViewById(R.id.report_card_details_loder);
        no_report_card_details_textview = findViewById(R.id.no_report_card_details_textview);
        refresh_report_card_details_btn = findViewById(R.id.refresh_report_card_details_btn);

        reportCardDetailsList = new ArrayList<>();
        report_card_details_recyclerview.setHasFixedSize(true);
        report_card_details_recyclerview.setLayoutManager(new LinearLayoutManager(this));

        refresh_report_card_details_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //then try again
                report_card_details_loder.setVisibility(View.VISIBLE);
                // The list stays hidden from the earlier showMessage until a successful reply
                // makes it visible again.
                refresh_report_card_details_btn.setVisibility(View.GONE);
                no_report_card_details_textview.setVisibility(View.GONE);
                getReportCardDetails();
            }
        });

        getReportCardDetails();
    }

    /**
     * Shared by the error-marker reply and by network failures: hides the spinner and the list and
     * shows the message with the refresh button, which leaves the screen ready for a retry.
     */
    private void showMessage(String message) {
        report_card_details_loder.setVisibility(View.GONE);
        report_card_details_recyclerview.setVisibility(View.GONE);
        no_report_card_details_textview.setText(message);
        no_report_card_details_textview.setVisibility(View.VISIBLE);
        refresh_report_card_details_btn.setVisibility(View.VISIBLE);
    }

    private void getReportCardDetails() {
        // Each call builds a new POST request whose reply is read as a plain string, so the error
        // marker can be checked before any JSON parsing.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://school-portal.example/SMS/ApiController.php/getReportCardDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Strips one leading and one trailing double quote before comparing,
                            // so a reply sent as a JSON string literal matches the plain resource
                            // text; for example the body "abc" with its quotes becomes abc. Only
                            // an exact match counts as no records.
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                showMessage(getResources().getString(R.string.no_report_card_records_yet));
                            } else {
                                try {
                                    // Cleared first so that a retry replaces the earlier rows
                                    // rather than appending to them.
                                    reportCardDetailsList.clear();
                                    // An empty array gives an empty list that is still shown, not
                                    // the no-records message. A missing or mistyped field throws
                                    // JSONException, which the inner catch prints.
                                    JSONArray jsonArray = new JSONArray(response);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        reportCardDetailsList.add(new ReportCardDetails(
                                                jsonArray.getJSONObject(i).getInt("id"),
                                                jsonArray.getJSONObject(i).getInt("report_card_id"),
                                                jsonArray.getJSONObject(i).getInt("student_id"),
                                                jsonArray.getJSONObject(i).getString("subject_name"),
                                                jsonArray.getJSONObject(i).getString("subject_score"),
                                                jsonArray.getJSONObject(i).getString("subject_grade"),
                                                jsonArray.getJSONObject(i).getString("class_level")));
                                    }
                                    report_card_details_loder.setVisibility(View.GONE);
                                    no_report_card_details_textview.setVisibility(View.GONE);
                                    report_card_details_recyclerview.setVisibility(View.VISIBLE);
                                    // A new adapter is created over the same list object on every
                                    // successful reply.
                                    reportCardDetailsAdapter = new ReportCardDetailsAdapter(ReportCardViewer.this, reportCardDetailsList);
                                    report_card_details_recyclerview.setAdapter(reportCardDetailsAdapter);
                                    reportCardDetailsAdapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Any Volley failure, such as a timeout or a non-2xx status, shows the network
                    // error text.
                    showMessage(getResources().getString(R.string.network_error));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("report_card_id", report_card_id);
                params.put("student_id", student_id);
                params.put("class_level", class_level);
                return params;
            }
        };
        // Each fetch gets its own queue; once the request finishes, the listener clears that
        // queue's cache and stops it so its dispatcher threads end.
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
        // overridePendingTransition comes after finish so the right-out slide applies to this
        // exit; back uses the same pair.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
