/*
 * Lists school tasks fetched from a web API in a searchable RecyclerView, and lets the user act on
 * them according to the session user's status. onCreateView builds the toolbar and views, then
 * getTasks posts the user's class level, status and id. It turns the returned JSON array into
 * Tasks objects in tasksList, which backs a new TasksAdapter. Tapping a row calls back into
 * onTaskSelected: a student opens the task viewer, while a teacher gets a menu to edit the task,
 * view its answers or delete it. Deletion goes through deleteTask, which removes the row from
 * tasksList on success and re-applies the query held by the SearchView built in
 * onCreateOptionsMenu.
 */
package jallera.com.sms.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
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

import jallera.com.sms.Activities.AddTask;
import jallera.com.sms.Activities.EditTask;
import jallera.com.sms.Activities.TaskViewer;
import jallera.com.sms.Activities.ViewAndGradeTaskAnswers;
import jallera.com.sms.Adapter.TasksAdapter;
import jallera.com.sms.Model.Tasks;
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
 * Acts as the adapter's listener, so each row tap the adapter reports arrives in onTaskSelected.
 */
public class TasksFragment extends Fragment implements TasksAdapter.TaskAdapterListener {
    DrawerLayout drawerLayout;
    /**
     * Built over the drawer layout in onCreateView; in this class it is consulted only in
     * onOptionsItemSelected, where it gets the first chance to consume the home button.
     */
    ActionBarDrawerToggle actionBarDrawerToggle;
    Toolbar mToolbar;

    /**
     * Non-cancelable progress dialog that is shown only while a delete request is in flight.
     */
    ProgressDialog dialog;
    ProgressBar tasks_loder;
    TextView no_tasks_textview;
    Button refresh_tasks_btn;
    RecyclerView tasks_recyclerview;
    /**
     * Assigned in onCreateOptionsMenu; deleteTask reads its current query after a successful
     * removal.
     */
    SearchView searchView;
    /**
     * Stays null until the first successful load, which is why the search callbacks wrap every use
     * of it in try/catch.
     */
    TasksAdapter tasksAdapter;
    /**
     * Shared list: getTasks clears and refills it, each new adapter is built on it, onTaskSelected
     * looks up a task's index in it, and deleteTask removes from it by that index.
     */
    List<Tasks>tasksList;
    AppSession appSession;
    private Utilities utilities;

    /**
     * The toolbar must be set as the support action bar before getSupportActionBar() can return it
     * for the title and home icon calls. initFields must run before getTasks, because the request
     * callbacks toggle the views it looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tasks, container, false);

        //to tell that the fragment has it's own menu
        setHasOptionsMenu(true);

        // get app session instance
        this.appSession = AppSession.getInstance(getContext());

        //get instance of utility
        this.utilities = Utilities.getInstance(getContext());

        //making toolbar action bar and setting a title to it
        mToolbar=view.findViewById(R.id.userhome_navigation_opener_include);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Tasks");

        // home button icon that opens the drawer
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_sort);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);

        /*create drawer toggle for the drawer layout*/
        drawerLayout =view.findViewById(R.id.drawer_layout);
        // The two string resources are the accessibility descriptions for the drawer's open and
        // closed states.
        actionBarDrawerToggle= new ActionBarDrawerToggle(getActivity(),drawerLayout,R.string.drawer_open,R.string.drawer_close);

        //initializing fragment fields
        initFields(view);

        // Students and teachers both start the same load. Any other status sends no request, so
        // the views stay as the layout inflates them.
        if (appSession.getUser().getStatus().equals("student"))
        { getTasks(TasksFragment.this);}

        else if (appSession.getUser().getStatus().equals("teacher"))
        { getTasks(TasksFragment.this);}

