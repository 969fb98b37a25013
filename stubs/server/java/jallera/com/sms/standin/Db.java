package jallera.com.sms.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/** The stand-in's storage: an in-memory H2 database; every statement takes its values as parameters. */
public final class Db {
    private static final String CONNECTION = "jallera.standin.db";

    private Db() {}

    static synchronized Connection connection() {
        Connection connection = (Connection) System.getProperties().get(CONNECTION);
        if (connection == null) {
            try {
                connection = new org.h2.Driver().connect("jdbc:h2:mem:school;DB_CLOSE_DELAY=-1", new Properties());
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            System.getProperties().put(CONNECTION, connection);
        }
        return connection;
    }

    /** Drops everything, then builds the tables from schema.sql and fills them from seed.sql. */
    static synchronized void reset() throws Exception {
        Connection connection = connection();
        try (Statement statement = connection.createStatement()) {
            statement.execute("DROP ALL OBJECTS");
        }
        runScript(connection, "/schema.sql");
        runScript(connection, "/seed.sql");
    }

    private static void runScript(Connection connection, String resource) throws Exception {
        try (Reader reader = new InputStreamReader(Db.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            org.h2.tools.RunScript.execute(connection, reader);
        }
    }

    /** Every row of a query, as JSON objects keyed by lower-case column label; SQL NULL becomes "". */
    public static JSONArray rows(String sql, Object... args) throws SQLException, JSONException {
        try (PreparedStatement statement = prepare(sql, args); ResultSet result = statement.executeQuery()) {
            ResultSetMetaData meta = result.getMetaData();
            JSONArray rows = new JSONArray();
            while (result.next()) {
                JSONObject row = new JSONObject();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    Object value = result.getObject(i);
                    row.put(meta.getColumnLabel(i).toLowerCase(), value == null ? ""
                            : value instanceof Number ? value : String.valueOf(value));
                }
                rows.put(row);
            }
            return rows;
        }
    }

    /** The first row of a query, or null. */
    public static JSONObject row(String sql, Object... args) throws SQLException, JSONException {
        JSONArray rows = rows(sql, args);
        return rows.length() == 0 ? null : rows.getJSONObject(0);
    }

    /** Runs an INSERT, UPDATE or DELETE; answers the number of rows changed. */
    public static int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement statement = prepare(sql, args)) {
            return statement.executeUpdate();
        }
    }

    /** Runs an INSERT; answers the generated id. */
    public static long insert(String sql, Object... args) throws SQLException {
        try (PreparedStatement statement = connection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            bind(statement, args);
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                return keys.next() ? keys.getLong(1) : -1;
            }
        }
    }

    private static PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement statement = connection().prepareStatement(sql);
        bind(statement, args);
        return statement;
    }

    private static void bind(PreparedStatement statement, Object... args) throws SQLException {
        for (int i = 0; i < args.length; i++) {
            statement.setObject(i + 1, args[i]);
        }
    }
}
