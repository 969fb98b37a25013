/*
 * Lists students as rows with a name, a Status line and an avatar, and sends a tap to one of two
 * screens chosen by the from string given at construction. With from equal to characterscore a tap
 * opens StudentCharacterScore; any other value opens Attendance. Both screens receive the
 * student's real_id as text, read from the list at the tapped position. Avatars come from
 * Picasso's cache first and from the network on failure.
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
import jallera.com.sms.Activities.StudentCharacterScore;
import jallera.com.sms.Model.ShowFromUsers;
import jallera.com.sms.R;

import java.util.List;

public class StudentAttendanceAdapter extends RecyclerView.Adapter<StudentAttendanceAdapter.showUserFromAdapterViewHolder> {

    View view;
    private Context mContext;
    private List<ShowFromUsers> showFromUsersList;
    /**
     * Must be non-null, because onBindViewHolder calls from.equals on it.
     */
    String from;

    public StudentAttendanceAdapter(Context mContext, List<ShowFromUsers> showFromUsersList, String from){
        this.mContext = mContext;
        this.showFromUsersList = showFromUsersList;
        this.from = from;
    }

    @NonNull
    @Override
    public showUserFromAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        view = LayoutInflater.from(mContext).inflate(R.layout.all_users_display_layout, null);
        return new showUserFromAdapterViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull final showUserFromAdapterViewHolder holder, final int position) {

        // The full name is only displayed here; the character-score screen is given the surname
        // and last name without the first name.
        final String fullName = String.format("%s %s %s", showFromUsersList.get(position).getSurname(),
                showFromUsersList.get(position).getFirstname(),
                showFromUsersList.get(position).getLastname());
        final String user_status =  showFromUsersList.get(position).getUser_status();
        final String user_image = showFromUsersList.get(position).getUser_image();

        holder.user_name.setText(fullName);
        // The subtitle always shows the status, even for students, and is never hidden, so
        // recycled rows need no reset.
        holder.class_name.setText(String.format("Status: %s", user_status));
        holder.class_name.setVisibility(View.VISIBLE);

        // The cache-only load is tried first; on failure the callback reloads with the default
        // policy, which may use the network.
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

        // Only the exact lowercase string characterscore selects the score screen.
        if(from.equals("characterscore")){
            holder.user_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires an Activity context, and the transition call has to follow
                    // startActivity.
                    Activity mActivity = (Activity)mContext;
                    Intent intent = new Intent(mContext, StudentCharacterScore.class);
                    // real_id 42 is sent as "42". The item is read at click time using the
                    // bind-time position.
                    intent.putExtra("student_id", String.valueOf(showFromUsersList.get(position).getReal_id()));
                    intent.putExtra("student_name", showFromUsersList.get(position).getSurname() + " " +
                            showFromUsersList.get(position).getLastname());
                    mContext.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });
        }
        else{
            holder.user_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity mActivity = (Activity)mContext;
                    Intent intent = new Intent(mContext, Attendance.class);
                    // Attendance receives the same real_id, but under the key user_id.
                    intent.putExtra("user_id", String.valueOf(showFromUsersList.get(position).getReal_id()));
                    mContext.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });
        }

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
