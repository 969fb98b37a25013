/*
 * Lists users for attendance, each row showing a full name, a role or class line and a checkbox.
 * Every box is set from one flag given at construction, and it is set again on each bind. After
 * that, each check change is reported to the listener with the user, its position and the new
 * state, so the caller keeps the attendance selection. The line under the name shows the class
 * level for students, the status for teachers and parents, and is hidden for any other status.
 */
package jallera.com.sms.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import jallera.com.sms.Model.ShowFromUsers;
import jallera.com.sms.R;

import java.util.List;

public class UsersAttendanceAdapter extends RecyclerView.Adapter<UsersAttendanceAdapter.UserFromAdapterViewHolder> {

    private Context mContext;
    private List<ShowFromUsers> showFromUsersList;
    View view;
    /**
     * Starting state for every row's checkbox, applied again on each bind; taps never change this
     * field.
     */
    boolean isStudentChecked;

    private UsersAttendanceAdapter.AttendanceListener listener;

    public UsersAttendanceAdapter(Context mContext, List<ShowFromUsers> showFromUsersList, AttendanceListener listener, boolean isStudentChecked) {
        this.mContext = mContext;
        this.showFromUsersList = showFromUsersList;
        this.listener = listener;
        this.isStudentChecked = isStudentChecked;
    }

    /**
     * Receives the new checked state as isChecked for each change made after binding.
     */
    public interface AttendanceListener{
        void onAttendanceSelected(ShowFromUsers showFromUsers, int position, boolean isChecked);
    }

    @NonNull
    @Override
    public UserFromAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the RecyclerView does not supply layout
        // parameters for its root.
        view = LayoutInflater.from(mContext).inflate(R.layout.users_display_layout, null);
        return new UsersAttendanceAdapter.UserFromAdapterViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull final UserFromAdapterViewHolder holder, final int position) {

        // Parts are joined as surname, firstname, lastname with single spaces, so "Doe", "Ann" and
        // "Lee" give "Doe Ann Lee"; a null part appears as "null".
        String fullName = String.format("%s %s %s",showFromUsersList.get(position).getSurname(),
                showFromUsersList.get(position).getFirstname(),
                showFromUsersList.get(position).getLastname());
        String user_status = showFromUsersList.get(position).getUser_status();

        //Set user name
        holder.user_name.setText(fullName);

        // A recycled holder's old listener is removed first, so setting the box does not fire it
        // for its earlier user.
        holder.checkbox.setOnCheckedChangeListener(null);
        // Because the state comes from this flag, a box the user toggled goes back to the flag's
        // value when its row is bound again.
        if(isStudentChecked){
            holder.checkbox.setChecked(true);
        }else {
            holder.checkbox.setChecked(false);
        }

        //Show the class for students and the status for teachers and parents
        if(user_status.equals("student")){
            // Students show their class level, for example "Class: Form 2".
            holder.class_name.setText(String.format("Class: %s", showFromUsersList.get(position).getClass_level_name()));
            holder.class_name.setVisibility(View.VISIBLE);
        }else if(user_status.equals("teacher")){
            holder.class_name.setText(String.format("Status: %s", user_status));
            holder.class_name.setVisibility(View.VISIBLE);
        }else if (user_status.equals("parent")){
            holder.class_name.setText(String.format("Status: %s", user_status));
            holder.class_name.setVisibility(View.VISIBLE);
        }else {
            // Every branch sets visibility, so a recycled row never keeps the line from the user
            // it showed before.
            holder.class_name.setVisibility(View.GONE);
        }

        holder.user_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Attaching the listener after the box is set keeps the reset from being reported, so only
        // later changes reach onAttendanceSelected.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                listener.onAttendanceSelected(showFromUsersList.get(position), position, b);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Every user in the list gets a row.
        return showFromUsersList.size();
    }

    /**
     * Holds the row's checkbox, text views and container, looked up once per inflated row.
     */
    class UserFromAdapterViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkbox;
        TextView  user_name, class_name;
        LinearLayout user_container;

        public UserFromAdapterViewHolder(@NonNull View itemView) {
            super(itemView);

            //Initialize views
            user_name = itemView.findViewById(R.id.user_name);
            class_name = itemView.findViewById(R.id.class_name);
            user_container = itemView.findViewById(R.id.user_container);
            checkbox = itemView.findViewById(R.id.checkbox);
        }
    }

}
