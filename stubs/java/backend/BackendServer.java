package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the engagement SDK's backend: a small HTTP server on loopback. It keeps the body of
 * each POST or PUT under the request's path and answers with it, serves it on GET (404 when
 * nothing is kept) and forgets it on DELETE. The SDK's calls (config, campaigns and payloads,
 * impression failures, user deletion) are paths like any other.
 */
public final class BackendServer {
    private static final Map<String, byte[]> STORE = new ConcurrentHashMap<>();
    private static HttpServer server;

    private BackendServer() {
    }

    /** Starts the server once, on [port] (0: a free one), and returns the base URL it answers on. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", BackendServer::handle);
            server.start();
        }
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Starts the server on the port of [baseUrl], e.g. the app's sdk_base_url setting. */
    public static String start(String baseUrl) throws IOException {
        return start(java.net.URI.create(baseUrl).getPort());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        switch (exchange.getRequestMethod()) {
            case "POST":
            case "PUT":
                try (InputStream in = exchange.getRequestBody()) {
                    answer = in.readAllBytes();
                }
                STORE.put(path, answer);
                break;
            case "DELETE":
                answer = STORE.remove(path);
                break;
            default:
                answer = STORE.get(path);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    /** Runs the server alone: java backend.BackendServer [port]. */
    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
