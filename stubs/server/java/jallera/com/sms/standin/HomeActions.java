package jallera.com.sms.standin;

import org.json.JSONObject;

import java.util.Map;

/** Stand-in backend actions for the Home tab: slider and timetable. */
final class HomeActions {
    private HomeActions() {}

    static void register(Map<String, Action> actions) {
        actions.put("homeslider", request -> AccountActions.list(Db.rows(
                "SELECT image, title, go_to_url FROM slider ORDER BY id")));
        actions.put("getTimeTable", request -> {
            JSONObject timetable = Db.row("SELECT id, image, class_level, class_level_name FROM timetable WHERE class_level = ?",
                    request.param("class_level"));
            return timetable == null ? Action.ERROR : timetable.toString();
        });
        // key "upload" records a class level's first timetable, "update" replaces its image.
        actions.put("updateTimetable", request -> {
            if (request.param("image").isEmpty() || request.param("class_level").isEmpty()) {
                return Action.ERROR;
            }
            if (request.param("key").equals("upload")) {
                if (Db.row("SELECT id FROM timetable WHERE class_level = ?", request.param("class_level")) != null) {
                    return Action.ERROR;
                }
                Db.insert("INSERT INTO timetable (class_level, class_level_name, image) VALUES (?, ?, ?)",
                        request.param("class_level"), request.param("class_level_name"), request.param("image"));
                return "uploaded";
            }
            if (request.param("key").equals("update")) {
                return Db.update("UPDATE timetable SET image = ?, class_level_name = ? WHERE class_level = ?",
                        request.param("image"), request.param("class_level_name"), request.param("class_level")) == 0
                        ? Action.ERROR : "updated";
            }
            return Action.ERROR;
        });
        actions.put("deleteTimetable", request -> Db.update("DELETE FROM timetable WHERE class_level = ?",
                request.param("class_level")) == 0 ? Action.ERROR : "deleted");
    }
}
