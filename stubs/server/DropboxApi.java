// Stands in for the Dropbox API v2 (www.dropbox.com/oauth2/authorize, api.dropboxapi.com/oauth2/token,
// /2/files/list_folder, /2/files/get_temporary_link) over a local folder, for the calls
// dropbox.client.DropboxClient makes. Part of the replacement server (server.ReplacementServer).
// Errors have Dropbox's shapes: 400 for a bad request or grant, 401 for a missing or unknown token,
// 409 with error_summary "path/not_found/..." for an endpoint error.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DropboxApi {

    /** The app key and secret dropbox.client.DropboxClient sends. */
    public static final String DEFAULT_APP_KEY = "YOUR_DROPBOX_APP_KEY";
    public static final String DEFAULT_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    private final ReplacementServer server;
    private final File root;
    private final String appKey;
    private final String appSecret;
    private final SecureRandom random = new SecureRandom();
    /** authorization code -> the redirect_uri it was issued for; a code is used once */
    private final Map<String, String> codes = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final List<String> tokens = Collections.synchronizedList(new ArrayList<String>());
    /** temporary link id -> file */
    private final Map<String, File> links = Collections.synchronizedMap(new LinkedHashMap<String, File>());

    DropboxApi(ReplacementServer server, File root, String appKey, String appSecret) {
        this.server = server;
        this.root = root;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /** The folder that stands for the account's files. */
    public File root() {
        return root;
    }

    /** A code as oauth2/authorize gives one, for tests that skip the page. */
    public String newAuthorizationCode(String redirectUri) {
        String code = randomId();
        codes.put(code, redirectUri);
        return code;
    }

    /** A valid access token, for tests that skip sign-in. */
    public String newAccessToken() {
        String token = "sl." + randomId();
        tokens.add(token);
        return token;
    }

    /** Revokes every token (as signing out on dropbox.com would). */
    public void revokeTokens() {
        tokens.clear();
    }

    // GET /oauth2/authorize?client_id&response_type=code&redirect_uri[&state]: the user agrees at once,
    // so it redirects to redirect_uri with a fresh code.
    void authorize(HttpExchange ex) throws IOException {
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        String redirectUri = q.get("redirect_uri");
        if (!appKey.equals(q.get("client_id"))) {
            server.send(ex, 400, "text/plain", "Invalid client_id");
            return;
        }
        // Any non-empty redirect_uri is accepted here, while Dropbox takes only the redirect URIs
        // registered for the app.
        if (!"code".equals(q.get("response_type")) || redirectUri == null || redirectUri.isEmpty()) {
            server.send(ex, 400, "text/plain", "Invalid response_type or redirect_uri");
            return;
        }
        String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code="
                + newAuthorizationCode(redirectUri)
                + (q.containsKey("state") ? "&state=" + URLEncoder.encode(q.get("state"), "UTF-8") : "");
        ex.getResponseHeaders().set("Location", location);
        server.send(ex, 302, "text/plain", "Redirecting to " + location);
    }

    // POST /oauth2/token (form code, grant_type=authorization_code, redirect_uri; Basic app key:secret)
    void token(HttpExchange ex) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (appKey + ":" + appSecret).getBytes(StandardCharsets.ISO_8859_1));
        // Only HTTP Basic credentials are checked here, while Dropbox also accepts client_id and
        // client_secret as form fields.
        if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            sendError(ex, 401, "invalid_client", "Invalid client credentials");
            return;
        }
        Map<String, String> form = parseForm(server.body(ex));
        if (!"authorization_code".equals(form.get("grant_type"))) {
            sendError(ex, 400, "unsupported_grant_type", "grant_type must be authorization_code");
            return;
        }
        String code = form.get("code");
        // Codes here stay valid until they are used, while Dropbox's authorization codes also
        // expire after a short time.
        String redirectUri = code == null ? null : codes.remove(code);
        if (redirectUri == null || !redirectUri.equals(form.get("redirect_uri"))) {
            sendError(ex, 400, "invalid_grant", "code doesn't exist or has expired");
            return;
        }
        // Tokens issued here never expire. No expires_in or refresh token is given, even when
        // token_access_type=offline was asked for, unlike Dropbox's short-lived tokens.
        JSONObject answer = obj("access_token", newAccessToken(), "token_type", "bearer",
                "account_id", "dbid:replacement-server", "uid", "1");
        server.send(ex, 200, "application/json", answer.toString());
    }

    // POST /2/files/list_folder {"path": ""|"/folder"}
    void listFolder(HttpExchange ex) throws IOException {
        JSONObject args = authorizedArgs(ex);
        if (args == null) return;
        File folder = resolve(args.optString("path"));
        if (folder == null || !folder.exists()) {
            sendPathError(ex, "not_found");
            return;
        }
        if (!folder.isDirectory()) {
            sendPathError(ex, "not_folder");
            return;
        }
        List<File> files = new ArrayList<>();
        File[] list = folder.listFiles();
        if (list != null) Collections.addAll(files, list);
        Collections.sort(files);
        JSONArray entries = new JSONArray();
        for (File f : files) entries.put(metadata(f));
        // All entries come in one answer, and the recursive and limit arguments are ignored.
        // Dropbox pages large folders through list_folder/continue with the cursor and can list
        // recursively.
        JSONObject answer = obj("entries", entries, "cursor", "cursor-" + randomId(), "has_more", false);
        server.send(ex, 200, "application/json", answer.toString());
    }

    // POST /2/files/get_temporary_link {"path": "/folder/file"}: a link to the file on this server
    void getTemporaryLink(HttpExchange ex) throws IOException {
        JSONObject args = authorizedArgs(ex);
        if (args == null) return;
        File file = resolve(args.optString("path"));
        if (file == null || !file.exists()) {
            sendPathError(ex, "not_found");
            return;
        }
        if (!file.isFile()) {
            sendPathError(ex, "not_file");
            return;
        }
        String id = randomId();
        // Links stay in this map for the server's whole run, while Dropbox's temporary links
        // expire after a few hours.
        links.put(id, file);
        JSONObject answer = obj("metadata", metadata(file), "link", server.baseUrl() + "/dropbox/link/" + id + "/"
                + URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20"));
        server.send(ex, 200, "application/json", answer.toString());
    }

    // GET /dropbox/link/<id>/<name>: the file a temporary link names
    void download(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        File file = parts.length > 3 ? links.get(parts[3]) : null;
        if (file == null || !file.isFile()) {
            server.send(ex, 404, "text/plain", "Not found");
            return;
        }
        server.sendFile(ex, file);
    }

    /** The request's JSON arguments when its Bearer token is valid; else answers 401/400 and gives null. */
    private JSONObject authorizedArgs(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            JSONObject answer = obj("error_summary", "invalid_access_token/",
                    "error", obj(".tag", "invalid_access_token"));
            server.send(ex, 401, "application/json", answer.toString());
            return null;
        }
        String body = server.body(ex);
        try {
            return new JSONObject(body.isEmpty() ? "{}" : body);
        } catch (JSONException e) {
            server.send(ex, 400, "text/plain", "Error in call to API function: request body: could not decode input as JSON");
            return null;
        }
    }

    /** "" is the root; other paths start with "/" and are compared without case; "id:..." is an entry's id. */
    private File resolve(String path) {
        if (path.startsWith("id:")) {
            try {
                path = new String(Base64.getUrlDecoder().decode(path.substring(3)), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        if (path.isEmpty()) return root;
        if (!path.startsWith("/")) return null;
        File current = root;
        for (String part : path.substring(1).split("/")) {
            if (part.isEmpty() || part.equals(".") || part.equals("..")) return null;
            File match = null;
            File[] children = current.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.getName().equalsIgnoreCase(part)) match = child;
                }
            }
            if (match == null) return null;
            current = match;
        }
        return current;
    }

    private JSONObject metadata(File f) {
        String display = displayPath(f);
        JSONObject m = new JSONObject();
        put(m, ".tag", f.isDirectory() ? "folder" : "file");
        put(m, "name", f.getName());
        put(m, "path_lower", display.toLowerCase(Locale.ROOT));
        put(m, "path_display", display);
        // The id is derived from the lower-cased path, so it changes when an entry is renamed or
        // moved, while a Dropbox id stays with the entry.
        put(m, "id", "id:" + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(display.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)));
        // Files get only tag, name, paths, id and size. Dropbox's file metadata also carries rev,
        // client and server modification times and content_hash.
        if (f.isFile()) put(m, "size", f.length());
        return m;
    }

    private String displayPath(File f) {
        String rootPath = root.getAbsoluteFile().toPath().normalize().toString();
        String path = f.getAbsoluteFile().toPath().normalize().toString();
        return path.substring(rootPath.length()).replace(File.separatorChar, '/');
    }

    private void sendPathError(HttpExchange ex, String tag) throws IOException {
        JSONObject answer = obj("error_summary", "path/" + tag + "/",
                "error", obj(".tag", "path", "path", obj(".tag", tag)));
        server.send(ex, 409, "application/json", answer.toString());
    }

    private void sendError(HttpExchange ex, int status, String error, String description) throws IOException {
        JSONObject answer = obj("error", error, "error_description", description);
        server.send(ex, status, "application/json", answer.toString());
    }

    /** A JSON object of the given keys and values, in turn. */
    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    private String randomId() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
