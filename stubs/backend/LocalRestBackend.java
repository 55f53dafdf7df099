// Stand-in for the app's REST backend (Constants.BASE_API_URL, which is not reachable here): a
// small HTTP server on this machine's loopback that answers GET /backer/{transactionId} from an
// in-memory table of backers. RestClient is pointed at it by the system property fispy.api.url,
// set to url().
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalRestBackend {
    private final HttpServer server;
    private final Map<String, String> backerEmails = new ConcurrentHashMap<>();

    public LocalRestBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/backer/", this::backer);
        server.start();
    }

    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void putBacker(String transactionId, String email) {
        backerEmails.put(transactionId, email);
    }

    public void stop() {
        server.stop(0);
    }

    private void backer(HttpExchange exchange) throws IOException {
        String transactionId = exchange.getRequestURI().getPath().substring("/backer/".length());
        String email = backerEmails.get(transactionId);
        int status;
        String body;
        if (exchange.getRequestHeaders().getFirst("X-Api-Key") == null) {
            status = 401;
            body = "{\"response\":\"unauthorized\"}";
        } else if (email == null) {
            status = 404;
            body = "{\"response\":\"not_found\"}";
        } else {
            status = 200;
            body = "{\"response\":\"success\",\"return_data\":{\"backer_email\":\"" + email.replace("\"", "\\\"") + "\"}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
