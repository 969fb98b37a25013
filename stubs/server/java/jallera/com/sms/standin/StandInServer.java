package jallera.com.sms.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the school's PHP backend (ApiController.php), which can't be had here.
 * HTTPS on 127.0.0.1:443 (or the next free loopback address) inside the JVM that runs the app under Robolectric; every host the
 * app names resolves here through -Djdk.net.hosts.file, and the certificate is trusted through
 * -Djavax.net.ssl.trustStore (see pom.xml). POST /SMS/ApiController.php/&lt;action&gt; runs the
 * action registered under that name against an in-memory H2 database built from schema.sql and
 * seed.sql; GET /SMS/uploads/&lt;name&gt; serves back a stored upload.
 * Robolectric loads classes once per sandbox, so the server and its database are kept in the
 * JVM-wide System properties rather than in static fields.
 */
public final class StandInServer {
    private static final String SERVER = "jallera.standin.server";

    private StandInServer() {}

    public static synchronized void ensureStarted() throws Exception {
        if (System.getProperties().get(SERVER) != null) {
            return;
        }
        Db.reset();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        final Map<String, Action> actions = new HashMap<>();
        Actions.registerAll(actions);
        HttpsServer server = bindLoopback();
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/SMS/ApiController.php/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring("/SMS/ApiController.php/".length());
            String name = path.split("/")[0];
            Action action = actions.get(name);
            try {
                if (action == null) {
                    send(exchange, 404, "text/plain", ("no action " + name).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Request request = new Request(exchange.getRequestHeaders().getFirst("Content-Type"),
                        readAll(exchange.getRequestBody()));
                send(exchange, 200, "text/plain; charset=utf-8", action.run(request).getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/SMS/uploads/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/SMS/uploads/".length());
            Uploads.Stored file = Uploads.get(name);
            if (file == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, file.contentType, file.data);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-https");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.getProperties().put(SERVER, server);
    }

    /**
     * Binds port 443 on the first free loopback address from 127.0.0.1 on (so that builds running side
     * by side each get their own), then points the hosts file that the JVM resolves through at it.
     */
    private static HttpsServer bindLoopback() throws IOException {
        for (int n = 1; ; n++) {
            String address = "127.0.0." + n;
            try {
                HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file"));
                List<String> lines = new ArrayList<>();
                for (String line : Files.readAllLines(hosts)) {
                    lines.add(line.replaceFirst("^\\S+", address));
                }
                Files.write(hosts, lines);
                return server;
            } catch (BindException e) {
                if (n == 254) {
                    throw e;
                }
            }
        }
    }

    /** Starts the server if needed and puts the database back to its seeded state. */
    public static synchronized void reset() throws Exception {
        if (System.getProperties().get(SERVER) == null) {
            ensureStarted();
        } else {
            Db.reset();
        }
    }

    /** The database the actions work on, for tests that check what an action stored. */
    public static Connection database() {
        return Db.connection();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
