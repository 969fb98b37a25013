package jallera.com.sms.standin;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/** Stand-in backend actions for signing in, the user pickers and image uploads. */
final class AccountActions {
    /** What the pickers read of a user: id is the chat key, real_id the user's own id. */
    static final String PICKER_COLUMNS = "SELECT user_chat_unique_key AS id, id AS real_id, surname, firstname, lastname,"
            + " status, user_image, last_seen, firebase_token, class_level_name, class_level, location FROM users ";
    /** The user object the app keeps in its session (Login, MeFragment). */
    static final String USER_COLUMNS = "SELECT id, surname, firstname, lastname, gender, email, status, class_level,"
            + " class_level_name, user_image, phone_number, location, school, academic_year, current_term, school_fees,"
            + " class_level_handling, class_level_name_handling, course_handling, user_chat_unique_key FROM users ";

    private AccountActions() {}

    static void register(Map<String, Action> actions) {
        actions.put("login", request -> {
            JSONObject user = Db.row(USER_COLUMNS + "WHERE email = ? AND password = ?",
                    request.param("email"), request.param("password"));
            return user == null ? Action.ERROR : user.toString();
        });
        actions.put("getFellowStudents", request -> list(Db.rows(PICKER_COLUMNS
                        + "WHERE status = 'student' AND class_level = ? AND user_chat_unique_key <> ? ORDER BY surname",
                request.param("class_level"), request.param("user_id"))));
        actions.put("getParentsChildren", request -> list(Db.rows(PICKER_COLUMNS
                + "WHERE status = 'student' AND parent_id = ? ORDER BY surname", request.param("child_id"))));
        actions.put("getTeachers", request -> list(Db.rows(PICKER_COLUMNS
                        + "WHERE status = 'teacher' AND (? = '' OR class_level_handling = ?) ORDER BY surname",
                request.param("class_level"), request.param("class_level"))));
        actions.put("getParents", request -> {
            JSONObject parent = Db.row(PICKER_COLUMNS
                    + "WHERE id = (SELECT parent_id FROM users WHERE id = ?)", request.param("child_id"));
            return parent == null ? Action.ERROR : parent.toString();
        });
        actions.put("getAllParents", request -> list(Db.rows(PICKER_COLUMNS
                + "WHERE status = 'parent' ORDER BY surname")));
        actions.put("updateOnlineStatus", request -> Db.update("UPDATE users SET last_seen = ? WHERE user_chat_unique_key = ?",
                request.param("status"), request.param("user_id")) == 0 ? Action.ERROR : "updated");
        actions.put("uploadImg", request -> {
            if (request.param("image").isEmpty()) {
                return Action.ERROR;
            }
            return Uploads.store(Base64.getMimeDecoder().decode(request.param("image")), "jpg");
        });
    }

    /**
     * list() of the select's rows whose level column is the request's class_level or, for a parent
     * (user_status, user_id), the class level of one of their children.
     */
    static String listOfClassLevel(Request request, String select, String levelColumn, String order) throws Exception {
        return list(Db.rows(select + " WHERE " + levelColumn + " = ? OR (? = 'parent' AND " + levelColumn
                        + " IN (SELECT class_level FROM users WHERE parent_id = ?)) ORDER BY " + order,
                request.param("class_level"), request.param("user_status"), request.param("user_id")));
    }

    /** A JSON array of the rows, or the bare word error when there are none. */
    static String list(JSONArray rows) {
        return rows.length() == 0 ? Action.ERROR : rows.toString();
    }
}
