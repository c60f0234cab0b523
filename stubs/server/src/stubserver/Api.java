// Part of the stand-in of the app's back end: the gateway POST /service/mobile, one handler per
// `methodno` (accounts, reports, appraisals, replies, points, orders, VIP, home, friends, ranking).
// The convenience-service queries are in Services.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubserver.Store.Appraisal;
import stubserver.Store.MrLog;
import stubserver.Store.Notice;
import stubserver.Store.Reply;
import stubserver.Store.Report;
import stubserver.Store.User;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;
import java.util.stream.Collectors;

final class Api {
    /** Monthly allowance rule: 5 推优 per sender per calendar month; 1 投诉 per sender per target (kind and value) per month (withdrawn ones still count). */
    static final int PRAISE_PER_MONTH = 5, COMPLAINTS_PER_TARGET = 1;
    /** Points rule: 5 points on registration, +1 for each appraisal sent; useCredit takes 5 or 10. */
    static final int START_POINTS = 5, POINTS_PER_APPRAISAL = 1;

    static final class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    /** One gateway request: its fields, the caller (when authenticated) and the server's base URL. */
    static final class Req {
        final Map<String, String> p;
        final String base;
        User user;
        Req(Map<String, String> p, String base) { this.p = p; this.base = base; }
        boolean has(String k) { return p.containsKey(k); }
        String get(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        String need(String k, String msg) { String v = get(k); if (v.isEmpty()) throw err(1002, msg); return v; }
    }

    private final CreditServer srv;
    private final Store st;
    private final Map<String, Function<Req, Object>> open = new HashMap<>(), authed = new HashMap<>();

    Api(CreditServer srv) {
        this.srv = srv;
        this.st = srv.store;
        open.put("MLogin", this::login);
        open.put("MRegist", this::regist);
        open.put("MGetMobileMsg", this::sendCode);
        open.put("MForgetPassword", this::resetPassword);
        open.put("MAndroidUpdate", this::update);
        open.put("MIndexMenuList", r -> map("mIndexMenu", st.home.getAsJsonArray("banners")));
        open.put("MIndexDivMenuList", r -> map("mIndexMenuDiv", st.home.getAsJsonArray("notices")));
        authed.put("MIndexInfoList", this::news);
        authed.put("MMineMsg", this::mineMsg);
        authed.put("MCreateReport", this::createReport);
        authed.put("MGetMyReport", this::myReport);
        authed.put("MCheckUserMsg", this::checkUser);
        authed.put("MCheckMyMRLog", this::checkMrLog);
        authed.put("MMyMRLogList", this::mrLogList);
        authed.put("MSendAppraiseCnts", r -> {
            String cstate = !r.get("phone").isEmpty() ? "1" : !r.get("idCard").isEmpty() ? "2" : "3";
            return map("count", left(r.user, r.get("state"), cstate, firstOf(r, "phone", "idCard", "orgId")));
        });
        authed.put("MSendAppraise", this::sendAppraise);
        authed.put("mMySendAppraiseListGoods", r -> sent(r, "1"));
        authed.put("mMySendAppraiseListBads", r -> sent(r, "2"));
        authed.put("MAppraiseList", r -> received(r, "1"));
        authed.put("MAppraiseBadList", r -> received(r, "2"));
        authed.put("MUserMsgListGood", r -> othersList(r, "1"));
        authed.put("MUserMsgListBad", r -> othersList(r, "2"));
        authed.put("MAppraiseDetail", this::appraiseDetail);
        authed.put("MCancelTs", this::cancelComplaint);
        authed.put("MApplyCancel", this::applyCancel);
        authed.put("MSendMsg", this::sendMsg);
        authed.put("MUserMsgList", this::repliesOf);
        authed.put("MMyMsgList", this::myReplies);
        authed.put("MUserNotifyList", this::notices);
        authed.put("getUserCreditNum", r -> map("creditNum", r.user.points));
        authed.put("useCredit", this::useCredit);
        authed.put("getOrder", this::order);
        authed.put("MVipApply", r -> { r.user.vipLevel = "2"; return map("vipLevel", "2"); });
        authed.put("getUserOrderBy", this::ranking);
        authed.put("friendList", this::friends);
        authed.put("compareUserHeadImg", this::compareFace);
        new Services(st).register(authed);
    }

