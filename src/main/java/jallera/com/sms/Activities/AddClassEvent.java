/*
 * Posts a class event (title and description) for the class level the session user handles. The
 * button checks that both trimmed fields are non-empty and passes them to addClassEvent. That
 * method shows a blocking progress dialog and sends a Volley POST on a one-off queue. The reply or
 * the error dismisses the dialog and shows the outcome, and the fields are cleared only on
 * success.
 */
package jallera.com.sms.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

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

import java.util.HashMap;
import java.util.Map;

public class AddClassEvent extends AppCompatActivity {
    private Toolbar toolbar;  //defining the toolbar object
    TextInputEditText input_title, input_description;
    Button btn_add_event;
    /**
     * Supplies the class_level sent with each event.
     */
    AppSession appSession;
    Utilities utilities;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_class_event);
        initFields();
    }

    private void initFields(){

        //defining the toolbar object
        toolbar = findViewById(R.id.toolbar);
        // Must precede the getSupportActionBar calls, which enable the up arrow handled in
        // onOptionsItemSelected.
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Class Event");

        appSession = AppSession.getInstance(this);
        utilities = Utilities.getInstance(this);

        btn_add_event = findViewById(R.id.btn_add_event);
        input_description = findViewById(R.id.input_description);
        input_title = findViewById(R.id.input_title);

        btn_add_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed values are captured at the tap and passed in, so edits made while
                // the request is pending do not change what is sent.
                String title = input_title.getText().toString().trim();
                String des = input_description.getText().toString().trim();

                if(!title.isEmpty() && !des.isEmpty()){
                    addClassEvent(title, des);
                }else{
                    utilities.dialogError(AddClassEvent.this, "All fields are required!");
                }
            }
        });
    }

    private void addClassEvent(String title, String description){
        // A new dialog is made for each call and cannot be cancelled, so it stays until the
        // response or error listener dismisses it.
        ProgressDialog dialog = new ProgressDialog(AddClassEvent.this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTitle("Adding Event...");
        dialog.setMessage("a moment please!");
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST ,"https://school-portal.example/SMS/ApiController.php/addClassEvent",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // Stripping one leading and one trailing quote lets a JSON-quoted
                            // error reply match the error string resource; any other reply counts
                            // as success.
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                dialog.dismiss();
                                utilities.dialogError(AddClassEvent.this, "An error occurred!");
                            }else{
                                dialog.dismiss();
                                utilities.dialogError(AddClassEvent.this, "Event added successfully!");

                                // Fields are cleared only after success, so a failed post keeps
                                // the user's text for a retry.
                                input_description.setText("");
                                input_title.setText("");



                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // A network failure dismisses the dialog too, so the screen never stays
                    // blocked.
                    dialog.dismiss();
                    utilities.dialogError(AddClassEvent.this, getResources().getString(R.string.network_error));

                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }){      /** Passing the POST parameters */
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();

                map.put("title", title);
                map.put("description", description);
                // Read from the session when Volley builds the body, not when the button is
                // tapped.
                map.put("class_level", appSession.getUser().getClass_level_handling());

                return map;
            }
        };
        // One queue per request; the finished listener clears its cache and stops it so its
        // threads do not stay running.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow finishes the screen with the same slide animation used for back.
            case android.R.id.home:
                AddClassEvent.this.finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The animation override comes after super so the left_in and right_out slide replaces the
        // default one.
        super.onBackPressed();

        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        AddClassEvent.this.finish();
    }
}
