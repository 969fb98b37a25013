/*
 * Immutable holder for one course: an id and six display texts, each set only by the constructor
 * and read through its getter.
 */
package jallera.com.sms.Model;

/** One course of a class level, as the course list (Classes) shows it. */
public class Course {
    private int id;
    private String title, image, sections, teacher_name, course_time, course_level;

    public Course(int id, String title, String image, String sections, String teacher_name, String course_time, String course_level) {
        this.id = id;
        this.title = title;
        this.image = image;
        // sections, course_time and course_level stay plain strings in whatever format the sender
        // used, so any sorting or arithmetic needs parsing first.
        this.sections = sections;
        this.teacher_name = teacher_name;
        this.course_time = course_time;
        this.course_level = course_level;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getSections() {
        return sections;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getCourse_time() {
        return course_time;
    }

    public String getCourse_level() {
        return course_level;
    }
}
