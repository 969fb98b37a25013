/*
 * Compresses a list of image paths one at a time with Util.getCompressed, in list order, and
 * collects the resulting files. It then reports on the main thread: onComplete receives every file
 * when all succeed. The first IOException stops the loop, skips the remaining paths, and goes to
 * onError without any partial list. The instance is meant to be handed to a worker thread, since
 * run does the compression on whichever thread calls it.
 */
package jallera.com.sms.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jallera.com.sms.listeners.IImageCompressTaskListener;
import jallera.com.sms.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageCompressTask implements Runnable{
    private Context mContext;
    private List<String> originalPaths = new ArrayList<>();
    private IImageCompressTaskListener mIImageCompressTaskListener;
    /**
     * Bound to the main looper when the task is constructed, so listener callbacks run on the UI
     * thread whichever thread executes run.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled during run and never cleared, so running the same instance twice delivers files from
     * both runs.
     */
    private List<File> result = new ArrayList<>();

    public ImageCompressTask(Context mContext,String originalPath,IImageCompressTaskListener mIImageCompressTaskListener) {
        this.originalPaths.add(originalPath);
        this.mContext = mContext;
        this.mIImageCompressTaskListener = mIImageCompressTaskListener;
    }

    public ImageCompressTask(Context mContext, List<String> originalPaths, IImageCompressTaskListener mIImageCompressTaskListener) {
        // The caller's list is kept as is rather than copied, so modifying it while run iterates
        // can break the loop.
        this.originalPaths = originalPaths;
        this.mContext = mContext;
        this.mIImageCompressTaskListener = mIImageCompressTaskListener;
    }

    @Override
    public void run() {
        try {
            for(String path:originalPaths){
                File file = Util.getCompressed(mContext,path);
                result.add(file);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null listener is allowed; the outcome is then simply dropped.
                    if (mIImageCompressTaskListener != null) mIImageCompressTaskListener.onComplete(result);
                }
            });
        } catch (IOException ex) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mIImageCompressTaskListener != null) mIImageCompressTaskListener.onError(ex);
                }
            });
        }
    }
}
