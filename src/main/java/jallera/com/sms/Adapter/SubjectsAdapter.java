/*
 * Shows subjects as rows, each with a name and a checkbox, and reports every check change to the
 * listener along with the subject and its position. The box state comes from one flag fixed at
 * construction and is applied again on every bind, not from anything stored per subject. The
 * caller therefore has to track which subjects are selected from the listener callbacks.
 */
package jallera.com.sms.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import jallera.com.sms.Model.SubjectModel;
import jallera.com.sms.R;

import java.util.List;

public class SubjectsAdapter extends RecyclerView.Adapter<SubjectsAdapter.SubjectAdapterViewHolder> {

    private Context mContext;
    private List<SubjectModel> subjectModelList;
    View view;
    /**
     * Starting state for every row's checkbox, applied on each bind; taps never change this field.
     */
    boolean isChecked;

    private SubjectsAdapter.SubjectListener listener;

    public SubjectsAdapter(Context mContext, List<SubjectModel> subjectModelList, SubjectListener listener, boolean isChecked) {
        this.mContext = mContext;
        this.subjectModelList = subjectModelList;
        this.listener = listener;
        this.isChecked = isChecked;
    }

    /**
     * Receives the new checked state as isChecked for each change made after binding.
     */
    public interface SubjectListener{
        void onSubjectSelected(SubjectModel subjectModel, int position, boolean isChecked);
    }

    @NonNull
    @Override
    public SubjectAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The card is inflated without a parent, so the RecyclerView does not supply layout
        // parameters for its root.
        view = LayoutInflater.from(mContext).inflate(R.layout.subjects_display_layout, null);
        return new SubjectsAdapter.SubjectAdapterViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull final SubjectAdapterViewHolder holder, final int position) {

        //Set subject name
        holder.subject_name.setText(subjectModelList.get(position).getSubject_name());

        // A recycled holder's old change listener is removed first, so setting the box does not
        // report the previous row's subject to the listener.
        holder.checkbox.setOnCheckedChangeListener(null);
        // Because the state is taken from this flag, a box the user toggled goes back to the
        // flag's value when its row is bound again after scrolling.
        if(isChecked){
            holder.checkbox.setChecked(true);
        }else {
            holder.checkbox.setChecked(false);
        }

        // Attaching the listener after the box is set keeps the reset from reaching
        // onSubjectSelected, so only later changes are reported. For example, with the flag false,
        // tapping a row sends that subject, its position and true.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                listener.onSubjectSelected(subjectModelList.get(position), position, b);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Every subject in the list gets a row.
        return subjectModelList.size();
    }

    /**
     * Holds the checkbox and name view looked up once per inflated row.
     */
    class SubjectAdapterViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkbox;
        TextView  subject_name;


        public SubjectAdapterViewHolder(@NonNull View itemView) {
            super(itemView);

            //Initialize views
            subject_name = itemView.findViewById(R.id.subject_name);
            checkbox = itemView.findViewById(R.id.checkbox);
        }

    }
}
