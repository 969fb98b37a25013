/*
 * Fetches the report cards for the signed-in user and lists them, showing a message and a retry
 * button when there are none or the request fails. onCreate builds the views and calls
 * getReportCards, and the refresh button calls it again. The POST body is built from the session
 * at send time: the class level, the status and the user id. A reply equal to the error marker
 * shows the no-report-cards text. Otherwise the JSON array of id and title pairs replaces the list
 * behind a new ReportCardsAdapter.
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

import jallera.com.sms.Adapter.ReportCardsAdapter;
import jallera.com.sms.Model.ReportCardsModel;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/** Lists the report cards of the user's class level (a parent's: their children's); ReportCardsAdapter handles a tap. */
public class ReportCards extends AppCompatActivity {
    Toolbar toolbar;
    AppSession appSession;

    RecyclerView report_cards_recyclerview;
    ProgressBar report_cards_loder;
    TextView no_report_cards_textview;
    Button refresh_report_cards_btn;

    /**
     * Holds only the id and title of each card; cleared and refilled by each successful reply.
     */
    List<ReportCardsModel> reportCardsList;
    ReportCardsAdapter reportCardsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_cards);
        appSession = AppSession.getInstance(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Report Cards");

        report_cards_recyclerview = findViewById(R.id.report_cards_recyclerview);
        report_cards_loder = findViewById(R.id.report_cards_loder);
        no_report_cards_textview = findViewById(R.id.no_report_cards_textview);
        refresh_report_cards_btn = findViewById(R.id.refresh_report_cards_btn);

        reportCardsList = new ArrayList<>();
        report_cards_recyclerview.setHasFixedSize(true);
        report_cards_recyclerview.setLayoutManager(new LinearLayoutManager(this));

        refresh_report_cards_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //then try again
                report_cards_loder.setVisibility(View.VISIBLE);
                // Hides the button and the message while the retry runs; the list stays hidden
                // until a successful reply shows it.
                refresh_report_cards_btn.setVisibility(View.GONE);
                no_report_cards_textview.setVisibility(View.GONE);
                getReportCards();
            }
        });

        getReportCards();
    }

    /**
     * Used for both the error marker and network failures; it always ends with the refresh button
     * visible so the user can retry.
     */
    private void showMessage(String message) {
        report_cards_loder.setVisibility(View.GONE);
        report_cards_recyclerview.setVisibility(View.GONE);
        no_report_cards_textview.setText(message);
        no_report_cards_textview.setVisibility(View.VISIBLE);
        refresh_report_cards_btn.setVisibility(View.VISIBLE);
    }

    private void getReportCards() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://school-portal.example/SMS/ApiController.php/getReportCards",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // One leading and one trailing double quote are stripped first, so the
                            // body "abc" with quotes compares as abc; only an exact match with the
                            // error resource means no cards.
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                showMessage(getResources().getString(R.string.no_report_cards_yet));
                            } else {
                                try {
                                    // Cleared before parsing so that a retry does not duplicate
                                    // rows.
                                    reportCardsList.clear();
                                    // An empty array shows an empty list; an element without an
                                    // int id or a title throws JSONException, which is printed
                                    // below.
                                    JSONArray jsonArray = new JSONArray(response);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        reportCardsList.add(new ReportCardsModel(jsonArray.getJSONObject(i).getInt("id"),
                                                jsonArray.getJSONObject(i).getString("title")));
                                    }
                                    report_cards_loder.setVisibility(View.GONE);
                                    no_report_cards_textview.setVisibility(View.GONE);
                                    report_cards_recyclerview.setVisibility(View.VISIBLE);
                                    // A fresh adapter over the refilled list is set on every
                                    // success.
                                    reportCardsAdapter = new ReportCardsAdapter(ReportCards.this, reportCardsList);
                                    report_cards_recyclerview.setAdapter(reportCardsAdapter);
                                    reportCardsAdapter.notifyDataSetChanged();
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
                    // Covers every Volley error, including timeouts and non-2xx replies.
                    showMessage(getResources().getString(R.string.network_error));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Students send their own class_level; every other status sends
                // getClass_level_handling instead, so the same endpoint is called for both.
                params.put("class_level", appSession.getUser().getStatus().equals("student") ?
                        appSession.getUser().getClass_level() : appSession.getUser().getClass_level_handling());
                // The status and id go along with the level. The session is read here when Volley
                // builds the body, not in onCreate.
                params.put("user_status", appSession.getUser().getStatus());
                params.put("user_id", String.valueOf(appSession.getUser().getId()));
                return params;
            }
        };
        // One queue per fetch, which is cleared and stopped once its single request finishes.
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
        // Up closes the screen with the reverse slide, like back; returning true stops further
        // handling.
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
