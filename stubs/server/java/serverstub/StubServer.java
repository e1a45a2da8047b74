/*
 * Stand-in for the app's PHP web server, which can't be had here. It answers each "name.php" the
 * app posts to, computed from its own data: an H2 database in memory, made at start from the
 * schema and seed files in stubs/server/sql (run in name order). Not a part of the app.
 *
 * Start: mvn -q test-compile exec:java@server   (listens on 127.0.0.1:8765, R.string.url)
 */
package serverstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int PORT = 8765;

    /** One endpoint: the posted (and query) fields in, the reply text out. */
    public interface Endpoint {
        String handle(Form form) throws Exception;
    }

    static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();
    static final File DIR = new File(System.getProperty("stub.dir", "stubs/server"));
    private static HttpServer server;

    static {
        Accounts.register();
        Tenders.register();
        Contacts.register();
        Queries.register();
        Questions.register();
        Notices.register();
        Complaints.register();
        Statistics.register();
        Credit.register();
        Supervision.register();
    }

    static void on(String name, Endpoint endpoint) {
        ENDPOINTS.put(name, endpoint);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("server stand-in on http://127.0.0.1:" + PORT + "/");
    }

    /** Starts the server once, with fresh data; a second call, or a port already served, does nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        reset();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (java.net.BindException alreadyServed) {
            return;
        }
        server.createContext("/", StubServer::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    /** Stops answering, as an unreachable server would; start() serves again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Drops all data and makes it again from the sql files. */
    public static void reset() throws Exception {
        File[] scripts = new File(DIR, "sql").listFiles((d, n) -> n.endsWith(".sql"));
        Arrays.sort(scripts);
        Db.reset(scripts);
    }

    private static void serve(HttpExchange exchange) {
        try {
            String name = exchange.getRequestURI().getPath().substring(1);
            byte[] reply;
            int status = 200;
            String type = "text/html; charset=utf-8";
            Endpoint endpoint = ENDPOINTS.get(name);
            File file = new File(new File(DIR, "files"), name);
            if (endpoint != null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                Form form = new Form(exchange.getRequestURI().getRawQuery(), body.toString("UTF-8"));
                reply = endpoint.handle(form).getBytes(StandardCharsets.UTF_8);
            } else if (!name.isEmpty() && !name.contains("..") && file.isFile()) {
                reply = Files.readAllBytes(file.toPath());
                type = Files.probeContentType(file.toPath());
            } else {
                status = 404;
                reply = "not found".getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(status, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }
}
