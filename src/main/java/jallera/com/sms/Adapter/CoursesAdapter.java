/*
 * Shows Course entries as clickable cards in a RecyclerView and filters them by a text query. Two
 * lists are kept: courseList is the full set and courseListFiltered is what is shown; binding,
 * counting and clicks all read courseListFiltered, which starts as the same list object and is
 * replaced whenever a filter publishes results. Clicking a card hands the course and its index in
 * the shown list to the CourseAdapterListener. A user whose session status is "teacher" sees the
 * start-course area hidden.
 */
package jallera.com.sms.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import jallera.com.sms.Model.Course;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;

import java.util.ArrayList;
import java.util.List;

public class CoursesAdapter extends RecyclerView.Adapter<CoursesAdapter.CoursesAdapterViewHolder> implements Filterable {

    private Context mContext;
    /**
     * courseList is the source every filter runs over and is never replaced here.
     */
    private List<Course> courseList;
    /**
     * courseListFiltered is what the RecyclerView shows; positions passed to onBindViewHolder
     * index into it.
     */
    private List<Course> courseListFiltered;
    private CourseAdapterListener listener;
    View view;

    public CoursesAdapter(Context mContext, List<Course> courseList, CourseAdapterListener listener){
        this.mContext = mContext;
        this.courseList = courseList;
        this.listener = listener;
        this.courseListFiltered = courseList;
    }

    @NonNull
    @Override
    public CoursesAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the item root's layout_* attributes are not applied; the
        // view field keeps only the last inflated item.
        view = LayoutInflater.from(mContext).inflate(R.layout.course_layout, null);

        return new CoursesAdapterViewHolder(view);
    }

    /**
     * Fills a card from the course at position in the shown list; the section count gets a suffix,
     * so 5 sections displays as "5 Sections".
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull CoursesAdapterViewHolder holder, int position) {

        holder.course_title.setText(courseListFiltered.get(position).getTitle());

        String noOfSections = courseListFiltered.get(position).getSections() + " Sections";

        holder.course_sections.setText(noOfSections);
        holder.teacher_name.setText("Instructor: " + courseListFiltered.get(position).getTeacher_name());
        holder.course_time.setText(courseListFiltered.get(position).getCourse_time());

        // When the session user's status is "teacher", the start-course layout is hidden.
        if(AppSession.getInstance(mContext).getUser().getStatus().equals("teacher")){
            holder.start_course_layout.setVisibility(View.GONE);
        }

        // The image is first read only from Picasso's cache; onError retries from the network into
        // the same holder image view.
        Picasso.get().load(courseListFiltered.get(position).getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.background).error(R.drawable.background).into(holder.course_image, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                Picasso.get().load(courseListFiltered.get(position).getImage()).placeholder(R.drawable.background).error(R.drawable.background).into(holder.course_image);
            }
        });

        holder.course_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time is the index into the shown list, so after a
                // filter it differs from the course's index in courseList.
                listener.onCourseSelected(courseListFiltered.get(position), position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return courseListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; performFiltering runs on a worker thread and
        // publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // An empty query brings back the full list object itself instead of a copy. The
                // result stays local on this worker thread; publishResults sets courseListFiltered.
                List<Course> result;
                if(charString.isEmpty()){
                    result = courseList;
                } else{
                    List<Course> filteredList = new ArrayList<>();

                    // Courses keep their courseList order; for example the query "ma" keeps a
                    // course titled "Maths" and one taught by "Amani", since "amani" contains
                    // "ma".
                    for(Course course : courseList){
                        // The title and teacher name matches both ignore case.
                        if(course.getTitle().toLowerCase().contains(charString.toLowerCase()) || course.getTeacher_name().toLowerCase().contains(charString.toLowerCase())){
                            filteredList.add(course);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // Replacing the shown list and calling notifyDataSetChanged rebinds every visible
                // row against the new results.
                courseListFiltered = (ArrayList<Course>) results.values;
                notifyDataSetChanged();
            }
        };    }

    public interface CourseAdapterListener{
        void onCourseSelected(Course course, int position);
    }

    /**
     * Views are looked up once per holder and reused for every row the holder later binds.
     */
    class CoursesAdapterViewHolder extends RecyclerView.ViewHolder{
       CircleImageView course_image;
       TextView course_title, course_sections, teacher_name, course_time;
       CardView course_cardview;
       RelativeLayout start_course_layout;

        public CoursesAdapterViewHolder(@NonNull View itemView) {
            super(itemView);

            course_image = itemView.findViewById(R.id.course_image);
            course_title = itemView.findViewById(R.id.course_title);
            course_sections = itemView.findViewById(R.id.course_sections);
            teacher_name = itemView.findViewById(R.id.teacher_name);
            course_time = itemView.findViewById(R.id.course_time);
            course_cardview = itemView.findViewById(R.id.course_cardview);
            start_course_layout = itemView.findViewById(R.id.start_course_layout);
        }

    }
}
