/*
 * Collects one attendance record through a three-step screen and posts it to a server. Setup fills
 * read-only fields from the logged-in user in AppSession, then fires three independent POST
 * requests that load students, teachers and subjects into two RecyclerViews and a spinner. Ticks
 * in the two lists are kept in studentsMap and subjectMap, keyed by student real_id or subject
 * name, filled either at once by a select-all checkbox or row by row through the adapter
 * callbacks; the shared rowToggled flag keeps those two paths from undoing each other. Continue
 * buttons move from layout_one to layout_two to layout_three only when the current map is
 * non-empty, and the final button checks the text fields before uploading both maps with the form
 * values.
 */
package jallera.com.sms.Activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;

import jallera.com.sms.Adapter.SubjectsAdapter;
import jallera.com.sms.Adapter.UsersAttendanceAdapter;
import jallera.com.sms.Model.ShowFromUsers;
import jallera.com.sms.Model.SubjectModel;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;
import jallera.com.sms.utils.Utilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for both row adapters, so each tick in either list calls back into
 * onAttendanceSelected or onSubjectSelected here.
 */
public class AddAttendance extends AppCompatActivity implements UsersAttendanceAdapter.AttendanceListener, SubjectsAdapter.SubjectListener {

    Button btn_add_attendance;
    AppSession appSession;
    Toolbar toolbar;
    Utilities utilities;
    /**
     * Modal progress dialog for uploadAttendance; it cannot be dismissed by touch or back, so each
     * listener branch of the upload dismisses it itself.
     */
    ProgressDialog dialog;

    @SuppressLint("SimpleDateFormat")
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy");

    /**
     * Holds the date chosen in the date picker and seeds the picker's starting value, so it opens
     * on today until a date is picked.
     */
    final Calendar myCalender = Calendar.getInstance();
    /**
     * Same role as myCalender but for the time picker; only hour and minute are ever set on it.
     */
    final Calendar myTimeCalender = Calendar.getInstance();

    Spinner spinner, teacherSpinner, subjectSpinner;
    /**
     * spinnerArray holds the attended choices; teacherSpinnerArray collects one full-name string
     * per teacher from fetchAllTeachers.
     */
    private ArrayList<Object> spinnerArray, teacherSpinnerArray;
    private ArrayAdapter spinnerArrayAdapter, teacherSpinnerArrayAdapter;

