/*
 * Builds an eight-step vertical form for adding one section to a course, gathers optional media
 * through system pickers, and uploads everything as a strict chain. Each step view is built on
 * demand by createStepContentView and kept in a field that the upload code reads later. A picked
 * video, document or audio file is copied into a local folder. A picked image is compressed on a
 * single worker thread and kept as Base64 text. On submit, sectionImageUpload, videoFileUPload,
 * uploadSectionBook, uploadAudioFile and uploadSectionToCourse run in turn, each started from the
 * previous response, passing on the URLs gathered so far with "empty" for any missing item.
 */
package jallera.com.sms.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import ernestoyaquello.com.verticalstepperform.VerticalStepperFormLayout;
import ernestoyaquello.com.verticalstepperform.interfaces.VerticalStepperForm;

import jallera.com.sms.Fragments.BackConfirmationFragment;
import jallera.com.sms.R;
import jallera.com.sms.core.ImageCompressTask;
import jallera.com.sms.listeners.IImageCompressTaskListener;
import jallera.com.sms.utils.AppSession;
import jallera.com.sms.utils.PDFInterface;
import jallera.com.sms.utils.Utilities;

import io.github.kexanie.library.MathView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Acts as its own VerticalStepperForm callback: the stepper calls createStepContentView,
 * onStepOpening and sendData. The pickers and the upload chain share the step views and
 * picked-file state held in this class's fields.
 */
public class AddCourseSection extends AppCompatActivity implements VerticalStepperForm {

    /**
     * Step titles in display order; each entry's index is the stepNumber handled by
     * createStepContentView and onStepOpening, so reordering here means changing both switches to
     * match.
     */
    String[] mySteps = {"Position", "Estimated Time", "Title", "Content", "Image", "Video", "File/Attachment", "Audio/Pod Cast"};
    /**
     * Subtitles parallel to mySteps, one per step; only the first two steps are enforced, because
     * onStepOpening marks every later step complete as soon as it opens.
     */
    String[] stepsSubtitles = {"Section position e.g 1", "e.g 15 min", "e.g Introduction to Geography (optional)", "e.g Geography is a wonderful course (optional)", "Add an image to this section (optional)", "Add a video to this section (optional)", "Add a file/attachment to this section (optional)", "Add audio to this section (optional)"};
    private VerticalStepperFormLayout stepper_form;
    /**
     * Stays true until a section uploads or the user chooses to leave; while it is true and some
     * step is complete, leaving asks for confirmation first.
     */
    private boolean confirmBack = true;
    AppSession appSession;
    EditText postionEditText, titleEditText, courseContentEditText;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    ImageView sectionImageView;
    private ImageCompressTask imageCompressTask;
    TextView section_text_content;
    EditText videoEditText, youtubeEditText, estimatedTimeEditText, fileEditText, audioEditText;
    LinearLayout linearLayout;
    ArrayList<String> spinnerArray;
    ArrayAdapter<String> spinnerArrayAdapter;
    Spinner spinner;
    /**
     * Base64 JPEG of the last compressed image; while it is null, sectionImageUpload skips the
     * image request and passes the link "empty".
     */
    private String commpressedImage;
    MathView math_view_course_content;
    /**
     * Request codes that tell onActivityResult which picker returned: this one for images, the
     * ones below for video, document and audio.
     */
    static final int gallery_Pic = 1999;
    /**
     * Local copies of picked files; null means there is nothing of that kind to upload, and the
     * chain then sends field text or "empty" instead.
     */
    String videoFile, audioFile, bookFile;
    /**
     * Display names sent as multipart file names, and extensions derived from each picked file's
     * MIME type.
     */
    String video_name, audio_name, book_name, video_extension, audio_extension, book_extension;
    static final int video_pic = 2000;
    static final int gallery_Book = 2001;
    static final int audio_pick = 2002;
    /**
     * Request code for the storage permission prompt, shared by all four pickers.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 160;
    Utilities utilities;
    /**
     * Chunk size in bytes for copystream; a 5000-byte file copies as 2048, 2048 and 904.
     */
    private static final int BUFFER_SIZE = 2048;


