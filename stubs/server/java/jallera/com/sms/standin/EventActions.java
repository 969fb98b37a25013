package jallera.com.sms.standin;

import java.util.Map;

/** Stand-in backend actions for class events and notifications. */
final class EventActions {
    private EventActions() {}

    static void register(Map<String, Action> actions) {
        actions.put("getClassEvents", request -> AccountActions.listOfClassLevel(request,
                "SELECT id, title, description, class_level FROM class_events", "class_level", "id"));
        actions.put("addClassEvent", request -> {
            if (request.param("title").isEmpty() || request.param("description").isEmpty()
                    || request.param("class_level").isEmpty()) {
                return Action.ERROR;
            }
            Db.insert("INSERT INTO class_events (title, description, class_level) VALUES (?, ?, ?)",
                    request.param("title"), request.param("description"), request.param("class_level"));
            return "inserted";
        });
        actions.put("deleteClassEvent", request -> Db.update("DELETE FROM class_events WHERE id = ?",
                request.param("event_id")) == 0 ? Action.ERROR : "deleted");
        actions.put("getNotifications", request -> AccountActions.list(Db.rows(
                "SELECT id, type, title, content, image, url FROM notifications ORDER BY id")));
    }
}
