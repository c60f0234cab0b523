/*
 * Drives the app's lookup, payment, report, lookup-log, face-search and VIP screens under
 * Robolectric against the test back end that TestBackend reaches. Helpers register fresh accounts,
 * post appraisals and build pay screens through that back end. Other helpers turn the Intent an
 * activity just started into a built activity, or tap a tab and pick out the fragment it shows.
 * The tests call TestBackend.signIn partway through to change which account the next screen or tap
 * acts for, so the same button can give a different outcome. Payments succeed only while a static
 * "paid" flag on PayTask is set by reflection, and the tests pump the main looper so replies that
 * arrive later get handled.
 */
package com.bradevex.credit.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradevex.base.utils.StringUtils;
import com.bradevex.base.utils.photopicker.photopicker.PhotoPickerActivity;
import com.bradevex.credit.R;
import com.bradevex.credit.TestBackend;
import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.UserInfo;
import com.bradevex.credit.fragment.EditCompanyIdFragment;
import com.bradevex.credit.fragment.EditIdCardNoFragment;
import com.bradevex.credit.fragment.EditPhoneNoFragment;
import com.bradevex.credit.fragment.InfoFragment;
import com.bradevex.credit.fragment.MainPagerFragment;
import com.bradevex.credit.fragment.QueryFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

