/*
 * Stores the signed-in user's profile in one private SharedPreferences file and builds a User from
 * it again. getInstance hands out one shared AppSession bound to the application context.
 * userLogin writes each User field under a key named after the field, and getUser reads the same
 * keys back, so the two key lists must stay in step. Nothing here removes the stored keys; a new
 * login overwrites them, and putString with null removes that key.
 */
package jallera.com.sms.utils;

import android.content.Context;
import android.content.SharedPreferences;

import jallera.com.sms.Model.User;

/**
 * Keeps the signed-in user in SharedPreferences.
 */
public class AppSession {

    /**
     * Name of the preferences file; changing it makes every stored session unreachable.
     */
    private static final String PREFS = "sms_session";

    private static AppSession instance;
    private final SharedPreferences preferences;

    private AppSession(Context context) {
        // The application context is used so the shared instance does not keep an Activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized AppSession getInstance(Context context) {
        // Builds a new instance only if the preferences object for this file differs from the one
        // held; within one process the system returns the same object for the same name, so the
        // first instance is normally kept.
        if (instance == null || instance.preferences != context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)) {
            instance = new AppSession(context);
        }
        return instance;
    }

    public void userLogin(User user) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getUser call straight after already sees the new user.
        preferences.edit()
                .putInt("id", user.getId())
                .putString("surname", user.getSurname())
                .putString("firstname", user.getFirstname())
                .putString("lastname", user.getLastname())
                .putString("gender", user.getGender())
                .putString("email", user.getEmail())
                .putString("status", user.getStatus())
                .putString("class_level", user.getClass_level())
                .putString("class_level_name", user.getClass_level_name())
                .putString("user_image", user.getUser_image())
                .putString("phone_number", user.getPhone_number())
                .putString("location", user.getLocation())
                .putString("school", user.getSchool())
                .putString("academic_year", user.getAcademic_year())
                .putString("current_term", user.getCurrent_term())
                .putString("school_fees", user.getSchool_fees())
                .putString("class_level_handling", user.getClass_level_handling())
                .putString("class_level_name_handling", user.getClass_level_name_handling())
                .putString("course_handling", user.getCourse_handling())
                .putInt("user_chat_unique_key", user.getUser_chat_unique_key())
                .apply();
    }

    public User getUser() {
        // With nothing stored, this still returns a User, with both ints 0 and every String null;
        // callers detect a signed-out state by a field such as id being 0, not by null.
        return new User(
                preferences.getInt("id", 0),
                preferences.getString("surname", null),
                preferences.getString("firstname", null),
                preferences.getString("lastname", null),
                preferences.getString("gender", null),
                preferences.getString("email", null),
                preferences.getString("status", null),
                preferences.getString("class_level", null),
                preferences.getString("class_level_name", null),
                preferences.getString("user_image", null),
                preferences.getString("phone_number", null),
                preferences.getString("location", null),
                preferences.getString("school", null),
                preferences.getString("academic_year", null),
                preferences.getString("current_term", null),
                preferences.getString("school_fees", null),
                preferences.getString("class_level_handling", null),
                preferences.getString("class_level_name_handling", null),
                preferences.getString("course_handling", null),
                preferences.getInt("user_chat_unique_key", 0));
    }
}
