package jallera.com.sms.standin;

import java.util.UUID;

/** Part of the backend stand-in: uploaded files, kept in the uploads table and served back on GET /SMS/uploads/&lt;name&gt;. */
public final class Uploads {
    static final String BASE = "https://school-portal.example/SMS/uploads/";

    private Uploads() {}

    static final class Stored {
        final String contentType;
        final byte[] data;

        Stored(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** Stores the bytes under a new name with the given extension; answers the file's URL. */
    public static String store(byte[] data, String extension) throws Exception {
        String name = UUID.randomUUID() + "." + extension;
        Db.update("INSERT INTO uploads (name, data) VALUES (?, ?)", name, data);
        return BASE + name;
    }

    static Stored get(String name) {
        try (java.sql.PreparedStatement statement = Db.connection().prepareStatement("SELECT data FROM uploads WHERE name = ?")) {
            statement.setString(1, name);
            try (java.sql.ResultSet result = statement.executeQuery()) {
                if (!result.next()) {
                    return null;
                }
                return new Stored(contentType(name), result.getBytes(1));
            }
        } catch (java.sql.SQLException e) {
            return null;
        }
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".pdf")) {
            return "application/pdf";
        } else if (lower.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (lower.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }
}
