/*
 * Fetches every book from the server and lists it through BookAdapter, with a search box that
 * filters the adapter and a retry view for empty or failed loads. onCreate wires the views and
 * calls getBooks. A successful reply refills bookList and installs a new adapter, while the error
 * sentinel or a network failure goes to showRefresh, whose button calls getBooks again. Choosing a
 * book hands all its fields to BookViewer as string extras. No user or session data is sent with
 * the request.
 */
package jallera.com.sms.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import jallera.com.sms.Adapter.BookAdapter;
import jallera.com.sms.Model.Book;
import jallera.com.sms.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The library (HomeFragment's library card): the books, searchable by title or category; a book
 * opens in BookViewer.
 */
public class Library extends AppCompatActivity implements BookAdapter.BookAdapterListener {
    Toolbar toolbar;
    RecyclerView books_recyclerview;
    ProgressBar books_loder;
    TextView no_books_textview;
    Button refresh_books_btn;
    /**
     * Refilled in place on each successful load and handed to each new adapter.
     */
    ArrayList<Book> bookList;
    /**
     * Null until the first successful load and replaced on each later one.
     */
    BookAdapter bookAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);

        toolbar = findViewById(R.id.userhome_navigation_opener_include);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.library_title));

        books_recyclerview = findViewById(R.id.books_recyclerview);
        books_loder = findViewById(R.id.books_loder);
        no_books_textview = findViewById(R.id.no_books_textview);
        refresh_books_btn = findViewById(R.id.refresh_books_btn);
        bookList = new ArrayList<>();

        // Tells the RecyclerView that changes to its items do not alter its own size, so it can
        // skip relayouts of itself on updates.
        books_recyclerview.setHasFixedSize(true);
        books_recyclerview.setLayoutManager(new LinearLayoutManager(this));

        getBooks();
    }

    private void getBooks() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://sms-api.example/SMS/ApiController.php/getBooks",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Removes one quote at each end so a JSON string reply can match the
                            // error resource. A JSON array does not match and is parsed below.
                            if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                                showRefresh(getResources().getString(R.string.library_no_books_found));
                            } else {
                                try {
                                    bookList.clear();
                                    JSONArray jsonArray = new JSONArray(response);
                                    // Each book needs an int id, view_count and likes_count, a
                                    // numeric book_rating narrowed from double to float, and six
                                    // strings. Any missing or mistyped field abandons the whole
                                    // list in the inner catch.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        bookList.add(new Book(
                                                jsonArray.getJSONObject(i).getInt("id"),
                                                jsonArray.getJSONObject(i).getInt("view_count"),
                                                jsonArray.getJSONObject(i).getInt("likes_count"),
                                                (float) jsonArray.getJSONObject(i).getDouble("book_rating"),
                                                jsonArray.getJSONObject(i).getString("title"),
                                                jsonArray.getJSONObject(i).getString("description"),
                                                jsonArray.getJSONObject(i).getString("image"),
                                                jsonArray.getJSONObject(i).getString("class_level"),
                                                jsonArray.getJSONObject(i).getString("category"),
                                                jsonArray.getJSONObject(i).getString("book_download_url")));
                                    }
                                    // Unlike the courses screen, the empty message and retry
                                    // button are hidden here as well, so only the list is shown.
                                    books_loder.setVisibility(View.GONE);
                                    no_books_textview.setVisibility(View.GONE);
                                    refresh_books_btn.setVisibility(View.GONE);
                                    books_recyclerview.setVisibility(View.VISIBLE);
                                    bookAdapter = new BookAdapter(Library.this, bookList, Library.this);
                                    books_recyclerview.setAdapter(bookAdapter);
                                    bookAdapter.notifyDataSetChanged();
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
                    // Every Volley error shows the network message together with the retry button.
                    showRefresh(getResources().getString(R.string.network_error));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // One queue per fetch; the finished listener clears and stops it after its only request
        // completes.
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
     * Swaps the list for the message and a retry button. The listener is set anew on each call,
     * replacing the previous one, and the click restores the loader before fetching again.
     */
    private void showRefresh(String message) {
        books_loder.setVisibility(View.GONE);
        books_recyclerview.setVisibility(View.GONE);
        no_books_textview.setText(message);
        no_books_textview.setVisibility(View.VISIBLE);
        refresh_books_btn.setVisibility(View.VISIBLE);
        refresh_books_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                books_loder.setVisibility(View.VISIBLE);
                no_books_textview.setVisibility(View.GONE);
                refresh_books_btn.setVisibility(View.GONE);
                getBooks();
            }
        });
    }

    @Override
    public void onBookSelected(Book book, int position) {
        // Numbers are passed as strings. For example, a rating of 4.5f becomes "4.5" and a view
        // count of 12 becomes "12".
        Intent intent = new Intent(this, BookViewer.class);
        intent.putExtra("book_title", book.getTitle());
        intent.putExtra("book_id", String.valueOf(book.getId()));
        intent.putExtra("view_count", String.valueOf(book.getView_count()));
        intent.putExtra("likes_count", String.valueOf(book.getLikes_count()));
        intent.putExtra("book_rating", String.valueOf(book.getBook_rating()));
        intent.putExtra("description", book.getDescription());
        intent.putExtra("image", book.getImage());
        intent.putExtra("class_level", book.getClass_level());
        intent.putExtra("category", book.getCategory());
        intent.putExtra("book_download_url", book.getBook_download_url());
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.library_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Lets the expanded search view take the toolbar's full width instead of its default
        // maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit filters exactly as typing does.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // the adapter exists only once the books have loaded
                if (bookAdapter != null) {
                    bookAdapter.getFilter().filter(newText);
                }
                // False keeps the search view's own handling in place.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen with the reverse slide, and the result still comes from the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The same reverse slide as up, applied after super has finished the activity.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
