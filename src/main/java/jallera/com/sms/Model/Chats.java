/*
 * Represents one conversation summary as a mutable value object: participant ids, the other
 * party's name and image, the latest message and its time, seen status and an unread counter.
 * Every time and status value is a raw string. Ordering by last_message_time, or testing
 * last_message_is_seen, therefore depends entirely on the text the producer stored. The
 * fifteen-argument constructor fills the whole summary, and the empty constructor leaves ints at 0
 * and strings null for setter-based filling.
 */
package jallera.com.sms.Model;

public class Chats {
    /**
     * The three participant ids are independent fields with separate setters. Nothing in this
     * class ties receiver_id to sender_one or sender_two, so keeping them consistent is up to the
     * caller.
     */
    private int id,sender_one,receiver_id,sender_two;
    private String date_chat_started,receiver_fullname,receiver_image,
                   last_message,last_message_time,last_seen,status;
    /**
     * This is a primitive int: it starts at 0 and is never checked for negative values or
     * overflow.
     */
    private int number_of_unread_messages;
    /**
     * last_message_is_seen is a String rather than a boolean, so it can hold any text, or null
     * after the empty constructor.
     */
    private String last_message_is_seen,firebase_token,message_type;

    public Chats(){
        super();
    }

    /**
     * The parameter order differs from the field declaration. receiver_id comes before sender_two,
     * and number_of_unread_messages sits between status and last_message_is_seen. Since ints and
     * strings both repeat, a positional mix-up compiles without error and silently stores values
     * in the wrong fields.
     */
    public Chats(int id,int sender_one,int receiver_id,int sender_two,String date_chat_started,
                 String receiver_fullname,String receiver_image,String last_message,
                 String last_message_time,String last_seen, String status,int number_of_unread_messages,
                 String last_message_is_seen,String firebase_token,String message_type){
        this.id = id;
        this.sender_one = sender_one;
        this.receiver_id = receiver_id;
        this.sender_two = sender_two;
        this.date_chat_started = date_chat_started;
        this.receiver_fullname = receiver_fullname;
        this.receiver_image = receiver_image;
        this.last_message = last_message;
        this.last_message_time = last_message_time;
        this.last_seen = last_seen;
        this.status = status;
        this.number_of_unread_messages = number_of_unread_messages;
        this.last_message_is_seen = last_message_is_seen;
        this.firebase_token = firebase_token;
        this.message_type = message_type;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getFirebase_token() {
        return firebase_token;
    }

    public void setFirebase_token(String firebase_token) {
        this.firebase_token = firebase_token;
    }

    public String getLast_message_is_seen() {
        return last_message_is_seen;
    }

    public void setLast_message_is_seen(String last_message_is_seen) {
        this.last_message_is_seen = last_message_is_seen;
    }

    public int getNumber_of_unread_messages() {
        return number_of_unread_messages;
    }

    public void setNumber_of_unread_messages(int number_of_unread_messages) {
        this.number_of_unread_messages = number_of_unread_messages;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLast_seen() {
        return last_seen;
    }

    public void setLast_seen(String last_seen) {
        this.last_seen = last_seen;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSender_one() {
        return sender_one;
    }

    public void setSender_one(int sender_one) {
        this.sender_one = sender_one;
    }

    public int getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(int receiver_id) {
        this.receiver_id = receiver_id;
    }

    public int getSender_two() {
        return sender_two;
    }

    public void setSender_two(int sender_two) {
        this.sender_two = sender_two;
    }

    public String getDate_chat_started() {
        return date_chat_started;
    }

    public void setDate_chat_started(String date_chat_started) {
        this.date_chat_started = date_chat_started;
    }

    public String getReceiver_fullname() {
        return receiver_fullname;
    }

    public void setReceiver_fullname(String receiver_fullname) {
        this.receiver_fullname = receiver_fullname;
    }

    public String getReceiver_image() {
        return receiver_image;
    }

    public void setReceiver_image(String receiver_image) {
        this.receiver_image = receiver_image;
    }

    public String getLast_message() {
        return last_message;
    }

    public void setLast_message(String last_message) {
        this.last_message = last_message;
    }

    public String getLast_message_time() {
        return last_message_time;
    }

    public void setLast_message_time(String last_message_time) {
        this.last_message_time = last_message_time;
    }
}
