/*
 * Shows a list of users with a name, a photo and a class or status line, and on tap opens one of
 * three screens chosen by each item's key string. The fees key leads to BillingActivity, the
 * character-score key leads to StudentCharacterScore, and any other key leads to Certificate.
 * mContext must be an Activity, because the click handlers cast it to call
 * overridePendingTransition after starting the screen. There is no filtering; the count and every
 * bind read the constructor's list directly.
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

import jallera.com.sms.Activities.BillingActivity;
import jallera.com.sms.Activities.Certificate;
import jallera.com.sms.Activities.StudentCharacterScore;
import jallera.com.sms.Model.ShowFromUsers;
import jallera.com.sms.R;

import java.util.List;

public class CertificateShowUsersFromAdapter extends RecyclerView.Adapter<CertificateShowUsersFromAdapter.showUserFromAdapterViewHolder>{

    private Context mContext;
    private List<ShowFromUsers> showFromUsersList;
    /**
     * Holds the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    View view;


    public CertificateShowUsersFromAdapter(Context mContext, List<ShowFromUsers> showFromUsersList) {
        this.mContext = mContext;
        this.showFromUsersList = showFromUsersList;
    }

    @NonNull
    @Override
    public showUserFromAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The null parent means the root params in all_users_display_layout are not resolved
        // against the RecyclerView.
        view = LayoutInflater.from(mContext).inflate(R.layout.all_users_display_layout,null);
        return new showUserFromAdapterViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull final showUserFromAdapterViewHolder holder, int position) {
        // Joined as surname, first name, last name with single spaces, e.g. surname "Smith", first
        // "Ann", last "Lee" gives "Smith Ann Lee".
        final String user_full_name = String.format("%s %s %s", showFromUsersList.get(position).getSurname(), showFromUsersList.get(position).getFirstname(), showFromUsersList.get(position).getLastname());
        final String user_status = showFromUsersList.get(position).getUser_status();
        final String user_image = showFromUsersList.get(position).getUser_image();
        final String id =String.valueOf(showFromUsersList.get(position).getId());
        final String last_time =showFromUsersList.get(position).getLast_seen();
        final String firebase_key =showFromUsersList.get(position).getFirebase_token();

        holder.user_name.setText(user_full_name);

        // A status other than student, teacher or parent hides class_name, so a recycled row does
        // not still show the previous user's line.
        if (user_status.equals("student")){
            // Students show their class level name, while teachers and parents show their status
            // word instead.
            holder.class_name.setText(String.format("Class: %s", showFromUsersList.get(position).getClass_level_name()));
            holder.class_name.setVisibility(View.VISIBLE);
        }
        else if (user_status.equals("teacher")){
            holder.class_name.setText(String.format("Status: %s", user_status));
            holder.class_name.setVisibility(View.VISIBLE);
        }
        else if (user_status.equals("parent")){
            holder.class_name.setText(String.format("Status: %s", user_status));
            holder.class_name.setVisibility(View.VISIBLE);
        }
        else {
            holder.class_name.setVisibility(View.GONE);
        }

        // Tries Picasso's cache only first; onError retries without NetworkPolicy.OFFLINE so the
        // photo can be fetched, with the background drawable as placeholder and final fallback.
        Picasso.get().load(user_image).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.background)
                .error(R.drawable.background)
                .into(holder.user_image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        Picasso.get().load(user_image).placeholder(R.drawable.background)
                                .error(R.drawable.background)
                                .into(holder.user_image);
                    }
                });
        // Keys are matched as exact strings, case and spacing included. Each of the three branches
        // sets a listener, so a recycled row never keeps the previous user's handler.
        if (showFromUsersList.get(position).getKey().equals("Select whom to view fees")){
            holder.user_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Throws ClassCastException if the adapter was built with a Context that is
                    // not an Activity.
                    Activity activity = (Activity)mContext;
                    Intent intent = new Intent(mContext, BillingActivity.class);
                    // Intents pass getReal_id(), not getId(), which is only read into id and
                    // used nowhere.
                    intent.putExtra("student_id", String.valueOf(showFromUsersList.get(position).getReal_id()));
                    // Billing receives the full three-part name and the class level, while the
                    // other two screens get only surname and last name.
                    intent.putExtra("student_name", showFromUsersList.get(position).getSurname()+" "+ showFromUsersList.get(position).getFirstname() + " "+showFromUsersList.get(position).getLastname());
                    intent.putExtra("class_level", String.valueOf(showFromUsersList.get(position).getClass_level()));
                    mContext.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });
        }
        else if (showFromUsersList.get(position).getKey().equals("Select whom to view character Score")){
            holder.user_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = (Activity)mContext;
                    Intent intent = new Intent(mContext, StudentCharacterScore.class);
                    intent.putExtra("student_id", String.valueOf(showFromUsersList.get(position).getReal_id()));
                    intent.putExtra("student_name", showFromUsersList.get(position).getSurname() + " "+showFromUsersList.get(position).getLastname());
                    mContext.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });
        }
        else {
            holder.user_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = (Activity)mContext;
                    Intent intent = new Intent(mContext, Certificate.class);
                    // Certificate receives a fixed "viewfor" value of "child", plus the chosen
                    // user's name and id as strings.
                    intent.putExtra("viewfor", "child");
                    intent.putExtra("username", showFromUsersList.get(position).getSurname()+" "+showFromUsersList.get(position).getLastname());
                    intent.putExtra("user_id", String.valueOf(showFromUsersList.get(position).getReal_id()));
                    mContext.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Has no filtered copy, so the count follows the constructor's list.
        return showFromUsersList.size();
    }

    /**
     * Holds the four views of all_users_display_layout; user_container is the tap target for the
     * whole row.
     */
    class showUserFromAdapterViewHolder extends RecyclerView.ViewHolder{
        CircleImageView user_image;
        LinearLayout user_container;
        TextView user_name, class_name;

        public showUserFromAdapterViewHolder(@NonNull View itemView) {
            super(itemView);

            user_image = itemView.findViewById(R.id.user_image);
            user_name = itemView.findViewById(R.id.user_name);
            class_name = itemView.findViewById(R.id.class_name);
            user_container = itemView.findViewById(R.id.user_container);
        }
    }
}
