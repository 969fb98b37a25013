/*
 * Shows one book's details, passed in as string intent extras, and lets the user comment on, like
 * and download it through a remote API. onCreate sets up the toolbar and calls initFields, which
 * binds the views and click handlers, and then fetchComments. onStart then calls increaseViewCount
 * and maintainLikesStatus each time the screen becomes visible. Every server call is a
 * form-encoded Volley POST sent on its own RequestQueue, which is stopped once that one request
 * finishes. The like methods share three views (like_loader, likes_count, thumb_view). Each
 * response rebinds thumb_view's click listener, so the next tap calls increaseBookLikes or
 * decreaseBookLikes to match the like state the server last reported.
 */
package jallera.com.sms.Activities;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import jallera.com.sms.Adapter.CommentsAdapter;
import jallera.com.sms.Model.Comment;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;
import jallera.com.sms.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity for a single book; it keeps no state beyond its views, the session helpers and the
 * current comments list, so everything shown comes either from the launching intent or from the
 * server replies.
 */
public class BookViewer extends AppCompatActivity {

    Toolbar toolbar;
    TextView book_description;
    TextView views_count;
    TextView likes_count;
    /**
     * Looks up the same id as likes_count, so the text initFields writes here is the number that
     * increaseBookLikes and decreaseBookLikes later parse and change through likes_count.
     */
    TextView book_likes_count;
    TextView book_category;
    ImageView book_image;
    RatingBar bookrating;
    FloatingActionButton download_book_fab;
    TextView booktitle;
    /**
     * Spinner shown in place of likes_count and thumb_view while a like or unlike request is
     * running.
     */
    ProgressBar like_loader;
    RelativeLayout description_expander;
    RelativeLayout comment_expander;
    /**
     * Collapsible panel toggled by description_expander; expandable_layout_1 is the matching panel
     * toggled by comment_expander.
     */
    private ExpandableLayout expandableLayout0;
    private ExpandableLayout expandable_layout_1;
    ImageView description_pointer;
    ImageView comment_pointer;
    RecyclerView comments_recycler_view;
    /**
     * Rebuilt with a new CommentsAdapter on every successful fetchComments call rather than
     * updated in place.
     */
    CommentsAdapter commentsAdapter;
    /**
     * Replaced by a new ArrayList at the start of each fetchComments call, and only filled when
     * that call's response parses.
     */
    List<Comment> comments;
    ProgressBar comment_loader;
    EmojiconEditText add_comment_editText;
    ImageButton btn_post_comment;
    AppSession appSession;
    Utilities utilities;
    /**
     * Spinner that takes the place of btn_post_comment while postComment's request is running.
     */
    ProgressBar comment_adder_loader;
    TextView no_comments_textview;
    ImageButton smiley_btn;
    /**
     * Like toggle; its icon and click listener are swapped after every like-status, like or unlike
     * response.
     */
    ImageButton thumb_view;
    EmojIconActions emojIconActions;
    /**
     * Root of the layout, handed to the emoji helper and used to look up the two expandable
     * panels.
     */
    View rootView;
    /**
     * Comment input row, hidden for users whose session status is "parent".
     */
    LinearLayout comment_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_viewer);
        utilities = Utilities.getInstance(this);
        appSession = AppSession.getInstance(this);
        like_loader = findViewById(R.id.like_loader);
        comment_loader = findViewById(R.id.comment_loader);
        no_comments_textview = findViewById(R.id.no_comments_textview);
        thumb_view = findViewById(R.id.thumb_view);
        likes_count = findViewById(R.id.likes_count);
        // Read here only for the toolbar title; initFields reads the same extra again for the
        // title text and the download.
        String booktile = getIntent().getStringExtra("book_title");
        // actionbar settings
        // Initializing Toolbar and setting it as the actionbar
        toolbar = findViewById(R.id.userhome_navigation_opener_include);
        setSupportActionBar(toolbar);


        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar installed just above, and these flags show the
        // Up arrow that onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(booktile);

        // Must run before fetchComments, because fetchComments uses comments_recycler_view, which
        // initFields assigns.
        initFields();
        fetchComments();

    }

    private void initFields() {
        // book_title, book_id and book_download_url are final because the click listeners below
        // capture them.
        final String book_title = getIntent().getStringExtra("book_title");
        final String book_id = getIntent().getStringExtra("book_id");
        String view_count = getIntent().getStringExtra("view_count");
        String likes_count = getIntent().getStringExtra("likes_count");
        String book_rating = getIntent().getStringExtra("book_rating");
        String description = getIntent().getStringExtra("description");
        String image = getIntent().getStringExtra("image");
        getIntent().getStringExtra("class_level");
        String category = getIntent().getStringExtra("category");
        final String book_download_url = getIntent().getStringExtra("book_download_url");

        comments_recycler_view = findViewById(R.id.comments_recyclerview);
        add_comment_editText = findViewById(R.id.add_comment_edit_text);
        btn_post_comment = findViewById(R.id.post_comment_btn);
        smiley_btn = findViewById(R.id.smiley_btn);
        rootView = findViewById(R.id.rootView);
        comment_adder_loader = findViewById(R.id.comment_adder_loader);

        description_expander = findViewById(R.id.description_expander);
        // The panels are looked up through rootView, which must already be assigned above.
        expandableLayout0 = rootView.findViewById(R.id.expandable_layout_0);
        description_pointer = findViewById(R.id.description_pointer);

        comment_expander = findViewById(R.id.comment_expander);
        comment_pointer = findViewById(R.id.comment_pointer);
        expandable_layout_1 = rootView.findViewById(R.id.expandable_layout_1);

        comment_layout = findViewById(R.id.comment_layout);

        // Hides the comment input row for parent accounts, so those users can read comments but
        // not post them.
        if(appSession.getUser().getStatus().equals("parent")){
            comment_layout.setVisibility(View.GONE);
        }

        // Toggles the description panel and sets the arrow to match the new state: up when open,
        // down when closed.
        description_expander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (expandableLayout0.isExpanded()) {
                    expandableLayout0.collapse();
                    description_pointer.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_down));
                } else {
                    expandableLayout0.expand();
                    description_pointer.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_up));
                }
            }


        });

        comment_expander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (expandable_layout_1.isExpanded()) {
                    expandable_layout_1.collapse();
                    comment_pointer.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_down));
                } else {
                    expandable_layout_1.expand();
                    comment_pointer.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_up));
                }
            }


        });

        // emoji picker for the comment field
        emojIconActions = new EmojIconActions(this, rootView, add_comment_editText, smiley_btn, "#FF2CA96F", "#e8e8e8", "#f4f4f4");
        // Opens the emoji panel for the comment field through the helper built just above with the
        // root view, the edit text, this button and three colour strings.
        smiley_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojIconActions.ShowEmojIcon();
            }
        });
        // Gives the helper the keyboard and smiley icons for its toggle button.
        emojIconActions.setIconsIds(R.drawable.ic_keyboard_black_24dp, R.drawable.smiley);
        add_comment_editText.setEmojiconSize(40);
        // Keyboard open and close events are received but need no handling.
        emojIconActions.setKeyboardListener(new EmojIconActions.KeyboardListener() {
            @Override
            public void onKeyboardOpen() {

            }

            @Override
            public void onKeyboardClose() {

            }
        });

        btn_post_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text is trimmed, so a comment of only spaces counts as empty and is rejected
                // below.
                String comment = add_comment_editText.getText().toString().trim();
                String commenter_id = String.valueOf(appSession.getUser().getId());
                // Joins the session user's surname, first name and last name with single spaces;
                // for example, parts A, B and C give "A B C".
                String commenter_name = appSession.getUser().getSurname() + " " + appSession.getUser().getFirstname() + " " + appSession.getUser().getLastname();
                String comment_profile_image = appSession.getUser().getUser_image();
                // Local date and time from Utilities, joined by one space, sent as the comment's
                // timestamp.
                String comment_time_and_date = Utilities.getCurrentDate() + " " + Utilities.getCurrentTime();

                // Empty comments never reach the server; the user gets an error dialog instead.
                if (comment.isEmpty()) {
                    utilities.dialogError(BookViewer.this, getResources().getString(R.string.empty_comment_field));
                } else {

                    // call method to add comment first and the get the comments list
                    postComment(comment, book_id, commenter_id, commenter_name, comment_profile_image, comment_time_and_date);
                }
            }
        });

        book_description = findViewById(R.id.description);
        book_description.setText(description);

        book_likes_count = findViewById(R.id.likes_count);
        // This text is the starting count that later like and unlike responses increase or
        // decrease by one.
        book_likes_count.setText(likes_count);

        views_count = findViewById(R.id.views_count);
        views_count.setText(view_count);

        book_category = findViewById(R.id.book_category);
        // The category is appended directly to the R.string.in text, with no space added between
        // them.
        book_category.setText(getResources().getString(R.string.in) + category);

        booktitle = findViewById(R.id.book_title);
        booktitle.setText(book_title);

        book_image = findViewById(R.id.book_image);
        // A final copy of the URL for the fallback callback. The first Picasso load uses
        // NetworkPolicy.OFFLINE, so it is served only from cache; if that fails, onError loads the
        // same URL again with the default policy, which may go to the network. The background
        // drawable shows while loading and on error.
        final String imageUrl = image;
        // try the cached image first, then fall back to the network
        Picasso.get().load(image).networkPolicy(NetworkPolicy.OFFLINE)
                .placeholder(R.drawable.background).error(R.drawable.background).into(book_image, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                Picasso.get().load(imageUrl).placeholder(R.drawable.background).error(R.drawable.background)
                        .into(book_image);
            }
        });

        bookrating = findViewById(R.id.book_rating);
        // Half-star steps over five stars; a rating extra such as "4.5" is parsed to 4.5f and
        // shown as four and a half stars.
        bookrating.setStepSize(Float.parseFloat("0.5"));
        bookrating.setNumStars(5);
        bookrating.setRating(Float.parseFloat(book_rating));


        download_book_fab = findViewById(R.id.download_book_fab);


        // Hands the download to the system DownloadManager, so it continues outside this activity.
        download_book_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initiate file download
                DownloadManager downloadManager = (DownloadManager) getApplication().getSystemService(BookViewer.this.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(book_download_url);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // The notification title is fixed and the description names the book.
                request.setTitle("SMS");
                request.setDescription("Downloading " + book_title);
                // The notification stays visible while downloading and remains after completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // Saved in this app's external files directory under /DCIM/SMS/BOOKS, with the
                // book title as the file name.
                request.setDestinationInExternalFilesDir(BookViewer.this.getApplicationContext(),
                        "/DCIM/SMS/BOOKS", book_title);

                downloadManager.enqueue(request);
            }
        });

    }

    // call this method to publish a new comment on the book
    @SuppressLint("SimpleDateFormat")
    private void postComment(
            final String comment,
            final String book_id,
            final String commenter_id,
            final String commenter_name,
            final String comment_profile_image,
            final String comment_time
    ) {

        // Swaps the post button for a spinner, so the button cannot be tapped again while this
        // request is running.
        comment_adder_loader.setVisibility(View.VISIBLE);
        btn_post_comment.setVisibility(View.GONE);
        // POSTs the comment fields as form parameters, which getParams builds below when Volley
        // sends the request.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sms-api.example/SMS/ApiController.php/addComment", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Strips one leading and one trailing double quote, so a reply like "X"
                    // (quotes included) is compared as X against the error string resource. Any
                    // other reply counts as success.
                    if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {

                        comment_adder_loader.setVisibility(View.GONE);
                        btn_post_comment.setVisibility(View.VISIBLE);
                        utilities.dialogError(
                                BookViewer.this,
                                getResources().getString(R.string.comment_not_published));
                    } else {
                        // On success, restores the button, clears the input and shows the
                        // confirmation through the same dialog helper used for errors. It then
                        // calls fetchComments, which reloads the whole list from the server so the
                        // new comment appears.
                        comment_adder_loader.setVisibility(View.GONE);
                        btn_post_comment.setVisibility(View.VISIBLE);
                        add_comment_editText.setText("");
                        utilities.dialogError(
                                BookViewer.this,
                                getResources().getString(R.string.comment_published));

                        // call this method to get a new list of comments so we
                        // dont have to loop through the list to get the comment we just added
                        fetchComments();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // On a network or HTTP failure, the button comes back and the typed text is
                    // kept, so the user can retry.
                    comment_adder_loader.setVisibility(View.GONE);
                    btn_post_comment.setVisibility(View.VISIBLE);
                    utilities.dialogError(
                            BookViewer.this,
                            getResources().getString(R.string.comment_not_published));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("comment_time", comment_time);
                // The commenter_id parameter is filled from the session user's chat unique key,
                // not from the user id computed in the click handler.
                params.put("commenter_id", String.valueOf(appSession.getUser().getUser_chat_unique_key()));
                params.put("comment", comment);
                params.put("book_id", book_id);
                params.put("commenter_name", commenter_name);
                params.put("comment_profile_image", comment_profile_image);

                return params;
            }
        };

        // A fresh queue with an explicit HurlStack, used for this one request only.
        RequestQueue requestQueue = Volley.newRequestQueue(this, new HurlStack());
        requestQueue.add(stringRequest);
        // Once the request completes, the queue's cache is cleared and the queue is stopped, so
        // its dispatcher threads end instead of lingering after each call.
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }

    private void fetchComments() {
        // The layout manager is reversed and stacked from the end. Item 0 is drawn at the bottom
        // and the list is anchored there, so for a reply [A, B, C], C appears at the top and A at
        // the bottom.
        comments_recycler_view.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        comments_recycler_view.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        // A new list is created on each call; the adapter built below wraps this instance.
        comments = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sms-api.example/SMS/ApiController.php/fetchComments", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // A quoted error reply is treated as "no comments": the loader hides and the
                    // no-comments message is shown.
                    if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                        comment_loader.setVisibility(View.GONE);
                        no_comments_textview.setText(getResources().getString(R.string.no_comments_found));
                        no_comments_textview.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            // Clears the new list before parsing.
                            comments.clear();
                            // The reply must be a JSON array of objects. Each object needs integer
                            // id, commenter_id and book_id fields and string comment_time,
                            // comment, commenter_name and comment_profile_image fields. A missing
                            // or mistyped field throws JSONException, which skips the rest of the
                            // loop and the view updates below.
                            JSONArray jsonarray = new JSONArray(response);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                int id = jsonarray.getJSONObject(i).getInt("id");
                                int commenter_id = jsonarray.getJSONObject(i).getInt("commenter_id");
                                int book_id = jsonarray.getJSONObject(i).getInt("book_id");
                                String comment_time = jsonarray.getJSONObject(i).getString("comment_time");
                                String comment = jsonarray.getJSONObject(i).getString("comment");
                                String commenter_name = jsonarray.getJSONObject(i).getString("commenter_name");
                                String comment_profile_image = jsonarray.getJSONObject(i).getString("comment_profile_image");

                                comments.add(new Comment(id, commenter_id, book_id, comment_time, comment, commenter_name, comment_profile_image));
                            }
                            // Only after the whole array parses are the loader and message hidden
                            // and the list shown.
                            comment_loader.setVisibility(View.GONE);
                            no_comments_textview.setVisibility(View.GONE);
                            comments_recycler_view.setVisibility(View.VISIBLE);

                            // A new adapter is built over the freshly filled list each time,
                            // replacing any previous one.
                            commentsAdapter = new CommentsAdapter(BookViewer.this, comments);
                            comments_recycler_view.setAdapter(commentsAdapter);
                            commentsAdapter.notifyDataSetChanged();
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
                    comment_loader.setVisibility(View.GONE);
                    // A network failure shows the general error message in the text that otherwise
                    // reads "no comments".
                    no_comments_textview.setText(getResources().getString(R.string.error_message));
                    no_comments_textview.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The book id is read again from the launching intent when Volley asks for
                // parameters.
                params.put("book_id", getIntent().getStringExtra("book_id"));
                return params;
            }
        };

        // Same one-request queue pattern as postComment, built with Volley's default network
        // stack.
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

    // call this method to update the view count
    private void increaseViewCount() {
        // Asks the server to count one more view of this book. Because onStart calls it, every
        // return to this screen sends another increment. The result is only logged; the
        // views_count text is not changed.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sms-api.example/SMS/ApiController.php/incrementbookcount", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Same quote-stripping comparison as the other calls; success and failure
                    // differ only in the log line written.
                    if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {

                        Log.i("ERROR: ", "view was no incremented");
                    } else {
                        Log.i("SUCCESS: ", "view was incremented");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.i("ERROR: ", "view was no incremented");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the book id is sent; the request does not identify the viewer.
                params.put("book_id", getIntent().getStringExtra("book_id"));
                return params;
            }
        };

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

    /**
     * Asks the server whether the session user already likes this book and sets thumb_view to
     * match. It runs from onStart, so the like state is fetched again whenever the screen comes
     * back.
     */
    private void maintainLikesStatus() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sms-api.example/SMS/ApiController.php/hasUserLikedTheCurrentBook", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Only a reply equal to R.string.not_liked, after quote stripping, means not
                    // liked. Every other successful reply is treated as liked.
                    if (response.replaceAll("^\"|\"$", "").equals(
                            getResources().getString(
                                    R.string.not_liked)
                    )) {

                        // Not liked: the white thumb icon is shown, and a tap hides the controls
                        // behind the spinner and calls increaseBookLikes.
                        like_loader.setVisibility(View.GONE);
                        likes_count.setVisibility(View.VISIBLE);
                        thumb_view.setVisibility(View.VISIBLE);
                        thumb_view.setImageResource(R.drawable.ic_thumb_up_white);
                        thumb_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                like_loader.setVisibility(View.VISIBLE);
                                likes_count.setVisibility(View.GONE);
                                thumb_view.setVisibility(View.GONE);

                                increaseBookLikes();
                            }
                        });
                    } else {
                        // we have liked this book
                        like_loader.setVisibility(View.GONE);
                        // Liked: the filled thumb icon is shown, and a tap hides the controls
                        // behind the spinner and calls decreaseBookLikes.
                        likes_count.setVisibility(View.VISIBLE);
                        thumb_view.setVisibility(View.VISIBLE);

                        thumb_view.setImageResource(R.drawable.ic_thumb_up);
                        thumb_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                like_loader.setVisibility(View.VISIBLE);
                                likes_count.setVisibility(View.GONE);
                                thumb_view.setVisibility(View.GONE);

                                // call the method to remove the like
                                decreaseBookLikes();
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            // On a network failure nothing is updated, so the like controls keep whatever state
            // the layout starts with.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("book_id", getIntent().getStringExtra("book_id"));
                // The liker is identified by the session user's chat unique key, the same value
                // sent as commenter_id when posting comments.
                params.put("liker_id", String.valueOf(appSession.getUser().getUser_chat_unique_key()));
                return params;
            }
        };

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

    // call this method to increase a book likes
    private void increaseBookLikes() {
        // Records a like for the session user and, based on the reply, puts thumb_view into its
        // liked or not-liked state.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sms-api.example/SMS/ApiController.php/increaseBookLikes", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // An error reply restores the not-liked state, with the white icon and a tap
                    // that retries increaseBookLikes, then shows an error dialog.
                    if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {

                        like_loader.setVisibility(View.GONE);
                        likes_count.setVisibility(View.VISIBLE);
                        thumb_view.setVisibility(View.VISIBLE);
                        thumb_view.setImageResource(R.drawable.ic_thumb_up_white);
                        thumb_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                like_loader.setVisibility(View.VISIBLE);
                                likes_count.setVisibility(View.GONE);
                                thumb_view.setVisibility(View.GONE);

                                increaseBookLikes();
                            }
                        });
                        utilities.dialogError(BookViewer.this,
                                getResources()
                                        .getString(R.string.error_message)
                        );
                    } else {
                        // The shown count is updated locally rather than fetched again: the
                        // current text is parsed as an int and increased by one, so "12" becomes
                        // "13".
                        int likes_count_int = Integer.valueOf(likes_count.getText().toString());
                        likes_count_int += 1;
                        likes_count.setText(String.valueOf(likes_count_int));


                        like_loader.setVisibility(View.GONE);
                        likes_count.setVisibility(View.VISIBLE);
                        thumb_view.setVisibility(View.VISIBLE);

                        // The filled icon marks the book as liked, and the next tap sends the
                        // unlike request.
                        thumb_view.setImageResource(R.drawable.ic_thumb_up);
                        thumb_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                like_loader.setVisibility(View.VISIBLE);
                                likes_count.setVisibility(View.GONE);
                                thumb_view.setVisibility(View.GONE);

                                // call the method to remove the like
                                decreaseBookLikes();
                            }
                        });
                        // The confirmation is shown through the same dialog helper used for
                        // errors.
                        utilities.dialogError(BookViewer.this,
                                getResources()
                                        .getString(R.string.liked_book)
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {

                    // On a network failure the controls go back to the not-liked state, so another
                    // tap retries the like.
                    like_loader.setVisibility(View.GONE);
                    likes_count.setVisibility(View.VISIBLE);
                    thumb_view.setVisibility(View.VISIBLE);
                    thumb_view.setImageResource(R.drawable.ic_thumb_up_white);
                    thumb_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            like_loader.setVisibility(View.VISIBLE);
                            likes_count.setVisibility(View.GONE);
                            thumb_view.setVisibility(View.GONE);

                            increaseBookLikes();
                        }
                    });
                    utilities.dialogError(BookViewer.this,
                            getResources()
                                    .getString(R.string.error_message)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("book_id", getIntent().getStringExtra("book_id"));
                params.put("liker_id", String.valueOf(appSession.getUser().getUser_chat_unique_key()));
                return params;
            }
        };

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

    // call this method to decrease a book likes
    private void decreaseBookLikes() {
        // Mirror of increaseBookLikes: removes the session user's like and updates thumb_view and
        // the count from the reply.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sms-api.example/SMS/ApiController.php/decreaseBookLikes", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // An error reply restores the liked state, with the filled icon and a tap that
                    // retries decreaseBookLikes.
                    if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {

                        like_loader.setVisibility(View.GONE);
                        likes_count.setVisibility(View.VISIBLE);
                        thumb_view.setVisibility(View.VISIBLE);
                        thumb_view.setImageResource(R.drawable.ic_thumb_up);
                        thumb_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                like_loader.setVisibility(View.VISIBLE);
                                likes_count.setVisibility(View.GONE);
                                thumb_view.setVisibility(View.GONE);

                                decreaseBookLikes();
                            }
                        });
                        utilities.dialogError(BookViewer.this,
                                getResources()
                                        .getString(R.string.error_message)
                        );
                    } else {

                        // Decreases the shown count locally by one, so "13" becomes "12", without
                        // fetching the total again.
                        int likes_count_int = Integer.valueOf(likes_count.getText().toString());
                        likes_count_int -= 1;
                        likes_count.setText(String.valueOf(likes_count_int));


                        like_loader.setVisibility(View.GONE);
                        likes_count.setVisibility(View.VISIBLE);
                        thumb_view.setVisibility(View.VISIBLE);

                        // Back to the not-liked state: the white icon is shown, and the next tap
                        // sends a new like request.
                        thumb_view.setImageResource(R.drawable.ic_thumb_up_white);
                        thumb_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                like_loader.setVisibility(View.VISIBLE);
                                likes_count.setVisibility(View.GONE);
                                thumb_view.setVisibility(View.GONE);

                                // call the method to add the like
                                increaseBookLikes();
                            }
                        });

                        utilities.dialogError(BookViewer.this,
                                getResources()
                                        .getString(R.string.disliked_book)
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {

                    like_loader.setVisibility(View.GONE);
                    likes_count.setVisibility(View.VISIBLE);
                    thumb_view.setVisibility(View.VISIBLE);
                    // On a network failure the controls go back to the liked state, so another tap
                    // retries the unlike.
                    thumb_view.setImageResource(R.drawable.ic_thumb_up);
                    thumb_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            like_loader.setVisibility(View.VISIBLE);
                            likes_count.setVisibility(View.GONE);
                            thumb_view.setVisibility(View.GONE);

                            decreaseBookLikes();
                        }
                    });
                    utilities.dialogError(BookViewer.this,
                            getResources()
                                    .getString(R.string.error_message)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("book_id", getIntent().getStringExtra("book_id"));
                params.put("liker_id", String.valueOf(appSession.getUser().getUser_chat_unique_key()));
                return params;
            }
        };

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
        // No menu is inflated here, so the toolbar shows only the title and the Up arrow.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onOptionsItemSelected(MenuItem item) {

        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow closes the screen with the same slide animation as the back button.
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs before the user sees the screen and again after every return from the background, so
     * both requests below are repeated each time.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // call the method to increase the view count
        increaseViewCount();

        // call method to verify whether the current user has liked this book or not
        maintainLikesStatus();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out animation is applied after super.onBackPressed has already started closing
        // the activity.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
        finish();
    }
}
