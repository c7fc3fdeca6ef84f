// Stand-in for the tracking service's server (test stub, not the real service).
//
// Start it from the project's root, on 127.0.0.1:8088:
//   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.TrackingServer -Dexec.arguments=--port,8088
// Options: --port N (default 8088, 0 = any free port), --seed FILE (default stubs/server/seed.json).
// From tests: TrackingServer s = TrackingServer.start(0); ... s.getBaseUrl() ... s.stop();
//
// Binds 127.0.0.1. POST (form, UTF-8) or GET <base>/<name>.php goes to the Handler registered as <name>;
// GET <base>/route/v1/<profile>/<lon,lat;lon,lat...> is routing (no login). State is in memory, seeded at start.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TrackingServer {
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    private final HttpServer http;
    private final ExecutorService pool;
    private final State state;
    /** Handlers by request name ("account_info" serves /account_info.php). Later requests add theirs. */
    private final Map<String, Handler> handlers = new LinkedHashMap<>();

    private TrackingServer(int port, State state) throws IOException {
        this.state = state;
        AccountRequests.register(handlers);
        DeviceSettingsRequests.register(handlers);
        ReportRequests.register(handlers);
        StatObjectRequests.register(handlers);
        AlarmRequests.register(handlers);
        TrackerRequests.register(handlers);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::dispatch);
        http.createContext("/icons/", StatObjectRequests::icon);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the default seed file. */
    public static TrackingServer start(int port) {
        return start(port, Path.of(System.getProperty("stubserver.seed", DEFAULT_SEED)));
    }

    public static TrackingServer start(int port, Path seed) {
        try {
            return new TrackingServer(port, State.load(seed));
        } catch (IOException e) {
            throw new IllegalStateException("stub server failed to start (seed " + seed.toAbsolutePath() + ")", e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The live state; lock it (synchronized (getState())) when touching it outside a handler. */
    public State getState() {
        return state;
    }

    public Map<String, Handler> getHandlers() {
        return handlers;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Handler.Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/route/")) {
                reply = Routing.route(path, ex.getRequestURI().getRawQuery());
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String name = path.startsWith("/") && path.endsWith(".php") ? path.substring(1, path.length() - 4) : null;
                Handler h = name == null ? null : handlers.get(name);
                if (h == null) {
                    reply = Handler.Reply.text(404, "no such request: " + path);
                } else {
                    Request req = new Request(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), body);
                    synchronized (state) {
                        reply = h.handle(req, state);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Handler.Reply.text(500, String.valueOf(e));
        }
        byte[] out = reply.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType());
        ex.sendResponseHeaders(reply.status(), out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) {
        int port = 8088;
        String seed = DEFAULT_SEED;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[++i]);
                case "--seed" -> seed = args[++i];
                default -> {
                    System.err.println("usage: TrackingServer [--port N] [--seed FILE]");
                    System.exit(2);
                }
            }
        }
        TrackingServer s = start(port, Path.of(seed));
        System.out.println(s.getBaseUrl());
        try {
            Thread.currentThread().join();   // serve until killed (keeps exec:java from returning)
        } catch (InterruptedException e) {
            s.stop();
        }
    }
}
