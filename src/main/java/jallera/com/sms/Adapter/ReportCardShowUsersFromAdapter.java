/*
 * Lists users as rows, each with a full name, a line giving the class or the status, and a
 * circular profile image. Tapping a row opens ReportCardViewer for that user. The report card
 * title and id come from the constructor and are the same for every row. Each tap adds the tapped
 * user's real_id as the student id, along with the user's class level. Images load from Picasso's
 * cache first and are fetched from the network only if that fails.
 */
package jallera.com.sms.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import jallera.com.sms.Activities.ReportCardViewer;
import jallera.com.sms.Model.ShowFromUsers;
import jallera.com.sms.R;

import java.util.List;

public class ReportCardShowUsersFromAdapter extends RecyclerView.Adapter<ReportCardShowUsersFromAdapter.showUserFromAdapterViewHolder> {
    private List<ShowFromUsers> showFromUsersList;
    View view;
    private Context mContext;
    /**
     * Constructor value shared by all rows and passed on unchanged as the "title" extra on every
     * tap.
     */
    String title;
    /**
     * Also shared by all rows and passed on as the "report_card_id" extra, so every row opens the
     * same report card for a different student.
     */
    String report_card_id;

    public ReportCardShowUsersFromAdapter(Context mContext, List<ShowFromUsers> showFromUsersList,String title,String report_card_id) {
        this.mContext = mContext;
        this.showFromUsersList = showFromUsersList;
        this.title = title;
        this.report_card_id = report_card_id;
    }

    @NonNull
    @Override
    public ReportCardShowUsersFromAdapter.showUserFromAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Overwrites the shared view field on each call, so after this the field points only at
        // the newest row.
        view = LayoutInflater.from(mContext).inflate(R.layout.all_users_display_layout, null);
        return new ReportCardShowUsersFromAdapter.showUserFromAdapterViewHolder(view);
    }



    class showUserFromAdapterViewHolder extends RecyclerView.ViewHolder {
        CircleImageView user_image;
        TextView user_name, class_name;
        LinearLayout user_container;

        public showUserFromAdapterViewHolder(@NonNull View view) {
            super(view);
            user_image = view.findViewById(R.id.user_image);
            user_name = view.findViewById(R.id.user_name);
            class_name = view.findViewById(R.id.class_name);
            user_container = view.findViewById(R.id.user_container);
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull final ReportCardShowUsersFromAdapter.showUserFromAdapterViewHolder holder, final int position) {
        // Joins the three name parts with single spaces in surname-first order; for example,
        // surname Doe, first name Ann and last name Lee give "Doe Ann Lee". A null part prints as
        // "null".
        final String formatedName = String.format("%s %s %s",showFromUsersList.get(position).getSurname(),showFromUsersList.get(position).getFirstname(),showFromUsersList.get(position).getLastname());
        final String status = showFromUsersList.get(position).getUser_status();
        final String user_image = showFromUsersList.get(position).getUser_image();
        String id = String.valueOf(showFromUsersList.get(position).getId());
        // The user's real_id is passed on as the student_id extra.
        final String student_id = String.valueOf(showFromUsersList.get(position).getReal_id());
        String last_seen = showFromUsersList.get(position).getLast_seen();
        String firebase_token = showFromUsersList.get(position).getFirebase_token();

        holder.user_name.setText(formatedName);

        // For a status other than these three, class_name is hidden. A null status throws.
        if (status.equals("student")) {
            // For a student the line shows the class level name, for example "Class: Form 2" when
            // getClass_level_name returns "Form 2".
            holder.class_name.setText(String.format("Class: %s", showFromUsersList.get(position).getClass_level_name()));
            holder.class_name.setVisibility(View.VISIBLE);
        } else if (status.equals("teacher")) {
            // Teachers and parents get the same form with the status itself, for example "Status:
            // teacher".
            holder.class_name.setText(String.format("Status: %s", status));
            holder.class_name.setVisibility(View.VISIBLE);
        }else if (status.equals("parent")) {
            holder.class_name.setText(String.format("Status: %s", status));
            holder.class_name.setVisibility(View.VISIBLE);
        }else {
            holder.class_name.setVisibility(View.GONE);
        }

        // This first attempt reads only from Picasso's cache because of the OFFLINE policy; a miss
        // goes to onError.
        Picasso.get()
            .load(user_image)
            .networkPolicy(NetworkPolicy.OFFLINE)
            .placeholder(R.drawable.background)
            .error(R.drawable.background)
            .into(holder.user_image, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    // The retry drops the network policy so the image can be downloaded, keeping
                    // the same placeholder and error drawable.
                    Picasso.get()
                            .load(user_image).
                            placeholder(R.drawable.background)
                            .error(R.drawable.background)
                            .into(holder.user_image);
                }

            });

        holder.user_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ////////Class level
                final String class_level_id = String.valueOf(showFromUsersList.get(position).getClass_level());

                // The row's context must be an Activity for this cast and the transition call
                // below; any other context type throws.
                Activity activity = (Activity) holder.itemView.getContext();
                Intent i = new Intent(holder.itemView.getContext(), ReportCardViewer.class);
                i.putExtra("title",title);
                i.putExtra("student_id",student_id);
                i.putExtra("report_card_id",report_card_id);
                i.putExtra("class_level",class_level_id);

                holder.itemView.getContext().startActivity(i);
                // Must follow startActivity so that the slide animations replace the default
                // transition for this launch.
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);


            }
        });

    }

    @Override
    public int getItemCount() {
        // Size of the list given to the constructor, read each time RecyclerView asks.
        return showFromUsersList.size();
    }
}
