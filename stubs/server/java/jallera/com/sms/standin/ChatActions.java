package jallera.com.sms.standin;

import org.json.JSONObject;

import java.util.Map;

/** Stand-in backend actions for chats, messages, online status and push tokens. */
final class ChatActions {
    /** A user's chats, the other side as receiver, with the last message; oldest activity first. */
    private static final String CHATS = "SELECT c.id, c.sender_one, c.sender_two, u.user_chat_unique_key AS receiver_id,"
            + " (SELECT COUNT(*) FROM messages m WHERE m.chat_id = c.id AND m.receiver_id = ? AND m.is_seen = 'No')"
            + " AS number_of_unread_messages, c.date_chat_started,"
            + " CONCAT(u.surname, ' ', u.firstname, ' ', u.lastname) AS receiver_fullname, u.user_image AS receiver_image,"
            + " l.message AS last_message, l.message_date AS last_message_time, u.last_seen, u.status,"
            + " l.is_seen AS last_message_is_seen, u.firebase_token, l.type"
            + " FROM chats c JOIN users u ON u.user_chat_unique_key = CASE WHEN c.sender_one = ? THEN c.sender_two ELSE c.sender_one END"
            + " JOIN messages l ON l.id = (SELECT MAX(id) FROM messages WHERE chat_id = c.id)"
            + " WHERE c.sender_one = ? OR c.sender_two = ? ORDER BY l.id";
    private static final String BETWEEN = "(sender_one = ? AND sender_two = ?) OR (sender_one = ? AND sender_two = ?)";

    private ChatActions() {}

    static void register(Map<String, Action> actions) {
        actions.put("getChats", request -> {
            String me = request.param("user_id");
            return AccountActions.list(Db.rows(CHATS, me, me, me, me));
        });
        actions.put("deletChats", request -> {
            Db.update("DELETE FROM messages WHERE chat_id = ?", request.param("chat_id"));
            return Db.update("DELETE FROM chats WHERE id = ?", request.param("chat_id")) == 0 ? Action.ERROR : "deleted";
        });
        actions.put("getMessages", request -> {
            String me = request.param("user_id");
            String other = request.param("receiver_id");
            // reading a conversation marks the messages to me as seen
            Db.update("UPDATE messages SET is_seen = 'Yes' WHERE sender_id = ? AND receiver_id = ?", other, me);
            return AccountActions.list(Db.rows("SELECT id, sender_id, receiver_id, message, type, message_date, is_seen"
                    + " FROM messages WHERE (sender_id = ? AND receiver_id = ?) OR (sender_id = ? AND receiver_id = ?) ORDER BY id",
                    me, other, other, me));
        });
        actions.put("sendMessage", request -> {
            String sender = request.param("sender_id");
            String receiver = request.param("receiver_id");
            if (request.param("message").isEmpty() || sender.equals(receiver)
                    || Db.row("SELECT id FROM users WHERE user_chat_unique_key = ?", sender) == null
                    || Db.row("SELECT id FROM users WHERE user_chat_unique_key = ?", receiver) == null) {
                return Action.ERROR;
            }
            JSONObject chat = Db.row("SELECT id FROM chats WHERE " + BETWEEN, sender, receiver, receiver, sender);
            long chatId = chat != null ? chat.getLong("id") : Db.insert(
                    "INSERT INTO chats (sender_one, sender_two, date_chat_started) VALUES (?, ?, ?)",
                    sender, receiver, request.param("message_date"));
            Db.insert("INSERT INTO messages (chat_id, sender_id, receiver_id, message, type, message_date) VALUES (?, ?, ?, ?, ?, ?)",
                    chatId, sender, receiver, request.param("message"), request.param("message_type"), request.param("message_date"));
            return "sent";
        });
        actions.put("updateFirebaseToken", request -> request.param("firebase_token").isEmpty()
                || Db.update("UPDATE users SET firebase_token = ? WHERE user_chat_unique_key = ?",
                        request.param("firebase_token"), request.param("user_id")) == 0 ? Action.ERROR : "updated");
    }
}
