/*
 * Loads the achievements of one owner from the school portal API and shows them one per page in a
 * swipeable pager, with a step indicator, a progress bar and next/previous buttons kept in line
 * with the current page. onCreate sets up the action bar, picks the owner id (the signed-in
 * student's own id, or an "owner_id" intent extra for anyone else) and calls getAchievements,
 * which posts that id and handles the reply in Volley callbacks on the main thread. A reply equal
 * to the error string, an unparsable reply and a network failure each swap the pager for a message
 * panel whose refresh button calls getAchievements again with the same id. Back and the home arrow
 * both close the screen with a slide-out animation.
 */
package jallera.com.sms.Activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.shuhart.stepview.StepView;

import jallera.com.sms.Adapter.AchievementAdapter;
import jallera.com.sms.Model.Achievement;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;
import jallera.com.sms.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class Achievements extends AppCompatActivity {

    /**
     * Filled by getAchievements in the order the server returns them; the adapter, the step count
     * and every progress calculation read its size, and each fetch replaces it with a new list.
     */
    List<Achievement> achievements;

    //pager showing the achievements
    ViewPager achievements_viewpager;
    //This is an adapter that we will be using to assign a layout to the viewpager
    AchievementAdapter achievementAdapter;
    //Linear layout shown when nothing could be displayed
    LinearLayout nothing_found_layout;
    /**
     * Set to either the no-achievements text or the network-error text, depending on why the panel
     * is shown.
     */
    TextView no_achievement_textview;
    ProgressBar achievement_loader;
    Button refresh_achievements_btn;
    /**
     * Both helpers are per-context singletons; appSession supplies the signed-in user's status and
     * id used for the title and the request.
     */
    AppSession appSession;
    Utilities utilities;
    /**
     * Looked up in getAchievements; their click listeners are installed only after a reply parses
     * successfully.
     */
    Button next_button,previous_btn;
    RelativeLayout achievement_container;
    /**
     * Shows how far through the list the current page is, as a whole percentage from 0 to 100.
     */
    ProgressBar achievement_progress_indicator;
    /**
     * Given one step per achievement after parsing and moved to the current page from
     * onPageSelected.
     */
    StepView stepView;
    int progress;
    //toolbar variable
    Toolbar toolbar;

    /**
     * Shared by the next and previous listeners; each click first overwrites it from the pager's
     * current item, so they never read its starting value of 1.
     */
    int position =1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements);
        // Setting the header
        appSession = AppSession.getInstance(this);
        utilities = Utilities.getInstance(this);
        toolbar = findViewById(R.id.userhome_navigation_opener_include);
        //setting the toolbar
        setSupportActionBar(toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Only "student" and "parent" get a custom title; any other status keeps the default one,
        // and getUser() and its status must be non-null or equals throws.
        if (appSession.getUser().getStatus().equals("student")) {
            getSupportActionBar().setTitle("My achievements");
        }
        else if (appSession.getUser().getStatus().equals("parent")) {
            getSupportActionBar().setTitle("Your child's achievements");
        }
        //End of header configuration
        //relative layout containing viewpager
        achievement_container = findViewById(R.id.achievement_container);
        //textview showing why nothing is displayed
        no_achievement_textview = findViewById(R.id.no_achievement_textview);
        //progress bar shown while loading achievements
        achievement_loader = findViewById(R.id.achievement_loader);
        refresh_achievements_btn = findViewById(R.id.refresh_achievements_btn);

        //linear layout consisting errors  and buttons
        nothing_found_layout = findViewById(R.id.nothing_found_layout);

//initializing stepview
        stepView = findViewById(R.id.step_view);

        // Students see their own achievements; every other status, parents included, reads the id
        // from the launching intent's "owner_id" extra, which is null if that extra was not
        // passed.
        if (appSession.getUser().getStatus().equals("student")) {
            this.getAchievements(String.valueOf(appSession.getUser().getId()));
        } else {
            this.getAchievements(getIntent().getStringExtra("owner_id"));
        }


    }

    /**
     * Sends one POST request for the given owner and builds the pager and controls from its reply;
     * owner_id is final so the refresh handlers can call this method again with it, and each call
     * starts a new list and a new request queue.
     */
    private void getAchievements(final String owner_id) {
        achievements = new ArrayList<>();

        //retrieving achievement ui elements
        next_button = findViewById(R.id.next_button);
        previous_btn = findViewById(R.id.previous_button);
        achievement_progress_indicator = findViewById(R.id.achievement_progress_indicator);


        // Volley calls exactly one of the two listeners once the request completes, on the main
        // thread, so touching views inside them is allowed.
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://school-portal.example/SMS/ApiController.php/fetchAchievements",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // Any exception not handled below is only printed, and the views stay as
                        // they were before the reply arrived.
                        try {
                            //comparing without the surrounding quotes
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                //if no achievement is retrieved from the database
                                nothing_found_layout.setVisibility(View.VISIBLE);
                                achievement_loader.setVisibility(View.GONE);
                                no_achievement_textview.setText(getResources().getString(R.string.no_achievements_yet));
                                achievement_container.setVisibility(View.GONE);
                                // Setting the listener on each failure keeps one handler on the
                                // button, bound to this call's owner_id; it shows the loader and
                                // hides the panel before refetching.
                                refresh_achievements_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        achievement_loader.setVisibility(View.VISIBLE);
                                        nothing_found_layout.setVisibility(View.GONE);
                                        achievement_container.setVisibility(View.GONE);

                                        //reloading achievements
                                        getAchievements(owner_id);
                                    }
                                });

                            } else {
                                try {
                                    achievements.clear();
                                    // The JSONArray constructor throws JSONException when the
                                    // reply is not a JSON array, for example a JSON object or
                                    // plain text, which leads to the network-error panel below.
                                    JSONArray jsonArray = new JSONArray(response);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        int id = jsonArray.getJSONObject(i).getInt("id");
                                        // This int is local to the loop body; outside it,
                                        // including in the refresh handlers, owner_id still refers
                                        // to the String parameter.
                                        int owner_id = jsonArray.getJSONObject(i).getInt("owner_id");
                                        String title = jsonArray.getJSONObject(i).getString("title");
                                        String description = jsonArray.getJSONObject(i).getString("description");
                                        String image = jsonArray.getJSONObject(i).getString("image");

                                        // Every object must carry all five fields; a missing one
                                        // throws JSONException and stops the parse, and the catch
                                        // below shows the network error text with a retry.
                                        achievements.add(new Achievement(id, owner_id, title, description, image));
                                    }

                                    //adding the number of steps to be shown
                                    stepView.getState()
                                            .stepsNumber(achievements.size())
                                            .animationDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                                            .commit();


                                    // The pager is revealed only after every object parsed, so a
                                    // failed parse never shows a half-filled list.
                                    achievement_loader.setVisibility(View.GONE);
                                    nothing_found_layout.setVisibility(View.GONE);
                                    achievement_container.setVisibility(View.VISIBLE);
                                    achievements_viewpager =  findViewById(R.id.achievements_viewpager);
                                    // A new adapter is created on every successful fetch,
                                    // including ones started from the refresh button, wrapping the
                                    // list just built.
                                    achievementAdapter = new AchievementAdapter(Achievements.this, achievements);
                                    achievements_viewpager.setAdapter(achievementAdapter);
                                    achievementAdapter.notifyDataSetChanged();

                                    //setting the initial progress
                                    int progress =  (int) (1D / achievements.size() * 100);
                                    // The first page starts at one share of the list rather than
                                    // zero: with 4 achievements, (int)(1.0 / 4 * 100) gives 25.
                                    achievement_progress_indicator.setProgress(progress);

                                    // Fires for swipes and for setCurrentItem calls from the
                                    // buttons and step clicks, so this is the one place the step
                                    // view follows the pager.
                                    achievements_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                        @Override
                                        public void onPageScrolled(int position, float v, int i1) {

                                        }

                                        @Override
                                        public void onPageSelected(int position) {
                                            // Page 0 uses 1/size instead of position/(size-1),
                                            // which keeps it above zero and avoids dividing by
                                            // zero when there is a single achievement.
                                            if(position ==0){
                                                int progress =  (int) (1D / achievements.size() * 100);
                                                achievement_progress_indicator.setProgress(progress);
                                                stepView.go(0, true);
                                            }
                                            else{
                                                stepView.go(position, true);
                                                // Later pages map linearly onto 0 to 100: with 4
                                                // achievements, pages 1, 2 and 3 give (int)(1.0 / 3
                                                // * 100) = 33, then 66 and 100.
                                                int progress =  (int) ((double) position / (achievements.size()-1) * 100);
                                                achievement_progress_indicator.setProgress(progress);
                                            }
                                        }

                                        @Override
                                        public void onPageScrollStateChanged(int i) {

                                        }
                                    });

                                    stepView.setOnStepClickListener(new StepView.OnStepClickListener() {
                                        @Override
                                        public void onStepClick(int step) {
                                            // Changing the page here triggers onPageSelected,
                                            // which then moves the step indicator and the progress
                                            // bar.
                                            achievements_viewpager.setCurrentItem(step);

                                        }
                                    });

                                    next_button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Reads the real page first because a swipe or step
                                            // click may have moved the pager since the last button
                                            // press.
                                            position = achievements_viewpager.getCurrentItem();
                                            // Moves on only when not already on the last page.
                                            if(position <achievements.size()-1){
                                                position = position +1;
                                                achievements_viewpager.setCurrentItem(position);
                                                // Uses the same formula as onPageSelected, which
                                                // also runs for this page change, so both set the
                                                // same value.
                                                int progress =  (int) ((double) position / (achievements.size()-1) * 100);
                                                achievement_progress_indicator.setProgress(progress);

                                            }

                                            // Reached both after stepping onto the last page and
                                            // when already on it; with a single achievement, page
                                            // 0 is the last page, the step above is skipped and
                                            // the bar shows 100.
                                            if(position== achievements.size()-1){
                                                achievements_viewpager.setCurrentItem(position);
                                                achievement_progress_indicator.setProgress(100);
                                            }
                                        }
                                    });

                                    previous_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            position = achievements_viewpager.getCurrentItem();
                                            // Steps back one page with the same formula as next:
                                            // from page 2 of 4 to page 1 gives 33.
                                            if(position >0 && position <achievements.size()){
                                                position = position -1;
                                                achievements_viewpager.setCurrentItem(position);
                                                int progress =  (int) ((double) position / (achievements.size()-1) * 100);
                                                achievement_progress_indicator.setProgress(progress);
                                            }
                                            // Landing on page 0 replaces the 0 just computed with
                                            // the 1/size value onPageSelected uses, e.g. 25 for 4
                                            // achievements.
                                            if(position==0){
                                                achievements_viewpager.setCurrentItem(position);
                                                int progress =  (int) (1D / achievements.size() * 100);
                                                achievement_progress_indicator.setProgress(progress);
                                            }
                                        }
                                    });




                                } catch (JSONException e) {
                                    // Reached when the reply is not a JSON array, an object lacks
                                    // one of the five fields, or id or owner_id is not a number;
                                    // the user sees the network-error text with a retry.
                                    e.printStackTrace();
                                    nothing_found_layout.setVisibility(View.VISIBLE);
                                    achievement_loader.setVisibility(View.GONE);
                                    no_achievement_textview.setText(getResources().getString(R.string.network_error));
                                    achievement_container.setVisibility(View.GONE);
                                    refresh_achievements_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            achievement_loader.setVisibility(View.VISIBLE);
                                            nothing_found_layout.setVisibility(View.GONE);
                                            achievement_container.setVisibility(View.GONE);
                                            //reloading achievements
                                            getAchievements(owner_id);
                                        }
                                    });
                                }


                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    nothing_found_layout.setVisibility(View.VISIBLE);
                    achievement_loader.setVisibility(View.GONE);
                    // Any Volley failure, such as a timeout, no connection or a non-2xx status,
                    // shows the same network-error text as an unparsable reply.
                    no_achievement_textview.setText(getResources().getString(R.string.network_error));
                    achievement_container.setVisibility(View.GONE);
                    refresh_achievements_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            achievement_loader.setVisibility(View.VISIBLE);
                            nothing_found_layout.setVisibility(View.GONE);
                            achievement_container.setVisibility(View.GONE);
                            //reloading achievements
                            getAchievements(owner_id);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these as the form-encoded POST body; owner_id is the only
                // parameter.
                Map<String, String> params = new HashMap<String, String>();
                params.put("owner_id", owner_id);
                return params;
            }
        };
        // Each call builds its own queue; the listener below clears its cache and stops it once
        // the request finishes, so repeated refreshes do not leave queues running.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                //clearing cache to enable fetch of new data from server
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds no menu items and returns the default result.
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    @SuppressLint("NewApi")
    // this method handles the home button of the action bar
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's home arrow is handled: finish, then overridePendingTransition
        // applies the slide animation to this closing screen; every item still goes to super.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super closes the activity; the transition set right after applies to that exit.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
        finish();
    }
}
