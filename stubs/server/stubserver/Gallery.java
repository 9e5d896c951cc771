// Stand-in for the app's masts, gallery, sign-in, image and upload servers, for tests and the start script; not the real servers.
// This file: the gallery and sign-in server (testmobilebs.gallery-host.example), the upload server
// (upload-api.example) and the image hosts (imagehost.example, images.example), sharing one state.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

final class Gallery {
    static final List<String> SCOPES = List.of("user", "moderator", "admin");   // lowest first

    record Image(int id, String name, String width, String height, String lat, String lng, String author,
                 byte[] jpeg) {
    }

    /** A registered client; scope is the highest scope it was granted. */
    static final class Client {
        final String id, secret;
        String scope;

        Client(String id, String secret, String scope) {
            this.id = id; this.secret = secret; this.scope = scope;
        }
    }

    /** What an access token stands for. */
    record Session(Client client, String scope) {
    }

    private final Map<String, Image> images = new LinkedHashMap<>();     // by name
    private final Map<String, Client> clients = new HashMap<>();         // by client id
    private final Map<String, Session> sessions = new HashMap<>();       // by access token
    private final Map<String, String> refreshes = new HashMap<>();       // refresh token -> access token
    private final Map<String, String> codes = new HashMap<>();           // moderator code -> scope
    private final byte[] placeholder = jpeg(400, 300, Color.GRAY);
    private int uploads;

    Gallery(List<String[]> imageRows, List<String[]> codeRows) {
        for (String[] r : imageRows) {   // id,name,width,height,lat,lng,author,colour
            int w = Integer.parseInt(r[2]), h = Integer.parseInt(r[3]);
            double shrink = Math.min(1.0, 400.0 / Math.max(w, h));
            byte[] jpeg = jpeg((int) Math.max(1, w * shrink), (int) Math.max(1, h * shrink),
                    new Color(Integer.parseInt(r[7], 16)));
            images.put(r[1], new Image(Integer.parseInt(r[0]), r[1], r[2], r[3], r[4], r[5], r[6], jpeg));
        }
        for (String[] r : codeRows) codes.put(r[0], r[1]);
    }

    // ---- gallery and sign-in API ----

    StubServer.Reply handleApi(StubServer.Request r) {
        String path = r.path();
        if (r.method().equals("POST") && path.equals("/api/client")) {
            Client c = new Client(UUID.randomUUID().toString(), UUID.randomUUID().toString(), "user");
            clients.put(c.id, c);
            return StubServer.Reply.json("{\"result\":{\"client_id\":" + StubServer.json(c.id)
                    + ",\"client_token\":" + StubServer.json(c.secret) + "}}");
        }
        if (r.method().equals("POST") && path.equals("/api/token")) return token(r.form());

        Session s = r.bearer() == null ? null : sessions.get(r.bearer());
        if (s == null) return forbidden();
        if (r.method().equals("GET") && path.matches("/api/images/\\d+")) return list();
        if (r.method().equals("DELETE") && path.startsWith("/api/image/")) {
            if (SCOPES.indexOf(s.scope()) < SCOPES.indexOf("moderator")) return forbidden();
            String name = path.substring("/api/image/".length());
            if (images.remove(name) == null) return null;
            return StubServer.Reply.json("{\"success\":true,\"result\":[[" + StubServer.json(name) + "]]}");
        }
        if (r.method().equals("POST") && path.equals("/api/authorize")) {
            String scope = codes.get(r.form().getOrDefault("code", ""));
            if (scope == null) return StubServer.Reply.text(401, "unknown code");
            if (SCOPES.indexOf(scope) > SCOPES.indexOf(s.client().scope)) s.client().scope = scope;
            return issue(s.client(), scope);
        }
        return null;
    }

    private StubServer.Reply token(Map<String, String> f) {
        if (f.containsKey("refresh_token")) {
            String oldAccess = refreshes.remove(f.get("refresh_token"));
            if (oldAccess == null) return forbidden();
            Session old = sessions.remove(oldAccess);
            return issue(old.client(), old.scope());
        }
        Client c = clients.get(f.getOrDefault("client_id", ""));
        String scope = f.getOrDefault("scope", "user");
        if (c == null || !c.secret.equals(f.get("client_token")) || !SCOPES.contains(scope)
                || SCOPES.indexOf(scope) > SCOPES.indexOf(c.scope)) {
            return forbidden();
        }
        return issue(c, scope);
    }

    /** Makes a new access token and refresh token for a client and scope and answers them. */
    private StubServer.Reply issue(Client c, String scope) {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        sessions.put(access, new Session(c, scope));
        refreshes.put(refresh, access);
        return StubServer.Reply.json("{\"result\":{\"access_token\":" + StubServer.json(access)
                + ",\"expires_in\":\"3600\",\"token_type\":\"bearer\",\"scope\":" + StubServer.json(scope)
                + ",\"refresh_token\":" + StubServer.json(refresh) + "}}");
    }

