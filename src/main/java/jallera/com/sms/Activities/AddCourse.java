/*
 * Collects a course's title, image, level, sections, teacher and time, and saves it on the server
 * as a new course or as an update to the course passed in through the intent extras. Picking an
 * image goes through a storage permission check and a system chooser, then a compression job on a
 * single-thread executor whose listener turns the result into Base64 text in commpressedImage. The
 * upload button checks all six fields, then queues the upload on that same executor and posts it
 * back to the UI thread. The upload sends the encoded image first and passes the returned image
 * URL to addORUpdateCourse; with no new image it reuses the intent's image extra.
 */
package jallera.com.sms.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;

import jallera.com.sms.R;
import jallera.com.sms.core.ImageCompressTask;
import jallera.com.sms.listeners.IImageCompressTaskListener;
import jallera.com.sms.utils.AppSession;
import jallera.com.sms.utils.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddCourse extends AppCompatActivity {
    Toolbar toolbar;
    TextInputEditText input_course_image,input_course_title,input_course_level,input_course_sections,input_teacher_name,input_course_time;
    Button btn_upload_course;
    AppSession appSession;
    Utilities utilities;
    ProgressDialog dialog;
    /**
     * Request code sent with the storage permission request.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 160;
    private static final int REQUEST_PICK_PHOTO = 121;
    /**
     * Request code for the image chooser; onActivityResult uses it to recognise the chooser's
     * result.
     */
    static final int gallery_Pic = 1999;
    /**
     * Base64 JPEG text of the latest compressed image. It stays null until a compression
     * completes, and only then does uploadCourseImage send a new image instead of reusing the
     * intent's image extra.
     */
    private String commpressedImage;

    /**
     * Latest compression job, replaced each time an image is picked.
     */
    private ImageCompressTask imageCompressTask;
    /**
     * A single worker thread, so compression jobs run one at a time in the order images are
     * picked, and an upload queued here starts only after them.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(1);
    /**
     * Receives the compression result, reloads the compressed file as a bitmap and stores it as
     * Base64 text for the next upload.
     */
    private IImageCompressTaskListener iImageCompressTaskListener = new IImageCompressTaskListener() {
        @Override
        public void onComplete(List<File> compressed) {
            // Only the first file of the result is used; an empty list would throw here.
            File imageFile = compressed.get(0);
            Uri imageUri = Uri.fromFile(imageFile);
            try {
                Bitmap compressedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                // Runs on the main thread once compression ends; Upload waits for it through the
                // same executor.
                toStringImage(compressedBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Logs the compressed file's size in bytes.
            Log.d("ImageCompressor", "New photo size ==> " + imageFile.length());
        }

        @Override
        public void onError(Throwable error) {
            // The error is only logged, so commpressedImage keeps any earlier value and a later
            // upload sends that image or falls back to the intent's image extra.
            Log.wtf("ImageCompressor", "Error occurred", error);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_course);
        initFields();

    }
    /**
     * Looks up views by id, so it must run after setContentView. It also sets up the session,
     * helpers, progress dialog, toolbar, prefilled values and click handlers.
     */
    private void initFields(){
        appSession = AppSession.getInstance(this);
        utilities = Utilities.getInstance(this);

        // The user cannot dismiss this dialog, so each request callback has to dismiss it.
        dialog = new ProgressDialog(AddCourse.this);
        dialog.setMessage("Uploading course...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);


        toolbar = findViewById(R.id.userhome_navigation_opener_include);
        setSupportActionBar(toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Course/Class");

        input_course_title = findViewById(R.id.input_course_title);
        input_course_image = findViewById(R.id.input_course_image);
        input_course_level = findViewById(R.id.input_course_level);
        input_course_sections = findViewById(R.id.input_course_sections);
        input_teacher_name = findViewById(R.id.input_teacher_name);
        input_course_time = findViewById(R.id.input_course_time);
        btn_upload_course = findViewById(R.id.btn_upload_course);


        // The "key" extra selects the mode and must be present, since equals is called on it.
        // "update" fills every field from the extras; any other value fills the teacher name and
        // level from the logged-in user. The same key is sent to the server in addORUpdateCourse.
        if(getIntent().getStringExtra("key").equals("update")){
            input_course_title.setText(getIntent().getStringExtra("title"));
            input_course_image.setText(getIntent().getStringExtra("image"));
            input_course_level.setText(getIntent().getStringExtra("course_level"));
            input_course_sections.setText(getIntent().getStringExtra("sections"));
            input_teacher_name.setText(getIntent().getStringExtra("teacher"));
            input_course_time.setText(getIntent().getStringExtra("time"));

        }else{
            // Example: surname "A", first name "B" and last name "C" give "A B C".
            input_teacher_name.setText(String.format("%s %s %s",appSession.getUser().getSurname(),appSession.getUser().getFirstname(),appSession.getUser().getLastname()));
            input_course_level.setText(appSession.getUser().getClass_level_handling());
        }

        // Tapping the image field starts the permission check, which opens the chooser once the
        // permission is granted.
        input_course_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermission();
            }
        });


        btn_upload_course.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs behind any compression still queued, so an image picked just before is sent.
                if(isValid())
                    mExecutorService.execute(() -> runOnUiThread(() -> uploadCourseImage()));
                else
                    utilities.dialogError(AddCourse.this,getResources().getString(R.string.all_fields_are_required));
            }
        });
    }

    /**
     * Runs in two steps: first the compressed image is posted and the server returns where it was
     * stored, then that location is sent with the course fields. The dialog stays up across both
     * requests.
     */
    private void uploadCourseImage(){
        dialog.show();
        if(commpressedImage != null){
            dialog.show();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.school-portal.example/SMS/ApiController.php/uploadImg", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // the server wraps its reply in double quotes
                    if(response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))){
                        utilities.dialogError(
                                AddCourse.this,
                                AddCourse.this.getResources().getString(R.string.error_message));
                        dialog.dismiss();
                    }else{
                        // Removes one quote at each end, so a reply of "\"img.jpg\"" becomes
                        // img.jpg, which is then passed on as the course's image.
                        String image_upload_url = response.replaceAll("^\"|\"$", "");
                        addORUpdateCourse(image_upload_url);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any exception raised while showing the error is caught and printed.
                    try{
                            utilities.dialogError(
                                    AddCourse.this,
                                    AddCourse.this.getResources().getString(R.string.error_message));
                            dialog.dismiss();
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                    Map<String, String> params = new HashMap<>();


                    // Sends the Base64 text as the form field "image".
                    params.put("image",commpressedImage);

                    return params;
                }
            };


            // Each upload gets its own queue. The finished listener clears the queue's cache and
            // stops it, so its worker threads end with the request.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);
            requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(Request<Object> request) {
                    requestQueue.getCache().clear();
                    requestQueue.stop();

                }
            });
        }else{
            // No new image was compressed. In add mode there is no image extra, so the user is
            // asked to pick one. In update mode the course's existing image URL is sent again.
            if(getIntent().getStringExtra("image") == null){
                dialog.dismiss();
                utilities.dialogError(
                        AddCourse.this,
                                getResources().getString(R.string.please_select_an_image_first));
            }else {
                dialog.show();
                addORUpdateCourse(getIntent().getStringExtra("image"));
            }
        }
    }
    /**
     * Both branches make the same request. The chooser opens from here only if the permission is
     * already granted when the field is tapped.
     */
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            }
        } else {
            selectCourseImageFromGallery();
        }
    }
    private void selectCourseImageFromGallery(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select image"), gallery_Pic);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Skips cancelled picks, empty results and results for other request codes.
        if (requestCode == gallery_Pic && resultCode == Activity.RESULT_OK && intent != null) {
            Uri imageUri = intent.getData();
            Cursor cursor = null;
            String imageName = null;
            String uriString = imageUri.toString();
            File myFile = new File(uriString);
            // Content URIs get the display name from the provider, and file URIs use the last path
            // segment. Any other scheme leaves the name null, which clears the field, so isValid
            // then fails.
            if (uriString.startsWith("content://")) {
                try {
                    cursor = getContentResolver().query(imageUri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        imageName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            } else if (uriString.startsWith("file://")) {
                imageName = myFile.getName();
            }

            String extension;
            ContentResolver contentResolver = getContentResolver();
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            extension = mimeTypeMap.getExtensionFromMimeType(contentResolver.getType(imageUri));

            // isValid checks only this shown name; the image data that gets uploaded comes from
            // the compression started below.
            input_course_image.setText(imageName);
            // The DATA column gives the file path that the compressor reads. If the cursor is null
            // or empty, no compression is queued and commpressedImage keeps its earlier value.
            Cursor returnCursor = MediaStore.Images.Media.query(this.getContentResolver(), imageUri, new String[]{
                    MediaStore.Images.ImageColumns.DATA
            });
            if (returnCursor != null) {
                if (returnCursor.moveToFirst()) {
                    String filePath = returnCursor.getString(returnCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                    imageCompressTask = new ImageCompressTask(this, filePath, iImageCompressTaskListener);
                    mExecutorService.execute(imageCompressTask);

                }
                returnCursor.close();
            }
        }

    }
    /**
     * Encodes the bitmap as JPEG at quality 100 and stores it as Base64 text. The DEFAULT flag
     * wraps the output into lines of 76 characters.
     */
    public void toStringImage(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        this.commpressedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
    /**
     * All six fields must be non-empty after trimming. The image field holds only a file name or
     * the update-mode URL, so passing this check does not mean a compressed image exists.
     */
    private boolean isValid(){
        boolean valid = false;
        if(!input_course_title.getText().toString().trim().isEmpty() && !input_course_image.getText().toString().trim().isEmpty() && !input_course_level.getText().toString().trim().isEmpty()&&!input_course_sections.getText().toString().trim().isEmpty() && !input_teacher_name.getText().toString().trim().isEmpty()
                &&!input_course_time.getText().toString().trim().isEmpty()){
            valid = true;
        }
        return valid;
    }
    /**
     * Posts every field together with the image location. On success in "upload" mode it clears
     * the form, and in every success case it shows the success message through dialogError.
     */
    private void addORUpdateCourse(String image_upload_url){
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.school-portal.example/SMS/ApiController.php/addOrUpdateCourse", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The same quote-stripped reply is compared with the error string. Any other reply
                // counts as success.
                if(response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))){
                    utilities.dialogError(AddCourse.this,getResources().getString(R.string.error_message));
                    dialog.dismiss();
                }else{
                    // Only add mode clears the form; update mode keeps the values on screen for
                    // further edits.
                    if(getIntent().getStringExtra("key").equals("upload")){
                        input_course_title.setText("");
                        input_course_image.setText("");
                        input_course_level.setText("");
                        input_course_sections.setText("");
                        input_teacher_name.setText("");
                        input_course_time.setText("");
                    }

                    utilities.dialogError(AddCourse.this, getResources().getString(R.string.course_uploaded_successfully));
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    utilities.dialogError(
                            AddCourse.this,
                            AddCourse.this.getResources().getString(R.string.network_error));
                    dialog.dismiss();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                    // In update mode this identifies the course; add mode supplies no such extra.
                    params.put("course_id",getIntent().getStringExtra("course_id"));
                    params.put("image",image_upload_url);
                // Single quotes are removed from every text field before sending, so "Teacher's
                // Math" becomes "Teachers Math".
                params.put("title",input_course_title.getText().toString().trim().replace("'",""));

                    params.put("sections",input_course_sections.getText().toString().trim().replace("'",""));
                    params.put("teacher_name",input_teacher_name.getText().toString().trim().replace("'",""));

                    params.put("course_time",input_course_time.getText().toString().trim().replace("'",""));
                    params.put("course_level",input_course_level.getText().toString().trim().replace("'",""));

                    // The author is taken from the session user, not from the teacher name field.
                    params.put("created_by_teacher_id",String.valueOf(appSession.getUser().getId()));
                    // Echoes the mode so the server can decide between insert and update.
                    params.put("key",getIntent().getStringExtra("key"));

                return params;
            }
        };


        // Same pattern as the image upload: a single-use queue that is stopped once its request
        // finishes.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override @SuppressLint("NewApi")
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen with the same slide-out animation as the back button,
        // then falls through to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.left_in,R.anim.right_out);
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left_in,R.anim.right_out);
    }
}
