// Stand-in for the app's update server (the update host can't be had): on 127.0.0.1 it answers the update check
// (GET or POST /cms/<appCode>Android/index.htm) with the version file it is given and serves the package file.
package learnspace;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class UpdateServer {
    private final File versionFile;
    private final File apkFile;
    private final HttpServer server;

    /**
     * versionFile: the answer of the check, e.g. {"versionCode":2,"versionName":"1.1","apkUrl":"<baseUrl>/app.apk",
     * "content":"..."}, read at each request; apkFile: served as /app.apk. Port 0 = a free one.
     */
    public UpdateServer(File versionFile, File apkFile, int port) throws IOException {
        this.versionFile = versionFile;
        this.apkFile = apkFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** For a run of the app: {@code learnspace.UpdateServer <version file> <apk file> <port>}, until killed. */
    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(new File(args[0]), new File(args[1]), Integer.parseInt(args[2]));
        System.out.println("[update] " + server.checkUrl() + " answers " + new File(args[0]).getAbsolutePath());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The update-check address with "%s" for the app code (the kit's "updateUrl" setting). */
    public String checkUrl() {
        return baseUrl() + "/cms/%sAndroid/index.htm";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        File file = null;
        String type = "application/octet-stream";
        if (path.matches("/cms/[^/]+Android/index\\.htm")) {
            file = versionFile;
            type = "application/json; charset=utf-8";
        } else if (path.equals("/app.apk")) {
            file = apkFile;
            type = "application/vnd.android.package-archive";
        }
        ex.getRequestBody().readAllBytes();
        if (file == null || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
