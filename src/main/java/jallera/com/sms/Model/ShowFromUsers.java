/*
 * Holds a user's display profile (names, status, image, class level name, last-seen text and a
 * token) plus two integer ids, as a mutable value object. Five constructors each fill a different
 * subset. The empty one sets nothing and the ten-argument one omits class_level, location and key.
 * The eleven-argument one adds class_level, the twelve-argument one also adds location, and the
 * thirteen-argument one adds key instead of location. Fields a constructor skips keep their
 * defaults of 0 or null until a setter runs, so getLocation, getKey and getClass_level depend on
 * which constructor built the instance.
 */
package jallera.com.sms.Model;

public class ShowFromUsers {
    /**
     * id and real_id are separate ints, and nothing here links them. The constructors take id
     * first and real_id near the end, so the two are easy to confuse when reading a call.
     */
    private int id,real_id,class_level;
    /**
     * location is set only by the twelve-argument constructor and key only by the
     * thirteen-argument one. Otherwise they are set through their setters.
     */
    private String surname,firstname,lastname,user_status,user_image,class_level_name,last_seen,firebase_token,location,key,nulldata;

    public ShowFromUsers(){
        super();
    }

    /**
     * class_level stays 0, which cannot be told apart from a real class level of 0. location and
     * key stay null.
     */
    public ShowFromUsers(int id, String surname, String firstname, String lastname, String user_status, String user_image,
                         String class_level_name, String last_seen,String firebase_token,
                         int real_id){
        this.id = id;
        this.surname = surname;
        this.firstname = firstname;
        this.lastname = lastname;
        this.user_status = user_status;
        this.user_image = user_image;
        this.class_level_name = class_level_name;
        this.last_seen = last_seen;
        this.firebase_token = firebase_token;
        this.real_id = real_id;
    }

    /**
     * Matches the ten-argument form but also sets class_level. location and key still stay null.
     */
    public ShowFromUsers(int id, String surname, String firstname, String lastname, String user_status, String user_image,
                         String class_level_name, String last_seen,String firebase_token,
                         int real_id,int class_level){
        this.id = id;
        this.surname = surname;
        this.firstname = firstname;
        this.lastname = lastname;
        this.user_status = user_status;
        this.user_image = user_image;
        this.class_level_name = class_level_name;
        this.last_seen = last_seen;
        this.firebase_token = firebase_token;
        this.real_id = real_id;
        this.class_level = class_level;
    }

    /**
     * Sets location on top of class_level, but key stays null.
     */
    public ShowFromUsers(int id, String surname, String firstname, String lastname, String user_status,
                         String user_image,String class_level_name, String last_seen,String firebase_token,
                         int real_id,int class_level, String location){
        this.id = id;
        this.surname = surname;
        this.firstname = firstname;
        this.lastname = lastname;
        this.user_status = user_status;
        this.user_image = user_image;
        this.class_level_name = class_level_name;
        this.last_seen = last_seen;
        this.firebase_token = firebase_token;
        this.real_id = real_id;
        this.class_level = class_level;
        this.location = location;
    }

    /**
     * Sets key but leaves location null. No single constructor sets both, so a record that needs
     * both must call setLocation or setKey afterwards.
     */
    public ShowFromUsers(int id, String surname, String firstname, String lastname, String user_status,
                         String user_image,String class_level_name, String last_seen,String firebase_token,
                         int real_id,int class_level,String key, String nulldata){
        this.id = id;
        this.surname = surname;
        this.firstname = firstname;
        this.lastname = lastname;
        this.user_status = user_status;
        this.user_image = user_image;
        this.class_level_name = class_level_name;
        this.last_seen = last_seen;
        this.firebase_token = firebase_token;
        this.real_id = real_id;
        this.class_level = class_level;
        this.key = key;
        this.nulldata = nulldata;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getClass_level() {
        return class_level;
    }

    public void setClass_level(int class_level) {
        this.class_level = class_level;
    }

    public int getReal_id() {
        return real_id;
    }

    public void setReal_id(int real_id) {
        this.real_id = real_id;
    }

    public String getFirebase_token() {
        return firebase_token;
    }

    public void setFirebase_token(String firebase_token) {
        this.firebase_token = firebase_token;
    }

    public String getLast_seen() {
        return last_seen;
    }

    public void setLast_seen(String last_seen) {
        this.last_seen = last_seen;
    }

    public String getClass_level_name() {
        return class_level_name;
    }

    public void setClass_level_name(String class_level_name) {
        this.class_level_name = class_level_name;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getUser_status() {
        return user_status;
    }

    public void setUser_status(String user_status) {
        this.user_status = user_status;
    }
}