    private StubServer.Reply list() {
        List<String> items = new ArrayList<>();
        for (Image i : images.values()) {
            items.add("{\"id\":" + i.id() + ",\"name\":" + StubServer.json(i.name())
                    + ",\"width\":" + StubServer.json(i.width()) + ",\"height\":" + StubServer.json(i.height())
                    + ",\"rate\":0,\"lat\":" + StubServer.json(i.lat()) + ",\"lng\":" + StubServer.json(i.lng())
                    + ",\"author\":" + StubServer.json(i.author()) + "}");
        }
        return StubServer.Reply.json("{\"result\":[" + String.join(",", items) + "]}");
    }

    private static StubServer.Reply forbidden() {
        return StubServer.Reply.text(403, "forbidden");
    }

    // ---- image hosts ----

    StubServer.Reply handleImageHost(StubServer.Request r) {
        if (!r.method().equals("GET")) return null;
        byte[] bytes = null;
        if (r.host().equals("images.example") && r.path().equals("/_test/images/nophotosyet.jpg")) {
            bytes = placeholder;
        } else if (r.host().equals("imagehost.example") && r.path().startsWith("/api/image/")) {
            Image i = images.get(r.path().substring("/api/image/".length()));
            bytes = i == null ? null : sized(i.jpeg(), r.query().get("type"), r.query().get("size"));
        }
        return bytes == null ? null : new StubServer.Reply(200, "image/jpeg", bytes);
    }

    /** type=tile: a size x size square from the middle; type=image: at most size on its longest side; else as stored. */
    private static byte[] sized(byte[] stored, String type, String size) {
        boolean tile = "tile".equals(type);
        if (size == null || !(tile || "image".equals(type))) return stored;
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(stored));
        } catch (IOException e) {
            return stored;   // not an image we can read: as stored
        }
        if (img == null) return stored;
        int s = Integer.parseInt(size), w = img.getWidth(), h = img.getHeight(), side = Math.min(w, h);
        double scale = Math.min(1.0, (double) s / Math.max(w, h));
        int outW = tile ? s : (int) Math.max(1, w * scale), outH = tile ? s : (int) Math.max(1, h * scale);
        BufferedImage out = new BufferedImage(outW, outH, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        if (tile) g.drawImage(img, 0, 0, s, s, (w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2, null);
        else g.drawImage(img, 0, 0, outW, outH, null);
        g.dispose();
        return encode(out);
    }

    private static byte[] jpeg(int w, int h, Color colour) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return encode(img);
    }

    private static byte[] encode(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- upload server ----

    StubServer.Reply handleUpload(StubServer.Request r) {
        if (!r.method().equals("POST") || !r.path().equals("/api/image")) return null;
        Map<String, byte[]> parts = multipart(r.contentType(), r.body());
        String token = text(parts.get("token"));
        byte[] data = parts.get("images");
        if (data == null || !sessions.containsKey(token)) return StubServer.Reply.json("{\"success\":false}");
        String width = "0", height = "0";
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img != null) {
                width = String.valueOf(img.getWidth());
                height = String.valueOf(img.getHeight());
            }
        } catch (IOException e) {
            // not an image we can read: keep "0"
        }
        String name;
        do {
            name = "upl_" + (++uploads) + ".jpg";
        } while (images.containsKey(name));
        int id = 1 + images.values().stream().mapToInt(Image::id).max().orElse(0);
        images.put(name, new Image(id, name, width, height, text(parts.get("lat")), text(parts.get("lng")),
                text(parts.get("author")), data));
        return StubServer.Reply.json("{\"success\":true,\"result\":[[" + StubServer.json(name) + "]]}");
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");

    /** The parts of a multipart/form-data body by field name, parsed on bytes. */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!m.find()) return parts;
        byte[] first = ("--" + m.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + m.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0, body.length);
        if (pos >= 0) pos += first.length;
        while (pos >= 0) {   // pos: just after a delimiter
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break;   // closing delimiter
            while (pos < body.length && (body[pos] == '\r' || body[pos] == '\n')) pos++;
            int end = indexOf(body, next, pos, body.length);
            if (end < 0) break;
            int headEnd = indexOf(body, blank, pos, end);
            if (headEnd >= 0) {
                String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
                Matcher n = NAME.matcher(head);
                if (n.find()) {
                    byte[] value = new byte[end - headEnd - blank.length];
                    System.arraycopy(body, headEnd + blank.length, value, 0, value.length);
                    parts.put(n.group(1), value);
                }
            }
            pos = end + next.length;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from, int to) {
        outer:
        for (int i = from; i <= to - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
