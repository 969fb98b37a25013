package jallera.com.sms.standin;

import java.util.Map;

/** Stand-in backend actions for courses, course sections and their uploads. */
final class CourseActions {
    private static final String SECTION_COLUMNS = "section_position, section_image_url, section_video_url, section_audio_url,"
            + " section_text_content, section_document_url, section_title, video_from, section_estimated_time";

    private CourseActions() {}

    static void register(Map<String, Action> actions) {
        actions.put("getCourses", request -> AccountActions.listOfClassLevel(request, "SELECT id, title, image, sections, teacher_name,"
                + " course_time, course_level FROM courses", "course_level", "title"));
        actions.put("addOrUpdateCourse", request -> {
            Object[] values = {request.param("title"), request.param("image"), request.param("sections"), request.param("teacher_name"),
                    request.param("course_time"), request.param("course_level"), request.param("created_by_teacher_id")};
            if (request.param("key").equals("upload")) {
                Db.insert("INSERT INTO courses (title, image, sections, teacher_name, course_time, course_level, created_by_teacher_id)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)", values);
                return "inserted";
            }
            return Db.update("UPDATE courses SET title = ?, image = ?, sections = ?, teacher_name = ?, course_time = ?, course_level = ?,"
                    + " created_by_teacher_id = ? WHERE id = ?", append(values, request.param("course_id"))) == 0 ? Action.ERROR : "updated";
        });
        actions.put("getCourseContents", request -> AccountActions.list(Db.rows("SELECT id, course_id, " + SECTION_COLUMNS
                + " FROM course_contents WHERE course_id = ? ORDER BY section_position, id", request.param("course_id"))));
        actions.put("addCourseContent", request -> {
            if (Db.row("SELECT id FROM courses WHERE id = ?", request.param("course_id")) == null) {
                return Action.ERROR;
            }
            Db.insert("INSERT INTO course_contents (" + SECTION_COLUMNS + ", course_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    append(sectionValues(request), request.param("course_id")));
            return "inserted";
        });
        actions.put("updateCourseContent", request -> Db.update("UPDATE course_contents SET " + SECTION_COLUMNS.replace(",", " = ?,")
                        + " = ? WHERE id = ? AND course_id = ?",
                append(sectionValues(request), request.param("course_content_id"), request.param("course_id"))) == 0 ? Action.ERROR : "updated");
        actions.put("deleteCourseSection", request -> Db.update("DELETE FROM course_contents WHERE id = ? AND course_id = ?",
                request.param("section_id"), request.param("course_id")) == 0 ? Action.ERROR : "deleted");
        actions.put("uploadVideoFile", request -> upload(request, "video_data"));
        actions.put("uploadBookFile", request -> upload(request, "book_data"));
        actions.put("uploadAudioFile", request -> upload(request, "audio_data"));
    }

    /** The section fields in SECTION_COLUMNS order; a position that is no number counts as 0. */
    private static Object[] sectionValues(Request request) {
        String position = request.param("section_position");
        return new Object[]{position.matches("\\d+") ? position : "0", request.param("section_image_url"), request.param("section_video_url"),
                request.param("section_audio_url"), request.param("section_text_content"), request.param("section_document_url"),
                request.param("section_title"), request.param("video_from"), request.param("section_estimated_time")};
    }

    /** Stores the multipart file part under its own extension; answers its URL, or error without a file. */
    private static String upload(Request request, String part) throws Exception {
        if (request.file(part) == null || request.file(part).length == 0) {
            return Action.ERROR;
        }
        String name = request.fileName(part);
        return Uploads.store(request.file(part), name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "bin");
    }

    private static Object[] append(Object[] values, Object... more) {
        Object[] all = java.util.Arrays.copyOf(values, values.length + more.length);
        System.arraycopy(more, 0, all, values.length, more.length);
        return all;
    }
}
