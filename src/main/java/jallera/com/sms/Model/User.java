/*
 * Carries twenty profile values, two ints and eighteen Strings, set once by the constructor and
 * read through getters. AppSession.userLogin stores each getter under its own preference key, and
 * getUser passes them back into the constructor in the same order. Adding a field therefore means
 * changing the constructor, both AppSession methods and every other caller of the constructor
 * together.
 */
package jallera.com.sms.Model;

/**
 * The signed-in user, as the backend sends it and as AppSession keeps it.
 */
public class User {

    /**
     * Reads as 0 when AppSession has no stored user, because getInt falls back to 0.
     */
    private int id;
    private String surname;
    private String firstname;
    private String lastname;
    private String gender;
    private String email;
    private String status;
    private String class_level;
    private String class_level_name;
    private String user_image;
    private String phone_number;
    private String location;
    private String school;
    private String academic_year;
    private String current_term;
    /**
     * Kept as text, so any arithmetic on the fees needs parsing first.
     */
    private String school_fees;
    private String class_level_handling;
    private String class_level_name_handling;
    private String course_handling;
    /**
     * Separate from id: this is the value NotificationUtils.TokenReceiver sends as user_id when it
     * stores a push token.
     */
    private int user_chat_unique_key;

    /**
     * The parameters are positional and mostly Strings, so swapping two of them still compiles;
     * AppSession.getUser depends on this exact order.
     */
    public User(int id, String surname, String firstname, String lastname, String gender, String email, String status, String class_level, String class_level_name, String user_image, String phone_number, String location, String school, String academic_year, String current_term, String school_fees, String class_level_handling, String class_level_name_handling, String course_handling, int user_chat_unique_key) {
        this.id = id;
        this.surname = surname;
        this.firstname = firstname;
        this.lastname = lastname;
        this.gender = gender;
        this.email = email;
        this.status = status;
        this.class_level = class_level;
        this.class_level_name = class_level_name;
        this.user_image = user_image;
        this.phone_number = phone_number;
        this.location = location;
        this.school = school;
        this.academic_year = academic_year;
        this.current_term = current_term;
        this.school_fees = school_fees;
        this.class_level_handling = class_level_handling;
        this.class_level_name_handling = class_level_name_handling;
        this.course_handling = course_handling;
        this.user_chat_unique_key = user_chat_unique_key;
    }

    public int getId() {
        return id;
    }

    public String getSurname() {
        return surname;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getClass_level() {
        return class_level;
    }

    public String getClass_level_name() {
        return class_level_name;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getLocation() {
        return location;
    }

    public String getSchool() {
        return school;
    }

    public String getAcademic_year() {
        return academic_year;
    }

    public String getCurrent_term() {
        return current_term;
    }

    public String getSchool_fees() {
        return school_fees;
    }

    public String getClass_level_handling() {
        return class_level_handling;
    }

    public String getClass_level_name_handling() {
        return class_level_name_handling;
    }

    public String getCourse_handling() {
        return course_handling;
    }

    /**
     * 0 when no session is stored, which is then the user_id sent with a token update.
     */
    public int getUser_chat_unique_key() {
        return user_chat_unique_key;
    }
}
