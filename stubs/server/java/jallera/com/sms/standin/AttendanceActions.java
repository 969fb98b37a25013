package jallera.com.sms.standin;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/** Stand-in backend actions for attendance and subjects, and for the students' character scores. */
final class AttendanceActions {
    private AttendanceActions() {}

    static void register(Map<String, Action> actions) {
        actions.put("getStudentAttendance", request -> AccountActions.list(Db.rows("SELECT id, student_id, class_level, subject,"
                + " attended, date, time, teacher_name, class_level_name, academic_year, current_term FROM attendance"
                + " WHERE student_id = ? ORDER BY id", request.param("user_id"))));
        actions.put("deleteAttendance", request -> Db.update("DELETE FROM attendance WHERE id = ?",
                request.param("attendance_id")) == 0 ? Action.ERROR : "deleted");
        actions.put("fetchAllTeachers", request -> AccountActions.list(Db.rows(
                "SELECT id, surname, firstname, lastname FROM users WHERE status = 'teacher' ORDER BY surname")));
        actions.put("fetchAllSubjects", request -> AccountActions.list(Db.rows(
                "SELECT id, subject_name FROM subjects ORDER BY subject_name")));
        actions.put("addAttendance", request -> {
            // One record per chosen student (the keys of student_data) and subject (the keys of subject_data).
            int added = 0;
            for (String student : keys(request.param("student_data"))) {
                for (String subject : keys(request.param("subject_data"))) {
                    added += Db.update("INSERT INTO attendance (student_id, class_level, subject, attended, date, time,"
                                    + " teacher_name, class_level_name, academic_year, current_term)"
                                    + " SELECT id, ?, ?, ?, ?, ?, ?, ?, ?, ? FROM users WHERE id = ? AND status = 'student'",
                            request.param("class_level"), subject, request.param("attended"), request.param("date"),
                            request.param("time"), request.param("teacher_name"), request.param("class_level_name"),
                            request.param("academic_year"), request.param("current_term"), student);
                }
            }
            return added == 0 ? Action.ERROR : "inserted";
        });

        actions.put("getCharacterScores", request -> AccountActions.list(Db.rows(
                "SELECT id, student_id, title, rating, comment FROM character_scores WHERE student_id = ? ORDER BY id",
                request.param("student_id"))));
        actions.put("addCharacterScore", request -> {
            int added = 0;
            for (String student : keys(request.param("student_data"))) {
                added += Db.update("INSERT INTO character_scores (student_id, title, rating, comment)"
                                + " SELECT id, ?, ?, ? FROM users WHERE id = ? AND status = 'student'",
                        request.param("title"), request.param("rating"), request.param("comment"), student);
            }
            return added == 0 ? Action.ERROR : "inserted";
        });
        actions.put("deleteCharacterScore", request -> Db.update("DELETE FROM character_scores WHERE id = ?",
                request.param("character_score_id")) == 0 ? Action.ERROR : "deleted");
    }

    /** The keys of a JSON object sent as text (the app keys its picks by id or name); none when it is not one. */
    private static Iterable<String> keys(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return () -> {
                @SuppressWarnings("unchecked")
                Iterator<String> keys = object.keys();
                return keys;
            };
        } catch (Exception e) {
            return java.util.Collections.emptyList();
        }
    }
}
