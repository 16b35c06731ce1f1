// Stand-in for the app's update server (the software-distribution host can't be had): a small HTTP server on
// 127.0.0.1 that answers the main frame kit's update check from a version file it is given and serves the package.
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * {@code POST /cms/<appCode>Android/index.htm} answers {versionCode, versionName, content, force, apkUrl} from the
 * version file (JSON: appCode, versionCode, versionName, content, force, apk = package file beside it); an appCode
 * other than the file's gets 404. {@code GET /apk/<name>} serves the package. The file is read at each request.
 */
public class UpdateServer {
    private static final Pattern CHECK = Pattern.compile("/cms/(.+)Android/index\\.htm");

    private final File versionFile;
    private final HttpServer server;

    /** Answers from {@code versionFile} on 127.0.0.1, port 0 = a free one. */
    public UpdateServer(File versionFile, int port) throws IOException {
        this.versionFile = versionFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** For a run of the app: {@code updateserver.UpdateServer <version file> <port>}, until killed. */
    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("[update] " + server.baseUrl() + " answers from " + new File(args[0]).getAbsolutePath());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The update URL pattern of the kit's setting (%s = appCode) for this server. */
    public String updateUrl() {
        return baseUrl() + "/cms/%sAndroid/index.htm";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher check = CHECK.matcher(path);
            if (check.matches()) {
                answer(ex, check.group(1));
            } else if (path.startsWith("/apk/")) {
                servePackage(ex, path.substring("/apk/".length()));
            } else {
                send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            send(ex, 500, ("bad version file: " + e.getMessage()).getBytes(StandardCharsets.UTF_8), "text/plain");
        } finally {
            ex.close();
        }
    }

    private JsonObject version() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static String text(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    private void answer(HttpExchange ex, String appCode) throws IOException {
        drain(ex.getRequestBody());
        JsonObject version = version();
        if (!appCode.equals(text(version, "appCode", appCode))) {
            send(ex, 404, ("no app " + appCode).getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        JsonObject ret = new JsonObject();
        ret.addProperty("versionCode", Integer.parseInt(text(version, "versionCode", "0")));
        ret.addProperty("versionName", text(version, "versionName", ""));
        ret.addProperty("content", text(version, "content", ""));
        ret.addProperty("force", Boolean.parseBoolean(text(version, "force", "false")));
        String apk = text(version, "apk", "");
        ret.addProperty("apkUrl", apk.isEmpty() ? "" : baseUrl() + "/apk/" + new File(apk).getName());
        send(ex, 200, ret.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private void servePackage(HttpExchange ex, String name) throws IOException {
        String apk = text(version(), "apk", "");
        File file = new File(versionFile.getAbsoluteFile().getParentFile(), apk);
        if (apk.isEmpty() || !file.getName().equals(name) || !file.isFile()) {
            send(ex, 404, ("no package " + name).getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, file.length());
        try (InputStream in = new FileInputStream(file); OutputStream out = ex.getResponseBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buf = new byte[1024];
        while (in.read(buf) > 0) {
            // the check's form fields are not needed to answer
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
