package jallera.com.sms.standin;

import java.util.Map;

/** Every action of the stand-in, by the name the app posts to; each area registers its own. */
final class Actions {
    private Actions() {}

    static void registerAll(Map<String, Action> actions) {
        AccountActions.register(actions);
        HomeActions.register(actions);
        TaskActions.register(actions);
        ChatActions.register(actions);
        ProfileActions.register(actions);
        CourseActions.register(actions);
        LibraryActions.register(actions);
        AttendanceActions.register(actions);
        AchievementActions.register(actions);
        ReportCardActions.register(actions);
        FeeActions.register(actions);
        EventActions.register(actions);
    }
}
