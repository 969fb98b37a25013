/*
 * Shows report cards as tappable titles and routes each tap by the signed-in user's status from
 * AppSession. A student opens ReportCardViewer directly. A teacher gets a View/Delete/Cancel menu,
 * and a parent goes straight to a person picker. The picker is one Dialog whose views are held in
 * adapter fields: showSelectStudentPopupDialog shows it, then fetchUsers posts to the server and
 * fills the dialog's list with a ReportCardShowUsersFromAdapter built for the chosen card.
 * Deletion posts the card id and removes the row only after a reply that is not the error text;
 * each request runs on its own Volley queue, which is stopped once that request finishes.
 */
package jallera.com.sms.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import jallera.com.sms.Activities.ReportCardViewer;
import jallera.com.sms.Model.ReportCardsModel;
import jallera.com.sms.Model.ShowFromUsers;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The card list is kept by reference, so the row that deleteReportCard removes also disappears
 * from the list the caller passed in.
 */
public class ReportCardsAdapter extends RecyclerView.Adapter<ReportCardsAdapter.ReportCardsAdapterViewHolder> {

    /**
     * The picker dialog and its child views are assigned in onCreateViewHolder and read by
     * showSelectStudentPopupDialog and fetchUsers. A row can only be clicked after its holder was
     * created, so they are always set by then.
     */
    Dialog selectPersonToChatPopupDialog;
    Button btn_cancel;
    RecyclerView users_recyclerview;

    TextView select_person_textview;
    ProgressBar users_loder;
    TextView no_user_textview;
    /**
     * Holds the parsed users; this same instance is handed to every picker adapter built in
     * fetchUsers.
     */
    List<ShowFromUsers> showFromUsersList;
    /**
     * Rebuilt on each successful fetch, bound to the chosen card's title and id.
     */
    ReportCardShowUsersFromAdapter reportCardShowUsersFromAdapter;

    /**
     * Holds only the most recently inflated row.
     */
    View view;
    private Context mContext;
    private List<ReportCardsModel> reportCardsModelList;

    /**
     * mContext is used to inflate rows, build dialogs, read resources and look up AppSession.
     * Dialogs need a window, so it has to be an Activity context for the teacher and parent flows.
     */
    public ReportCardsAdapter(Context mContext, List<ReportCardsModel> reportCardsModelList){
        this.mContext = mContext;
        this.reportCardsModelList = reportCardsModelList;
    }

    @NonNull
    @Override
    public ReportCardsAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // With a null parent, the row root's layout_* attributes from XML are not applied against
        // the RecyclerView.
        view = LayoutInflater.from(mContext).inflate(R.layout.report_cards_layout, null);

        // A new picker dialog is built for every view holder, and each one overwrites the shared
        // fields. A click on any row therefore uses whichever dialog was created last.
        selectPersonToChatPopupDialog = new Dialog(mContext);
        selectPersonToChatPopupDialog.setContentView(R.layout.chat_with_who_list_layout);

        btn_cancel = selectPersonToChatPopupDialog.findViewById(R.id.btn_cancel);
        users_recyclerview = selectPersonToChatPopupDialog.findViewById(R.id.users_recyclerview);
        users_loder = selectPersonToChatPopupDialog.findViewById(R.id.users_loder);
        no_user_textview = selectPersonToChatPopupDialog.findViewById(R.id.no_user_textview);
        select_person_textview = selectPersonToChatPopupDialog.findViewById(R.id.select_person_textview);
        // The heading text is set from code and replaces whatever the layout defines.
        select_person_textview.setText(mContext.getResources().getString(R.string.select_whom_to_view_report_card));

        showFromUsersList = new ArrayList<>();
        // Fixed size tells the list its own bounds do not depend on its contents, so it skips
        // re-measuring when the data changes.
        users_recyclerview.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        users_recyclerview.setLayoutManager(layoutManager);

