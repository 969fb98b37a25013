/*
 * Stores one attendance record as a mutable value object with three ints (id, student_id,
 * class_level) and eight strings such as subject, attended, date, time and current_term. None of
 * these values is parsed or checked. A caller either fills the whole record through the
 * eleven-argument constructor, or starts from the empty constructor and sets fields one by one;
 * each getter returns whatever was last stored.
 */
package jallera.com.sms.Model;

public class AttendanceModel {

    /**
     * These are primitive ints, so a record that was never filled reads 0 here rather than null,
     * and that 0 looks the same as a real id of 0.
     */
    private int id,student_id,class_level;
    private String subject,attended,date,time,teacher_name,class_level_name,academic_year,current_term;

    /**
     * Every int stays 0 and every string stays null until a setter runs. The explicit super() only
     * runs Object's constructor and adds no behaviour.
     */
    public AttendanceModel(){
        super();

    }

    /**
     * The arguments are positional, and the eight strings all have the same type. Swapping two of
     * them, for example date and time, still compiles and stores each value in the wrong field.
     * The order is id, student_id, class_level, then subject through current_term as declared
     * above.
     */
    public AttendanceModel(int id, int student_id, int class_level, String subject, String attended,
                           String date, String time, String teacher_name,String class_level_name,
                           String academic_year,String current_term) {
        this.id = id;
        this.student_id = student_id;
        this.class_level = class_level;
        this.subject = subject;
        this.attended = attended;
        this.date = date;
        this.time = time;
        this.teacher_name = teacher_name;
        this.class_level_name = class_level_name;
        this.academic_year = academic_year;
        this.current_term = current_term;
    }

    public String getCurrent_term() {
        return current_term;
    }

    public void setCurrent_term(String current_term) {
        this.current_term = current_term;
    }

    public int getId() {
        return id;
    }

    public String getAcademic_year() {
        return academic_year;
    }

    public void setAcademic_year(String academic_year) {
        this.academic_year = academic_year;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStudent_id() {
        return student_id;
    }

    public void setStudent_id(int student_id) {
        this.student_id = student_id;
    }

    public int getClass_level() {
        return class_level;
    }

    public void setClass_level(int class_level) {
        this.class_level = class_level;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAttended() {
        return attended;
    }

    public void setAttended(String attended) {
        this.attended = attended;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public String getClass_level_name() {
        return class_level_name;
    }

    public void setClass_level_name(String class_level_name) {
        this.class_level_name = class_level_name;
    }
}
