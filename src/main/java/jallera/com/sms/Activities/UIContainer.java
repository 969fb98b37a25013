/*
 * Hosts the app's main tabs and the start drawer shared by their layouts. The bottom navigation
 * and a fresh launch both go through showTab, which swaps a new fragment into fragment_container.
 * A fragment-lifecycle callback hides the certificate and fee entries for teachers as each tab
 * view is created. onDrawerItemClick routes drawer taps by the session user's status to a screen
 * or, for parents, to a child picker dialog that loads the parent's children from the backend.
 * While the activity is resumed, a local broadcast receiver listens for push-token registration.
 */
package jallera.com.sms.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import jallera.com.sms.Adapter.CertificateShowUsersFromAdapter;
import jallera.com.sms.Fragments.ChatsFragment;
import jallera.com.sms.Fragments.HomeFragment;
import jallera.com.sms.Fragments.MeFragment;
import jallera.com.sms.Fragments.TasksFragment;
import jallera.com.sms.Model.ShowFromUsers;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;
import jallera.com.sms.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: bottom navigation between the Home, Tasks, Chats and Me tabs. Each tab's
 * layout holds the shared start drawer, whose entries are handled here.
 */
public class UIContainer extends AppCompatActivity {

    // hands a new push token (SMSFirebaseMessagingService.onNewToken) to the backend
    NotificationUtils.TokenReceiver tokenReceiver = new NotificationUtils.TokenReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uicontainer);
        // Each tap is routed to showTab; its false result for an unknown id tells the view not to
        // select that item.
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                return showTab(item.getItemId());
            }
        });
        // Nothing offers certificates or fees to a teacher: each tab's drawer hides those entries.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
                // Runs for every fragment view created directly in this activity's
                // FragmentManager; recursive is false, so child fragments are skipped. Each such
                // view must contain both drawer ids, or findViewById returns null and
                // setVisibility throws.
                if (AppSession.getInstance(UIContainer.this).getUser().getStatus().equals("teacher")) {
                    v.findViewById(R.id.drawer_certificates).setVisibility(View.GONE);
                    v.findViewById(R.id.drawer_fees).setVisibility(View.GONE);
                }
            }
        }, false);
        // On recreation the FragmentManager restores the last shown fragment, so the home tab is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            showTab(R.id.nav_home);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so token broadcasts are received only
        // while this screen is in the foreground; the action must match the sender's.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("registrationComplete"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
    }

    /**
     * Builds a new fragment instance on every call, including a reselection of the current tab,
     * and replaces whatever fills fragment_container without adding to the back stack, so back
     * leaves the activity rather than returning to an earlier tab. Any id outside the four tabs
     * returns false and changes nothing.
     */
    private boolean showTab(int itemId) {
        Fragment fragment = null;
        switch (itemId) {
            case R.id.nav_tasks:
                fragment = new TasksFragment();
                break;
            case R.id.nav_home:
                fragment = new HomeFragment();
                break;
            case R.id.nav_me:
                fragment = new MeFragment();
                break;
            case R.id.nav_chats:
                fragment = new ChatsFragment();
                break;
            default:
                break;
        }
        if (fragment == null) {
            return false;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        return true;
    }

    /** The drawer entries (layout drawer_menu) call this through android:onClick. */
    public void onDrawerItemClick(View view) {
        // The session is read on each tap, so the status checks use the user stored at that
        // moment.
        AppSession appSession = AppSession.getInstance(this);
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // A status that matches none of a case's checks does nothing beyond closing the drawer;
        // for example a teacher tapping fees, an entry the lifecycle callback hides for teachers
        // anyway.
        switch (view.getId()) {
            case R.id.drawer_certificates:
                if (appSession.getUser().getStatus().equals("student")) {
                    startActivity(new Intent(this, Certificate.class));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else if (appSession.getUser().getStatus().equals("parent")) {
                    showSelectChildPopupDialog("Select whom to view certificates");
                }
                break;
            case R.id.drawer_fees:
                if (appSession.getUser().getStatus().equals("student")) {
                    startActivity(new Intent(this, BillingActivity.class));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else if (appSession.getUser().getStatus().equals("parent")) {
                    showSelectChildPopupDialog("Select whom to view fees");
                }
                break;
            // Character scores is the one entry with a teacher path: the student list screen
            // opened in character-score mode through the "from" extra it checks.
            case R.id.drawer_character_scores:
                if (appSession.getUser().getStatus().equals("student")) {
                    startActivity(new Intent(this, StudentCharacterScore.class));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else if (appSession.getUser().getStatus().equals("teacher")) {
                    startActivity(new Intent(this, StudentsAttendace.class).putExtra("from", "characterscore"));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else if (appSession.getUser().getStatus().equals("parent")) {
                    showSelectChildPopupDialog("Select whom to view character Score");
                }
                break;
            // Report cards, class events and notifications open for every status without a check.
            case R.id.drawer_report_cards:
                startActivity(new Intent(this, ReportCards.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.drawer_class_events:
                startActivity(new Intent(this, ClassEvents.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.drawer_notifications:
                startActivity(new Intent(this, NotificationsActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            default:
                break;
        }
    }

    /**
     * The parent's child picker (CertificateShowUsersFromAdapter): every row carries the caption as
     * its key, which decides the screen the chosen child opens (fees, character score, certificates).
     */
    private void showSelectChildPopupDialog(final String caption) {
        // A fresh dialog, list and queue are built per call, so repeated opens never share rows.
        final Dialog selectChildPopupDialog = new Dialog(this);
        selectChildPopupDialog.setContentView(R.layout.chat_with_who_list_layout);
        Button btn_cancel = selectChildPopupDialog.findViewById(R.id.btn_cancel);
        final RecyclerView users_recyclerview = selectChildPopupDialog.findViewById(R.id.users_recyclerview);
        final ProgressBar users_loder = selectChildPopupDialog.findViewById(R.id.users_loder);
        final TextView no_user_textview = selectChildPopupDialog.findViewById(R.id.no_user_textview);
        TextView select_person_textview = selectChildPopupDialog.findViewById(R.id.select_person_textview);
        final List<ShowFromUsers> showFromUsersList = new ArrayList<>();
        users_recyclerview.setHasFixedSize(true);
        users_recyclerview.setLayoutManager(new LinearLayoutManager(this));
        select_person_textview.setText(caption);
        // Cancel only dismisses the dialog; the request below keeps running and its reply still
        // updates the dismissed dialog's views.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectChildPopupDialog.dismiss();
            }
        });
        // The dialog is shown before the request is sent, so it is on screen while the children
        // load.
        selectChildPopupDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.school-portal.example/SMS/ApiController.php/getParentsChildren",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Uses the same quote-stripping comparison as the student list: a
                            // quoted reply equal to R.string.error shows the no-user text instead
                            // of a list.
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                users_loder.setVisibility(View.GONE);
                                no_user_textview.setText(getResources().getString(R.string.no_user_found));
                                no_user_textview.setVisibility(View.VISIBLE);
                                users_recyclerview.setVisibility(View.GONE);
                            } else {
                                try {
                                    JSONArray jsonArray = new JSONArray(response);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject child = jsonArray.getJSONObject(i);
                                        // Besides the fields the student list reads, each child
                                        // also carries its class_level and the caption as its key;
                                        // the last argument is an empty string.
                                        showFromUsersList.add(new ShowFromUsers(child.getInt("id"), child.getString("surname"),
                                                child.getString("firstname"), child.getString("lastname"), child.getString("status"),
                                                child.getString("user_image"), child.getString("class_level_name"),
                                                child.getString("last_seen"), child.getString("firebase_token"),
                                                child.getInt("real_id"), child.getInt("class_level"), caption, ""));
                                    }
                                    users_loder.setVisibility(View.GONE);
                                    no_user_textview.setVisibility(View.GONE);
                                    users_recyclerview.setVisibility(View.VISIBLE);
                                    users_recyclerview.setAdapter(new CertificateShowUsersFromAdapter(UIContainer.this, showFromUsersList));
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
                users_loder.setVisibility(View.GONE);
                no_user_textview.setText(getResources().getString(R.string.network_error));
                no_user_textview.setVisibility(View.VISIBLE);
                users_recyclerview.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Only the current user's id is sent, under the key child_id.
                map.put("child_id", String.valueOf(AppSession.getInstance(UIContainer.this).getUser().getId()));
                return map;
            }
        };
        // One queue per dialog, stopped after its single request finishes, as in the student list
        // screen.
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
}