        return new ReportCardsAdapterViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull final ReportCardsAdapterViewHolder holder, final int position) {

        // Only the title is shown; the card's id is read when the row is clicked.
        holder.report_card_name.setText(reportCardsModelList.get(position).getTitle());

        // The listener captures the bind-time position and reads the card from the list at click
        // time. A status other than student, teacher or parent makes the tap do nothing.
        holder.report_card_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(AppSession.getInstance(mContext).getUser().getStatus().equals("student")){
                    // Both the cast and overridePendingTransition need an Activity. The animation
                    // call has to follow startActivity so that it applies to this transition.
                    Activity mActivity = (Activity)holder.itemView.getContext();
                    Intent intent= new Intent(holder.itemView.getContext(), ReportCardViewer.class);
                    intent.putExtra("title", reportCardsModelList.get(position).getTitle());
                    // The id is sent as text, so id 7 arrives as "7".
                    intent.putExtra("report_card_id", String.valueOf(reportCardsModelList.get(position).getId()));
                    holder.itemView.getContext().startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                else if(AppSession.getInstance(mContext).getUser().getStatus().equals("teacher")){
                    // The menu index drives the switch below: 0 opens the picker, and 1 asks to
                    // confirm deletion. Index 2 (Cancel) has no case, so tapping it only closes
                    // the list dialog, as item dialogs close after any tap.
                    CharSequence[] items = new CharSequence[]{
                            "View",
                            "Delete",
                            "Cancel"
                    };
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(reportCardsModelList.get(position).getTitle());
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item)
                            {
                                case 0:
                                    // A teacher's View uses the getFellowStudents action; position
                                    // carries the chosen card into the picker's adapter.
                                    showSelectStudentPopupDialog(position, "getFellowStudents");
                                    break;
                                case 1:
                                    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
                                    alertDialogBuilder.setMessage("Are you sure you want to delete this report card?");
                                    // Not cancelable, so only YES or NO closes the confirmation.
                                    alertDialogBuilder.setCancelable(false);
                                    alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The id is read when YES is pressed and passed
                                            // together with the same position that
                                            // deleteReportCard removes on success.
                                            deleteReportCard(reportCardsModelList.get(position).getId(), position);
                                        }
                                    });
                                    alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    final androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
                                    // Button colours are set in onShow because getButton returns
                                    // the buttons only once the dialog's views have been created.
                                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                        @SuppressLint("ResourceAsColor")
                                        @Override
                                        public void onShow(DialogInterface dialog) {
                                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                                            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                                        }
                                    });
                                    alertDialog.show();
                                    break;
                            }
                        }
                    });
                    builder.show();
                }
                else if(AppSession.getInstance(mContext).getUser().getStatus().equals("parent")){
                    // Parents skip the menu and go straight to a picker fed by the
                    // getParentsChildren action.
                    showSelectStudentPopupDialog(position, "getParentsChildren");
                }
            }
        });


    }



    /**
     * Posts to ApiController.php/<action_type> and fills the picker. A quoted or unquoted
     * R.string.error reply shows "no user found". Anything else must be a JSON array of user
     * objects. A missing key throws JSONException, which leaves the loader visible.
     */
    private void fetchUsers(final int position , String action_type){
            // The action name becomes the last path segment, so both picker flows share this one
            // request shape and parameter set.
            StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST,
                    "https://school-portal.example/SMS/ApiController.php/"+action_type,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                if(response.replaceAll("^\"|\"$", "").equals(mContext.getResources().getString(R.string.error))){
                                    users_loder.setVisibility(View.GONE);
                                    no_user_textview.setText(mContext.getResources().getString(R.string.no_user_found));
                                    no_user_textview.setVisibility(View.VISIBLE);
                                    users_recyclerview.setVisibility(View.GONE);
                                }else{
                                    try {
                                        // Clearing first means that reopening the picker replaces
                                        // the previous result instead of appending to it.
                                        showFromUsersList.clear();
                                        JSONArray jsonArray = new JSONArray(response);
                                        for(int a = 0; a < jsonArray.length(); a++){
                                            // Values are read by key from the a-th object. getInt
                                            // also accepts a numeric string such as "12", so the
                                            // server may send ids as numbers or as text.
                                            int id = jsonArray.getJSONObject(a).getInt("id");
                                            int real_id = jsonArray.getJSONObject(a).getInt("real_id");
                                            String surname = jsonArray.getJSONObject(a).getString("surname");
                                            String firstname = jsonArray.getJSONObject(a).getString("firstname");
                                            String lastname = jsonArray.getJSONObject(a).getString("lastname");
                                            String status = jsonArray.getJSONObject(a).getString("status");
                                            String user_image = jsonArray.getJSONObject(a).getString("user_image");
                                            String last_seen = jsonArray.getJSONObject(a).getString("last_seen");
                                            String firebase_token = jsonArray.getJSONObject(a).getString("firebase_token");
                                            String class_level_name = jsonArray.getJSONObject(a).getString("class_level_name");
                                            // Status is read again for each element. Teachers get
                                            // the ten-argument constructor and parents the one
                                            // that also takes class_level. Any other status adds
                                            // nothing, which leaves an empty list that is still
                                            // made visible below.
                                            if(AppSession.getInstance(mContext).getUser().getStatus().equals("teacher")){
                                                showFromUsersList.add(new ShowFromUsers(id, surname, firstname, lastname, status,
                                                        user_image, class_level_name, last_seen, firebase_token, real_id));
                                            }
                                            else if(AppSession.getInstance(mContext).getUser().getStatus().equals("parent")){
                                                // Only this branch reads class_level, so a reply
                                                // without that key fails to parse only for parents.
                                                showFromUsersList.add(new ShowFromUsers(id, surname, firstname, lastname, status,
                                                        user_image, class_level_name, last_seen, firebase_token, real_id, jsonArray.getJSONObject(a).getInt("class_level")));
                                            }
                                        }
                                        // The loader is hidden and the list shown only after the
                                        // whole array has been parsed.
                                        users_loder.setVisibility(View.GONE);
                                        users_recyclerview.setVisibility(View.VISIBLE);
                                        no_user_textview.setVisibility(View.GONE);
                                        // A new adapter per fetch ties whoever is picked to this
                                        // card's title and its id as text.
                                        reportCardShowUsersFromAdapter = new ReportCardShowUsersFromAdapter(mContext, showFromUsersList,
                                                reportCardsModelList.get(position).getTitle(),
                                                String.valueOf(reportCardsModelList.get(position).getId()));
                                        users_recyclerview.setAdapter(reportCardShowUsersFromAdapter);
                                        reportCardShowUsersFromAdapter.notifyDataSetChanged();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // Any Volley failure, including a timeout, no connection or a
                                // non-success HTTP status, ends the same way: the loader is hidden
                                // and the network-error text takes the list's place.
                                users_loder.setVisibility(View.GONE);
                                no_user_textview.setText(mContext.getResources().getString(R.string.network_error));
                                no_user_textview.setVisibility(View.VISIBLE);
                                users_recyclerview.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }) {
                // Sent as a form-encoded POST body. The same three values go with every action
                // type, all taken from the session user: its id as child_id, its
                // class_level_handling as class_level, and its chat unique key as user_id.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    //Creating parameters
                    Map<String, String> params = new HashMap<>();

                    //Adding parameters
                    params.put("child_id", String.valueOf(AppSession.getInstance(mContext).getUser().getId()));
                    params.put("class_level", AppSession.getInstance(mContext).getUser().getClass_level_handling());
                    params.put("user_id", String.valueOf(AppSession.getInstance(mContext).getUser().getUser_chat_unique_key()));

                    //returning parameters
                    return params;
                }
            };

            //Adding the string request to the queue
            RequestQueue requestQueue = Volley.newRequestQueue(mContext);
            // Each call makes a fresh queue. The finish listener clears that queue's cache and
            // stops it, so no worker threads stay alive after the reply or error has been
            // delivered.
            requestQueue.add(sr);
            requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(Request<Object> request) {
                    requestQueue.getCache().clear();
                    requestQueue.stop();
                }
            });
    }


    /**
     * Order: the dialog is shown first with whatever its views last held, then the cancel button
     * is wired and the fetch is started. The reply updates the dialog's views later, on the main
     * thread.
     */
    private void showSelectStudentPopupDialog(int position, String action_type){

        //Show Dialog
        selectPersonToChatPopupDialog.show();

        // Setting the listener again replaces the previous one; it does not add a second one.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPersonToChatPopupDialog.dismiss();
            }
        });

        fetchUsers(position, action_type);
    }


    /**
     * id is the server's report card id, and position is the row that is removed on success.
     */
    private void deleteReportCard(final int id, final int position){
        // The progress dialog blocks touches until either the response path or the error path
        // dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Deleting report card...");
        progressDialog.show();

        StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST,
                "https://school-portal.example/SMS/ApiController.php/deleteReportCard",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // The same one-quote-per-end stripping as in fetchUsers applies. Any
                            // reply other than the error text counts as a successful delete.
                            if(response.replaceAll("^\"|\"$", "").equals(mContext.getResources().getString(R.string.error))){
                                progressDialog.dismiss();
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            }else{
                                progressDialog.dismiss();
                                // Removing by index shifts later rows up. notifyDataSetChanged
                                // then rebinds every row, so the click listeners capture the new
                                // positions.
                                reportCardsModelList.remove(position);
                                ReportCardsAdapter.this.notifyDataSetChanged();
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.report_card_deleted), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // A network failure leaves the list unchanged and only reports the
                            // error.
                            progressDialog.dismiss();
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }) {
            // Only the card id is posted, as text.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("report_card_id", String.valueOf(id));

                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        // The same one-shot queue pattern as in fetchUsers: it is stopped and its cache cleared
        // after this single request.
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
    public int getItemCount() {
        // The count follows the shared list, so it drops by one after each successful delete.
        return reportCardsModelList.size();
    }



    /**
     * Looks up the title text and the clickable card once per inflated row, so binding does not
     * search the view tree again.
     */
    class ReportCardsAdapterViewHolder extends RecyclerView.ViewHolder{

        TextView report_card_name;
        CardView report_card_cardview;

        public ReportCardsAdapterViewHolder(@NonNull View itemView) {
            super(itemView);

            report_card_name =  itemView.findViewById(R.id.report_card_name);
            report_card_cardview =  itemView.findViewById(R.id.report_card_cardview);

        }
    }
}
