package stub.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's remote servers (the ad-config server and the like): serves the files of
 * one folder over HTTP on 127.0.0.1, GET /NAME giving the file NAME, 404 otherwise.
 * Run: java stubs/java/stub/server/StubServer.java [port] [folder]
 * (defaults: PORT, stubs/server/files); tests call start(PORT, folder) and stop().
 */
public final class StubServer {
    public static final int PORT = 18080;
    public static final String FILES = "stubs/server/files";

    private static HttpServer server;

    public static synchronized void start(int port, String dir) throws IOException {
        stop();
        final File root = new File(dir);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath().substring(1));
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        String dir = args.length > 1 ? args[1] : FILES;
        start(port, dir);
        System.out.println("Serving " + dir + " on http://127.0.0.1:" + port + "/");
    }
}
