// Stand-in for the app's catalogue web server (the real music/catalogue API behind ApiUrls, plus the
// YouTube Data API v3 "search" call used for channel videos), which is not available. JDK-only.
// It filters and pages over its own data file (dataDir/catalog.json) and serves dataDir/files/**.
// Run: java stubs/server/catalog/CatalogServer.java [port=8765] [dataDir=stubs/server/data]
package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class CatalogServer {
    static final int PAGE_SIZE = 10;
    private static final String JSON = "application/json; charset=utf-8";
    /** Shared by every started server (tests start many), daemon threads so stop(0) needs no shutdown. */
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "catalog-server");
        t.setDaemon(true);
        return t;
    });

    private final File dataDir;
    private final int port;
    private final List<Map<String, Object>> songs, albums, singers, channels;
    private final Map<String, Map<String, Object>> singerById = new HashMap<>();

    @SuppressWarnings("unchecked")
    private CatalogServer(int port, File dataDir) throws IOException {
        this.port = port;
        this.dataDir = dataDir;
        String text = Files.readString(new File(dataDir, "catalog.json").toPath(), StandardCharsets.UTF_8);
        Map<String, Object> root = (Map<String, Object>) new Json(text).value();
        songs = (List<Map<String, Object>>) root.get("songs");
        albums = (List<Map<String, Object>>) root.get("albums");
        singers = (List<Map<String, Object>>) root.get("singers");
        channels = (List<Map<String, Object>>) root.get("channels");
        for (Map<String, Object> s : singers) singerById.put(str(s, "id"), s);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        start(port, dir);
        System.out.println("CatalogServer listening on http://127.0.0.1:" + port + "/ (data: " + dir + ")");
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port); the caller stops it with stop(0). */
    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        CatalogServer cs = new CatalogServer(http.getAddress().getPort(), dataDir);
        http.createContext("/", cs::handle);
        http.setExecutor(POOL);
        http.start();
        return http;
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String base = "http://" + hostOf(ex);
            if (path.startsWith("/files/")) { serveFile(ex, path.substring("/files/".length())); return; }
            int page = intParam(q.get("page"), 1), category = intParam(q.get("category_id"), -1);
            Object body;
            switch (path) {
                case "/api/home" -> {
                    Map<String, Object> inner = new LinkedHashMap<>();
                    inner.put("most_play", songJson(page(byViews(), 1), base));
                    inner.put("list_singer", refs(singers, "id_singer", "name", base));
                    inner.put("list_albums", albumJson(albums, base));
                    body = Map.of("list_singer", inner);
                }
                case "/api/most_play" -> body = Map.of("most_play", songJson(page(byViews(), page), base));
                case "/api/new_songs" -> body = Map.of("new_songs", songJson(page(newest(), page), base));
                case "/api/albums" -> body = Map.of("list_albums", albumJson(page(albums, page), base));
                case "/api/singers" -> body = Map.of("list_singer", refs(page(singers, page), "id_singer", "name", base));
                case "/api/search" -> body = search(q, page, base);
                case "/api/album_songs" -> body = Map.of("list_songs",
                        songJson(page(filter(songs, s -> str(s, "id_album").equals(q.get("id_album"))), page), base));
                case "/api/singer_songs" -> body = Map.of("list_songs",
                        songJson(page(filter(songs, s -> str(s, "id_singer").equals(q.get("id_singer"))), page), base));
                case "/api/channels" -> body = Map.of("list_channel", refs(page(filter(channels,
                        c -> ((Number) c.get("category")).intValue() == category), page), "id_channel", "title", base));
                case "/youtube/v3/search" -> body = videos(q, base);
                default -> { sendJson(ex, 404, Map.of("error", "not found", "path", path)); return; }
            }
            sendJson(ex, 200, body);
        } catch (RuntimeException e) {
            sendJson(ex, 500, Map.of("error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private Object search(Map<String, String> q, int page, String base) {
        String kw = q.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        Predicate<String> hit = s -> !kw.isEmpty() && s.toLowerCase(Locale.ROOT).contains(kw);
        switch (q.getOrDefault("type", "")) {
            case "1": return Map.of("new_songs", songJson(page(filter(songs,
                    s -> hit.test(str(s, "title")) || hit.test(singerName(s))), page), base));
            case "2": return Map.of("list_albums", albumJson(page(filter(albums, a -> hit.test(str(a, "title"))), page), base));
            case "3": return Map.of("list_singer",
                    refs(page(filter(singers, s -> hit.test(str(s, "name"))), page), "id_singer", "name", base));
            default: return Map.of();
        }
    }

    /** YouTube Data API v3 search shape; pageToken "P<n>" is issued by this server. */
    @SuppressWarnings("unchecked")
    private Object videos(Map<String, String> q, String base) {
        Map<String, Object> out = new LinkedHashMap<>();
        List<Object> items = new ArrayList<>();
        out.put("items", items);
        // Only channelId, maxResults and pageToken are read: the YouTube API requires the part
        // parameter, but this stub checks neither part nor the API key, and it answers an unknown
        // channel with an empty items list.
        List<Map<String, Object>> found = filter(channels, c -> str(c, "id").equals(q.get("channelId")));
        if (found.isEmpty()) return out;
        // A missing, unparsable or below-1 maxResults gives 10 here, so 0 also gives 10, and
        // larger values are capped at 50; the YouTube API defaults to 5 and accepts 0.
        int size = Math.min(50, Math.max(1, intParam(q.get("maxResults"), 10)));
        String token = q.getOrDefault("pageToken", "");
        // Any token that is not P followed by one to six digits falls back to page 1, where the
        // YouTube API answers an unknown page token with an error.
        int pageNo = token.matches("P\\d{1,6}") ? Math.max(1, Integer.parseInt(token.substring(1))) : 1;
        List<Map<String, Object>> all = (List<Map<String, Object>>) found.get(0).get("videos");
        int from = (pageNo - 1) * size;
        for (Map<String, Object> v : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
            Map<String, Object> snippet = new LinkedHashMap<>();
            snippet.put("title", v.get("title"));
            snippet.put("thumbnails", Map.of("default", Map.of("url", base + "/" + str(v, "image"))));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", Map.of("videoId", v.get("id")));
            // Each item carries only id.videoId and a snippet with the title and the default
            // thumbnail URL; the YouTube API also returns kind, etag, id.kind and further snippet
            // fields.
            item.put("snippet", snippet);
            items.add(item);
        }
        // Only nextPageToken is added; the YouTube API's search response also carries kind, etag,
        // pageInfo and, past the first page, prevPageToken, which this stub leaves out.
        if (from + size < all.size()) out.put("nextPageToken", "P" + (pageNo + 1));
        return out;
    }

    // ---------------------------------------------------------------- data helpers

    private List<Map<String, Object>> byViews() {
        return songs.stream().sorted(Comparator.comparingLong((Map<String, Object> s) -> -((Number) s.get("views")).longValue()))
                .collect(Collectors.toList());
    }

    private List<Map<String, Object>> newest() {
        return songs.stream().sorted(Comparator.comparing((Map<String, Object> s) -> str(s, "date")).reversed())
                .collect(Collectors.toList());
    }

    private static List<Map<String, Object>> filter(List<Map<String, Object>> list, Predicate<Map<String, Object>> p) {
        return list.stream().filter(p).collect(Collectors.toList());
    }

    private static <T> List<T> page(List<T> list, int page) {
        long from = (long) (page - 1) * PAGE_SIZE;
        if (from >= list.size()) return List.of();
        return list.subList((int) from, (int) Math.min(from + PAGE_SIZE, list.size()));
    }

    private String singerName(Map<String, Object> o) {
        Map<String, Object> s = singerById.get(str(o, "id_singer"));
        return s == null ? "" : str(s, "name");
    }

    private List<Object> songJson(List<Map<String, Object>> list, String base) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : list) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("title", s.get("title"));
            m.put("lyric_link", base + "/" + str(s, "lyric"));
            m.put("singer", singerName(s));
            m.put("link_song", base + "/" + str(s, "audio"));
            m.put("link_image", base + "/" + str(s, "image"));
            m.put("playtime", ((Number) s.get("playtime")).intValue());
            m.put("views", String.valueOf(((Number) s.get("views")).longValue()));
            out.add(m);
        }
        return out;
    }

    private List<Object> albumJson(List<Map<String, Object>> list, String base) {
        return refs(list, "id_album", "title", base);
    }

    /** Album, singer (name as title) and channel objects: {idKey, title, [singer,] link_image}. */
    private List<Object> refs(List<Map<String, Object>> list, String idKey, String titleKey, String base) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : list) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put(idKey, o.get("id"));
            m.put("title", o.get(titleKey));
            if (idKey.equals("id_album")) m.put("singer", singerName(o));
            m.put("link_image", base + "/" + str(o, "image"));
            out.add(m);
        }
        return out;
    }

    private static String str(Map<String, Object> o, String key) {
        Object v = o.get(key);
        return v == null ? "" : v.toString();
    }

    // ---------------------------------------------------------------- HTTP helpers

    private String hostOf(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h == null || h.isBlank() ? "127.0.0.1:" + port : h.trim();
    }

    /** Decodes the query (first value wins). A raw, unencoded space cuts the JDK's request line, so the rest is lost. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.putIfAbsent(decode(k), decode(v));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) { // malformed %-escape: keep it as typed
            return s;
        }
    }

    private static int intParam(String s, int def) {
        try {
            int v = Integer.parseInt(s == null ? "" : s.trim());
            return v < 1 ? def : v;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void serveFile(HttpExchange ex, String rel) throws IOException {
        File root = new File(dataDir, "files");
        File f = new File(root, rel);
        if (rel.contains("..") || !f.isFile()) {
            sendJson(ex, 404, Map.of("error", "not found", "path", "/files/" + rel));
            return;
        }
        String name = f.getName().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".wav") ? "audio/wav" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".lrc") || name.endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, JSON, Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    // ---------------------------------------------------------------- tiny JSON

    /** Minimal JSON reader (objects, arrays, strings, numbers, booleans, null) and writer. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) { this.s = s; }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (peek('}')) return m;
                do { ws(); String k = string(); ws(); expect(':'); m.put(k, value()); ws(); } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw error();
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (peek(']')) return l;
                do { l.add(value()); ws(); } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw error();
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[] {"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String num = s.substring(st, i);
            if (num.isEmpty()) throw error();
            return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    default -> b.append(e); // \" \\ \/
                }
            }
            return b.toString();
        }

        private boolean peek(char c) { ws(); if (s.charAt(i) == c) { i++; return true; } return false; }
        private void expect(char c) { if (s.charAt(i++) != c) throw error(); }
        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        private IllegalStateException error() { return new IllegalStateException("bad JSON near offset " + i); }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        private static void write(Object o, StringBuilder b) {
            if (o instanceof Map<?, ?> m) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    b.append(sep);
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (o instanceof List<?> l) {
                b.append('[');
                for (int k = 0; k < l.size(); k++) { if (k > 0) b.append(','); write(l.get(k), b); }
                b.append(']');
            } else if (o instanceof String str) {
                quote(str, b);
            } else {
                b.append(o); // Number, Boolean, null
            }
        }

        private static void quote(String str, StringBuilder b) {
            b.append('"');
            for (char c : str.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
