/*
 * Stand-in for the JcPlayer library's JcPlayerView (not served by any registry here).
 * A LinearLayout that takes a playlist and shows the first entry's title in a TextView. It plays
 * nothing, has no controls, and createNotification() posts no notification (it only records the
 * request); kill() drops that request. The listener passed to initPlaylist is kept and never called.
 */
package com.example.jean.jcplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.jean.jcplayer.model.JcAudio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JcPlayerView extends LinearLayout {

    /** Player events; the stand-in never plays, so none are sent. */
    public interface JcPlayerViewListener {
    }

    private final TextView titleView;
    private List<JcAudio> playlist = Collections.emptyList();
    private JcPlayerViewListener listener;
    private boolean notificationRequested;

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        addView(titleView);
    }

    public void initPlaylist(ArrayList<JcAudio> audios, JcPlayerViewListener listener) {
        this.playlist = audios == null ? Collections.<JcAudio>emptyList()
                : Collections.unmodifiableList(new ArrayList<JcAudio>(audios));
        this.listener = listener;
        titleView.setText(playlist.isEmpty() ? "" : playlist.get(0).getTitle());
    }

    public void createNotification() {
        notificationRequested = true;
    }

    /** Stops the player and removes its notification. */
    public void kill() {
        notificationRequested = false;
    }

    /** The playlist given to initPlaylist (empty before). */
    public List<JcAudio> getMyPlaylist() {
        return playlist;
    }
}
