// Part of the stand-in for the app's server (used by the tests in place of the real PHP server).
package samayal.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP server on 127.0.0.1 that answers the app's requests. Requests to any path ending
 * in post_page.php are dispatched by their "action" field; other paths by their registered suffix;
 * GET /uploads/NAME serves stored files.
 */
public final class StubServer {
    public final Store store;
    public final Data data;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Handler> actions = new ConcurrentHashMap<>();
    private final Map<String, Handler> paths = new ConcurrentHashMap<>();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(pool);
        store = new Store(base());
        data = new Data();
    }

    /** Starts a server on port (0 = a free port) with all actions registered. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        CoreActions.register(s);
        OldPostActions.register(s);
        BoardActions.register(s);
        LoginActions.register(s);
        QaActions.register(s);
        ContractorStoreActions.register(s);
        TraderRecipeActions.register(s);
        FoodNeedActions.register(s);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Registers an action of post_page.php. */
    public void action(String name, Handler h) {
        actions.put(name, h);
    }

    /** Registers a handler for request paths ending with suffix. */
    public void path(String suffix, Handler h) {
        paths.put(suffix, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String p = ex.getRequestURI().getPath();
            if (p.startsWith("/uploads/")) {
                byte[] file = store.file(p.substring("/uploads/".length()));
                String type = URLConnection.guessContentTypeFromName(p);
                send(ex, file == null ? 404 : 200, type == null ? "application/octet-stream" : type,
                        file == null ? new byte[0] : file);
                return;
            }
            Request r = new Request(ex);
            Handler h = null;
            if (p.endsWith("post_page.php")) {
                String a = r.field("action");
                h = a == null ? null : actions.get(a);
            } else {
                String best = null;
                for (String suffix : paths.keySet()) {
                    if (p.endsWith(suffix) && (best == null || suffix.length() > best.length())) best = suffix;
                }
                if (best != null) h = paths.get(best);
            }
            if (h == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no handler for " + p).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object result = h.handle(r);
            String body = result == null ? "" : result.toString();
            boolean page = result instanceof String && body.trim().startsWith("<");
            send(ex, 200, page ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                    body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.base());
        Thread.currentThread().join();
    }
}
