/*
 * Immutable holder for one notification; each field is set once in the constructor and read
 * through its getter.
 */
package jallera.com.sms.Model;

/** One notification: type "text" shows title and content, any other shows image and opens url. */
public class Notifications {
    private int id;
    private String type, title, content, image, url;

    public Notifications(int id, String type, String title, String content, String image, String url) {
        this.id = id;
        // type decides which fields the display uses: title and content for one kind, image and
        // url for the other.
        this.type = type;
        this.title = title;
        this.content = content;
        this.image = image;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
