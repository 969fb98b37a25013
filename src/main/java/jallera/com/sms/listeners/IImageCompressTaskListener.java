package jallera.com.sms.listeners;

import java.io.File;
import java.util.List;

/** Receives ImageCompressTask's result on the main thread. */
public interface IImageCompressTaskListener {

    /**
     * Runs on the main thread, so views may be updated here directly.
     */
    void onComplete(List<File> compressed);

    void onError(Throwable error);
}
