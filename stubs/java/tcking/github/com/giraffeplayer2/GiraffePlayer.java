/*
 * Stand-in for the GiraffePlayer2 library's player object (not served by any registry here).
 * VideoView.getPlayer() returns it; it holds the source path and never plays.
 */
package tcking.github.com.giraffeplayer2;

public class GiraffePlayer {

    private final String videoPath;

    GiraffePlayer(String videoPath) {
        this.videoPath = videoPath;
    }

    /** Stops and frees the player; the stand-in holds nothing to free. */
    public void release() {
    }
}
