/*
 * Loads the fee records of one student from the backend, shows them in a list and lets the user
 * pay a fee from that list. onCreate fixes student_id and class_level once, from the session user
 * or from the launching extras, and every later request reads those two fields. getFees posts
 * student_id, turns the JSON array reply into Fees objects and hands them to a new FeesAdapter; an
 * error marker or a network failure replaces the list with the nothing-found layout. The adapter
 * calls back onFeeSelected, which runs the payment and then addFeePayment, whose success calls
 * getFees again so the list shows the new state.
 */
package jallera.com.sms.Activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.example.billing.PaymentService;

import jallera.com.sms.Adapter.FeesAdapter;
import jallera.com.sms.Model.Fees;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;
import jallera.com.sms.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fees of one student: a student sees their own, a parent the child picked in the drawer's
 * picker (extras student_id, student_name, class_level). The Pay button asks the payment service
 * and, when it was paid, records the payment with the backend.
 */
public class BillingActivity extends AppCompatActivity implements FeesAdapter.FeesAdapterListener {
    Toolbar toolbar;
    RecyclerView fees_recyclerview;
    LinearLayout nothing_found_layout;
    TextView no_fees_textview;
    ProgressBar fees_loader;
    Button refresh_fees_btn;
    AppSession appSession;
    Utilities utilities;
    /**
     * Handed to every FeesAdapter built in getFees; a successful fetch clears and refills this
     * same list in place rather than replacing it.
     */
    List<Fees> feesList;
    FeesAdapter feesAdapter;
    /**
     * Set once in onCreate and read later by the request bodies of getFees and addFeePayment;
     * getStringExtra gives null for an extra that was not supplied.
     */
    String student_id, class_level;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        appSession = AppSession.getInstance(this);
        utilities = Utilities.getInstance(this);
        toolbar = findViewById(R.id.userhome_navigation_opener_include);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Students see their own fees; anyone else the student named in the extras.
        if (appSession.getUser().getStatus().equals("student")) {
            getSupportActionBar().setTitle("My Fees");
            student_id = String.valueOf(appSession.getUser().getId());
            class_level = appSession.getUser().getClass_level();
        } else {
            getSupportActionBar().setTitle(getIntent().getStringExtra("student_name") + "'s Fees");
            student_id = getIntent().getStringExtra("student_id");
            class_level = getIntent().getStringExtra("class_level");
        }

        fees_recyclerview = findViewById(R.id.fees_recyclerview);
        nothing_found_layout = findViewById(R.id.nothing_found_layout);
        no_fees_textview = findViewById(R.id.no_fees_textview);
        fees_loader = findViewById(R.id.fees_loader);
        refresh_fees_btn = findViewById(R.id.refresh_fees_btn);
        feesList = new ArrayList<>();
        // The RecyclerView's own size does not depend on how many fees it holds, so it can skip
        // relayout when its contents change.
        fees_recyclerview.setHasFixedSize(true);
        fees_recyclerview.setLayoutManager(new LinearLayoutManager(this));

