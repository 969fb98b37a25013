/*
 * Binds a list of Notifications into RecyclerView rows and picks one of two row forms for each
 * item by its type. A "text" item shows its title and content rendered from HTML, and tapping the
 * card expands or collapses an expandable section. Any other type hides the text block and shows
 * the item's image, loaded by Picasso from its cache first and from the network only if that
 * fails. Tapping such a card opens WebViewer with the item's url and title. The list is held by
 * reference, so getItemCount and each bind read its current contents.
 */
package jallera.com.sms.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import jallera.com.sms.Activities.WebViewer;
import jallera.com.sms.Model.Notifications;
import jallera.com.sms.R;

import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ReportCardsAdapterViewHolder>{
    private List<Notifications> notificationsList;
    /**
     * Holds the most recently inflated row view; each onCreateViewHolder call overwrites it, so it
     * never refers to one particular row.
     */
    View view;
    private Context mContext;

    public NotificationsAdapter(Context mContext, List<Notifications> notificationsList) {
        this.mContext = mContext;
        this.notificationsList = notificationsList;
    }

    @NonNull
    @Override
    public NotificationsAdapter.ReportCardsAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mContext).inflate(R.layout.notifications_layout,null);
        return new NotificationsAdapter.ReportCardsAdapterViewHolder(view);
    }



    class ReportCardsAdapterViewHolder extends RecyclerView.ViewHolder {
        ExpandableLayout expandable_layout;
        CardView notifications_cardview;
        ImageView image_notif;
        TextView notif_title,notif_content;
        LinearLayout defualt_notif_layout;
        public ReportCardsAdapterViewHolder(@NonNull View view){
            super(view);
            defualt_notif_layout = view.findViewById(R.id.defualt_notif_layout);
            notifications_cardview = view.findViewById(R.id.notifications_cardview);
            image_notif = view.findViewById(R.id.image_notif);
            notif_title = view.findViewById(R.id.notif_title);
            notif_content = view.findViewById(R.id.notif_content);
            expandable_layout = view.findViewById(R.id.expandable_layout);
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull final NotificationsAdapter.ReportCardsAdapterViewHolder holder, final int position) {


        String id = String.valueOf(notificationsList.get(position).getId());
        String type = notificationsList.get(position).getType();
        String title = notificationsList.get(position).getTitle();
        String content = notificationsList.get(position).getContent();
        final String image = notificationsList.get(position).getImage();
        final String url = notificationsList.get(position).getUrl();


        // Only the exact string "text" selects the text form, and any other value, including an
        // empty one, gets the image form. A null type throws here.
        if(type.equals("text")){
            holder.notif_title.setText(Html.fromHtml(title));
            holder.notif_content.setText(Html.fromHtml(content));
            // Both visibilities are set in each branch because a recycled holder may last have
            // shown the other form.
            holder.defualt_notif_layout.setVisibility(View.VISIBLE);
            holder.image_notif.setVisibility(View.GONE);

            // The listener captures this holder. Each tap checks the current expanded state and
            // flips it, and passing true animates the change.
            holder.notifications_cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.expandable_layout.isExpanded()) {
                        holder.expandable_layout.collapse(true);
                    } else {
                        holder.expandable_layout.expand(true);
                    }
                }
            });

        }else{
            holder.defualt_notif_layout.setVisibility(View.GONE);
            holder.image_notif.setVisibility(View.VISIBLE);
            // The OFFLINE policy makes this first attempt read only from Picasso's memory or disk
            // cache. A cache miss lands in onError below.
            Picasso.get()
                .load(image)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .placeholder(R.drawable.holder)
                .error(R.drawable.holder)
                .into(holder.image_notif, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        // The retry has no network policy, so Picasso may fetch the image over the
                        // network. The placeholder is shown again while it loads.
                        Picasso.get()
                                .load(image).
                                placeholder(R.drawable.holder)
                                .error(R.drawable.holder)
                                .into(holder.image_notif);
                    }

                });

            holder.notifications_cardview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The row's context must be an Activity, because it is cast here to set the
                    // transition below; any other context type throws.
                    Activity activity = (Activity) holder.itemView.getContext();
                    Intent i = new Intent(holder.itemView.getContext(),WebViewer.class);
                    i.putExtra("slider_go_to_url",url);
                    i.putExtra("type","url");
                    i.putExtra("title",notificationsList.get(position).getTitle());
                    holder.itemView.getContext().startActivity(i);
                    // Called right after startActivity so that the right_in and left_out
                    // animations replace the default transition for this launch.
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);


                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Equals the size of the list passed to the constructor at the time RecyclerView asks, so
        // changes to that list show up only after a notify call.
        return notificationsList.size();
    }
}
