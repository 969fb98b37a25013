/*
 * Lists users with name, a status or class line and an avatar, and on tap opens the Attendance
 * screen for that user with their class level and real id. onCreateViewHolder inflates
 * all_users_display_layout, the holder caches its views, and onBindViewHolder fills them from the
 * list entry at the position and sets the click handler. The context must be an Activity, because
 * the click handler casts it to apply a slide transition after starting the screen.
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

import jallera.com.sms.Activities.Attendance;
import jallera.com.sms.Model.ShowFromUsers;
import jallera.com.sms.R;

import java.util.List;

public class AttendanceShowUserFromAdapter extends RecyclerView.Adapter<AttendanceShowUserFromAdapter.showUserFromAdapterViewHolder> {
    private Context mContext;
    private List<ShowFromUsers> showFromUsersList;
    /**
     * Holds the row from the latest onCreateViewHolder call; each new holder overwrites it.
     */
    View view;

    public AttendanceShowUserFromAdapter(Context mContext, List<ShowFromUsers> showFromUsersList) {
        this.mContext = mContext;
        this.showFromUsersList = showFromUsersList;
    }


    @NonNull
    @Override
    public showUserFromAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent; RecyclerView attaches the returned row itself.
        view = LayoutInflater.from(mContext).inflate(R.layout.all_users_display_layout,null);
        return new showUserFromAdapterViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull showUserFromAdapterViewHolder holder, final int position) {

        String surname = showFromUsersList.get(position).getSurname();
        String firstname = showFromUsersList.get(position).getFirstname();
        String lastname = showFromUsersList.get(position).getLastname();
        // Three name parts joined by single spaces, e.g. "A", "B" and "C" give "A B C"; a null
        // part appears as "null".
        String full_name = String.format("%s %s %s", surname, firstname, lastname);
        String user_status = showFromUsersList.get(position).getUser_status();
        final String user_image = showFromUsersList.get(position).getUser_image();
        String id = String.valueOf(showFromUsersList.get(position).getId());
        String last_seen = showFromUsersList.get(position).getLast_seen();
        String firebase_token = showFromUsersList.get(position).getFirebase_token();

        holder.user_name.setText(full_name);
        // user_status must not be null. Statuses other than these three hide class_name.
        if (user_status.equals("student")) {
            // Students show their class level name; teachers and parents below show their own
            // status, e.g. "Status: parent".
            holder.class_name.setText(String.format("Class: %s", showFromUsersList.get(position).getClass_level_name()));
            holder.class_name.setVisibility(View.VISIBLE);
        } else if(user_status.equals("teacher")) {
            holder.class_name.setText(String.format("Status: %s", user_status));
            holder.class_name.setVisibility(View.VISIBLE);
        }else if(user_status.equals("parent")){
            holder.class_name.setText(String.format("Status: %s", user_status));
            holder.class_name.setVisibility(View.VISIBLE);
        }else {
            holder.class_name.setVisibility(View.GONE);
        }

        // Tries Picasso's cache only first; onError loads again with the default policy so a
        // missing avatar can be fetched from the network, with the background drawable as
        // placeholder and on failure.
        Picasso.get().load(user_image).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.background)
                .error(R.drawable.background).into(holder.user_image, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                Picasso.get().load(user_image).placeholder(R.drawable.background).error(R.drawable.background)
                        .into(holder.user_image);
            }
        });

        holder.user_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext must be an Activity for this cast; the transition below is applied on
                // it.
                Activity activity = (Activity) mContext;
                Intent i = new Intent(mContext, Attendance.class);
                // Both values go as string extras, class_level from getClass_level and user_id
                // from getReal_id, read at the position captured when the row was bound.
                i.putExtra("class_level", String.valueOf(showFromUsersList.get(position).getClass_level()));
                i.putExtra("user_id", String.valueOf(showFromUsersList.get(position).getReal_id()));
                mContext.startActivity(i);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    @Override
    public int getItemCount() {
        return showFromUsersList.size();
    }

    /**
     * Finds the row's four views once per holder so each bind only sets their contents.
     */
    class showUserFromAdapterViewHolder extends RecyclerView.ViewHolder {
        CircleImageView user_image;
        TextView user_name;
        TextView class_name;
        LinearLayout user_container;

        public showUserFromAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            user_image = itemView.findViewById(R.id.user_image);
            user_name = itemView.findViewById(R.id.user_name);
            class_name = itemView.findViewById(R.id.class_name);
            user_container = itemView.findViewById(R.id.user_container);
        }
    }
}
