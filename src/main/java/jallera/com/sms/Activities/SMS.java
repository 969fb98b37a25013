package jallera.com.sms.Activities;

import android.app.Application;

/**
 * The application object; screens and adapters reach app-wide services (such as the
 * DownloadManager) through {@link #getInstance()}.
 */
public class SMS extends Application {

    private static SMS instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity starts, so screens always get a non-null instance.
        instance = this;
    }

    public static SMS getInstance() {
        return instance;
    }
}