    /**
     * The layout must be set before initFields, which looks up the toolbar and the stepper view by
     * id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_course_section);

        initFields();
    }

    /**
     * Sets up the toolbar with an up button, then builds the stepper over mySteps with this
     * activity as the form callbacks, so each step view comes from createStepContentView.
     */
    private void initFields() {


        appSession = AppSession.getInstance(this);
        utilities = Utilities.getInstance(this);
        toolbar = findViewById(R.id.userhome_navigation_opener_include);
        setSupportActionBar(toolbar);

        setSupportActionBar(toolbar);
        // abar and getSupportActionBar() both refer to the bar set just above.
        final ActionBar abar = getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        abar.setTitle("Add Course Contents");
        stepper_form = findViewById(R.id.vertical_stepper_form);
        // Every colour is colorPrimary, and alphaOfDisabledElements of 1.0 keeps disabled steps
        // fully opaque.
        VerticalStepperFormLayout.Builder.newInstance(stepper_form, mySteps, this, this)
                .primaryColor(getResources().getColor(R.color.colorPrimary))
                .primaryDarkColor(getResources().getColor(R.color.colorPrimary))
                .buttonBackgroundColor(getResources().getColor(R.color.colorPrimary))
                .buttonPressedBackgroundColor(getResources().getColor(R.color.colorPrimary))
                .stepsSubtitles(stepsSubtitles)
                .alphaOfDisabledElements(1.0f)
                .stepSubtitleTextColor(getResources().getColor(R.color.colorPrimary))
                .displayBottomNavigation(true)
                .init();

    }

    /**
     * Maps a step index to its view builder in the same order as mySteps; an index outside 0 to 7
     * yields null.
     */
    @Override
    public View createStepContentView(int stepNumber) {
        View createdView = null;

        switch (stepNumber) {
            case 0:
                createdView = createSectionPositionStep();
                break;
            case 1:
                createdView = createSectionEstimatedTimeStep();
                break;
            case 2:
                createdView = createSectionTitleStep();
                break;
            case 3:
                createdView = createSectionContentStep();
                break;
            case 4:
                createdView = createSectionImageStep();
                break;
            case 5:
                createdView = createSectionVideoStep();
                break;
            case 6:
                createdView = createSectionFileStep();
                break;
            case 7:
                createdView = createSectionAudioStep();
                break;
        }
        return createdView;
    }

