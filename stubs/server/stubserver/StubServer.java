// Stand-in for the app's masts, gallery, sign-in, image and upload servers, for tests and the start script; not the real servers.
// This file: start/reset/main, the shared HTTP(S) handler that dispatches on Host and path, and small helpers.
package stubserver;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

public final class StubServer {
    /** One answer: status, content type and body. */
    record Reply(int code, String type, byte[] body) {
        static Reply text(int code, String text) {
            return new Reply(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
        static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request, as the route handlers see it. */
    record Request(String host, String method, String path, Map<String, String> query,
                   String contentType, String authorization, byte[] body) {
        /** The Bearer token of the Authorization header, or null. */
        String bearer() {
            if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
            return authorization.substring(7).trim();
        }
        /** Form fields: the query string overlaid with a form-urlencoded body. */
        Map<String, String> form() {
            Map<String, String> m = new HashMap<>(query);
            if (contentType != null && contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                m.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
            return m;
        }
    }

    private static boolean started;
    private static Masts masts;
    private static Gallery gallery;

    private StubServer() {
    }

    /** Starts HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (started) return;
        reset();
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            http.createContext("/", StubServer::handle);
            http.setExecutor(Executors.newFixedThreadPool(8));
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", StubServer::handle);
            https.setExecutor(Executors.newFixedThreadPool(8));
            http.start();
            https.start();
        } catch (IOException e) {
            throw new UncheckedIOException("stub server could not start", e);
        }
        started = true;
    }

    /** Reloads masts, gallery images and codes, and forgets all clients and tokens: the start state. */
    public static synchronized void reset() {
        masts = new Masts(readCsv("masts.csv"));
        gallery = new Gallery(readCsv("gallery.csv"), readCsv("codes.csv"));
    }

    /** Starts the servers and blocks (for manual use). */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server running on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }

    /** The key for HTTPS: the PKCS12 file that is also the JVM's trust store. */
    private static SSLContext sslContext() throws IOException {
        String file = System.getProperty("javax.net.ssl.trustStore");
        String pass = System.getProperty("javax.net.ssl.trustStorePassword", "");
        if (file == null) throw new IOException("system property javax.net.ssl.trustStore is not set");
        try (InputStream in = new FileInputStream(file)) {
            KeyStore ks = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
            ks.load(in, pass.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load HTTPS key from " + file, e);
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            Reply reply;
            try {
                String host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
                byte[] body = ex.getRequestBody().readAllBytes();
                Request req = new Request(host, ex.getRequestMethod().toUpperCase(), ex.getRequestURI().getPath(),
                        parseQuery(ex.getRequestURI().getRawQuery()),
                        ex.getRequestHeaders().getFirst("Content-Type"),
                        ex.getRequestHeaders().getFirst("Authorization"), body);
                synchronized (StubServer.class) {
                    reply = route(req);
                }
            } catch (RuntimeException e) {
                reply = Reply.text(500, "stub server error: " + e);
            }
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body());
            }
        } catch (IOException e) {
            System.err.println("stub server: " + e);
        } finally {
            ex.close();
        }
    }

    private static Reply route(Request r) {
        Reply reply = switch (r.host()) {
            case "masten.example" -> masts.handle(r);
            case "testmobilebs.gallery-host.example" -> gallery.handleApi(r);
            case "upload-api.example" -> gallery.handleUpload(r);
            case "imagehost.example", "images.example" -> gallery.handleImageHost(r);
            default -> null;
        };
        return reply != null ? reply : Reply.text(404, "not found");
    }

    // ---- helpers shared by the route classes ----

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Rows of a CSV data file, header line skipped; the last column takes the rest of the line (may hold commas). */
    static List<String[]> readCsv(String name) {
        Path file = Path.of(System.getProperty("stub.data", "stubs/data"), name);
        try {
            List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            int columns = lines.get(0).split(",").length;
            List<String[]> rows = new ArrayList<>();
            for (String line : lines.subList(1, lines.size())) {
                if (!line.isBlank()) rows.add(line.split(",", columns));
            }
            return rows;
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read stub data " + file.toAbsolutePath(), e);
        }
    }

    static String json(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> b.append("\\\"");
                case '\\' -> b.append("\\\\");
                case '\n' -> b.append("\\n");
                case '\r' -> b.append("\\r");
                case '\t' -> b.append("\\t");
                default -> {
                    if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
            }
        }
        return b.append('"').toString();
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
