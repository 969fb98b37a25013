/*
 * Shows attendance records as cards with the subject name and an attended or absent icon. Tapping
 * a card shows a bottom sheet of details for students and parents; other users get View, Delete
 * and Cancel, and Delete, after a YES confirmation, posts the record id to the server and on
 * success removes the row from the list. onCreateViewHolder also builds the session, utilities and
 * progress dialog held in fields, which the delete path relies on being set.
 */
package jallera.com.sms.Adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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
import com.google.android.material.bottomsheet.BottomSheetDialog;

import jallera.com.sms.Model.AttendanceModel;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;
import jallera.com.sms.utils.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceAdapterViewHolder> {
    private Context mContext;
    private List<AttendanceModel> attendanceModelList;
    /**
     * Set in onCreateViewHolder, not the constructor; each new holder replaces them, so
     * deleteAttendanceFromRecord uses the progress dialog built for the most recently created row.
     */
    Utilities utilities;
    View view;
    ProgressDialog dialog;
    AppSession appSession;

    public AttendanceAdapter(Context mContext, List<AttendanceModel> attendanceModelList) {
        this.mContext = mContext;
        this.attendanceModelList = attendanceModelList;
    }

    @NonNull
    @Override
    public AttendanceAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mContext).inflate(R.layout.attendance_layout, null);
        appSession = AppSession.getInstance(view.getContext());
        utilities = Utilities.getInstance(view.getContext());
        // Not cancelable by back press or outside touch, so it stays until the response or network
        // error handler dismisses it.
        dialog = new ProgressDialog(view.getContext());
        dialog.setMessage("Deleting attendance record...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return new AttendanceAdapterViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull AttendanceAdapterViewHolder holder, final int position) {
        // Captured as finals so the click listeners and the bottom sheet below use this binding's
        // values.
        final String attended = attendanceModelList.get(position).getAttended();
        final String subject = attendanceModelList.get(position).getSubject();
        final String date = attendanceModelList.get(position).getDate();
        final String term = attendanceModelList.get(position).getCurrent_term();
        final String class_name = attendanceModelList.get(position).getClass_level_name();
        final String teacher_name = attendanceModelList.get(position).getTeacher_name();
        final String academic_year = attendanceModelList.get(position).getAcademic_year();
        final String time = attendanceModelList.get(position).getTime();

        holder.subject_name.setText(subject);

        // Only the exact string "false" shows the close icon; any other non-null value, e.g.
        // "true", shows the check icon. attended must not be null.
        if (attended.equals("false")) {
            holder.attendance_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_close));
        } else {
            holder.attendance_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check_circle));
        }

        holder.attendance_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The status is read from the session on each tap, so it reflects the current
                // logged-in user without rebinding. Students and parents can only view; every
                // other status gets the action list.
                if (AppSession.getInstance(mContext).getUser().getStatus().equals("student") ||
                        AppSession.getInstance(mContext).getUser().getStatus().equals("parent")) {
                    showBottomSheetDialog(attended, subject, term, date, class_name, teacher_name, academic_year, time);
                } else {
                    // The indexes of these labels are the which values tested below: 0 views, 1
                    // deletes, and 2 (Cancel) matches neither branch, so the list dialog just
                    // closes.
                    CharSequence[] options = {"View", "Delete", "Cancel"};

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(attendanceModelList.get(position).getSubject());
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                showBottomSheetDialog(attended, subject, term, date, class_name, teacher_name, academic_year, time);

                            } else if (which == 1) {
                                AlertDialog.Builder deleteDialog = new AlertDialog.Builder(mContext);
                                deleteDialog.setMessage("Are you sure you want to delete this attendance record?");
                                deleteDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Passes the record's server id for the request and the
                                        // bound position for removing the row once the server
                                        // accepts.
                                        deleteAttendanceFromRecord(attendanceModelList.get(position).getId(),position);
                                    }
                                });
                                final AlertDialog alertDialog = deleteDialog.create();
                                // getButton returns the buttons only after the dialog has been
                                // shown, so the colors are applied in the show listener.
                                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @SuppressLint("ResourceAsColor")
                                    @Override
                                    public void onShow(DialogInterface arg) {
                                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                                    }
                                });
                                alertDialog.show();
                            }
                        }
                    });
                    builder.show();
                }
            }
        });

    }

    /**
     * Shows the progress dialog, then POSTs attendance_id as a form parameter and handles the
     * reply on the main thread. The reply is compared with the app's error string after trimming
     * quotes; a match shows the not-deleted message, anything else counts as success, removes the
     * list entry at position and shows the success message through the same dialogError helper. A
     * network failure dismisses the dialog and shows the network error message.
     */
    private void deleteAttendanceFromRecord(final int attendance_id, final int position) {
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sms-api.example/SMS/ApiController.php/deleteAttendance", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Strips one double quote at the start and one at the end, so a JSON-quoted
                    // reply "x" compares as x; quotes inside the text are kept.
                    String responseResult = response.replaceAll("^\"|\"$", "");

                    //check the request status
                    if (responseResult.equals(mContext.getResources().getString(R.string.error))) {
                        dialog.dismiss();
                        utilities.dialogError(mContext, mContext.getResources().getString(R.string.attendance_not_deleted));
                    } else {
                        dialog.dismiss();
                        // The list is changed in place through the reference given to the
                        // constructor, so whoever passed it in sees the entry gone too.
                        attendanceModelList.remove(position);
                        notifyDataSetChanged();
                        notifyItemChanged(position);
                        utilities.dialogError(mContext, mContext.getResources().getString(R.string.attendance_deleted_successfully));
                    }
                } catch (Exception e) {
                    // Exceptions while handling the reply are printed and not shown to the user.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    dialog.dismiss();
                    utilities.dialogError(mContext, mContext.getResources().getString(R.string.network_error));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends this map as the form-encoded POST body; the id goes as a decimal
                // string, e.g. 42 becomes "42".
                Map<String, String> params = new HashMap<>();
                params.put("attendance_id", String.valueOf(attendance_id));
                return params;
            }
        };
        // A fresh queue is made for each delete; once its request finishes, the listener clears
        // the cache and stops the queue so its threads end.
        final RequestQueue requestQueue = Volley.newRequestQueue(mContext);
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
    public int getItemCount() {
        return attendanceModelList.size();
    }

    /**
     * Caches the card's three views once per holder so binding does not search the layout again.
     */
    class AttendanceAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView subject_name;
        ImageView attendance_image;
        CardView attendance_cardview;

        public AttendanceAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            subject_name = itemView.findViewById(R.id.subject_name);
            attendance_image = itemView.findViewById(R.id.attendance_image);
            attendance_cardview = itemView.findViewById(R.id.attendance_cardview);
        }
    }

    //Attendance bottom sheet dialog
    @SuppressLint("SetTextI18n")
    private void showBottomSheetDialog(String attended, String subject, String term, String date,
                                       String class_name, String teacher_name, String academic_year, String time) {

        // Inflated anew on each call with a null parent, since the bottom sheet takes the view as
        // its content.
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_attendance_bottom_sheet,null);

        ImageView attendance_image;
        TextView subject_name, date_held, current_term, className, teacherName, academicYear, attendTime;
        attendance_image = view.findViewById(R.id.bottom_sheet_attendance_image);
        subject_name = view.findViewById(R.id.bottoms_sheet_subject);
        date_held = view.findViewById(R.id.bottom_sheet_date);
        current_term = view.findViewById(R.id.bottom_sheet_term);
        className = view.findViewById(R.id.bottom_sheet_class_name);
        teacherName = view.findViewById(R.id.bottom_sheet_teacher_name);
        academicYear = view.findViewById(R.id.bottom_sheet_academic_year);
        attendTime = view.findViewById(R.id.bottom_sheet_time);

        // Each label has three spaces before its value; a null value is appended as "null".
        attendTime.setText("Time:   "+time);
        academicYear.setText("Academic Year:   "+academic_year);
        teacherName.setText("Teacher:   "+teacher_name);
        className.setText("Class:   "+class_name);
        subject_name.setText("Subject:   " + subject);
        date_held.setText("Date:   " + date);
        current_term.setText("Term:   " + term);

        //set attendance image
        if (attended.equals("false")) {
            // Same rule as the card icon: only "false" shows the close icon.
            attendance_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_close));
        } else {
            attendance_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check_circle));
        }

        // A new sheet is created on every call from mContext, which has to be a context that can
        // host a dialog.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(mContext);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
    }

}