    private ProgressBar users_loder;
    TextInputEditText input_subject, input_class_level, input_class_level_name, input_attended, input_date, input_time,
            input_teacher_name, input_academic_year, input_current_term;
    private TextView no_user_textview;
    private RecyclerView users_recyclerview;
    /**
     * Row data shared with UsersAttendanceAdapter and the select-all listener; fetchAllStudents
     * clears and refills this same list object.
     */
    List<ShowFromUsers> showFromUsersList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_attendance);

        // All view lookup, listeners and the three network loads happen in initFields.
        initFields();
    }

    @SuppressLint("SetTextI18n")
    private void initFields() {

        appSession = AppSession.getInstance(AddAttendance.this);
        utilities = Utilities.getInstance(AddAttendance.this);

        toolbar = findViewById(R.id.userhome_navigation_opener_include);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        // The up arrow appears because the toolbar was installed as the action bar; its tap
        // arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Mark Attendance");

        dialog = new ProgressDialog(AddAttendance.this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage("Recording attendance...");

        // Both maps exist before any list callback or continue button can run, so has, put, remove
        // and length never see a null map.
        studentsMap = new JSONObject();
        subjectMap = new JSONObject();

        input_subject = findViewById(R.id.input_subject);
        input_class_level = findViewById(R.id.input_class_level);
        input_attended = findViewById(R.id.input_attended);
        input_date = findViewById(R.id.input_date);
        input_time = findViewById(R.id.input_time);
        input_teacher_name = findViewById(R.id.input_teacher_name);
        input_class_level_name = findViewById(R.id.input_class_level_name);
        input_academic_year = findViewById(R.id.input_academic_year);
        input_current_term = findViewById(R.id.input_current_term);
        btn_add_attendance = findViewById(R.id.btn_add_attendance);
        teacherSpinner = findViewById(R.id.teacherSpinner);
        btn_continue = findViewById(R.id.btn_continue);
        subjectSpinner = findViewById(R.id.subjectSpinner);
        layout_two = findViewById(R.id.layout_two);
        layout_three = findViewById(R.id.layout_three);
        layout_one = findViewById(R.id.layout_one);
        spinner = findViewById(R.id.spinner);
        select_all_students_layout = findViewById(R.id.select_all_students_layout);
        select_all_students = findViewById(R.id.select_all_students);
        btn_subject_continue = findViewById(R.id.btn_subject_continue);
        select_all_subjects = findViewById(R.id.select_all_subjects);
        subjects_recyclerview = findViewById(R.id.subjects_recyclerview);

        // Current calendar year. Together with nextYear it forms the "Y/Y+1" academic year
        // label.
        int yr = Calendar.getInstance().get(Calendar.YEAR);

        // Created before the fetches so the adapters and the response handlers share one list
        // instance per kind.
        showFromUsersList = new ArrayList<>();
        subjectModelList = new ArrayList<>();

        users_recyclerview = findViewById(R.id.users_recyclerview);
        users_loder = findViewById(R.id.users_loder);
        no_user_textview = findViewById(R.id.no_user_textview);

        users_recyclerview.setHasFixedSize(true);
        LinearLayoutManager usersLayoutManager = new LinearLayoutManager(this);
        users_recyclerview.setLayoutManager(usersLayoutManager);

        subjects_recyclerview.setHasFixedSize(true);
        LinearLayoutManager subjectsLayoutManager = new LinearLayoutManager(this);
        subjects_recyclerview.setLayoutManager(subjectsLayoutManager);

        // Writes the picked date into myCalender and shows it via updateLabel; DatePicker's
        // monthOfYear is zero-based like Calendar.MONTH, so no offset is needed.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalender.set(Calendar.YEAR, year);
                myCalender.set(Calendar.MONTH, monthOfYear);
                myCalender.set(Calendar.DATE, dayOfMonth);
                updateLabel();
            }
        };

        // Stores hour and minute in myTimeCalender and refreshes input_time through
        // updateTimeLabel.
        final TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                myTimeCalender.set(Calendar.HOUR_OF_DAY, hourOfDay);
                myTimeCalender.set(Calendar.MINUTE, minute);
                updateTimeLabel();
            }
        };

        input_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the last picked date, read back from myCalender.
                new DatePickerDialog(AddAttendance.this, date, myCalender.get(Calendar.YEAR), myCalender.get(Calendar.MONTH), myCalender.get(Calendar.DATE)).show();
            }
        });

        input_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker itself runs in 24-hour mode, while updateTimeLabel writes the result
                // in 12-hour form with AM/PM.
                new TimePickerDialog(AddAttendance.this, time, myTimeCalender.get(Calendar.HOUR_OF_DAY), myTimeCalender.get(Calendar.MINUTE), true).show();
            }
        });

        // Position 0 is "Yes" and position 1 is "No"; the selection listener below depends on this
        // order.
        spinnerArray = new ArrayList<>();
        spinnerArray.add("Yes");
        spinnerArray.add("No");

        spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);

        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The spinner label is not uploaded; this maps position 0 to the text "true" and 1
                // to "false" in input_attended, which is what uploadAttendance sends as attended.
                if (position == 0) {
                    input_attended.setText("true");
                } else if (position == 1) {
                    input_attended.setText("false");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Date date2 = new Date();
        //Calendar instant of now
        Calendar cal = Calendar.getInstance();
        //Set the calendar time to the new date
        cal.setTime(date2);
        //Add one year to Date
        cal.add(Calendar.YEAR, 1);
        //Get your Date object after a year
        Date newDate = cal.getTime();
        // Reads back only the year of the date one year ahead; when yr is N this gives N+1, so the
        // label below becomes "N/N+1".
        int nextYear = Integer.parseInt(dateFormat.format(newDate));

        // These session values feed fields that isValid requires, so a user with an empty class
        // level or course cannot submit.
        input_class_level.setText(appSession.getUser().getClass_level_handling());
        input_class_level_name.setText(appSession.getUser().getClass_level_name_handling());
        input_academic_year.setText(yr + "/" + nextYear);
        // Teacher name starts as "surname firstname lastname" of the session user; a later teacher
        // spinner selection overwrites it.
        input_teacher_name.setText(String.format("%s %s %s", appSession.getUser().getSurname(),
                appSession.getUser().getFirstname(), appSession.getUser().getLastname()));
        input_subject.setText(appSession.getUser().getCourse_handling());
        // Term is set to a fixed label here rather than read from the session or the server.
        input_current_term.setText("2nd Term");

        btn_add_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isValid checks only the text fields; the student and subject picks were already
                // checked by the two continue buttons.
                if (isValid()) {
                    uploadAttendance();
                } else {
                    utilities.dialogError(AddAttendance.this, getResources().getString(R.string.all_fields_are_required));
                }
            }
        });

        // The three requests run independently on their own queues, so their responses may arrive
        // in any order; each handler touches only its own list and views.
        fetchAllStudents();
        fetchAllTeachers();
        fetchAllSubjects();

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // studentsMap.length() counts ticked students; with none ticked the screen stays
                // on the student step.
                if (studentsMap.length() == 0) {
                    utilities.dialogError(AddAttendance.this, "Please select at least one student!");
                } else {
                    // Hiding btn_continue as well keeps this step from being run again once the
                    // subject step is shown.
                    layout_one.setVisibility(View.GONE);
                    layout_two.setVisibility(View.VISIBLE);
                    btn_continue.setVisibility(View.GONE);
                }
            }
        });
        btn_subject_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same gate as the student step, using the number of subject names in subjectMap.
                if (subjectMap.length() == 0) {
                    utilities.dialogError(AddAttendance.this, "Please select at least one subject!");
                } else {
                    layout_two.setVisibility(View.GONE);
                    layout_three.setVisibility(View.VISIBLE);
                    btn_subject_continue.setVisibility(View.GONE);
                }
            }
        });

        // Assigned after fetchAllTeachers was called; this works because Volley delivers the
        // response on the main thread, which cannot happen until initFields has returned.
        teacherSpinnerArray = new ArrayList<>();
    }

    /**
     * Posts the user's id, handled class level and chat key, then shows either an empty-state text
     * or the student list with select-all and continue controls.
     */
    private void fetchAllStudents() {
        StringRequest request = new StringRequest(
                Request.Method.POST, "https://sms-portal.example/SMS/ApiController.php/getFellowStudents",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        try {

                            // Strips one leading and one trailing double quote, so a reply that is
                            // a quoted string can equal the R.string.error text; the array branch
                            // below still parses the original s.
                            String responseS = s.replaceAll("^\"|\"$", "");

                            if (responseS.equals(getResources().getString(R.string.error))) {
                                users_loder.setVisibility(View.GONE);
                                no_user_textview.setText(getResources().getString(R.string.no_user_found));
                                no_user_textview.setVisibility(View.VISIBLE);
                                users_recyclerview.setVisibility(View.GONE);
                            } else {
                                try {

                                    // Clearing keeps a repeated response from duplicating rows
                                    // while keeping the list object the adapters hold.
                                    showFromUsersList.clear();

                                    // A reply that is not a JSON array, or a row missing any key
                                    // read below, throws JSONException and ends in the catch that
                                    // shows the network error text.
                                    JSONArray array = new JSONArray(s);

                                    for (int i = 0; i < array.length(); i++) {

                                        int id = array.getJSONObject(i).getInt("id");
                                        // real_id, not id, is the key later stored in studentsMap
                                        // by both the select-all listener and
                                        // onAttendanceSelected.
                                        int real_id = array.getJSONObject(i).getInt("real_id");
                                        String surname = array.getJSONObject(i).getString("surname");
                                        String firstname = array.getJSONObject(i).getString("firstname");
                                        String lastname = array.getJSONObject(i).getString("lastname");
                                        String status = array.getJSONObject(i).getString("status");
                                        String user_image = array.getJSONObject(i).getString("user_image");
                                        String last_seen = array.getJSONObject(i).getString("last_seen");
                                        String firebase_token = array.getJSONObject(i).getString("firebase_token");
                                        String class_level_name = array.getJSONObject(i).getString("class_level_name");

                                        ShowFromUsers data = new ShowFromUsers(id, surname, firstname,
                                                lastname, status, user_image, class_level_name, last_seen, firebase_token, real_id);
                                        showFromUsersList.add(data); // Adding object in arraylist
                                    }

                                    // Attached only after the list is filled, so a select-all tick
                                    // covers the rows currently loaded.
                                    select_all_students.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            // A row change that unticks select-all keeps the
                                            // other picks and rows as they are.
                                            if (rowToggled) {
                                                return;
                                            }
                                            // Ticking select-all rebuilds the map from every
                                            // loaded row; rows with real_id 7 and 9 give
                                            // {"7":"7","9":"9"}.
                                            if (isChecked) {
                                                studentsMap = null;
                                                studentsMap = new JSONObject();

                                                for (int i = 0; i < showFromUsersList.size(); i++) {
                                                    try {
                                                        studentsMap.put(String.valueOf(showFromUsersList.get(i).getReal_id()), String.valueOf(showFromUsersList.get(i).getReal_id()));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            } else {
                                                // A user untick of select-all drops every pick, not
                                                // just the ones select-all added.
                                                studentsMap = null;
                                                studentsMap = new JSONObject();
                                            }

                                            // Notifying adapter about data changes
                                            // so that it will reload the content
                                            userAttendanceAdapter = new UsersAttendanceAdapter(AddAttendance.this, showFromUsersList, AddAttendance.this, isChecked);
                                            // A new adapter is built with isChecked so the rows
                                            // reflect the select-all state instead of their
                                            // earlier ticks.
                                            users_recyclerview.setAdapter(userAttendanceAdapter);
                                            userAttendanceAdapter.notifyDataSetChanged();
                                        }
                                    });

                                    // Select-all and continue are only revealed after a list was
                                    // parsed, so neither can act on an unloaded list.
                                    select_all_students_layout.setVisibility(View.VISIBLE);
                                    btn_continue.setVisibility(View.VISIBLE);
                                    users_loder.setVisibility(View.GONE);
                                    users_recyclerview.setVisibility(View.VISIBLE);
                                    no_user_textview.setVisibility(View.GONE);

                                    // Notifying adapter about data changes
                                    // so that it will reload the content
                                    userAttendanceAdapter = new UsersAttendanceAdapter(AddAttendance.this, showFromUsersList, AddAttendance.this, false);
                                    // Starts with no rows ticked, which matches the empty
                                    // studentsMap created in initFields on first load.
                                    users_recyclerview.setAdapter(userAttendanceAdapter);
                                    userAttendanceAdapter.notifyDataSetChanged();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    users_loder.setVisibility(View.GONE);
                                    no_user_textview.setText(getResources().getString(R.string.network_error));
                                    no_user_textview.setVisibility(View.VISIBLE);
                                    users_recyclerview.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        try {
                            // Any Volley failure shows the network error text in place of the
                            // list.
                            users_loder.setVisibility(View.GONE);
                            no_user_textview.setText(getResources().getString(R.string.network_error));
                            no_user_textview.setVisibility(View.VISIBLE);
                            users_recyclerview.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("child_id", String.valueOf(appSession.getUser().getId()));
                params.put("class_level", appSession.getUser().getClass_level_handling());
                params.put("user_id", String.valueOf(appSession.getUser().getUser_chat_unique_key()));

                return params;
            }
        };

        // Each fetch gets its own queue; the finished listener clears that queue's cache and stops
        // it once its single request completes.
        RequestQueue requestQueue = Volley.newRequestQueue(AddAttendance.this);
        requestQueue.add(request);

        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });

    }

    /**
     * Posts with no body parameters and turns each returned teacher into one entry of
     * teacherSpinner.
     */
    private void fetchAllTeachers() {

        StringRequest request = new StringRequest(
                Request.Method.POST, "https://sms-portal.example/SMS/ApiController.php/fetchAllTeachers",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        try {

                            String responseS = s.replaceAll("^\"|\"$", "");

                            if (responseS.equals(getResources().getString(R.string.error))) {
                                // A quoted error reply only shows a toast; the spinner and
                                // input_teacher_name keep their current content.
                                Toast.makeText(AddAttendance.this, "No teachers available!", Toast.LENGTH_SHORT).show();
                            } else {
                                try {

                                    JSONArray data_array = new JSONArray(s);

                                    for (int i = 0; i < data_array.length(); i++) {

                                        int id = data_array.getJSONObject(i).getInt("id");
                                        String surname = data_array.getJSONObject(i).getString("surname");
                                        String firstname = data_array.getJSONObject(i).getString("firstname");
                                        String lastname = data_array.getJSONObject(i).getString("lastname");

                                        // Joins the three name parts with single spaces, so
                                        // surname "A", firstname "B", lastname "C" gives "A B C".
                                        String Fullname = surname + " " + firstname + " " + lastname;
                                        teacherSpinnerArray.add(Fullname);
                                    }

                                    teacherSpinnerArrayAdapter = new ArrayAdapter<>(AddAttendance.this,
                                            android.R.layout.simple_spinner_dropdown_item, teacherSpinnerArray);
                                    // The adapter wraps teacherSpinnerArray itself, so the
                                    // position in the selection listener indexes that same list.
                                    teacherSpinner.setAdapter(teacherSpinnerArrayAdapter);

                                    teacherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @SuppressLint("SetTextI18n")
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            // A teacher selection replaces the session name that
                                            // initFields put into input_teacher_name.
                                            input_teacher_name.setText(teacherSpinnerArray.get(position).toString());
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    });

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        try {
                            // A network failure leaves the teacher field as it was and only shows
                            // a toast.
                            Toast.makeText(AddAttendance.this, "Could not fetch teachers!", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        RequestQueue requestQueue = Volley.newRequestQueue(AddAttendance.this);
        requestQueue.add(request);

        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });

    }

    UsersAttendanceAdapter userAttendanceAdapter;
    SubjectsAdapter subjectsAdapter;
    RecyclerView subjects_recyclerview;
    /**
     * Keys are student real_id strings; values are the same id, stored as a string by select-all
     * and as an int by a row tick.
     */
    JSONObject studentsMap;
    /**
     * Keyed and valued by subject name, so two subjects sharing a name fold into one entry.
     */
    JSONObject subjectMap;
    Button btn_continue, btn_subject_continue;
    /**
     * The three steps (students, subjects, then the form) shown in turn by the continue buttons.
     */
    LinearLayout layout_two, layout_three, layout_one;
    RelativeLayout select_all_students_layout;
    CheckBox select_all_students, select_all_subjects;
    /** True while a row's check change unticks a select-all box. */
    boolean rowToggled;
    /**
     * Row data shared with SubjectsAdapter and the subject select-all listener; refilled in place
     * on each response.
     */
    List<SubjectModel> subjectModelList;

    /**
     * Posts with no body parameters and fills subjects_recyclerview with one row per subject name.
     */
    private void fetchAllSubjects() {

        StringRequest request = new StringRequest(
                Request.Method.POST, "https://sms-portal.example/SMS/ApiController.php/fetchAllSubjects",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        try {

                            String responseS = s.replaceAll("^\"|\"$", "");

                            if (responseS.equals(getResources().getString(R.string.error))) {
                                Toast.makeText(AddAttendance.this, "No subjects available!", Toast.LENGTH_SHORT).show();
                            } else {
                                try {

                                    // Clearing keeps the list object the subject adapters hold
                                    // while dropping rows from any earlier response.
                                    subjectModelList.clear();

                                    JSONArray data_array = new JSONArray(s);

                                    for (int i = 0; i < data_array.length(); i++) {

                                        int id = data_array.getJSONObject(i).getInt("id");
                                        String subject_name = data_array.getJSONObject(i).getString("subject_name");

                                        // Only the name is kept; it is the key and the value used
                                        // in subjectMap.
                                        SubjectModel data = new SubjectModel(subject_name);
                                        subjectModelList.add(data);
                                    }

                                    // Same select-all logic as for students, but over
                                    // subjectModelList and subjectMap.
                                    select_all_subjects.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if (rowToggled) {
                                                return;
                                            }
                                            if (isChecked) {
                                                subjectMap = null;
                                                subjectMap = new JSONObject();

                                                for (int i = 0; i < subjectModelList.size(); i++) {
                                                    try {
                                                        // Names "Maths" and "Physics" give
                                                        // {"Maths":"Maths","Physics":"Physics"}.
                                                        subjectMap.put(subjectModelList.get(i).getSubject_name(), subjectModelList.get(i).getSubject_name());
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            } else {
                                                subjectMap = null;
                                                subjectMap = new JSONObject();
                                            }

                                            // Notifying adapter about data changes
                                            // so that it will reload the content
                                            subjectsAdapter = new SubjectsAdapter(AddAttendance.this, subjectModelList, AddAttendance.this, isChecked);
                                            subjects_recyclerview.setAdapter(subjectsAdapter);
                                            subjectsAdapter.notifyDataSetChanged();
                                        }
                                    });

                                    // Unlike the student list there is no empty-state view; on an
                                    // error reply the subject list simply stays hidden or empty.
                                    subjects_recyclerview.setVisibility(View.VISIBLE);

                                    // Notifying adapter about data changes
                                    // so that it will reload the content
                                    subjectsAdapter = new SubjectsAdapter(AddAttendance.this, subjectModelList, AddAttendance.this, false);
                                    subjects_recyclerview.setAdapter(subjectsAdapter);
                                    subjectsAdapter.notifyDataSetChanged();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        try {
                            // A failed subject load shows only a toast; the subject step then has
                            // no rows and its continue button keeps refusing.
                            Toast.makeText(AddAttendance.this, "Could not fetch subjects!", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        RequestQueue requestQueue = Volley.newRequestQueue(AddAttendance.this);
        requestQueue.add(request);

        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }

    /**
     * Called by UsersAttendanceAdapter when one row's tick changes; status true adds the student's
     * real_id to studentsMap, false removes it.
     */
    @Override
    public void onAttendanceSelected(ShowFromUsers user, int position, boolean status) {
        // Unticking select-all here must not clear the picks of the other rows.
        rowToggled = true;
        if (status) {
            // Any single-row change unticks select-all; that fires its listener, which returns at
            // once because rowToggled is set, so the other picks stay.
            select_all_students.setChecked(false);
            // If select-all already added this id, the existing entry is left as it is.
            if (!studentsMap.has(String.valueOf(user.getReal_id()))) {
                try {
                    studentsMap.put(String.valueOf(user.getReal_id()), user.getReal_id());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            select_all_students.setChecked(false);
            // Removing a key that is not present does nothing in org.json.
            studentsMap.remove(String.valueOf(user.getReal_id()));
        }
        // Reset so later taps on the select-all box itself run its full logic; the JSONException
        // catch above means this line is still reached.
        rowToggled = false;
    }

    /**
     * Subject twin of onAttendanceSelected, keyed by subject name, with the same rowToggled guard
     * around the select-all untick.
     */
    @Override
    public void onSubjectSelected(SubjectModel subject, int position, boolean status) {
        rowToggled = true;
        if (status) {
            select_all_subjects.setChecked(false);
            if (!subjectMap.has(String.valueOf(subject.getSubject_name()))) {
                try {
                    subjectMap.put(String.valueOf(subject.getSubject_name()), subject.getSubject_name());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            select_all_subjects.setChecked(false);
            subjectMap.remove(String.valueOf(subject.getSubject_name()));
        }
        rowToggled = false;
    }

    /**
     * Writes the picked time in 12-hour form; Locale.US keeps the AM/PM marker in English, so
     * 14:05 shows as "02:05 PM".
     */
    private void updateTimeLabel() {
        String myFormat = "hh:mm a";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        input_time.setText(sdf.format(myTimeCalender.getTime()));
    }

    /**
     * Writes the picked date as two-digit day, month and year; day 5 of month index 2 shows as
     * "05-03-" followed by the year's last two digits.
     */
    public void updateLabel() {
        String myFormat = "dd-MM-yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        input_date.setText(sdf.format(myCalender.getTime()));
    }

    /**
     * Shows the blocking dialog, posts both maps and all form fields, then clears the form on a
     * non-error reply.
     */
    private void uploadAttendance() {

        dialog.show();
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://sms-portal.example/SMS/ApiController.php/addAttendance",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        try {

                            // Same quote stripping as the fetches, so a quoted error reply is
                            // recognised.
                            String responseS = s.replaceAll("^\"|\"$", "");

                            if (responseS.equals(getResources().getString(R.string.error))) {
                                dialog.dismiss();
                                utilities.dialogError(AddAttendance.this, getResources().getString(R.string.attendance_not_recorded));
                            } else {
                                // Clearing all nine fields makes isValid fail until they are
                                // filled again, so the same form cannot be sent twice with one
                                // more tap.
                                input_subject.setText("");
                                input_class_level.setText("");
                                input_attended.setText("");
                                input_date.setText("");
                                input_time.setText("");
                                input_teacher_name.setText("");
                                input_class_level_name.setText("");
                                input_academic_year.setText("");
                                input_current_term.setText("");
                                dialog.dismiss();
                                // The success message is shown through the same dialog helper used
                                // for errors.
                                utilities.dialogError(AddAttendance.this, getResources().getString(R.string.attendance_recorded_successfully));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dialog.dismiss();
                        utilities.dialogError(AddAttendance.this, getResources().getString(R.string.network_error));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("subject_data", subjectMap.toString());
                params.put("class_level", input_class_level.getText().toString().trim().replace("'", ""));
                params.put("attended", input_attended.getText().toString().trim().replace("'", ""));
                params.put("date", input_date.getText().toString().trim().replace("'", ""));
                params.put("time", input_time.getText().toString().trim().replace("'", ""));
                params.put("teacher_name", input_teacher_name.getText().toString().trim().replace("'", ""));
                params.put("class_level_name", input_class_level_name.getText().toString().trim().replace("'", ""));
                params.put("academic_year", input_academic_year.getText().toString().trim().replace("'", ""));
                params.put("current_term", input_current_term.getText().toString().trim().replace("'", ""));
                params.put("student_data", studentsMap.toString());

                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(AddAttendance.this);
        requestQueue.add(request);

        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });

    }

    /**
     * True only when all nine fields hold text after trimming, so a field of only spaces counts as
     * empty; the selection maps are not checked here.
     */
    private boolean isValid() {
        return !input_subject.getText().toString().trim().isEmpty()
                && !input_class_level.getText().toString().trim().isEmpty()
                && !input_attended.getText().toString().trim().isEmpty()
                && !input_date.getText().toString().trim().isEmpty()
                && !input_time.getText().toString().trim().isEmpty()
                && !input_teacher_name.getText().toString().trim().isEmpty()
                && !input_class_level_name.getText().toString().trim().isEmpty()
                && !input_academic_year.getText().toString().trim().isEmpty()
                && !input_current_term.getText().toString().trim().isEmpty();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; the default handling is kept.
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow; it closes the screen with the reverse slide
        // animation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }

        // The super result is still returned for every item, including home.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back applies the same reverse slide animation as the up arrow.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
