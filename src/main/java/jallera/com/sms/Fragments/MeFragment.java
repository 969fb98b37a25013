/*
 * Shows the signed-in user's profile from the session and, depending on the stored status, either
 * refreshes it read-only from the server for students or lets teachers and parents edit it.
 * initFields fills the form from AppSession and picks the branch, and the edit path runs from a
 * storage permission request, through the gallery picker and onActivityResult, to toStringImage,
 * which keeps a Base64 JPEG in a field. On update, profileImageUpload posts that image first when
 * one was picked and hands the returned name to updateUserInfo, which posts the form fields and
 * stores the returned user back in the session. Each network call builds its own Volley queue and
 * stops it once the request finishes, and one progress dialog spans the upload and update calls.
 */
package jallera.com.sms.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import jallera.com.sms.Activities.UIContainer;
import jallera.com.sms.Model.User;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;
import jallera.com.sms.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references are bound once in initFields and then read by the validation, request and
 * callback methods, so all of those assume onCreateView has already run.
 */
public class MeFragment extends Fragment {

    /**
     * Shows the current photo, and for non-students it is also the tap target that starts picking
     * a new one; toStringImage swaps in the chosen bitmap.
     */
    CircleImageView user_image;
    TextInputEditText input_fullname;
    TextInputEditText input_email;
    TextInputEditText input_phone;
    TextInputEditText input_gender;
    TextInputEditText input_class_level_name;
    TextInputEditText input_school;
    TextInputEditText input_academic_year;
    TextInputEditText input_current_term;
    TextInputEditText input_school_fees;
    TextInputEditText input_class_level;
    TextInputEditText input_course_handling;
    TextView cant_edit_profile_textview;
    ProgressBar profile_loader;

    /**
     * Wrappers whose visibility initFields sets to VISIBLE per status: school fees, term and
     * academic year for students, and class level and course handling for teachers.
     */
    TextInputLayout text_input_layout_school_fees;
    TextInputLayout text_input_layout_current_term;
    TextInputLayout text_input_layout_academic_year;
    TextInputLayout text_input_layout_class_level_name;
    TextInputLayout text_input_layout_class_level;
    TextInputLayout text_input_layout_course_handling;

    /**
     * Made visible for every non-student, but a click listener is attached only in the teacher and
     * parent branches.
     */
    Button btn_update;

    //session and helpers
    AppSession appSession;
    Utilities utilities;
    /**
     * Status string read from the session user; initFields compares it to "student", "teacher" and
     * "parent" to choose which fields show and which endpoint an update uses.
     */
    String currentUserStatus;
    /**
     * Shared between profileImageUpload and updateUserInfo, so it stays up across both requests
     * and is dismissed by whichever callback ends the chain.
     */
    ProgressDialog dialog;


    //Image upload strings and utils
    private static final int REQUEST_STORAGE_PERMISSION = 160;

    /**
     * Base64 JPEG of the picked image, null until toStringImage runs; profileImageUpload uses null
     * to decide that no upload is needed.
     */
    private String commpressedImage;

    DrawerLayout drawerLayout;
    Toolbar mToolbar;
    ActionBarDrawerToggle actionBarDrawerToggle;




    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // Needed so the home icon tap reaches onOptionsItemSelected, where the drawer toggle
        // handles it.
        setHasOptionsMenu(true);
        // Both helpers must exist before initFields, which reads the session user straight away.
        appSession = AppSession.getInstance(getContext());
        utilities = Utilities.getInstance(getContext());

