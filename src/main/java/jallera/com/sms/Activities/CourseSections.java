/*
 * Lists a course's sections as pages in a swipeable pager and lets the user edit or delete each
 * one. onCreate binds the views into static fields and calls getCourseContents, which posts the
 * course id, parses the JSON array it gets back into CourseContent objects and hands them to a new
 * EditCourseContentAdapter. Each page builds an eight-step vertical form from one section. Files
 * picked from the form come back through onActivityResult, which leaves local paths, or a Base64
 * image, in shared statics. Saving runs a chain of uploads ending in an update request, and
 * setPrimaryItem must point the statics at the shown page before a save or delete reads them.
 */
package jallera.com.sms.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.shuhart.stepview.StepView;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import ernestoyaquello.com.verticalstepperform.VerticalStepperFormLayout;
import ernestoyaquello.com.verticalstepperform.interfaces.VerticalStepperForm;

import jallera.com.sms.Model.CourseContent;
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

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class CourseSections extends AppCompatActivity {
    /**
     * Screen-wide views and state are static so that the static fetch method and the static nested
     * adapter can reach them without holding an activity instance.
     */
    static LinearLayout nothing_found_layout;
    /**
     * Course id taken as a String from the launching intent's "course_id" extra and sent as the
     * course_id form field on each fetch of the section list.
     */
    static String course_ids;
    static Button refresh_course_content_btn;
    static TextView no_course_content_textview;
    static ProgressBar course_content_loader;
    static ProgressBar course_content_progress_indicator;
    static RelativeLayout course_content_container;
    RelativeLayout stepper_layout;
    static ViewPager course_content_viewpager;
    static EditCourseContentAdapter contentAdapter;
    /**
     * Sections parsed from the latest fetch. getCourseContents replaces it with a fresh list on
     * each call, and that same list is what the adapter constructor stores in courseContentList.
     */
    static List<CourseContent> course_content;
    /**
     * The list the adapter reads for page count, page data and the shown page's stored image URL.
     * After a fetch it is the same instance as course_content.
     */
    static List<CourseContent> courseContentList;
    static  TextView  section_text_content;
    static StepView stepView;
    static MathView math_view_course_content;
    /**
     * mContext and activity both point at this activity. initFields sets them before the first
     * fetch and the adapter constructor sets them again. Static handlers use them for resources,
     * dialogs, request queues and startActivityForResult.
     */
    static Context mContext;
    static Activity activity;
    Toolbar toolbar;
    static Button next_button;
    static Button previous_button;
    /**
     * course_id and course_section_id name the section that delete and update act on.
     * instantiateItem writes them for each page it builds, and setPrimaryItem writes them again
     * for the page that is shown.
     */
    static int course_id;
    static int course_section_id;
    /**
     * Scratch value for the next and previous buttons. Each click first overwrites it with the
     * pager's current item, so its starting value of 1 is not what those handlers read.
     */
    static int position = 1;
    /**
     * title through video_from hold the section whose page was instantiated last, and the step
     * builders read them. The literal "empty" in any of them is treated as no value and shown as a
     * blank field.
     */
    static String title;
    static String section_text;
    static String estimated_time;
    static String section_position;
    static String section_image;
    static String video_url;
    static String audio_url;
    static String document_url;
    static  String video_from;
    /**
     * Step titles. Their order sets the step indices 0 to 7 used by createStepContentView and
     * onStepOpening, so a reorder has to be matched in both switches.
     */
    static String[] mySteps = {"Position", "Estimated Time", "Title", "Content", "Image", "Video","File/Attachment","Audio/Pod Cast"};
    /**
     * Subtitles in the same order as mySteps. There are eight, one per step, and the two arrays
     * must keep the same length.
     */
    static String[] stepsSubtitles = {"Section position e.g 1", "e.g 15 min",
            "e.g Introduction to Geography (optional)", "e.g Geography is a wonderful course (optional)",
            "Add an image to this section (optional)", "Add a video to this section (optional)",
            "Add a file/attachment to this section (optional)", "Add audio to this section (optional)"};

    /**
     * Stepper of the page being built or shown. The step builders and the text watchers mark steps
     * complete or incomplete on whatever form this points to at the time.
     */
    private static VerticalStepperFormLayout stepper_form;
    private static Button btn_delete_section;
    static Utilities utilities;
    AppSession appSession;

    /**
     * Inputs of the form. Each step builder replaces its field with a new view, setPrimaryItem
     * puts back the shown page's views from the page tag, and updateCourseSection reads them when
     * the request is sent.
     */
    static EditText postionEditText;
    static EditText titleEditText;
    static EditText courseContentEditText;
    static EditText estimatedTimeEditText;
    static EditText videoEditText;
    static EditText youtubeEditText;
    static EditText fileEditText;
    static EditText audioEditText;


    /**
     * Video source picker. Entry 0 is server and entry 1 is YouTube, which is how
     * createSectionVideoStep maps the stored video_from value onto it.
     */
    static  Spinner spinner;
    static ArrayAdapter<String> spinnerArrayAdapter;
    static ArrayList<String> spinnerArray;

    /**
     * Progress dialog opened by sendData. dismissDialog closes it and clears the field when the
     * upload chain reports an error or a success.
     */
    static ProgressDialog progressDialog;
    /**
     * Request codes for the four pickers. onActivityResult matches on them, so they only need to
     * differ from each other and from REQUEST_STORAGE_PERMISSION.
     */
    static final int gallery_Pic = 1999;

    static final int gallery_Book = 2001;
    static final int audio_pick = 2002;
    static final int video_pic = 2000;

    /**
     * Absolute paths of the local copies of a picked video and audio file. A non-null value means
     * the next save uploads that file. They are cleared after a successful update, and videoFile
     * also when the spinner switches to YouTube.
     */
    static  String videoFile;
    static  String audioFile;

    /**
     * Base64 JPEG of the latest compressed image pick, written by toStringImage. When it is
     * non-null, the save chain starts with an image upload.
     */
    private static String commpressedImage;

    /**
     * A single worker thread means image compression jobs run one at a time, in the order they
     * were picked. A later pick cannot finish before an earlier one, and a save queued here starts
     * after them.
     */
    private static ExecutorService mExecutorService = Executors.newFixedThreadPool(1);
    /**
     * Compression task for the latest image pick. It is replaced on every pick, while earlier
     * tasks still run from the executor's queue.
     */
    private ImageCompressTask imageCompressTask;

    /**
     * Chunk size for copystream. A 5000-byte file is copied as reads of 2048, 2048 and 904 bytes.
     */
    private static final int BUFFER_SIZE = 2048;
    /**
     * Request code passed with each write-storage permission request made by the step views.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 160;
    /**
     * Image preview of the shown page. The compression listener loads the freshly picked image
     * into whichever view this points to when the listener runs.
     */
    static ImageView sectionImageView;
    static LinearLayout linearLayout;
    /**
     * Path of the local copy of the picked document. A non-null value makes uploadSectionBook
     * upload it on the next save.
     */
    static  String bookFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_sections);
       // All view binding and the first network fetch happen in initFields, once the layout is
       // set.
       initFields();
    }

    /**
     * Reads the intent extras and binds the toolbar and the list-state views. It publishes the
     * activity through the statics, and only then starts the fetch whose callbacks depend on them.
     */
    private void initFields() {
        appSession = AppSession.getInstance(this);
        utilities = Utilities.getInstance(this);
        course_ids = getIntent().getStringExtra("course_id");
        toolbar = findViewById(R.id.userhome_navigation_opener_include);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home, which finishes the
        // screen with a slide-back animation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The bar title is the "title" extra followed by " Contents", so a title of Algebra shows
        // "Algebra Contents". A missing extra turns into the text "null" by string concatenation.
        getSupportActionBar().setTitle(getIntent().getStringExtra("title")+ " Contents");
        refresh_course_content_btn = findViewById(R.id.refresh_course_content_btn);
        no_course_content_textview = findViewById(R.id.no_course_content_textview);
        course_content_loader = findViewById(R.id.course_content_loader);
        course_content_progress_indicator = findViewById(R.id.course_content_progress_indicator);
        nothing_found_layout = findViewById(R.id.nothing_found_layout);
        course_content_container = findViewById(R.id.course_content_container);
        stepper_layout = findViewById(R.id.stepper_layout);
        course_content_viewpager = findViewById(R.id.course_content_viewpager);
        previous_button = findViewById(R.id.previous_button);
        next_button = findViewById(R.id.next_button);
        stepView = findViewById(R.id.step_view);
        // mContext and activity have to be set before getCourseContents, because its response
        // handlers read resources and build the adapter through them.
        mContext = this;
        activity = this;
        getCourseContents();
    }

    /**
     * Fetches the sections for course_ids and rebuilds the pager. The error-marker reply and a
     * network failure both show the empty state with a retry button. A JSON array reply creates a
     * new adapter and wires up the step view, progress bar and buttons. It is static so
     * deleteSection can call it to reload after a delete.
     */
    private static void getCourseContents() {
        course_content = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sms-portal.example/SMS/ApiController.php/getCourseContents",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply may come wrapped in double quotes. The regex strips one
                            // leading and one trailing quote, so a reply of "X" in quotes compares
                            // as X against the R.string.error text.
                            if (response.replaceAll("^\"|\"$", "").equals(mContext.getResources().getString(R.string.error))) {
                                nothing_found_layout.setVisibility(View.VISIBLE);
                                course_content_loader.setVisibility(View.GONE);
                                nothing_found_layout.setVisibility(View.VISIBLE);
                                no_course_content_textview.setText(mContext.getResources().getString(R.string.no_course_content_yet));
                                course_content_container.setVisibility(View.GONE);
                                // Retry shows the loader, hides the message and the pages, and
                                // runs the same fetch again, which sets up a fresh retry or
                                // content state.
                                refresh_course_content_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        course_content_loader.setVisibility(View.VISIBLE);
                                        nothing_found_layout.setVisibility(View.GONE);
                                        course_content_container.setVisibility(View.GONE);
                                        getCourseContents();
                                    }
                                });
                            } else {
                                try {
                                    course_content.clear();
                                    // A reply that is neither the error marker nor a JSON array
                                    // throws here. It is only logged, and the loader keeps its
                                    // current visibility.
                                    JSONArray jsonArray = new JSONArray(response);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Every object must carry all eleven keys read below.
                                        // getInt or getString throws on a missing key, and the
                                        // whole reply is then dropped through the catch.
                                        int id = jsonArray.getJSONObject(i).getInt("id");
                                        // These locals shadow the static fields of the same names,
                                        // so parsing does not touch the ids or texts the pages
                                        // use.
                                        int course_id = jsonArray.getJSONObject(i).getInt("course_id");
                                        int section_position = jsonArray.getJSONObject(i).getInt("section_position");
                                        String section_image_url = jsonArray.getJSONObject(i).getString("section_image_url");
                                        String section_video_url = jsonArray.getJSONObject(i).getString("section_video_url");
                                        String section_audio_url = jsonArray.getJSONObject(i).getString("section_audio_url");
                                        String section_text_content = jsonArray.getJSONObject(i).getString("section_text_content");
                                        String section_document_url = jsonArray.getJSONObject(i).getString("section_document_url");
                                        String section_title = jsonArray.getJSONObject(i).getString("section_title");
                                        String video_from = jsonArray.getJSONObject(i).getString("video_from");
                                        String section_estimated_time = jsonArray.getJSONObject(i).getString("section_estimated_time");
                                        course_content.add(new CourseContent(id, course_id, section_position,section_image_url, section_video_url, section_audio_url, section_text_content, section_document_url, section_title,video_from,section_estimated_time));
                                    }
                                    // Step view shows one marker per section, so its marker
                                    // indices line up with pager positions.
                                    stepView.getState()
                                            .stepsNumber(course_content.size())
                                            .animationDuration(mContext.getResources().getInteger(
                                                    android.R.integer.config_shortAnimTime))
                                            .commit();
                                    course_content_loader.setVisibility(View.GONE);
                                    nothing_found_layout.setVisibility(View.GONE);
                                    course_content_container.setVisibility(View.VISIBLE);
                                    // A new adapter is made on every fetch, including the reload
                                    // after a delete. Its constructor points the shared statics at
                                    // the new list.
                                    contentAdapter = new EditCourseContentAdapter(mContext, course_content,activity);
                                    course_content_viewpager.setAdapter(contentAdapter);
                                    contentAdapter.notifyDataSetChanged();
                                    int cnt = 1;
                                    // The first page shows 1/size as a percentage. With 4 sections
                                    // that is 1/4*100 = 25.
                                    int prg = (int) ((Double.valueOf(Double.valueOf(cnt) / Double.valueOf(course_content.size())) * 100));
                                    course_content_progress_indicator.setProgress(prg);
                                    // Each fetch adds another page-change listener to the same
                                    // pager. This one moves the step view and sets the progress
                                    // for the selected page.
                                    course_content_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                        @Override
                                        public void onPageScrolled(int i, float v, int i1) {

                                        }

                                        @Override
                                        public void onPageSelected(int i) {
                                            //synchronize stepper when page of viewpager is changed
                                            if (i == 0) {
                                                int cnt = 1;
                                                int prg = (int) ((Double.valueOf(Double.valueOf(cnt) / Double.valueOf(course_content.size())) * 100));
                                                course_content_progress_indicator.setProgress(prg);
                                                stepView.go(0, true);
                                            } else {
                                                stepView.go(i, true);
                                                int cnt = i;
                                                int prg = (int) ((Double.valueOf(Double.valueOf(cnt) / Double.valueOf((course_content.size() - 1))) * 100));
                                                course_content_progress_indicator.setProgress(prg);
                                            }
                                        }

                                        @Override
                                        public void onPageScrollStateChanged(int i) {

                                        }
                                    });

                                    stepView.setOnStepClickListener(new StepView.OnStepClickListener() {
                                        @Override
                                        public void onStepClick(int step) {
                                            // Tapping a step marker moves the pager, and the
                                            // page-change listener then updates the marker and the
                                            // progress.
                                            course_content_viewpager.setCurrentItem(step);
                                        }
                                    });

                                    next_button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The current item is always below size, so the first
                                            // branch runs and asks for the next page; the pager
                                            // keeps its position within the page count. With 4
                                            // sections on page 1, position becomes 2 and progress
                                            // 2/3*100 = 66. Arriving at the last page sets
                                            // progress to 100.
                                            position = course_content_viewpager.getCurrentItem();
                                            if (position < course_content.size()) {
                                                position++;
                                                course_content_viewpager.setCurrentItem(position);
                                                int cnt = position;
                                                int prg = (int) ((Double.valueOf(Double.valueOf(cnt) / Double.valueOf((course_content.size() - 1))) * 100));
                                                course_content_progress_indicator.setProgress(prg);
                                            }
                                            if (position == (course_content.size() - 1)) {
                                                course_content_viewpager.setCurrentItem(position);
                                                course_content_progress_indicator.setProgress(100);
                                            }
                                        }
                                    });

                                    previous_button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            position = course_content_viewpager.getCurrentItem();
                                            // Going back from page 2 of 4 lands on page 1 with
                                            // progress 1/3*100 = 33.
                                            if (position > 0 && position < course_content.size()) {
                                                position--;
                                                course_content_viewpager.setCurrentItem(position);
                                                int cnt = position;
                                                int prg = (int) ((Double.valueOf(Double.valueOf(cnt) / Double.valueOf((course_content.size() - 1))) * 100));
                                                course_content_progress_indicator.setProgress(prg);
                                            }

                                            // Reaching page 0 falls back to the first-page
                                            // formula, so with 4 sections the progress reads 25,
                                            // the same as at first load.
                                            if (position == 0) {
                                                course_content_viewpager.setCurrentItem(position);
                                                int cnt = 1;
                                                int prg = (int) ((Double.valueOf(Double.valueOf(cnt) / Double.valueOf(course_content.size())) * 100));
                                                course_content_progress_indicator.setProgress(prg);
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // A network or HTTP failure shows the network-error text and the same retry wiring as
            // an empty course.
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    nothing_found_layout.setVisibility(View.VISIBLE);
                    course_content_loader.setVisibility(View.GONE);
                    no_course_content_textview.setText(mContext.getResources().getString(R.string.network_error));
                    course_content_container.setVisibility(View.GONE);
                    refresh_course_content_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            course_content_loader.setVisibility(View.VISIBLE);
                            nothing_found_layout.setVisibility(View.GONE);
                            course_content_container.setVisibility(View.GONE);
                            getCourseContents();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            // The request sends one form field, course_id, holding the intent's course id string.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("course_id", course_ids);
                return params;
            }
        };

        // Every request gets its own queue. When the request finishes, the listener clears that
        // queue's cache and stops it, so the queue serves only this request.
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener() {
            @Override
            public void onRequestFinished(Request request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tasks_fragment_menu, menu);
        @SuppressLint("RestrictedApi") MenuItem search = menu.findItem(R.id.action_search);
        @SuppressLint("RestrictedApi") MenuItem add = menu.findItem(R.id.action_add_task);
        search.setVisible(false);
        if (appSession.getUser().getStatus().equals("teacher")) {
            add.setVisible(true);
            add.setTitle("Add Course Section");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen with a slide-out. Add opens AddCourseSection with the same
        // course_id extra this screen received.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                break;
            }
            case R.id.action_add_task: {
                Intent intent =new Intent(this,AddCourseSection.class);
                intent.putExtra("course_id",getIntent().getStringExtra("course_id"));
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The slide animation matches the one used by the up button, so both ways of leaving look
        // the same.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent picData) {
        super.onActivityResult(requestCode, resultCode, picData);
        File file;
        String filePath;
        if (requestCode == gallery_Pic && resultCode == RESULT_OK && null != picData) {
            Uri pickedImage = picData.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Queries the picked image's MediaStore DATA column, which holds a filesystem path the
            // compressor can read. With no cursor or no row, nothing is queued.
            Cursor cursor = MediaStore.Images.Media.query(mContext.getContentResolver(), pickedImage, filePathColumn);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    filePath = cursor.getString(columnIndex);
                    //image compression starts here
                    imageCompressTask = new ImageCompressTask(mContext, filePath, iImageCompressTaskListener);
                    // Queued on the single worker thread, so compressions finish in pick order and
                    // commpressedImage ends up holding the latest pick.
                    mExecutorService.execute(imageCompressTask);
                }
                cursor.close();
            }
        } else if (requestCode == video_pic && resultCode == RESULT_OK && null != picData) {
            Uri pickedVideo = picData.getData();
            String name = null;
            String path = pickedVideo.toString();
            file = new File(path);
            file.getAbsolutePath();
            if (path.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = mContext.getContentResolver().query(pickedVideo, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            } else if (path.startsWith("file://")) {
                name = file.getName();
            }
            // Copies the stream into the app's picture folder and returns the copy's path. It
            // returns null when the URI path has no last segment, in which case no video upload is
            // queued.
            String filePathVideo = EditCourseContentAdapter.getFilePathFromURI(mContext, pickedVideo);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // Extension from the provider's MIME type; a video/mp4 pick gives mp4.
            String exten = mime.getExtensionFromMimeType(mContext.getContentResolver().getType(pickedVideo));

            // A non-null path makes the next save upload this video. The field shows the display
            // name until a successful update replaces it with the stored URL.
            videoFile = filePathVideo;
            videoEditText.setText(name);
            video_name = name;
            video_extension = exten;

        } else if (requestCode == gallery_Book && resultCode == RESULT_OK && null != picData) {
            Uri pickedFile = picData.getData();
            String name = null;
            String path = pickedFile.toString();
            file = new File(path);
            file.getAbsolutePath();
            if (path.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = mContext.getContentResolver().query(pickedFile, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            } else if (path.startsWith("file://")) {
                name = file.getName();
            }
            // Same steps as the video branch. A non-null bookFile makes uploadSectionBook send the
            // document as book_data under book_name.
            String filePathBook = EditCourseContentAdapter.getFilePathFromURI(mContext, pickedFile);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String exten = mime.getExtensionFromMimeType(mContext.getContentResolver().getType(pickedFile));

            bookFile = filePathBook;
            fileEditText.setText(name);
            book_name = name;
            book_extension = exten;

        }else if (requestCode == audio_pick && resultCode == RESULT_OK && null != picData) {
            Uri pickedFile = picData.getData();
            String name = null;
            String path = pickedFile.toString();
            file = new File(path);
            file.getAbsolutePath();
            if (path.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = mContext.getContentResolver().query(pickedFile, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            } else if (path.startsWith("file://")) {
                name = file.getName();
            }
            // Same steps again for audio. audioFile and audio_name feed the audio_data part in
            // uploadAudioFile.
            String filePathAudio = EditCourseContentAdapter.getFilePathFromURI(mContext, pickedFile);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String exten = mime.getExtensionFromMimeType(mContext.getContentResolver().getType(pickedFile));

            audioFile = filePathAudio;
            audioEditText.setText(name);
            audio_name = name;
            audio_extension = exten;

        }
    }

    /**
     * Display names become the multipart file names and the text part of each upload. The
     * extensions are recorded next to them from the picked MIME types.
     */
    static  String video_name;
    static  String video_extension;

    static  String audio_name;
    static  String audio_extension;

    static  String book_name;
    static  String book_extension;

    /**
     * Pager adapter whose pages are vertical stepper forms, one per section, and which also serves
     * as the form's callback for step views, step opening and sending. It keeps no fields of its
     * own, and all page data flows through the outer statics.
     */
    public static class EditCourseContentAdapter extends PagerAdapter implements VerticalStepperForm {
        /**
         * The constructor only publishes its arguments into the outer statics, so building a new
         * adapter moves every static reader onto the new list.
         */
        EditCourseContentAdapter(Context mContext, List<CourseContent> courseContentList, Activity activity) {
            CourseSections.mContext = mContext;
            CourseSections.courseContentList = courseContentList;
            CourseSections.activity = activity;
        }

        @Override
        @SuppressLint({"InflateParams", "SetTextI18n", "SetJavaScriptEnabled"})
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // These statics are overwritten each time a page is built. They hold the data of the
            // page instantiated most recently, which the step builders read; setPrimaryItem then
            // points them back at the page shown, for Delete and the update request.
            course_id = courseContentList.get(position).getCourse_id();
            course_section_id = courseContentList.get(position).getId();
            title = courseContentList.get(position).getSection_title();
            section_text = courseContentList.get(position).getSection_text_content();
            estimated_time = courseContentList.get(position).getSection_estimated_time();
            section_position = String.valueOf(courseContentList.get(position).getSection_position());
            section_image = courseContentList.get(position).getSection_image_url();
            video_url = courseContentList.get(position).getSection_video_url();
            audio_url = courseContentList.get(position).getSection_audio_url();
            document_url = courseContentList.get(position).getSection_document_url();
            video_from = courseContentList.get(position).getVideo_from();
            // The page is inflated without a parent and attached to the container further down.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.edit_course_content_layout, null);
            utilities = Utilities.getInstance(mContext);
            btn_delete_section = layout.findViewById(R.id.btn_delete_section);
            // The confirmation dialog calls deleteSection with the static ids as they stand when
            // YES is tapped. At that point they belong to the shown page, because setPrimaryItem
            // runs after each page change.
            btn_delete_section.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("Are you sure you want to delete this section?");
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSection(course_id,course_section_id);
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.setOnShowListener(new DialogInterface.OnShowListener() {

                        @SuppressLint("ResourceAsColor")
                        @Override
                        public void onShow(DialogInterface arg0) {
                            // The colour resource is resolved to its value (a resource id is no colour).
                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                        }
                    });
                    alert.show();
                }
            });

            // stepper_form is set to this page's form before the builder runs, so the step
            // builders' calls to setActiveStepAsCompleted go to this form.
            stepper_form = layout.findViewById(R.id.vertical_stepper_form);

            // Here we generate a vertical stepper form:
            VerticalStepperFormLayout.Builder.newInstance(
                    stepper_form, mySteps, this, activity)
                    .primaryColor(mContext.getResources().getColor(R.color.colorPrimary))
                    .primaryDarkColor(mContext.getResources().getColor(R.color.colorPrimary))
                    .buttonBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary))
                    .buttonPressedBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary))
                    .stepsSubtitles(stepsSubtitles)
                    .alphaOfDisabledElements(1f)
                    .stepSubtitleTextColor(mContext.getResources().getColor(R.color.colorPrimary))
                    .displayBottomNavigation(false)
                    .init();
            // The tag saves this page's views in a fixed order: 0 form, 1 position, 2 time, 3
            // title, 4 content editor, 5 text preview, 6 math preview, 7 image, 8 YouTube, 9
            // video, 10 file, 11 audio. setPrimaryItem casts them back by these indices, so the
            // two must change together.
            layout.setTag(new View[]{stepper_form, postionEditText, estimatedTimeEditText, titleEditText, courseContentEditText, section_text_content,
                    math_view_course_content, sectionImageView, youtubeEditText, videoEditText, fileEditText, audioEditText});
            // The page view itself is returned as the key object, which is what isViewFromObject
            // and destroyItem rely on.
            container.addView(layout);

            return layout;
        }

        /**
         * Posts section_id and course_id under a non-cancellable progress dialog. On the error
         * marker it reports that the section was not deleted. Otherwise it reloads the whole list
         * through getCourseContents, which builds a new adapter, and then shows the deleted
         * message.
         */
        private void deleteSection(final int course_id, final int course_section_id) {

            final ProgressDialog pd = new ProgressDialog(mContext);
            pd.setMessage("Deleting section...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sms-portal.example/SMS/ApiController.php/deleteCourseSection",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Only an exact match with the error text, after the outer quotes
                                // are stripped, counts as failure. Any other reply is taken as a
                                // successful delete.
                                if (response.replaceAll("^\"|\"$", "").equals(mContext.getResources().getString(R.string.error))) {
                                    pd.dismiss();
                                    utilities.dialogError(mContext, mContext.getResources().getString(R.string.section_not_deleted));
                                } else {
                                    pd.dismiss();
                                    getCourseContents();
                                    utilities.dialogError(mContext,mContext.getResources().getString(R.string.section_deleted));

                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                         @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or HTTP failure closes the progress dialog and shows the
                            // network-error message.
                            try {
                                Log.i("ERROR: ", " No internet connection");
                                pd.dismiss();
                                utilities.dialogError(mContext, mContext.getResources().getString(R.string.network_error));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }) {
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("section_id", String.valueOf(course_section_id));
                    params.put("course_id", String.valueOf(course_id));
                    return params;
                }
            };

            RequestQueue requestQueue = Volley.newRequestQueue(mContext);
            requestQueue.add(stringRequest);
            requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener() {
                @Override
                public void onRequestFinished(Request request) {
                    requestQueue.getCache().clear();
                    requestQueue.stop();
                }

            });
        }

        @Override
        public int getCount() {
            // One page per section in the list the adapter was given.
            return courseContentList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // Identity test, because instantiateItem returns the page view as its key.
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view the pager is discarding. The static inputs may still point at
            // it until another page is built or made primary.
            container.removeView((View) object);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The pager builds the neighbour page after the shown one: give the statics back the shown page's section and views.
            View[] page = (View[]) ((View) object).getTag();
            // The ids are taken again for the position being shown. For example, when page 2 is
            // shown after page 3 was built, delete and update target section 2, not section 3.
            course_id = courseContentList.get(position).getCourse_id();
            course_section_id = courseContentList.get(position).getId();
            // Casts follow the index order stored in the page tag by instantiateItem.
            stepper_form = (VerticalStepperFormLayout) page[0];
            postionEditText = (EditText) page[1]; estimatedTimeEditText = (EditText) page[2]; titleEditText = (EditText) page[3]; courseContentEditText = (EditText) page[4];
            section_text_content = (TextView) page[5]; math_view_course_content = (MathView) page[6]; sectionImageView = (ImageView) page[7];
            youtubeEditText = (EditText) page[8]; videoEditText = (EditText) page[9]; fileEditText = (EditText) page[10]; audioEditText = (EditText) page[11];
        }

        @Override
        public void onStepOpening(int i) {
            switch (i) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    stepper_form.setActiveStepAsCompleted();
                    break;
            }
        }

        @Override
        public void sendData() {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setCancelable(true);
            progressDialog.show();
            progressDialog.setMessage("Updating section...");

            executeDataSending();
        }

        private void executeDataSending() {
            // Uploads run as a chain: image, then video, then file, then audio, then the section
            // update. Each stage passes the URLs it has so far to the next, and any failure stops
            // the chain. It starts behind any compression still queued, so an image picked just
            // before is sent.
            mExecutorService.execute(() -> activity.runOnUiThread(this::sectionImageUpload));

        }

        /**
         * Closes the dialog if it is showing and clears the field, so a second call does nothing.
         */
        private void dismissDialog() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = null;
        }

        /**
         * Maps the stepper's step index to its builder in mySteps order. An index outside 0 to 7
         * gets no view.
         */
        public View createStepContentView(int stepNumber) {
            View stepContentLayout;
            switch (stepNumber) {
                case 0:
                    stepContentLayout = createSectionPositionStep();
                    break;
                case 1:
                    stepContentLayout = createSectionEstimatedTimeStep();
                    break;
                case 2:
                    stepContentLayout = createSectionTitleStep();
                    break;
                case 3:
                    stepContentLayout = createSectionContentStep();
                    break;
                case 4:
                    stepContentLayout = createSectionImageStep();
                    break;
                case 5:
                    stepContentLayout = createSectionVideoStep();
                    break;
                case 6:
                    stepContentLayout = createSectionFileStep();
                    break;
                case 7:
                    stepContentLayout = createSectionAudioStep();
                    break;
                default:
                    stepContentLayout = null;
                    break;

            }
            return stepContentLayout;
        }

        /**
         * Field prefilled with the section position, with "empty" shown blank. Marking the step
         * complete is wrapped so that a null form only logs.
         */
        private View createSectionPositionStep() {
            postionEditText = new EditText(mContext);
            postionEditText.setHint("Section position");
            postionEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            postionEditText.setSingleLine(true);
            postionEditText.setText(section_position.equals("empty")?"":section_position);
            try{
                stepper_form.setActiveStepAsCompleted();
            }catch (NullPointerException e){
              e.printStackTrace();
            }

            // This is how the step layout listens to errors to mark the step form as incomplete
            postionEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // At least one character completes the step. Clearing the field marks it
                    // incomplete with the minimum-length message.
                    if (s.length() >= 1) {
                        stepper_form.setActiveStepAsCompleted();
                    } else {
                        stepper_form.setActiveStepAsUncompleted("Minimum 1 character required");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            return postionEditText;
        }

        /**
         * Single-line text field, since the later setSingleLine(true) overrides the earlier false.
         * Prefilled from estimated_time.
         */
        private View createSectionEstimatedTimeStep() {
            estimatedTimeEditText = new EditText(mContext);
            estimatedTimeEditText.setSingleLine(false);
            estimatedTimeEditText.setHint("Section estimated time");
            estimatedTimeEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            estimatedTimeEditText.setSingleLine(true);
            estimatedTimeEditText.setText(estimated_time.equals("empty")?"":estimated_time);

            // This is how the step layout listens to errors to mark the step form as incomplete
            estimatedTimeEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // At least three characters are needed, so "15 min" completes the step while
                    // "15" leaves it incomplete.
                    if (s.length() >= 3) {
                        stepper_form.setActiveStepAsCompleted();
                    } else {
                        stepper_form.setActiveStepAsUncompleted("Minimum 3 characters required");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            return estimatedTimeEditText;
        }

        /**
         * Title field with no length check, so it never reports an error and stays optional.
         */
        private View createSectionTitleStep() {
            titleEditText = new EditText(mContext);
            titleEditText.setSingleLine(false);
            titleEditText.setHint("Section title");
            titleEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            titleEditText.setText(title.equals("empty")?"":title);
            try{
            stepper_form.setActiveStepAsCompleted();
          }catch (NullPointerException e){
            e.printStackTrace();
          }

            return titleEditText;
        }


        /**
         * Inflates an editor with two previews. Text containing a backslash is shown in the
         * MathView as maths markup, and other text is shown as HTML in the TextView.
         */
        private View createSectionContentStep() {
            LayoutInflater inflater = LayoutInflater.from(activity.getBaseContext());
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.section_content_step_layout, null, false);

            section_text_content = layout.findViewById(R.id.section_text_content);
            math_view_course_content = layout.findViewById(R.id.math_view_course_content);

            courseContentEditText = layout.findViewById(R.id.course_content_input);
            courseContentEditText.setText(section_text.equals("empty")?"":section_text);

            try{
                stepper_form.setActiveStepAsCompleted();
            }catch (NullPointerException e){
              e.printStackTrace();
            }

            // A stored "empty" blanks both previews. Their visibility stays as the layout resource
            // sets it.
            if (section_text.equals("empty")){
                math_view_course_content.setText("");
                section_text_content.setText("");
            }else{
                // A single backslash picks the math preview; for example \(x^2\) goes to the
                // MathView, while <b>Hi</b> is shown bold in the TextView.
                if (section_text.contains("\\")){
                    math_view_course_content.setVisibility(View.VISIBLE);
                    math_view_course_content.setText(section_text);
                    section_text_content.setVisibility(View.GONE);
                }else{
                    math_view_course_content.setVisibility(View.GONE);
                    section_text_content.setVisibility(View.VISIBLE);
                    section_text_content.setText(Html.fromHtml(String.valueOf(section_text)));
                }
            }

            courseContentEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The live preview follows the same backslash rule while typing, and an empty
                    // editor hides both previews.
                    if (String.valueOf(s).contains("\\")){
                        math_view_course_content.setVisibility(View.VISIBLE);
                        math_view_course_content.setText(String.valueOf(s));
                        section_text_content.setVisibility(View.GONE);
                    }else{
                        if (String.valueOf(s).length() == 0){
                            section_text_content.setVisibility(View.GONE);
                            math_view_course_content.setVisibility(View.GONE);
                        }else{
                            math_view_course_content.setVisibility(View.GONE);
                            section_text_content.setVisibility(View.VISIBLE);
                            section_text_content.setText(Html.fromHtml(String.valueOf(s)));
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            return layout;
        }

        /**
         * Builds the video step: a source spinner, a YouTube URL field and a server-video field,
         * with only one of the two fields visible at a time.
         */
        private View createSectionVideoStep() {
            linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            linearLayout.setLayoutParams(lp);

            spinnerArray = new ArrayList<String>();
            spinnerArray.add("Server");
            spinnerArray.add("Youtube");

            spinner = new Spinner(mContext);
            spinnerArrayAdapter = new ArrayAdapter<String>(
                    mContext, android.R.layout.simple_spinner_dropdown_item, spinnerArray);
            spinner.setAdapter(spinnerArrayAdapter);

            youtubeEditText = new EditText(mContext);
            youtubeEditText.setHint("e.g https://www.youtube.com/watch?v=E83POT3KS9Y");
            youtubeEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            youtubeEditText.setSingleLine(false);
            youtubeEditText.setVisibility(View.GONE);

            try {
                stepper_form.setActiveStepAsCompleted();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            videoEditText = new EditText(mContext);
            videoEditText.setHint("Select video from gallery or paste url here. e.g yourschool.com/video.mp4");
            videoEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            videoEditText.setSingleLine(false);

            // With no stored video the spinner starts on Server and both fields are blank.
            if (video_url.equals("empty")){
                youtubeEditText.setText("");
                videoEditText.setText("");
                spinner.setSelection(0);
            }else{
                // Only a video_from of exactly "server" selects Server. Any other value puts the
                // stored URL into the YouTube field.
                if (video_from.equals("server")){
                    spinner.setSelection(0);
                    videoEditText.setVisibility(View.VISIBLE);
                    videoEditText.setText(video_url);
                    youtubeEditText.setVisibility(View.GONE);
                    youtubeEditText.setText("");
                }else{
                    spinner.setSelection(1);
                    youtubeEditText.setVisibility(View.VISIBLE);
                    youtubeEditText.setText(video_url);
                    videoEditText.setVisibility(View.GONE);
                    videoEditText.setText("");
                }
            }

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // Choosing YouTube also clears videoFile, so a video picked earlier is not
                    // uploaded. Choosing Server clears the YouTube URL, which makes the update
                    // send video_from as server.
                    if (position == 0){
                        videoEditText.setVisibility(View.VISIBLE);
                        youtubeEditText.setVisibility(View.GONE);
                        youtubeEditText.setText("");
                    }else{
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

            videoEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The picker opens only when write-storage permission is already granted.
                    // Otherwise both branches only request the permission, whether or not a
                    // rationale is due.
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                        } else {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                        }
                    } else {
                        selectVideoFromGallery();
                    }
                }
            });

            // Children are stacked spinner first, then the YouTube field, then the server-video
            // field.
            linearLayout.addView(spinner);
            linearLayout.addView(youtubeEditText);
            linearLayout.addView(videoEditText);

            return linearLayout;
        }

        /**
         * Document step: the field shows the stored document URL, and tapping it opens a document
         * picker once permission is granted.
         */
        private View createSectionFileStep() {
            fileEditText = new EditText(mContext);
            fileEditText.setHint("Select section file");
            fileEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            fileEditText.setSingleLine(true);
            fileEditText.setText(document_url.equals("empty")?"":document_url);
            try{
            stepper_form.setActiveStepAsCompleted();
          }catch (NullPointerException e){
              e.printStackTrace();
          }

            fileEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                        } else {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                        }
                    } else {
                        selectFileFromGallery();
                    }
                }
            });

            return fileEditText;
        }


        /**
         * Audio step, built like the document step but opening the audio picker.
         */
        private View createSectionAudioStep() {
            audioEditText = new EditText(mContext);
            audioEditText.setHint("Select section file");
            audioEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            audioEditText.setSingleLine(true);
            audioEditText.setText(audio_url.equals("empty")?"":audio_url);
            try{
                stepper_form.setActiveStepAsCompleted();
            }catch (NullPointerException e){
                e.printStackTrace();
            }

            audioEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                        } else {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                        }
                    } else {
                        selectAudioFromGallery();
                    }
                }
            });

            return audioEditText;
        }
        /**
         * The result comes back to the activity's onActivityResult under audio_pick, because the
         * chooser is started from the activity and not from the adapter.
         */
        private void selectAudioFromGallery() {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");
            activity.startActivityForResult(Intent.createChooser(intent, "Select audio"), audio_pick);
        }

        private void selectFileFromGallery() {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("application/*");
            activity.startActivityForResult(Intent.createChooser(intent, "Select file"), gallery_Book);
        }

        private void selectVideoFromGallery() {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            activity.startActivityForResult(Intent.createChooser(intent, "Select video"), video_pic);
        }

        private View createSectionImageStep() {
            sectionImageView = new ImageView(mContext);
            sectionImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Tries Picasso's offline cache first and loads from the network only when that fails.
            // The holder drawable is shown while loading and when both attempts fail.
            Picasso.get().load(section_image)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.holder)
                    .error(R.drawable.holder)
                    .into(sectionImageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            Picasso.get().load(section_image)
                                    .placeholder(R.drawable.holder)
                                    .error(R.drawable.holder)
                                    .into(sectionImageView);
                        }
                    });
            // Tapping the image goes through the permission check and then opens the image picker.
            sectionImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPermission();
                }
            });
            try{
                stepper_form.setActiveStepAsCompleted();
            }catch (NullPointerException e){
              e.printStackTrace();
            }

            return sectionImageView;
        }

        /**
         * With write-storage granted it opens the image picker. Otherwise it only requests the
         * permission, the same in both rationale branches.
         */
        private void requestPermission() {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                }
            } else {
                selectSectionImageFromGallery();
            }
        }

        private void selectSectionImageFromGallery() {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // The result reaches onActivityResult under gallery_Pic, which starts compression.
            activity.startActivityForResult(Intent.createChooser(intent, "Select image"), gallery_Pic);
        }

        /**
         * Copies the content behind the URI to a file named after the URI path's last segment
         * inside the DCIM/SMS/PICTURES folder of external storage, creating the folder when
         * needed. A path ending in /media/42 produces a file named 42. A file with that name is
         * overwritten, and null is returned when there is no name.
         */
        static String getFilePathFromURI(Context context, Uri contentUri) {
            //copy file and send new file path
            String fileName = getFileName(contentUri);
            File picturesDirectory = new File(Environment.getExternalStorageDirectory() + "/DCIM/SMS/PICTURES");
            if (!picturesDirectory.exists()) {
                picturesDirectory.mkdirs();
            }

            if (!TextUtils.isEmpty(fileName)) {
                File copyFile = new File(picturesDirectory + File.separator + fileName);
                copy(context, contentUri, copyFile);
                return copyFile.getAbsolutePath();
            }
            return null;
        }

        /**
         * Returns the text after the last '/' of the URI path. It returns null for a null URI or a
         * path with no '/'.
         */
        static String getFileName(Uri uri) {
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
         * Copy errors are only logged, so the destination can be missing or partly written while
         * the caller still uses its path. A null input stream returns before the destination is
         * created.
         */
        static void copy(Context context, Uri srcUri, File dstFile) {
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
         * Returns the number of bytes copied. Both streams are closed in the finally block, so the
         * closes the caller makes afterwards repeat them.
         */
        static int copystream(InputStream input, OutputStream output) throws Exception, IOException {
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

        //compress image  string format
        static void toStringImage(Bitmap bitmap) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] imgBytes = byteArrayOutputStream.toByteArray();
            commpressedImage = Base64.encodeToString(imgBytes, Base64.DEFAULT);
        }
        //upload the encoded image to server
        private void sectionImageUpload() {
            // When no new image was picked, the chain goes on with the shown section's stored
            // image URL, so the image stays.
            if (commpressedImage != null) {
                // Sends the Base64 image. The reply is the stored image URL, possibly quoted; the
                // error marker stops the chain with the generic error dialog.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sms-portal.example/SMS/ApiController.php/uploadImg",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (response.replaceAll("^\"|\"$", "").equals(mContext.getResources().getString(R.string.error))) {
                                    utilities.dialogError(mContext, mContext.getResources().getString(R.string.error_message));
                                    dismissDialog();
                                } else {
                                    // Quotes are stripped before the URL is passed on, so the
                                    // section stores a bare URL.
                                    String image_url = response.replaceAll("^\"|\"$", "");
                                    videoFileUPload(image_url);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            utilities.dialogError(mContext, mContext.getResources().getString(R.string.error_message));
                            dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }) {
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("image", commpressedImage);
                        return params;
                    }
                };
                RequestQueue requestQueue;
                requestQueue = Volley.newRequestQueue(mContext);
                requestQueue.add(stringRequest);
                requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener() {
                    @Override
                    public void onRequestFinished(Request request) {
                        requestQueue.getCache().clear();
                        requestQueue.stop();
                    }

                });

            } else {
                // Without a new image, the chain reuses the shown page's stored image URL.
                videoFileUPload(courseContentList.get(course_content_viewpager.getCurrentItem()).getSection_image_url());
            }
        }

        /**
         * With a pending video it uploads the file as the multipart part video_data, named by
         * video_name, plus a text part with the same name. The reply URL goes to
         * uploadSectionBook. Without one it passes on the video field's text.
         */
        private void videoFileUPload(final String image_url){
            //file upload with retrofit
            if (videoFile != null) {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://sms-portal.example/SMS/ApiController.php/uploadVideoFile/")
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build();
                File file = new File(videoFile);
                RequestBody filebody = RequestBody.create(MediaType.parse("*/*"), file);
                MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("video_data", video_name, filebody);
                RequestBody filename = RequestBody.create(MediaType.parse("text/plain"), video_name);
                PDFInterface retrofitInterface = retrofit.create(PDFInterface.class);
                Call<String> call = retrofitInterface.uploadImage(fileToUpload, filename);
                Log.d("assss", "asss");
                call.enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, retrofit2.Response<String> response) {

                        Log.d("mullllll", String.valueOf(response.body()));
                        try {
                            // Retrofit gives a null body for non-2xx replies, so an HTTP failure
                            // stops the chain the same way as the error marker.
                            if (response.body() == null || response.body().replaceAll("^\"|\"$", "").equals(mContext.getResources().getString(R.string.error))) {
                                utilities.dialogError(mContext, mContext.getResources().getString(R.string.error_message));
                                dismissDialog();
                            } else {
                                String fileUrl = response.body().replaceAll("^\"|\"$", "");
                                uploadSectionBook(image_url,fileUrl);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        Log.d("gttt", call.toString());
                        try {
                            utilities.dialogError(mContext, mContext.getResources().getString(R.string.network_error));
                            dismissDialog();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
            } else {
                // The text is trimmed and apostrophes are removed, so a field holding a'b.mp4
                // sends ab.mp4, and a blank field sends "empty". In YouTube mode this field is
                // blank, and updateCourseSection takes the YouTube field instead.
                uploadSectionBook(image_url,videoEditText.getText().toString().trim().isEmpty()?"empty":videoEditText.getText().toString().trim().replace("'",""));
            }
        }

        /**
         * Same upload pattern for the document, with the part named book_data. Its reply URL, or
         * the file field's text, goes on to uploadAudioFile together with the image and video
         * URLs.
         */
        private void uploadSectionBook(final String image_url, final String video_url){
            //file upload with retrofit
            if (bookFile != null) {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://sms-portal.example/SMS/ApiController.php/uploadBookFile/")
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build();
                File file = new File(bookFile);
                RequestBody filebody = RequestBody.create(MediaType.parse("*/*"), file);
                MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("book_data", book_name, filebody);
                RequestBody filename = RequestBody.create(MediaType.parse("text/plain"), book_name);
                PDFInterface retrofitInterface = retrofit.create(PDFInterface.class);
                Call<String> call = retrofitInterface.uploadImage(fileToUpload, filename);
                Log.d("assss", "asss");
                call.enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, retrofit2.Response<String> response) {

                        Log.d("mullllll", String.valueOf(response.body()));
                        try {
                            if (response.body() == null || response.body().replaceAll("^\"|\"$", "").equals(mContext.getResources().getString(R.string.error))) {
                                utilities.dialogError(mContext, mContext.getResources().getString(R.string.error_message));
                                dismissDialog();
                            } else {
                                String fileUrl = response.body().replaceAll("^\"|\"$", "");
                                uploadAudioFile(image_url,video_url,fileUrl);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        Log.d("gttt", call.toString());
                        try {
                            utilities.dialogError(mContext, mContext.getResources().getString(R.string.network_error));
                            dismissDialog();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
            }else {
                uploadAudioFile(image_url,video_url,fileEditText.getText().toString().trim().isEmpty()?"empty":fileEditText.getText().toString().trim().replace("'",""));
            }
        }

        /**
         * Same pattern for audio, with the part named audio_data. The final URL goes to
         * updateCourseSection along with the three earlier ones.
         */
        private void uploadAudioFile(final String image_url, final String video_url, final String book_url){
            //audio file upload with retrofit
            if (audioFile != null) {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("https://sms-portal.example/SMS/ApiController.php/uploadAudioFile/")
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .build();
                File file = new File(audioFile);
                RequestBody filebody = RequestBody.create(MediaType.parse("*/*"), file);
                MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("audio_data", audio_name, filebody);
                RequestBody filename = RequestBody.create(MediaType.parse("text/plain"), audio_name);
                PDFInterface retrofitInterface = retrofit.create(PDFInterface.class);
                Call<String> call = retrofitInterface.uploadImage(fileToUpload, filename);
                Log.d("assss", "asss");
                call.enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, retrofit2.Response<String> response) {

                        Log.d("mullllll", String.valueOf(response.body()));
                        try {
                            if (response.body() == null || response.body().replaceAll("^\"|\"$", "").equals(mContext.getResources().getString(R.string.error))) {
                                utilities.dialogError(mContext, mContext.getResources().getString(R.string.error_message));
                                dismissDialog();
                            } else {
                                String fileUrl = response.body().replaceAll("^\"|\"$", "");
                                updateCourseSection(image_url,video_url,book_url,fileUrl);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        Log.d("gttt", call.toString());
                        try {
                            utilities.dialogError(mContext, mContext.getResources().getString(R.string.network_error));
                            dismissDialog();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
            } else {
                updateCourseSection(image_url,video_url,book_url,audioEditText.getText().toString().trim().isEmpty()?"empty":audioEditText.getText().toString().trim().replace("'",""));
            }
        }

        /**
         * Last step of the save. It posts every field of the shown section. On success it writes
         * the image URL back into the list, shows the stored URLs in the fields and clears all
         * pending picks. Errors end the chain with a dialog.
         */
        private void updateCourseSection(final String image_url, final String video_url, final String book_url, final String audio_url){
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sms-portal.example/SMS/ApiController.php/updateCourseContent",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response.replaceAll("^\"|\"$", "").equals(mContext.getResources().getString(R.string.error))) {
                                utilities.dialogError(mContext, mContext.getResources().getString(R.string.error_message));
                                dismissDialog();
                            } else {
                                // The page now shows what is stored, and its picks are dropped so
                                // that no later save (of this section or another) uploads them again.
                                courseContentList.get(course_content_viewpager.getCurrentItem()).setSection_image_url(image_url);
                                // The fields now show stored URLs, and a value of "empty" is shown
                                // blank. Resaving without new picks sends these same URLs again.
                                videoEditText.setText(video_url.equals("empty") ? "" : video_url);
                                fileEditText.setText(book_url.equals("empty") ? "" : book_url);
                                audioEditText.setText(audio_url.equals("empty") ? "" : audio_url);
                                commpressedImage = null; videoFile = null; bookFile = null; audioFile = null;
                                utilities.dialogError(mContext, mContext.getResources().getString(R.string.section_updated_successfully));
                                dismissDialog();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        utilities.dialogError(mContext, mContext.getResources().getString(R.string.network_error));
                        dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // The ids are read from the statics when the request is sent, so they belong
                    // to the page shown (setPrimaryItem).
                    params.put("course_id", String.valueOf(course_id));
                    params.put("course_content_id",String.valueOf(course_section_id));
                    // Each text field sends "empty" when its length is zero. Otherwise it sends
                    // the trimmed text with apostrophes removed. The length check runs before
                    // trimming, so a single space sends an empty string.
                    params.put("section_position", postionEditText.length() == 0?"empty":postionEditText.getText().toString().trim().replace("'",""));
                    params.put("section_image_url",image_url);
                    // A non-empty YouTube field replaces the video URL from the chain, and the
                    // same test sets video_from to youtube or server.
                    params.put("section_video_url",youtubeEditText.length() == 0?video_url:youtubeEditText.getText().toString().trim().replace("'",""));
                    params.put("section_audio_url",audio_url);
                    params.put("section_text_content", courseContentEditText.length() == 0?"empty":courseContentEditText.getText().toString().trim().replace("'",""));
                    params.put("section_document_url",book_url);
                    params.put("section_title",titleEditText.length() == 0?"empty":titleEditText.getText().toString().trim().replace("'",""));
                    params.put("video_from",youtubeEditText.length() == 0?"server":"youtube");
                    params.put("section_estimated_time",estimatedTimeEditText.length() == 0?"empty":estimatedTimeEditText.getText().toString().trim().replace("'",""));

                    return params;
                }
            };

            RequestQueue requestQueue = Volley.newRequestQueue(mContext);
            requestQueue.add(stringRequest);
            requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener() {
                @Override
                public void onRequestFinished(Request request) {
                    requestQueue.getCache().clear();
                    requestQueue.stop();
                }

            });

        }
    }

    /**
     * Receives the compressor's output. It previews the first compressed file in the shown page's
     * image view, then decodes that file to a bitmap and Base64-encodes it into commpressedImage
     * for the next save.
     */
    private IImageCompressTaskListener iImageCompressTaskListener = new IImageCompressTaskListener() {
        @Override
        public void onComplete(List<File> compressed) {
            //photo compressed. Yay!

            File imageFile = compressed.get(0);
            // It expects at least one file in the list; the first one becomes a file URI that both
            // Picasso and MediaStore can open.
            final Uri selectedImage = Uri.fromFile(imageFile);
            Picasso.get()
                    .load(selectedImage)
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.holder)
                    .error(R.drawable.holder)
                    .into(sectionImageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            Picasso.get()
                                    .load(selectedImage)
                                    .placeholder(R.drawable.holder)
                                    .error(R.drawable.holder)
                                    .into(sectionImageView);
                        }
                    });
            try {
                // When decoding fails, the exception is only logged and commpressedImage keeps its
                // previous value: null, or the earlier pick.
                Bitmap bitmapRaw = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), selectedImage);
                EditCourseContentAdapter.toStringImage(bitmapRaw);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Logs the compressed file's size in bytes.
            Log.d("ImageCompressor", "New photo size ==> " + imageFile.length());
        }

        @Override
        public void onError(Throwable error) {
            Log.wtf("ImageCompressor", "Error occurred", error);
        }
    };
}
