package jallera.com.sms.Model;

/** One event of a class level, as listed by ClassEventsAdapter. */
public class ClassEventModel {
    private int id;
    private String title, description;

    /**
     * Title and description are kept as given, null included.
     */
    public ClassEventModel(int id, String title, String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