        // The toolbar becomes the activity's action bar, and its home indicator is replaced with
        // the sort icon so it acts as the drawer opener.
        mToolbar = view.findViewById(R.id.userhome_navigation_opener_include);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Profile");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_sort);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);
        drawerLayout = view.findViewById(R.id.drawer_layout);
        // Used only in onOptionsItemSelected, where it opens or closes this drawer when the home
        // icon is tapped.
        actionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.drawer_open, R.string.drawer_close);


        initFields(view);

        return view;
    }

    private void initFields(View view) {
        // Not cancelable by back or outside touch, so the user cannot dismiss it mid-request; only
        // the network callbacks close it.
        dialog = new ProgressDialog(getContext());
        dialog.setMessage(getResources().getString(R.string.updating_profile));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        currentUserStatus = appSession.getUser().getStatus();
        user_image = view.findViewById(R.id.user_image);
        input_fullname = view.findViewById(R.id.input_fullname);
        input_email = view.findViewById(R.id.input_email);
        input_phone = view.findViewById(R.id.input_phone);
        input_gender = view.findViewById(R.id.input_gender);
        input_class_level_name = view.findViewById(R.id.input_class_level_name);
        input_school = view.findViewById(R.id.input_school);
        input_academic_year = view.findViewById(R.id.input_academic_year);
        input_current_term = view.findViewById(R.id.input_current_term);
        input_school_fees = view.findViewById(R.id.input_school_fees);
        cant_edit_profile_textview = view.findViewById(R.id.cant_edit_profile_textview);
        profile_loader = view.findViewById(R.id.profile_loader);

        text_input_layout_school_fees = view.findViewById(R.id.text_input_layout_school_fees);
        text_input_layout_current_term = view.findViewById(R.id.text_input_layout_current_term);
        text_input_layout_academic_year = view.findViewById(R.id.text_input_layout_academic_year);
        text_input_layout_class_level_name = view.findViewById(R.id.text_input_layout_class_level_name);
        btn_update = view.findViewById(R.id.btn_update);

        text_input_layout_course_handling = view.findViewById(R.id.text_input_layout_course_handling);
        input_course_handling = view.findViewById(R.id.input_course_handling);

        text_input_layout_class_level = view.findViewById(R.id.text_input_layout_class_level);
        input_class_level = view.findViewById(R.id.input_class_level);



        //Set current details
        if(appSession.getUser().getSchool_fees().equals("notpaid")){
            // Only the exact session value "notpaid" shows not paid; any other value shows paid
            // here, while getStudentSchoolFeesStatus later shows paid only for the exact value
            // "paid". So a value such as "partial" first shows paid and then not paid once the
            // refresh arrives.
            input_school_fees.setText(getResources().getString(R.string.not_paid));
            input_school_fees.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.ic_close),null);
        }else{
            input_school_fees.setText(getResources().getString(R.string.paid));
            input_school_fees.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.ic_check_circle),null);
        }

        // Joins the three name parts with single spaces, e.g. "Doe", "Jane", "Ann" gives "Doe Jane
        // Ann"; updateUserInfo splits this text back on whitespace.
        input_fullname.setText(String.format("%s %s %s", appSession.getUser().getSurname(), appSession.getUser().getFirstname(), appSession.getUser().getLastname()));
        input_email.setText(appSession.getUser().getEmail());
        input_phone.setText(appSession.getUser().getPhone_number());
        input_gender.setText(appSession.getUser().getGender());
        input_class_level_name.setText(appSession.getUser().getClass_level_name());
        input_school.setText(appSession.getUser().getSchool());
        input_academic_year.setText(appSession.getUser().getAcademic_year());
        input_current_term.setText(appSession.getUser().getCurrent_term());

        //User Profile Image
        Picasso.get().load(appSession.getUser().getUser_image()).networkPolicy(NetworkPolicy.OFFLINE)
                .placeholder(R.drawable.background).error(R.drawable.background).into(user_image, new Callback() {
            // The first load reads only Picasso's cache through NetworkPolicy.OFFLINE, so a cached
            // photo shows without a network trip and nothing more is needed on success.
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                // On a cache miss or failure the same URL is loaded again with the default policy,
                // which may fetch from the network; the placeholder covers both attempts.
                Picasso.get().load(appSession.getUser().getUser_image()).placeholder(R.drawable.background).error(R.drawable.background).into(user_image);
            }
        });


        //students only view their profile; other users can edit theirs
        if(currentUserStatus.equals("student")){
            //show school fees info
            text_input_layout_class_level_name.setVisibility(View.VISIBLE);
            text_input_layout_academic_year.setVisibility(View.VISIBLE);
            text_input_layout_current_term.setVisibility(View.VISIBLE);
            text_input_layout_school_fees.setVisibility(View.VISIBLE);
            // The loader stays visible until a callback of getStudentSchoolFeesStatus hides it.
            profile_loader.setVisibility(View.VISIBLE);
            cant_edit_profile_textview.setVisibility(View.VISIBLE);

            // Replaces the session values shown above with the server's current ones; students get
            // no update button, so these fields are never posted.
            getStudentSchoolFeesStatus();



        }

        else{
            // Email cannot be edited, yet it is still validated and sent in updateUserInfo with
            // the session value.
            input_email.setEnabled(false);
            input_phone.setEnabled(true);
            input_gender.setEnabled(true);

            btn_update.setVisibility(View.VISIBLE);
            user_image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Leads to selectProfileImageFromGallery either at once or after the
                    // permission result.
                    requestPermission();
                }
            });

                //user is a teacher
                if(currentUserStatus.equals("teacher")){
                    text_input_layout_class_level.setVisibility(View.VISIBLE);
                    input_course_handling.setEnabled(false);

                    text_input_layout_course_handling.setVisibility(View.VISIBLE);

                    input_course_handling.setText(appSession.getUser().getCourse_handling());

                    text_input_layout_class_level_name.setVisibility(View.VISIBLE);
                    // For teachers the class level name field shows the class they handle rather
                    // than the student-style class_level_name set earlier, and is disabled.
                    input_class_level_name.setText(appSession.getUser().getClass_level_name_handling());
                    input_class_level_name.setEnabled(false);


                    input_class_level.setEnabled(false);
                    input_fullname.setEnabled(true);
                    // Course and class level come from the session's handling values and stay
                    // disabled, so the teacher can change only name, phone, gender and photo.
                    input_class_level.setText(appSession.getUser().getClass_level_handling());


                    btn_update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Validation runs before anything is sent; the key passed on becomes
                            // the endpoint path in updateUserInfo.
                            if(isTeacherValid()){
                                profileImageUpload("updateTeacherInfo");
                            }else{
                                utilities.dialogError(getContext(), getResources().getString(R.string.all_fields_are_required));
                            }
                        }
                    });
                }else if(currentUserStatus.equals("parent")){
                    input_fullname.setEnabled(true);

                    btn_update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(isParentValid()){
                                // Same chain as for teachers, but validated on four fields and
                                // sent to the parent endpoint.
                                profileImageUpload("updateParentInfo");
                            }else{
                                utilities.dialogError(getContext(), getResources().getString(R.string.all_fields_are_required));
                            }
                        }
                    });
                }

        }


    }

    /**
     * Checks name, email, phone and gender after trimming, so a field holding only spaces counts
     * as empty and blocks the update.
     */
    private boolean isParentValid() {
        String fullname = input_fullname.getText().toString().trim();
        String email = input_email.getText().toString().trim();
        String phone = input_phone.getText().toString().trim();
        String gender = input_gender.getText().toString().trim();

        return !fullname.isEmpty() && !email.isEmpty() && !phone.isEmpty() && !gender.isEmpty();
    }

    /**
     * If storage access is already granted the gallery opens directly; otherwise the request
     * result comes back through onRequestPermissionsResult.
     */
    private void requestPermission(){
        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                // The fragment's own requestPermissions is used so the result is delivered to this
                // fragment's onRequestPermissionsResult rather than only to the activity.
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            }else{
                requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            }

        }else{
            selectProfileImageFromGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the gallery only when the first result is a grant; a denial, or an empty results
        // array from an interrupted request, does nothing.
        if(requestCode == REQUEST_STORAGE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            selectProfileImageFromGallery();
        }
    }

    private void selectProfileImageFromGallery(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select image"), gallery_Pic);
    }

    static final int gallery_Pic = 1999;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs the matching request code, RESULT_OK and a non-null intent; any other result
        // reaching this fragment, including a cancelled pick, shows the error toast.
        if(requestCode == gallery_Pic && resultCode == Activity.RESULT_OK && data != null){
            Uri selectedImage = data.getData();

            Bitmap bitmap = null;
            try {
                // Decodes the full-size bitmap from the returned content URI; on IOException the
                // bitmap stays null, so the preview and any earlier picked image are left as they
                // were.
                bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), selectedImage);

            } catch (IOException e) {
                e.printStackTrace();
            }
            if(bitmap != null){
                toStringImage(bitmap);
            }

        }else{
            Toast.makeText(getContext(), "An error occurred!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 50 and Base64-encodes it with the DEFAULT flags,
     * which wrap the output with line breaks.
     */
    public void toStringImage(Bitmap bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);

        byte[] imageBytes = byteArrayOutputStream.toByteArray();

        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        // The preview shows the original bitmap, not the compressed bytes that will be uploaded.
        user_image.setImageBitmap(bitmap);
        // Only stored here; the upload waits until the update button passes validation.
        commpressedImage = encodedImage;
    }

    /**
     * Sends the picked image, if any, and then always calls updateUserInfo with the image name to
     * save, keeping the dialog up in between.
     */
    private void profileImageUpload(final String key) {

        final String urlUpload = "https://school-portal.example/SMS/ApiController.php/uploadImg";

        // Non-null only after a picture was picked in this view, which decides between uploading
        // first or reusing the current image name.
        if(commpressedImage != null){
            dialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, urlUpload, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The reply arrives wrapped in quotes; the regex strips one leading and one
                    // trailing quote, e.g. "\"abc.jpg\"" becomes abc.jpg.
                    String strResponse = response.replaceAll("^\"|\"$", "");
                    // A reply equal to the app's error string ends the chain here, so the dialog
                    // is dismissed and the profile is not updated.
                    if(strResponse.equals(getResources().getString(R.string.error))){
                        utilities.dialogError(getContext(), getResources().getString(R.string.error_message));
                        dialog.dismiss();
                    }else{
                        // Any other reply is taken as the stored image name and forwarded; the
                        // dialog stays shown for the next request.
                        String image_name = response.replaceAll("^\"|\"$", "");
                        updateUserInfo(image_name, key);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Wrapped in try because getResources throws IllegalStateException if the
                        // fragment has been detached by the time the response arrives.
                        utilities.dialogError(getContext(), getResources().getString(R.string.error_message));
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {
                @Nullable
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley form-encodes this map into the POST body, so the Base64 string
                    // travels as the single "image" field.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("image", commpressedImage);

                    return params;
                }
            };

            // A new queue per call; the finished listener below clears its cache and stops it so
            // its dispatcher threads end after this one request.
            final RequestQueue requestQueue = Volley.newRequestQueue(getContext());
            requestQueue.add(stringRequest);
            requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(Request<Object> request) {
                    requestQueue.getCache().clear();
                    requestQueue.stop();
                }
            });
        }else{
            //no image has been selected for upload
            //check if that user already has an exiting image

            if(appSession.getUser().getUser_image() == null){
                dialog.show();
                // With no picked image and no stored one, the literal string "Empty" is sent as
                // the image name.
                updateUserInfo("Empty", key);
            }else{
                dialog.show();
                // Re-sending the existing image name keeps the current photo when only text fields
                // changed.
                updateUserInfo(appSession.getUser().getUser_image(), key);
            }
        }

    }

    /**
     * Posts the form to the endpoint named by key and, on a user JSON reply, replaces the session
     * user and restarts the main container so every screen shows the new data.
     */
    private void updateUserInfo(final String image_name, String key) {

        String update_info_url = "https://school-portal.example/SMS/ApiController.php/" + key;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, update_info_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String strResponse = response.replaceAll("^\"|\"$", "");
                    // Same quote-stripped comparison against the error string as in the upload
                    // reply; getContext is used here, so the outer catch also absorbs a detached
                    // fragment.
                    if(strResponse.equals(getContext().getResources().getString(R.string.error))){
                        Log.i("ERROR: ", "could not update info");
                        dialog.dismiss();
                        utilities.dialogError(getContext(), getContext().getResources().getString(R.string.info_not_updated));

                    }else{
                        try {
                            // Every getString and getInt throws JSONException on a missing key,
                            // which is caught below before the session is touched.
                            JSONObject jsonObject = new JSONObject(response);
                            User user = new User(
                                    jsonObject.getInt("id"),
                                    jsonObject.getString("surname"),
                                    jsonObject.getString("firstname"),
                                    jsonObject.getString("lastname"),
                                    jsonObject.getString("gender"),
                                    jsonObject.getString("email"),
                                    jsonObject.getString("status"),
                                    jsonObject.getString("class_level"),
                                    jsonObject.getString("class_level_name"),
                                    jsonObject.getString("user_image"),
                                    jsonObject.getString("phone_number"),
                                    jsonObject.getString("location"),
                                    jsonObject.getString("school"),
                                    jsonObject.getString("academic_year"),
                                    jsonObject.getString("current_term"),
                                    jsonObject.getString("school_fees"),
                                    jsonObject.getString("class_level_handling"),
                                    jsonObject.getString("class_level_name_handling"),
                                    jsonObject.getString("course_handling"),
                                    jsonObject.getInt("user_chat_unique_key")
                            );
                            dialog.dismiss();
                            // userLogin replaces the stored user, so the next initFields reads the
                            // updated values.
                            AppSession.getInstance(getContext()).userLogin(user);
                            utilities.dialogError(getContext(), getContext().getResources().getString(R.string.info_updated));
                            Intent intent = new Intent(getContext(), UIContainer.class);
                            startActivity(intent);
                            // Finishing this activity after starting UIContainer swaps screens
                            // instead of stacking a second copy.
                            getActivity().finish();
                            // A zero transition makes the restart look like an in-place refresh.
                            getActivity().overridePendingTransition(0,0);

                        }catch (JSONException e){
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
                    Log.i("ERROR: ", "could not update info");
                    dialog.dismiss();
                    utilities.dialogError(getContext(), getContext().getResources().getString(R.string.network_error));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // Read when Volley builds the body, so the text at send time is used; apostrophes
                // are removed, e.g. "O'Neil" becomes "ONeil".
                String fullname = input_fullname.getText().toString().trim().replace("'", "");
                // Splits on runs of whitespace, e.g. "Doe  Jane Ann Lee" gives four parts of which
                // only the first three are sent.
                String[] name = fullname.split("\\s+");



                // A single word fills only surname, and the length checks send empty first and
                // last names instead of indexing past the array.
                params.put("surname", name[0]);
                params.put("firstname", name.length < 2 ? "" : name[1]);
                params.put("lastname", name.length < 3 ? "" : name[2]);
                // The user id always comes from the session, not from any field in the form.
                params.put("user_id", String.valueOf(appSession.getUser().getId()));
                params.put("email", input_email.getText().toString().trim().replace("'", ""));
                params.put("phone", input_phone.getText().toString().trim().replace("'", ""));
                params.put("gender", input_gender.getText().toString().trim().replace("'", ""));

                // These three fields are sent for every role; for a parent, class_level and
                // course_handling hold whatever text they have, as initFields never fills them in
                // that branch.
                params.put("class_level_name", input_class_level_name.getText().toString().trim().replace("'", ""));
                params.put("class_level", input_class_level.getText().toString().trim().replace("'", ""));
                params.put("course_handling", input_course_handling.getText().toString().trim().replace("'", ""));
                params.put("user_image", image_name);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }

    /**
     * All seven fields must be non-empty after trimming; disabled fields count too, so an empty
     * handling value in the session blocks every teacher update.
     */
    private boolean isTeacherValid() {
        String email = input_email.getText().toString().trim();
        String phone = input_phone.getText().toString().trim();
        String gender = input_gender.getText().toString().trim();
        String class_level_name = input_class_level_name.getText().toString().trim();
        String class_level = input_class_level.getText().toString().trim();
        String course_handling = input_course_handling.getText().toString().trim();
        String fullname = input_fullname.getText().toString().trim();

        return !email.isEmpty() && !phone.isEmpty() && !gender.isEmpty() && !class_level_name.isEmpty()
                && !class_level.isEmpty() && !course_handling.isEmpty() && !fullname.isEmpty();
    }

    /**
     * Posts the user id and fills the read-only student form with the server's values; it does not
     * write them back to the session.
     */
    private void getStudentSchoolFeesStatus(){
        String url = "https://school-portal.example/SMS/ApiController.php/getStudentDetailsRealtime";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String strResponse = response.replaceAll("^\"|\"$", "");
                    if(strResponse.equals(getResources().getString(R.string.error))){
                        // An error reply only hides the loader, leaving the session values in
                        // place.
                        profile_loader.setVisibility(View.GONE);
                    }else{
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            //surname, firstname, lastname, email, phone_number, gender, class_level_name, school, academic_year, current_term, school_fees
                            input_fullname.setText(String.format("%s %s %s", jsonObject.getString("surname"), jsonObject.getString("firstname"), jsonObject.getString("lastname")));
                            input_email.setText(jsonObject.getString("email"));
                            input_phone.setText(jsonObject.getString("phone_number"));
                            input_gender.setText(jsonObject.getString("gender"));
                            input_class_level_name.setText(jsonObject.getString("class_level_name"));
                            input_school.setText(jsonObject.getString("school"));
                            input_academic_year.setText(jsonObject.getString("academic_year"));
                            input_current_term.setText(jsonObject.getString("current_term"));


                            // Only the exact value "paid" shows the paid text and check icon;
                            // anything else shows not paid.
                            if(jsonObject.getString("school_fees").equals("paid")){
                                input_school_fees.setText(getResources().getString(R.string.paid));
                                input_school_fees.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.ic_check_circle),null);
                            }else{
                                input_school_fees.setText(getResources().getString(R.string.not_paid));
                                input_school_fees.setCompoundDrawablesWithIntrinsicBounds(null,null, getResources().getDrawable(R.drawable.ic_close),null);
                            }

                            // The loader is hidden only after every field above has been read
                            // without a JSON error.
                            profile_loader.setVisibility(View.GONE);

                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // A network failure also just hides the loader, and the try guards against a
                    // view that has been torn down.
                    profile_loader.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }){
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(appSession.getUser().getId()));

                return params;
            }
        };

        // Same one-shot queue pattern as the other requests: stopped and its cache cleared once
        // this request finishes.
        final RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        requestQueue.add(stringRequest);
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
        // The toggle consumes the home icon tap to open or close the drawer; any other item falls
        // through to the default handling.
        if(actionBarDrawerToggle.onOptionsItemSelected(item)){
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
