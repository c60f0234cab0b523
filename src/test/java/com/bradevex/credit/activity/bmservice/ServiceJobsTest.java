/*
 * Drives each query of BmServiceActivity end to end under Robolectric against TestBackend. A test
 * opens a tile and fills the form. It goes through SelectPayWayActivity when the account must pay
 * and answers the SMS-code popup where one comes up. It then checks the 查询记录 notice and the record
 * type the back end stored. The helpers next and open build each newly started screen from the
 * intent the previous one fired, and submit fills fields and taps a button. The helpers popup,
 * text and waitFor watch the asynchronous UI, whose toasts, dialogs and popups are global
 * Robolectric state shared across steps.
 */
package com.bradevex.credit.activity.bmservice;

import static com.bradevex.credit.TestBackend.SERVER;
import static com.bradevex.credit.TestBackend.call;
import static com.bradevex.credit.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradevex.credit.R;
import com.bradevex.credit.TestBackend;
import com.bradevex.credit.activity.BmServiceActivity;
import com.bradevex.credit.activity.SelectPayWayActivity;
import com.bradevex.credit.activity.WebActivity;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.UserInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;

/**
 * The convenience-service queries from 便民服务, each through its screens against the stand-in:
 * payment, the polled task, the SMS step, the 查询记录 notice and the records.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    /** A new person account (5 points, not VIP), signed in. */
    private static UserInfo newUser() throws Exception {
        // An 11-digit number is "137" plus the last eight digits of nanoTime, zero-padded, so each
        // run likely gets an unused phone: nanoTime 123456789012 gives 56789012 and so
        // 13756789012.
        String phone = "137" + String.format("%08d", System.nanoTime() % 100_000_000L);
        // The code must be requested first, so that the registration call below can read it back
        // through SERVER.lastSmsCode.
        call("methodno", "MGetMobileMsg", "phone", phone, "state", "1", "type", "1");
        call("methodno", "MRegist", "phone", phone, "code", SERVER.lastSmsCode(phone), "password", "123456", "state", "1");
        return TestBackend.signIn(phone, "123456", "1");
    }

    /** The type of the user's newest query record, as the back end holds it. */
    private static String newestRecord(UserInfo user) throws Exception {
        // Index 0 is the newest record because the back end lists newest first, as
        // queryRecordsArePagedAndEachOpensItsPage shows. An account with no records makes get(0)
        // throw.
        return call("methodno", "getLmInfo", "userid", user.getId(), "verify", user.getVerify(), "page", "1", "limit", "10")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("type").getAsString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call consumes one started
     * screen. If nothing was started, the intent is null and the call throws. setup() runs the
     * built screen through create, start and resume.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens a tile of 便民服务 (on the tab already shown) and builds the query screen it starts. */
    private static <T extends Activity> T open(BmServiceActivity bm, int tile, Class<T> screen) {
        // The tile must sit on the tab currently shown; ll_yysxy, for example, needs tv_xyreport
        // tapped first.
        bm.findViewById(tile).performClick();
        return next(bm, screen);
    }

    /** Fills the fields (id, text, ...) and taps the submit button. */
    private static void submit(Activity screen, int button, Object... fields) {
        // The fields alternate view id and text, so their count must be even. For example,
        // (et_account, "a", et_password, "b") visits i = 0 and i = 2, and an odd count throws on
        // fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) screen.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        // The tap comes after every field is set, so the click handler reads the filled values.
        screen.findViewById(button).performClick();
    }

    /**
     * Collects the text of a TextView, or of every TextView below a group in child order, each
     * followed by a space. Callers therefore trim it or match with contains or startsWith.
     * EditTexts and Buttons count as TextViews, and any other leaf adds "".
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        // The instanceof check sits in the loop condition, so a plain View ends the loop before
        // the cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /**
     * Gives the latest popup shown anywhere in the app. It can be null before the first one, and
     * it can be an older popup still showing.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits for the SMS popup, types the code (null: the one sent to phone) and confirms it. */
    private static void sms(String phone, String code) {
        // Requiring the code field keeps an earlier popup, such as the insurer list, from passing
        // for the SMS one.
        waitFor(() -> popup() != null && popup().isShowing() && popup().getContentView().findViewById(R.id.et_code_jdtb) != null);
        View content = popup().getContentView();
        ((EditText) content.findViewById(R.id.et_code_jdtb)).setText(code != null ? code : SERVER.lastSmsCode(phone));
        // Confirms only after the code is typed. A null code uses the last one sent to phone,
        // while the education case first passes a wrong code to get 验证码错误.
        content.findViewById(R.id.btn_ok).performClick();
    }

    /** Taps the insurer field (the list comes from the back end) and picks one. */
    private static void pickInsurer(CarActivity car, int position) {
        car.findViewById(R.id.tv_bxgs_car).performClick();
        waitFor(() -> popup() != null && popup().isShowing());
        ListView insurers = popup().getContentView().findViewById(R.id.lv_content);
        // The back end must offer exactly four insurers; position 0 shows as 中国人民财产保险.
        assertEquals(4, insurers.getAdapter().getCount());
        insurers.performItemClick(null, position, position);
    }

    /** The query ended in this message; the screen stays, with no loading dialog left up. */
    private static void ended(Activity screen, String message) {
        // Toasts are global, so a matching toast left from an earlier screen would also pass. The
        // carrier test therefore resets them first.
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // A dialog must have been shown before this point, or getLatestDialog gives null and this
        // line throws.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }

    /** A query screen opened directly (the "type" extra is JdtbActivity's: 京东查询). */
    private static <T extends Activity> T build(Class<T> screen) {
        // These screens skip 便民服务 and payment, so callers sign in the account they use as VIP
        // before building.
        return Robolectric.buildActivity(screen, new Intent().putExtra("type", "jd")).setup().get();
    }

    /** The payment screen the query screen opened, with the user's points shown. */
    private static SelectPayWayActivity payScreen(Activity query) {
        SelectPayWayActivity pay = next(query, SelectPayWayActivity.class);
        // Waits until the back end's points are shown, so the taps that follow act on a loaded
        // screen.
        waitFor(() -> text(pay.findViewById(R.id.tv_jf)).contains("当前积分"));
        return pay;
    }

    /** Pays with points (iv_jf), or with Alipay (iv_alipay), its stand-in set to paid meanwhile. */
    private static void pay(SelectPayWayActivity pay, int way) throws Exception {
        // The way is tapped before submitting, and paid is true only for iv_alipay. The finally
        // block puts the static flag back to false, so later Alipay payments start unpaid even if
        // the wait fails.
        pay.findViewById(way).performClick();
        Field paid = com.alipay.sdk.app.PayTask.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(null, way == R.id.iv_alipay);
        try {
            pay.findViewById(R.id.tv_submit_pay).performClick();
            waitFor(pay::isFinishing);
        } finally {
            paid.set(null, false);
        }
    }

    /** The query screen finished and 便民服务 shows the 查询记录 notice; no dialog is left up. */
    private static void submitted(Activity query) {
        // The query screen must finish before its notice is looked for on 便民服务.
        waitFor(query::isFinishing);
        waitFor(() -> popup().isShowing() && text(popup().getContentView()).contains("查询结果请在“查询记录”中查看"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void jdQueryPaidWithPointsTakesTheSmsCodeAndKeepsTheRecord() throws Exception {
        UserInfo user = newUser();
        // The controller is kept so that the end of the test can drive 便民服务 through pause, stop
        // and destroy.
        ActivityController<BmServiceActivity> controller = Robolectric.buildActivity(BmServiceActivity.class).setup();
        BmServiceActivity bm = controller.get();
        JdtbActivity jd = open(bm, R.id.ll_jd, JdtbActivity.class);
        assertEquals("京东查询", text(jd.findViewById(R.id.titlebar_name)).trim());
        submit(jd, R.id.tv_commit_jdtb, R.id.et_account_jdtb, "zhangsan_jd", R.id.et_password_jdtb, "jd123456");
        pay(payScreen(jd), R.id.iv_jf);
        sms("13800000001", null);
        submitted(jd);
        assertEquals("jd", newestRecord(user));
        // The query spends all of a new account's points, so none are left.
        assertEquals(0, call("methodno", "getUserCreditNum", "userid", user.getId(), "verify", user.getVerify())
                .getAsJsonObject("data").get("creditNum").getAsInt());
        // leaving 便民服务 unregisters only what it registered
        controller.pause().stop().destroy();
    }

    /**
     * Signs in the account the tests treat as VIP. No payment screen appears for it, and the
     * record check uses its id.
     */
    @Test
    public void carrierReportChecksThePhoneAndAVipSkipsPayment() throws Exception {
        UserInfo vip = TestBackend.signIn("13800000002", "123456", "1");
        BmServiceActivity bm = Robolectric.buildActivity(BmServiceActivity.class).setup().get();
        YysReportActivity yys = open(bm, R.id.ll_yys, YysReportActivity.class);
        // A ten-digit phone is refused with mobile_num_error before anything is sent.
        submit(yys, R.id.tv_commit_yys, R.id.et_phone_yys, "1380000000", R.id.et_password_yys, "564738");
        assertEquals(yys.getString(R.string.mobile_num_error), ShadowToast.getTextOfLatestToast());
        // Only the phone is given again; the password field keeps "564738" from the first submit.
        submit(yys, R.id.tv_commit_yys, R.id.et_phone_yys, "13800000003");
        // No payment screen started, so the VIP goes straight from the form to the SMS popup.
        assertNull(shadowOf(yys).getNextStartedActivity());
        sms("13800000003", null);
        submitted(yys);
        assertEquals("mobile", newestRecord(vip));
    }

    @Test
    public void carrierCreditReportFromTheReportTabPaidWithAlipayOpensNoSecondScreen() throws Exception {
        UserInfo user = newUser();
        BmServiceActivity bm = Robolectric.buildActivity(BmServiceActivity.class).setup().get();
        // Switches to the report tab so that the ll_yysxy tile is shown.
        bm.findViewById(R.id.tv_xyreport).performClick();
        YysxybgActivity report = open(bm, R.id.ll_yysxy, YysxybgActivity.class);
        submit(report, R.id.tv_commit_yysxybg, R.id.et_name_yysxybg, "王五", R.id.et_idcard_yysxybg, "440305199206207893",
                R.id.et_phone_yysxybg, "13800000003", R.id.et_password_yysxybg, "564738");
        SelectPayWayActivity pay = payScreen(report);
        assertEquals("￥10", text(pay.findViewById(R.id.tv_pay_money)).trim());
        pay.findViewById(R.id.iv_jf).performClick();
        // A new account's points don't cover the ¥10 report, so paying with points is refused and
        // the screen stays.
        assertEquals("您的积分不足", ShadowToast.getTextOfLatestToast());
        pay(pay, R.id.iv_alipay);
        // The payment leaves the first order on the back end for this user, naming the report.
        assertTrue(SERVER.orders(user.getId()).get(0).contains("运营商信用报告查询"));
        sms("13800000003", null);
        // After the code is confirmed, 便民服务 has started no further screen.
        assertNull(shadowOf(bm).getNextStartedActivity());
        submitted(report);
        assertEquals("mobileReport", newestRecord(user));
        bm.findViewById(R.id.tv_seachdata).performClick();
        // Tapping the records tab makes its indicator visible.
        assertEquals(View.VISIBLE, bm.findViewById(R.id.iv_seachdata).getVisibility());
    }

    @Test
    public void educationQueryPaidWithPointsTakesTheSmsCode() throws Exception {
        UserInfo user = newUser();
        BmServiceActivity bm = Robolectric.buildActivity(BmServiceActivity.class).setup().get();
        EducationActivity edu = open(bm, R.id.ll_xlxj, EducationActivity.class);
        submit(edu, R.id.tv_commit_xl, R.id.et_account_xl, "zhangsan_chsi", R.id.et_password_xl, "xx123456");
        pay(payScreen(edu), R.id.iv_jf);
        sms("13800000001", null);
        submitted(edu);
        assertEquals("education", newestRecord(user));
    }

    /**
     * The VIP account neither pays nor gets an SMS step here, so the notice follows the submit
     * directly.
     */
    @Test
    public void courtDefaulterQueryByNameAndIdNumber() throws Exception {
        UserInfo vip = TestBackend.signIn("13800000002", "123456", "1");
        BmServiceActivity bm = Robolectric.buildActivity(BmServiceActivity.class).setup().get();
        SxbzxActivity sx = open(bm, R.id.ll_sxbzx, SxbzxActivity.class);
        submit(sx, R.id.tv_commit_sxbzx, R.id.et_name_sxbzx, "孙七", R.id.et_number_sxbzx, "320102197808112342");
        submitted(sx);
        assertEquals("shixin", newestRecord(vip));
    }

    @Test
    public void carInsuranceQueryWithTheInsurerPickedFromTheList() throws Exception {
        UserInfo user = newUser();
        BmServiceActivity bm = Robolectric.buildActivity(BmServiceActivity.class).setup().get();
        CarActivity car = open(bm, R.id.ll_qcbx, CarActivity.class);
        pickInsurer(car, 0);
        assertEquals("中国人民财产保险", text(car.findViewById(R.id.tv_bxgs_car)).trim());
        submit(car, R.id.tv_commit_car, R.id.et_bxdh_car, "PDAA202401010000000001", R.id.et_idcard_car, "110101199003071233");
        pay(payScreen(car), R.id.iv_jf);
        // Car insurance has no SMS step, so the notice follows the payment.
        submitted(car);
        assertEquals("autoinsurance", newestRecord(user));
    }

    @Test
    public void wrongCredentialsAFailedQueryAndAWrongSmsCodeEndInTheirMessage() throws Exception {
        // Each screen below is built directly under this VIP login, so none opens a payment
        // screen.
        TestBackend.signIn("13800000002", "123456", "1");
        JdtbActivity jd = build(JdtbActivity.class);
        submit(jd, R.id.tv_commit_jdtb, R.id.et_account_jdtb, "lisi_jd", R.id.et_password_jdtb, "jd123456x");
        ended(jd, "帐号或密码错误");
        SxbzxActivity sx = build(SxbzxActivity.class);
        submit(sx, R.id.tv_commit_sxbzx, R.id.et_name_sxbzx, "周八", R.id.et_number_sxbzx, "320102197808112342");
        ended(sx, "输入信息错误");
        CarActivity car = build(CarActivity.class);
        pickInsurer(car, 1);
        submit(car, R.id.tv_commit_car, R.id.et_bxdh_car, "PDZA209901010000000009", R.id.et_idcard_car, "310104198512154565");
        ended(car, "查询失败，请重新查询");
        EducationActivity edu = build(EducationActivity.class);
        submit(edu, R.id.tv_commit_xl, R.id.et_account_xl, "zhangsan_chsi", R.id.et_password_xl, "xx123456");
        // A wrong code ends in 验证码错误 with the screen still open. The second call then needs the
        // code popup showing again, and the right code finishes the screen.
        sms("13800000001", "12345");
        ended(edu, "验证码错误");
        sms("13800000001", null);
        waitFor(edu::isFinishing);
    }

    @Test
    public void carrierScreensCloseTheLoadingDialogOnAnErrorAnswer() throws Exception {
        Object[][] screens = {{YysReportActivity.class, R.id.tv_commit_yys, R.id.et_phone_yys, "13800000003", R.id.et_password_yys, "564738"},
                {YysxybgActivity.class, R.id.tv_commit_yysxybg, R.id.et_name_yysxybg, "王五", R.id.et_idcard_yysxybg, "440305199206207893",
                        R.id.et_phone_yysxybg, "13800000003", R.id.et_password_yysxybg, "564738"}};
        for (Object[] screen : screens) {
            // Signs in again on each pass, because the previous pass left a login with a stale
            // verify in LocalData.
            UserInfo vip = TestBackend.signIn("13800000002", "123456", "1");
            // Clears toasts so that the previous pass's message can't satisfy ended.
            ShadowToast.reset();
            @SuppressWarnings("unchecked")
            Activity carrier = build((Class<? extends Activity>) screen[0]);
            // Passes the id and text pairs that follow the class and the button in each row.
            submit(carrier, (Integer) screen[1], java.util.Arrays.copyOfRange(screen, 2, screen.length));
            // the task is made; the polls that follow carry a login the back end no longer knows
            LocalData.getInstance().setUserInfo(new Gson().fromJson(new Gson().toJson(vip).replace(vip.getVerify(), "stale"), UserInfo.class));
            ended(carrier, "登录已失效，请重新登录");
        }
    }

    @Test
    public void queryRecordsArePagedAndEachOpensItsPage() throws Exception {
        UserInfo user = newUser();
        // Makes ten court-defaulter tasks and then one car-insurance task, so the car record is
        // the newest of eleven.
        for (int i = 0; i < 11; i++) {
            String id = (i < 10 ? call("methodno", "MGetShiXinInfo", "name", "张三", "identityNo", "110101199003071233",
                    "userid", user.getId(), "verify", user.getVerify())
                    : call("methodno", "MGetAutoinsuranceInfo", "insuranceCompany", "PICC", "policyNo", "PDAA202401010000000001",
                    "identityNo", "110101199003071233", "userid", user.getId(), "verify", user.getVerify()))
                    .getAsJsonObject("data").get("id").getAsString();
            // Each task is polled twice through MGetReturnMsg before the record list is opened.
            for (int poll = 0; poll < 2; poll++) {
                call("methodno", "MGetReturnMsg", "id", id, "userid", user.getId(), "verify", user.getVerify());
            }
        }
        BmServiceActivity bm = Robolectric.buildActivity(BmServiceActivity.class).setup().get();
        // The title bar's right button of 便民服务 opens the record list.
        bm.findViewById(R.id.titlebar_right).performClick();
        SearchRecordListActivity records = next(bm, SearchRecordListActivity.class);
        ListView list = records.findViewById(R.id.lv_listview);
        waitFor(() -> list.getAdapter() != null);
        // The first page holds 10 of the 11 records, newest first.
        assertEquals(10, list.getAdapter().getCount());
        assertTrue(text(list.getAdapter().getView(0, null, list)).startsWith("汽车保险信息 "));
        // Load-more is invoked directly with the refresh layout. The second page adds the 11th
        // record, and a third request finds nothing and toasts 无更多数据.
        records.onBGARefreshLayoutBeginLoadingMore(records.findViewById(R.id.rl_listview_refresh));
        waitFor(() -> list.getAdapter().getCount() == 11);
        records.onBGARefreshLayoutBeginLoadingMore(records.findViewById(R.id.rl_listview_refresh));
        assertEquals("无更多数据", ShadowToast.getTextOfLatestToast());
        // Each row gives a list position, the expected page title and text expected in the page
        // body. Position 0 is the car record and position 10 the oldest court-defaulter record.
        String[][] pages = {{"0", "汽车保险信息", "京A12345"}, {"10", "失信人信息", "未发现失信被执行记录"}};
        for (String[] row : pages) {
            list.performItemClick(null, Integer.parseInt(row[0]), 0);
            WebActivity web = next(records, WebActivity.class);
            assertEquals(row[1], text(web.findViewById(R.id.titlebar_name)).trim());
            String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
            // The opened URL must end with the user's id as its only query value.
            assertTrue(url, url.endsWith("?userid=" + user.getId()));
            try (InputStream in = new URL(url).openStream()) {
                // The \A delimiter makes next() return the whole body at once.
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(row[2]));
            }
        }
    }
}
