/*
 * Describes one book entry as a mutable value object: an id, two counters, a float rating and six
 * strings, one of them a download URL. Nothing validates any value. The ten-argument constructor
 * fills everything at once, while the empty constructor plus the setters lets a caller fill it
 * field by field.
 */
package jallera.com.sms.Model;

public class Book {
    /**
     * view_count and likes_count are plain ints with no bounds. Negative values are accepted, and
     * incrementing past Integer.MAX_VALUE wraps to a negative number.
     */
    private int id,view_count,likes_count;
    /**
     * The rating is a float, so a value like 4.1 is held only approximately, to about seven
     * significant digits. Compare ratings with a tolerance rather than ==.
     */
    private float book_rating;
    /**
     * class_level is a String in this class, while AttendanceModel and TaskAnswers keep
     * class_level as an int. A value moving between these models has to be converted.
     */
    private String title,description,image,class_level,category,book_download_url;

    public Book(){
        super();
    }

    public Book(int id,int view_count,int likes_count,float book_rating,String title,
                String description,String image,String class_level,String category,String book_download_url){
        this.id = id;
        this.view_count = view_count;
        this.likes_count = likes_count;
        this.book_rating = book_rating;
        this.title = title;
        this.description = description;
        this.image = image;
        this.class_level = class_level;
        this.category = category;
        this.book_download_url = book_download_url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getView_count() {
        return view_count;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public float getBook_rating() {
        return book_rating;
    }

    public void setBook_rating(float book_rating) {
        this.book_rating = book_rating;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getClass_level() {
        return class_level;
    }

    public void setClass_level(String class_level) {
        this.class_level = class_level;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBook_download_url() {
        return book_download_url;
    }

    public void setBook_download_url(String book_download_url) {
        this.book_download_url = book_download_url;
    }
}
