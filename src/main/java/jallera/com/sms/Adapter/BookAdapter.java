/*
 * Feeds a RecyclerView with book cards built from Book models and narrows them by a search string.
 * Two references are kept: bookList is the full set from the constructor, and bookListFiltered is
 * what counting, binding and clicks read. Both point at the same list until a filter result is
 * published. The Filter from getFilter builds its result off the UI thread, and publishResults
 * swaps that result in before notifyDataSetChanged redraws. Taps on a card go to the
 * BookAdapterListener with the book and its index in the filtered list.
 */
package jallera.com.sms.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import jallera.com.sms.Model.Book;
import jallera.com.sms.R;

import java.util.ArrayList;
import java.util.List;

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookAdapterViewHolder> implements Filterable {

    private Context mContext;
    private List<Book> bookList;
    /**
     * Shown subset; every position passed to onBindViewHolder and to the click handler indexes
     * this list, not bookList.
     */
    private List<Book> bookListFiltered;
    private BookAdapterListener listener;


    public BookAdapter(Context mContext, List<Book> bookList, BookAdapterListener listener) {
        this.mContext = mContext;
        this.bookList = bookList;
        this.listener = listener;
        // Starts as the same list object, so before any filtering all books are shown, and later
        // changes to the caller's list appear after a notify.
        this.bookListFiltered = bookList;
    }

    @NonNull
    @Override
    public BookAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with a null parent means the root layout params in book_layout are not
        // resolved against the RecyclerView.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.book_layout,null);
        return new BookAdapterViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull final BookAdapterViewHolder bookAdapterViewHolder, final int position) {
        bookAdapterViewHolder.book_title.setText(bookListFiltered.get(position).getTitle());
        bookAdapterViewHolder.view_count.setText(String.valueOf(bookListFiltered.get(position).getView_count()));
        final Book book = bookListFiltered.get(position);
        // First tries Picasso's cache only (NetworkPolicy.OFFLINE); if that fails, onError repeats
        // the load without the policy so the image can come from the network, and the background
        // drawable covers both the wait and a final failure.
        Picasso.get().load(bookListFiltered.get(position).getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.background).error(R.drawable.background).into(bookAdapterViewHolder.book_image, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                Picasso.get().load(book.getImage()).placeholder(R.drawable.background).error(R.drawable.background).into(bookAdapterViewHolder.book_image);
            }
        });

        // The bar is display only: it is disabled against touch and uses half-star steps over five
        // stars, then shows the book's stored rating.
        bookAdapterViewHolder.book_rating.setEnabled(false);
        bookAdapterViewHolder.book_rating.setStepSize((float) 0.5);
        bookAdapterViewHolder.book_rating.setNumStars(5);
        bookAdapterViewHolder.book_rating.setRating(bookListFiltered.get(position).getBook_rating());

        // A new listener is set on each bind, replacing the one left from the row's earlier use,
        // and it keeps the position captured at bind time.
        bookAdapterViewHolder.book_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBookSelected(bookListFiltered.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so after a search the RecyclerView shows only matching rows.
        return bookListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on the filter's worker thread, so the result goes into a local list;
                // only publishResults, on the UI thread, puts it into bookListFiltered.
                List<Book> result;
                // An empty query restores the full list object itself, not a copy.
                if(charString.isEmpty()) {
                    result = bookList;
                } else{
                    List<Book> filteredList = new ArrayList<>();

                    for (Book row : bookList){
                        // The title test lower-cases both sides, but the category test uses the
                        // raw query, so "Fic" matches category "Fiction" while "fic" matches it
                        // only if the title also contains it.
                        if (row.getTitle().toLowerCase().contains(charString.toLowerCase()) || row.getCategory().contains(charSequence)){
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }

                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.values = result;
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // Runs on the UI thread, so swapping the reference and notifying here keep the
                // drawn rows in step with the list.
                bookListFiltered = (ArrayList<Book>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    class BookAdapterViewHolder extends RecyclerView.ViewHolder{
        CardView book_cardview;
        ImageView book_image;
        TextView book_title;
        RatingBar book_rating;
        TextView view_count;

        public BookAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            book_image = itemView.findViewById(R.id.book_image);
            book_title = itemView.findViewById(R.id.book_title);
            book_cardview = itemView.findViewById(R.id.book_cardview);
            book_rating = itemView.findViewById(R.id.book_rating);
            view_count = itemView.findViewById(R.id.view_count);

        }
    }
    /**
     * Implemented by the hosting screen to react to a tapped book; position is its index in the
     * filtered list.
     */
    public interface BookAdapterListener{
        void onBookSelected(Book book, int position);
    }
}
