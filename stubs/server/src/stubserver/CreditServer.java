// Part of the stand-in of the app's back end: the HTTP server under /service (the gateway
// POST /mobile, POST /fileUploadApi, GET /download/<path> and the pages the app opens or shares).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class CreditServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final Store store;
    final Path dataDir, uploadDir;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final Api api;
    private final Pages pages;

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        CreditServer s = start(port, Path.of(args.length > 1 ? args[1] : "stubs/server/data"));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop)); // drops the uploads' temp directory
        System.out.println("[server] http://127.0.0.1:" + s.port() + "/service (data " + s.dataDir.toAbsolutePath() + ")");
    }

    /** Starts on this port (0 = any free port) with the data in stubs/server/data. */
    public static CreditServer start(int port) { return start(port, Path.of("stubs/server/data")); }

    public static CreditServer start(int port, Path dataDir) {
        try { return new CreditServer(port, dataDir); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private CreditServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.store = new Store(dataDir);
        this.uploadDir = Files.createTempDirectory("creditstub");
        this.api = new Api(this);
        this.pages = new Pages(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/service/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (Stream<Path> s = Files.walk(uploadDir)) {
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) { }
    }

    // ---- read methods for tests ----

    /** The last SMS/e-mail code "sent" to this phone or e-mail (registration, reset, service SMS steps), or null. */
    public String lastSmsCode(String account) {
        synchronized (store) { return store.lastSms.get(account.trim().toLowerCase()); }
    }

    /** The order strings (getOrder's `info`) made for this user id, oldest first. */
    public List<String> orders(String userid) {
        synchronized (store) {
            List<String> l = new ArrayList<>();
            for (Store.Order o : store.orders) if (o.userId.equals(userid)) l.add(o.info);
            return l;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String sub = ex.getRequestURI().getPath().substring("/service".length());
            String base = "http://" + host(ex) + "/service";
            if (sub.equals("/mobile")) {
                Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
                p.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(api.call(p, base)).getBytes(StandardCharsets.UTF_8));
            } else if (sub.equals("/fileUploadApi")) {
                send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(upload(ex)).getBytes(StandardCharsets.UTF_8));
            } else if (sub.startsWith("/download/")) {
                Path f = resolve(sub.substring("/download/".length()));
                if (f == null) send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(f.toString()), Files.readAllBytes(f));
            } else {
                String html = pages.page(sub, parseForm(ex.getRequestURI().getRawQuery()), base);
                if (html == null) send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h != null && !h.isEmpty() ? h : "127.0.0.1:" + port();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- files ----

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** Keeps the multipart part named "name" (else the first file part); answers its relative path. */
    private Map<String, Object> upload(HttpExchange ex) throws IOException {
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher bm = BOUNDARY.matcher(ct);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (!ct.toLowerCase().startsWith("multipart/form-data") || !bm.find()) return Api.envelope(1002, "请上传文件", null);
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        String fileName = "";
        int pos = indexOf(body, ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0) break;
            int next = indexOf(body, delim, hdrEnd + 4);
            if (next < 0) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            Matcher nm = PART_NAME.matcher(headers), fm = FILE_NAME.matcher(headers);
            boolean named = nm.find() && nm.group(1).equals("name"), hasFile = fm.find();
            if (named || hasFile && file == null) {
                file = java.util.Arrays.copyOfRange(body, hdrEnd + 4, next);
                fileName = hasFile ? fm.group(1) : "";
                if (named) break;
            }
            pos = next + 2;
        }
        if (file == null || file.length == 0) return Api.envelope(1002, "上传失败,没有收到文件", null);
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).replaceAll("[^A-Za-z0-9]", "") : "";
        if (ext.isEmpty() || ext.length() > 5) ext = "jpg";
        String rel;
        synchronized (store) { rel = "upload/" + store.nextId("upload") + "_" + Store.token().substring(0, 8) + "." + ext.toLowerCase(); }
        Path target = uploadDir.resolve(rel);
        Files.createDirectories(target.getParent());
        Files.write(target, file);
        System.out.println("[upload] " + rel + " (" + file.length + " bytes, " + fileName + ")");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", rel);
        return Api.envelope(0, "", data);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The file a download path names: an upload (upload/...) or a seeded file in data/files; null if none. */
    Path resolve(String rel) {
        if (rel == null || rel.isEmpty() || rel.contains("..") || rel.startsWith("/") || rel.contains("\\")) return null;
        Path p = rel.startsWith("upload/") ? uploadDir.resolve(rel) : dataDir.resolve("files").resolve(rel);
        return Files.isRegularFile(p) ? p : null;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        return "application/octet-stream";
    }
}
