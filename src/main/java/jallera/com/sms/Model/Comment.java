/*
 * Immutable holder for one book comment: the ids of the comment, commenter and book, plus four
 * display texts, and only those texts have getters.
 */
package jallera.com.sms.Model;

/**
 * One comment on a library book (BookViewer builds it from fetchComments, CommentsAdapter shows it).
 */
public class Comment {
    private int id, commenter_id, book_id;
    private String comment_time, comment, commenter_name, comment_profile_image;

    public Comment(int id, int commenter_id, int book_id, String comment_time, String comment,
                   String commenter_name, String comment_profile_image) {
        this.id = id;
        this.commenter_id = commenter_id;
        this.book_id = book_id;
        // The time stays as the text it arrives as; parsing it is up to the reader.
        this.comment_time = comment_time;
        this.comment = comment;
        this.commenter_name = commenter_name;
        this.comment_profile_image = comment_profile_image;
    }

    public String getComment_time() {
        return comment_time;
    }

    public String getComment() {
        return comment;
    }

    public String getCommenter_name() {
        return commenter_name;
    }

    public String getComment_profile_image() {
        return comment_profile_image;
    }
}
