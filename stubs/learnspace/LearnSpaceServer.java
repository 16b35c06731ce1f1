// Stand-in for the learning-space course platform (can't be had): a small HTTP server on 127.0.0.1 that serves
// files from a folder given to it (with Range requests, as the segment and file downloaders ask) and does the real
// work of the platform endpoints the app calls (added per endpoint in handle()).
package learnspace;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Map;
import java.util.HashMap;
import java.util.Base64;
import java.nio.charset.StandardCharsets;
import java.net.URISyntaxException;
import java.net.URI;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LearnSpaceServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final File root;
    private final HttpServer server;
    private final CoursePlatform platform;
    private final ScormRecords scorm = new ScormRecords();

    /** Serves {@code root} on 127.0.0.1, port 0 = a free one. */
    public LearnSpaceServer(File root, int port) throws IOException {
        this.root = root;
        platform = new CoursePlatform(root);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Serves a folder for a run of the app: {@code learnspace.LearnSpaceServer <folder> <port>}, until killed. */
    public static void main(String[] args) throws IOException {
        LearnSpaceServer server = new LearnSpaceServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("[learnspace] " + server.baseUrl() + " serves " + new File(args[0]).getAbsolutePath());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The course platform's endpoints (self-test, forum, learning records, log and file upload) and their data. */
    public CoursePlatform platform() {
        return platform;
    }

    /** The video learn-record and learn-time endpoints (/u/scorm/...) and what was posted to them. */
    public ScormRecords scorm() {
        return scorm;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (ex.getRequestURI().getPath().equals("/media/servers")) {
                serveServerList(ex);
            } else if (ex.getRequestURI().getPath().contains("/u/scorm/") && scorm.handle(ex)) {
                return;
            } else if (ex.getRequestURI().getPath().startsWith("/api/")) {
                cloudStorage(ex);
            } else if (!platform.handle(ex)) {
                serveFile(ex);
            }
        } finally {
            ex.close();
        }
    }

    /**
     * Segment players' server-list query ({@code ?path=<manifest or segment path>}): names this server as the one
     * CDN base that holds the path, {@code {"servers":["<baseUrl>/"]}}; 404 when it holds no such file.
     */
    private void serveServerList(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        Matcher m = Pattern.compile("(?:^|&)path=([^&]*)").matcher(query == null ? "" : query);
        File file = m.find() ? new File(root, URLDecoder.decode(m.group(1), "UTF-8")) : null;
        if (file == null || !file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = ("{\"servers\":[\"" + baseUrl() + "/\"]}").getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
        File file = new File(root, path);
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (m.matches()) {
                if (!m.group(1).isEmpty()) start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) end = Math.min(Long.parseLong(m.group(2)), length - 1);
                if (start >= length) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = end - start + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[64 * 1024];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) break;
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    // ---- cloud storage (the split-screen course's disk): files of a user's disk are the files under root ----

    /**
     * {@code GET /api/downloadbyte?token=user/site&path=P} and {@code /api/downloadFile?token=..&metaId=..&dirId=..&path=P}
     * send the file P; {@code POST /api/play/video/uri} (form path, header token) and
     * {@code /api/play/convertvideo/uri} (form metaId, dirId, path) answer the play address of P as
     * {@code {"videoURL": url, "aliyunPlayURI": base64 of {"SD","LD","HD"}}}. No token, or no such file: 404 / 401.
     */
    private void cloudStorage(HttpExchange ex) throws IOException {
        String route = ex.getRequestURI().getPath();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            query.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        }
        String token = query.containsKey("token") ? query.get("token") : ex.getRequestHeaders().getFirst("token");
        if (token == null || token.isEmpty() || !token.contains("/")) {
            ex.sendResponseHeaders(401, -1);
            return;
        }
        String path = query.get("path");
        File file = path == null ? null : new File(root, path);
        if (file == null || !file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body;
        if (route.equals("/api/downloadbyte") || route.equals("/api/downloadFile")) {
            body = readAll(new java.io.FileInputStream(file));
        } else if (route.equals("/api/play/video/uri") || route.equals("/api/play/convertvideo/uri")) {
            String url;
            try {
                url = baseUrl() + new URI(null, null, file.getCanonicalPath().substring(root.getCanonicalPath().length())
                        .replace(File.separatorChar, '/'), null).toASCIIString();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            String qualities = "{\"SD\":\"" + url + "\",\"LD\":\"" + url + "\",\"HD\":\"" + url + "\"}";
            body = ("{\"videoURL\":\"" + url + "\",\"aliyunPlayURI\":\""
                    + Base64.getEncoder().encodeToString(qualities.getBytes(StandardCharsets.UTF_8)) + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
        } else {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
