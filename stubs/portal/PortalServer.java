/*
 * Portal stand-in: a small HTTPS server in place of the school portal https://portal.example/BACKEND/,
 * which can't be had here. It serves the suggestion sets of sets.tsv, filtered as the app asks,
 * and the files under UPLOADED_DOCUMENTS/. The hosts file and trust store beside it, given to the
 * JVM by pom.xml, point portal.example at it.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PortalServer {
    private static final Path HOME = Paths.get("stubs", "portal");
    private static final char[] PASSWORD = "portal".toCharArray();
    private static final String[] NUMBER_WORDS = {"Zero", "One", "Two", "Three", "Four", "Five",
            "Six", "Seven", "Eight", "Nine", "Ten", "Eleven", "Twelve"};

    private PortalServer() {
    }

    /** Runs the stand-in by itself (README), to be asked by hand. */
    public static void main(String[] args) throws Exception {
        start();
    }

    /** Serves on port 443 of the address that portal.example resolves to; a running one is kept. */
    public static void start() throws Exception {
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("portal.example"), 443), 0);
        } catch (BindException alreadyServing) {
            return;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(HOME.resolve("portal.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/BACKEND/API/fetch_teacher_wise_suggestion_set.php", PortalServer::sets);
        server.createContext("/BACKEND/UPLOADED_DOCUMENTS/", PortalServer::document);
        server.start();
    }

    /** The sets matching ?suggestion_from= and ?class= (all without them), and every name. */
    private static void sets(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", "UTF-8"));
        }
        List<String> lines = Files.readAllLines(HOME.resolve("sets.tsv"), StandardCharsets.UTF_8);
        lines.removeIf(line -> line.startsWith("#") || line.isEmpty());
        String[] keys = lines.remove(0).split("\t");
        try {
            JSONArray sets = new JSONArray();
            Set<String> teachers = new LinkedHashSet<>();
            Set<String> classes = new LinkedHashSet<>();
            for (String line : lines) {
                JSONObject set = new JSONObject();
                String[] values = line.split("\t");
                for (int i = 0; i < keys.length; i++) {
                    set.put(keys[i], values[i]);
                }
                teachers.add(set.getString("teacher_name"));
                classes.add(NUMBER_WORDS[set.getInt("class")]);
                if (matches(query.get("suggestion_from"), set.getString("teacher_name"))
                        && matches(query.get("class"), set.getString("class"))) {
                    sets.put(set);
                }
            }
            JSONObject answer = new JSONObject()
                    .put("teacher_wish_suggestion_sets", sets)
                    .put("suggestion_from", names(teachers))
                    .put("class", names(classes));
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.equals(value);
    }

    private static JSONArray names(Set<String> names) throws JSONException {
        JSONArray array = new JSONArray();
        for (String name : names) {
            array.put(new JSONObject().put("name", name));
        }
        return array;
    }

    /** The bytes of the file that the decoded path names under this folder, or 404. */
    private static void document(HttpExchange exchange) throws IOException {
        Path file = HOME.resolve(exchange.getRequestURI().getPath().substring("/BACKEND/".length()));
        if (Files.isRegularFile(file)) {
            send(exchange, 200, "application/pdf", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
