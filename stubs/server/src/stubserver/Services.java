// Part of the stand-in of the app's back end: the convenience-service queries (JD, 学信网, carrier,
// carrier credit report, car insurance, court defaulters) answered from data/services.json, with
// their query tasks, SMS steps and query records.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.Api.Req;
import stubserver.Store.Record;
import stubserver.Store.Task;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static stubserver.Api.err;
import static stubserver.Api.map;
import static stubserver.Store.optString;

final class Services {
    private final Store st;

    Services(Store st) { this.st = st; }

    void register(Map<String, Function<Req, Object>> h) {
        h.put("MGetJdInfo", r -> start(r, "jd", "username", "password"));
        h.put("MGetEducationInfo", r -> start(r, "education", "username", "password"));
        h.put("MGetMobileInfo", r -> start(r, "mobile", "username", "password"));
        h.put("MGetMobileReportInfo", r -> start(r, "mobileReport", "username", "password", "identityName", "identityCardNo"));
        h.put("MGetAutoinsuranceInfo", r -> start(r, "autoinsurance", "insuranceCompany", "policyNo", "identityNo"));
        h.put("MGetShiXinInfo", r -> start(r, "shixin", "name", "identityNo"));
        h.put("MGetReturnMsg", this::poll);
        h.put("MInputSms", r -> inputSms(r, "jd", "education", "mobile"));
        h.put("MInputMobileReportSms", r -> inputSms(r, "mobileReport"));
        h.put("MGetInsuranceCompanyList", r -> map("list", st.insurers));
        h.put("getLmInfo", this::records);
    }

    private static Map<String, Object> info(String state, Task t, String isInput, String code, String msg) {
        return map("state", state, "id", t == null ? "" : t.id, "token", t == null ? "" : t.token,
                "isInput", isInput, "code", code, "msg", msg);
    }

