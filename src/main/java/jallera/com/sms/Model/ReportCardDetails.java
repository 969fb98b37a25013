/*
 * Holds one subject line of a report card: ints linking it to a report card and a student, plus
 * subject name, score, grade and class level as strings. Instances can only be built through the
 * single seven-argument constructor.
 */
package jallera.com.sms.Model;

public class ReportCardDetails {
    private int id,report_card_id,student_id;
    /**
     * subject_score and subject_grade are stored independently as text. Comparing or averaging
     * scores needs parsing, and nothing here checks that the grade matches the score.
     */
    private String subject_name,subject_score,subject_grade,class_level;

    /**
     * This is the only constructor, with no no-argument form. Every instance must be created with
     * all seven values, and code that instantiates objects through a default constructor cannot
     * create this type.
     */
    public ReportCardDetails(int id,int report_card_id,int student_id,String subject_name,String subject_score,
                             String subject_grade,String class_level){
        this.id = id;
        this.report_card_id = report_card_id;
        this.student_id = student_id;
        this.subject_name = subject_name;
        this.subject_score = subject_score;
        this.subject_grade = subject_grade;
        this.class_level = class_level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getReport_card_id() {
        return report_card_id;
    }

    public void setReport_card_id(int report_card_id) {
        this.report_card_id = report_card_id;
    }

    public int getStudent_id() {
        return student_id;
    }

    public void setStudent_id(int student_id) {
        this.student_id = student_id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getSubject_score() {
        return subject_score;
    }

    public void setSubject_score(String subject_score) {
        this.subject_score = subject_score;
    }

    public String getSubject_grade() {
        return subject_grade;
    }

    public void setSubject_grade(String subject_grade) {
        this.subject_grade = subject_grade;
    }

    public String getClass_level() {
        return class_level;
    }

    public void setClass_level(String class_level) {
        this.class_level = class_level;
    }
}
