package jallera.com.sms.Model;

/** One slide of the home slider: its picture, caption and the page it opens. */
public class Slider {
    private String image, title, go_to_url;

    /**
     * go_to_url is the page the slide opens when tapped.
     */
    public Slider(String image, String title, String go_to_url) {
        this.image = image;
        this.title = title;
        this.go_to_url = go_to_url;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getGo_to_url() {
        return go_to_url;
    }
}
