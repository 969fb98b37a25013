/*
 * Represents one student's answer to a task, together with the task's subject, title and question
 * and its grading state, as a mutable value object. Completion and score are strings rather than a
 * boolean and a number, so their meaning depends on the text stored. Nothing here checks that a
 * score exists only when the task is complete. Build it whole with the fifteen-argument
 * constructor, or empty and then through setters.
 */
package jallera.com.sms.Model;

public class TaskAnswers {
    /**
     * task_id ties this answer to a task by number only. Nothing in this class stops two answers
     * with the same task_id and student_id from existing side by side.
     */
    private int id,class_level,task_id;
    private String subject,title,question,is_task_complete,score;
    /**
     * student_id is a String here, while AttendanceModel and ReportCardDetails store it as an int.
     * Records joined across these models need a conversion. time_task_was_submitted is raw text
     * with no parsing.
     */
    private String student_id,task_answer,student_name,student_image,class_level_name,academic_year,time_task_was_submitted;

    public TaskAnswers(){
        super();
    }

    /**
     * Three ints come first, then twelve strings in declaration order. All twelve share one type,
     * so a swapped pair such as student_id and task_answer compiles and each value lands in the
     * wrong field.
     */
    public TaskAnswers(int id,int class_level,int task_id,String subject,String title,String question,
                       String is_task_complete,String score,String student_id,String task_answer,
                       String student_name,String student_image,String class_level_name,String academic_year,
                       String time_task_was_submitted){
        this.id = id;
        this.class_level = class_level;
        this.task_id = task_id;
        this.subject = subject;
        this.title = title;
        this.question = question;
        this.is_task_complete = is_task_complete;
        this.score = score;
        this.student_id = student_id;
        this.task_answer = task_answer;
        this.student_name = student_name;
        this.student_image = student_image;
        this.class_level_name = class_level_name;
        this.academic_year = academic_year;
        this.time_task_was_submitted = time_task_was_submitted;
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

    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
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

    public String getIs_task_complete() {
        return is_task_complete;
    }

    public void setIs_task_complete(String is_task_complete) {
        this.is_task_complete = is_task_complete;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getTask_answer() {
        return task_answer;
    }

    public void setTask_answer(String task_answer) {
        this.task_answer = task_answer;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getStudent_image() {
        return student_image;
    }

    public void setStudent_image(String student_image) {
        this.student_image = student_image;
    }

    public String getClass_level_name() {
        return class_level_name;
    }

    public void setClass_level_name(String class_level_name) {
        this.class_level_name = class_level_name;
    }

    public String getAcademic_year() {
        return academic_year;
    }

    public void setAcademic_year(String academic_year) {
        this.academic_year = academic_year;
    }

    public String getTime_task_was_submitted() {
        return time_task_was_submitted;
    }

    public void setTime_task_was_submitted(String time_task_was_submitted) {
        this.time_task_was_submitted = time_task_was_submitted;
    }
}
