// Part of the stand-in of the app's back end: its in-memory state (users, reports, appraisals,
// replies, notices, 秒人 log, orders, SMS codes, query tasks and records), seeded from data/*.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

final class Store {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class User {
        String id, account, state, pwd, verify = "", vipLevel = "1", nickName = "", headImage = "", sex = "0", info = "";
        int points;
        Report report;
        transient final java.util.Set<String> tokens = new java.util.HashSet<>(); // every verify handed out stays valid
    }

    static final class Report {
        String name = "", idCard = "", phone = "", address = "", images = "", userHeadImg = "", orgId = "", companyEmail = "";
    }

    /** An appraisal: state "1" 推优 / "2" 投诉, aimed at a value of kind cstate ("1" phone, "2" ID card, "3" org code). */
    static final class Appraisal {
        String id, senderId, state, cstate, value, tags, images, title, content, ctype = "0";
        LocalDateTime time;
        boolean withdrawn;
    }

    static final class Reply { String id, appraiseId, senderId, content; LocalDateTime time; }

    /** A notice for whoever holds (cstate, value), e.g. the target of a withdrawn complaint. */
    static final class Notice { String cstate, value, headImage, content; LocalDateTime time; }

    static final class MrLog { String id, userId, state, account, name; LocalDateTime time; }

    static final class Record { String id, userId, type; JsonObject data; LocalDateTime time; }

    static final class Order { String no, userId, subject, amount, info; }

    /** A convenience-service query task; outcome is one of sms, done, wrong, failed. */
    static final class Task {
        String id, token, userId, type, outcome, phone, code;
        JsonObject result;
        int polls;
        boolean finished;
    }

    final List<User> users = new ArrayList<>();
    final List<Appraisal> appraisals = new ArrayList<>();
    final List<Reply> replies = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<MrLog> mrLogs = new ArrayList<>();
    final List<Record> records = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final Map<String, Task> tasks = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();   // account|purpose -> code
    final Map<String, String> lastSms = new HashMap<>(); // account -> last code sent
    final JsonObject home, services, update;
    final JsonArray insurers;
    private final Map<String, Integer> counters = new HashMap<>();

    Store(Path dataDir) throws IOException {
        home = read(dataDir, "home.json").getAsJsonObject();
        services = read(dataDir, "services.json").getAsJsonObject();
        update = read(dataDir, "update.json").getAsJsonObject();
        insurers = read(dataDir, "insurers.json").getAsJsonArray();
        JsonObject seed = read(dataDir, "users.json").getAsJsonObject();
        Gson gson = new Gson();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = gson.fromJson(o, User.class);
            u.id = nextId("user");
            u.pwd = md5(o.get("password").getAsString());
            users.add(u);
        }
        for (JsonElement e : seed.getAsJsonArray("appraisals")) {
            JsonObject o = e.getAsJsonObject();
            Appraisal a = new Appraisal();
            a.id = nextId("appraisal");
            a.senderId = byAccount(o.get("from").getAsString(), null).id;
            a.state = optString(o, "state"); a.cstate = optString(o, "cstate"); a.value = optString(o, "value"); a.tags = optString(o, "type");
            a.images = optString(o, "images"); a.title = optString(o, "title"); a.content = optString(o, "content");
            a.time = LocalDateTime.parse(optString(o, "time"), TIME);
            appraisals.add(a);
            if (o.has("replies")) for (JsonElement re : o.getAsJsonArray("replies")) {
                JsonObject ro = re.getAsJsonObject();
                Reply r = new Reply();
                r.id = nextId("reply"); r.appraiseId = a.id; r.senderId = byAccount(optString(ro, "from"), null).id;
                r.content = optString(ro, "content"); r.time = LocalDateTime.parse(optString(ro, "time"), TIME);
                replies.add(r);
            }
        }
    }

    private static JsonElement read(Path dir, String name) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve(name), StandardCharsets.UTF_8));
    }

    static String optString(JsonObject o, String key) { return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : ""; }

    String nextId(String kind) {
        int n = counters.merge(kind, 1, Integer::sum);
        return String.valueOf(kind.equals("user") ? 10000 + n : n);
    }

    static String token() { return UUID.randomUUID().toString().replace("-", ""); }

    static String now() { return LocalDateTime.now().format(TIME); }

    /** 32 lowercase hex digits of MD5 over the UTF-8 bytes, as the app's StringUtils.strToMD5. */
    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    // ---- lookups ----

    /** The user with this login id (phone or email, case-insensitive); state null = any kind. */
    User byAccount(String account, String state) {
        for (User u : users) if (u.account.equalsIgnoreCase(account.trim()) && (state == null || state.isEmpty() || u.state.equals(state))) return u;
        return null;
    }

    User byId(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    /** Whether (kind, value) names this user: phone = account or report phone, ID card, org code. */
    static boolean matches(User u, String kind, String v) {
        if (v == null || v.isEmpty()) return false;
        Report r = u.report;
        switch (kind) {
            case "1": return v.equals(u.account) || r != null && v.equals(r.phone);
            case "2": return r != null && v.equalsIgnoreCase(r.idCard);
            case "3": return r != null && v.equalsIgnoreCase(r.orgId);
            default: return false;
        }
    }

    /** The user that (kind, value) names; a login phone wins over a report's contact phone. */
    User findTarget(String kind, String v) {
        if (kind.equals("1")) for (User u : users) if (u.account.equals(v)) return u;
        for (User u : users) if (matches(u, kind, v)) return u;
        return null;
    }

    List<Appraisal> active() { return appraisals.stream().filter(a -> !a.withdrawn).collect(Collectors.toList()); }

    /** Appraisals aimed at any of the user's identifiers, newest first. */
    List<Appraisal> aimedAt(User u) {
        List<Appraisal> l = active().stream().filter(a -> matches(u, a.cstate, a.value)).collect(Collectors.toList());
        return newestFirst(l);
    }

    /** Appraisals aimed at a value: all those of the user it names, else those naming exactly it. */
    List<Appraisal> aimedAt(String kind, String v) {
        User u = findTarget(kind, v);
        if (u != null) return aimedAt(u);
        return newestFirst(active().stream().filter(a -> a.cstate.equals(kind) && a.value.equalsIgnoreCase(v)).collect(Collectors.toList()));
    }

    Appraisal appraisal(String id) {
        for (Appraisal a : appraisals) if (a.id.equals(id) && !a.withdrawn) return a;
        return null;
    }

    /** Credit score rule: 60 + 5 per 推优 received − 10 per 投诉 received (withdrawn ones don't count), kept in 0..100. */
    int score(User u) {
        int s = 60;
        for (Appraisal a : aimedAt(u)) s += a.state.equals("1") ? 5 : -10;
        return Math.max(0, Math.min(100, s));
    }

    int praiseCount(User u) { return (int) aimedAt(u).stream().filter(a -> a.state.equals("1")).count(); }

    static <T> List<T> newestFirst(List<T> l) { List<T> r = new ArrayList<>(l); java.util.Collections.reverse(r); return r; }

    /** Display name: report name, else nick name, else account. */
    static String name(User u) {
        if (u.report != null && !u.report.name.isEmpty()) return u.report.name;
        return u.nickName.isEmpty() ? u.account : u.nickName;
    }
}
