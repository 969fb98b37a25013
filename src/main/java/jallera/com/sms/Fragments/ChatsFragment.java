/*
 * Shows the signed-in user's chat list and lets them open a picker of people to start a chat with,
 * fetching both lists from a web API with Volley POST requests. The view setup builds the toolbar
 * and drawer toggle, then creates one reusable picker dialog and loads the chat list; the chat
 * list is loaded again on every resume. A menu item opens a category dialog, and the chosen
 * category and the session user's status decide which endpoint and class level are sent. Both
 * fetches replace a shared list, build a new adapter and toggle a loader, an empty-state text and
 * a RecyclerView. The start, pause and destroy callbacks report the user's online status or a
 * last-seen timestamp under a table name derived from the user's status.
 */
package jallera.com.sms.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import jallera.com.sms.Adapter.ChatsAdapter;
import jallera.com.sms.Adapter.ShowUserFromAdapter;
import jallera.com.sms.Model.Chats;
import jallera.com.sms.Model.ShowFromUsers;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;
import jallera.com.sms.utils.UpdateOnlineStatus;
import jallera.com.sms.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatsFragment extends Fragment {

    /**
     * Base address of the API; each request appends an endpoint name as the last path segment,
     * such as getChats here or the fetch_URL passed to fetchUsers.
     */
    private static final String baseurl = "https://school-chat.example/SMS/ApiController.php/";

    /**
     * The chats list lives in the fragment's own layout; the users list lives inside the picker
     * dialog's layout, so each is looked up from a different root in initFields.
     */
    RecyclerView chats_recyclerview, users_recyclerview;
    /**
     * Loaders are shown while a request is pending and hidden by every response and error handler
     * that reaches its visibility code.
     */
    ProgressBar users_loder, chats_loder;
    /**
     * Empty-state texts that replace the lists when the server reports no data or the request
     * fails.
     */
    TextView no_user_textview, no_chats_textview;
    /**
     * Both adapters are created anew on each successful response rather than being updated in
     * place.
     */
    ShowUserFromAdapter showUsersFromAdapter;
    ChatsAdapter chatsAdapter;
    /**
     * Shared lists that each response clears and refills before the adapters are rebuilt.
     */
    List<ShowFromUsers> showFromUsersList;
    List<Chats> chatsList;
    /**
     * One dialog instance is built in initFields and reused for every picker opening, so its child
     * views are looked up only once.
     */
    Dialog selectPersonToChatPopupDialog;
    Button btn_cancel;

    /**
     * Session data read by almost every method: status, id, class levels and the chat key sent to
     * the server.
     */
    AppSession appSession;
    /**
     * Snapshot of the session user's id and status taken in initFields; the lifecycle callbacks
     * switch on userstatus, so it must be set before onStart runs, and a switch on a null String
     * throws NullPointerException.
     */
    int currentUserId;
    String userstatus;
    Utilities utilities;
    /**
     * Sends the online or last-seen value to the server from the lifecycle callbacks.
     */
    UpdateOnlineStatus updateOnlineStatus;
    Toolbar mToolbar;
    /**
     * The toggle is consulted first in onOptionsItemSelected so the home indicator can be handled
     * before the menu items.
     */
    ActionBarDrawerToggle actionBarDrawerToggle;
    DrawerLayout drawerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chats, container, false);
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);

        // Singletons are fetched before initFields, which reads the session user right away.
        appSession = AppSession.getInstance(getContext());
        utilities = Utilities.getInstance(getContext());
        updateOnlineStatus = UpdateOnlineStatus.getInstance(getContext());

        // The casts require the host activity to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        mToolbar = view.findViewById(R.id.userhome_navigation_opener_include);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Chats");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_sort);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);

        // The drawer layout is looked up in this fragment's own view, not in the activity.
        drawerLayout = view.findViewById(R.id.drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.drawer_open, R.string.drawer_close);

        // initFields also starts the first chat fetch, so the views must be inflated and the
        // session ready by now.
        initFields(view);

        return view;
    }

    private void initFields(View view) {

        // Both values come from the session user at view creation and are not refreshed
        // afterwards, even if the session changes.
        userstatus = appSession.getUser().getStatus();
        currentUserId = appSession.getUser().getId();

        // The dialog is tied to the activity, and its views are found through the dialog after
        // setContentView, since they are not part of the fragment layout.
        selectPersonToChatPopupDialog = new Dialog(getActivity());
        selectPersonToChatPopupDialog.setContentView(R.layout.chat_with_who_list_layout);
        btn_cancel = selectPersonToChatPopupDialog.findViewById(R.id.btn_cancel);
        users_recyclerview = selectPersonToChatPopupDialog.findViewById(R.id.users_recyclerview);
        users_loder = selectPersonToChatPopupDialog.findViewById(R.id.users_loder);
        no_user_textview = selectPersonToChatPopupDialog.findViewById(R.id.no_user_textview);

        chats_recyclerview = view.findViewById(R.id.chats_recyclerview);
        chats_loder = view.findViewById(R.id.chats_loder);
        no_chats_textview = view.findViewById(R.id.no_chats_textview);

        showFromUsersList = new ArrayList<>();
        chatsList = new ArrayList<>();

        // setHasFixedSize(true) tells RecyclerView that content changes will not change its own
        // size, so it skips re-measuring itself.
        users_recyclerview.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        users_recyclerview.setLayoutManager(linearLayoutManager);

        chats_recyclerview.setHasFixedSize(true);
        LinearLayoutManager chatlinearLayoutManager = new LinearLayoutManager(getContext());
        chats_recyclerview.setLayoutManager(chatlinearLayoutManager);
        // Reverse layout puts adapter position 0 at the bottom, and stack-from-end anchors the
        // items to the bottom edge; the last element of chatsList is therefore drawn at the top.
        chatlinearLayoutManager.setReverseLayout(true);
        chatlinearLayoutManager.setStackFromEnd(true);

        // This first call and the one in onResume both run when the fragment first appears; each
        // response clears and refills chatsList on its own.
        getChats();

    }

    /**
     * Posts the chat key to the getChats endpoint and fills the chat list from the JSON array
     * reply. A reply equal to the error string shows the no-chats text instead, and a network
     * failure shows the network-error text.
     */
    private void getChats(){

        final StringRequest chatsRequest = new StringRequest(Request.Method.POST, baseurl + "getChats",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The regex strips at most one double quote at each end, so a
                            // JSON-encoded string reply such as "\"X\"" compares as X; only an
                            // exact match with R.string.error counts as the empty case.
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))){
                                chats_loder.setVisibility(View.GONE);
                                no_chats_textview.setVisibility(View.VISIBLE);
                                no_chats_textview.setText(getResources().getString(R.string.no_chats_yet));
                                chats_recyclerview.setVisibility(View.GONE);
                            } else {
                                // An empty JSON array skips the loop and still shows the
                                // RecyclerView with no rows and hides the empty-state text.
                                try {
                                    // Clearing first keeps rows from an earlier response from
                                    // being shown twice.
                                    chatsList.clear();
                                    JSONArray ja = new JSONArray(response);
                                    // Every field is read with getInt or getString, so a missing
                                    // key or a non-numeric id throws JSONException; rows added
                                    // before that point stay in chatsList, and the loader stays
                                    // visible because the visibility lines below are never
                                    // reached.
                                    for (int i = 0; i < ja.length(); i++) {
                                        int id = ja.getJSONObject(i).getInt("id");
                                        int sender_one = ja.getJSONObject(i).getInt("sender_one");
                                        int sender_two = ja.getJSONObject(i).getInt("sender_two");
                                        int receiver_id = ja.getJSONObject(i).getInt("receiver_id");
                                        int number_of_unread_messages = ja.getJSONObject(i).getInt("number_of_unread_messages");
                                        String date_chat_started = ja.getJSONObject(i).getString("date_chat_started");
                                        String receiver_fullname = ja.getJSONObject(i).getString("receiver_fullname");
                                        String receiver_image = ja.getJSONObject(i).getString("receiver_image");
                                        String last_message = ja.getJSONObject(i).getString("last_message");
                                        String last_message_time = ja.getJSONObject(i).getString("last_message_time");
                                        String last_seen = ja.getJSONObject(i).getString("last_seen");
                                        String online_status = ja.getJSONObject(i).getString("status");
                                        String last_message_is_seen = ja.getJSONObject(i).getString("last_message_is_seen");
                                        String firebase_token = ja.getJSONObject(i).getString("firebase_token");
                                        String file_type = ja.getJSONObject(i).getString("type");

                                        // Arguments follow the Chats constructor's order, where
                                        // receiver_id comes before sender_two.
                                        chatsList.add(new Chats(id, sender_one, receiver_id, sender_two, date_chat_started,
                                                receiver_fullname, receiver_image, last_message, last_message_time, last_seen,
                                                online_status, number_of_unread_messages, last_message_is_seen,
                                                firebase_token, file_type));

                                        // drop the chat just added if the current user is its receiver
                                        if (chatsList.get(chatsList.size() - 1).getReceiver_id() == currentUserId){
                                            // Removing the last index right after the add means
                                            // only the row just parsed can be dropped, and the
                                            // loop index i is unaffected. Example: three rows
                                            // where the second has receiver_id equal to
                                            // currentUserId leave two chats in the adapter.
                                            chatsList.remove(chatsList.size() - 1);
                                        }

                                    }

                                    chats_loder.setVisibility(View.GONE);
                                    no_chats_textview.setVisibility(View.GONE);
                                    chats_recyclerview.setVisibility(View.VISIBLE);
                                    // A new adapter over the shared list is attached on every
                                    // successful response.
                                    chatsAdapter = new ChatsAdapter(getContext(), chatsList);
                                    chats_recyclerview.setAdapter(chatsAdapter);
                                    chatsAdapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e){
                           // Catches anything else from the handler, including
                           // IllegalStateException from getResources when the fragment is no
                           // longer attached when the reply arrives.
                           e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Also wrapped, because getResources can throw if the fragment was detached before
                // the error was delivered.
                try {
                    chats_loder.setVisibility(View.GONE);
                    no_chats_textview.setVisibility(View.VISIBLE);
                    no_chats_textview.setText(getResources().getString(R.string.network_error));
                    chats_recyclerview.setVisibility(View.GONE);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The form field named user_id carries the session's chat key, not the numeric id
                // from getId.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(appSession.getUser().getUser_chat_unique_key()));
                return params;
            }
        };
        // A new queue is created for every call; the finished listener clears its cache and stops
        // it once this single request completes, so the queue ends its dispatch threads.
        RequestQueue rQueue = Volley.newRequestQueue(getContext());
        rQueue.add(chatsRequest);
        rQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                rQueue.getCache().clear();
                rQueue.stop();
            }
        });
    }

    /**
     * Offers Student, Teacher/Instructor, Parent and Cancel, then maps the chosen index and the
     * session user's status to an endpoint and class level for the picker. The Cancel item, index
     * 3, matches no branch, and a status without a case for the chosen index does nothing.
     */
    private void showChatCategoryDialog() {
        //Option to display
        String[] options = {"Student", "Teacher/Instructor", "Parent", "Cancel"};
        //alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        //set title
        builder.setTitle("Chat with");
        //set items to dialog
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // Students: a student sends their own class level to getFellowStudents, a teacher
                // sends the class level they handle to the same endpoint, and a parent calls
                // getParentsChildren with an empty class level.
                if (which == 0) {
                    switch (appSession.getUser().getStatus()) {
                        case "student":
                            String classLevelToSendForStudents = appSession.getUser().getClass_level();
                            showSelectPersonToChatPopupDialog("students", "getFellowStudents", classLevelToSendForStudents);
                            // These run after the fetch has started; Volley delivers the reply
                            // later on the main thread, so the reply handler's visibility changes
                            // always come after these lines.
                            users_recyclerview.setVisibility(View.GONE);
                            users_loder.setVisibility(View.VISIBLE);
                            no_user_textview.setVisibility(View.GONE);
                            break;
                        case "teacher":
                            String classLevelToSendForStudentsT = appSession.getUser().getClass_level_handling();
                            showSelectPersonToChatPopupDialog("students", "getFellowStudents", classLevelToSendForStudentsT);
                            users_recyclerview.setVisibility(View.GONE);
                            users_loder.setVisibility(View.VISIBLE);
                            no_user_textview.setVisibility(View.GONE);
                            break;
                        case "parent":
                            String classLevelToSendForStudentsP = "";
                            showSelectPersonToChatPopupDialog("students", "getParentsChildren", classLevelToSendForStudentsP);
                            users_recyclerview.setVisibility(View.GONE);
                            users_loder.setVisibility(View.VISIBLE);
                            no_user_textview.setVisibility(View.GONE);
                            break;
                    }
                } else if (which == 1) {
                    // Teachers: every status calls getTeachers; only a student sends class_level,
                    // while teachers and parents send the class level they handle.
                    switch (appSession.getUser().getStatus()) {
                        case "student":
                            String classLevelToSendForTeachers = appSession.getUser().getClass_level();
                            showSelectPersonToChatPopupDialog("teachers", "getTeachers", classLevelToSendForTeachers);
                            users_recyclerview.setVisibility(View.GONE);
                            users_loder.setVisibility(View.VISIBLE);
                            no_user_textview.setVisibility(View.GONE);
                            break;
                        case "teacher":
                            String classLevelToSendForTeachersT = appSession.getUser().getClass_level_handling();
                            showSelectPersonToChatPopupDialog("teachers", "getTeachers", classLevelToSendForTeachersT);
                            users_recyclerview.setVisibility(View.GONE);
                            users_loder.setVisibility(View.VISIBLE);
                            no_user_textview.setVisibility(View.GONE);
                            break;
                        case "parent":
                            String classLevelToSendForTeachersP = appSession.getUser().getClass_level_handling();
                            showSelectPersonToChatPopupDialog("teachers", "getTeachers", classLevelToSendForTeachersP);
                            users_recyclerview.setVisibility(View.GONE);
                            users_loder.setVisibility(View.VISIBLE);
                            no_user_textview.setVisibility(View.GONE);
                            break;
                    }
                } else if (which == 2) {
                    // Parents: a student calls getParents and a teacher calls getAllParents, both
                    // with an empty class level; the showFrom value parents makes fetchUsers parse
                    // the reply by status.
                    switch (appSession.getUser().getStatus()) {
                        case "student":
                            String classLevelToSendForParents = "";
                            showSelectPersonToChatPopupDialog("parents", "getParents", classLevelToSendForParents);
                            users_recyclerview.setVisibility(View.GONE);
                            users_loder.setVisibility(View.VISIBLE);
                            no_user_textview.setVisibility(View.GONE);
                            break;
                        case "teacher":
                            String classLevelToSendForParentsT = "";
                            showSelectPersonToChatPopupDialog("parents", "getAllParents", classLevelToSendForParentsT);
                            users_recyclerview.setVisibility(View.GONE);
                            users_loder.setVisibility(View.VISIBLE);
                            no_user_textview.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        });
        //show dialog
        builder.show();
    }

    /**
     * Opens the shared picker dialog and starts the user fetch. The rows from the previous fetch
     * stay in the adapter until the new reply replaces them, which is why callers hide the list
     * and show the loader.
     */
    private void showSelectPersonToChatPopupDialog(String showFrom, String fetch_URL, String classLevel) {
        selectPersonToChatPopupDialog.show();


        // The listener is set again on every opening, replacing the previous one on the same
        // button.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPersonToChatPopupDialog.dismiss();
            }
        });

        fetchUsers(showFrom, fetch_URL, classLevel);

    }

    /**
     * Posts the session user's class level, id, status and chat key to the given endpoint, then
     * fills the picker from the reply. The reply shape depends on showFrom and status: one JSON
     * object for a student asking for parents, and a JSON array in every other parsed case.
     */
    private void fetchUsers(final String showFrom, final String fetch_URL, final String classLevel){

        final StringRequest usersForRequest = new StringRequest(Request.Method.POST, baseurl + fetch_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Same quote-stripping check as in getChats; an exact match with
                            // R.string.error shows the no-user text.
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))){
                                users_loder.setVisibility(View.GONE);
                                no_user_textview.setText(getResources().getString(R.string.no_user_found));
                                no_user_textview.setVisibility(View.VISIBLE);
                                users_recyclerview.setVisibility(View.GONE);
                            } else {
                                // For parents the reply shape depends on who asks: a student gets
                                // one parent object, a teacher gets an array of parents.
                                if (showFrom.equals("parents")){
                                    if (appSession.getUser().getStatus().equals("student")){
                                        try {
                                            showFromUsersList.clear();
                                            // Parsing the reply as a single object means exactly
                                            // one row is shown; an array reply here throws
                                            // JSONException and leaves the loader visible.
                                            JSONObject jsonObject = new JSONObject(response);
                                            int id = jsonObject.getInt("id");
                                            String surname = jsonObject.getString("surname");
                                            String firstname = jsonObject.getString("firstname");
                                            String lastname = jsonObject.getString("lastname");
                                            String user_status = jsonObject.getString("status");
                                            String user_image = jsonObject.getString("user_image");
                                            String last_seen = jsonObject.getString("last_seen");
                                            String firebase_token = jsonObject.getString("firebase_token");

                                            // The trailing 0 is passed the same way in every branch that
                                            // builds a ShowFromUsers row.
                                            showFromUsersList.add(new ShowFromUsers(id,surname,firstname,lastname,user_status,user_image,"",last_seen,firebase_token,0));

                                            users_loder.setVisibility(View.GONE);
                                            users_recyclerview.setVisibility(View.VISIBLE);
                                            no_user_textview.setVisibility(View.GONE);
                                            showUsersFromAdapter = new ShowUserFromAdapter(getContext(), showFromUsersList);
                                            users_recyclerview.setAdapter(showUsersFromAdapter);
                                            showUsersFromAdapter.notifyDataSetChanged();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (appSession.getUser().getStatus().equals("teacher")){
                                        try {
                                            showFromUsersList.clear();
                                            // Each array element becomes one row with an empty
                                            // class level name.
                                            JSONArray ja = new JSONArray(response);
                                            for (int i = 0; i < ja.length(); i++) {
                                                int id = ja.getJSONObject(i).getInt("id");
                                                String surname = ja.getJSONObject(i).getString("surname");
                                                String firstname = ja.getJSONObject(i).getString("firstname");
                                                String lastname = ja.getJSONObject(i).getString("lastname");
                                                String user_status = ja.getJSONObject(i).getString("status");
                                                String user_image = ja.getJSONObject(i).getString("user_image");
                                                String last_seen = ja.getJSONObject(i).getString("last_seen");
                                                String firebase_token = ja.getJSONObject(i).getString("firebase_token");

                                                showFromUsersList.add(new ShowFromUsers(id,surname,firstname,lastname,user_status,user_image,"",last_seen,firebase_token,0));
                                            }
                                            users_loder.setVisibility(View.GONE);
                                            users_recyclerview.setVisibility(View.VISIBLE);
                                            no_user_textview.setVisibility(View.GONE);
                                            showUsersFromAdapter = new ShowUserFromAdapter(getContext(), showFromUsersList);
                                            users_recyclerview.setAdapter(showUsersFromAdapter);
                                            showUsersFromAdapter.notifyDataSetChanged();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else{
                                    try {
                                        showFromUsersList.clear();
                                        // Covers the students and teachers categories; an empty
                                        // array shows an empty, visible list.
                                        JSONArray ja = new JSONArray(response);
                                        for (int i = 0; i < ja.length(); i++) {
                                            int id = ja.getJSONObject(i).getInt("id");
                                            String surname = ja.getJSONObject(i).getString("surname");
                                            String firstname = ja.getJSONObject(i).getString("firstname");
                                            String lastname = ja.getJSONObject(i).getString("lastname");
                                            String user_status = ja.getJSONObject(i).getString("status");
                                            String user_image = ja.getJSONObject(i).getString("user_image");
                                            String last_seen = ja.getJSONObject(i).getString("last_seen");
                                            String firebase_token = ja.getJSONObject(i).getString("firebase_token");

                                            // Only student rows carry class_level_name, so only
                                            // that category requires the key; the other rows pass
                                            // an empty string in its place.
                                            if (showFrom.equals("students")){
                                                String class_level_name = ja.getJSONObject(i).getString("class_level_name");
                                                showFromUsersList.add(new ShowFromUsers(id,surname,firstname,lastname,user_status,user_image,class_level_name,last_seen,firebase_token,0));
                                            } else {
                                                showFromUsersList.add(new ShowFromUsers(id,surname,firstname,lastname,user_status,user_image,"",last_seen,firebase_token,0));
                                            }
                                        }
                                        users_loder.setVisibility(View.GONE);
                                        users_recyclerview.setVisibility(View.VISIBLE);
                                        no_user_textview.setVisibility(View.GONE);
                                        showUsersFromAdapter = new ShowUserFromAdapter(getContext(), showFromUsersList);
                                        users_recyclerview.setAdapter(showUsersFromAdapter);
                                        showUsersFromAdapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures show the network-error text in the dialog instead of the list.
                try {
                    users_loder.setVisibility(View.GONE);
                    no_user_textview.setText(getResources().getString(R.string.network_error));
                    no_user_textview.setVisibility(View.VISIBLE);
                    users_recyclerview.setVisibility(View.GONE);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // class_level may be an empty string, for the categories that pass one; child_id
                // is the numeric session id, while user_id is the chat key.
                params.put("class_level", classLevel);
                params.put("child_id", String.valueOf(appSession.getUser().getId()));
                params.put("user_status", appSession.getUser().getStatus());
                params.put("user_id", String.valueOf(appSession.getUser().getUser_chat_unique_key()));
                return params;
            }
        };
        // Same one-request queue pattern as getChats: created per call and stopped after the
        // request finishes.
        RequestQueue rQueue = Volley.newRequestQueue(getContext());
        rQueue.add(usersForRequest);
        rQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                rQueue.getCache().clear();
                rQueue.stop();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The inflated menu supplies action_chat_with_who, which onOptionsItemSelected handles.
        menuInflater.inflate(R.menu.chats_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle handle the home indicator first; when it consumes the item, no
        // menu action runs.
        if (actionBarDrawerToggle.onOptionsItemSelected(item))
            return true;

        switch (item.getItemId()) {
            case R.id.action_chat_with_who:
                // After opening the dialog, execution continues to the super call, and its result
                // is returned.
                showChatCategoryDialog();
                break;


        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Maps the status to the plural table name the server expects and marks the user Online; a
        // status outside these four cases sends nothing.
        switch (userstatus) {
            case "student":
                updateOnlineStatus.updateUserOnlineStatus(String.valueOf(appSession.getUser().getUser_chat_unique_key()), "students", "Online");
                break;
            case "parent":
                updateOnlineStatus.updateUserOnlineStatus(String.valueOf(appSession.getUser().getUser_chat_unique_key()), "parents", "Online");
                break;
            case "teacher":
                updateOnlineStatus.updateUserOnlineStatus(String.valueOf(appSession.getUser().getUser_chat_unique_key()), "teachers", "Online");
                break;
            case "admin":
                updateOnlineStatus.updateUserOnlineStatus(String.valueOf(appSession.getUser().getUser_chat_unique_key()), "admins", "Online");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the chat list every time the fragment returns to the foreground.
        getChats();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The last-seen value is the current date and time joined by a comma and a space, so a
        // date D and time T become "D, T".
        String dateTimeOnline = String.format("%s, %s", utilities.getCurrentOnlineDate(), utilities.getCurrentOnlineTime());
        // Same status-to-table mapping as onStart, but it sends the timestamp in place of Online.
        switch (userstatus) {
            case "student":
                updateOnlineStatus.updateUserOnlineStatus(String.valueOf(appSession.getUser().getUser_chat_unique_key()), "students", dateTimeOnline);
                break;
            case "parent":
                updateOnlineStatus.updateUserOnlineStatus(String.valueOf(appSession.getUser().getUser_chat_unique_key()), "parents", dateTimeOnline);
                break;
            case "teacher":
                updateOnlineStatus.updateUserOnlineStatus(String.valueOf(appSession.getUser().getUser_chat_unique_key()), "teachers", dateTimeOnline);
                break;
            case "admin":
                updateOnlineStatus.updateUserOnlineStatus(String.valueOf(appSession.getUser().getUser_chat_unique_key()), "admins", dateTimeOnline);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause always runs before onDestroy, so this sends the same last-seen update again with
        // a fresh timestamp.
        String dateTimeOnline = String.format("%s, %s", utilities.getCurrentOnlineDate(), utilities.getCurrentOnlineTime());
        switch (userstatus) {
            case "student":
                updateOnlineStatus.updateUserOnlineStatus(String.valueOf(appSession.getUser().getUser_chat_unique_key()), "students", dateTimeOnline);
                break;
            case "parent":
                updateOnlineStatus.updateUserOnlineStatus(String.valueOf(appSession.getUser().getUser_chat_unique_key()), "parents", dateTimeOnline);
                break;
            case "teacher":
                updateOnlineStatus.updateUserOnlineStatus(String.valueOf(appSession.getUser().getUser_chat_unique_key()), "teachers", dateTimeOnline);
                break;
            case "admin":
                updateOnlineStatus.updateUserOnlineStatus(String.valueOf(appSession.getUser().getUser_chat_unique_key()), "admins", dateTimeOnline);
                break;
        }
    }
}