        // Shows the loader and hides the empty layout before refetching, so the user sees
        // progress; the reply and error handlers in getFees hide the loader again.
        refresh_fees_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fees_loader.setVisibility(View.VISIBLE);
                nothing_found_layout.setVisibility(View.GONE);
                getFees();
            }
        });
        // First fetch as soon as the views are wired; unlike the refresh button, it changes no
        // visibility before sending.
        getFees();
    }

    /**
     * Posts the student's id and rebuilds the list from the reply. The backend answers with either
     * a JSON array of fee objects or an error marker. Both the array and the marker paths end by
     * choosing between the list and the empty layout, so each fetch leaves exactly one of them
     * visible.
     */
    private void getFees() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://school-portal.example/SMS/ApiController.php/getFees",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The regex strips one double quote only at the very start and the
                            // very end, so a marker sent as a JSON-encoded string compares equal
                            // to the plain R.string.error text.
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                fees_loader.setVisibility(View.GONE);
                                fees_recyclerview.setVisibility(View.GONE);
                                // The same empty text as FeesAdapter's: one for a student, one for others.
                                if (appSession.getUser().getStatus().equals("student")) {
                                    no_fees_textview.setText(getResources().getString(R.string.no_fees_yet));
                                } else {
                                    no_fees_textview.setText(getResources().getString(R.string.no_fees_yet_found));
                                }
                                no_fees_textview.setVisibility(View.VISIBLE);
                                nothing_found_layout.setVisibility(View.VISIBLE);
                            } else {
                                try {
                                    // Cleared first so that a refetch, for example after a
                                    // payment, replaces the rows instead of appending a second
                                    // copy of every fee.
                                    feesList.clear();
                                    JSONArray jsonArray = new JSONArray(response);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject fee = jsonArray.getJSONObject(i);
                                        // getString throws JSONException when any of these fifteen
                                        // keys is missing, which abandons the parse and drops into
                                        // the inner catch below.
                                        feesList.add(new Fees(fee.getString("id"), fee.getString("feetitle"),
                                                fee.getString("feeamount"), fee.getString("currencysymbol"),
                                                fee.getString("penaltyfee"), fee.getString("classlevel"),
                                                fee.getString("feemethod"), fee.getString("duedate"),
                                                fee.getString("intervalofrecurrence"), fee.getString("date_paid"),
                                                fee.getString("method_of_payment"), fee.getString("amountpaid"),
                                                fee.getString("remainingbalance"), fee.getString("paymentstatus"),
                                                fee.getString("studentid")));
                                    }
                                    fees_loader.setVisibility(View.GONE);
                                    nothing_found_layout.setVisibility(View.GONE);
                                    fees_recyclerview.setVisibility(View.VISIBLE);
                                    // A new adapter is built on each successful fetch. It receives
                                    // the empty-state text view and the recycler so it can manage
                                    // its own empty text, class_level, and this activity as its
                                    // listener, through which the Pay button reaches
                                    // onFeeSelected.
                                    feesAdapter = new FeesAdapter(BillingActivity.this, feesList, no_fees_textview,
                                            fees_recyclerview, BillingActivity.this, class_level);
                                    fees_recyclerview.setAdapter(feesAdapter);
                                    feesAdapter.notifyDataSetChanged();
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
                    fees_loader.setVisibility(View.GONE);
                    fees_recyclerview.setVisibility(View.GONE);
                    no_fees_textview.setText(getResources().getString(R.string.network_error));
                    no_fees_textview.setVisibility(View.VISIBLE);
                    nothing_found_layout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("student_id", student_id);
                return params;
            }
        };
        // A fresh queue is made for this single request; the finished listener clears its cache
        // and stops its threads once the request completes, whether it succeeded or failed.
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
     * Called by FeesAdapter with the chosen fee, its position and the button pressed; the button
     * is passed on so addFeePayment can disable it while the record request is pending.
     */
    @Override
    public void onFeeSelected(Fees fees, int position, Button view) {
        // The payment service takes the remaining balance; only a payment it answers as paid is
        // recorded, otherwise the fee stays as it was.
        if (PaymentService.pay(fees.getId() + "-" + student_id, fees.getRemainingbalance())) {
            addFeePayment(fees, view);
        } else {
            utilities.dialogError(this, getResources().getString(R.string.payment_not_completed));
        }
    }

    /**
     * Records a completed payment with the backend. The Pay button is disabled before sending so
     * the same payment is not posted twice; a failure or network error re-enables it so the user
     * can retry, while on success it stays disabled and getFees builds a fresh adapter.
     */
    private void addFeePayment(final Fees fees, final Button view) {
        view.setEnabled(false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://school-portal.example/SMS/ApiController.php/addFeePayment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                            view.setEnabled(true);
                            utilities.dialogError(BillingActivity.this, getResources().getString(R.string.payment_not_recorded));
                        } else {
                            // The success note goes through the same dialogError helper that shows
                            // the failure messages.
                            utilities.dialogError(BillingActivity.this, getResources().getString(R.string.payment_recorded));
                            //reloading the fees so the list shows the payment
                            getFees();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                view.setEnabled(true);
                utilities.dialogError(BillingActivity.this, getResources().getString(R.string.network_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("fee_id", fees.getId());
                params.put("student_id", student_id);
                // The whole remaining balance is recorded as paid, the same amount handed to the
                // payment service in onFeeSelected; the method is always sent as Card.
                params.put("amount_paid", fees.getRemainingbalance());
                params.put("method_of_payment", "Card");
                return params;
            }
        };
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
     * The toolbar's up arrow closes this screen with the reverse slide animation; the call still
     * falls through to super and returns its result.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves with the same reverse slide animation as the up arrow in onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
