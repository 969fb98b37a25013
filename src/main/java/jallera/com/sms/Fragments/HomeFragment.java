/*
 * Builds the home screen: a slider of remote images at the top and a grid of cards whose click
 * handlers depend on the logged-in user's role ("teacher", "parent" or "student") from AppSession.
 * onCreateView sets up the toolbar and drawer toggle, starts the slider request and then calls
 * initFields, which hides one layout row per role and attaches the card handlers. Timetable work
 * is a chain: showTimeTable fetches it, showTimeTableDialog offers download, update or delete, and
 * an upload runs permission request, gallery picker, onActivityResult, background compression,
 * Base64 encoding, uploadImg and finally updateTimetable. Parents pick a child in one shared popup
 * whose list is filled by one of three fetch methods, chosen by the caption text. Each network
 * call posts form fields through Volley on a new RequestQueue and treats a body equal to the
 * R.string.error text, once surrounding quotes are stripped, as a failure.
 */
package jallera.com.sms.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.smarteist.autoimageslider.IndicatorAnimations;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import jallera.com.sms.Activities.Achievements;
import jallera.com.sms.Activities.Attendance;
import jallera.com.sms.Activities.Classes;
import jallera.com.sms.Activities.Library;
import jallera.com.sms.Activities.SMS;
import jallera.com.sms.Activities.StudentsAttendace;
import jallera.com.sms.Adapter.AchievementsShowUserFromAdapter;
import jallera.com.sms.Adapter.AttendanceShowUserFromAdapter;
import jallera.com.sms.Adapter.LocationShowUserFromAdapter;
import jallera.com.sms.Adapter.SliderAdapter;
import jallera.com.sms.Api.LocationTrack;
import jallera.com.sms.Model.ShowFromUsers;
import jallera.com.sms.Model.Slider;
import jallera.com.sms.R;
import jallera.com.sms.core.ImageCompressTask;
import jallera.com.sms.listeners.IImageCompressTaskListener;
import jallera.com.sms.utils.AppSession;
import jallera.com.sms.utils.UpdateOnlineStatus;
import jallera.com.sms.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all screen state in fields, so callbacks that run after a request finishes can reach the
 * views; the ProgressDialog in `dialog` is replaced by each timetable fetch or upload and is
 * dismissed by whichever callback ends that chain.
 */
public class HomeFragment extends Fragment {


    DrawerLayout drawerLayout;
    /**
     * Built from the drawer layout inside this fragment's own view and only consulted in
     * onOptionsItemSelected, where it handles the toolbar's home button.
     */
    ActionBarDrawerToggle actionBarDrawerToggle;

    /**
     * Which of these cards get click listeners depends on the user's role; classes_cardview and
     * library_cardview get one for every role.
     */
    CardView classes_cardview, timetable_cardview, library_cardview, attendance_cardview, achievements_cardview, location_cardview;


    //users from adapter
    Dialog selectPersonToChatPopupDialog;
    /**
     * Views of the child-picker popup, looked up once in initFields and reused on every opening of
     * selectPersonToChatPopupDialog.
     */
    RecyclerView users_recyclerview;
    Button btn_cancel;
    ProgressBar users_loder;
    TextView no_user_textview, select_person_textview;

    LocationManager locationManager;
    /**
     * Created in onCreateView and stopped in onDestroy; only the student location card reads
     * coordinates from it.
     */
    LocationTrack locationTrack;


    /**
     * Rows of cards: layout_one is hidden for parents and layout_three for teachers, so each role
     * sees a different grid.
     */
    LinearLayout layout_one, layout_three;
    /**
     * One list shared by all three fetch methods; each clears and refills it before wrapping it in
     * a new adapter, so the popup shows whichever response arrived last.
     */
    List<ShowFromUsers> showFromUsersList;
    /**
     * Three adapters over the same list; the caption passed to showSelectStudentPopupDialog
     * decides which one is created and set on users_recyclerview.
     */
    LocationShowUserFromAdapter locationShowUserFromAdapter;
    AchievementsShowUserFromAdapter achievementsShowUserFromAdapter;
    AttendanceShowUserFromAdapter attendanceShowUserFromAdapter;

    /**
     * getUser().getStatus() is compared with equals against fixed strings throughout the fragment;
     * a status that matches none of the three roles leaves only the classes and library cards with
     * handlers.
     */
    AppSession appSession;
    UpdateOnlineStatus updateOnlineStatus;
    Toolbar mToolbar;
    SliderView sliderView;
    ProgressBar slider_loader;
    TextView no_slider_textview;
    Button refresh_slider_btn;
    //progress for timetable requests
    ProgressDialog dialog;
    Utilities utilities;
    /**
     * Set to "upload" or "update" before the permission request and read much later, when
     * updateTimeTable builds its form fields as "key", so it must be assigned before the picker
     * chain starts.
     */
    String time_table_upload_type;
    /**
     * A single worker thread, so image compression tasks run one at a time in the order they were
     * submitted.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(1);
    private ImageCompressTask imageCompressTask;
    /**
     * Request code for the gallery chooser; onActivityResult ignores any result whose code
     * differs.
     */
    static final int gallery_Pic = 1999;

    String userstatus;