        return  view;
    }

    /**
     * Looks up the views that the request callbacks show and hide, and creates the empty task
     * list. It runs before any request is queued, so those callbacks never find these fields null.
     */
    private void initFields(View view) {
        //initialize delete progress dialog
        dialog = new ProgressDialog(getContext());
        // Without back-key or outside-touch cancelling, the dialog stays up until a delete reply
        // or error dismisses it.
        dialog.setMessage("Deleting task...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        //initialize loader and recyclerview
        tasks_loder=view.findViewById(R.id.tasks_loder);
        no_tasks_textview=view.findViewById(R.id.no_tasks_textview);
        refresh_tasks_btn=view.findViewById(R.id.refresh_tasks_btn);
        tasks_recyclerview=view.findViewById(R.id.tasks_recyclerview);
        tasksList=new ArrayList<>();

        //set up recyclerview layout
        tasks_recyclerview.setHasFixedSize(true);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        tasks_recyclerview.setLayoutManager(layoutManager);
        // Reverse layout with stackFromEnd draws the last list item at the top and anchors rows to
        // the bottom. For example, tasks parsed in the order A, B, C show top to bottom as C, B,
        // A.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
    }

    /**
     * Posts to the getTasks endpoint and fills the views from the reply. The fragment is passed in
     * so the retry buttons and the new adapter all get the same listener. Both retry buttons call
     * this method again, and each call builds a new queue.
     */
    private void getTasks(final TasksFragment tasksFragment){
        StringRequest stringRequest=new StringRequest(Request.Method.POST,
                "https://school-api.example/SMS/ApiController.php/getTasks",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // getResources() throws IllegalStateException if the fragment is no longer
                        // attached when the reply arrives; the outer catch absorbs that.
                        try {
                            //Regex to replace the String response withOut the Double Invert-commas on each side of it
                            String result=s.replaceAll("^\"|\"$", "");
                            // A reply equal to the error string resource is shown as "no tasks
                            // found", with the retry button offered.
                            if (result.equals(getResources().getString(R.string.error))){
                                tasks_loder.setVisibility(View.GONE);
                                no_tasks_textview.setText(getResources().getString(R.string.no_tasks_found));
                                no_tasks_textview.setVisibility(View.VISIBLE);
                                tasks_recyclerview.setVisibility(View.GONE);
                                refresh_tasks_btn.setVisibility(View.VISIBLE);
                                // The retry listener puts the views back into the loading state
                                // before calling getTasks again. Each pass through this branch
                                // replaces the listener rather than adding one, so repeated
                                // failures never stack handlers.
                                refresh_tasks_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //then try again
                                        tasks_loder.setVisibility(View.VISIBLE);
                                        tasks_recyclerview.setVisibility(View.GONE);
                                        refresh_tasks_btn.setVisibility(View.GONE);
                                        no_tasks_textview.setVisibility(View.GONE);
                                        getTasks(tasksFragment);
                                    }
                                });
                            }
                            else {
                                try{
                                    // clear old items so the list is not duplicated on reload
                                    tasksList.clear();
                                    JSONArray jsonArray=new JSONArray(s);
                                    // Every element must carry all ten keys. A missing key makes
                                    // getInt or getString throw JSONException, which ends the loop
                                    // early with the list only partly filled and the views left as
                                    // they were.
                                    for (int x=0;x<jsonArray.length();x++){
                                        int id=jsonArray.getJSONObject(x).getInt("id");
                                        int class_level=jsonArray.getJSONObject(x).getInt("class_level");
                                        int no_of_questions=jsonArray.getJSONObject(x).getInt("no_of_questions");
                                        int created_by_teacher_id=jsonArray.getJSONObject(x).getInt("created_by_teacher_id");
                                        String subject=jsonArray.getJSONObject(x).getString("subject");
                                        String title=jsonArray.getJSONObject(x).getString("title");
                                        String question=jsonArray.getJSONObject(x).getString("question");
                                        String task_time=jsonArray.getJSONObject(x).getString("task_time");
                                        String teacher_name=jsonArray.getJSONObject(x).getString("teacher_name");
                                        String is_task_completed=jsonArray.getJSONObject(x).getString("is_task_completed");

                                        // add to tasks list
                                        tasksList.add(new Tasks(id,class_level,no_of_questions,
                                                created_by_teacher_id,subject,title,
                                                question,task_time,teacher_name,is_task_completed));
                                    }
                                    //set other fields
                                    tasks_loder.setVisibility(View.GONE);
                                    tasks_recyclerview.setVisibility(View.VISIBLE);
                                    no_tasks_textview.setVisibility(View.GONE);
                                    refresh_tasks_btn.setVisibility(View.GONE);
                                    //Bind the data from the tasks list to the adapter for recyclerview
                                    tasksAdapter=new TasksAdapter(getContext(), tasksList, tasksFragment);
                                    tasks_recyclerview.setAdapter(tasksAdapter);
                                    tasksAdapter.notifyDataSetChanged();
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        try{
                            tasks_loder.setVisibility(View.GONE);
                            no_tasks_textview.setText(getResources().getString(R.string.network_error));
                            no_tasks_textview.setVisibility(View.VISIBLE);
                            tasks_recyclerview.setVisibility(View.GONE);
                            refresh_tasks_btn.setVisibility(View.VISIBLE);
                            refresh_tasks_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    //then try again
                                    tasks_loder.setVisibility(View.VISIBLE);
                                    tasks_recyclerview.setVisibility(View.GONE);
                                    refresh_tasks_btn.setVisibility(View.GONE);
                                    no_tasks_textview.setVisibility(View.GONE);
                                    getTasks(tasksFragment);
                                }
                            });
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }){

            //pass parameter to post to web server using Method.POST requests
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //create a map (key value pair) to hold parameters
                Map<String,String> params=new HashMap<>();
                // Students send their own class level; every other status, teachers included,
                // sends the level they handle. For example, a student whose class level is 3 posts
                // class_level=3.
                params.put("class_level",appSession.getUser().getStatus().equals("student")?
                        appSession.getUser().getClass_level():appSession.getUser().getClass_level_handling());
                // Volley form-encodes these pairs into the POST body when it sends the request.
                params.put("user_status",appSession.getUser().getStatus());
                params.put("user_id", String.valueOf(appSession.getUser().getId()));
                return params;
            }
        };
        // A fresh queue is created for each request. The finished listener below clears its cache
        // and stops its threads once this single request completes, whether it succeeded or
        // failed.
        RequestQueue requestQueue= Volley.newRequestQueue(getContext());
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
     * Called only because setHasOptionsMenu(true) was set in onCreateView. It also sets the
     * searchView field that deleteTask later reads.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tasks_fragment_menu,menu);

        // Get the search and add task menu items
        MenuItem menuItem=menu.findItem(R.id.action_search);
        MenuItem add_task_item=menu.findItem(R.id.action_add_task);

        //if status is teacher set add task item menu to visible
        if (appSession.getUser().getStatus().equals("teacher")){add_task_item.setVisible(true);}

        //search view
        searchView= (SearchView) MenuItemCompat.getActionView(menuItem);

        SearchManager searchManager=(SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        // Links the search view to the hosting activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        // Removes the default width cap so the expanded search field can span the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Both callbacks pass the text straight to the adapter's filter, so results update on each
        // keystroke as well as on submit. Returning false leaves SearchView's default handling in
        // place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                //Implement search features here use try/catch to avoid throwing-out errors
                //when search icon is tapped immediately without giving the adapter time to load it
                try{
                    // Before the first successful load tasksAdapter is null, and the
                    // NullPointerException raised here is caught and logged.
                    tasksAdapter.getFilter().filter(query);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                //Implement search features here use try/catch to avoid throwing-out errors
                //when search icon is tapped immediately without giving the adapter time to load it
                try{
                    tasksAdapter.getFilter().filter(newText);
                }catch(Exception e){
                    e.printStackTrace();
                }
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle is checked before the add-task item, so a tap on the home icon is
        // handled here.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)){return true;}
        // After starting AddTask, control still falls through to the superclass call rather than
        // returning true.
        if (item.getItemId() == R.id.action_add_task) {
            startActivity(new Intent(getContext(),AddTask.class));
            getActivity().overridePendingTransition(R.anim.right_in,R.anim.left_out);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter calls this with the tapped task. The position argument is not used; deletion
     * looks up the task's index in tasksList instead.
     */
    @Override
    public void onTaskSelected(Tasks task, int position) {
        // For students, every field travels as a String extra, with numbers converted by
        // String.valueOf. A status other than student or teacher makes a tap do nothing.
        if (appSession.getUser().getStatus().equals("student")){
            Activity activity = getActivity();
            Intent intent = new Intent(getContext(),TaskViewer.class);
            intent.putExtra("task_title",task.getTitle());
            intent.putExtra("task_id",String.valueOf(task.getId()));
            intent.putExtra("task_subject",task.getSubject());
            intent.putExtra("class_level", String.valueOf(task.getClass_level()));
            intent.putExtra("question",task.getQuestion());
            intent.putExtra("no_of_questions",String.valueOf(task.getNo_of_questions()));
            intent.putExtra("task_time",task.getTask_time());
            intent.putExtra("teacher_name",task.getTeacher_name());
            intent.putExtra("is_task_completed",task.getIs_task_completed());
            startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }else if (appSession.getUser().getStatus().equals("teacher")){
            // Dialog list items: "Edit","View Answers","Delete","Cancel"
            final CharSequence[] dialog_items = {"Edit", "View Answers", "Delete", "Cancel"};

            /*
        	-- Creating the dialog builder and inflating it --
        	 */
            AlertDialog.Builder dialog_builder=new AlertDialog.Builder(getContext());
            dialog_builder.setTitle(task.getTitle());
            dialog_builder.setItems(dialog_items, new DialogInterface.OnClickListener() {
                @Override
                //request (the position of the item in Strings array) of One tapped
                public void onClick(DialogInterface dialog, int request) {
                    // When Edit tapped
                    if (request == 0) {
                        // For an attached fragment hosted by an activity, getContext() returns
                        // that activity, so the cast holds. The Edit extras use the keys
                        // instructor_name and subject, not the student path's teacher_name and
                        // task_subject, so EditTask must read these names.
                        Activity activity = (Activity) getContext();
                        Intent intent = new Intent(getContext(),EditTask.class);
                        intent.putExtra("task_id",String.valueOf(task.getId()));
                        intent.putExtra("task_title", task.getTitle());
                        intent.putExtra("instructor_name", task.getTeacher_name());
                        intent.putExtra("is_task_completed",task.getIs_task_completed());
                        intent.putExtra("task_time", task.getTask_time());
                        intent.putExtra("no_of_questions",String.valueOf(task.getNo_of_questions()));
                        intent.putExtra("class_level", String.valueOf(task.getClass_level()));
                        intent.putExtra("question", task.getQuestion());
                        intent.putExtra("subject",task.getSubject());
                        getContext().startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                    // when View Answers
                    else if (request == 1) {
                        // Only the task id and title are passed to the answers screen.
                        Activity activity = (Activity) getContext();
                        Intent intent = new Intent(getContext(),ViewAndGradeTaskAnswers.class);
                        intent.putExtra("task_id",String.valueOf(task.getId()));
                        intent.putExtra("task_title", task.getTitle());
                        getContext().startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                    // When Delete tapped
                    else if (request == 2) {
                        //build a Yes or No dialog box
                        final AlertDialog.Builder askMeDialog = new AlertDialog.Builder(getContext());
                        askMeDialog.setTitle("Delete task");
                        askMeDialog.setMessage("Are you sure you want to delete this task?");
                        askMeDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //if user selects delete task
                                        deleteTask(task.getId(),tasksList.indexOf(task));
                                    }
                                });
                        // The dialog is created rather than shown straight from the builder, so
                        // the show listener can recolour its buttons. getButton returns those
                        // buttons only after the dialog has been shown.
                        final android.app.AlertDialog alertDialog=askMeDialog.create();
                        //change the "YES" and "NO" text color using onShow listener
                        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                                        .setTextColor(ContextCompat.getColor(alertDialog.getContext(), R.color.colorPrimary));
                                alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE)
                                        .setTextColor(ContextCompat.getColor(alertDialog.getContext(), R.color.colorPrimary));
                            }
                        });
                        alertDialog.show();
                    }
                }
            });
            //show user dialog box with these items
            dialog_builder.show();
        }


    }

    /**
     * Sends the task id to the delete endpoint, and on success removes the item at pos from
     * tasksList. The progress dialog is shown first and blocks input until a reply or error
     * dismisses it.
     */
    private void deleteTask(final int id, final int pos){
        dialog.show();//show progress dialog
        StringRequest stringRequest=new StringRequest(Request.Method.POST,
                "https://school-api.example/SMS/ApiController.php/deleteTasks",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            //Regex to replace the String response withOut the Double Invert-commas on each side of it
                            String result=s.replaceAll("^\"|\"$", "");

                            // An error reply leaves tasksList unchanged, logs the failure and
                            // shows the not-deleted message.
                            if (result.equals(getContext().getResources().getString(R.string.error))){
                                Log.i("ERROR: "," error deleting task");
                                // cancel the progress dialog
                                dialog.dismiss();
                                utilities.dialogError(getContext(),getContext().getResources().getString(R.string.task_not_deleted));
                            }
                            else {
                                //remove it from recycler and notify adapter of change
                                dialog.dismiss();
                                // Removal happens only after the server replies with something
                                // other than the error string. The current search text is then run
                                // through the adapter's filter again to refresh the shown rows; no
                                // separate notify call is made.
                                tasksList.remove(pos);
                                tasksAdapter.getFilter().filter(searchView.getQuery());
                                utilities.dialogError(getContext(),getContext().getResources().getString(R.string.task_deleted));
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        try{
                            // On a network failure the list is left untouched; only the progress
                            // dialog is dismissed and the error message shown.
                            Log.i("ERROR: "," No internet connection");
                            //cancel the progress dialog
                            dialog.dismiss();
                            utilities.dialogError(getContext(),getContext().getResources().getString(R.string.network_error));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }){
            //pass parameter to post to web server using Method.POST requests
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //create a map (key value pair) to hold parameters
                Map<String,String> params=new HashMap<>();
                // The task id is the only field posted.
                params.put("task_id", String.valueOf(id));
                return params;
            }
        };
        // This uses the same one-queue-per-request pattern as getTasks: the queue's cache is
        // cleared and the queue stopped once the request finishes.
        RequestQueue requestQueue= Volley.newRequestQueue(getContext());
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
