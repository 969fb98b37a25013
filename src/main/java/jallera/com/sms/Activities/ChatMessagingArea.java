/*
 * Shows one two-person conversation fetched from a chat backend and sends new text messages into
 * it. onCreate reads the other user's id, name, image, push token and last-seen text from the
 * extras and fetches the messages. getMessages posts both users' keys and rebuilds the whole list
 * from the JSON array reply; sendMessage posts the typed text and, once the backend accepts it,
 * clears the box and calls getMessages again. A push broadcast received between onResume and
 * onPause triggers the same refetch. The inner MessagesAdapter reads messagesList directly and
 * compares each message's sender with myKey to decide which side it sits on.
 */
package jallera.com.sms.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.hdodenhof.circleimageview.CircleImageView;
import jallera.com.sms.R;
import jallera.com.sms.utils.AppSession;
import jallera.com.sms.utils.Utilities;

/**
 * One conversation: the other side (extras from ChatsAdapter, ShowUserFromAdapter and the push
 * notification), the messages between the two users oldest first, and a box to send a text.
 */
public class ChatMessagingArea extends AppCompatActivity {

    /**
     * Shared endpoint prefix; getMessages and sendMessage each append their own action name to it.
     */
    private static final String baseurl = "https://school-chat.example/SMS/ApiController.php/";

    TextView receiver_online_status, no_messages_textview;
    CircleImageView receiver_image;
    ProgressBar messages_loder;
    RecyclerView messages_recyclerview;
    EditText message_input;
    Button btn_send;

    /**
     * Read once from the extras in onCreate and used later by both request bodies; getStringExtra
     * gives null for an extra the caller did not put in.
     */
    String receiver_name, receiver_id, firebase_token;
    /**
     * Kept as raw JSON objects as the backend sent them; the adapter reads their fields with
     * optString, so a missing key shows as an empty string instead of throwing.
     */
    List<JSONObject> messagesList;
    AppSession appSession;
    Utilities utilities;

