package jallera.com.sms.standin;

import java.util.Map;

/** Stand-in backend actions for books, likes and comments. */
final class LibraryActions {
    private LibraryActions() {}

    static void register(Map<String, Action> actions) {
        actions.put("getBooks", request -> AccountActions.list(Db.rows("SELECT id, view_count, likes_count, book_rating,"
                + " title, description, image, class_level, category, book_download_url FROM books ORDER BY title")));
        actions.put("incrementbookcount", request -> Db.update("UPDATE books SET view_count = view_count + 1 WHERE id = ?",
                request.param("book_id")) == 0 ? Action.ERROR : "incremented");
        actions.put("hasUserLikedTheCurrentBook", request -> Db.row("SELECT book_id FROM book_likes WHERE book_id = ? AND liker_id = ?",
                request.param("book_id"), request.param("liker_id")) == null ? "not liked" : "liked");
        actions.put("increaseBookLikes", request -> {
            if (Db.row("SELECT id FROM books WHERE id = ?", request.param("book_id")) == null
                    || Db.row("SELECT book_id FROM book_likes WHERE book_id = ? AND liker_id = ?",
                    request.param("book_id"), request.param("liker_id")) != null) {
                return Action.ERROR;
            }
            Db.update("INSERT INTO book_likes (book_id, liker_id) VALUES (?, ?)", request.param("book_id"), request.param("liker_id"));
            Db.update("UPDATE books SET likes_count = likes_count + 1 WHERE id = ?", request.param("book_id"));
            return "liked";
        });
        actions.put("decreaseBookLikes", request -> {
            if (Db.update("DELETE FROM book_likes WHERE book_id = ? AND liker_id = ?",
                    request.param("book_id"), request.param("liker_id")) == 0) {
                return Action.ERROR;
            }
            Db.update("UPDATE books SET likes_count = likes_count - 1 WHERE id = ?", request.param("book_id"));
            return "unliked";
        });
        actions.put("fetchComments", request -> AccountActions.list(Db.rows("SELECT id, commenter_id, book_id, comment_time,"
                + " comment, commenter_name, comment_profile_image FROM comments WHERE book_id = ? ORDER BY id", request.param("book_id"))));
        actions.put("addComment", request -> {
            if (request.param("comment").isEmpty() || Db.row("SELECT id FROM books WHERE id = ?", request.param("book_id")) == null) {
                return Action.ERROR;
            }
            Db.insert("INSERT INTO comments (commenter_id, book_id, comment_time, comment, commenter_name, comment_profile_image)"
                            + " VALUES (?, ?, ?, ?, ?, ?)", request.param("commenter_id"), request.param("book_id"),
                    request.param("comment_time"), request.param("comment"), request.param("commenter_name"),
                    request.param("comment_profile_image"));
            return "published";
        });
    }
}
