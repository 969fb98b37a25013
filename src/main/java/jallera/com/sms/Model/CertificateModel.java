package jallera.com.sms.Model;

/** One certificate of a student, listed by CertificateAdapter and downloaded from its URL. */
public class CertificateModel {
    private int id, student_id;
    private String title, certificate_url;

    /**
     * certificate_url is kept as given, null included.
     */
    public CertificateModel(int id, int student_id, String title, String certificate_url) {
        this.id = id;
        this.student_id = student_id;
        this.title = title;
        this.certificate_url = certificate_url;
    }

    public String getTitle() {
        return title;
    }

    public String getCertificate_url() {
        return certificate_url;
    }
}
