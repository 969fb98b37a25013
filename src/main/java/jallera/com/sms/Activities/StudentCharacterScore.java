/*
 * Loads a student's character scores and can delete one. onCreate sets student_id from the session
 * for the status "student", or from the extras otherwise. It also prepares a blocking progress
 * dialog for deletes, builds the list and calls getCharacterScores, which the refresh button
 * repeats. Each reply either shows the no-scores text with a retry button or rebuilds the list
 * behind a StudentCharacterAdapter that reports selections back to this activity.
 * onStudentCharacterSelected asks Delete or Cancel, then asks for confirmation before
 * deleteCharacterScore posts the score id. On success that score is removed from the shared list
 * and the adapter redraws it.
 */
package jallera.com.sms.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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

import jallera.com.sms.Adapter.StudentCharacterAdapter;
import jallera.com.sms.Model.CharacterScoreModel;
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
 * A student's character scores: the signed-in student's own, or, from the extras student_id and
 * student_name, a child's (parent) or a student's (teacher). A teacher's long press on a score
 * offers to delete it.
 */
public class StudentCharacterScore extends AppCompatActivity implements StudentCharacterAdapter.StudentCharacterListener {
    Toolbar toolbar;
    AppSession appSession;
    Utilities utilities;
    /**
     * Shown for the whole delete request and dismissed in both its reply and its error path.
     */
    ProgressDialog dialog;

    RecyclerView character_scores_recyclerview;
    ProgressBar character_scores_loder;
    TextView no_character_scores_textview;
    Button refresh_character_scores_btn;

