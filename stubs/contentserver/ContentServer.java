// Stand-in for the app's download hosts (frames.example, cdn.example, storage.googleapis.com, ...),
// which cannot be reached here: a small local HTTP server that serves their files from a folder.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

import contentserver.https.Handler;

/**
 * Serves https://HOST/PATH as the file ROOT/HOST/PATH, where ROOT is the system property
 * content.server.root (default target/content-server), read on each request; a missing file
 * gives 404. The server starts on first use, on a free loopback port. The JVM finds the https
 * handler through -Djava.protocol.handler.pkgs=contentserver, or through install().
 */
public class ContentServer {
    public static final String ROOT_PROPERTY = "content.server.root";

    private static HttpServer server;

    /**
     * Routes https here in a JVM whose system class loader does not hold this class, so that
     * java.protocol.handler.pkgs cannot reach the handler (Maven's own JVM under exec:java). Does
     * nothing where https is routed here already.
     */
    public static void install() throws IOException {
        if (new URL("https://localhost/").openConnection() instanceof HttpsURLConnection)
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler() : null);
    }

    /** The local http URL that stands for the given https URL. */
    public static synchronized URL localUrl(URL url) throws IOException {
        if (server == null)
            server = start();
        // The query stays in the local URL, but serve reads only the path, so a query never picks
        // a different file.
        String query = url.getQuery() == null ? "" : "?" + url.getQuery();
        return new URL("http", server.getAddress().getAddress().getHostAddress(), server.getAddress().getPort(),
                "/" + url.getHost() + url.getPath() + query);
    }

    public static File root() {
        return new File(System.getProperty(ROOT_PROPERTY, "target/content-server"));
    }

    private static HttpServer start() throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        httpServer.createContext("/", ContentServer::serve);
        // The dispatcher thread takes its daemon flag from the thread that starts it, so a daemon
        // starter keeps the server from holding the JVM open.
        Thread starter = new Thread(httpServer::start, "content-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return httpServer;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        File file = new File(root(), exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }
}
