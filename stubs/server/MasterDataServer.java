// Replacement for the master data server (https://api.example/getMasterData, read by
// app.ui.MasterDataSync): a JDK HTTP server on 127.0.0.1 that answers GET /getMasterData with the
// JSON in dataFile (path relative to the working directory, the project root), gzipped when the
// request's Accept-Encoding allows it. A missing data file answers 404.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.GZIPOutputStream;

public final class MasterDataServer {
    public static final String URL_PROPERTY = "iidxviewer.masterDataUrl";
    /** The file served; a test may point it at other data. */
    public static volatile String dataFile = "stubs/server/master_data.json";
    private static HttpServer server;

    private MasterDataServer() {
    }

    /**
     * Starts the server on a free port (once; later calls return the running server) and sets the
     * system property iidxviewer.masterDataUrl to its URL.
     */
    public static synchronized HttpServer start() {
        if (server == null) {
            try {
                HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                created.createContext("/getMasterData", MasterDataServer::handle);
                // Started from a daemon thread, so its dispatcher thread is a daemon too and does
                // not keep the JVM alive.
                Thread starter = new Thread(created::start, "master-data-server-start");
                starter.setDaemon(true);
                starter.start();
                starter.join();
                server = created;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/getMasterData");
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Path path = Paths.get(dataFile);
            if (!"GET".equals(exchange.getRequestMethod()) || !"/getMasterData".equals(exchange.getRequestURI().getPath())
                    || !Files.isRegularFile(path)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(path);
            String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            if (accepted != null && accepted.contains("gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(body);
                }
                body = zipped.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
