// Stand-in for the app's backend server: serves sync_file and the data zip it names, built on
// request from the files in stubs/backend/data, on 127.0.0.1 and a free port.
package app.garvovex.tarmac.io.garvovex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer {

    public static final File DATA_DIR = new File("stubs/backend/data");

    private final HttpServer mServer;
    private final File mDataDir;

    public BackendServer(File dataDir) throws IOException {
        mDataDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/api/sync_file", this::syncFile);
        mServer.createContext("/files/db.zip", this::zip);
        mServer.start();
    }

    /** The base URL the app's RestClient takes from its "api.base.url" setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private void syncFile(HttpExchange exchange) throws IOException {
        long newest = 0;
        for (File file : files()) {
            newest = Math.max(newest, file.lastModified());
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String zipUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/files/db.zip";
        String json = "{\"lastUpdated\": \"" + format.format(new Date(newest)) + "\", \"path\": \"" + zipUrl + "\"}";
        send(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void zip(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String root = mDataDir.getAbsolutePath() + File.separator;
            for (File file : files()) {
                zip.putNextEntry(new ZipEntry(file.getAbsolutePath().substring(root.length()).replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        send(exchange, "application/zip", bytes.toByteArray());
    }

    /** The JSON files at the data folder's root and the images below it. */
    private List<File> files() {
        List<File> files = new ArrayList<>();
        collect(mDataDir, files);
        return files;
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else {
                files.add(child);
            }
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
