/*
 * Feeds the home image slider: each page binds a Slider's title and image, and a tap opens its
 * go-to URL in WebViewer with the title for the toolbar. Images come from Picasso's cache first,
 * then the network.
 */
package jallera.com.sms.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import jallera.com.sms.Activities.WebViewer;
import jallera.com.sms.Model.Slider;
import jallera.com.sms.R;

import java.util.List;

/** The home slider's pages: each shows its image and title, and a tap opens its link in WebViewer. */
public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterViewHolder> {
    private Context mContext;
    private List<Slider> sliderList;

    public SliderAdapter(Context mContext, List<Slider> sliderList) {
        this.mContext = mContext;
        this.sliderList = sliderList;
    }

    @Override
    public SliderAdapterViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated against the parent without attaching, so the page's XML layout parameters
        // apply.
        View view = LayoutInflater.from(mContext).inflate(R.layout.slider_layout, parent, false);
        return new SliderAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SliderAdapterViewHolder holder, final int position) {
        final Slider slider = sliderList.get(position);
        holder.slider_title.setText(slider.getTitle());

        // The cache-only load runs first; on failure the callback reloads from the network, with
        // the background image as placeholder and error image both times.
        Picasso.get().load(slider.getImage()).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.background)
                .error(R.drawable.background).into(holder.slider_image, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                Picasso.get().load(slider.getImage()).placeholder(R.drawable.background).error(R.drawable.background)
                        .into(holder.slider_image);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter's context must be an Activity for this cast and the transition call.
                Activity activity = (Activity) mContext;
                Intent i = new Intent(mContext, WebViewer.class);
                i.putExtra("slider_go_to_url", slider.getGo_to_url());
                // WebViewer reads only the URL and the title; "type" is set but not read there.
                i.putExtra("type", "url");
                i.putExtra("title", slider.getTitle());
                mContext.startActivity(i);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
    }

    @Override
    public int getCount() {
        // The page count is the size of the list passed in.
        return sliderList.size();
    }

    class SliderAdapterViewHolder extends SliderViewAdapter.ViewHolder {
        ImageView slider_image;
        TextView slider_title;

        SliderAdapterViewHolder(View itemView) {
            super(itemView);
            slider_image = itemView.findViewById(R.id.slider_image);
            slider_title = itemView.findViewById(R.id.slider_title);
        }
    }
}
