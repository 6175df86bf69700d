// A small working replacement of the conference's web server (the real one can't be had).
// A plain JDK HTTP server (com.sun.net.httpserver) bound to 127.0.0.1 only, that serves its data
// folder (stubs/conferenceserver/data): the data update the app runs at every start
// (iphone_update/<lang>/version.txt and update.zip, built on the fly from the folder beside it),
// and any other file under the folder as a plain GET. Chunked request bodies are decoded by the
// JDK server. Endpoints are separate HttpHandler classes of this package, registered in handlers().
//
// Start: java -cp <classes> conferenceserver.ConferenceServer [port [dataDir]]
//        (port 18080 and stubs/conferenceserver/data by default; port 0 picks a free port)
// Tests: ConferenceServer server = ConferenceServer.start(0, dataDir); ... server.stop();
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConferenceServer {
    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_DATA_DIR = "stubs/conferenceserver/data";

    private final HttpServer server;
    private final ExecutorService executor;

    private ConferenceServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Every endpoint, by path prefix (the longest matching prefix wins). Add new handlers here. */
    static Map<String, HttpHandler> handlers(File dataDir) {
        Map<String, HttpHandler> map = new LinkedHashMap<>();
        map.put("/", new StaticFileHandler(dataDir));
        map.put("/iphone_update/", new DataUpdateHandler(dataDir));
        map.put("/upload/", new NewsHandler(dataDir));
        map.put("/smart_gakkai/device_registration", new DeviceRegistrationHandler());
        map.put("/smart_gakkai/exist_uid", new ExistUidHandler());
        map.put("/smart_gakkai/create_uid", new CreateUidHandler());
        map.put("/smart_gakkai/sync_data", new SyncDataHandler());
        map.put("/adclick", new AdClickHandler());
        map.put("/test/adclick", new AdClickHandler());
        map.put("/smart_gakkai/unit_pdf", new UnitPdfHandler(dataDir));
        map.put("/pdf/", new PdfHandler(dataDir));
        map.put("/smart_gakkai/search/", new MyAbstractsPageHandler(dataDir));
        map.put("/luncheon/", new LuncheonPagesHandler(dataDir));
        map.put("/instruction/", new LuncheonPagesHandler(dataDir));
        map.put("/textdl/", new NameCardCheckHandler(dataDir));
        map.put("/poster/", new NameCardCheckHandler(dataDir));
        map.put("/smart_gakkai/evaluation", new EvaluationHandler(dataDir));
        map.put("/smart_gakkai/usersname", new UsersNameHandler());
        map.put("/smart_gakkai/qa/", new QandAHandler(dataDir));
        map.put("/smart_gakkai/tweet/", new TweetHandler(dataDir));
        return map;
    }

    public static ConferenceServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (Map.Entry<String, HttpHandler> e : handlers(dataDir).entrySet()) {
            server.createContext(e.getKey(), e.getValue());
        }
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "conferenceserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return new ConferenceServer(server, executor);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dataDir = new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
        ConferenceServer s = start(port, dataDir);
        System.out.println("Conference server on http://127.0.0.1:" + s.getPort() + "/ serving " + dataDir.getAbsolutePath());
    }

    // ---- helpers for the handlers ----

    /** Reads the whole request body (chunked or with Content-Length). */
    static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : (body.length == 0 ? -1 : body.length));
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    static void sendText(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "text/plain; charset=UTF-8", text.getBytes("UTF-8"));
    }

    /** Answers 200 with the value as JSON (Json.write: pure ASCII). */
    static void sendJson(HttpExchange ex, Object value) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", Json.write(value).getBytes(StandardCharsets.US_ASCII));
    }

    /** True for a request with one of the methods; otherwise answers 405 and returns false. */
    static boolean allow(HttpExchange ex, String... methods) throws IOException {
        if (Arrays.asList(methods).contains(ex.getRequestMethod())) {
            return true;
        }
        sendText(ex, 405, "method not allowed\n");
        return false;
    }

    /** The body of a POST (UTF-8); for another method answers 405 and returns null. */
    static String postBody(HttpExchange ex) throws IOException {
        String body = new String(readBody(ex), StandardCharsets.UTF_8);
        return allow(ex, "POST") ? body : null;
    }

    /** Every row kept in a handler's map, oldest first per key, each led by its key's tab-separated parts. */
    static List<String[]> rows(Map<?, List<String[]>> map) {
        List<String[]> all = new ArrayList<>();
        for (Map.Entry<?, List<String[]>> e : map.entrySet()) {
            String[] key = String.valueOf(e.getKey()).split("\t");
            for (String[] row : e.getValue()) {
                String[] r = Arrays.copyOf(key, key.length + row.length);
                System.arraycopy(row, 0, r, key.length, row.length);
                all.add(r);
            }
        }
        return all;
    }

    /** The request's Host header, or 127.0.0.1:<the server's port> without one. */
    static String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
    }

    /** The first segment of the request path ("smart_gakkai" of /smart_gakkai/qa/gateway). */
    static String firstSegment(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        return path.substring(1, path.indexOf('/', 1));
    }

    /** The last segment of the request path (the page's name). */
    static String lastSegment(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".html") || n.endsWith(".htm") || n.endsWith(".php")) return "text/html; charset=UTF-8";
        if (n.endsWith(".txt") || n.endsWith(".dat")) return "text/plain; charset=UTF-8";
        if (n.endsWith(".tsv")) return "text/tab-separated-values; charset=UTF-8";
        if (n.endsWith(".json")) return "application/json; charset=UTF-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (n.endsWith(".ts")) return "video/mp2t";
        return "application/octet-stream";
    }

    /** The file under dataDir that a request path names, or null if the path leaves dataDir. */
    static File resolve(File dataDir, String path) throws IOException {
        File base = dataDir.getCanonicalFile();
        File f = new File(base, path).getCanonicalFile();
        if (!f.equals(base) && !f.getPath().startsWith(base.getPath() + File.separator)) {
            return null;
        }
        return f;
    }
}
