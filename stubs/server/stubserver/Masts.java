// Stand-in for the app's masts, gallery, sign-in, image and upload servers, for tests and the start script; not the real servers.
// This file: the masts server (host masten.example): GET /api/markers (XML) and GET /api/info (text).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.*;

final class Masts {
    /** The type letters, in the order of the aantal elements. */
    static final String LETTERS = "gulchfprbzvw";
    /** Above this many passing masts the answer is grouped on a GRID x GRID raster. */
    static final int MAX_PLAIN = 25;
    static final int GRID = 4;

    record Mast(String id, String lng, String lat, double x, double y, int ic, int year, String info) {
    }

    private final Map<String, Mast> byId = new LinkedHashMap<>();

    Masts(List<String[]> rows) {
        for (String[] r : rows) {
            Mast m = new Mast(r[0], r[1], r[2], Double.parseDouble(r[1]), Double.parseDouble(r[2]),
                    Integer.parseInt(r[3]), Integer.parseInt(r[4]), r[5]);
            byId.put(m.id(), m);
        }
    }

    /** The type letter of an icon code, or 0 for an unknown code. */
    static char letter(int ic) {
        return switch (ic) {
            case 7, 8 -> 'g';
            case 9 -> 'u';
            case 17 -> 'l';
            case 1 -> 'c';
            case 5 -> 'h';
            case 6 -> 'f';
            case 71 -> 'p';
            case 72 -> 'r';
            case 73 -> 'b';
            case 75 -> 'z';
            case 74 -> 'v';
            case 0 -> 'w';
            default -> 0;
        };
    }

    StubServer.Reply handle(StubServer.Request r) {
        if (!r.method().equals("GET")) return null;
        if (r.path().equals("/api/info")) {
            Mast m = byId.get(r.query().getOrDefault("id", ""));
            return m == null ? null : StubServer.Reply.text(200, m.info());
        }
        if (r.path().equals("/api/markers")) return markers(r.query());
        return null;
    }

    private StubServer.Reply markers(Map<String, String> q) {
        double west, south, east, north;
        try {
            west = Double.parseDouble(q.get("xzw"));
            south = Double.parseDouble(q.get("yzw"));
            east = Double.parseDouble(q.get("xno"));
            north = Double.parseDouble(q.get("yno"));
        } catch (RuntimeException e) {
            return StubServer.Reply.text(400, "xzw, yzw, xno and yno must be numbers");
        }
        int from = intOr(q.get("j"), Integer.MIN_VALUE);
        int to = intOr(q.get("k"), Integer.MAX_VALUE);

        List<Mast> passing = new ArrayList<>();
        int[] counts = new int[LETTERS.length()];
        for (Mast m : byId.values()) {
            char t = letter(m.ic());
            boolean on = t != 0 && !"1".equals(q.get(String.valueOf(t)));   // '1' = off; '0' or missing = on
            if (on && m.x() >= west && m.x() <= east && m.y() >= south && m.y() <= north
                    && m.year() >= from && m.year() <= to) {
                passing.add(m);
                counts[LETTERS.indexOf(t)]++;
            }
        }

        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><markers>");
        if (passing.size() <= MAX_PLAIN) {
            for (Mast m : passing) appendMast(b, m);
        } else {
            List<List<Mast>> cells = new ArrayList<>();
            for (int i = 0; i < GRID * GRID; i++) cells.add(new ArrayList<>());
            for (Mast m : passing) {
                cells.get(cell(m.y(), south, north) * GRID + cell(m.x(), west, east)).add(m);
            }
            for (int i = 0; i < cells.size(); i++) {
                List<Mast> cell = cells.get(i);
                if (cell.size() == 1) {
                    appendMast(b, cell.get(0));
                } else if (cell.size() > 1) {
                    double sx = 0, sy = 0;
                    for (Mast m : cell) {
                        sx += m.x();
                        sy += m.y();
                    }
                    b.append(String.format(Locale.ROOT,
                            "<marker id=\"aggregate-%d-%d\" x=\"%.6f\" y=\"%.6f\" ic=\"20\" a=\"%d\"/>",
                            i / GRID, i % GRID, sx / cell.size(), sy / cell.size(), cell.size()));
                }
            }
        }
        for (int i = 0; i < LETTERS.length(); i++) {
            b.append("<aantal id=\"a").append(LETTERS.charAt(i)).append("\" a=\"").append(counts[i]).append("\"/>");
        }
        b.append("</markers>");
        return new StubServer.Reply(200, "text/xml; charset=utf-8",
                b.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Row (by latitude, 0 = south) or column (by longitude, 0 = west) of a value in the box. */
    private static int cell(double v, double low, double high) {
        if (high <= low) return 0;
        return Math.max(0, Math.min(GRID - 1, (int) Math.floor((v - low) / (high - low) * GRID)));
    }

    private static void appendMast(StringBuilder b, Mast m) {
        b.append("<marker id=\"").append(StubServer.xml(m.id())).append("\" x=\"").append(m.lng())
                .append("\" y=\"").append(m.lat()).append("\" ic=\"").append(m.ic())
                .append("\" a=\"\" in=\"").append(StubServer.xml(m.info())).append("\"/>");
    }

    private static int intOr(String s, int fallback) {
        try {
            return s == null || s.isBlank() ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
