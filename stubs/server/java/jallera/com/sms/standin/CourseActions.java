package jallera.com.sms.standin;

import java.util.Map;

/** Stand-in backend actions for courses, course sections and their uploads. */
final class CourseActions {
    private CourseActions() {}

    static void register(Map<String, Action> actions) {
    }
}
