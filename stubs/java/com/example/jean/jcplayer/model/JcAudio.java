/*
 * Stand-in for the JcPlayer library's JcAudio (not served by any registry here): a title and a
 * URL for one playlist entry. Nothing is fetched or played.
 */
package com.example.jean.jcplayer.model;

public class JcAudio {

    private final String title;
    private final String path;

    private JcAudio(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public static JcAudio createFromURL(String title, String url) {
        return new JcAudio(title, url);
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