    /**
     * Runs the setup in a fixed order: toolbar and action bar first, then the slider views, then
     * the slider request, then the cards, and returns the inflated view to the fragment manager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Without this the fragment's onOptionsItemSelected would not receive the toolbar home
        // click that the drawer toggle handles.
        setHasOptionsMenu(true);
        utilities = Utilities.getInstance(getContext());
        appSession = AppSession.getInstance(getContext());
        updateOnlineStatus = UpdateOnlineStatus.getInstance(getContext());
        locationTrack = new LocationTrack(getContext());

        // The toolbar becomes the host activity's action bar; the casts below require the host to
        // be an AppCompatActivity, and getSupportActionBar returns this toolbar only after
        // setSupportActionBar.
        mToolbar = view.findViewById(R.id.userhome_navigation_opener_include);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Home");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_sort);


        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);

        // The slider loader, text and refresh button are looked up before initSlider runs, because
        // its response callbacks change their visibility.
        slider_loader = view.findViewById(R.id.slider_loder);


        drawerLayout = view.findViewById(R.id.drawer_layout);
        // The string resources are the accessibility descriptions for the open and closed drawer
        // states.
        actionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.drawer_open, R.string.drawer_close);

        // initSlider's success path shows sliderView and its retry path hides it, so this field
        // must be set before the request is sent.
        sliderView = view.findViewById(R.id.imageSlider);
        no_slider_textview = view.findViewById(R.id.no_slider_textview);
        refresh_slider_btn = view.findViewById(R.id.refresh_slider_btn);


        //intialize slider
        initSlider();

        //initialize all the fields
        initFields(view);

        return view;


    }

    /**
     * Reads the cards and popup views, builds the popup once, then attaches handlers by role; the
     * two handlers after the role branches apply to every role.
     */
    private void initFields(View view) {

        userstatus = appSession.getUser().getStatus();

        classes_cardview = view.findViewById(R.id.classes_cardview);
        timetable_cardview = view.findViewById(R.id.timetable_cardview);
        library_cardview = view.findViewById(R.id.library_cardview);
        attendance_cardview = view.findViewById(R.id.attendance_cardview);
        achievements_cardview = view.findViewById(R.id.achievements_cardview);
        location_cardview = view.findViewById(R.id.location_cardview);

        layout_one = view.findViewById(R.id.layout_one);
        layout_three = view.findViewById(R.id.layout_three);


        //users chat lists
        selectPersonToChatPopupDialog = new Dialog(getActivity());
        selectPersonToChatPopupDialog.setContentView(R.layout.chat_with_who_list_layout);
        btn_cancel = selectPersonToChatPopupDialog.findViewById(R.id.btn_cancel);
        users_recyclerview = selectPersonToChatPopupDialog.findViewById(R.id.users_recyclerview);
        users_loder = selectPersonToChatPopupDialog.findViewById(R.id.users_loder);
        no_user_textview = selectPersonToChatPopupDialog.findViewById(R.id.no_user_textview);
        select_person_textview = selectPersonToChatPopupDialog.findViewById(R.id.select_person_textview);
        showFromUsersList = new ArrayList<>();
        // setHasFixedSize tells the RecyclerView that its size does not depend on adapter content,
        // so a list change does not force a full relayout.
        users_recyclerview.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        users_recyclerview.setLayoutManager(layoutManager);

        // Teachers see attendance and timetable cards for the class they handle; the third row is
        // hidden and the location and achievements cards get no handler here.
        if (appSession.getUser().getStatus().equals("teacher")) {
            layout_three.setVisibility(View.GONE);
            attendance_cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the teacher's attendance screen for students.
                    startActivity(new Intent(getContext(),
                            StudentsAttendace.class));

                    // Called right after startActivity so the slide-in animation applies to the
                    // transition that was just started; the same pair follows every card launch in
                    // this file.
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });


