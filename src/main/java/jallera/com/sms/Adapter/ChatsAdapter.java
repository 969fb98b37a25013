/*
 * Binds each Chats entry to a row showing the other person's name, picture, last message or
 * status, last-message time, and either an unread-count badge or a tick tinted by whether the last
 * message was seen. Tapping a row opens a Chat/Delete chat/Cancel dialog: Chat starts
 * ChatMessagingArea with the receiver's details as extras, and Delete goes through deleteChat,
 * which posts the chat id to the server and removes the entry from the list once the server
 * accepts it. The progress dialog and Utilities instance used by deleteChat are assigned only in
 * onCreateViewHolder, so they exist once any row has been created. The context is cast to Activity
 * when a chat is opened, so the adapter must be built with an Activity.
 */
package jallera.com.sms.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import jallera.com.sms.Activities.ChatMessagingArea;
import jallera.com.sms.Model.Chats;
import jallera.com.sms.R;
import jallera.com.sms.utils.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ChatsAdapterViewHolder> {
    /**
     * Held by reference as passed in, not copied; deleteChat removes entries from this same list.
     */
    private List<Chats> chatsList;
    private Context mContext;
    /**
     * Overwritten by every onCreateViewHolder call, so it only holds the most recently inflated
     * row.
     */
    View view;

    // Progress bar
    ProgressDialog dialog;

    /**
     * Obtained in onCreateViewHolder and used by deleteChat to show the result or error message.
     */
    Utilities utilities;

    public ChatsAdapter(Context mContext, List<Chats> chatsList){
        this.mContext = mContext;
        this.chatsList = chatsList;
    }

    @NonNull
    @Override
    public ChatsAdapter.ChatsAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with a null root means the row's XML layout parameters are not resolved
        // against the RecyclerView.
        view = LayoutInflater.from(mContext).inflate(R.layout.custom_chats_layout,null);

        // Each new view holder reassigns this field and the dialog below, so the most recently
        // created ones are the ones deleteChat uses.
        utilities = Utilities.getInstance(view.getContext());

        // initialize progress bar
        dialog = new ProgressDialog(view.getContext());
        dialog.setMessage("Deleting chat...");
        // Not cancellable, so the user cannot dismiss the dialog; only the delete response
        // handlers close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return new ChatsAdapter.ChatsAdapterViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull ChatsAdapter.ChatsAdapterViewHolder holder, final int position) {
        // Values are captured as finals so the click and image callbacks below can use this row's
        // data.
        final String user_fullname = chatsList.get(position).getReceiver_fullname();
        final String user_status = chatsList.get(position).getStatus();
        final String user_image = chatsList.get(position).getReceiver_image();
        // The id is turned into a String because it is passed to ChatMessagingArea as a String
        // extra.
        final String receiver_id = String.valueOf(chatsList.get(position).getReceiver_id());
        final String last_message = chatsList.get(position).getLast_message();
        final String last_seen = chatsList.get(position).getLast_seen();
        final String last_message_time = chatsList.get(position).getLast_message_time();
        final String last_message_is_seen = chatsList.get(position).getLast_message_is_seen();
        final String firebase_token = chatsList.get(position).getFirebase_token();
        final String message_type = chatsList.get(position).getMessage_type();
        // As a String it can be compared with "0" and set directly as badge text, so a count of 3
        // shows as "3".
        final String unreadCount = String.valueOf(chatsList.get(position).getNumber_of_unread_messages());


        holder.user_name.setText(user_fullname);

        // With no last message the status text is shown instead; otherwise the message type
        // decides whether it is a text chat or an image chat.
        if (last_message == null){
            holder.last_message.setText("Status: "+user_status);
            holder.last_message.setVisibility(View.VISIBLE);
            holder.imageView_message.setVisibility(View.GONE);
        } else if (message_type.equals("text")){
            holder.last_message.setText(last_message);
            holder.last_message.setVisibility(View.VISIBLE);
            holder.imageView_message.setVisibility(View.GONE);
        } else {
            // Any type other than "text" shows an empty message line plus the image icon in place
            // of the text.
            holder.last_message.setVisibility(View.VISIBLE);
            holder.last_message.setText("");
            holder.imageView_message.setVisibility(View.VISIBLE);
        }

        // With no unread messages the badge is hidden and the tick is tinted primary if seen,
        // transparent white if not; with unread messages the tick stays primary when seen,
        // otherwise the tick is hidden and the badge shows the count, such as "2". Only the exact
        // value "Yes" counts as seen.
        if (unreadCount.equals("0")){
            holder.unread_messages.setVisibility(View.GONE);
            if (last_message_is_seen.equals("Yes")){
                holder.read_sent_image.setVisibility(View.VISIBLE);
                holder.read_sent_image.setColorFilter(ContextCompat.getColor(mContext,R.color.colorPrimary));
            } else {
                holder.read_sent_image.setVisibility(View.VISIBLE);
                holder.read_sent_image.setColorFilter(ContextCompat.getColor(mContext,R.color.colorWhiteTransparent));
            }
        } else if (last_message_is_seen.equals("Yes")){
            holder.read_sent_image.setVisibility(View.VISIBLE);
            holder.read_sent_image.setColorFilter(ContextCompat.getColor(mContext,R.color.colorPrimary));
            holder.unread_messages.setVisibility(View.GONE);
        } else  {
            holder.read_sent_image.setVisibility(View.GONE);
            holder.unread_messages.setVisibility(View.VISIBLE);
            holder.unread_messages.setText(unreadCount);

        }

        holder.last_message_date.setText(last_message_time);

        /*
         * Displaying the user image
         */

        Picasso.get().load(user_image).networkPolicy(NetworkPolicy.OFFLINE)
                .placeholder(R.drawable.background).error(R.drawable.background)
                .into(holder.user_image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        // The first load reads only Picasso's local cache; on a cache miss this
                        // second load may use the network, with the same placeholder and error
                        // drawables.
                        Picasso.get().load(user_image)
                                .placeholder(R.drawable.background).error(R.drawable.background)
                                .into(holder.user_image);
                    }
                });

        /*
         *If a chat is clicked this is what happens
         */
        holder.container_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports the tapped option by index, so this order must match the
                // checks below: 0 opens the chat, 1 deletes it, and Cancel (2) just closes the
                // dialog.
                CharSequence[] chatOptions = {"Chat", "Delete chat","Cancel"};

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Chat Options");
                builder.setItems(chatOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // In the delete branch, position is the one captured when this row was
                        // bound, so it is both the list index removed and the item notified.
                        if (i == 0) {
                            // This throws ClassCastException if the adapter was built with a
                            // non-Activity context.
                            Activity activity = (Activity) mContext;
                            Intent intent = new Intent(mContext, ChatMessagingArea.class);
                            intent.putExtra("receiver_name", user_fullname);
                            intent.putExtra("receiver_status", user_status);
                            intent.putExtra("receiver_image",user_image);
                            intent.putExtra("receiver_id", receiver_id);
                            intent.putExtra("last_seen", last_seen);
                            intent.putExtra("firebase_token", firebase_token);
                            mContext.startActivity(intent);
                            // The transition must be set right after startActivity to apply to
                            // that launch.
                            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            // to open the chat for messaging
                        } else if (i == 1){
                            // to delete chat
                            deleteChat(chatsList.get(position).getId(), position);
                        }
                    }
                });

                builder.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        // The list size drives the row count, so removing an entry in deleteChat shrinks the list
        // once notified.
        return chatsList.size();
    }


    /**
     * Looks up each child view once per inflated row so onBindViewHolder can reuse them.
     */
    class ChatsAdapterViewHolder extends RecyclerView.ViewHolder {
        CircleImageView user_image;
        TextView user_name;
        TextView last_message_date;
        LinearLayout container_layout;
        TextView last_message;
        TextView unread_messages;
        ImageView read_sent_image;
        ImageView imageView_message;

        public ChatsAdapterViewHolder(@NonNull View itemView) {
            super(itemView);

            user_image = itemView.findViewById(R.id.user_image);
            user_name = itemView.findViewById(R.id.user_name);
            last_message_date = itemView.findViewById(R.id.last_message_date);
            container_layout = itemView.findViewById(R.id.container_layout);
            last_message = itemView.findViewById(R.id.last_message);
            unread_messages = itemView.findViewById(R.id.unread_messages);
            read_sent_image = itemView.findViewById(R.id.read_sent_image);
            imageView_message = itemView.findViewById(R.id.imageView_message);
        }
    }

    /**
     * Shows the blocking dialog, then sends a POST whose form body is built in getParams; the
     * dialog is dismissed in whichever handler runs, and chatPosition is removed from chatsList
     * only when the response is not the error string.
     */
    private void deleteChat(final int chatID, final int chatPosition){
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://backend.example/SMS/ApiController.php/deletChats",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The regex removes one leading and one trailing double quote, so a
                            // JSON-quoted "error" response matches the plain error string
                            // resource.
                            if (response.replaceAll("^\"|\"$", "").equals(mContext.getResources().getString(R.string.error))) {
                                Log.i("ERROR: ", " error deleting chat");

                                dialog.dismiss();

                                utilities.dialogError(mContext, mContext.getResources().getString(R.string.chat_not_deleted));

                            }else {
                                dialog.dismiss();
                                // Any response other than the error string counts as success, so
                                // the entry at chatPosition is removed before the views are
                                // refreshed.
                                chatsList.remove(chatPosition);
                                notifyDataSetChanged();
                                notifyItemChanged(chatPosition);

                                utilities.dialogError(mContext, mContext.getResources().getString(R.string.chat_deleted));

                            }

                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Every VolleyError is reported as a network problem, whatever its actual
                    // cause.
                    Log.i("ERROR: ", " No internet connection");

                    dialog.dismiss();

                    utilities.dialogError(mContext, mContext.getResources().getString(R.string.network_error));

                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these pairs as the form-encoded POST body, such as chat_id=42 for
                // id 42.
                Map<String, String> params = new HashMap<>();

                params.put("chat_id", String.valueOf(chatID));

                return params;
            }
        };
        // A new queue is created for each delete; the finished listener clears its cache and stops
        // it after the request completes.
        final RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        requestQueue.add(stringRequest);
        // clear cache
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                requestQueue.stop();
            }
        });
    }
}
