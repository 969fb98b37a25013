package jallera.com.sms.standin;

import java.util.Map;

/** Stand-in backend actions for chats, messages, online status and push tokens. */
final class ChatActions {
    private ChatActions() {}

    static void register(Map<String, Action> actions) {
    }
}
