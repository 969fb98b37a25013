package jallera.com.sms.Model;

/** One report card of a class level, as listed by ReportCardsAdapter. */
public class ReportCardsModel {
    private int id;
    private String title;

    /**
     * The id is what opening a card refers to.
     */
    public ReportCardsModel(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
