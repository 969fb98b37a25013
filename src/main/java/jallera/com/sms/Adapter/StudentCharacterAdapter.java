/*
 * Binds a list of character scores to expandable cards, each showing a title, the scorer's comment
 * and a rating. RecyclerView inflates a card in onCreateViewHolder, where the holder looks up its
 * views once, and fills it for a position in onBindViewHolder. Tapping a card opens or closes its
 * detail section. When the session user's status is "teacher", a long press sends that row's model
 * and position to the listener given to the constructor.
 */
package jallera.com.sms.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import jallera.com.sms.Model.CharacterScoreModel;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;

import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class StudentCharacterAdapter extends RecyclerView.Adapter<StudentCharacterAdapter.CharacterScoreAdapterViewHolder> {

    private Context mContext;
    private List<CharacterScoreModel> scoreModelList;
    /**
     * Overwritten by every onCreateViewHolder call, so it only holds the most recently inflated
     * card.
     */
    View view;
    AppSession appSession;

    private StudentCharacterListener listener;

    /**
     * Callback for a long press on a card, receiving the bound row's model and its adapter
     * position.
     */
    public interface StudentCharacterListener{
        void onStudentCharacterSelected(CharacterScoreModel characterScoreModel, int position);
    }

    public StudentCharacterAdapter(Context mContext, List<CharacterScoreModel> scoreModelList, StudentCharacterListener listener){
        this.mContext = mContext;
        this.scoreModelList = scoreModelList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CharacterScoreAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the RecyclerView does not supply layout parameters
        // for the card's root.
        view = LayoutInflater.from(mContext).inflate(R.layout.student_character_score_display_layout, null);
        return new StudentCharacterAdapter.CharacterScoreAdapterViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull final CharacterScoreAdapterViewHolder holder, final int position) {

        // The session is fetched on each bind from the item view's context, and its user status
        // decides below whether the long press is wired.
        appSession  = AppSession.getInstance(holder.itemView.getContext());

        //Set character score cardview data
        holder.title.setText(scoreModelList.get(position).getTitle());
        // String.format with %s writes "null" when the comment or rating is null, so such a row
        // shows "Scorer's comment: null".
        holder.comment.setText(String.format("Scorer's comment: %s", scoreModelList.get(position).getComment()));
        holder.rating.setText(String.format("Rating: %s",scoreModelList.get(position).getRating()));

        //If a card is clicked, show or hide its details
        holder.class_events_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the current state, with the open or close animated because of the
                // true argument.
                if(holder.expandable_layout.isExpanded()){
                    holder.expandable_layout.collapse(true);
                }else {
                    holder.expandable_layout.expand(true);
                }
            }
        });

        // Only the exact status "teacher" gets a long-press listener; any other status skips this
        // step on this bind.
        if(appSession.getUser().getStatus().equals("teacher")) {

            holder.class_events_cardview.setOnLongClickListener (new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onStudentCharacterSelected(scoreModelList.get(position), position);
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Every entry in the list is shown, because no filtering is applied.
        return scoreModelList.size();
    }

    /**
     * Caches the card's child views so each bind can set them without new lookups.
     */
    class CharacterScoreAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView  title, comment, rating;
        CardView class_events_cardview;
        ExpandableLayout expandable_layout;


        public CharacterScoreAdapterViewHolder(@NonNull View itemView) {
            super(itemView);

            //Initialize views
            class_events_cardview = itemView.findViewById(R.id.class_events_cardview);
            title = itemView.findViewById(R.id.title);
            comment = itemView.findViewById(R.id.comment);
            expandable_layout = itemView.findViewById(R.id.expandable_layout);
            rating = itemView.findViewById(R.id.rating);
        }
    }
}
