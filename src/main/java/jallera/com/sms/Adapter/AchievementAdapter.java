/*
 * Supplies one page per Achievement to a ViewPager: each page is inflated from achievement_layout,
 * filled with the item's title, description and image, and added to the pager's container. The
 * page view itself is the key object the pager tracks, which is why isViewFromObject compares by
 * identity and destroyItem removes that same view. The list is kept by reference, so the page
 * count follows its current size.
 */
package jallera.com.sms.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import jallera.com.sms.Model.Achievement;
import jallera.com.sms.R;

import java.util.List;

public class AchievementAdapter extends PagerAdapter {
    Context mContext;
    List<Achievement> achievementList;

    public AchievementAdapter(Context mContext, List<Achievement> achievementList) {
        this.mContext = mContext;
        this.achievementList = achievementList;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Inflated with a null parent, so the page is not attached here; container.addView below
        // attaches it once.
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View achivementLayout = layoutInflater.inflate(R.layout.achievement_layout, null);

        //get each view from achivement_layout
        final ImageView achievement_img = achivementLayout.findViewById(R.id.achievement_img);

        TextView achievement_title = achivementLayout.findViewById(R.id.achievement_title);

        TextView achievement_description = achivementLayout.findViewById(R.id.achievement_description);

        //setViews

        achievement_title.setText(achievementList.get(position).getTitle());
        achievement_description.setText(achievementList.get(position).getDescription());

        // The image is first requested from Picasso's cache only (OFFLINE policy); if that fails,
        // onError repeats the load with the default policy so it can come from the network, with
        // the background drawable shown meanwhile and on failure.
        Picasso.get().load(achievementList.get(position).getImage()).networkPolicy(NetworkPolicy.OFFLINE)
                .placeholder(R.drawable.background)
                .error(R.drawable.background)
                .into(achievement_img, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        Picasso.get().load(achievementList.get(position).getImage()).placeholder(R.drawable.background)
                                .error(R.drawable.background).into(achievement_img);
                    }
                });

        // Both steps are needed: the pager expects instantiateItem to attach the view, and the
        // returned object is what isViewFromObject later matches against the page view.
        container.addView(achivementLayout);
        return achivementLayout;
    }


    @Override
    public int getCount() {
        return achievementList.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object view) {
        container.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

}
