/*
 * Lists users as rows of full name, a status-dependent subtitle and an avatar, and opens
 * ChatMessagingArea for the tapped user. onBindViewHolder reads every value from the ShowFromUsers
 * at the row's position, fills the holder, and captures those values for the click handler. The
 * click passes them as receiver_* extras plus last_seen and firebase_token. Avatars are looked up
 * in Picasso's local cache first and fetched over the network only when that fails.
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

import jallera.com.sms.Activities.ChatMessagingArea;
import jallera.com.sms.Model.ShowFromUsers;
import jallera.com.sms.R;

import java.util.List;

/**
 * Keeps the caller's list by reference and reads items by index on each bind.
 */
public class ShowUserFromAdapter  extends RecyclerView.Adapter<ShowUserFromAdapter.showUserFromAdapterViewHolder> {

    View view;
    private Context mContext;
    private List<ShowFromUsers> showFromUsersList;

    public ShowUserFromAdapter(Context mContext, List<ShowFromUsers> showFromUsersList){
        this.mContext = mContext;
        this.showFromUsersList = showFromUsersList;
    }

    @NonNull
    @Override
    public showUserFromAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // With a null parent, the row root's layout_* attributes are not applied against the
        // RecyclerView.
        view = LayoutInflater.from(mContext).inflate(R.layout.all_users_display_layout, null);
        return new showUserFromAdapterViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull final showUserFromAdapterViewHolder holder, final int position) {

        // The parts are joined by single spaces in surname-first order, so surname S, first F and
        // last L give "S F L". A null part prints as the word null.
        final String user_fullname = String.format("%s %s %s", showFromUsersList.get(position).getSurname(),
                showFromUsersList.get(position).getFirstname(),
                showFromUsersList.get(position).getLastname());
        // A null status throws on equals. A status other than the three below hides class_name.
        final String user_status =  showFromUsersList.get(position).getUser_status();
        final String user_image = showFromUsersList.get(position).getUser_image();
        final String user_id = String.valueOf(showFromUsersList.get(position).getId());
        final String last_seen = showFromUsersList.get(position).getLast_seen();
        final String firebase_token = showFromUsersList.get(position).getFirebase_token();

        holder.user_name.setText(user_fullname);

        // Students show their class level name; teachers and parents show their status word, for
        // example "Status: teacher".
        if(user_status.equals("student")){
            holder.class_name.setText(String.format("Class: %s", showFromUsersList.get(position).getClass_level_name()));
            holder.class_name.setVisibility(View.VISIBLE);
        }
        else if(user_status.equals("teacher")){
            holder.class_name.setText(String.format("Status: %s", user_status));
            holder.class_name.setVisibility(View.VISIBLE);
        }
        else if(user_status.equals("parent")){
            holder.class_name.setText(String.format("Status: %s", user_status));
            holder.class_name.setVisibility(View.VISIBLE);
        }
        else {
            // Rows are recycled, so this explicit GONE stops a row reused from a student from
            // keeping its old Class text.
            holder.class_name.setVisibility(View.GONE);
        }


        // OFFLINE limits Picasso to its cache. The error callback retries with the default policy
        // so a missing cached copy is fetched from the network, and the background drawable stands
        // in while it loads or if it fails.
        Picasso.get().load(user_image).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.background)
                .error(R.drawable.background).into(holder.user_image, new Callback() {
            @Override
            public void onSuccess() {

            }
            @Override
            public void onError(Exception e) {
                Picasso.get().load(user_image).placeholder(R.drawable.background).error(R.drawable.background).into(holder.user_image);
            }
        });

        holder.user_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the adapter to have been created with an Activity context.
                // overridePendingTransition must come right after startActivity.
                Activity mActivity = (Activity)mContext;
                Intent intent = new Intent(mContext, ChatMessagingArea.class);
                // The values captured at bind time are sent. receiver_id is the id field as text,
                // not real_id.
                intent.putExtra("receiver_name", user_fullname);
                intent.putExtra("receiver_status", user_status);
                intent.putExtra("receiver_image", user_image);
                intent.putExtra("receiver_id", user_id);
                intent.putExtra("last_seen", last_seen);
                intent.putExtra("firebase_token", firebase_token);
                mContext.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }





    @Override
    public int getItemCount() {
        // The row count follows the shared list's current size.
        return showFromUsersList.size();
    }



    class showUserFromAdapterViewHolder extends RecyclerView.ViewHolder{

        CircleImageView user_image;
        TextView user_name, class_name;
        LinearLayout user_container;

        public showUserFromAdapterViewHolder(@NonNull View itemView) {
            super(itemView);

            user_image =  itemView.findViewById(R.id.user_image);
            user_name =  itemView.findViewById(R.id.user_name);
            class_name =  itemView.findViewById(R.id.class_name);
            user_container =  itemView.findViewById(R.id.user_container);

        }
    }

}
