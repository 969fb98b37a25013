package jallera.com.sms.standin;

import org.json.JSONObject;

import java.util.Map;

/** Stand-in backend actions for tasks and task answers. */
final class TaskActions {
    private static final String TASK_FIELDS = "subject, title, question, class_level, no_of_questions, task_time,"
            + " teacher_name, is_task_completed";

    private TaskActions() {}

    static void register(Map<String, Action> actions) {
        // A student sees the tasks of their class level; a teacher the ones they set for the class they handle.
        actions.put("getTasks", request -> AccountActions.list(Db.rows("SELECT * FROM tasks WHERE class_level = ?"
                        + " AND (? <> 'teacher' OR created_by_teacher_id = ?) ORDER BY id",
                number(request.param("class_level")), request.param("user_status"), number(request.param("user_id")))));
        actions.put("addTasks", request -> {
            if (!numbers(request.param("class_level"), request.param("no_of_questions"), request.param("created_by_teacher_id"))) {
                return Action.ERROR;
            }
            Db.insert("INSERT INTO tasks (" + TASK_FIELDS + ", created_by_teacher_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    request.param("subject"), request.param("title"), request.param("question"),
                    request.param("class_level"), request.param("no_of_questions"), request.param("task_time"),
                    request.param("teacher_name"), request.param("is_task_completed"), request.param("created_by_teacher_id"));
            return "inserted";
        });
        actions.put("updateTask", request -> {
            if (!numbers(request.param("input_class_level"), request.param("input_class_no_of_questions"))) {
                return Action.ERROR;
            }
            return Db.update("UPDATE tasks SET subject = ?, title = ?, question = ?, class_level = ?, no_of_questions = ?,"
                            + " task_time = ?, teacher_name = ?, is_task_completed = ? WHERE id = ?",
                    request.param("input_subject"), request.param("input_title"), request.param("input_question"),
                    request.param("input_class_level"), request.param("input_class_no_of_questions"),
                    request.param("input_class_task_time"), request.param("input_instructor_name"),
                    request.param("input_is_task_completed"), number(request.param("task_id"))) == 0 ? Action.ERROR : "updated";
        });
        actions.put("deleteTasks", request -> {
            Db.update("DELETE FROM task_answers WHERE task_id = ?", number(request.param("task_id")));
            return Db.update("DELETE FROM tasks WHERE id = ?", number(request.param("task_id"))) == 0 ? Action.ERROR : "deleted";
        });
        actions.put("getTaskAnswer", request -> {
            JSONObject answer = Db.row("SELECT * FROM task_answers WHERE student_id = ? AND task_id = ?",
                    number(request.param("student_id")), number(request.param("task_id")));
            return answer == null ? Action.ERROR : answer.toString();
        });
        // A student's answer to a task that still exists: the first one is inserted, later ones replace it.
        actions.put("addTaskAnswer", request -> {
            Integer studentId = number(request.param("student_id"));
            Integer taskId = number(request.param("task_id"));
            if (Db.row("SELECT id FROM tasks WHERE id = ?", taskId) == null || request.param("task_answer").isEmpty()) {
                return Action.ERROR;
            }
            if (Db.update("UPDATE task_answers SET task_answer = ?, time_task_was_submitted = ? WHERE student_id = ? AND task_id = ?",
                    request.param("task_answer"), request.param("time_task_was_submitted"), studentId, taskId) > 0) {
                return "updated";
            }
            Db.insert("INSERT INTO task_answers (class_level, task_id, subject, title, question, is_task_complete, student_id,"
                            + " task_answer, student_name, student_image, class_level_name, academic_year, time_task_was_submitted)"
                            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    number(request.param("class_level")), taskId, request.param("subject"), request.param("title"),
                    request.param("question"), request.param("is_task_complete"), studentId, request.param("task_answer"),
                    request.param("student_name"), request.param("student_image"), request.param("class_level_name"),
                    request.param("academic_year"), request.param("time_task_was_submitted"));
            return "inserted";
        });
        actions.put("getTaskAnswers", request -> AccountActions.list(Db.rows(
                "SELECT * FROM task_answers WHERE task_id = ? ORDER BY id", number(request.param("task_id")))));
        actions.put("gradeStudentTaskAnswer", request -> Db.update(
                "UPDATE task_answers SET score = ? WHERE task_id = ? AND student_id = ?", request.param("score"),
                number(request.param("task_id")), number(request.param("student_id"))) == 0 ? Action.ERROR : "graded");
    }

    /** A whole number param, or null (matching no row) when it is not one. */
    private static Integer number(String value) {
        return numbers(value) ? Integer.valueOf(value) : null;
    }

    private static boolean numbers(String... values) {
        for (String value : values) {
            if (!value.matches("\\d{1,9}")) {
                return false;
            }
        }
        return true;
    }
}
