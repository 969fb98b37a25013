/*
 * Lists the events for the current user's class level and lets a teacher add or delete them.
 * getClassEvents posts the class level, status and user id, then rebuilds classEventsList and a
 * new ClassEventsAdapter from the JSON array reply; an error marker or a network failure goes
 * through showMessage instead. onResume runs that fetch each time the screen comes back, its first
 * start included. onClassSelected leads through a Delete/Cancel list and a confirmation dialog to
 * deleteClassEvent, which removes the row locally only after the backend accepts the deletion.
 */
package jallera.com.sms.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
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

import jallera.com.sms.Adapter.ClassEventsAdapter;
import jallera.com.sms.Model.ClassEventModel;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the events of the user's class level. A teacher adds events from the menu (AddClassEvent)
 * and deletes one by long-pressing it (ClassEventsAdapter hands it to onClassSelected).
 */
public class ClassEvents extends AppCompatActivity implements ClassEventsAdapter.ClassEventListener {
    Toolbar toolbar;
    AppSession appSession;

    RecyclerView class_events_recyclerview;
    ProgressBar class_events_loder;
    TextView no_class_events_textview;
    Button refresh_class_events_btn;

    /**
     * Shared with the adapter built in getClassEvents; deleteClassEvent removes an entry by
     * position from this same list before notifying the adapter.
     */
    List<ClassEventModel> classEventsList;
    ClassEventsAdapter classEventsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_events);
        appSession = AppSession.getInstance(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Class Events");

        class_events_recyclerview = findViewById(R.id.class_events_recyclerview);
        class_events_loder = findViewById(R.id.class_events_loder);
        no_class_events_textview = findViewById(R.id.no_class_events_textview);
        refresh_class_events_btn = findViewById(R.id.refresh_class_events_btn);

        classEventsList = new ArrayList<>();
        // The list's own size does not depend on its contents, so item changes need no full
        // relayout.
        class_events_recyclerview.setHasFixedSize(true);
        class_events_recyclerview.setLayoutManager(new LinearLayoutManager(this));

        // Undoes what showMessage set up: the loader comes back while the text and the button hide
        // until the next reply.
        refresh_class_events_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //then try again
                class_events_loder.setVisibility(View.VISIBLE);
                refresh_class_events_btn.setVisibility(View.GONE);
                no_class_events_textview.setVisibility(View.GONE);
                getClassEvents();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume shows an event just added in AddClassEvent.
        getClassEvents();
    }

    /**
     * The shared empty and error state: it hides the loader and the list, shows the given text and
     * shows the refresh button whose click reverses these steps.
     */
    private void showMessage(String message) {
        class_events_loder.setVisibility(View.GONE);
        class_events_recyclerview.setVisibility(View.GONE);
        no_class_events_textview.setText(message);
        no_class_events_textview.setVisibility(View.VISIBLE);
        refresh_class_events_btn.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the events for the user's class level and rebuilds the list. A reply equal to the
     * error marker means there are no events yet, and a network failure shows the network-error
     * text; both go through showMessage.
     */
    private void getClassEvents() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://school-portal.example/SMS/ApiController.php/getClassEvents",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                showMessage(getResources().getString(R.string.no_class_events_yet));
                            } else {
                                try {
                                    classEventsList.clear();
                                    JSONArray jsonArray = new JSONArray(response);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each event needs an id read as an int plus a title and a
                                        // description; a missing key throws JSONException and
                                        // stops the parse in the inner catch.
                                        classEventsList.add(new ClassEventModel(jsonArray.getJSONObject(i).getInt("id"),
                                                jsonArray.getJSONObject(i).getString("title"),
                                                jsonArray.getJSONObject(i).getString("description")));
                                    }
                                    class_events_loder.setVisibility(View.GONE);
                                    no_class_events_textview.setVisibility(View.GONE);
                                    class_events_recyclerview.setVisibility(View.VISIBLE);
                                    // A new adapter per fetch, with this activity as its listener
                                    // so long-presses on an event reach onClassSelected.
                                    classEventsAdapter = new ClassEventsAdapter(ClassEvents.this, classEventsList, ClassEvents.this);
                                    class_events_recyclerview.setAdapter(classEventsAdapter);
                                    classEventsAdapter.notifyDataSetChanged();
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
                    showMessage(getResources().getString(R.string.network_error));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // A student sends their own class level; any other status sends
                // getClass_level_handling instead. The status and id are sent along with it.
                params.put("class_level", appSession.getUser().getStatus().equals("student") ?
                        appSession.getUser().getClass_level() : appSession.getUser().getClass_level_handling());
                params.put("user_status", appSession.getUser().getStatus());
                params.put("user_id", String.valueOf(appSession.getUser().getId()));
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

    @Override
    public void onClassSelected(final ClassEventModel classEventModel, final int position) {
        CharSequence[] items = new CharSequence[]{"Delete", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(classEventModel.getTitle());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Only "Delete" has a case; "Cancel" just closes the list.
                switch (item) {
                    case 0:
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ClassEvents.this);
                        alertDialogBuilder.setMessage("Are you sure you want to delete this event?");
                        // Not cancelable, so back or a touch outside cannot close the
                        // confirmation; the user must answer YES or NO.
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the id and position captured when the long-press happened,
                                // not values read again when YES is tapped.
                                deleteClassEvent(classEventModel.getId(), position);
                            }
                        });
                        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        // An AlertDialog has no buttons to recolour until it is shown, so the
                        // colours are set in the show listener rather than right after create.
                        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(ClassEvents.this, R.color.colorPrimary));
                                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(ClassEvents.this, R.color.colorPrimary));
                            }
                        });
                        alertDialog.show();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Deletes one event on the backend and then from the local list. The progress dialog cannot be
     * dismissed by back or an outside touch, so it stays until the reply or error handler
     * dismisses it.
     */
    private void deleteClassEvent(final int id, final int position) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Deleting event...");
        progressDialog.show();

        StringRequest sr = new StringRequest(Request.Method.POST, "https://school-portal.example/SMS/ApiController.php/deleteClassEvent",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                Toast.makeText(ClassEvents.this, getResources().getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            } else {
                                // The row is dropped locally by the position captured at
                                // long-press time instead of refetching the whole list.
                                classEventsList.remove(position);
                                classEventsAdapter.notifyDataSetChanged();
                                Toast.makeText(ClassEvents.this, getResources().getString(R.string.class_event_deleted), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    progressDialog.dismiss();
                    Toast.makeText(ClassEvents.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The event id travels as a string form field, like every other parameter in these
                // requests.
                params.put("event_id", String.valueOf(id));
                return params;
            }
        };
        // A fresh queue per request, cleared and stopped once this single request finishes.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(sr);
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
        getMenuInflater().inflate(R.menu.class_events_menu, menu);
        // Only a teacher posts events.
        menu.findItem(R.id.action_add_class_event).setVisible(appSession.getUser().getStatus().equals("teacher"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the add screen; the new event appears through the refetch in onResume when the
            // user returns.
            case R.id.action_add_class_event:
                startActivity(new Intent(this, AddClassEvent.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                return true;
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Leaves with the same reverse slide animation that the up arrow uses.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