    static ApiError err(int code, String msg) { return new ApiError(code, msg); }

    static Map<String, Object> envelope(int code, String msg, Object data) {
        return map("errorCode", code, "errorMsg", msg, "data", data);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Runs one gateway call under the store's lock; answers the {errorCode, errorMsg, data} envelope. */
    Map<String, Object> call(Map<String, String> params, String base) {
        Req r = new Req(params, base);
        String m = r.get("methodno");
        Map<String, Object> out;
        synchronized (st) {
            try {
                Function<Req, Object> f = open.get(m);
                if (f == null) {
                    f = authed.get(m);
                    if (f == null) throw err(1001, "未知的接口：" + m);
                    r.user = st.byId(r.get("userid"));
                    if (r.user == null || !r.user.tokens.contains(r.get("verify")))
                        throw err(1003, "登录已失效，请重新登录");
                }
                out = envelope(0, "", f.apply(r));
            } catch (ApiError e) {
                out = envelope(e.code, e.getMessage(), null);
            }
        }
        System.out.println("[api] " + m + (r.user != null ? " user " + r.user.id : "") + " -> " + out.get("errorCode")
                + (out.get("errorCode").equals(0) ? "" : " " + out.get("errorMsg")));
        return out;
    }

    // ---- helpers ----

    static String fmt(LocalDateTime t) { return t.format(Store.TIME); }

    static String firstOf(Req r, String... keys) {
        for (String k : keys) if (!r.get(k).isEmpty()) return r.get(k);
        return "";
    }

    /** 1-based page of `limit` items (default 10); "1000"/"10000" are just large limits. */
    static <T> List<T> page(List<T> all, Req r) {
        int page = Math.max(1, parseInt(r.get("page"), 1)), limit = parseInt(r.get("limit"), 10);
        if (limit <= 0) limit = 10;
        long from = (long) (page - 1) * limit;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + limit)));
    }

    static int parseInt(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return dflt; }
    }

    static String firstImage(String images) { return images == null ? "" : images.split(",")[0].trim(); }

    private Map<String, Object> userInfo(User u) {
        return map("id", u.id, "verify", u.verify, "isInit", u.report != null ? "1" : "0", "state", u.state, "vipLevel", u.vipLevel,
                "nickName", u.nickName, "headImage", u.headImage, "sex", u.sex, "info", u.info, "account", u.account);
    }

    private void sms(String account, String purpose, String code, String what) {
        st.lastSms.put(account.toLowerCase(), code);
        if (purpose != null) st.codes.put(account.toLowerCase() + "|" + purpose, code);
        System.out.println("[sms] to " + account + ": " + what + " " + code);
    }

    static String newCode() { return String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000)); }

    // ---- accounts ----

    private Object sendCode(Req r) {
        String state = r.get("state").equals("2") ? "2" : "1", type = r.get("type");
        String account = state.equals("2") ? firstOf(r, "email", "phone") : firstOf(r, "phone", "email");
        if (state.equals("1") && !account.matches("1\\d{10}")) throw err(1002, "请输入正确的手机号");
        if (state.equals("2") && !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw err(1002, "请输入正确的邮箱地址");
        User u = st.byAccount(account, null);
        if (type.equals("1") && u != null) throw err(1006, "该账号已注册，请直接登录");
        if (type.equals("2") && (u == null || !u.state.equals(state))) throw err(1004, "该账号尚未注册");
        if (!type.equals("1") && !type.equals("2")) throw err(1002, "验证码类型错误");
        sms(account, type, newCode(), type.equals("1") ? "注册验证码" : "找回密码验证码");
        return map();
    }

    private void checkCode(String account, String purpose, String code) {
        String key = account.toLowerCase() + "|" + purpose;
        if (!code.equals(st.codes.get(key))) throw err(1007, "验证码错误");
        st.codes.remove(key);
    }

    private Object regist(Req r) {
        String state = r.get("state").equals("2") ? "2" : "1";
        String account = state.equals("2") ? r.need("companyEmail", "请输入邮箱地址") : r.need("phone", "请输入手机号");
        String code = r.need("code", "请输入验证码"), pwd = r.need("password", "请输入密码");
        if (st.byAccount(account, null) != null) throw err(1006, "该账号已注册，请直接登录");
        checkCode(account, "1", code);
        User u = new User();
        u.id = st.nextId("user");
        u.account = account;
        u.state = state;
        u.pwd = Store.md5(pwd);
        u.nickName = state.equals("1") ? "用户" + account.substring(account.length() - 4) : account.substring(0, account.indexOf('@'));
        u.points = START_POINTS;
        u.tokens.add(u.verify = Store.token());
        st.users.add(u);
        return userInfo(u);
    }

    private Object login(Req r) {
        String account = r.need("account", "请输入账号"), pwd = r.need("password", "请输入密码");
        User u = st.byAccount(account, r.get("state"));
        if (u == null) throw err(1004, "账号不存在，请先注册");
        if (!u.pwd.equalsIgnoreCase(pwd)) throw err(1005, "密码错误");
        u.tokens.add(u.verify = Store.token());
        return userInfo(u);
    }

    private Object resetPassword(Req r) {
        String account = r.need("phone", "请输入账号"), code = r.need("code", "请输入验证码"), pwd = r.need("password", "请输入新密码");
        User u = st.byAccount(account, r.get("state"));
        if (u == null) throw err(1004, "该账号尚未注册");
        checkCode(account, "2", code);
        u.pwd = pwd.toLowerCase();
        return map();
    }

    private Object mineMsg(Req r) {
        User u = r.user;
        boolean any = false;
        if (r.has("nickName")) { u.nickName = r.need("nickName", "昵称不能为空"); any = true; }
        if (r.has("info")) { u.info = r.get("info"); any = true; }
        if (r.has("headImage")) { u.headImage = r.get("headImage"); any = true; }
        if (r.has("sex")) {
            if (!Arrays.asList("0", "1", "2").contains(r.get("sex"))) throw err(1002, "性别参数错误");
            u.sex = r.get("sex"); any = true;
        }
        for (String k : new String[]{"phone", "address", "images"}) {
            if (!r.has(k)) continue;
            if (u.report == null) throw err(1008, "请先创建报告");
            if (k.equals("phone")) u.report.phone = r.need("phone", "请输入电话");
            if (k.equals("address")) u.report.address = r.get("address");
            if (k.equals("images")) u.report.images = r.get("images");
            any = true;
        }
        if (!any) throw err(1002, "没有要修改的内容");
        return map();
    }

    // ---- reports ----

    private Object createReport(Req r) {
        User u = r.user;
        if (u.report != null) throw err(1008, "您已创建过报告");
        if (!r.get("type").equals(u.state)) throw err(1002, "报告类型与账号类型不符");
        Report rep = new Report();
        boolean person = u.state.equals("1");
        rep.name = r.need("name", person ? "请输入姓名" : "请输入企业名称");
        if (person) {
            rep.idCard = r.need("idCard", "请输入身份证号码");
            for (User o : st.users) if (o.report != null && o.report.idCard.equalsIgnoreCase(rep.idCard)) throw err(1006, "该身份证号已被其他用户使用");
            rep.phone = r.get("phone").isEmpty() ? u.account : r.get("phone");
            rep.userHeadImg = r.get("userHeadImg");
        } else {
            rep.orgId = r.need("orgId", "请输入机构代码");
            for (User o : st.users) if (o.report != null && o.report.orgId.equalsIgnoreCase(rep.orgId)) throw err(1006, "该机构代码已被其他企业使用");
            rep.phone = r.need("phone", "请输入联系电话");
            rep.companyEmail = r.get("companyEmail").isEmpty() ? u.account : r.get("companyEmail");
        }
        rep.address = r.get("address");
        rep.images = r.get("images");
        u.info = r.get("content");
        u.report = rep;
        return map();
    }

    private Object myReport(Req r) {
        User u = r.user;
        Report rep = u.report;
        if (rep == null) throw err(1008, "您还没有创建报告");
        return map("name", rep.name, "idCard", rep.idCard, "account", u.account, "orgId", rep.orgId, "phone", rep.phone,
                "address", rep.address, "info", u.info, "perImages", rep.images, "userHeadImg", rep.userHeadImg,
                "creditLevel", st.score(u));
    }

    /** ReportDetailInfo of whatever (kind, value) names; the comment lists are what is aimed at it. */
    private Map<String, Object> reportDetail(String kind, String value) {
        User t = st.findTarget(kind, value);
        boolean exists = t != null && t.report != null;
        Report rep = exists ? t.report : new Report();
        List<Appraisal> all = st.aimedAt(kind, value);
        return map("userIsExist", exists ? "1" : "0", "userState", exists ? t.state : "",
                "name", rep.name, "idCard", rep.idCard, "phone", rep.phone, "address", rep.address,
                "evaluate", exists ? t.info : "", "images", rep.images, "inputNum", rep.orgId, "companyEmail", rep.companyEmail,
                "creditGrade", exists ? st.score(t) : 0,
                "mCommentGoodsList", map("mComment", rows(all.stream().filter(a -> a.state.equals("1")).collect(Collectors.toList()))),
                "mCommentBadsList", map("mComment", rows(all.stream().filter(a -> a.state.equals("2")).collect(Collectors.toList()))));
    }

    private static String kind(Req r) {
        String k = r.get("state");
        if (!Arrays.asList("1", "2", "3").contains(k)) throw err(1002, "查询类型错误");
        return k;
    }

    private Object checkUser(Req r) {
        String kind = kind(r), account = r.need("account", "请输入要查询的号码");
        Map<String, Object> d = reportDetail(kind, account);
        MrLog l = new MrLog();
        l.id = st.nextId("mrlog"); l.userId = r.user.id; l.state = kind; l.account = account;
        l.name = (String) d.get("name"); l.time = LocalDateTime.now();
        st.mrLogs.add(l);
        return d;
    }

    private Object mrLogList(Req r) {
        List<Object> out = new ArrayList<>();
        for (MrLog l : Store.newestFirst(st.mrLogs))
            if (l.userId.equals(r.user.id))
                out.add(map("id", l.id, "state", l.state, "account", l.account, "name", l.name, "create_time", fmt(l.time)));
        return page(out, r);
    }

    private Object checkMrLog(Req r) {
        String id = r.need("id", "缺少记录id");
        for (MrLog l : st.mrLogs) if (l.id.equals(id) && l.userId.equals(r.user.id)) return reportDetail(l.state, l.account);
        throw err(1004, "秒人记录不存在");
    }

    // ---- appraisals ----

    private static boolean thisMonth(LocalDateTime t) { return YearMonth.from(t).equals(YearMonth.now()); }

    /** What is left this month for this sender (see PRAISE_PER_MONTH / COMPLAINTS_PER_TARGET). */
    private int left(User u, String state, String cstate, String target) {
        if (state.equals("1"))
            return PRAISE_PER_MONTH - (int) st.appraisals.stream().filter(a -> a.senderId.equals(u.id) && a.state.equals("1") && thisMonth(a.time)).count();
        if (!state.equals("2")) throw err(1002, "评价类型错误");
        if (target.isEmpty()) throw err(1002, "请输入投诉对象");
        return COMPLAINTS_PER_TARGET - (int) st.appraisals.stream().filter(a -> a.senderId.equals(u.id) && a.state.equals("2")
                && thisMonth(a.time) && a.cstate.equals(cstate) && a.value.equalsIgnoreCase(target)).count();
    }

    private Object sendAppraise(Req r) {
        User u = r.user;
        String state = r.get("state"), cstate = r.get("cstate");
        if (!state.equals("1") && !state.equals("2")) throw err(1002, "评价类型错误");
        if (!Arrays.asList("1", "2", "3").contains(cstate)) throw err(1002, "评价对象类型错误");
        String value = r.need(cstate.equals("1") ? "phone" : cstate.equals("2") ? "idCard" : "orgId", "请输入评价对象");
        String title = r.need("title", "请输入标题"), content = r.need("content", "请输入内容");
        if (Store.matches(u, cstate, value)) throw err(1002, "不能评价自己");
        if (left(u, state, cstate, value) <= 0) throw err(1009, state.equals("1") ? "您本月的推优次数已用完" : "您本月对Ta的投诉次数已用完");
        Appraisal a = new Appraisal();
        a.id = st.nextId("appraisal"); a.senderId = u.id; a.state = state; a.cstate = cstate; a.value = value;
        a.tags = r.get("type"); a.images = r.get("images"); a.title = title; a.content = content; a.time = LocalDateTime.now();
        st.appraisals.add(a);
        u.points += POINTS_PER_APPRAISAL;
        return map("id", a.id);
    }

    /** mAppraiseInfo rows; `images` is the first picture only, as the lists show it as one path. */
    private List<Object> rows(List<Appraisal> l) {
        List<Object> out = new ArrayList<>();
        for (Appraisal a : l) {
            User s = st.byId(a.senderId);
            out.add(map("id", a.id, "headImage", s == null ? "" : s.headImage, "title", a.title, "images", firstImage(a.images),
                    "create_time", fmt(a.time)));
        }
        return out;
    }

    private Object sent(Req r, String state) {
        List<Appraisal> l = Store.newestFirst(st.active().stream()
                .filter(a -> a.senderId.equals(r.user.id) && a.state.equals(state)).collect(Collectors.toList()));
        return map("mAppraise", rows(page(l, r)));
    }

    private Object received(Req r, String state) {
        List<Appraisal> l = st.aimedAt(r.user).stream().filter(a -> a.state.equals(state)).collect(Collectors.toList());
        return map("mAppraise", rows(page(l, r)));
    }

    private Object othersList(Req r, String state) {
        String kind = kind(r), account = r.need("account", "缺少查询对象");
        List<Appraisal> l = st.aimedAt(kind, account).stream().filter(a -> a.state.equals(state)).collect(Collectors.toList());
        return map("mComment", rows(page(l, r)));
    }

    private Appraisal needAppraisal(Req r) {
        Appraisal a = st.appraisal(r.need("id", "缺少评价id"));
        if (a == null) throw err(1004, "该评价不存在或已撤销");
        return a;
    }

    private Object appraiseDetail(Req r) {
        Appraisal a = needAppraisal(r);
        return map("id", a.id, "state", a.state, "cstate", a.cstate,
                "phone", a.cstate.equals("1") ? a.value : "", "idCard", a.cstate.equals("2") ? a.value : "",
                "orgId", a.cstate.equals("3") ? a.value : "", "title", a.title, "content", a.content, "images", a.images,
                "type", a.tags, "ctype", a.ctype, "create_time", fmt(a.time));
    }

    private Object cancelComplaint(Req r) {
        Appraisal a = needAppraisal(r);
        if (!a.senderId.equals(r.user.id) || !a.state.equals("2")) throw err(1002, "只能撤销自己发出的投诉");
        a.withdrawn = true;
        Notice n = new Notice();
        n.cstate = a.cstate; n.value = a.value; n.headImage = r.user.headImage; n.time = LocalDateTime.now();
        n.content = "您收到的投诉「" + a.title + "」已被投诉人撤销";
        st.notices.add(n);
        return map();
    }

    private Object applyCancel(Req r) {
        Appraisal a = needAppraisal(r);
        if (!a.state.equals("2") || !Store.matches(r.user, a.cstate, a.value)) throw err(1002, "只能对收到的投诉申请撤诉");
        a.ctype = "1";
        return map();
    }

    // ---- replies and notices ----

    private Object sendMsg(Req r) {
        Appraisal a = needAppraisal(r);
        String content = r.need("content", "请输入回复内容");
        boolean mine = a.senderId.equals(r.user.id), aimed = Store.matches(r.user, a.cstate, a.value);
        if (!mine && !aimed) throw err(1002, "只能回复与您有关的评价");
        if (!mine && a.state.equals("2") && !a.ctype.equals("1")) throw err(1002, "请先申请撤诉");
        Reply re = new Reply();
        re.id = st.nextId("reply"); re.appraiseId = a.id; re.senderId = r.user.id; re.content = content; re.time = LocalDateTime.now();
        st.replies.add(re);
        return map("id", re.id);
    }

    private Map<String, Object> replyRow(Reply re, Appraisal a, User me) {
        User s = st.byId(re.senderId);
        return map("id", re.id, "appraiseId", re.appraiseId, "type", a.senderId.equals(me.id) ? "1" : "2", "state", a.state,
                "headImage", s == null ? "" : s.headImage, "name", s == null ? "" : Store.name(s), "content", re.content,
                "create_time", fmt(re.time));
    }

    /** Replies on one appraisal, oldest first. */
    private Object repliesOf(Req r) {
        String id = r.need("id", "缺少评价id");
        Appraisal a = st.appraisal(id);
        List<Object> out = new ArrayList<>();
        if (a != null) for (Reply re : st.replies) if (re.appraiseId.equals(id)) out.add(replyRow(re, a, r.user));
        return map("mUserMsg", page(out, r));
    }

    /** state "1": replies I sent; "2": replies others wrote on appraisals I sent or received. Newest first. */
    private Object myReplies(Req r) {
        String state = r.get("state");
        User me = r.user;
        List<Object> out = new ArrayList<>();
        for (Reply re : Store.newestFirst(st.replies)) {
            Appraisal a = st.appraisal(re.appraiseId);
            if (a == null) continue;
            boolean byMe = re.senderId.equals(me.id);
            boolean mineOrAimed = a.senderId.equals(me.id) || Store.matches(me, a.cstate, a.value);
            if (state.equals("1") ? byMe : !byMe && mineOrAimed) out.add(replyRow(re, a, me));
        }
        return map("mUserMsg", page(out, r));
    }

    private Object notices(Req r) {
        List<Object> out = new ArrayList<>();
        for (Notice n : Store.newestFirst(st.notices))
            if (Store.matches(r.user, n.cstate, n.value))
                out.add(map("headImage", n.headImage, "content", n.content, "create_time", fmt(n.time)));
        return map("mUserNotify", page(out, r));
    }

    // ---- points, orders ----

    private Object useCredit(Req r) {
        String state = r.get("state");
        if (!state.equals("0") && !state.equals("1")) throw err(1002, "支付类型错误");
        int fee = state.equals("1") ? 10 : 5;
        if (r.user.points < fee) throw err(1010, "积分不足，当前积分" + r.user.points + "，需要" + fee);
        r.user.points -= fee;
        return map("creditNum", r.user.points);
    }

    private Object order(Req r) {
        String platform = r.need("platform", "请选择支付方式"), amount = r.need("totalAmount", "缺少金额"), subject = r.need("subject", "缺少商品名称");
        Store.Order o = new Store.Order();
        o.no = LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + st.nextId("order");
        o.userId = r.user.id; o.subject = subject; o.amount = amount;
        String unsigned = "out_trade_no=" + o.no + "&subject=" + subject + "&total_amount=" + amount + "&platform=" + platform + "&userid=" + o.userId;
        o.info = unsigned + "&sign=" + Store.md5(unsigned);
        st.orders.add(o);
        return map("info", o.info, "orderNo", o.no);
    }

    // ---- home, ranking, friends, update ----

    private Object news(Req r) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : st.home.getAsJsonArray("news")) {
            JsonObject o = e.getAsJsonObject();
            List<String> imgs = new ArrayList<>();
            o.getAsJsonArray("images").forEach(i -> imgs.add(i.getAsString()));
            out.add(map("id", Store.optString(o, "id"), "title", Store.optString(o, "title"), "image", String.join(",", imgs),
                    "url", r.base + "/news?id=" + Store.optString(o, "id")));
        }
        return map("mIndexMenu", page(out, r));
    }

    private Object ranking(Req r) {
        List<User> l = st.users.stream().filter(u -> u.report != null)
                .sorted(Comparator.comparingInt((User u) -> -st.praiseCount(u)).thenComparing(u -> u.id)).collect(Collectors.toList());
        List<Object> out = new ArrayList<>();
        for (User u : l) out.add(map("id", u.id, "headImg", headImg(u), "name", Store.name(u), "count", st.praiseCount(u)));
        return out;
    }

    private static String headImg(User u) {
        return !u.headImage.isEmpty() ? u.headImage : u.report != null ? u.report.userHeadImg : "";
    }

    /** `json`: [{"id","name","phoneunm":[numbers]}]; answers the platform users among the numbers (not the caller). */
    private Object friends(Req r) {
        String raw = r.need("json", "缺少通讯录");
        JsonElement json;
        try { json = JsonParser.parseString(raw); } catch (Exception e) { json = null; }
        if (json == null || !json.isJsonArray()) throw err(1002, "通讯录格式错误");
        List<Object> out = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonElement c : json.getAsJsonArray()) {
            if (!c.isJsonObject() || !c.getAsJsonObject().has("phoneunm")) continue;
            String name = Store.optString(c.getAsJsonObject(), "name");
            for (JsonElement n : c.getAsJsonObject().getAsJsonArray("phoneunm")) {
                String phone = n.getAsString().replaceAll("\\D", "");
                if (phone.length() == 13 && phone.startsWith("86")) phone = phone.substring(2);
                User u = st.findTarget("1", phone);
                if (u == null || u == r.user || !seen.add(u.id)) continue;
                out.add(map("id", u.id, "headImage", headImg(u), "name", name.isEmpty() ? Store.name(u) : name, "phone", phone));
            }
        }
        return page(out, r);
    }

    /** Users whose report face photo has the same bytes as the uploaded `userHeadImg`. */
    private Object compareFace(Req r) {
        Path f = srv.resolve(r.need("userHeadImg", "请先上传照片"));
        if (f == null) throw err(1004, "照片不存在，请重新上传");
        List<Object> out = new ArrayList<>();
        try {
            byte[] want = Files.readAllBytes(f);
            for (User u : st.users) {
                if (u.report == null || u.report.userHeadImg.isEmpty()) continue;
                Path g = srv.resolve(u.report.userHeadImg);
                if (g != null && Arrays.equals(want, Files.readAllBytes(g)))
                    out.add(map("id", u.id, "headImg", u.report.userHeadImg, "name", Store.name(u),
                            "account", u.report.phone.isEmpty() ? u.account : u.report.phone));
            }
        } catch (java.io.IOException e) {
            throw err(1011, "照片读取失败");
        }
        return map("mMuserMsg", out);
    }

    private Object update(Req r) {
        String apk = Store.optString(st.update, "apkUrl");
        return map("lastVerCode", st.update.get("lastVerCode").getAsInt(), "verName", Store.optString(st.update, "verName"),
                "updateContent", Store.optString(st.update, "updateContent"), "apkUrl", apk.startsWith("http") ? apk : r.base + "/" + apk);
    }
}
