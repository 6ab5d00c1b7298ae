// Stand-in for the sign-in (authentication) service and the activation (licence) server; not
// the real services. Run as: java stubs/AuthenticationServer.java [port]   (default 8080)
//
// POST /interchange/authenticate.php  identifier=...&password=...
//   checks them against the account.<identifier> entries of stubs/accounts.properties and
//   answers properties: authenticated=true with its communications.* entries, or
//   authenticated=false.
// POST /interchange/activate.php  key=...
//   always answers activated=false: this stand-in activates nothing.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AuthenticationServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String accountsFile = System.getProperty("accounts", "stubs/accounts.properties");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/interchange/authenticate.php", exchange -> {
            Properties accounts = new Properties();
            try (FileInputStream in = new FileInputStream(accountsFile)) {
                accounts.load(in);
            }
            Map<String, String> form = readForm(exchange);
            String expected = accounts.getProperty("account." + form.get("identifier"));
            boolean authenticated = expected != null && expected.equals(form.get("password"));
            StringBuilder reply = new StringBuilder("authenticated=" + authenticated + "\n");
            if (authenticated) {
                for (String key : accounts.stringPropertyNames()) {
                    if (key.startsWith("communications.")) {
                        reply.append(key).append('=').append(accounts.getProperty(key)).append('\n');
                    }
                }
            }
            System.out.println("authenticate " + form.get("identifier") + ": " + authenticated);
            answer(exchange, reply.toString());
        });
        server.createContext("/interchange/activate.php", exchange -> {
            System.out.println("activate " + readForm(exchange).get("key") + ": refused");
            answer(exchange, "activated=false\n");
        });
        server.start();
        System.out.println("Authentication and activation stand-in on http://127.0.0.1:" + port + "/interchange/");
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                         URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
