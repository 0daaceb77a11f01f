package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the OpenWeatherMap and Google Places servers (not reachable here): a local HTTP
 * server on a free port that answers each request with the sample answer kept at the same path
 * under its folder (stubs/answers), and with 404 where there is none. The app asks it when the
 * JVM system property sunshine.standin is its url().
 */
public class ApiServer {

    private final HttpServer server;

    public ApiServer(final File answers) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only the path picks the answer. Query parameters are ignored, unlike on the real
                // APIs.
                File answer = new File(answers, exchange.getRequestURI().getPath());
                byte[] body = answer.isFile() ? Files.readAllBytes(answer.toPath()) : new byte[0];
                exchange.sendResponseHeaders(answer.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
