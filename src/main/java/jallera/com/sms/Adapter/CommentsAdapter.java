/*
 * Binds each Comment to a row with the commenter's name, comment text, a relative time made by
 * TimeAgo from the stored timestamp, and a profile image. The image is loaded from Picasso's cache
 * first and fetched again with the network allowed if that fails.
 */
package jallera.com.sms.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import jallera.com.sms.Model.Comment;
import jallera.com.sms.R;
import jallera.com.sms.utils.TimeAgo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentsAdapterViewHolder> {
    private List<Comment> commentList;
    private Context mContext;
    public CommentsAdapter(Context mContext, List<Comment> commentList){
        this.mContext = mContext;
        this.commentList = commentList;
    }

    @NonNull
    @Override
    public CommentsAdapter.CommentsAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with a null root, so the row's XML layout parameters are not resolved against
        // the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.comments_layout,null);

        return new CommentsAdapter.CommentsAdapterViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull CommentsAdapter.CommentsAdapterViewHolder holder, final int position) {
        holder.user_comment_profile_name.setText(commentList.get(position).getCommenter_name());
        // String.valueOf makes the text a String whatever the comment's type.
        holder.user_comment_text.setText(String.valueOf(commentList.get(position).getComment()));

        // A new formatter is made on each bind rather than shared across rows.
        TimeAgo time = new TimeAgo();
        // The pattern uses a two-digit year and a 24-hour clock, as Utilities writes comment times.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

        try {
            // On a parse failure the time view is cleared, so a recycled row does not keep another
            // comment's time.
            Date date = sdf.parse(commentList.get(position).getComment_time());
            // The parsed Date is turned into relative text by TimeAgo, for example a comment from
            // a few minutes ago.
            holder.user_comment_time.setText(time.getTimeAgo(date));
        }catch (ParseException e){
            e.printStackTrace();
            holder.user_comment_time.setText("");
        }

        Picasso.get().load(commentList.get(position).getComment_profile_image()).networkPolicy(NetworkPolicy.OFFLINE)
                .placeholder(R.drawable.background).error(R.drawable.background)
                .into(holder.user_comment_profile_image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        // On a cache miss this reloads with the network allowed; it reads the list
                        // again at position when the callback runs.
                        Picasso.get().load(commentList.get(position).getComment_profile_image())
                                .placeholder(R.drawable.background).error(R.drawable.background)
                                .into(holder.user_comment_profile_image);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }


    class CommentsAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView user_comment_text, user_comment_profile_name,user_comment_time;
        CircleImageView user_comment_profile_image;

        public CommentsAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            // Each view is found once per inflated row and reused on later binds.
            user_comment_profile_image = itemView.findViewById(R.id.user_comment_profile_image);
            user_comment_profile_name = itemView.findViewById(R.id.user_comment_profile_name);
            user_comment_text = itemView.findViewById(R.id.user_comment_text);
            user_comment_time = itemView.findViewById(R.id.user_comment_time);
        }
    }
}
