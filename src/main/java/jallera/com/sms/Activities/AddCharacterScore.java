/*
 * Lets a user pick students from a fetched list and record one character score (title, rating,
 * comment) for all of them. On creation a POST fetches the students and shows them through a
 * UsersAttendanceAdapter. Picks are kept in a JSONObject keyed by each student's real_id. The
 * select-all box fills or empties that map, and row callbacks into onAttendanceSelected add or
 * remove one key. Continue moves from the picker to the score form once the map is non-empty, and
 * submit posts the three fields with the map's JSON text.
 */
package jallera.com.sms.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.google.android.material.textfield.TextInputEditText;

import jallera.com.sms.Adapter.UsersAttendanceAdapter;
import jallera.com.sms.Model.ShowFromUsers;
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
 * Each UsersAttendanceAdapter built here gets this activity as its listener, so row tick changes
 * arrive in onAttendanceSelected.
 */
public class AddCharacterScore extends AppCompatActivity implements UsersAttendanceAdapter.AttendanceListener{
    private Toolbar toolbar;  //defining the toolbar object

    private RecyclerView users_recyclerview;
    private ProgressBar users_loder;
    private TextView no_user_textview;
    AppSession appSession;
    /**
     * Holds the rows from the last successful fetch. It is cleared and refilled in place, so the
     * adapters and the select-all loop read the same list.
     */
    List<ShowFromUsers> showFromUsersList;
    UsersAttendanceAdapter userAttendanceAdapter;
    TextInputEditText input_title, input_rating, input_scorers_comment;
    Button btn_add_character_score, btn_continue;
    /**
     * Keys are real_id strings and are what matter, since the whole object is sent as text.
     * Select-all stores string values and row picks store int values. An empty map blocks the
     * continue button.
     */
    JSONObject studentsMap;
    Utilities utilities;
    /**
     * Built once and reused for every submit. It cannot be cancelled, so it stays up until the
     * response or error listener dismisses it.
     */
    ProgressDialog dialog;
    /**
     * layout_one holds the student picker and layout_two the score form; btn_continue switches
     * from the first to the second.
     */
    LinearLayout layout_one, layout_two;
    CheckBox select_all_students;
    /** True while a row's check change unticks select-all. */
    boolean rowToggled;
    RelativeLayout select_all_students_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_character_score);
        initFields();
    }

    private void initFields(){

        appSession = AppSession.getInstance(this);
        utilities = Utilities.getInstance(this);

        //defining the toolbar object
        toolbar = findViewById(R.id.toolbar);
        // setSupportActionBar must run before the getSupportActionBar calls below, which turn on
        // the up arrow handled in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Character Scores");

        dialog = new ProgressDialog(AddCharacterScore.this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage("Recording character score...");
        
        users_recyclerview = findViewById(R.id.users_recyclerview);
        users_loder = findViewById(R.id.users_loder);
        no_user_textview = findViewById(R.id.no_user_textview);
        btn_add_character_score = findViewById(R.id.btn_add_character_score);
        input_title = findViewById(R.id.input_title);
        input_rating = findViewById(R.id.input_rating);
        input_scorers_comment = findViewById(R.id.input_scorers_comment);
        select_all_students = findViewById(R.id.select_all_students);
        select_all_students_layout = findViewById(R.id.select_all_students_layout);
        users_recyclerview.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        users_recyclerview.setLayoutManager(linearLayoutManager);
        btn_continue = findViewById(R.id.btn_continue);
        layout_one = findViewById(R.id.layout_one);
        layout_two = findViewById(R.id.layout_two);

        showFromUsersList = new ArrayList<>();
        // Starts empty, so continue refuses until a row or select-all adds a key.
        studentsMap = new JSONObject();
        btn_add_character_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the three text fields are checked here; the student selection was already
                // required by the continue button.
                if(isValid()){
                    uploadCharacterScore();
                }else{
                    utilities.dialogError(AddCharacterScore.this, getResources().getString(R.string.all_fields_are_required));
                }
            }
        });

        // Volley delivers the reply later on the main thread, so the btn_continue listener set
        // just below is in place before the list makes that button visible.
        fetchAllStudents();
        
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(studentsMap.length() == 0){
                    utilities.dialogError(AddCharacterScore.this, "Please select at least one student!");
                }else{
                    // There is no step in this class that shows layout_one again, so the picks are
                    // fixed once the form is showing.
                    layout_one.setVisibility(View.GONE);
                    layout_two.setVisibility(View.VISIBLE);
                    btn_continue.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows the progress dialog, posts the form and selection, and reports the outcome in a
     * dialog. The fields are cleared only on success.
     */
    private void uploadCharacterScore(){
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST ,"https://school-portal.example/SMS/ApiController.php/addCharacterScore",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            // The regex strips one leading and one trailing double quote, so a
                            // JSON-quoted reply such as the error text wrapped in quotes still
                            // equals the error string resource.
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                dialog.dismiss();
                                utilities.dialogError(AddCharacterScore.this, getResources().getString(R.string.character_score_not_recorded));
                            }else{
                                // Only the text fields are reset; studentsMap is kept, so another
                                // score can be sent to the same students without picking again.
                                input_title.setText("");
                                input_rating.setText("");
                                input_scorers_comment.setText("");
                                dialog.dismiss();
                                utilities.dialogError(AddCharacterScore.this, getResources().getString(R.string.character_score_recorded_successfully));

                            }
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport or HTTP failure also dismisses the dialog, so the screen is never
                // left blocked.
                dialog.dismiss();
                utilities.dialogError(AddCharacterScore.this, getResources().getString(R.string.network_error));

            }
        }){      /** Passing the POST parameters */
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the request body, so the field values are read
                // at send time, not at the moment of the tap.
                HashMap<String, String> map = new HashMap<String, String>();

                // Each apostrophe is removed after trimming; for example, " it's fine " is sent as
                // "its fine".
                String title = input_title.getText().toString().trim().replace("'", "");
                String rating = input_rating.getText().toString().trim().replace("'", "");
                String scorers_comment = input_scorers_comment.getText().toString().trim().replace("'", "");

                map.put("title", title);
                map.put("rating", rating);
                map.put("comment", scorers_comment);
                // Sent as JSON text; for example, a select-all over ids 12 and 15 gives
                // {"12":"12","15":"15"}.
                map.put("student_data", studentsMap.toString());
                return map;
            }
        };
        // A fresh queue is made for this one request. The finished listener clears its cache and
        // stops it afterwards, so its worker threads do not stay running.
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
     * Posts the session user's identifiers and fills the recycler with the returned students. On
     * success it wires the select-all box and shows the continue button. An error reply, a parse
     * failure or a network failure each hide the loader and show a message instead.
     */
    private void fetchAllStudents(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST ,"https://school-portal.example/SMS/ApiController.php/getFellowStudents",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                users_loder.setVisibility(View.GONE);
                                // An error reply means no students, so the empty text replaces the
                                // list.
                                no_user_textview.setText(getResources().getString(R.string.no_user_found));
                                no_user_textview.setVisibility(View.VISIBLE);
                                users_recyclerview.setVisibility(View.GONE);
                            }else{

                                try {
                                    // Clearing first keeps a repeated fetch from appending
                                    // duplicates to the list shared with the adapter.
                                    showFromUsersList.clear();
                                    JSONArray jsonArray = new JSONArray(response);
                                    for(int i=0; i< jsonArray.length(); i++){

                                        // getInt and getString throw if any field is missing, and
                                        // the catch below then skips the whole list and shows the
                                        // network error text in place of the loader.
                                        int id = jsonArray.getJSONObject(i).getInt("id");
                                        // real_id, not id, is the key used in studentsMap and sent
                                        // with the score.
                                        int real_id = jsonArray.getJSONObject(i).getInt("real_id");
                                        String surname = jsonArray.getJSONObject(i).getString("surname");
                                        String firstname = jsonArray.getJSONObject(i).getString("firstname");
                                        String lastname = jsonArray.getJSONObject(i).getString("lastname");
                                        String status = jsonArray.getJSONObject(i).getString("status");
                                        String user_image = jsonArray.getJSONObject(i).getString("user_image");
                                        String last_seen = jsonArray.getJSONObject(i).getString("last_seen");
                                        String firebase_token = jsonArray.getJSONObject(i).getString("firebase_token");
                                        String class_level_name = jsonArray.getJSONObject(i).getString("class_level_name");

                                        showFromUsersList.add(new ShowFromUsers(id, surname, firstname, lastname, status, user_image, class_level_name, last_seen, firebase_token, real_id));

                                    }


                                    // Attached only after a successful parse, so select-all always
                                    // works on a loaded list. A later fetch replaces this
                                    // listener.
                                    select_all_students.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                            // A row change that unticks select-all keeps the
                                            // other picks and rows as they are.
                                            if(rowToggled){
                                                return;
                                            }
                                            if(isChecked){
                                                // A fresh map replaces any row picks, so after this
                                                // every listed real_id is a key exactly once.
                                                studentsMap = null;
                                                studentsMap = new JSONObject();

                                                for(int i=0; i < showFromUsersList.size(); i++){
                                                    try {
                                                        studentsMap.put(String.valueOf(showFromUsersList.get(i).getReal_id()), String.valueOf(showFromUsersList.get(i).getReal_id()));

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            }else{
                                                // A user untick of select-all drops every pick,
                                                // including ones made row by row.
                                                studentsMap = null;
                                                studentsMap = new JSONObject();

                                            }
                                            // The adapter is rebuilt with isChecked passed in, so
                                            // the rows are redrawn to match the select-all state
                                            // that was just applied to the map.
                                            userAttendanceAdapter = new UsersAttendanceAdapter(AddCharacterScore.this, showFromUsersList, AddCharacterScore.this, isChecked);
                                            users_recyclerview.setAdapter(userAttendanceAdapter);
                                            userAttendanceAdapter.notifyDataSetChanged();
                                        }
                                    });

                                    // Select-all and continue appear only once a list has loaded,
                                    // so continue cannot be reached before there are students to
                                    // pick.
                                    select_all_students_layout.setVisibility(View.VISIBLE);
                                    btn_continue.setVisibility(View.VISIBLE);

                                    users_loder.setVisibility(View.GONE);
                                    users_recyclerview.setVisibility(View.VISIBLE);
                                    no_user_textview.setVisibility(View.GONE);
                                    // Starts with false, which matches the empty map.
                                    userAttendanceAdapter = new UsersAttendanceAdapter(AddCharacterScore.this, showFromUsersList, AddCharacterScore.this, false);
                                    users_recyclerview.setAdapter(userAttendanceAdapter);
                                    userAttendanceAdapter.notifyDataSetChanged();

                                } catch (JSONException e) {
                                    // A JSONException from any row, such as a missing field, drops
                                    // the whole list and shows the network error text.
                                    e.printStackTrace();
                                    users_loder.setVisibility(View.GONE);
                                    no_user_textview.setText(getResources().getString(R.string.network_error));
                                    no_user_textview.setVisibility(View.VISIBLE);
                                    users_recyclerview.setVisibility(View.GONE);
                                }

                            }
                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    users_loder.setVisibility(View.GONE);
                    no_user_textview.setText(getResources().getString(R.string.network_error));
                    no_user_textview.setVisibility(View.VISIBLE);
                    users_recyclerview.setVisibility(View.GONE);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }){      /** Passing the POST parameters */
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                // The session user supplies all three parameters; they are read when Volley builds
                // the body.
                map.put("child_id", String.valueOf(appSession.getUser().getId()));
                map.put("class_level", appSession.getUser().getClass_level_handling());
                map.put("user_id", String.valueOf(appSession.getUser().getUser_chat_unique_key()));
                return map;
            }
        };
        // Same one-off queue pattern as uploadCharacterScore: stopped once this request finishes.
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
     * Called by the adapter when one row is checked or unchecked. Any single change clears
     * select-all first, because the list no longer matches "all"; the other picks are kept.
     */
    @Override
    public void onAttendanceSelected(ShowFromUsers showFromUsers, int position, boolean isChecked) {
        // Set before the setChecked(false) calls below so the select-all listener returns early
        // instead of rebuilding the map and the adapter; it is reset at the end.
        rowToggled = true;
        if (isChecked == true) {
            // setChecked(false) fires the listener only when the box was ticked, and the flag then
            // makes that call do nothing.
            select_all_students.setChecked(false);

            // A key that is already present, for example from select-all, keeps its existing
            // value.
            if((!studentsMap.has(String.valueOf(showFromUsers.getReal_id())))){
                try {
                    studentsMap.put(String.valueOf(showFromUsers.getReal_id()), showFromUsers.getReal_id());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }else{

            // Unchecking select-all leaves the map to this remove(), so it holds all but one.
            select_all_students.setChecked(false);
            // Removing a key that is not in the map leaves it unchanged.
            studentsMap.remove(String.valueOf(showFromUsers.getReal_id()));
        }
        rowToggled = false;
    }

    /**
     * True only when all three fields are non-empty after trimming; a field of spaces counts as
     * empty.
     */
    private boolean isValid(){
        return !input_title.getText().toString().trim().isEmpty() && !input_rating.getText().toString().trim().isEmpty() && !input_scorers_comment.getText().toString().trim().isEmpty();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the toolbar shows only the up arrow.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow closes the screen with the same slide animation used for back.
            case android.R.id.home:
                AddCharacterScore.this.finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The transition override comes after super so the closing slide replaces the default
        // animation.
        super.onBackPressed();

        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        AddCharacterScore.this.finish();
    }
}