    /**
     * Numeric-only input. The watcher checks again on every edit, so "1" completes the step and
     * deleting back to "" marks it incomplete again.
     */
    private View createSectionPositionStep() {

        postionEditText = new EditText(this);
        postionEditText.setHint("Section position");
        postionEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        postionEditText.setSingleLine(true);
        postionEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {}
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
                if(s.length() >= 1) {
                    stepper_form.setActiveStepAsCompleted();

                }else{
                    stepper_form.setActiveStepAsUncompleted("Minimum 1 character required");

                }
            }
        });
        return postionEditText;
    }
    /**
     * Needs at least three characters: "15 min" (6) completes the step and "5m" (2) does not.
     * checkSectionEstimatedTime applies the same rule when the step reopens.
     */
    private View createSectionEstimatedTimeStep() {

        estimatedTimeEditText = new EditText(this);
        // The later setSingleLine(true) call overrides this one, so the field ends up single-line.
        estimatedTimeEditText.setSingleLine(false);
        estimatedTimeEditText.setHint("Section estimated time");
        estimatedTimeEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        estimatedTimeEditText.setSingleLine(true);
        estimatedTimeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() >= 3) {
                    stepper_form.setActiveStepAsCompleted();

                }else{
                    stepper_form.setActiveStepAsUncompleted("Minimum 3 characters required");

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }
        });
        return estimatedTimeEditText;
    }

    /**
     * Optional and not validated; uploadSectionToCourse sends an empty title as "empty".
     */
    private View createSectionTitleStep() {

        titleEditText = new EditText(this);
        titleEditText.setSingleLine(false);
        titleEditText.setHint("Section title");
        titleEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        return titleEditText;
    }
    /**
     * Inflates the content editor with two previews; the watcher keeps at most one of them
     * visible, depending on what was typed.
     */
    private View createSectionContentStep() {

        LayoutInflater inflater = LayoutInflater.from(getBaseContext());
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.section_content_step_layout, null, false);
        section_text_content = layout.findViewById(R.id.section_text_content);
        math_view_course_content = layout.findViewById(R.id.math_view_course_content);
        courseContentEditText = layout.findViewById(R.id.course_content_input);
        courseContentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // a backslash marks LaTeX content, which is rendered in the math view
                if (String.valueOf(s).contains("\\")==true) {
                    math_view_course_content.setVisibility(View.VISIBLE);
                    math_view_course_content.setText(String.valueOf(s));
                    section_text_content.setVisibility(View.GONE);
                }else if(String.valueOf(s).length() == 0){
                    // Empty input hides both previews.
                    section_text_content.setVisibility(View.GONE);
                    math_view_course_content.setVisibility(View.GONE);
                } else {
                    // Other text is treated as HTML, so "<b>Map</b>" previews as a bold Map.
                    math_view_course_content.setVisibility(View.GONE);
                    section_text_content.setVisibility(View.VISIBLE);
                    section_text_content.setText(Html.fromHtml(String.valueOf(s)));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {



            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }
        });
        return layout;
    }
    /**
     * Builds a source chooser with a YouTube link field and a local video field under it. Which
     * field holds text decides the video URL and the video_from value that uploadSectionToCourse
     * sends.
     */
    private View createSectionVideoStep() {

        linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params);
        spinnerArray = new ArrayList<String>();
        spinnerArray.add("Server");
        spinnerArray.add("Youtube");
        spinner = new Spinner(this);
        spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
        spinner.setAdapter(spinnerArrayAdapter);
        // Hidden at first, because the spinner starts on Server at position 0.
        youtubeEditText = new EditText(this);
        youtubeEditText.setHint("e.g https://www.youtube.com/watch?v=E83POT3KS9Y");
        youtubeEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        youtubeEditText.setSingleLine(false);
        youtubeEditText.setVisibility(View.GONE);
        videoEditText = new EditText(this);
        videoEditText.setHint("Select video from gallery");
        videoEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        videoEditText.setSingleLine(false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is Server. Clearing the YouTube text makes uploadSectionToCourse fall
                // back to the uploaded video's URL.
                if(position == 0){
                    videoEditText.setVisibility(View.VISIBLE);
                    youtubeEditText.setVisibility(View.GONE);
                    youtubeEditText.setText("");
                }else{
                    // Youtube: clearing the text and videoFile makes videoFileUPload skip the
                    // server upload, so only the typed link is sent.
                    youtubeEditText.setVisibility(View.VISIBLE);
                    videoEditText.setVisibility(View.GONE);
                    videoEditText.setText("");
                    videoFile = null;

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The picker opens only when storage permission is already held; otherwise the tap just
        // asks for it, and a grant does not reopen the picker, so the next tap does.
        videoEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking whether user granted the permission or not.
                if (ContextCompat.checkSelfPermission(AddCourseSection.this, WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)

                {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(AddCourseSection.this, WRITE_EXTERNAL_STORAGE)) {

                        ActivityCompat.requestPermissions(AddCourseSection.this, new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);

                    } else {
                        ActivityCompat.requestPermissions(AddCourseSection.this, new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                    }
                }
                else {
                    selectVideoFromGallery();

                }



            }
        });
        linearLayout.addView(spinner);
        linearLayout.addView(youtubeEditText);
        linearLayout.addView(videoEditText);

        return linearLayout;
    }
    private View createSectionFileStep() {

        fileEditText = new EditText(this);
        fileEditText.setHint("Select section file");
        fileEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        fileEditText.setSingleLine(true);
        fileEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking whether user granted the permission or not.
                if (ContextCompat.checkSelfPermission(AddCourseSection.this, WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)

                {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(AddCourseSection.this, WRITE_EXTERNAL_STORAGE)) {

                        ActivityCompat.requestPermissions(AddCourseSection.this, new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);

                    } else {
                        ActivityCompat.requestPermissions(AddCourseSection.this, new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                    }
                }
                else {
                    selectFileFromGallery();

                }



            }
        });
        return fileEditText;
    }

    /**
     * Uses the same permission gate and opens an audio picker; its result fills audioFile and
     * audio_name in onActivityResult.
     */
    private View createSectionAudioStep() {

        audioEditText = new EditText(this);
        audioEditText.setHint("Select section file");
        audioEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        audioEditText.setSingleLine(true);

        audioEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking whether user granted the permission or not.
                if (ContextCompat.checkSelfPermission(AddCourseSection.this, WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)

                {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(AddCourseSection.this, WRITE_EXTERNAL_STORAGE)) {

                        ActivityCompat.requestPermissions(AddCourseSection.this, new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);

                    } else {
                        ActivityCompat.requestPermissions(AddCourseSection.this, new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                    }
                }
                else {
                    selectAudioFromGallery();

                }



            }
        });
        return audioEditText;
    }

    /**
     * The chooser's result comes back to onActivityResult under audio_pick.
     */
    private void selectAudioFromGallery() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        startActivityForResult(Intent.createChooser(intent, "Select audio"), audio_pick);
    }

    /**
     * The result comes back under gallery_Book and fills bookFile and book_name.
     */
    private void selectFileFromGallery() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("application/*");
        startActivityForResult(Intent.createChooser(intent, "Select file"), gallery_Book);
    }

    /**
     * The result comes back under video_pic and fills videoFile and video_name.
     */
    private void selectVideoFromGallery() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(Intent.createChooser(intent, "Select video"), video_pic);
    }

    /**
     * Starts with a placeholder. A tap goes through requestPermission to the image picker, and the
     * compressed result later replaces the placeholder.
     */
    private View createSectionImageStep() {

        sectionImageView = new ImageView(this);
        sectionImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        sectionImageView.setImageDrawable(getResources().getDrawable(R.drawable.holder));
        sectionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
            }
        });
        return sectionImageView;
    }
    /**
     * Opens the image picker if storage permission is held; otherwise it only requests the
     * permission.
     */
    private void requestPermission() {

        // Checking whether user granted the permission or not.
        if (ContextCompat.checkSelfPermission(AddCourseSection.this, WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(AddCourseSection.this, WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(AddCourseSection.this, new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);

            } else {
                ActivityCompat.requestPermissions(AddCourseSection.this, new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            }
        } else {
            selectSectionImageFromGallery();

        }
    }

    private void selectSectionImageFromGallery() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select image"), gallery_Pic);
    }
    /**
     * A single worker thread runs compressions one at a time, in the order the images were picked;
     * sending queues here too, behind them.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(1);

    /**
     * Receives compressed files from ImageCompressTask and uses only the first one, showing it in
     * sectionImageView and encoding it into commpressedImage.
     */
    private IImageCompressTaskListener iImageCompressTaskListener = new IImageCompressTaskListener() {
        @Override
        public void onComplete(List<File> compressed) {
            File compressedFile = compressed.get(0);
            final Uri imageUri = Uri.fromFile(compressedFile);
            // Loads the local file with the offline-only network policy first; the error callback
            // below retries without that policy.
            Picasso.get().load(imageUri).networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.holder).error(R.drawable.holder)
                    .into(sectionImageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception ex) {
                            // retry without the offline-only policy
                            Picasso.get().load(imageUri).placeholder(R.drawable.holder)
                                    .error(R.drawable.holder).into(sectionImageView);
                        }
                    });

            // Reads the compressed file back as a bitmap and stores it as Base64; an IOException
            // leaves commpressedImage at its earlier value, which is null if no image was encoded
            // before.
            try {
                Bitmap compressedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                toStringImage(compressedBitmap);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            Log.d("ImageCompressor", "New photo size ==> " + compressedFile.length());
        }

        @Override
        public void onError(Throwable error) {
            // A failed compression leaves commpressedImage unchanged, so any earlier image is what
            // gets sent.
            Log.wtf("ImageCompressor", "Error occurred", error);
        }
    };

    /**
     * Dispatches on the request code. Each branch needs RESULT_OK and non-null data, so a
     * cancelled picker leaves the earlier choice in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == gallery_Pic
                && resultCode == RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData();
            // Resolves the picked image to a file path through the DATA column, because
            // ImageCompressTask takes a path.
            Cursor c = MediaStore.Images.Media.query(
                    getContentResolver(),
                    selectedImageUri,
                    new String[]{android.provider.MediaStore.Images.ImageColumns.DATA}
            );

            // If the cursor is null or has no row, nothing is compressed and the image stays as it
            // was.
            if (c != null) {
                if (c.moveToFirst()) {
                    final String imagePath = c.getString(
                            c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                    );

                    imageCompressTask = new ImageCompressTask(this, imagePath, iImageCompressTaskListener);
                    // The cursor is closed right after queuing; the task keeps only the path
                    // string.
                    mExecutorService.execute(imageCompressTask);



                }
                c.close();
            }
        }else if (requestCode == video_pic
                && resultCode == RESULT_OK && data != null) {
            Uri selectedVideoUri = data.getData();

            String filemanagerstring = selectedVideoUri.toString();

            String name = null;

            File pickedFile = new File(filemanagerstring);
            String videoPath = pickedFile.getAbsolutePath();

            if (filemanagerstring.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(selectedVideoUri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            } else if (filemanagerstring.startsWith("file://")) {
                name = pickedFile.getName();
            }
            // Copies the video into the local folder; videoFile becomes null when no usable name
            // can be taken from the URI, and then no video file is uploaded.
            videoFile = getFilePathFromURI(this, selectedVideoUri);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // Takes the extension from the provider's MIME type, so video/mp4 gives mp4; an
            // unknown type gives null.
            String ext = mime.getExtensionFromMimeType(getContentResolver().getType(selectedVideoUri));
            // The field shows the display name; videoFileUPload reads this text back when
            // videoFile is null.
            videoEditText.setText(name);
            video_name = name;
            video_extension = ext;




        }
        else if (requestCode == gallery_Book
                && resultCode == RESULT_OK && data != null) {

            // Document branch, with the same naming and copy steps as the video branch; its result
            // feeds uploadSectionBook.
            Uri selectedFileUri = data.getData();

            String filemanagerstring = selectedFileUri.toString();

            String name = null;

            File pickedFile = new File(filemanagerstring);
            String selectedPath = pickedFile.getAbsolutePath();

            if (filemanagerstring.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(selectedFileUri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            } else if (filemanagerstring.startsWith("file://")) {
                name = pickedFile.getName();
            }
            String absolutePath = getFilePathFromURI(this, selectedFileUri);

            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String ext = mime.getExtensionFromMimeType(getContentResolver().getType(selectedFileUri));

            // bookFile is null when no copy could be made, and uploadSectionBook then falls back
            // to the field text.
            bookFile = absolutePath;
            fileEditText.setText(name);
            book_extension = ext;
            book_name = name;





        }else if (requestCode == audio_pick
                && resultCode == RESULT_OK && data != null) {
            // Audio branch, mirroring the document branch; its result feeds uploadAudioFile.
            Uri selectedAudioUri = data.getData();

            String filemanagerstring = selectedAudioUri.toString();

            String name = null;

            File pickedFile = new File(filemanagerstring);
            String audioFilePath = pickedFile.getAbsolutePath();

            if (filemanagerstring.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(selectedAudioUri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            } else if (filemanagerstring.startsWith("file://")) {
                name = pickedFile.getName();
            }
            String absolutePath = getFilePathFromURI(this, selectedAudioUri);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String ext = mime.getExtensionFromMimeType(getContentResolver().getType(selectedAudioUri));
            audioFile = absolutePath;
            audioEditText.setText(name);
            audio_name = name;
            audio_extension = ext;




        }



    }
    /**
     * Copies the content at uri into DCIM/SMS/PICTURES on external storage, named after the URI's
     * last path segment, and returns the copy's absolute path. Returns null when no name can be
     * derived or the name would land outside that folder. Every picked kind shares this folder, so
     * two picks with the same name write to the same file.
     */
    public static String getFilePathFromURI (Context context, Uri uri) {

        String fileName = null;

//Checking and Creating Directory
        String mFilePathDir = Environment.getExternalStorageDirectory()
                + "/DCIM/SMS/PICTURES";

        File imgLocation = new File(mFilePathDir);

//checking for existence of Directory
        if (!imgLocation.exists()) {
            // Creates the folder and any missing parents on first use.
            imgLocation.mkdirs();
        }

        fileName = getFileName(uri);
        if (!TextUtils.isEmpty(fileName)) {
//Creating holding file with the file path and file name
            File copyFile = new File(imgLocation + File.separator + fileName);
            // Rejects a name that climbs out of the folder: a last segment of ".." resolves to
            // DCIM/SMS and returns null before anything is written.
            if (!isInsideDirectory(imgLocation, copyFile)) {
                return null;
            }
//Copying input stream(file content) to output stream(new location specified in copyFile)
            copy(context, uri, copyFile);
            // copy logs its failures instead of throwing, so this path is returned even when the
            // copy did not complete.
            return copyFile.getAbsolutePath();
        }
        return null;
    }
    /**
     * Compares canonical paths with a trailing separator, so a sibling such as PICTURES2 cannot
     * pass as a prefix of PICTURES; a path that cannot be resolved counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Returns the text after the last slash of the URI path, so /Download/notes.pdf gives
     * notes.pdf; a path with no slash gives null.
     */
    public static String getFileName(Uri uri) {
        if (uri == null) return null;
        String fileName = null;
        String path = uri.getPath();
        int cut = path.lastIndexOf('/');
        if (cut != -1) {
            fileName = path.substring(cut + 1);
        }
        return fileName;
    }
    /**
     * Opens the source through the content resolver and streams it into dstFile. A null stream
     * copies nothing, and exceptions are logged rather than thrown.
     */
    public static void copy(Context context, Uri srcUri, File dstFile) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(srcUri);
            if (inputStream == null) return;
            OutputStream outputStream = new FileOutputStream(dstFile);
            copystream(inputStream, outputStream);
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies input to output through buffers of BUFFER_SIZE and returns the total byte count; both
     * streams are closed in finally, even if a read or write fails.
     */
    public static int copystream(InputStream input, OutputStream output)
            throws Exception, IOException {
        byte[] buffer = new byte[BUFFER_SIZE];

        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
        int count = 0, n = 0;
        try {
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                Log.e(e.getMessage(), String.valueOf(e));
            }
            try {
                in.close();
            } catch (IOException e) {
                Log.e(e.getMessage(), String.valueOf(e));
            }
        }
        return count;
    }




    /**
     * Encodes the bitmap as JPEG at quality 100 and stores the Base64 text in commpressedImage;
     * Base64.DEFAULT inserts a line break every 76 characters.
     */
    public void toStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG,100, baos);
        byte[] imageBytes = baos.toByteArray();
        commpressedImage = Base64.encodeToString(imageBytes,
                Base64.DEFAULT);
    }
    /**
     * First link of the upload chain. With an image, it posts commpressedImage and hands the
     * returned image URL to videoFileUPload; without one, it passes "empty" straight on.
     */
    private void sectionImageUpload() {


        if(commpressedImage != null){

            StringRequest sr = new StringRequest(Request.Method.POST,"https://api.example/SMS/ApiController.php/uploadImg", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // Strips one leading and one trailing double quote before comparing with the
                    // error string, so a reply of "img_7.jpg" in quotes becomes img_7.jpg.
                    if(response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))){
                        // An error reply ends the chain here; closing the dialog is the only
                        // cleanup.
                        utilities.dialogError(AddCourseSection.this, getResources().getString(R.string.error_message));
                        dismissDialog();

                    }
                    else {

                        String imageUrlResponse = response.replaceAll("^\"|\"$", "");
                        videoFileUPload(imageUrlResponse);

                    }


                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            try {

                                utilities.dialogError(AddCourseSection.this, getResources().getString(R.string.error_message));
                                dismissDialog();
                            }catch (Exception x){
                                x.printStackTrace();
                            }

                        }
                    }
            ){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> paramV = new HashMap<>();


                    paramV.put("image", commpressedImage);
                    return paramV;
                }
            };

            // Uses a new queue for each request; the finished listener clears its cache and stops
            // it once this request completes.
            RequestQueue rQueue = Volley.newRequestQueue(AddCourseSection.this);
            rQueue.add(sr);
            rQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                public void onRequestFinished(Request<Object> request) {
                    rQueue.getCache().clear();
                    rQueue.stop();

                }
            });


        }else{
            String link = "empty";
            videoFileUPload(link);
        }




    }

    /**
     * Second link. Uploads the local video copy as the multipart part video_data, named
     * video_name, then passes the image link and the returned video URL to uploadSectionBook.
     */
    private void videoFileUPload(String link) {
        if(videoFile != null){
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.example/SMS/ApiController.php/uploadVideoFile/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();



            File upfile = new File(videoFile);
            // The wildcard media type sends the file without a specific content type.
            RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), upfile);
            MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("video_data", video_name, requestFile);
            RequestBody fileName = RequestBody.create(okhttp3.MediaType.parse("text/plain"), video_name);
            PDFInterface retrofitInterface = retrofit.create(PDFInterface.class);
            // The same service method is called for video, document and audio; only the base URL
            // and the part name differ.
            Call<String> call = retrofitInterface.uploadImage(multipartBody, fileName);
            Log.d("assss", "asss");
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call,
                                       retrofit2.Response<String> response) {
                    // An HTTP error status comes without a body, and is answered as an error.
                    Log.d("mullllll", String.valueOf(response.body()));

                    try{
                        // A null or error body stops the chain; an exception thrown while handling
                        // the reply is logged and also stops it.
                        if(response.body() == null || response.body().replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))){
                            utilities.dialogError(AddCourseSection.this, getResources().getString(R.string.error_message));
                            dismissDialog();

                        }
                        else {

                            String videoUrl = response.body().replaceAll("^\"|\"$", "");

                            uploadSectionBook(link, videoUrl);
                        }


                    }catch (Exception x){
                        x.printStackTrace();
                    }

                }
                // A network failure stops the chain with the network error message.
                @Override
                public void onFailure(Call call, Throwable e) {
                    Log.d("gttt", call.toString());
                    try {
                        utilities.dialogError(AddCourseSection.this, getResources().getString(R.string.network_error));
                        dismissDialog();
                    }catch (Exception x){
                        x.printStackTrace();
                    }

                }
            });
        }else{
            // With no local video, sends the field text if there is any and "empty" otherwise,
            // removing single quotes as the final request does.
            String video_url = "empty";
            uploadSectionBook(link, videoEditText.getText().toString().trim().isEmpty()?video_url:videoEditText.getText().toString().trim().replace("'", ""));
        }
    }

    /**
     * Third link, following the same pattern with the part book_data, then passes the image link,
     * video URL and document URL to uploadAudioFile.
     */
    private void uploadSectionBook(final String link, final String videoUrl) {


        if(bookFile != null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.example/SMS/ApiController.php/uploadBookFile/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();


            File upfile = new File(bookFile);
            RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), upfile);
            MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("book_data", book_name, requestFile);
            RequestBody fileName = RequestBody.create(okhttp3.MediaType.parse("text/plain"), book_name);
            PDFInterface retrofitInterface = retrofit.create(PDFInterface.class);
            Call<String> call = retrofitInterface.uploadImage(multipartBody, fileName);
            Log.d("assss", "asss");
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call,
                                       retrofit2.Response<String> response) {
                    Log.d("mullllll", String.valueOf(response.body()));

                    try{
                        if(response.body() == null || response.body().replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))){
                            utilities.dialogError(AddCourseSection.this, getResources().getString(R.string.error_message));
                            dismissDialog();

                        }
                        else {

                            String bookUrl = response.body().replaceAll("^\"|\"$", "");

                            uploadAudioFile(link, videoUrl, bookUrl);
                        }


                    }catch (Exception x){
                        x.printStackTrace();
                    }

                }
                @Override
                public void onFailure(Call call, Throwable e) {
                    Log.d("gttt", call.toString());
                    try {
                        utilities.dialogError(AddCourseSection.this, getResources().getString(R.string.network_error));
                        dismissDialog();
                    }catch (Exception x){
                        x.printStackTrace();
                    }

                }
            });
        }else{
            // With no local document, the field text or "empty" stands in for the document URL.
            String book_url = "empty";
            uploadAudioFile(link, videoUrl, fileEditText.getText().toString().trim().isEmpty()?book_url:fileEditText.getText().toString().trim().replace("'", ""));
        }
    }

    /**
     * Fourth link. Uploads the audio as the part audio_data, then calls uploadSectionToCourse with
     * all four URLs.
     */
    private void uploadAudioFile( final String link,final String videoUrl, final String bookUrl) {
        if(audioFile != null){
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.example/SMS/ApiController.php/uploadAudioFile/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();


            File upfile = new File(audioFile);
            RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), upfile);
            MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("audio_data", audio_name, requestFile);
            RequestBody fileName = RequestBody.create(okhttp3.MediaType.parse("text/plain"), audio_name);
            PDFInterface retrofitInterface = retrofit.create(PDFInterface.class);
            Call<String> call = retrofitInterface.uploadImage(multipartBody, fileName);
            Log.d("assss", "asss");
            call.enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call,
                                       retrofit2.Response<String> response) {
                    Log.d("mullllll", String.valueOf(response.body()));

                    try{
                        if(response.body() == null || response.body().replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))){
                            utilities.dialogError(AddCourseSection.this, getResources().getString(R.string.error_message));
                            dismissDialog();

                        }
                        else {

                            String audioUrl = response.body().replaceAll("^\"|\"$", "");

                            uploadSectionToCourse(link, videoUrl, bookUrl, audioUrl);
                        }


                    }catch (Exception x){
                        x.printStackTrace();
                    }

                }
                @Override
                public void onFailure(Call call, Throwable e) {
                    Log.d("gttt", call.toString());
                    try {
                        utilities.dialogError(AddCourseSection.this, getResources().getString(R.string.network_error));
                        dismissDialog();
                    }catch (Exception x){
                        x.printStackTrace();
                    }

                }
            });
        }else{
            String audio_url = "empty";
            uploadSectionToCourse(link, videoUrl, bookUrl, audioEditText.getText().toString().trim().isEmpty()?audio_url:audioEditText.getText().toString().trim().replace("'", ""));
        }
    }

    /**
     * Last link. Posts the section fields with the collected URLs; both outcomes close the
     * progress dialog.
     */
    private void uploadSectionToCourse( final String link, final String videoUrl, final String bookUrl, final String audioUrl) {
        StringRequest sr = new StringRequest(Request.Method.POST,"https://api.example/SMS/ApiController.php/addCourseContent", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))){
                    utilities.dialogError(AddCourseSection.this, getResources().getString(R.string.error_message));
                    dismissDialog();

                }
                else {
                    // The section is saved, so back navigation now leaves without asking.
                    confirmBack = false;
                    utilities.dialogError(AddCourseSection.this, getResources().getString(R.string.section_uploaded_successfully));
                    dismissDialog();
                }


            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        try {

                            utilities.dialogError(AddCourseSection.this, getResources().getString(R.string.network_error));
                            dismissDialog();
                        }catch (Exception x){
                            x.printStackTrace();
                        }

                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> paramV = new HashMap<>();


                // course_id is read from the launching Intent's extra.
                paramV.put("course_id", getIntent().getStringExtra("course_id"));
                // Empty fields are sent as "empty", and single quotes are removed from typed text,
                // so Earth's crust becomes Earths crust.
                paramV.put("section_position", postionEditText.length()==0?"empty":postionEditText.getText().toString().trim().replace("'", ""));
                paramV.put("section_image_url", link);
                // A non-empty YouTube field overrides the uploaded video URL, and video_from below
                // uses the same test.
                paramV.put("section_video_url", youtubeEditText.length()==0?videoUrl:youtubeEditText.getText().toString().trim().replace("'", ""));
                paramV.put("section_audio_url", audioUrl);
                paramV.put("section_text_content", courseContentEditText.length()==0?"empty":courseContentEditText.getText().toString().trim().replace("'", ""));
                paramV.put("section_document_url", bookUrl);
                paramV.put("section_title", titleEditText.length()==0?"empty":titleEditText.getText().toString().trim().replace("'", ""));
                paramV.put("video_from", youtubeEditText.length()==0?"server":"youtube");
                paramV.put("section_estimated_time", estimatedTimeEditText.length()==0?"empty":estimatedTimeEditText.getText().toString().trim().replace("'", ""));

                return paramV;
            }
        };

        // Follows the same one-shot queue pattern as sectionImageUpload.
        RequestQueue rQueue = Volley.newRequestQueue(AddCourseSection.this);
        rQueue.add(sr);
        rQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            public void onRequestFinished(Request<Object> request) {
                rQueue.getCache().clear();
                rQueue.stop();

            }
        });
    }


    /**
     * Validates only position and estimated time; opening any other step marks it complete at
     * once, because those steps are optional.
     */
    @Override
    public void onStepOpening(int stepNumber) {
        switch (stepNumber) {
            case 0:
                checkSectionPosition();
                break;
            case 1:
                checkSectionEstimatedTime();
                break;
            case 2:
                stepper_form.setActiveStepAsCompleted();
                break;
            case 3:
                stepper_form.setActiveStepAsCompleted();
                break;
            case 4:
                stepper_form.setActiveStepAsCompleted();
                break;
            case 5:
                stepper_form.setActiveStepAsCompleted();
                break;
            case 6:
                stepper_form.setActiveStepAsCompleted();
                break;
            case 7:
                stepper_form.setActiveStepAsCompleted();
                break;
        }
    }

    /**
     * Applies the position watcher's rule to the current text, so a step that reopens shows the
     * state of what was already typed.
     */
    private void checkSectionPosition() {
        if(postionEditText.length() >= 1) {
            stepper_form.setActiveStepAsCompleted();

        }else{
            stepper_form.setActiveStepAsUncompleted("Minimum 1 character required");

        }


    }

    /**
     * Applies the same three-character rule as the estimated time watcher.
     */
    private void checkSectionEstimatedTime() {
        if(estimatedTimeEditText.length() >= 3) {
            stepper_form.setActiveStepAsCompleted();

        }else{
            stepper_form.setActiveStepAsUncompleted("Minimum 3 characters required");

        }
    }

    /**
     * Called when the form is submitted. Shows a cancelable progress dialog that dismissDialog
     * closes when the chain ends in success or failure.
     */
    @Override
    public void sendData() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setMessage("Uploading section...");

        executeDataSending();
    }

    /**
     * The worker only waits its turn; runOnUiThread moves the actual sending back to the main
     * thread, where the chain reads views.
     */
    private void executeDataSending() {
        // Starts the chain; each later step is triggered from the previous step's response. It
        // starts behind any compression still queued, so an image picked just before is sent.
        mExecutorService.execute(() -> runOnUiThread(this::sectionImageUpload));

    }
    /**
     * Sets the field to null after dismissing, so a second call from another path does nothing.
     */
    private void dismissDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
    /**
     * Bundle keys; only the position and title are saved here.
     */
    private static final String SECTION_POSITION = "section_position";
    private static final String SECTION_TITLE = "section_title";
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if( postionEditText != null ) {
            savedInstanceState.putString(SECTION_POSITION, postionEditText.getText().toString());
        }
        if( titleEditText != null ) {
            savedInstanceState.putString(SECTION_TITLE, titleEditText.getText().toString());
        }


        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Writes into views built during stepper setup, so it relies on those fields being non-null by
     * this point.
     */
    @Override
    public void onRestoreInstanceState(@NotNull Bundle inState) {
        if (inState.containsKey(SECTION_POSITION)) {
            postionEditText.setText(inState.getString(SECTION_POSITION));
        }
        if (inState.containsKey(SECTION_TITLE)) {
            titleEditText.setText(inState.getString(SECTION_TITLE));
        }



        super.onRestoreInstanceState(inState);
    }
    /**
     * While confirmBack is true and some step is complete, it shows a dialog: one choice keeps the
     * user here with confirmBack true, and the other closes with a slide-out animation. With no
     * completed step, or after a successful upload, it closes at once.
     */
    private void confirmBack() {
        if(confirmBack && stepper_form.isAnyStepCompleted()) {
            BackConfirmationFragment backConfirmation = new BackConfirmationFragment();
            backConfirmation.setOnConfirmBack(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmBack = true;
                }
            });
            backConfirmation.setOnNotConfirmBack(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmBack = false;
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            });
            backConfirmation.show(getSupportFragmentManager(), null);
        } else {
            confirmBack = false;
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The up button goes through confirmBack only while confirmBack is true; otherwise only the
     * default handling runs.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        if(item.getItemId() == android.R.id.home && confirmBack == true){
            confirmBack();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the default back behaviour, so back goes through the same confirmation as the up
     * button.
     */
    @Override
    public void onBackPressed()
    {
        confirmBack();

    }
}
