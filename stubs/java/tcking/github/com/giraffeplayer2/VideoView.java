/*
 * Stand-in for the GiraffePlayer2 library's VideoView (not served by any registry here).
 * A FrameLayout that takes a video path without loading or playing it. getVideoInfo() returns
 * the chainable display settings, setVideoPath(path) stores the path (readable with
 * getVideoPath()) and returns this, getPlayer() returns a player object that never plays.
 */
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VideoView extends FrameLayout {

    private final VideoInfo videoInfo = new VideoInfo(this);
    private String videoPath;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public VideoView setVideoPath(String path) {
        videoPath = path;
        return this;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public GiraffePlayer getPlayer() {
        return new GiraffePlayer(videoPath);
    }
}
