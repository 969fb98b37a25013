/*
 * Holds one task record as plain mutable state: four int fields and six String fields, filled
 * either all at once through the ten-argument constructor or one at a time through setters, and
 * read back through matching getters, with no validation or logic between them.
 */
package jallera.com.sms.Model;

public class Tasks {

    private int id;

    private int class_level;

    private int no_of_questions;

    private int created_by_teacher_id;


    private String subject;

    private String title;

    private String question;

    /**
     * Kept as free text; nothing here checks or parses a time format, so readers must handle
     * whatever string was stored.
     */
    private String task_time;

    private String teacher_name;

    /**
     * The completion flag is a String rather than a boolean, so callers must compare text values
     * and must allow for null on a record built with the empty constructor.
     */
    private String is_task_completed;

    /**
     * Leaves every int at 0 and every String at null until the setters are called.
     */
    public Tasks(){}

    /**
     * Argument order is four ints then six Strings; swapping two same-typed arguments still
     * compiles and silently stores values in the wrong fields.
     */
    public Tasks(int id, int class_level, int no_of_questions, int created_by_teacher_id, String subject, String title, String question, String task_time, String teacher_name, String is_task_completed) {
        this.id = id;
        this.class_level = class_level;
        this.no_of_questions = no_of_questions;
        this.created_by_teacher_id = created_by_teacher_id;
        this.subject = subject;
        this.title = title;
        this.question = question;
        this.task_time = task_time;
        this.teacher_name = teacher_name;
        this.is_task_completed = is_task_completed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getClass_level() {
        return class_level;
    }

    public void setClass_level(int class_level) {
        this.class_level = class_level;
    }

    public int getNo_of_questions() {
        return no_of_questions;
    }

    public void setNo_of_questions(int no_of_questions) {
        this.no_of_questions = no_of_questions;
    }

    public int getCreated_by_teacher_id() {
        return created_by_teacher_id;
    }

    public void setCreated_by_teacher_id(int created_by_teacher_id) {
        this.created_by_teacher_id = created_by_teacher_id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getTask_time() {
        return task_time;
    }

    public void setTask_time(String task_time) {
        this.task_time = task_time;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }


    public String getIs_task_completed() {
        return is_task_completed;
    }

    public void setIs_task_completed(String is_task_completed) {
        this.is_task_completed = is_task_completed;
    }
}
