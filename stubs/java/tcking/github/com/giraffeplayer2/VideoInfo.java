/*
 * Stand-in for the GiraffePlayer2 library's VideoInfo (not served by any registry here): display
 * settings of a VideoView, chainable. The background colour is applied to the VideoView; the
 * aspect ratio is only stored.
 */
package tcking.github.com.giraffeplayer2;

public class VideoInfo {

    private final VideoView owner;
    private int aspectRatio;

    VideoInfo(VideoView owner) {
        this.owner = owner;
    }

    public VideoInfo setBgColor(int color) {
        owner.setBackgroundColor(color);
        return this;
    }

    public VideoInfo setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        return this;
    }
}
