/*
 * Shows class events as cards with a title and a description; tapping a card expands or collapses
 * its section with animation. When the signed-in user's status from AppSession is "teacher", a
 * long press passes the event and its position to the ClassEventListener given to the constructor.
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

import jallera.com.sms.Model.ClassEventModel;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;

import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class ClassEventsAdapter extends RecyclerView.Adapter<ClassEventsAdapter.ClassEventsAdapterViewHolder> {
    private List<ClassEventModel> classEventModels;
    private Context mContext;
    View view;
    AppSession appSession;
    /**
     * Receives long-press selections; it is only called for teacher users.
     */
    private ClassEventListener listener;

    public ClassEventsAdapter(Context mCotext, List<ClassEventModel> classEventModels, ClassEventListener listener){
        this.mContext = mCotext;
        this.classEventModels = classEventModels;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ClassEventsAdapter.ClassEventsAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with a null root, so the row's XML layout parameters are not resolved against
        // the RecyclerView.
        view = LayoutInflater.from(mContext).inflate(R.layout.class_events_display_layout, null);
        return new ClassEventsAdapter.ClassEventsAdapterViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull final ClassEventsAdapter.ClassEventsAdapterViewHolder holder, final int position) {

        // The session is read on each bind, and getUser().getStatus() must be non-null for the
        // role check below.
        appSession = AppSession.getInstance(holder.itemView.getContext());

        holder.title.setText(classEventModels.get(position).getTitle());
        holder.notif_content.setText(classEventModels.get(position).getDescription());

        // Toggles the expandable section; passing true animates both the expand and the collapse.
        holder.class_events_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.expandable_layout.isExpanded()) {
                    holder.expandable_layout.collapse(true);
                }else {
                    holder.expandable_layout.expand(true);
                }
            }
        });


        /*
        * teachers can long-press an event to select it
         */
        if (appSession.getUser().getStatus().equals("teacher")) {
            // This listener is attached only when the status equals "teacher" exactly; other users
            // get no long-press action here.
            holder.class_events_cardview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The position is the one captured at bind time and is passed along with the
                    // event it indexes.
                    listener.onClassSelected(classEventModels.get(position), position);

                    // Returning true consumes the long press, so the click does not also fire
                    // on release and toggle the card.
                    return true;
                }
            });
        }

    }


    @Override
    public int getItemCount() {
        return classEventModels.size();
    }


    class ClassEventsAdapterViewHolder extends RecyclerView.ViewHolder {
        CardView class_events_cardview;
        TextView title;
        TextView notif_content;
        ExpandableLayout expandable_layout;

        public ClassEventsAdapterViewHolder(@NonNull View itemView) {
            super(itemView);

            class_events_cardview = itemView.findViewById(R.id.class_events_cardview);
            title = itemView.findViewById(R.id.title);
            notif_content = itemView.findViewById(R.id.notif_content);
            expandable_layout = itemView.findViewById(R.id.expandable_layout);
        }
    }

    /**
     * Interface for long click on class events
     */

    public interface ClassEventListener {
        /**
         * Called with the long-pressed event and its adapter position.
         */
        void onClassSelected(ClassEventModel classEventModel, int position);
    }
}