            timetable_cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Teachers fetch the timetable of the class level they handle, not a class
                    // level of their own, which lets them upload or change it.
                    showTimeTable(appSession.getUser().getClass_level_handling());
                }
            });

        } else if (appSession.getUser().getStatus().equals("parent")) {
            // Parents lose the first row; their location, achievements and attendance cards all
            // open the child picker with the endpoint "getParentsChildren".
            layout_one.setVisibility(View.GONE);

            // The caption doubles as a selector: showSelectStudentPopupDialog compares it with
            // this exact literal to choose fetchUsersForLocation, so both strings must change
            // together.
            location_cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //show students list dialog
                    showSelectStudentPopupDialog(
                            "getParentsChildren", "Select whom to view location");


                }
            });

            // Same endpoint as the location card; the caption literal sends the request to
            // fetchUsersForAchievements and its adapter.
            achievements_cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //show students list dialog
                    showSelectStudentPopupDialog(
                            "getParentsChildren", "Select whom to view achievements");
                }
            });
            // This caption comes from resources and matches neither literal checked in
            // showSelectStudentPopupDialog, so it falls through to fetchUsers and the attendance
            // adapter.
            attendance_cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //show students list dialog
                    showSelectStudentPopupDialog(
                            "getParentsChildren", getResources().getString(R.string.select_whom_to_view_attendance));
                }
            });


        } else if (appSession.getUser().getStatus().equals("student")) {


            // Students open their own attendance screen directly, with no child picker in between.
            attendance_cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getContext(),
                            Attendance.class));

                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });

            timetable_cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Students fetch the timetable of their own class level; in
                    // showTimeTableDialog they only get the download button.
                    showTimeTable(appSession.getUser().getClass_level());

                }
            });
            location_cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // When LocationTrack reports it cannot get a location, the settings prompt is
                    // shown instead of opening the map.
                    if (locationTrack.canGetLocation()) {

                        Double longitude = locationTrack.getLongitude();
                        Double latitude = locationTrack.getLatitude();

                        Intent intent = new Intent(getContext(),
                                LocationMap.class);
                        // Coordinates travel as decimal strings under "longitude" and "latitude",
                        // so LocationMap has to parse them back into numbers.
                        intent.putExtra("longitude", String.valueOf(longitude));
                        intent.putExtra("latitude", String.valueOf(latitude));


                        startActivity(intent);

                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);

                    } else {
                        locationTrack.showSettingsAlert();
                    }
                }
            });
            achievements_cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getContext(),
                            Achievements.class));

                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });
        }


        // Attached for every role after the role branches, so the classes screen opens the same
        // way for teachers, parents and students.
        classes_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(),
                        Classes.class));

                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        // Like the classes card, the library card does not depend on the user's role.
        library_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(),
                        Library.class));

                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });


    }

    //show time tables
    private void showTimeTable(String class_level) {
        // The progress dialog is kept in the shared field so the Volley callbacks can dismiss it;
        // it cannot be cancelled, so the user waits until the request ends.
        dialog = new ProgressDialog(getContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage("Fetching Timetable...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Posts class_level; the body is either the error text, possibly wrapped in JSON quotes,
        // or a JSON object describing one timetable.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.school-portal.example/SMS/ApiController.php/getTimeTable",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            // The regex removes one leading and one trailing double quote, so if
                            // the error resource reads X, both the body X and the body "X" count
                            // as an error.
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {

                                // The progress dialog is dismissed first so the message dialog
                                // that follows is not shown beneath it.
                                dialog.dismiss();

                                // With no timetable, students only get a message, while teachers
                                // get a choice to upload one.
                                if (appSession.getUser().getStatus().equals("student")) {
                                    utilities.dialogError(
                                            getContext(), getResources().getString(R.string.no_time_table_yet)
                                    );
                                } else if (appSession.getUser().getStatus().equals("teacher")) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                                    alertDialog.setMessage(getResources().getString(R.string.no_time_table_yet))
                                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            })
                                            .setPositiveButton("UPLOAD", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Marks the chain as a first upload; updateTimeTable
                                                    // later sends this value as "key".
                                                    time_table_upload_type = "upload";
                                                    requestTimeTablePermission();
                                                }
                                            });

                                    final AlertDialog alert = alertDialog.create();
                                    // Button colours are set in the show listener because the
                                    // dialog's buttons can be fetched with getButton only once it
                                    // is showing.
                                    alert.setOnShowListener(new DialogInterface.OnShowListener() {
                                        @SuppressLint("ResourceAsColor")
                                        @Override
                                        public void onShow(DialogInterface arg0) {
                                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(alert.getContext(), R.color.colorPrimary));
                                            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(alert.getContext(), R.color.colorPrimary));
                                        }
                                    });
                                    alert.show();
                                }
                            } else {
                                try {
                                    // Expects an object with id, image, class_level and
                                    // class_level_name.
                                    JSONObject jsonObject = new JSONObject(response);

                                    // The id and class_level values are not kept, but getInt still
                                    // throws JSONException when the key is missing or not numeric,
                                    // which skips showTimeTableDialog.
                                    jsonObject.getInt("id");
                                    String image = jsonObject.getString("image");
                                    jsonObject.getInt("class_level");
                                    String class_level_name = jsonObject.getString("class_level_name");

                                    showTimeTableDialog(image, class_level_name);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // JSONException is caught just above, so the progress dialog is
                                // dismissed whether or not parsing succeeded.
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failure: a generic error dialog, then the progress dialog is
                // dismissed.
                try {
                    utilities.dialogError(
                            getContext(), getResources().getString(R.string.error_message)
                    );
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // class_level is already a String, so String.valueOf only changes a null into the
                // text "null".
                map.put("class_level", String.valueOf(class_level));
                return map;

            }
        };

        // Each request gets its own queue; the finished listener clears its cache and stops it
        // once this single request is done, so the queue is never reused.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());

        requestQueue.add(stringRequest);
        //Clear Cache
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }

    /**
     * Shows the timetable image in a dialog whose footer button acts by role: students download,
     * teachers get a menu of actions.
     */
    @SuppressLint("SetTextI18n")
    private void showTimeTableDialog(String image, String class_level_name) {
        final View mView = LayoutInflater.from(getContext()).inflate(R.layout.timetable_dialog, null);

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setView(mView);
        final AlertDialog alert = alertDialog.create();

        final ImageView timetable_image = mView.findViewById(R.id.timetable_image);
        final Button footer_btn = mView.findViewById(R.id.btn_download_timetable);
        final TextView timetable_for = mView.findViewById(R.id.timetable_for);

        // The heading joins the localized prefix and the class name with a space, for example
        // prefix P and class name "Form 2" give "P Form 2".
        timetable_for.setText(getResources().getString(R.string.time_table_for) + " " + class_level_name);

        // The first load uses NetworkPolicy.OFFLINE, so Picasso serves it only from its cache;
        // onError then loads the same URL with the normal policy.
        Picasso.get().load(image)
                .networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.background).error(R.drawable.background).into(timetable_image, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                Picasso.get().load(image)
                        .placeholder(R.drawable.background)
                        .error(R.drawable.background)
                        .into(timetable_image);
            }
        });

        // The footer keeps its layout text for students; for teachers it is relabelled "ACTION"
        // and opens an options list.
        if (appSession.getUser().getStatus().equals("student")) {
            footer_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadTimetable(image, class_level_name);
                    alert.dismiss();
                }
            });
        } else if (appSession.getUser().getStatus().equals("teacher")) {
            footer_btn.setText("ACTION");
            footer_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The item index picks the action: 0 downloads, 1 starts a replacement upload,
                    // 2 deletes, and 3 ("Cancel") matches no branch, so only the list closes and
                    // the timetable dialog stays open.
                    final CharSequence[] items = {"Download", "Update", "Delete", "Cancel"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Timetable Options");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (i == 0) {
                                // The timetable dialog is closed after the download is enqueued,
                                // since DownloadManager keeps working without it.
                                downloadTimetable(image, class_level_name);
                                alert.dismiss();
                            } else if (i == 1) {
                                alert.dismiss();
                                // "update" is stored before the permission request so
                                // updateTimeTable sends it as "key" once the new image has been
                                // uploaded.
                                time_table_upload_type = "update";
                                requestTimeTablePermission();

                            } else if (i == 2) {
                                alert.dismiss();
                                // The timetable dialog is closed before deleteTimetable shows its
                                // own progress dialog.
                                deleteTimetable();
                            }
                        }
                    });
                    builder.show();


                }
            });
        }


        alert.show();

    }

    //select image from gallery
    private void selectTimetableFromGallery() {
        Intent galleryIntent = new Intent();
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(galleryIntent, "Select image"), gallery_Pic);
    }

    /**
     * Encodes the bitmap as JPEG at quality 100, then as Base64 with the DEFAULT flag, which
     * inserts line breaks, and passes the text straight to timetableImageUpload.
     */
    public void toStringImage(Bitmap bitmapPicture) {
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        bitmapPicture.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream);
        byte[] imageBytes = byteArrayBitmapStream.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        timetableImageUpload(encodedImage);
    }

    /**
     * First of two requests: posts the Base64 image, receives the stored image URL and hands it to
     * updateTimeTable, with the progress dialog left open between the two.
     */
    private void timetableImageUpload(String encodedImage) {
        dialog = new ProgressDialog(getContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage("Updating Timetable...");
        dialog.show();
        // A null image skips the request and only shows the "select an image first" message.
        if (encodedImage != null) {
            dialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.school-portal.example/SMS/ApiController.php/uploadImg",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // An error body ends the chain here and dismisses the progress dialog;
                            // any other body is taken as the uploaded image's URL.
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                utilities.dialogError(
                                        getContext(), getResources().getString(R.string.error_message)
                                );
                                dialog.dismiss();
                            } else {
                                // The quotes are stripped the same way as in the error check, so a
                                // JSON-quoted URL reaches updateTimeTable without them.
                                String final_response = response.replaceAll("^\"|\"$", "");
                                //save the uploaded image url as the timetable
                                updateTimeTable(final_response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        utilities.dialogError(
                                getContext(), getResources().getString(R.string.network_error)
                        );
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    // The whole Base64 text is sent as one form field named "image".
                    map.put("image", encodedImage);
                    return map;

                }
            };

            // As elsewhere, a one-off queue that is cleared and stopped once its request finishes.
            RequestQueue requestQueue = Volley.newRequestQueue(getContext());

            requestQueue.add(stringRequest);
            //Clear Cache
            requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(Request<Object> request) {
                    requestQueue.getCache().clear();
                    requestQueue.stop();
                }
            });
        } else {
            utilities.dialogError(
                    getContext(), getResources().getString(R.string.please_select_an_image_first)
            );
        }
    }

    /**
     * Second request of the upload chain: stores the new URL as the timetable of the class level
     * the teacher handles, then dismisses the progress dialog opened in timetableImageUpload.
     */
    private void updateTimeTable(final String final_response) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.school-portal.example/SMS/ApiController.php/updateTimetable",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both outcomes use dialogError; on success it only carries the "timetable
                        // updated" text.
                        if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                            utilities.dialogError(
                                    getContext(), getResources().getString(R.string.error_message)
                            );
                            dialog.dismiss();
                        } else {
                            utilities.dialogError(
                                    getContext(), getResources().getString(R.string.timetable_updated_successfully)
                            );
                            dialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    utilities.dialogError(
                            getContext(), getResources().getString(R.string.error_message)
                    );
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // key is the value set before the picker opened ("upload" or "update");
                // class_level and class_level_name both come from the teacher's handled class.
                Map<String, String> map = new HashMap<>();
                map.put("image", final_response);
                map.put("key", time_table_upload_type);
                map.put("class_level", appSession.getUser().getClass_level_handling());
                map.put("class_level_name", appSession.getUser().getClass_level_name_handling());
                return map;

            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(getContext());

        requestQueue.add(stringRequest);
        //Clear Cache
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }

    /**
     * Handles only the gallery request code with RESULT_OK and non-null data; any other result
     * leaves the upload chain stopped without a message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // photo selected from the gallery
        if (requestCode == gallery_Pic) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    // The picked content URI is resolved to a file path through the DATA column,
                    // because ImageCompressTask takes a path. If the cursor is null or empty, or
                    // the provider has no DATA column, nothing is compressed or uploaded.
                    Uri contentURI = data.getData();

                    //compress the selected image, then upload it

                    Cursor returnCursor = MediaStore.Images.Media.query(getActivity().getContentResolver(), contentURI, new String[]{MediaStore.Images.ImageColumns.DATA});
                    if (returnCursor != null && returnCursor.moveToFirst()
                            && returnCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA) != -1) {
                        // The column index was checked against -1 in the condition above, so
                        // getString receives a valid index here.
                        String filePath = returnCursor.getString(returnCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        imageCompressTask = new ImageCompressTask(getContext(), filePath, iImageCompressTaskListener);
                        // Compression runs on the single-thread executor; its result comes back
                        // through iImageCompressTaskListener, which continues the upload.
                        mExecutorService.execute(imageCompressTask);
                    }
                    if (returnCursor != null) {
                        returnCursor.close();
                    }
                }
            }
        }
    }

    /**
     * Receives the compression result, decodes the first file into a bitmap and passes it to
     * toStringImage, which starts the upload.
     */
    private IImageCompressTaskListener iImageCompressTaskListener = new IImageCompressTaskListener() {
        @Override
        public void onComplete(List<File> compressed) {
            // Expects at least one file in the list; only the first one is uploaded.
            File imgFile = compressed.get(0);

            final Uri imageUri = Uri.fromFile(imgFile);
            try {
                // If decoding throws IOException, the trace is printed and nothing is uploaded;
                // the size log below still runs.
                Bitmap thumb = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                toStringImage(thumb);

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Logs the compressed file's length in bytes.
            Log.d("ImageCompressor", "New photo size ==> " + imgFile.length());
        }

        @Override
        public void onError(Throwable error) {
            // A compression failure is only logged: no dialog is shown and no upload starts.
            Log.wtf("ImageCompressor", "Error occurred", error);

        }
    };

    /* =========Codes for requesting storage permissions======*/
    private ArrayList permissionsToRequest;
    private ArrayList permissionsRejected = new ArrayList();
    private ArrayList permissions = new ArrayList();
    private final static int ALL_PERMISSIONS_RESULT = 101;
    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult before the
     * gallery opens.
     */
    private final static int REQUEST_STORAGE_PERMISSION = 160;

    /* Get time table permission */
    private void requestTimeTablePermission() {

        // With WRITE_EXTERNAL_STORAGE already granted the gallery opens at once; otherwise the
        // fragment's own requestPermissions is used, so the answer reaches this fragment's
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_STORAGE_PERMISSION);

            } else {

                // No explanation needed; request the permission
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_STORAGE_PERMISSION);


            }

        } else {

            // Permission has already been granted
            selectTimetableFromGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since a single permission is requested; a denial or an
        // empty result leaves the flow stopped with no message.
        if (requestCode == REQUEST_STORAGE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            selectTimetableFromGallery();
        }
    }

    //Code for deleting timetable
    private void deleteTimetable() {
        // Uses a local progress dialog rather than the shared field, so it cannot be dismissed by
        // another timetable request's callback.
        final android.app.ProgressDialog progress = new android.app.ProgressDialog(getContext());
        progress.setMessage("Deleting Timetable...");
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        // Posts only the class level the teacher handles; the body is either the error text or any
        // other text, which counts as success.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.school-portal.example/SMS/ApiController.php/deleteTimetable",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                Log.i("ERROR: ", "book did not delete!");
                                progress.dismiss();
                                // Both outcomes dismiss the progress dialog first and then show
                                // their message through dialogError.
                                Utilities.getInstance(getContext()).dialogError(
                                        getContext(), getResources().getString(R.string.error_message));
                            } else {
                                Log.i("SUCCESS: ", "Timetable deleted!");
                                progress.dismiss();
                                Utilities.getInstance(getContext()).dialogError(
                                        getContext(), getResources().getString(R.string.timetable_deleted_successfully));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Any Volley error is reported with the network error message.
                    Log.i("ERROR: ", " No internet connection");
                    progress.dismiss();
                    Utilities.getInstance(getContext()).dialogError(
                            getContext(), getResources().getString(R.string.network_error));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();

                map.put("class_level", appSession.getUser().getClass_level_handling());

                return map;

            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(getContext());

        requestQueue.add(stringRequest);
        //Clear Cache
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });

    }

    //download timetable
    private void downloadTimetable(String imageUrl, String classLevelName) {
        // The DownloadManager is obtained from SMS.getInstance() rather than from this fragment's
        // context.
        DownloadManager downloadmanager = (DownloadManager) SMS.getInstance().getSystemService(SMS.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(imageUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("SMS");
        request.setDescription("Downloading " + classLevelName + " Time Table");
        // The notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saves into the app's external files directory under DCIM/SMS/PICTURES, named after the
        // class, for example class name "Form 2" gives "Form 2.jpg"; a second download for the
        // same class uses the same name.
        request.setDestinationInExternalFilesDir(getContext(), "/DCIM/SMS/PICTURES", classLevelName + ".jpg");
        downloadmanager.enqueue(request);
    }

    /**
     * Requests the slider items and switches among three states: loader, slider, and a message
     * with a refresh button; refreshing hides the others, shows the loader and calls this method
     * again.
     */
    private void initSlider() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.school-portal.example/SMS/ApiController.php/homeslider",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            // An error body means there are no slider images: the loader is hidden
                            // and the message and refresh button appear.
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                slider_loader.setVisibility(View.GONE);
                                no_slider_textview.setText(getResources().getString(R.string.no_slider_images_found));
                                no_slider_textview.setVisibility(View.VISIBLE);
                                refresh_slider_btn.setVisibility(View.VISIBLE);
                                refresh_slider_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The retry returns the views to the loading state before
                                        // calling initSlider again, so the next response starts
                                        // from that state.
                                        sliderView.setVisibility((View.GONE));
                                        refresh_slider_btn.setVisibility(View.GONE);
                                        no_slider_textview.setVisibility(View.GONE);
                                        slider_loader.setVisibility(View.VISIBLE);
                                        initSlider();
                                    }
                                });
                            } else {
                                try {
                                    // Expects an array of objects each holding image, title and
                                    // go_to_url; a missing key throws JSONException, which is only
                                    // printed and leaves the loader showing.
                                    JSONArray jsonArray = new JSONArray(response);
                                    List<Slider> sliders = new ArrayList<>();
                                    sliders.clear();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String image = jsonArray.getJSONObject(i).getString("image");
                                        String title = jsonArray.getJSONObject(i).getString("title");
                                        String go_to_url = jsonArray.getJSONObject(i).getString("go_to_url");

                                        sliders.add(new Slider(image, title, go_to_url));
                                    }
                                    // The views change only after every item has parsed, so a
                                    // partly bad array never replaces the loader with a
                                    // half-filled slider.
                                    slider_loader.setVisibility(View.GONE);
                                    no_slider_textview.setVisibility(View.GONE);
                                    refresh_slider_btn.setVisibility(View.GONE);
                                    sliderView.setVisibility((View.VISIBLE));
                                    SliderAdapter adapter = new SliderAdapter(getContext(), sliders);
                                    sliderView.setSliderAdapter(adapter);
                                    // WORM indicator, simple page transform and a 4-second
                                    // auto-scroll interval; startAutoCycle starts the rotation.
                                    sliderView.setIndicatorAnimation(IndicatorAnimations.WORM); //set indicator animation
                                    sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
                                    sliderView.setScrollTimeInSec(4); //set scroll delay in seconds
                                    sliderView.startAutoCycle();

                                    adapter.notifyDataSetChanged();


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // A network failure shows the same message-and-refresh state as an empty
                    // result, with the network error text instead.
                    slider_loader.setVisibility(View.GONE);
                    no_slider_textview.setVisibility(View.VISIBLE);
                    no_slider_textview.setText(getResources().getString(R.string.network_error));
                    refresh_slider_btn.setVisibility(View.VISIBLE);
                    refresh_slider_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sliderView.setVisibility((View.GONE));
                            refresh_slider_btn.setVisibility(View.GONE);
                            no_slider_textview.setVisibility(View.GONE);
                            slider_loader.setVisibility(View.VISIBLE);
                            initSlider();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {};

        // A new queue for this single request, cleared and stopped once it finishes; each retry
        // builds another one.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());

        requestQueue.add(stringRequest);
        //Clear Cache
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }

    /**
     * Shows the shared popup in its loading state and then starts the fetch chosen by the caption.
     */
    private void showSelectStudentPopupDialog(String endPoint, String caption) {

        //ShowUsers dialog
        select_person_textview.setText(caption);
        selectPersonToChatPopupDialog.show();
        // The list stays hidden and the loader visible until a fetch callback switches them.
        users_loder.setVisibility(View.VISIBLE);
        users_recyclerview.setVisibility(View.GONE);



        // The cancel listener is set again on each opening; it only dismisses the popup, and any
        // request still running will update the hidden views.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPersonToChatPopupDialog.dismiss();
            }
        });
        // Exact string matches select the fetch; any other caption, such as the attendance
        // resource string, goes to fetchUsers.
        if (caption.equals("Select whom to view achievements")) {
            fetchUsersForAchievements(endPoint);
        } else if (caption.equals("Select whom to view location")) {
            fetchUsersForLocation(endPoint);
        } else {
            fetchUsers(endPoint);
        }
    }

    /**
     * Fills the popup for the location screen: teacher rows use the ten-field ShowFromUsers and
     * parent rows also carry class_level and location.
     */
    private void fetchUsersForLocation(String endPoint) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.school-portal.example/SMS/ApiController.php/" + endPoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // An error body means no users were found: the loader is hidden and
                            // the "no user" message appears.
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                users_loder.setVisibility(View.GONE);
                                no_user_textview.setText(getResources().getString(R.string.no_user_found));
                                no_user_textview.setVisibility(View.VISIBLE);
                                users_recyclerview.setVisibility(View.GONE);
                            } else {
                                try {
                                    // Cleared before parsing so rows from an earlier opening of
                                    // the popup are not kept.
                                    showFromUsersList.clear();
                                    JSONArray jsonArray = new JSONArray(response);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        int id = jsonArray.getJSONObject(i).getInt("id");
                                        int real_id = jsonArray.getJSONObject(i).getInt("real_id");
                                        String surname = jsonArray.getJSONObject(i).getString("surname");
                                        String firstname = jsonArray.getJSONObject(i).getString("firstname");
                                        String lastname = jsonArray.getJSONObject(i).getString("lastname");
                                        String status = jsonArray.getJSONObject(i).getString("status");
                                        String user_image = jsonArray.getJSONObject(i).getString("user_image");
                                        String last_seen = jsonArray.getJSONObject(i).getString("last_seen");
                                        String firebase_token = jsonArray.getJSONObject(i).getString("firebase_token");
                                        String class_level_name = jsonArray.getJSONObject(i).getString("class_level_name");

                                        // Only teacher and parent sessions add rows, so any other
                                        // status yields an empty list.
                                        if (appSession.getUser().getStatus().equals("teacher")) {
                                            showFromUsersList.add(new ShowFromUsers(id, surname, firstname, lastname, status, user_image, class_level_name, last_seen, firebase_token, real_id));
                                        } else if (appSession.getUser().getStatus().equals("parent")) {
                                            // class_level and location are read only for parents;
                                            // a missing key throws JSONException and stops the
                                            // loop, leaving the loader showing.
                                            int class_level = jsonArray.getJSONObject(i).getInt("class_level");
                                            String location = jsonArray.getJSONObject(i).getString("location");

                                            showFromUsersList.add(new ShowFromUsers(id, surname, firstname, lastname, status, user_image, class_level_name, last_seen, firebase_token, real_id, class_level, location));
                                        }
                                    }
                                    users_loder.setVisibility(View.GONE);
                                    users_recyclerview.setVisibility(View.VISIBLE);
                                    no_user_textview.setVisibility(View.GONE);
                                    //this codes link to ShowFromUser Adapter for display on the user interface
                                    locationShowUserFromAdapter = new LocationShowUserFromAdapter(getContext(), showFromUsersList);
                                    users_recyclerview.setAdapter(locationShowUserFromAdapter);
                                    locationShowUserFromAdapter.notifyDataSetChanged();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // On a network failure the loader is swapped for the network error message.
                    users_loder.setVisibility(View.GONE);

                    no_user_textview.setText(getResources().getString(R.string.network_error));
                    no_user_textview.setVisibility(View.VISIBLE);
                    users_recyclerview.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // child_id is the current user's id and user_id the chat key; the same three
                // fields are sent by all three fetch methods.
                map.put("child_id", String.valueOf(appSession.getUser().getId()));
                map.put("class_level", appSession.getUser().getClass_level_handling());
                map.put("user_id", String.valueOf(appSession.getUser().getUser_chat_unique_key()));

                return map;

            }
        };

        // As elsewhere, a one-off queue cleared and stopped once its request finishes.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());

        requestQueue.add(stringRequest);
        //Clear Cache
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }


    /**
     * Same request and fields as fetchUsersForLocation, but parent rows carry class_level without
     * location, and rows go into the achievements adapter.
     */
    private void fetchUsersForAchievements(String endPoint) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.school-portal.example/SMS/ApiController.php/" + endPoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                users_loder.setVisibility(View.GONE);
                                no_user_textview.setText(getResources().getString(R.string.no_user_found));
                                no_user_textview.setVisibility(View.VISIBLE);
                                users_recyclerview.setVisibility(View.GONE);
                            } else {
                                try {
                                    // The shared list is emptied first, so the achievements view
                                    // never mixes in rows from an earlier location or attendance
                                    // fetch.
                                    showFromUsersList.clear();
                                    JSONArray jsonArray = new JSONArray(response);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        int id = jsonArray.getJSONObject(i).getInt("id");
                                        int real_id = jsonArray.getJSONObject(i).getInt("real_id");
                                        String surname = jsonArray.getJSONObject(i).getString("surname");
                                        String firstname = jsonArray.getJSONObject(i).getString("firstname");
                                        String lastname = jsonArray.getJSONObject(i).getString("lastname");
                                        String status = jsonArray.getJSONObject(i).getString("status");
                                        String user_image = jsonArray.getJSONObject(i).getString("user_image");
                                        String last_seen = jsonArray.getJSONObject(i).getString("last_seen");
                                        String firebase_token = jsonArray.getJSONObject(i).getString("firebase_token");
                                        String class_level_name = jsonArray.getJSONObject(i).getString("class_level_name");

                                        if (appSession.getUser().getStatus().equals("teacher")) {
                                            showFromUsersList.add(new ShowFromUsers(id, surname, firstname, lastname, status, user_image, class_level_name, last_seen, firebase_token, real_id));
                                        } else if (appSession.getUser().getStatus().equals("parent")) {
                                            int class_level = jsonArray.getJSONObject(i).getInt("class_level");

                                            // Parent rows use the eleven-field constructor, which
                                            // has no location.
                                            showFromUsersList.add(new ShowFromUsers(id, surname, firstname, lastname, status, user_image, class_level_name, last_seen, firebase_token, real_id, class_level));
                                        }
                                    }
                                    users_loder.setVisibility(View.GONE);
                                    users_recyclerview.setVisibility(View.VISIBLE);
                                    no_user_textview.setVisibility(View.GONE);
                                    //this codes link to ShowFromUser Adapter for display on the user interface
                                    achievementsShowUserFromAdapter = new AchievementsShowUserFromAdapter(getContext(), showFromUsersList);
                                    users_recyclerview.setAdapter(achievementsShowUserFromAdapter);
                                    achievementsShowUserFromAdapter.notifyDataSetChanged();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Same failure display as the other fetch methods.
                    users_loder.setVisibility(View.GONE);

                    no_user_textview.setText(getResources().getString(R.string.network_error));
                    no_user_textview.setVisibility(View.VISIBLE);
                    users_recyclerview.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("child_id", String.valueOf(appSession.getUser().getId()));
                map.put("class_level", appSession.getUser().getClass_level_handling());
                map.put("user_id", String.valueOf(appSession.getUser().getUser_chat_unique_key()));

                return map;

            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(getContext());

        requestQueue.add(stringRequest);
        //Clear Cache
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }

    /**
     * Fallback fetch used for the attendance caption; rows are built as in
     * fetchUsersForAchievements and shown through AttendanceShowUserFromAdapter.
     */
    private void fetchUsers(String endPoint) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.school-portal.example/SMS/ApiController.php/" + endPoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                users_loder.setVisibility(View.GONE);
                                no_user_textview.setText(getResources().getString(R.string.no_user_found));
                                no_user_textview.setVisibility(View.VISIBLE);
                                users_recyclerview.setVisibility(View.GONE);
                            } else {
                                try {
                                    // Cleared before parsing, like the other two fetch methods
                                    // sharing this list.
                                    showFromUsersList.clear();
                                    JSONArray jsonArray = new JSONArray(response);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        int id = jsonArray.getJSONObject(i).getInt("id");
                                        int real_id = jsonArray.getJSONObject(i).getInt("real_id");
                                        String surname = jsonArray.getJSONObject(i).getString("surname");
                                        String firstname = jsonArray.getJSONObject(i).getString("firstname");
                                        String lastname = jsonArray.getJSONObject(i).getString("lastname");
                                        String status = jsonArray.getJSONObject(i).getString("status");
                                        String user_image = jsonArray.getJSONObject(i).getString("user_image");
                                        String last_seen = jsonArray.getJSONObject(i).getString("last_seen");
                                        String firebase_token = jsonArray.getJSONObject(i).getString("firebase_token");
                                        String class_level_name = jsonArray.getJSONObject(i).getString("class_level_name");

                                        if (appSession.getUser().getStatus().equals("teacher")) {
                                            showFromUsersList.add(new ShowFromUsers(id, surname, firstname, lastname, status, user_image, class_level_name, last_seen, firebase_token, real_id));
                                        } else if (appSession.getUser().getStatus().equals("parent")) {
                                            // Only parent rows read class_level; teacher rows
                                            // leave it out.
                                            int class_level = jsonArray.getJSONObject(i).getInt("class_level");

                                            showFromUsersList.add(new ShowFromUsers(id, surname, firstname, lastname, status, user_image, class_level_name, last_seen, firebase_token, real_id, class_level));
                                        }
                                    }
                                    users_loder.setVisibility(View.GONE);
                                    users_recyclerview.setVisibility(View.VISIBLE);
                                    no_user_textview.setVisibility(View.GONE);
                                    //this codes link to ShowFromUser Adapter for display on the user interface
                                    attendanceShowUserFromAdapter = new AttendanceShowUserFromAdapter(getContext(), showFromUsersList);
                                    users_recyclerview.setAdapter(attendanceShowUserFromAdapter);
                                    attendanceShowUserFromAdapter.notifyDataSetChanged();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // A failed request shows the network error message in place of the list.
                    users_loder.setVisibility(View.GONE);

                    no_user_textview.setText(getResources().getString(R.string.network_error));
                    no_user_textview.setVisibility(View.VISIBLE);
                    users_recyclerview.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("child_id", String.valueOf(appSession.getUser().getId()));
                map.put("class_level", appSession.getUser().getClass_level_handling());
                map.put("user_id", String.valueOf(appSession.getUser().getUser_chat_unique_key()));

                return map;

            }
        };

        // One-off queue, cleared and stopped after its single request.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());

        requestQueue.add(stringRequest);
        //Clear Cache
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes the home button click; returning true keeps the superclass from also
        // handling it.
        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // LocationTrack is stopped here, after super.onDestroy, releasing the instance created in
        // onCreateView.
        locationTrack.stopListener();
    }


}