    /** First call: with every required field a task is made (state "0"); its outcome is worked out now, told by MGetReturnMsg. */
    private Object start(Req r, String type, String... required) {
        for (String k : required) if (r.get(k).isEmpty()) return info("1", null, "", "", "请填写完整的查询信息");
        Task t = new Task();
        t.id = st.nextId("task"); t.token = Store.token(); t.userId = r.user.id; t.type = type;
        evaluate(t, r);
        st.tasks.put(t.id, t);
        System.out.println("[service] task " + t.id + " " + type + " -> " + t.outcome);
        return info("0", t, "2", "", "");
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : st.services.getAsJsonArray(list))
            if (optString(e.getAsJsonObject(), key).equalsIgnoreCase(value)) return e.getAsJsonObject();
        return null;
    }

    /** Sets the task's outcome (sms, done, wrong, failed), the phone for its SMS step and the result found. */
    private void evaluate(Task t, Req r) {
        JsonObject acc;
        switch (t.type) {
            case "jd":
            case "education":
                acc = find(t.type, "username", r.get("username"));
                if (acc == null || !optString(acc, "password").equals(r.get("password"))) { t.outcome = "wrong"; return; }
                t.outcome = "sms"; t.phone = optString(acc, "phone"); t.result = acc.getAsJsonObject("result").deepCopy();
                return;
            case "mobile":
            case "mobileReport":
                acc = find("carrier", "phone", r.get("username"));
                boolean ok = acc != null && optString(acc, "password").equals(r.get("password"));
                if (ok && t.type.equals("mobileReport"))
                    ok = optString(acc, "name").equals(r.get("identityName")) && optString(acc, "idCard").equalsIgnoreCase(r.get("identityCardNo"));
                if (!ok) { t.outcome = "wrong"; return; }
                t.outcome = "sms"; t.phone = optString(acc, "phone");
                if (t.type.equals("mobile")) t.result = acc.getAsJsonObject("result").deepCopy();
                else {
                    t.result = new JsonObject();
                    t.result.addProperty("姓名", optString(acc, "name"));
                    t.result.addProperty("手机号", optString(acc, "phone"));
                    acc.getAsJsonObject("creditReport").entrySet().forEach(en -> t.result.add(en.getKey(), en.getValue().deepCopy()));
                }
                return;
            case "autoinsurance":
                acc = find("policies", "policyNo", r.get("policyNo"));
                if (acc == null) { t.outcome = "failed"; return; }
                boolean match = optString(acc, "insurer").equalsIgnoreCase(r.get("insuranceCompany")) && optString(acc, "holderIdCard").equalsIgnoreCase(r.get("identityNo"));
                t.outcome = match ? "done" : "wrong";
                if (match) t.result = acc.getAsJsonObject("result").deepCopy();
                return;
            default: // shixin: a well-formed ID answers the defaulter record or "none found"; a name that contradicts the record is wrong input
                String id = r.get("identityNo"), name = r.get("name");
                if (!id.matches("\\d{15}|\\d{17}[\\dXx]")) { t.outcome = "wrong"; return; }
                acc = find("defaulters", "idCard", id);
                if (acc != null && !optString(acc, "name").equals(name)) { t.outcome = "wrong"; return; }
                t.outcome = "done";
                if (acc != null) t.result = acc.getAsJsonObject("result").deepCopy();
                else {
                    t.result = new JsonObject();
                    t.result.addProperty("姓名", name);
                    t.result.addProperty("身份证号", id.substring(0, 6) + "********" + id.substring(id.length() - 4));
                    t.result.addProperty("查询结果", "未发现失信被执行记录");
                }
        }
    }

    private Task task(Req r) {
        Task t = st.tasks.get(r.need("id", "缺少任务id"));
        if (t == null || !t.userId.equals(r.user.id)) throw err(1004, "查询任务不存在");
        return t;
    }

    private void finish(Task t) {
        if (t.finished) return;
        t.finished = true;
        Record rec = new Record();
        rec.id = st.nextId("record"); rec.userId = t.userId; rec.type = t.type; rec.data = t.result; rec.time = LocalDateTime.now();
        st.records.add(rec);
    }

    /** isInput: "2" on the first poll, then "3" wrong input, "5" nothing to query, "1" waiting for the SMS code, "6" done. */
    private Object poll(Req r) {
        Task t = task(r);
        t.polls++;
        if (t.polls == 1 && !t.finished) return info("0", t, "2", "", "查询中");
        switch (t.outcome) {
            case "wrong": return info("0", t, "3", "", "输入信息错误");
            case "failed": return info("0", t, "5", "", "查询失败");
            case "sms":
                if (t.finished) return info("0", t, "6", "", "查询完成");
                if (t.code == null) {
                    t.code = Api.newCode();
                    st.lastSms.put(t.phone.toLowerCase(), t.code);
                    System.out.println("[sms] to " + t.phone + ": 查询验证码（任务" + t.id + "） " + t.code);
                }
                return info("0", t, "1", "", "请输入短信验证码");
            default:
                finish(t);
                return info("0", t, "6", "", "查询完成");
        }
    }

    private Object inputSms(Req r, String... types) {
        Task t = task(r);
        if (!List.of(types).contains(t.type) || !"sms".equals(t.outcome) || t.code == null) return info("0", t, "", "2", "当前无需输入验证码");
        if (t.finished) return info("0", t, "6", "0", "查询已完成");
        if (!t.token.equals(r.get("token"))) return info("0", t, "1", "3", "查询已失效，请重新查询");
        if (!t.code.equals(r.get("sms"))) return info("0", t, "1", "1", "验证码错误");
        finish(t);
        return info("0", t, "6", "0", "查询成功");
    }

    private Object records(Req r) {
        List<Object> out = new ArrayList<>();
        for (Record rec : Store.newestFirst(st.records))
            if (rec.userId.equals(r.user.id)) out.add(map("id", rec.id, "type", rec.type, "create_time", Api.fmt(rec.time)));
        return Api.page(out, r);
    }
}
