package jallera.com.sms.standin;

import java.util.Map;

import org.json.JSONObject;

/** Stand-in backend actions for the Me tab's profile. */
final class ProfileActions {
    private ProfileActions() {}

    static void register(Map<String, Action> actions) {
        actions.put("getStudentDetailsRealtime", request -> user(request.param("user_id"), "student"));
        actions.put("updateTeacherInfo", request -> Db.update("UPDATE users SET surname = ?, firstname = ?, lastname = ?,"
                        + " email = ?, phone_number = ?, gender = ?, user_image = ?, class_level_name_handling = ?,"
                        + " class_level_handling = ?, course_handling = ? WHERE id = ? AND status = 'teacher'",
                request.param("surname"), request.param("firstname"), request.param("lastname"), request.param("email"),
                request.param("phone"), request.param("gender"), request.param("user_image"),
                request.param("class_level_name"), request.param("class_level"), request.param("course_handling"),
                request.param("user_id")) == 0 ? Action.ERROR : user(request.param("user_id"), "teacher"));
        actions.put("updateParentInfo", request -> Db.update("UPDATE users SET surname = ?, firstname = ?, lastname = ?,"
                        + " email = ?, phone_number = ?, gender = ?, user_image = ? WHERE id = ? AND status = 'parent'",
                request.param("surname"), request.param("firstname"), request.param("lastname"), request.param("email"),
                request.param("phone"), request.param("gender"), request.param("user_image"),
                request.param("user_id")) == 0 ? Action.ERROR : user(request.param("user_id"), "parent"));
    }

    /** The whole stored user (the keys the session keeps), or error. */
    private static String user(String id, String status) throws Exception {
        JSONObject user = Db.row(AccountActions.USER_COLUMNS + "WHERE id = ? AND status = ?", id, status);
        return user == null ? Action.ERROR : user.toString();
    }
}
