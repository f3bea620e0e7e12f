// Stand-in for the upload service behind awsFileUpload, a remote server that can't be had here. It
// runs on loopback: GET /sign?bucket=B&path=P answers with an upload URL, a PUT to that URL stores
// the body under the folder it was given, and a GET of it serves the stored bytes back.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class UploadServer {
    private final File root;
    private final HttpServer server;

    /** Port 0 takes any free port. */
    public UploadServer(File root, int port) throws IOException {
        this.root = root;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sign", this::sign);
        server.createContext("/files/", this::file);
        server.start();
    }

    /** The address to pass as auth_server_url. */
    public String getSignUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/sign";
    }

    public void stop() {
        server.stop(0);
    }

    private void sign(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String bucket = query.get("bucket");
        String path = query.get("path");
        if (bucket == null || bucket.isEmpty() || path == null || path.isEmpty()) {
            reply(exchange, 400, "bucket and path are required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            String url = new URI("http", host, "/files/" + bucket + "/" + path, null, null).toASCIIString();
            reply(exchange, 200, url.getBytes(StandardCharsets.UTF_8));
        } catch (URISyntaxException e) {
            reply(exchange, 400, e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath().substring("/files/".length()));
        if ("PUT".equals(exchange.getRequestMethod())) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), exchange.getRequestBody().readAllBytes());
            reply(exchange, 200, new byte[0]);
        } else if (file.isFile()) {
            reply(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            reply(exchange, 404, new byte[0]);
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
