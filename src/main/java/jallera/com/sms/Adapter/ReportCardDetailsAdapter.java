/*
 * Shows report card subjects as rows with a name, grade and score, and lets a user whose session
 * status is "teacher" delete a row. A tap opens a list offering "Delete record" and "Cancel".
 * Picking delete opens a YES/NO confirmation that cannot be cancelled, and YES calls
 * deleteReportCardRecord with the row's record id and position. That method posts the id through a
 * new Volley queue and shows a blocking progress dialog until a reply or an error arrives. It
 * removes the row from the list this adapter shares with its creator only when the reply is not
 * the error string.
 */
package jallera.com.sms.Adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import jallera.com.sms.Model.ReportCardDetails;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportCardDetailsAdapter extends RecyclerView.Adapter<ReportCardDetailsAdapter.ReportCardsAdapterViewHolder>{
    private List<ReportCardDetails> reportCardDetailsList;
    /**
     * Holds the most recently inflated row view; each onCreateViewHolder call replaces it.
     */
    View view;
    private Context mContext;

    public ReportCardDetailsAdapter(Context mContext, List<ReportCardDetails> reportCardDetailsList) {
        this.mContext = mContext;
        this.reportCardDetailsList = reportCardDetailsList;
    }

    @NonNull
    @Override
    public ReportCardDetailsAdapter.ReportCardsAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mContext).inflate(R.layout.report_cards_details_layout,null);
        return new ReportCardDetailsAdapter.ReportCardsAdapterViewHolder(view);
    }



    class ReportCardsAdapterViewHolder extends RecyclerView.ViewHolder {
        CardView report_card_cardview;
        TextView subject_name,subject_grade,subject_score;
        public ReportCardsAdapterViewHolder(@NonNull View view){
            super(view);
            subject_name = view.findViewById(R.id.subject_name);
            subject_score = view.findViewById(R.id.subject_score);
            subject_grade = view.findViewById(R.id.subject_grade);
            report_card_cardview = view.findViewById(R.id.report_card_cardview);
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull final ReportCardDetailsAdapter.ReportCardsAdapterViewHolder holder, final int position) {


        String subject_name = reportCardDetailsList.get(position).getSubject_name();
        String subject_grade = reportCardDetailsList.get(position).getSubject_grade();
        String subject_score = reportCardDetailsList.get(position).getSubject_score();



        holder.subject_name.setText(subject_name);
        holder.subject_grade.setText(subject_grade);
        holder.subject_score.setText(subject_score);


        // A listener is set on every row, but the teacher check runs inside it at tap time, so for
        // other users the tap does nothing.
        holder.report_card_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status is read from the AppSession singleton on each tap and must equal
                // "teacher" exactly, including case.
                if(AppSession.getInstance(mContext).getUser().getStatus().equals("teacher")){
                    CharSequence[] values = {"Delete record", "Cancel"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(reportCardDetailsList.get(position).getSubject_name());
                    builder.setItems(values, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only index 0 is handled. Picking "Cancel" (index 1) matches no case,
                            // and the list dialog closes by itself after any item is picked.
                            switch (which) {
                                case 0:
                                    androidx.appcompat.app.AlertDialog.Builder alert_builder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
                                    alert_builder.setMessage("Are you sure you want to delete this report record?");
                                    // With cancelable false, the back button and touches outside
                                    // the dialog do not close it, so the user has to press YES or
                                    // NO.
                                    alert_builder.setCancelable(false);
                                    alert_builder.setPositiveButton(
                                            "YES",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Passes both the server record id and the adapter
                                                    // position; the position is used later to remove the
                                                    // matching entry from the list.
                                                    deleteReportCardRecord(reportCardDetailsList.get(position).getId(),position);
                                                }
                                            });

                                    alert_builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    final androidx.appcompat.app.AlertDialog alert = alert_builder.create();
                                    // The positive and negative buttons exist only once the dialog
                                    // is shown, so they are recolored in the show listener rather
                                    // than before show().
                                    alert.setOnShowListener(new DialogInterface.OnShowListener() {
                                        @Override
                                        public void onShow(DialogInterface arg0) {
                                            alert.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                                            alert.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                                        }
                                    });

                                    alert.show();

                                    break;

                            }
                        }
                    });
                    builder.show();
                }
            }
        });

    }

    /**
     * Sends a POST with the record id and updates the UI from Volley's callbacks. A reply other
     * than the error string removes the entry at position and refreshes the list. The error string
     * itself, or a transport failure, shows a toast and leaves the list as it was. The progress
     * dialog is dismissed on each of these paths.
     */
    private void deleteReportCardRecord(final int report_card_record_id, final int position) {
        final ProgressDialog dialog = new ProgressDialog(mContext);
        // Both flags stop the user from closing the progress dialog, so it stays until one of the
        // response callbacks dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("Deleting record...");
        dialog.show();

        String url = "https://school-api.example/SMS/ApiController.php/deleteReportCardRecord";
        StringRequest request = new StringRequest(Request.Method.POST, url,

                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            // Strips one double quote at the start and one at the end, if present,
                            // so a JSON-quoted reply matches the plain resource string. For
                            // example, a reply "abc" with its quotes becomes abc; inner quotes are
                            // kept.
                            String res = response.replaceAll("^\"|\"$", "");
                            if (res.equals((mContext.getResources().getString(R.string.error)))) {
                                dialog.dismiss();
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            } else {
                                dialog.dismiss();
                                // Removes by index, so the later entries shift down by one.
                                // notifyDataSetChanged then rebinds every visible row with the new
                                // positions.
                                reportCardDetailsList.remove(position);
                                notifyDataSetChanged();
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.report_card_record_deleted), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            dialog.dismiss();
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("report_card_record_id", String.valueOf(report_card_record_id));
                return parameters;
            }
        };
        // A new queue is created for each delete, and it starts its own dispatcher threads.
        final RequestQueue queue = Volley.newRequestQueue(mContext);
        queue.add(request);
        /////////clear cache
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                queue.getCache().clear();
                queue.stop();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the current list, which shrinks by one after each successful delete.
        return reportCardDetailsList.size();
    }


}
