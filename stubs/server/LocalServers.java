/*
 * A local stand-in for the project's web services, which can't be had here. One HTTPS server on
 * port 443 of the loopback address answers, by the request's host name:
 *  - content service (api.service.example, and api.example for the delete call):
 *    /webservice/getSystemCurrentTimeWithSDK.htm, getAROWithSDK.htm, getAROByLinkWithSDK.htm,
 *    saveDeviceAROWithSDK.htm, deleteAROWithSDK.htm, and the content files under /files/;
 *  - version service (version-server.example): /version/apps/sample/sample_version.json;
 *  - stamp service (api.provider.example): /api/getToken and /api/getStamp/token/<t>/stamp_url/<q>.
 * The licence service (sdk-api.example) is not served: its request always fails.
 * Each answer is computed from the request and data/aros.json (AROs, their markers, an optional
 * scanLimit per ARO, the version); scan counts, the device AROs and the issued tokens are kept in
 * memory. The hosts file beside this file maps those host names to 127.0.0.1 for a JVM.
 *
 * Run alone (as root, from the project root; JDK 11 or later):
 *   keytool -genkeypair -alias local -keyalg RSA -keystore /tmp/ls.jks -storepass changeit
 *     -keypass changeit -dname CN=local -validity 3650
 *     -ext SAN=dns:api.service.example,dns:api.example,dns:version-server.example,dns:api.provider.example
 *   java stubs/server/LocalServers.java /tmp/ls.jks changeit
 * and start clients with -Djdk.net.hosts.file=stubs/server/hosts -Djavax.net.ssl.trustStore=/tmp/ls.jks
 * -Djavax.net.ssl.trustStorePassword=changeit (or curl -k --resolve api.service.example:443:127.0.0.1).
 * From a test: LocalServers.start(keystore, password) starts it once per JVM; reset() forgets the
 * scan counts, device AROs and tokens; deviceAros(deviceId) tells which AROs a device has saved.
 * The class has no package (so the source launcher runs it as it is): code in a package reaches it
 * by reflection, e.g. Class.forName("LocalServers").getMethod("reset").invoke(null).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Every request goes through one handler that picks a service by host name. Each answer re-reads
 * data/aros.json, so edits to that file apply from the next request on. Scan counts, device AROs
 * and tokens live in the shared maps below and persist until reset().
 */
public class LocalServers {
    /**
     * The system property under this name marks the server as running and holds the keystore path;
     * it is also the prefix of the shared maps' property names, e.g. local.servers.started.scans.
     */
    static final String STARTED = "local.servers.started";
    static final String JSON = "application/json; charset=UTF-8", HTML = "text/html; charset=UTF-8";
    /**
     * The source launcher sets jdk.launcher.sourcefile to the path given on its command line, so
     * the data folder is found beside that file; loaded any other way, the relative default
     * assumes the working directory is the project root.
     */
    static final String SOURCE = System.getProperty("jdk.launcher.sourcefile", "");
    static final Path DATA = Paths.get(SOURCE.endsWith("LocalServers.java") ? SOURCE
            : "stubs/server/LocalServers.java").resolveSibling("data");
    /**
     * Group 1 is the token and group 2 everything after stamp_url/, slashes included, e.g.
     * /api/getStamp/token/ab12/stamp_url/x/y gives ab12 and x/y.
     */
    static final Pattern STAMP = Pattern.compile("/api/getStamp/token/([^/]+)/stamp_url/(.*)");

    // Kept in the system properties, so that every class loader (Robolectric may load this class
    // more than once) sees the state of the one running server.
    static final Map<String, Integer> scans = shared("scans");
    /**
     * Maps a device id to the ids of the AROs it saved; the values are concurrent key sets that
     * content adds to and removes from in place.
     */
    static final Map<String, Set<String>> deviceAros = shared("deviceAros");
    /**
     * Only the keys count: a token is valid while it is present, and the value is always true.
     */
    static final Map<String, Boolean> tokens = shared("tokens");

