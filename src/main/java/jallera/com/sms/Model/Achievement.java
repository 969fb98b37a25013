/*
 * Holds one achievement's values, set once by the constructor; only title, description and image
 * have getters, and the two ids are stored without being read here.
 */
package jallera.com.sms.Model;

/** One achievement of a student, shown as a page by AchievementAdapter. */
public class Achievement {
    private int id, owner_id;
    private String title, description, image;

    public Achievement(int id, int owner_id, String title, String description, String image) {
        this.id = id;
        this.owner_id = owner_id;
        this.title = title;
        this.description = description;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