    /**
     * Shared by the fetch, which refills it, and the delete, which removes from it; the adapter
     * reads this same list.
     */
    List<CharacterScoreModel> characterScoreList;
    StudentCharacterAdapter studentCharacterAdapter;
    /**
     * Set once in onCreate and read by getParams at send time for every fetch.
     */
    String student_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_character_score);
        appSession = AppSession.getInstance(this);
        utilities = Utilities.getInstance(this);

        // The toolbar is looked up under this id in this layout.
        toolbar = findViewById(R.id.userhome_navigation_opener_include);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Only the exact status "student" uses the session id; a parent or teacher must pass
        // student_id and student_name as extras.
        if (appSession.getUser().getStatus().equals("student")) {
            student_id = String.valueOf(appSession.getUser().getId());
            getSupportActionBar().setTitle("My Character Scores");
        } else {
            student_id = getIntent().getStringExtra("student_id");
            // A missing student_name extra is joined into the title as the text null.
            getSupportActionBar().setTitle(getIntent().getStringExtra("student_name") + "'s Character Scores");
        }

        dialog = new ProgressDialog(this);
        dialog.setMessage("Deleting character score...");
        // Neither a touch outside nor the back key can close it, so the user waits for the delete
        // reply.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        character_scores_recyclerview = findViewById(R.id.character_scores_recyclerview);
        character_scores_loder = findViewById(R.id.character_scores_loder);
        no_character_scores_textview = findViewById(R.id.no_character_scores_textview);
        refresh_character_scores_btn = findViewById(R.id.refresh_character_scores_btn);

        characterScoreList = new ArrayList<>();
        character_scores_recyclerview.setHasFixedSize(true);
        character_scores_recyclerview.setLayoutManager(new LinearLayoutManager(this));

        refresh_character_scores_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the retry controls and shows the spinner before the same fetch runs again.
                refresh_character_scores_btn.setVisibility(View.GONE);
                no_character_scores_textview.setVisibility(View.GONE);
                character_scores_loder.setVisibility(View.VISIBLE);
                getCharacterScores();
            }
        });

        getCharacterScores();
    }

    private void getCharacterScores() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://school-portal.example/SMS/ApiController.php/getCharacterScores",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // One leading and one trailing double quote are stripped, so the body
                            // "abc" with quotes compares as abc; only an exact match with the
                            // error resource shows the no-scores text.
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                character_scores_loder.setVisibility(View.GONE);
                                character_scores_recyclerview.setVisibility(View.GONE);
                                no_character_scores_textview.setText(getResources().getString(R.string.no_character_scores_yet));
                                no_character_scores_textview.setVisibility(View.VISIBLE);
                                refresh_character_scores_btn.setVisibility(View.VISIBLE);
                            } else {
                                // Cleared first so that a retry replaces the rows instead of
                                // appending to them.
                                characterScoreList.clear();
                                // Only JSONException is caught here. Each element must carry an
                                // int id and string title, rating and comment, or parsing throws
                                // and the trace is printed.
                                JSONArray jsonArray = new JSONArray(response);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    int id = jsonArray.getJSONObject(i).getInt("id");
                                    String title = jsonArray.getJSONObject(i).getString("title");
                                    String rating = jsonArray.getJSONObject(i).getString("rating");
                                    String comment = jsonArray.getJSONObject(i).getString("comment");
                                    characterScoreList.add(new CharacterScoreModel(id, title, rating, comment));
                                }
                                character_scores_loder.setVisibility(View.GONE);
                                no_character_scores_textview.setVisibility(View.GONE);
                                // The refresh button is hidden here too, so a success leaves no
                                // retry button whatever state came before it.
                                refresh_character_scores_btn.setVisibility(View.GONE);
                                character_scores_recyclerview.setVisibility(View.VISIBLE);
                                // The activity is passed twice, as the context and as the
                                // StudentCharacterListener that receives selections.
                                studentCharacterAdapter = new StudentCharacterAdapter(StudentCharacterScore.this, characterScoreList, StudentCharacterScore.this);
                                character_scores_recyclerview.setAdapter(studentCharacterAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout or a non-2xx status, ends in the network
                // error text with a retry button.
                character_scores_loder.setVisibility(View.GONE);
                character_scores_recyclerview.setVisibility(View.GONE);
                no_character_scores_textview.setText(getResources().getString(R.string.network_error));
                no_character_scores_textview.setVisibility(View.VISIBLE);
                refresh_character_scores_btn.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("student_id", student_id);
                return params;
            }
        };
        // A queue per fetch, which is cleared and stopped by the listener after its single request
        // finishes.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }

    /** Reached only from a teacher's long press on a score: Delete (after confirmation) or Cancel. */
    @Override
    public void onStudentCharacterSelected(final CharacterScoreModel score, final int position) {
        // Index 0 is Delete; choosing Cancel, index 1, does nothing more than close the list
        // dialog, which any item tap does.
        CharSequence[] options = {"Delete", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(score.getTitle());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface optionsDialog, int which) {
                if (which == 0) {
                    // A second dialog confirms the delete; NO only closes it and leaves the list
                    // unchanged.
                    new AlertDialog.Builder(StudentCharacterScore.this)
                            .setMessage("Are you sure you want to delete this character score?")
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface confirmDialog, int i) {
                                    confirmDialog.dismiss();
                                }
                            }).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface confirmDialog, int i) {
                                    // The confirmation closes itself on YES; the delete then runs
                                    // under its own blocking progress dialog.
                                    deleteCharacterScore(score);
                                }
                            }).show();
                }
            }
        });
        builder.show();
    }

    /**
     * Posts the score id and, on success, updates the list locally without fetching again. It uses
     * a separate one-request queue, like the fetch.
     */
    private void deleteCharacterScore(final CharacterScoreModel score) {
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://school-portal.example/SMS/ApiController.php/deleteCharacterScore",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is dismissed first in both the reply and the error
                        // path.
                        dialog.dismiss();
                        if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                            utilities.dialogError(StudentCharacterScore.this, getResources().getString(R.string.character_score_not_deleted));
                        } else {
                            // List.remove(Object) drops the first element equal to score, so the
                            // row disappears without a refetch, and notifyDataSetChanged redraws
                            // every row.
                            characterScoreList.remove(score);
                            studentCharacterAdapter.notifyDataSetChanged();
                            // Success is reported through the same dialogError helper as failure,
                            // only with a different message.
                            utilities.dialogError(StudentCharacterScore.this, getResources().getString(R.string.character_score_deleted_successfully));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                utilities.dialogError(StudentCharacterScore.this, getResources().getString(R.string.network_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The id is sent as decimal text; for example, id 42 is posted as "42".
                params.put("character_score_id", String.valueOf(score.getId()));
                return params;
            }
        };
        // This queue is cleared and stopped once the delete request finishes.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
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
        // Up closes the screen with the reverse slide; since no true is returned here, the item
        // still reaches the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