/**
 * 秒人 lookups, paying for them (points, Alipay, WeChat), the reports they open, the 秒人 log,
 * face search and VIP, each driven through the app's screens against the back end's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MiaorenJobsTest {

    /** A new account (person "1" or company "2"), registered and signed in; with report fields, also its report. */
    private static UserInfo newUser(String state, String... report) throws Exception {
        // The account suffix is nanoTime modulo 10^8, zero-padded to eight digits; for example a
        // nanoTime ending in 123456789 gives "23456789", so repeated calls in one run get
        // different accounts.
        String id = String.format("%08d", System.nanoTime() % 100000000);
        // A person (state "1") gets an 11-digit phone number made of "137" plus the suffix; a
        // company gets an email address built from the same suffix.
        String account = state.equals("1") ? "137" + id : "co" + id + "@test.example";
        // Asks for a registration code first, keyed as phone or email by state; the next call
        // reads that code back from the server, so this order is required.
        TestBackend.call("methodno", "MGetMobileMsg", "type", "1", "state", state, state.equals("1") ? "phone" : "email", account);
        // Registration sends the code the server last issued for this account, so no code has to
        // be typed in.
        TestBackend.call("methodno", "MRegist", state.equals("1") ? "phone" : "companyEmail", account, "password", "123456",
                "state", state, "code", TestBackend.SERVER.lastSmsCode(account));
        // Signing in supplies the id and verify token that every later back-end call for this user
        // needs.
        UserInfo user = TestBackend.signIn(account, "123456", state);
        if (report.length > 0) {
            // The request is eight fixed entries followed by the caller's report key/value pairs;
            // for example four report values make a 12-entry array.
            String[] fields = new String[report.length + 8];
            System.arraycopy(new String[]{"methodno", "MCreateReport", "userid", user.getId(), "verify", user.getVerify(), "type", state}, 0, fields, 0, 8);
            System.arraycopy(report, 0, fields, 8, report.length);
            // An errorCode of 0 is the only reply accepted as a created report.
            assertEquals(0, TestBackend.call(fields).get("errorCode").getAsInt());
            // Signs in again so the returned user and the app's session both reflect the new
            // report.
            user = TestBackend.signIn(account, "123456", state);
        }
        return user;
    }

    /**
     * Posts an appraisal from one account about the target's phone; in these tests state "1"
     * raises the good count and "2" the negative count, as the report assertions show.
     */
    private static void appraise(UserInfo from, String state, String target, String title) throws Exception {
        JsonObject r = TestBackend.call("methodno", "MSendAppraise", "userid", from.getId(), "verify", from.getVerify(),
                "state", state, "cstate", "1", "phone", target, "title", title, "content", title);
        // Passing the whole reply as the message makes a failure show what the back end returned.
        assertEquals(r.toString(), 0, r.get("errorCode").getAsInt());
    }

    /** The screen that activity started, checked and built with the Intent it was given. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the queued Intent, so each started screen can be followed
        // only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup() takes the screen through create, start and resume with the original Intent, so
        // it reads the caller's extras.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Taps a tab of that screen and answers the fragment of that type it then holds in fm. */
    private static <T extends Fragment> T show(Activity a, int tab, FragmentManager fm, Class<T> type) {
        a.findViewById(tab).performClick();
        // Idling the main looper runs the fragment transaction the click posted; without it the
        // new fragment would not be in fm yet.
        shadowOf(getMainLooper()).idle();
        // Returns the first fragment of the requested type; if there is none, the AssertionError
        // names the type that was missing.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitToast(String text) {
        // Polls until the newest toast shows exactly this text, for toasts raised after a back-end
        // reply rather than during the click.
        TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int icon(Activity a, int id) {
        // Gives the resource id the ImageView's drawable was loaded from, so the checked and
        // unchecked checkbox icons can be told apart.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps that button with the Alipay stand-in set to paid (and back afterwards) until the screen finishes. */
    private static void payPaid(Activity screen, int button) throws Exception {
        // The flag is static, so setBoolean is passed null as the target and the flag affects
        // every pay call until it is cleared.
        Field paid = Class.forName("com.alipay.sdk.app.PayTask").getDeclaredField("paid");
        paid.setAccessible(true);
        paid.setBoolean(null, true);
        try {
            screen.findViewById(button).performClick();
            // Waits for the screen to close itself, which happens only after a successful payment.
            TestBackend.waitFor(screen::isFinishing);
        } finally {
            // Clears the flag in finally, so even if the wait fails, later payments in this test
            // and in other tests stay unpaid.
            paid.setBoolean(null, false);
        }
    }

    /** Lets a payment answer come back (the pay stand-in answers on a thread, then on the main looper). */
    private static void settle() throws InterruptedException {
        // Twenty rounds of a 10 ms sleep and a looper idle, about 200 ms in total, give a reply
        // made on another thread time to post and run on the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static SelectPayWayActivity payScreen(String type, String state, String account) {
        // Builds the pay screen with the same type, state and account extras its callers pass.
        Intent intent = new Intent().setClassName("com.bradevex.credit", SelectPayWayActivity.class.getName())
                .putExtra("type", type).putExtra("state", state).putExtra("account", account);
        SelectPayWayActivity pay = Robolectric.buildActivity(SelectPayWayActivity.class, intent).setup().get();
        // The points label starts with this prefix only after the balance has loaded, so tests can
        // read it right away.
        TestBackend.waitFor(() -> text(pay, R.id.tv_jf).startsWith("（当前积分"));
        return pay;
    }

    @Test
    public void miaorenLooksUpByPhoneIdCardOrOrgCodeAndVipSkipsPayment() throws Exception {
        // From here until the next signIn, the screens act for this fixed test account.
        TestBackend.signIn("13800000003", "123456", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QueryFragment query = show(main, R.id.tab_query, main.getSupportFragmentManager(), QueryFragment.class);
        View phone = show(main, R.id.all_order_btn, query.getChildFragmentManager(), EditPhoneNoFragment.class).getView();
        assertEquals("立即秒人", ((TextView) phone.findViewById(R.id.commit)).getText().toString());
        ((TextView) phone.findViewById(R.id.ev_edit_phoneno)).setText("1380000000");
        phone.findViewById(R.id.commit).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        ((TextView) phone.findViewById(R.id.ev_edit_phoneno)).setText("13800000001");
        phone.findViewById(R.id.commit).performClick();
        // For this account a valid phone opens the pay screen instead of the report, carrying the
        // account and state "1".
        SelectPayWayActivity pay = follow(main, SelectPayWayActivity.class);
        assertEquals("秒人需支付5元服务费", text(pay, R.id.select_pay_tips));
        assertEquals("13800000001", pay.getIntent().getStringExtra("account"));
        assertEquals("1", pay.getIntent().getStringExtra("state"));

        View idCard = show(main, R.id.unpick_btn, query.getChildFragmentManager(), EditIdCardNoFragment.class).getView();
        ((TextView) idCard.findViewById(R.id.ev_edit_phoneno)).setText("310104198512154566");
        idCard.findViewById(R.id.commit).performClick();
        assertEquals("身份证号码校验位错误", ShadowToast.getTextOfLatestToast());
        ((TextView) idCard.findViewById(R.id.ev_edit_phoneno)).setText("310104198512154565");
        idCard.findViewById(R.id.commit).performClick();
        // An ID-number lookup reaches the pay screen with state "2".
        assertEquals("2", follow(main, SelectPayWayActivity.class).getIntent().getStringExtra("state"));

        show(main, R.id.all_order_btn, query.getChildFragmentManager(), EditPhoneNoFragment.class);
        // Switching back to the phone tab shows the phone icon again.
        assertEquals(View.VISIBLE, query.getView().findViewById(R.id.phone_iv).getVisibility());
        View org = show(main, R.id.companyID, query.getChildFragmentManager(), EditCompanyIdFragment.class).getView();
        // Submitting an empty organisation code is rejected with a toast.
        org.findViewById(R.id.commit).performClick();
        assertEquals("请输入机构代码", ShadowToast.getTextOfLatestToast());
        ((TextView) org.findViewById(R.id.ev_edit_phoneno)).setText("91110108MA01XC0001");
        // Switching to this account makes the same button open the company report directly, with
        // no pay screen in between.
        TestBackend.signIn("13800000002", "123456", "1");
        org.findViewById(R.id.commit).performClick();
        ReportDetailActivity report = follow(main, ReportDetailActivity.class);
        TestBackend.waitFor(() -> text(report, R.id.titlebar_name).equals("Ta的企业报告"));
        assertEquals("北京星辰科技有限公司", text(report, R.id.tv_name_company));
        assertEquals("91110108MA01XC0001", text(report, R.id.tv_code_company));

        // An account with no report of its own cannot look anyone up; it is sent to CreateActivity
        // instead.
        TestBackend.signIn("13800000005", "123456", "1");
        org.findViewById(R.id.commit).performClick();
        assertEquals("请先创建报告", ShadowToast.getTextOfLatestToast());
        assertEquals(CreateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payingWithPointsNeedsEnoughOfThemAndOpensTheReport() throws Exception {
        // A new person account with a report; the next assertion shows it starts with 5 points.
        newUser("1", "name", "周九", "idCard", "ID" + System.nanoTime());
        // A screen of type "ts" with empty state and account, used here only to check the points
        // rules.
        SelectPayWayActivity complaint = payScreen("ts", "", "");
        assertEquals("（当前积分：5）", text(complaint, R.id.tv_jf));
        // Choosing points on the "ts" screen is refused with a not-enough-points toast, even with
        // 5 points.
        complaint.findViewById(R.id.iv_jf).performClick();
        assertEquals("您的积分不足", ShadowToast.getTextOfLatestToast());
        // Submitting with no payment method chosen is refused.
        complaint.findViewById(R.id.tv_submit_pay).performClick();
        assertEquals("请选择付款方式", ShadowToast.getTextOfLatestToast());

        SelectPayWayActivity pay = payScreen("mr", "1", "13800000001");
        // A second screen opened at the same balance; it still shows 5 points after the first one
        // spends them.
        SelectPayWayActivity stale = payScreen("mr", "1", "13800000001");
        pay.findViewById(R.id.iv_jf).performClick();
        assertEquals(R.mipmap.checkbox_circle_checked, icon(pay, R.id.iv_jf));
        pay.findViewById(R.id.tv_submit_pay).performClick();
        // Paying with points closes the screen and opens the report for the account that was
        // looked up.
        TestBackend.waitFor(pay::isFinishing);
        ReportDetailActivity report = follow(pay, ReportDetailActivity.class);
        TestBackend.waitFor(() -> text(report, R.id.tv_name_person).equals("张三"));
        // A new screen shows the balance after one lookup: 5 - 5 = 0.
        assertEquals("（当前积分：0）", text(payScreen("mr", "1", "13800000001"), R.id.tv_jf));

        stale.findViewById(R.id.iv_jf).performClick();
        // The old screen still lets the user choose points, but the back end refuses the payment
        // and names the balance 0 against the 5 needed, so the screen stays open and starts
        // nothing.
        stale.findViewById(R.id.tv_submit_pay).performClick();
        waitToast("积分不足，当前积分0，需要5");
        assertFalse(stale.isFinishing());
        assertNull(shadowOf(stale).getNextStartedActivity());
    }

    @Test
    public void alipayMakesTheOrderAndOnlyAPaidOneOpensTheReportWechatIsNotInstalled() throws Exception {
        UserInfo user = newUser("1", "name", "吴十", "idCard", "ID" + System.nanoTime());
        // State "3" is the organisation-code lookup.
        SelectPayWayActivity pay = payScreen("mr", "3", "91110108MA01XC0001");
        pay.findViewById(R.id.iv_jf).performClick();
        pay.findViewById(R.id.iv_alipay).performClick();
        // Choosing Alipay unchecks points, because only one payment method can be selected.
        assertEquals(R.mipmap.checkbox_circle_unchecked, icon(pay, R.id.iv_jf));
        assertEquals(R.mipmap.checkbox_circle_checked, icon(pay, R.id.iv_alipay));
        pay.findViewById(R.id.tv_submit_pay).performClick();
        // Submitting records an order on the server even though the payment itself is not
        // completed.
        TestBackend.waitFor(() -> TestBackend.SERVER.orders(user.getId()).size() == 1);
        // The order body names the lookup subject, an amount of 5 and platform 1.
        assertTrue(TestBackend.SERVER.orders(user.getId()).get(0).contains("subject=秒人&total_amount=5&platform=1"));
        // Without the paid flag the payment reply fails, so the screen stays open and no report
        // starts.
        settle();
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());

        payPaid(pay, R.id.tv_submit_pay);
        // The paid attempt makes a second order, so every submit creates one order.
        assertEquals(2, TestBackend.SERVER.orders(user.getId()).size());
        ReportDetailActivity report = follow(pay, ReportDetailActivity.class);
        TestBackend.waitFor(() -> text(report, R.id.tv_name_company).equals("北京星辰科技有限公司"));

        SelectPayWayActivity wechat = payScreen("mr", "1", "13800000001");
        // The points balance is still 5, since both attempts used Alipay.
        assertEquals("（当前积分：5）", text(wechat, R.id.tv_jf));
        wechat.findViewById(R.id.iv_jf).performClick();
        wechat.findViewById(R.id.iv_wechat).performClick();
        assertEquals(R.mipmap.checkbox_circle_unchecked, icon(wechat, R.id.iv_jf));
        wechat.findViewById(R.id.tv_submit_pay).performClick();
        // The WeChat path stops at the app-not-installed toast, creating no order and leaving the
        // screen open.
        assertEquals("未检测到微信客户端，请先安装", ShadowToast.getTextOfLatestToast());
        assertEquals(2, TestBackend.SERVER.orders(user.getId()).size());
        assertFalse(wechat.isFinishing());
    }

    @Test
    public void anotherPersonsReportShowsFieldsGradeFirstAppraisalsAndPhotos() throws Exception {
        // The images field is a comma-separated list, which becomes the two photos checked below.
        UserInfo target = newUser("1", "name", "钱七", "idCard", "ID" + System.nanoTime(), "address", "杭州市西湖区文三路1号",
                "content", "说到做到。", "images", "photo1.png,photo2.png");
        // Four good appraisals, each from a new account.
        for (int i = 1; i <= 4; i++) {
            appraise(newUser("1"), "1", target.getAccount(), "推优" + i);
        }
        // The report is viewed by a different, fixed account.
        TestBackend.signIn("13800000003", "123456", "1");
        Intent intent = new Intent().setClassName("com.bradevex.credit", ReportDetailActivity.class.getName())
                .putExtra("type", "mr").putExtra("state", "1").putExtra("account", target.getAccount());
        // The controller is kept so the screen can later be paused and resumed to reload.
        ActivityController<ReportDetailActivity> screen =
                Robolectric.buildActivity(ReportDetailActivity.class, intent).setup();
        ReportDetailActivity report = screen.get();
        TestBackend.waitFor(() -> text(report, R.id.titlebar_name).equals("Ta的个人报告"));
        assertEquals("钱七", text(report, R.id.tv_name_person));
        assertEquals(target.getAccount(), text(report, R.id.tv_phone_person));
        assertEquals("杭州市西湖区文三路1号", text(report, R.id.tv_address_person));
        assertEquals("说到做到。", text(report, R.id.tv_pj_person));
        assertEquals("良好", text(report, R.id.tv_creditLevel));
        assertEquals("优秀评价（4）", text(report, R.id.tv_appraise_nmber));
        ListView good = report.findViewById(R.id.mlv_appraise);
        // The heading counts all 4 good appraisals, but the list holds only 3 rows.
        assertEquals(3, good.getAdapter().getCount());
        View row = good.getAdapter().getView(0, null, good);
        // Row 0 is the last appraisal posted, so the list puts the newest first.
        assertEquals("推优4", ((TextView) row.findViewById(R.id.tv_title_appraise)).getText().toString());
        GridView photos = report.findViewById(R.id.gv_show_person);
        assertEquals(2, photos.getAdapter().getCount());
        // Tapping photo position 1 opens the gallery with every photo's full URL and starts it at
        // index 1.
        photos.performItemClick(null, 1, 1);
        Intent gallery = shadowOf(report).getNextStartedActivity();
        assertEquals(ImagePageActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(BaseConstant.getPicUrl("photo2.png"),
                gallery.getStringArrayListExtra("picurlList").get(1));
        assertEquals(1, gallery.getIntExtra("selectPos", -1));

        appraise(newUser("1"), "2", target.getAccount(), "投诉1");
        // Pausing and resuming reloads the report, which now includes the new complaint.
        screen.pause().resume();
        TestBackend.waitFor(() -> text(report, R.id.tv_appraisebad_nmber).equals("负面评价（1）"));
        // One negative appraisal lowers the grade shown.
        assertEquals("一般", text(report, R.id.tv_creditLevel));

        // The same Intent is reused with a number that belongs to no account.
        intent.putExtra("account", "13912345678");
        ReportDetailActivity nonUser = Robolectric.buildActivity(ReportDetailActivity.class, intent).setup().get();
        TestBackend.waitFor(() -> text(nonUser, R.id.titlebar_name).equals("非平台用户"));
        // For a non-member the person, company and grade sections are hidden, but the negative
        // count is still shown.
        assertEquals(View.GONE, nonUser.findViewById(R.id.person_info).getVisibility());
        assertEquals(View.GONE, nonUser.findViewById(R.id.compay_info).getVisibility());
        assertEquals(View.GONE, nonUser.findViewById(R.id.rl_creditLevel).getVisibility());
        assertTrue(text(nonUser, R.id.tv_appraisebad_nmber).startsWith("负面评价（"));

        // A viewer without a report of their own gets the empty view instead of the report.
        TestBackend.signIn("13800000005", "123456", "1");
        ReportDetailActivity noReport = Robolectric.buildActivity(ReportDetailActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, noReport.findViewById(R.id.rl_empty).getVisibility());
        assertEquals(View.GONE, noReport.findViewById(R.id.ll_report).getVisibility());
    }

    @Test
    public void myMiaorenLogListsMyLookupsAndOpensOneAgain() throws Exception {
        // A company account with no report.
        newUser("2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View title = show(main, R.id.tab_query, main.getSupportFragmentManager(), QueryFragment.class).getView()
                .findViewById(R.id.titlebar_right);
        assertEquals("秒人记录", ((TextView) title).getText().toString());
        title.performClick();
        // A company account is sent to CreateCompanyActivity rather than the person form.
        assertEquals("请先创建报告", ShadowToast.getTextOfLatestToast());
        assertEquals(CreateCompanyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A person with a report, signed in now, so the same title button opens the log.
        UserInfo me = newUser("1", "name", "孙八", "idCard", "ID" + System.nanoTime());
        title.performClick();
        MrRecordActivity empty = follow(main, MrRecordActivity.class);
        TestBackend.waitFor(() -> empty.findViewById(R.id.nodate_ll).getVisibility() == View.VISIBLE);
        for (String[] lookup : new String[][]{{"1", "13800000001"}, {"3", "91110108MA01XC0001"}}) {
            // Makes the two lookups straight through the back end, first a phone and then an
            // organisation code.
            TestBackend.call("methodno", "MCheckUserMsg", "userid", me.getId(), "verify", me.getVerify(),
                    "state", lookup[0], "account", lookup[1]);
        }
        title.performClick();
        MrRecordActivity log = follow(main, MrRecordActivity.class);
        ListView list = log.findViewById(R.id.lv_listview);
        TestBackend.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is the organisation lookup, the later of the two, so the log lists the newest
        // first.
        assertEquals("北京星辰科技有限公司  91110108MA01XC0001", ((TextView) row.findViewById(R.id.tv_title_record)).getText().toString());
        // Position 1 is the earlier phone lookup; opening it reopens that report with type
        // "mrrecord".
        list.performItemClick(row, 1, 1);
        ReportDetailActivity again = follow(log, ReportDetailActivity.class);
        assertEquals("mrrecord", again.getIntent().getStringExtra("type"));
        TestBackend.waitFor(() -> text(again, R.id.titlebar_name).equals("Ta的个人报告"));
        assertEquals("张三", text(again, R.id.tv_name_person));
        assertEquals("110101199003071233", text(again, R.id.tv_idcard_person));
    }

    /** Answers the picker the screen started with file, as the device's chooser would, and hands its result back. */
    private static void pick(Activity screen, File file) {
        // Takes the picker the screen started for a result; the test expects request code 11.
        ShadowActivity.IntentForResult toPicker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(11, toPicker.requestCode);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, toPicker.intent).setup().get();
        // The picker in turn starts a chooser, which is answered with the file's URI and
        // RESULT_OK.
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Passes the picker's own result code and Intent back to the screen, completing the round
        // trip.
        shadowOf(screen).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static File copy(String name) throws Exception {
        // createTempFile has already made the file, so the copy needs REPLACE_EXISTING or it would
        // fail.
        File file = File.createTempFile("face", ".png");
        // The path is relative to the directory the tests run from.
        Files.copy(Paths.get("stubs/server/data/files", name), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    @Test
    public void faceSearchUploadsThePickedPhotoAndListsTheMatches() throws Exception {
        TestBackend.signIn("13800000003", "123456", "1");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.rl_face).performClick();
        SearchPicActivity search = follow(info, SearchPicActivity.class);
        // Searching before choosing a photo shows a prompt and sends nothing.
        search.findViewById(R.id.titlebar_right).performClick();
        assertEquals("请选择您要查找的人脸图片", ShadowToast.getTextOfLatestToast());

        File photo = File.createTempFile("face", ".png"); // a camera's size: shown scaled down
        // A blank 2600 by 2000 image checks the scaling of a large photo.
        ImageIO.write(new BufferedImage(2600, 2000, BufferedImage.TYPE_INT_RGB), "png", photo);
        search.findViewById(R.id.iv_face_pic).performClick();
        pick(search, photo);
        ImageView preview = search.findViewById(R.id.iv_face_pic);
        // The preview bitmap is at most 1280 pixels wide, so the picked image is scaled down.
        assertTrue(((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() <= 1280);
        search.findViewById(R.id.iv_face_pic).performClick();
        // With this picture the search ends without any matches, leaving the list without an
        // adapter.
        pick(search, copy("banner1.png"));
        search.findViewById(R.id.titlebar_right).performClick();
        // Waits for the progress dialog to close, which marks the end of the search.
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ListView list = search.findViewById(R.id.mlv_searchpic);
        assertNull(list.getAdapter());

        search.findViewById(R.id.iv_face_pic).performClick();
        pick(search, copy("face_zhangsan.png"));
        search.findViewById(R.id.titlebar_right).performClick();
        TestBackend.waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_title_friend)).getText().toString());
        // Tapping a match's lookup button opens the pay screen for that person's phone with state
        // "1".
        row.findViewById(R.id.tv_mt_friend).performClick();
        SelectPayWayActivity pay = follow(search, SelectPayWayActivity.class);
        assertEquals("13800000001", pay.getIntent().getStringExtra("account"));
        assertEquals("1", pay.getIntent().getStringExtra("state"));
    }

    /** The VIP level the back end holds, as a fresh login hands it out. */
    private static String serverVipLevel(UserInfo user) throws Exception {
        // Logs in as a person account with the MD5 of the password and reads vipLevel from the
        // reply's data object.
        return TestBackend.call("methodno", "MLogin", "account", user.getAccount(), "state", "1", "password",
                StringUtils.strToMD5("123456")).getAsJsonObject("data").get("vipLevel").getAsString();
    }

    @Test
    public void vipIsBoughtOnlyWhenPaidAndThenShowsItsBadge() throws Exception {
        UserInfo user = newUser("1");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        View mine = show(main, R.id.tab_info, main.getSupportFragmentManager(), InfoFragment.class).getView();
        // A new account shows no VIP badge.
        assertEquals(View.GONE, mine.findViewById(R.id.iv_vip).getVisibility());
        mine.findViewById(R.id.tv_vip).performClick();
        VipActivity vip = follow(main, VipActivity.class);
        vip.findViewById(R.id.tv_submit_vip).performClick();
        TestBackend.waitFor(() -> TestBackend.SERVER.orders(user.getId()).size() == 1);
        // Submitting records an order for 20000 even though the payment is not completed.
        assertTrue(TestBackend.SERVER.orders(user.getId()).get(0).contains("subject=开通会员&total_amount=20000"));
        settle();
        assertFalse(vip.isFinishing());
        // An unpaid attempt leaves the server's VIP level at "1".
        assertEquals("1", serverVipLevel(user));

        payPaid(vip, R.id.tv_submit_vip);
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
        // A paid purchase updates the locally stored user as well as the server.
        assertEquals("2", LocalData.getInstance().getUserInfo().getVipLevel());
        assertEquals("2", serverVipLevel(user));
        // Pausing and resuming refreshes the info tab, so the badge appears and the buy button is
        // hidden.
        screen.pause().resume();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_vip).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.tv_vip).getVisibility());
        View home = show(main, R.id.tab_home, main.getSupportFragmentManager(), MainPagerFragment.class).getView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_user_vip).getVisibility());
    }
}
