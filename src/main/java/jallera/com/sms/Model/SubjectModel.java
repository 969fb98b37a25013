package jallera.com.sms.Model;

/** A subject the teacher can pick when recording attendance. */
public class SubjectModel {
    private String subject_name;

    /**
     * The name is both shown and sent as the picked subject.
     */
    public SubjectModel(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getSubject_name() {
        return subject_name;
    }
}
