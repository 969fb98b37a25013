package jallera.com.sms.Model;

/** One character score given to a student: a title, a rating and the scorer's comment. */
public class CharacterScoreModel {
    private int id;
    private String title, rating, comment;

    /**
     * rating stays the text the backend sent and is never parsed as a number.
     */
    public CharacterScoreModel(int id, String title, String rating, String comment) {
        this.id = id;
        this.title = title;
        this.rating = rating;
        this.comment = comment;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getRating() {
        return rating;
    }

    public String getComment() {
        return comment;
    }
}
