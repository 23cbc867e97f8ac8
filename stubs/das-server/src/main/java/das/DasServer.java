/*
 * Stand-in for the authentication server (DAS). A JDK HttpServer on 127.0.0.1 takes the applets'
 * XML-RPC POSTs, keeps one session per DASSESSION cookie (see DasSession) and replies text/xml.
 * Users' static passwords, policies and message texts come from a properties file; tokens live in
 * memory. Each call and each activation code "sent" is printed on stdout.
 */
package das;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class DasServer {

    /** A registered device: what the server knows of it. */
    static final class Token {
        String id, uid, method, serial, status, description, fingerprint, code;
    }

    final Properties data;
    /** Tokens by AID, UID, method and device id. */
    final Map<String, Token> tokens = new HashMap<>();
    String lastCode;
    private final Map<String, DasSession> sessions = new HashMap<>();
    private HttpServer http;

    public DasServer(Properties data) {
        this.data = data;
    }

    public static Properties defaults() {
        try (Reader in = new InputStreamReader(DasServer.class.getResourceAsStream("/das-data.properties"),
                StandardCharsets.UTF_8)) {
            Properties data = new Properties();
            data.load(in);
            return data;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public String lastActivationCode() {
        return lastCode;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            DasSession session = session(exchange);
            byte[] request = exchange.getRequestBody().readAllBytes();
            boolean rc4 = "RC4".equals(exchange.getRequestHeaders().getFirst("Encrypt-Type"));
            byte[] reply = session.execute(request, rc4);
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
        } catch (Exception e) {
            System.out.println("unreadable request: " + e);
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    /** The session named by the request's cookie, else a new one whose cookie the reply sets. */
    private DasSession session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                DasSession session = sessions.get(cookie.substring(cookie.indexOf('=') + 1));
                if (cookie.startsWith("DASSESSION=") && session != null) return session;
            }
        }
        String id = String.valueOf(sessions.size() + 1);
        DasSession session = new DasSession(this, id);
        sessions.put(id, session);
        exchange.getResponseHeaders().set("Set-Cookie", "DASSESSION=" + id + "; Path=/");
        return session;
    }

    /** args: port [data file] */
    public static void main(String[] args) {
        try {
            Properties data = defaults();
            if (args.length > 1) {
                data = new Properties();
                try (Reader in = Files.newBufferedReader(Path.of(args[1]))) {
                    data.load(in);
                }
            }
            int port = new DasServer(data).start(Integer.parseInt(args[0]));
            System.out.println("DAS listening on http://127.0.0.1:" + port + "/");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
