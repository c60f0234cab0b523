// Part of the stand-in of the app's back end: the HTML pages that the app opens in its WebView or
// shares (a user's report, the query-record pages lmGet*Info, news, about and download pages),
// built from the server's state.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.Store.Appraisal;
import stubserver.Store.Record;
import stubserver.Store.User;

import java.util.List;
import java.util.Map;

final class Pages {
    private static final Map<String, String[]> RECORD_PAGES = Map.of(
            "/share/lmGetJDInfo", new String[]{"jd", "京东信息"},
            "/share/lmGetEducationInfo", new String[]{"education", "学信网信息"},
            "/share/lmGetShiXinInfo", new String[]{"shixin", "失信人信息"},
            "/share/lmGetMobileInfo", new String[]{"mobile", "运营商信息"},
            "/share/lmGetBXInfo", new String[]{"autoinsurance", "汽车保险信息"},
            "/share/lmGetMobileCreditInfo", new String[]{"mobileReport", "运营商信用报告信息"});

    private final Store st;

    Pages(CreditServer srv) { this.st = srv.store; }

    /** The page at this path (below /service), or null when there is none. */
    String page(String path, Map<String, String> q, String base) {
        synchronized (st) {
            if (path.equals("/share/myReportH5")) return report(q.getOrDefault("id", ""), base);
            if (RECORD_PAGES.containsKey(path)) return record(q.getOrDefault("userid", ""), RECORD_PAGES.get(path));
            if (path.equals("/news")) return news(q.getOrDefault("id", ""), base);
            if (path.equals("/Introduction.html")) return html("关于秒人信用",
                    "<h1>关于秒人信用</h1><p>秒人信用是一个面向个人与企业的信用平台：创建自己的信用报告，"
                            + "通过手机号、身份证号或机构代码秒查他人报告，为守信者推优、对失信行为投诉，并可回复与申诉。</p>"
                            + "<p>平台现有用户 " + st.users.size() + " 位，评价 " + st.active().size() + " 条。</p>"
                            + "<p>便民服务支持京东、学信网、运营商、汽车保险与失信被执行人查询。</p>");
            if (path.equals("/share.html")) return html("下载秒人信用", "<h1>秒人信用</h1><p>查信用、秒人、推优与投诉，一个应用就够了。</p>"
                    + "<p>最新版本 " + esc(Store.optString(st.update, "verName")) + "</p><p>" + esc(Store.optString(st.update, "updateContent")).replace("\n", "<br>") + "</p>"
                    + "<p>在应用商店搜索“秒人信用”即可下载安装。</p>");
            return null;
        }
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:16px;color:#333}"
                + "table{border-collapse:collapse;width:100%;margin:8px 0}td,th{border:1px solid #ddd;padding:6px;text-align:left}"
                + "th{background:#f5f5f5;width:35%}img{width:64px;height:64px;margin:4px;object-fit:cover}</style></head><body>"
                + body + "</body></html>";
    }

    private static String images(String list, String base) {
        StringBuilder sb = new StringBuilder();
        if (list != null) for (String p : list.split(",")) if (!p.isBlank()) sb.append("<img src=\"").append(esc(base + "/download/" + p.trim())).append("\">");
        return sb.toString();
    }

    private static String band(int score) { return score < 50 ? "极差" : score < 80 ? "一般" : score < 90 ? "良好" : "优秀"; }

    private String report(String id, String base) {
        User u = st.byId(id);
        if (u == null || u.report == null) return html("信用报告", "<h1>信用报告</h1><p>该用户尚未创建信用报告。</p>");
        Store.Report r = u.report;
        boolean person = u.state.equals("1");
        int score = st.score(u);
        StringBuilder b = new StringBuilder("<h1>" + esc(r.name) + "的" + (person ? "个人" : "企业") + "信用报告</h1><table>");
        row(b, "信用等级", band(score) + "（" + score + "分）");
        if (person) { row(b, "姓名", r.name); row(b, "身份证号", mask(r.idCard)); row(b, "手机号", r.phone); row(b, "个性评价", u.info); }
        else { row(b, "企业名称", r.name); row(b, "机构代码", r.orgId); row(b, "联系电话", r.phone); row(b, "邮箱", r.companyEmail); row(b, "经营项目", u.info); }
        row(b, "地址", r.address);
        b.append("</table><div>").append(images(r.images, base)).append("</div>");
        List<Appraisal> all = st.aimedAt(u);
        for (String[] k : new String[][]{{"1", "优秀评价"}, {"2", "负面评价"}}) {
            List<Appraisal> l = all.stream().filter(a -> a.state.equals(k[0])).toList();
            b.append("<h2>").append(k[1]).append("（").append(l.size()).append("）</h2><ul>");
            for (Appraisal a : l) b.append("<li>").append(esc(a.title)).append(" — ").append(Api.fmt(a.time), 0, 10).append("</li>");
            b.append("</ul>");
        }
        return html(r.name + "的信用报告", b.toString());
    }

    private static String mask(String id) { return id.length() < 10 ? id : id.substring(0, 6) + "********" + id.substring(id.length() - 4); }

    private static void row(StringBuilder b, String k, String v) { b.append("<tr><th>").append(esc(k)).append("</th><td>").append(esc(v)).append("</td></tr>"); }

    /** The user's latest record of this type, as tables (arrays of objects become sub-tables). */
    private String record(String userid, String[] kind) {
        Record latest = null;
        for (Record r : st.records) if (r.userId.equals(userid) && r.type.equals(kind[0])) latest = r;
        if (latest == null) return html(kind[1], "<h1>" + kind[1] + "</h1><p>暂无查询记录。</p>");
        StringBuilder b = new StringBuilder("<h1>" + kind[1] + "</h1><p>查询时间：" + Api.fmt(latest.time) + "</p>");
        table(b, latest.data);
        return html(kind[1], b.toString());
    }

    private static void table(StringBuilder b, JsonObject o) {
        b.append("<table>");
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonArray()) {
                b.append("<tr><th>").append(esc(e.getKey())).append("</th><td>");
                for (JsonElement item : e.getValue().getAsJsonArray()) {
                    if (item.isJsonObject()) table(b, item.getAsJsonObject());
                    else b.append(esc(item.getAsString())).append("<br>");
                }
                b.append("</td></tr>");
            } else row(b, e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
        }
        b.append("</table>");
    }

    private String news(String id, String base) {
        for (JsonElement e : st.home.getAsJsonArray("news")) {
            JsonObject o = e.getAsJsonObject();
            if (!Store.optString(o, "id").equals(id)) continue;
            StringBuilder imgs = new StringBuilder();
            o.getAsJsonArray("images").forEach(i -> imgs.append(i.getAsString()).append(','));
            return html(Store.optString(o, "title"), "<h1>" + esc(Store.optString(o, "title")) + "</h1><div>" + images(imgs.toString(), base) + "</div><p>"
                    + esc(Store.optString(o, "body")) + "</p>");
        }
        return null;
    }
}