    // SMSFirebaseMessagingService broadcasts "pushNotification" while the app is in the foreground:
    // the open conversation fetches its messages again.
    BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {
        // Registered only between onResume and onPause, so a broadcast sent while this screen is
        // in the background triggers no refetch.
        @Override
        public void onReceive(Context context, Intent intent) {
            getMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_messaging_area);
        appSession = AppSession.getInstance(this);
        utilities = Utilities.getInstance(this);

        receiver_name = getIntent().getStringExtra("receiver_name");
        receiver_id = getIntent().getStringExtra("receiver_id");
        firebase_token = getIntent().getStringExtra("firebase_token");
        String last_seen = getIntent().getStringExtra("last_seen");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(receiver_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        receiver_image = findViewById(R.id.receiver_image);
        receiver_online_status = findViewById(R.id.receiver_online_status);
        messages_loder = findViewById(R.id.messages_loder);
        no_messages_textview = findViewById(R.id.no_messages_textview);
        messages_recyclerview = findViewById(R.id.messages_recyclerview);
        message_input = findViewById(R.id.message_input);
        btn_send = findViewById(R.id.btn_send);

        // The placeholder image shows while the picture loads and also stays if the URL is null or
        // fails to load.
        Picasso.get().load(getIntent().getStringExtra("receiver_image"))
                .placeholder(R.drawable.holder).error(R.drawable.holder).into(receiver_image);
        // Comparing from the constant side keeps a null last_seen extra from throwing; anything
        // other than exactly Online, null included, is formatted into the last-seen string.
        receiver_online_status.setText("Online".equals(last_seen) ? getResources().getString(R.string.online)
                : getResources().getString(R.string.last_seen, last_seen));

        messagesList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end fills the list from the bottom, so the last and newest messages
        // are the ones in view.
        linearLayoutManager.setStackFromEnd(true);
        messages_recyclerview.setLayoutManager(linearLayoutManager);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed first, so a message of only spaces or line breaks counts as empty and is
                // not sent.
                String message = message_input.getText().toString().trim();
                if (message.isEmpty()) {
                    utilities.dialogError(ChatMessagingArea.this, getResources().getString(R.string.type_a_message));
                } else {
                    sendMessage(message);
                }
            }
        });

        getMessages();
    }

    /**
     * Returns the session user's chat key, not the numeric user id. It is sent as user_id and
     * sender_id and compared with each message's sender_id in the adapter, so all three must hold
     * the same kind of value for my messages to be recognised.
     */
    private String myKey() {
        return String.valueOf(appSession.getUser().getUser_chat_unique_key());
    }

    /**
     * Fetches the whole conversation and replaces the list each time. Nothing in this class makes
     * the loader visible again after it is hidden here, so later refetches run without it.
     */
    private void getMessages() {
        StringRequest messagesRequest = new StringRequest(Request.Method.POST, baseurl + "getMessages",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        messages_loder.setVisibility(View.GONE);
                        // The error marker, after the same quote stripping as in the other
                        // screens, means the two users have no messages yet.
                        if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                            no_messages_textview.setText(getResources().getString(R.string.no_messages_yet));
                            no_messages_textview.setVisibility(View.VISIBLE);
                            messages_recyclerview.setVisibility(View.GONE);
                        } else {
                            try {
                                messagesList.clear();
                                JSONArray ja = new JSONArray(response);
                                for (int i = 0; i < ja.length(); i++) {
                                    messagesList.add(ja.getJSONObject(i));
                                }
                                no_messages_textview.setVisibility(View.GONE);
                                messages_recyclerview.setVisibility(View.VISIBLE);
                                // A new adapter per fetch rather than notifying the old one;
                                // together with stack-from-end this shows the conversation from
                                // its last message.
                                messages_recyclerview.setAdapter(new MessagesAdapter());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                messages_loder.setVisibility(View.GONE);
                no_messages_textview.setText(getResources().getString(R.string.network_error));
                no_messages_textview.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The same chat key that sendMessage posts as sender_id; here the backend receives
                // it as user_id.
                params.put("user_id", myKey());
                params.put("receiver_id", receiver_id);
                return params;
            }
        };
        // A fresh queue per request, whose cache is cleared and threads stopped as soon as this
        // one request finishes.
        final RequestQueue rQueue = Volley.newRequestQueue(this);
        rQueue.add(messagesRequest);
        rQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                rQueue.getCache().clear();
                rQueue.stop();
            }
        });
    }

    /**
     * Sends one text message. The input box is cleared only after the backend accepts the message,
     * so a failed send keeps the typed text for a retry.
     */
    private void sendMessage(final String message) {
        StringRequest sendRequest = new StringRequest(Request.Method.POST, baseurl + "sendMessage",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.replaceAll("^\"|\"$", "").equals(getResources().getString(R.string.error))) {
                            utilities.dialogError(ChatMessagingArea.this, getResources().getString(R.string.message_not_sent));
                        } else {
                            message_input.setText("");
                            getMessages();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                utilities.dialogError(ChatMessagingArea.this, getResources().getString(R.string.network_error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("sender_id", myKey());
                params.put("receiver_id", receiver_id);
                params.put("message", message);
                params.put("message_type", "text");
                // Date and time come from two Utilities helpers and are joined as the date, a
                // comma and a space, then the time.
                params.put("message_date", String.format("%s, %s", utilities.getCurrentOnlineDate(), utilities.getCurrentOnlineTime()));
                // the backend pushes the message to the receiver's device with this token
                params.put("firebase_token", firebase_token);
                return params;
            }
        };
        final RequestQueue sendQueue = Volley.newRequestQueue(this);
        sendQueue.add(sendRequest);
        // This queue is stopped once the send completes; unlike the fetch queue, its cache is not
        // cleared.
        sendQueue.addRequestFinishedListener(request -> sendQueue.stop());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for the local pushNotification action each time the screen comes to the
        // foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushNotificationReceiver, new IntentFilter("pushNotification"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is not left registered once the
        // screen leaves the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushNotificationReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply finishes and returns true without passing the item to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The messages, mine on the right; an image message opens FullMessageImageView. */
    class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageViewHolder> {

        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The parent supplies the row's layout params; false leaves attaching the row to the
            // RecyclerView itself.
            return new MessageViewHolder(LayoutInflater.from(ChatMessagingArea.this).inflate(R.layout.custom_message_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
            // Positions index straight into messagesList, which the adapter shares with the
            // activity; getItemCount reads the same list.
            JSONObject message = messagesList.get(position);
            final String text = message.optString("message");
            // A message is mine when its sender_id equals my chat key; every other message belongs
            // to the receiver.
            boolean mine = message.optString("sender_id").equals(myKey());
            // The name passed to the image viewer: my surname, first name and last name joined
            // with spaces for my own messages, otherwise the receiver's name from the extras.
            final String name = mine ? String.format("%s %s %s", appSession.getUser().getSurname(),
                    appSession.getUser().getFirstname(), appSession.getUser().getLastname()) : receiver_name;
            holder.message_container.setGravity(mine ? Gravity.END : Gravity.START);
            holder.message_date.setText(message.optString("message_date"));
            // For an image message the message field holds the image URL, which is loaded here and
            // handed to FullMessageImageView on a tap.
            if (message.optString("type").equals("image")) {
                holder.message_text.setVisibility(View.GONE);
                holder.message_image.setVisibility(View.VISIBLE);
                Picasso.get().load(text).placeholder(R.drawable.holder).error(R.drawable.holder).into(holder.message_image);
                // The click listener is set again on every bind, so a recycled holder always opens
                // the image of the message it now shows.
                holder.message_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ChatMessagingArea.this, FullMessageImageView.class);
                        intent.putExtra("url", text);
                        intent.putExtra("name", name);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });
            } else {
                // Both views get a visibility on every bind because holders are recycled;
                // otherwise an image or text left over from an earlier row could show through.
                holder.message_image.setVisibility(View.GONE);
                holder.message_text.setVisibility(View.VISIBLE);
                holder.message_text.setText(text);
            }
        }

        @Override
        public int getItemCount() {
            return messagesList.size();
        }

        /**
         * Caches the four views of one message row so binding does not look them up again.
         */
        class MessageViewHolder extends RecyclerView.ViewHolder {
            LinearLayout message_container;
            TextView message_text, message_date;
            ImageView message_image;

            MessageViewHolder(@NonNull View itemView) {
                super(itemView);
                message_container = itemView.findViewById(R.id.message_container);
                message_text = itemView.findViewById(R.id.message_text);
                message_date = itemView.findViewById(R.id.message_date);
                message_image = itemView.findViewById(R.id.message_image);
            }
        }
    }
}