    @SuppressWarnings("unchecked")
    static <T> T shared(String name) {
        // The first caller under any class loader creates the map, and later callers get the same
        // instance; the cast is unchecked, so each field's declared type is taken on trust.
        return (T) System.getProperties().computeIfAbsent(STARTED + "." + name, k -> new ConcurrentHashMap<>());
    }

    public static void main(String[] args) throws Exception {
        // With no arguments it uses target/local-servers.jks with the password changeit.
        start(args.length > 0 ? args[0] : "target/local-servers.jks", args.length > 1 ? args[1] : "changeit");
        System.out.println("Local servers: https on port 443, data in " + DATA.toAbsolutePath());
    }

    /** Starts the server unless this JVM already runs it. */
    public static synchronized void start(String keystore, String password) throws Exception {
        // The property is set only after server.start() returns, so a start that throws leaves it
        // unset and a later call tries again.
        if (System.getProperty(STARTED) != null) {
            return;
        }
        char[] pass = password.toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The one password opens both the keystore and its key, so it must match keytool's
        // -storepass and -keypass.
        keys.init(KeyStore.getInstance(new File(keystore), pass), pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and a null random mean the defaults; clients need no certificate.
        tls.init(keys.getKeyManagers(), null, null);
        // Port 443 is privileged on most systems, hence running as root; backlog 0 leaves the
        // queue length to the system.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", LocalServers::handle);
        server.start();
        System.setProperty(STARTED, keystore);
    }

    /**
     * Clears the maps in place, so every class loader's view empties too; the server keeps running
     * and the data file is untouched.
     */
    public static void reset() {
        scans.clear();
        deviceAros.clear();
        tokens.clear();
    }

    public static Set<String> deviceAros(String deviceId) {
        // The set returned is live and later saves or deletes show in it; an unknown device gets
        // the empty immutable set.
        return deviceAros.getOrDefault(deviceId, Collections.emptySet());
    }

    static void handle(HttpExchange ex) throws IOException {
        // String.valueOf turns a missing Host header into "null", which matches no service and
        // gets a 404; the port is stripped, so api.example:443 becomes api.example.
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        try {
            if (host.equals("api.service.example") || host.equals("api.example")) {
                content(ex, host, path, query(ex.getRequestURI().getRawQuery()));
            } else if (host.equals("version-server.example") && path.equals("/version/apps/sample/sample_version.json")) {
                // The version entry of aros.json is sent back re-serialised, whatever shape it
                // has.
                send(ex, 200, JSON, json(data().get("version")));
            } else if (host.equals("api.provider.example")) {
                stamp(ex, path, query(ex.getRequestURI().getRawQuery()));
            } else {
                send(ex, 404, HTML, page("Not found", "No service at " + host + path));
            }
        } catch (RuntimeException | IOException e) {
            // Runtime failures, such as a cast error from a badly shaped aros.json, are logged and
            // answered with a 500 page.
            e.printStackTrace();
            send(ex, 500, HTML, page("Server error", String.valueOf(e)));
        }
    }

    static void content(HttpExchange ex, String host, String path, Map<String, String> q) throws IOException {
        // Missing parameters become "", which matches no ARO id unless the data holds one.
        String aroId = q.getOrDefault("aroId", ""), device = q.getOrDefault("deviceId", "");
        if (path.startsWith("/files/") && host.equals("api.service.example")) {
            // substring(7) drops "/files/"; normalize() plus the startsWith check keeps lookups
            // inside data/files, e.g. /files/../aros.json normalises to data/aros.json and gets a
            // 404.
            Path files = DATA.resolve("files"), file = files.resolve(path.substring(7)).normalize();
            if (file.startsWith(files) && Files.isRegularFile(file)) {
                // The type is guessed from the file extension; unknown extensions are sent as
                // application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.toString());
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
            } else {
                send(ex, 404, HTML, page("Not found", "No file " + path));
            }
            return;
        }
        switch (path) {
            case "/webservice/getSystemCurrentTimeWithSDK.htm":
                // Server local time with no zone.
                String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                send(ex, 200, JSON, answer(1, "", obj("time", now)));
                return;
            case "/webservice/getAROWithSDK.htm":
            case "/webservice/getAROByLinkWithSDK.htm":
                // True only for getAROWithSDK, which must match the markerId as well; the link
                // form finds an ARO by aroId or parentId alone.
                boolean scan = path.contains("getAROWith");
                Map<String, Object> aro = find(aroId, scan ? q.getOrDefault("markerId", "") : null);
                if (aro == null) {
                    // Service errors still use HTTP 200 and carry the outcome in result_code: 1
                    // for success, 404 for not found, 302 for a reached limit.
                    send(ex, 200, JSON, answer(404, "No ARO " + aroId + (scan ? " for marker " + q.get("markerId") : ""), null));
                } else if (scan && aro.get("scanLimit") != null
                        && scans.merge(aroId, 1, Integer::sum) > ((Number) aro.get("scanLimit")).intValue()) {
                    // Reached only for a found ARO with a scanLimit, whose count merge() raises
                    // before comparing: with scanLimit 2 the first two scans pass and the third
                    // gets 302. Counts are per aroId across all markers and devices.
                    send(ex, 200, JSON, answer(302, "The scan limit of ARO " + aroId + " is reached", null));
                } else {
                    send(ex, 200, JSON, answer(1, "", obj("aro_info", aro.get("aro_info"))));
                }
                return;
            case "/webservice/saveDeviceAROWithSDK.htm":
                if (find(aroId, null) == null) {
                    send(ex, 200, JSON, answer(404, "No ARO " + aroId, null));
                } else {
                    // Saving the same ARO twice keeps one entry; the reply lists every ARO of the
                    // device in set order.
                    deviceAros.computeIfAbsent(device, k -> ConcurrentHashMap.newKeySet()).add(aroId);
                    send(ex, 200, JSON, answer(1, "", obj("aroIds", new ArrayList<>(deviceAros(device)))));
                }
                return;
            case "/webservice/deleteAROWithSDK.htm":
                // For a device with nothing saved, remove on the empty set gives false, so the
                // reply is 404 with an empty aroIds list.
                boolean removed = deviceAros(device).remove(aroId);
                send(ex, 200, JSON, answer(removed ? 1 : 404, removed ? "" : "Device " + device + " has no ARO " + aroId,
                        obj("aroIds", new ArrayList<>(deviceAros(device)))));
                return;
            default:
                // An unknown path gets 404 as both the HTTP status and the result_code.
                send(ex, 404, JSON, answer(404, "No service " + path, null));
        }
    }

    /** The data entry whose aro_info has this aroId (or, with no marker asked, this parentId) and the marker asked. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> find(String aroId, String markerId) throws IOException {
        // Each call parses aros.json afresh.
        for (Object o : (List<Object>) data().get("aros")) {
            Map<String, Object> entry = (Map<String, Object>) o, info = (Map<String, Object>) entry.get("aro_info");
            // && binds tighter than ||, so a parentId match counts only when no marker is asked,
            // i.e. for the link lookup.
            boolean idMatches = aroId.equals(info.get("aroId")) || markerId == null && aroId.equals(info.get("parentId"));
            // The first match in file order wins.
            if (idMatches && (markerId == null || markerId.equals(entry.get("markerId")))) {
                return entry;
            }
        }
        return null;
    }

    static void stamp(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        Matcher m = STAMP.matcher(path);
        if (path.equals("/api/getToken")) {
            // 32 hex characters, with no dashes.
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, true);
            // The end_user_uuid is new on each call and is not stored.
            send(ex, 200, JSON, json(obj("token", token, "end_user_uuid", UUID.randomUUID().toString())));
        } else if (m.matches() && tokens.containsKey(m.group(1))) {
            String user = q.getOrDefault("end_user_uuid", "");
            send(ex, 200, HTML, page("Stamp", "Stamp " + m.group(2) + " is yours" + (user.isEmpty() ? "" : ", " + user) + "."));
        } else if (m.matches()) {
            // A well-formed stamp path with an unknown token gets 403, not 404.
            send(ex, 403, HTML, page("Forbidden", "Token " + m.group(1) + " was not issued here."));
        } else {
            send(ex, 404, HTML, page("Not found", "No service " + path));
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> data() throws IOException {
        // Only the first JSON value in the file is read; anything after it is ignored.
        return (Map<String, Object>) new Json(new String(Files.readAllBytes(DATA.resolve("aros.json")), UTF_8)).value();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        // A null query gives no parameters; pairs with no '=' or an empty name are dropped, and a
        // repeated name keeps its last value.
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return q;
    }

    static String answer(int code, String message, Object resultData) {
        // The LinkedHashMap keeps result_code, result_message and result_data in that order.
        Map<String, Object> a = obj("result_code", code, "result_message", message);
        if (resultData != null) {
            a.put("result_data", resultData);
        }
        return json(a);
    }

    /**
     * Arguments alternate String key and value; an odd count throws ArrayIndexOutOfBoundsException
     * on the last key.
     */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static String page(String title, String text) {
        // Only the text is escaped; the title goes in as is, and every caller here passes a fixed
        // title.
        String t = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + t + "</p></body></html>";
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        // Logs each request with its status to standard output.
        System.out.println("LocalServers: " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                + ex.getRequestURI().getPath() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpExchange there is no body; closing the stream in the try block
        // completes the exchange.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Keys go through json() too, so String keys are quoted; numbers, booleans and null are
     * written by String.valueOf.
     */
    static String json(Object o) {
        if (o instanceof Map) {
            return ((Map<?, ?>) o).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        }
        if (o instanceof List) {
            return ((List<?>) o).stream().map(LocalServers::json).collect(Collectors.joining(",", "[", "]"));
        }
        if (!(o instanceof String)) {
            return String.valueOf(o);
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : ((String) o).toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    /** A small JSON reader: objects become LinkedHashMaps, arrays ArrayLists, numbers BigDecimals. */
    static final class Json {
        final String s;
        /**
         * Cursor into s: each value() call starts at or before a value and leaves i just past it.
         */
        int i;

        Json(String s) {
            this.s = s;
        }

        /**
         * The first non-blank character picks the kind: object, array, string or a bare word.
         */
        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                // next() steps past '{' and skips blanks; an immediate '}' is consumed by the i++
                // in the else branch.
                if (next() != '}') {
                    // The loop continues while the character after a member is a comma; the i++ in
                    // the test also consumes the closing '}'.
                    do {
                        String key = (String) value();
                        skip();
                        // The colon is stepped over without being checked.
                        i++; // ':'
                        m.put(key, value());
                        skip();
                    } while (s.charAt(i++) == ',');
                } else {
                    i++;
                }
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                // Same scheme as objects: the closing ']' is consumed by the loop test or by the
                // i++ below.
                if (next() != ']') {
                    do {
                        l.add(value());
                        skip();
                    } while (s.charAt(i++) == ',');
                } else {
                    i++;
                }
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                for (char d; (d = s.charAt(i++)) != '"'; ) {
                    if (d != '\\') {
                        b.append(d);
                    } else if ((d = s.charAt(i++)) == 'u') {
                        b.append((char) Integer.parseInt(s.substring(i, i += 4), 16));
                    } else {
                        // b, f, n, r and t map to their control characters; any other escaped
                        // character, such as a quote, backslash or slash, is kept as it is.
                        int e = "bfnrt".indexOf(d);
                        b.append(e < 0 ? d : "\b\f\n\r\t".charAt(e));
                    }
                }
                return b.toString();
            }
            // A bare word runs to the next delimiter or blank: null, true and false are
            // recognised, and anything else is parsed as a BigDecimal, which is why scanLimit is
            // read through Number.
            int start = i;
            while (i < s.length() && ",:]} \t\r\n".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(start, i);
            return word.equals("null") ? null : word.equals("true") || word.equals("false") ? Boolean.valueOf(word)
                    : new BigDecimal(word);
        }

        /**
         * Moves past the current character and skips blanks, returning the next character without
         * consuming it.
         */
        char next() {
            i++;
            skip();
            return s.charAt(i);
        }

        void skip() {
            // Stops at the end of the input, so trailing blanks never push i past s.length().
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }
}
