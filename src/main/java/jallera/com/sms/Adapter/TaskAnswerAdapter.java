/*
 * Pages through students' answers to a task, one answer per page, and lets the viewer submit a
 * grade for each. instantiateItem builds a page showing the answer as rendered math or plain text,
 * plus the student's name, current score and submission time, and it loads the profile image and
 * wires the update button. gradeStudentTaskAnswer posts the task id, student id and score with
 * Volley, shows a progress dialog until a reply arrives, and then reports the outcome in a dialog
 * through Utilities. The page view itself is the key object, which isViewFromObject compares and
 * destroyItem removes.
 */
package jallera.com.sms.Adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import jallera.com.sms.Model.TaskAnswers;
import jallera.com.sms.R;
import jallera.com.sms.utils.Utilities;

import io.github.kexanie.library.MathView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskAnswerAdapter extends PagerAdapter {

  Context mContext;
  List<TaskAnswers> taskAnswersList;
  /**
   * Replaced on each instantiateItem call, so it holds the dialog built for the most recently
   * created page; gradeStudentTaskAnswer shows and dismisses whichever one is stored here.
   */
  ProgressDialog dialog;

  public TaskAnswerAdapter(Context mContext, List<TaskAnswers> taskAnswersList) {
    this.mContext = mContext;
    this.taskAnswersList = taskAnswersList;
  }

  @SuppressLint({"InflateParams", "SetTextI18n"})
  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The page is inflated without a root, and the finished view is attached to the container just
    // before it is returned.
    View view = inflater.inflate(R.layout.task_answer_layout, null);

    //Progress dialog
    dialog = new ProgressDialog(mContext);
    dialog.setMessage("Grading student...");
    // The dialog cannot be dismissed by the back key or an outside touch, so it stays up until one
    // of the request's listeners closes it.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);

    //Initialize views
    CircleImageView students_userprofile_image = view.findViewById(R.id.students_userprofile_image);
    TextView studentUsernameView = view.findViewById(R.id.student_username);
    TextView studentScoreView = view.findViewById(R.id.students_score);
    TextView taskAnswerTextView = view.findViewById(R.id.task_answer_textview);
    MathView mathViewTaskAnswer = view.findViewById(R.id.math_view_task_answer);
    TextView timeSubmittedView = view.findViewById(R.id.time_submitted);
    Button button = view.findViewById(R.id.btn_update);
    TextInputEditText input_student_task_grade = view.findViewById(R.id.input_student_task_grade);

    // An answer containing a backslash is treated as math markup and sent to the MathView. For
    // example, "\frac{1}{2}" is rendered there, while "twelve" goes to the plain text view, and
    // only the chosen view is made visible.
    if(taskAnswersList.get(position).getTask_answer().contains("\\")){
      mathViewTaskAnswer.setVisibility(View.VISIBLE);
      mathViewTaskAnswer.setText(taskAnswersList.get(position).getTask_answer());
    }else {
      taskAnswerTextView.setText(taskAnswersList.get(position).getTask_answer());
      taskAnswerTextView.setVisibility(View.VISIBLE);
    }

    studentUsernameView.setText(taskAnswersList.get(position).getStudent_name());
    studentScoreView.setText("Current Grade: "+taskAnswersList.get(position).getScore());
    // The grade field is pre-filled with the current score, so pressing the button without editing
    // submits the same score again.
    input_student_task_grade.setText(taskAnswersList.get(position).getScore());
    timeSubmittedView.setText("Time of submission: "+taskAnswersList.get(position).getTime_task_was_submitted());

    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A grade that is blank or exactly "0" after trimming shows the task_grade_required error
        // instead of sending. A value such as " 7 " is sent as "7", and any apostrophes are
        // removed first.
        if(!input_student_task_grade.getText().toString().trim().isEmpty()
            && !input_student_task_grade.getText().toString().trim().equals("0")){
          gradeStudentTaskAnswer(taskAnswersList.get(position).getStudent_id(),
              taskAnswersList.get(position).getTask_id(),
              input_student_task_grade.getText().toString().trim().replace("'", ""));
        }else
          Utilities.getInstance(mContext).dialogError(mContext,
              mContext.getResources().getString(R.string.task_grade_required));
      }
    });

    // The image is first tried from Picasso's cache only, without the network.
    Picasso.get().load(taskAnswersList.get(position).getStudent_image())
        .networkPolicy(NetworkPolicy.OFFLINE)
        .placeholder(R.drawable.background)
        .error(R.drawable.background)
        .into(students_userprofile_image, new Callback() {
          // Nothing more is needed on success, because the image is already in the view.
          @Override
          public void onSuccess() {

          }

          @Override
          public void onError(Exception e) {
            // When the cache-only load fails, this retries with the default network policy, and
            // the background drawable remains if this attempt fails too.
            Picasso.get().load(taskAnswersList.get(position).getStudent_image())
                .placeholder(R.drawable.background)
                .error(R.drawable.background)
                .into(students_userprofile_image);
          }
        });

    // The page view is added to the pager and returned as the key object for this position.
    container.addView(view);
    return view;
  }

  /**
   * Shows the dialog, then queues a POST whose form fields come from getParams; Volley delivers
   * the reply to these listeners on the main thread.
   */
  private void gradeStudentTaskAnswer(String student_id, int task_id, String score) {
    dialog.show();
    StringRequest stringRequest = new StringRequest(Request.Method.POST,
        "https://sms-backend.example/SMS/ApiController.php/gradeStudentTaskAnswer",
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            try {
              // Surrounding double quotes are stripped from the reply before it is compared with
              // the error string resource. A match counts as failure, and any other body counts as
              // success.
              if (response.replaceAll("^\"|\"$", "").equals(mContext.getResources().getString(R.string.error))) {
                dialog.dismiss();
                Utilities.getInstance(mContext).dialogError(mContext,
                    mContext.getResources().getString(R.string.could_not_grade_student));
              } else {
                // Success is reported through the same dialogError helper, using the
                // student_graded message.
                dialog.dismiss();
                Utilities.getInstance(mContext).dialogError(mContext,
                    mContext.getResources().getString(R.string.student_graded));
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        try {
          // Any Volley error, whether from the network or an HTTP status, closes the dialog and
          // shows the network_error message.
          dialog.dismiss();
          Utilities.getInstance(mContext).dialogError(mContext,
              mContext.getResources().getString(R.string.network_error));
        } catch (Exception e){
          e.printStackTrace();
        }
      }
    }){
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("task_id", String.valueOf(task_id));
        params.put("student_id", student_id);
        params.put("score", score);
        return params;
      }
    };

    // Each grading call creates its own queue.
    RequestQueue requestQueue = Volley.newRequestQueue(mContext);
    requestQueue.add(stringRequest);
    // Once this request finishes, with success or error, the queue's cache is cleared and the
    // queue is stopped.
    requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
      @Override
      public void onRequestFinished(Request<Object> request) {
        requestQueue.getCache().clear();
        requestQueue.stop();
      }
    });

  }

  @Override
  public int getCount() {
    // One page is shown per answer in the list.
    return taskAnswersList.size();
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
    return view == object;
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    // Removes the page view that instantiateItem returned as the key for this position.
    container.removeView((View) object);
  }
}
