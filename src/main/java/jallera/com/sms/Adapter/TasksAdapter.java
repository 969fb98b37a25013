/*
 * Lists tasks as cards and supports filtering them by text through Filterable. tasksList keeps the
 * full set, while tasksListFiltered is what binding, item count and clicks read; both start as the
 * same list, and a finished filter replaces only the second. Each card shows the subject and
 * title, the number of questions, the teacher, the time and an open or closed status. Tapping a
 * card sends the shown task and its position to the listener, and the start-task section is hidden
 * when the session user's status is "teacher".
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

import jallera.com.sms.Model.Tasks;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;

import java.util.ArrayList;
import java.util.List;

public class TasksAdapter extends RecyclerView.Adapter<TasksAdapter.TasksAdapterViewHolder> implements Filterable {

  private Context mContext;
  private List<Tasks> tasksList;
  /**
   * Rows currently displayed; positions given to the listener index this list, not tasksList.
   */
  private List<Tasks> tasksListFiltered;
  View view;

  private TaskAdapterListener listener;

  public interface TaskAdapterListener{
    void onTaskSelected(Tasks task, int position);
  }

  public TasksAdapter(Context mContext, List<Tasks> tasksList, TaskAdapterListener listener) {
    this.mContext = mContext;
    this.tasksList = tasksList;
    this.listener = listener;
    // Both fields point to the same list object until a filter publishes a result.
    this.tasksListFiltered = tasksList;
  }

  @NonNull
  @Override
  public TasksAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // The card is inflated without a parent, so the RecyclerView does not supply layout parameters
    // for its root.
    view = LayoutInflater.from(mContext).inflate(R.layout.tasks_layout, null);
    return new TasksAdapter.TasksAdapterViewHolder(view);
  }

  @SuppressLint({"SimpleDateFormat", "SetTextI18n"})
  @Override
  public void onBindViewHolder(@NonNull final TasksAdapterViewHolder holder, final int position) {

    //Set task cardview data
    holder.task_subject_and_title.setText(tasksListFiltered.get(position).getSubject()+": "+tasksListFiltered.get(position).getTitle());
    // The question count is followed by " Tasks", so a value of 3 shows as "3 Tasks".
    holder.no_of_tasks.setText(tasksListFiltered.get(position).getNo_of_questions()+" Tasks");
    holder.teacher_name.setText("By: "+tasksListFiltered.get(position).getTeacher_name());
    holder.task_time.setText(tasksListFiltered.get(position).getTask_time());
    // Only the exact value "Yes" shows the task as closed; any other value shows it as open.
    if (tasksListFiltered.get(position).getIs_task_completed().equals("Yes")){
      holder.task_status.setText("Status: closed");
    } else {
      holder.task_status.setText("Status: open");
    }

    holder.task_cardview.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The task is read from the filtered list, so the position matches the row the user
        // tapped.
        listener.onTaskSelected(tasksListFiltered.get(position), position);
      }
    });

    // For teachers the start-task section is hidden; other users leave its visibility as it is.
    if (AppSession.getInstance(mContext).getUser().getStatus().equals("teacher")){
      holder.start_task_layout.setVisibility(View.GONE);
    }

  }

  @Override
  public int getItemCount() {
    // The count follows the filtered list, so it shrinks while a query is active.
    return tasksListFiltered.size();
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      protected FilterResults performFiltering(CharSequence charSequence) {
        String charString = charSequence.toString();
        // Runs on the filter's background thread, so the result stays local; publishResults sets
        // the field the adapter reads while drawing.
        List<Tasks> result;
        // An empty query brings back the full list object itself rather than a copy.
        if (charString.isEmpty()){
          result = tasksList;
        }else{
          List<Tasks> list = new ArrayList<>();
          for (Tasks row : tasksList){
            // Title and teacher name matching both ignore case.
            if (row.getTitle().toLowerCase().contains(charString.toLowerCase()) ||
              row.getTeacher_name().toLowerCase().contains(charString.toLowerCase())){
              list.add(row);
            }
          }
          // Holds a new list of the matches. For example, the query "mat" keeps a task titled
          // "Maths Quiz" and drops one titled "Essay" by a teacher whose name lacks "mat".
          result = list;
        }

        FilterResults filterResults = new FilterResults();
        filterResults.values = result;

        return filterResults;
      }

      @Override
      protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // Runs on the main thread after performFiltering, swapping in the result and redrawing
        // every row.
        tasksListFiltered = (ArrayList<Tasks>) filterResults.values;
        notifyDataSetChanged();
      }
    };
  }

  /**
   * Holds the card's views, looked up once per inflated card.
   */
  class TasksAdapterViewHolder extends RecyclerView.ViewHolder{
    TextView  task_subject_and_title, no_of_tasks, teacher_name, task_time, task_status;
    CardView task_cardview;
    RelativeLayout start_task_layout;

    public TasksAdapterViewHolder(@NonNull View itemView) {
      super(itemView);

      //Initialize views
      task_subject_and_title = itemView.findViewById(R.id.task_subject_and_title);
      no_of_tasks = itemView.findViewById(R.id.no_of_tasks);
      teacher_name = itemView.findViewById(R.id.teacher_name);
      task_time = itemView.findViewById(R.id.task_time);
      task_cardview = itemView.findViewById(R.id.task_cardview);
      task_status = itemView.findViewById(R.id.task_status);
      start_task_layout = itemView.findViewById(R.id.start_task_layout);
    }
  }

}
