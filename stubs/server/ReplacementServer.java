// Replacement server: stands in for the servers the app talks to and that cannot be had here: the
// script server (app.api.request.ScriptFetcher), the ad-config server (InterAdManager.preload), the
// Dropbox API v2 (dropbox.client.DropboxClient) and the media a script names. One JDK HTTP server on
// the loopback address, on any free port. Its data (the stand-in script, the ad config, media and the
// files of the stand-in Dropbox account) lives in a folder, by default stubs/server/data.
//
//   GET  /script.js                      the stand-in script, with its base URL and templates filled in
//   GET  /adconfig.json                  the ad config (an InterAdManager OriginConfig)
//   GET  /media/<path>                   files of the media folder (Range requests answered with 206)
//   GET  /oauth2/authorize               Dropbox sign-in: redirects to redirect_uri with a code
//   POST /oauth2/token                   Dropbox code -> access token
//   POST /2/files/list_folder            Dropbox folder listing
//   POST /2/files/get_temporary_link     Dropbox link to a file, served under /dropbox/link/
//
// The app reads the settings script.url, adconfig.url, dropbox.api.url, dropbox.www.url and
// dropbox.content.url (system properties; applySystemProperties() sets them to this server).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class ReplacementServer {

    /** Setting names the app reads. */
    public static final String SCRIPT_URL = "script.url";
    public static final String ADCONFIG_URL = "adconfig.url";
    public static final String DROPBOX_API_URL = "dropbox.api.url";
    public static final String DROPBOX_WWW_URL = "dropbox.www.url";
    public static final String DROPBOX_CONTENT_URL = "dropbox.content.url";
    /** Settings of the server itself (optional): its data folder and its media folder. */
    public static final String DATA_DIR = "server.data.dir";
    public static final String MEDIA_DIR = "server.media.dir";

    private final File dataDir;
    private final File mediaDir;
    private final DropboxApi dropbox;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean scriptAvailable = true;
    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;

    /**
     * A server over dataDir (script.js, adconfig.json, dropbox/) and mediaDir; the Dropbox account
     * takes the app key and secret that dropbox.client.DropboxClient sends.
     */
    public ReplacementServer(File dataDir, File mediaDir) {
        this.dataDir = dataDir;
        this.mediaDir = mediaDir;
        this.dropbox = new DropboxApi(this, new File(dataDir, "dropbox"),
                DropboxApi.DEFAULT_APP_KEY, DropboxApi.DEFAULT_APP_SECRET);
    }

    /** Media from the folder the setting server.media.dir names, else dataDir/media. */
    public ReplacementServer(File dataDir) {
        this(dataDir, new File(System.getProperty(MEDIA_DIR, new File(dataDir, "media").getPath())));
    }

    /** Starts a server over dataDir; its URLs are baseUrl(), scriptUrl(), ... */
    public static ReplacementServer start(File dataDir) throws IOException {
        ReplacementServer server = new ReplacementServer(dataDir);
        server.start();
        return server;
    }

    private static ReplacementServer shared;

    /**
     * One running server over defaultDataDir() for the whole process (per class loader), so that a
     * script already evaluated by an engine keeps naming a live base URL across tests.
     */
    public static synchronized ReplacementServer shared() throws IOException {
        if (shared == null) shared = start(defaultDataDir());
        return shared;
    }

    /** The data folder the setting server.data.dir names, else stubs/server/data (from the project folder). */
    public static File defaultDataDir() {
        return new File(System.getProperty(DATA_DIR, "stubs/server/data"));
    }

    /** Starts listening on a free loopback port; gives the base URL. */
    public synchronized String start() throws IOException {
        if (http != null) return baseUrl;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        route("/script.js", this::script);
        route("/adconfig.json", ex -> sendFile(ex, new File(dataDir, "adconfig.json")));
        route("/media/", this::media);
        route("/oauth2/authorize", dropbox::authorize);
        route("/oauth2/token", dropbox::token);
        route("/2/files/list_folder", dropbox::listFolder);
        route("/2/files/get_temporary_link", dropbox::getTemporaryLink);
        route("/dropbox/link/", dropbox::download);
        route("/", ex -> send(ex, 404, "text/plain", "Not found"));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        // started from a daemon thread, whose status its dispatcher thread takes: a running server
        // never keeps the JVM alive
        Thread starter = new Thread(http::start, "replacement-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        baseUrl = "http://" + loopback.getHostAddress() + ":" + http.getAddress().getPort();
        return baseUrl;
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        executor.shutdownNow();
        http = null;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public String scriptUrl() {
        return baseUrl + "/script.js";
    }

    public String adConfigUrl() {
        return baseUrl + "/adconfig.json";
    }

    /** Stands for https://api.dropboxapi.com (scheme and host only). */
    public String dropboxApiUrl() {
        // Unlike the real Dropbox, which uses three separate HTTPS hosts (api, www and content),
        // this server gives one plain-HTTP loopback address for all three, so every Dropbox
        // request reaches this same server and is told apart only by its path.
        return baseUrl;
    }

    /** Stands for https://www.dropbox.com (scheme and host only): the sign-in page. */
    public String dropboxWwwUrl() {
        return baseUrl;
    }

    /** Stands for https://content.dropboxapi.com (scheme and host only). */
    public String dropboxContentUrl() {
        return baseUrl;
    }

    /** URL of a file of the media folder, e.g. mediaUrl("tone-a.wav"). */
    public String mediaUrl(String path) {
        return baseUrl + "/media/" + path;
    }

    public DropboxApi dropbox() {
        return dropbox;
    }

    /** "METHOD /path" of each request so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** While false, /script.js answers 503 (the script server is down). */
    public void setScriptAvailable(boolean available) {
        scriptAvailable = available;
    }

    /** Points the app's settings at this server. */
    public ReplacementServer applySystemProperties() {
        System.setProperty(SCRIPT_URL, scriptUrl());
        System.setProperty(ADCONFIG_URL, adConfigUrl());
        System.setProperty(DROPBOX_API_URL, dropboxApiUrl());
        System.setProperty(DROPBOX_WWW_URL, dropboxWwwUrl());
        System.setProperty(DROPBOX_CONTENT_URL, dropboxContentUrl());
        return this;
    }

    public static void clearSystemProperties() {
        System.clearProperty(SCRIPT_URL);
        System.clearProperty(ADCONFIG_URL);
        System.clearProperty(DROPBOX_API_URL);
        System.clearProperty(DROPBOX_WWW_URL);
        System.clearProperty(DROPBOX_CONTENT_URL);
    }

    /** The script as served: script.js with its base URL and the compiled templates filled in. */
    public String scriptText() throws IOException {
        String script = new String(Files.readAllBytes(new File(dataDir, "script.js").toPath()), StandardCharsets.UTF_8);
        return script.replace("\"__SERVER__\"", JSONObject.quote(baseUrl))
                .replace("{/*__TEMPLATES__*/}", new JSONObject((Map<?, ?>) VvTemplate.allBase64()).toString());
    }

    private void script(HttpExchange ex) throws IOException {
        if (!scriptAvailable) {
            send(ex, 503, "text/plain", "Script server unavailable");
            return;
        }
        send(ex, 200, "application/javascript", scriptText());
    }

    private void media(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/media/".length());
        File file = new File(mediaDir, path);
        // only files inside the media folder
        if (path.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        sendFile(ex, file);
    }

    // ---- HTTP helpers (also used by DropboxApi) ----

    private interface Handler {
        void handle(HttpExchange ex) throws IOException;
    }

    private void route(String path, Handler handler) {
        http.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
                try {
                    handler.handle(ex);
                } catch (RuntimeException | IOException e) {
                    try {
                        send(ex, 500, "text/plain", String.valueOf(e));
                    } catch (IOException | RuntimeException ignored) {
                        // the answer had already begun
                    }
                } finally {
                    ex.close();
                }
            }
        });
    }

    String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** A file, whole or the single byte range the Range header asks for. */
    void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(ex, 416, "text/plain", "");
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        long count = to - from + 1;
        ex.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || count == 0 ? -1 : count);
        if (head || count == 0) return;
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) break;
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (n.endsWith(".ts")) return "video/mp2t";
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }

    /** Manual runs: serves the data folder (first argument, else defaultDataDir()) until stopped. */
    public static void main(String[] args) throws Exception {
        ReplacementServer server = start(args.length > 0 ? new File(args[0]) : defaultDataDir());
        System.out.println("Replacement server at " + server.baseUrl());
        System.out.println("  -D" + SCRIPT_URL + "=" + server.scriptUrl());
        System.out.println("  -D" + ADCONFIG_URL + "=" + server.adConfigUrl());
        System.out.println("  -D" + DROPBOX_API_URL + "=" + server.dropboxApiUrl());
        System.out.println("  -D" + DROPBOX_WWW_URL + "=" + server.dropboxWwwUrl());
        System.out.println("  -D" + DROPBOX_CONTENT_URL + "=" + server.dropboxContentUrl());
        Thread.currentThread().join();
    }
}
