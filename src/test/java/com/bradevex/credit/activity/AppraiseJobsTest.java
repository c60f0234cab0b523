/*
 * Drives the praise and complaint screens, the pay screen and report details under Robolectric
 * against the stub back end. fresh() registers and signs in a new person, who can then be a target
 * or the current appraiser. The last fresh() call decides who acts, and as(...) sends gateway
 * calls as that user. Screens are opened through open(...) and follow(...), which keep their
 * controllers so back(...) can destroy them. fill(...) completes a form, including a picture taken
 * through the photo picker and uploaded before the test submits.
 */
package com.bradevex.credit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradevex.base.utils.photopicker.photopicker.PhotoPickerActivity;
import com.bradevex.credit.R;
import com.bradevex.credit.TestBackend;
import com.bradevex.credit.adapter.PicAdapter;
import com.bradevex.credit.entity.AppraiseReuqest;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.UserInfo;
import com.bradevex.credit.fragment.EditCompanyIdFragment;
import com.bradevex.credit.fragment.EditIdCardNoFragment;
import com.bradevex.credit.fragment.EditPhoneNoFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The appraisal jobs (推优, 投诉, their lists, details and replies) through the real screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppraiseJobsTest {
    /**
     * Starts from a clock value so runs differ. It is shared by every test in the class and
     * increases once per fresh() call.
     */
    private static long seq = System.nanoTime() % 100000000;

    /** A new person, registered with a report, signed in; answers the phone number. */
    static String fresh() throws Exception {
        return fresh(true);
    }

    static String fresh(boolean withReport) throws Exception {
        // Formats the counter as 8 digits after "139". For example, seq 42 gives "13900000042".
        String phone = String.format("139%08d", seq++ % 100000000);
        // Registers through the gateway with the code the stub server recorded for this phone. The
        // password is always "123456".
        TestBackend.call("methodno", "MGetMobileMsg", "state", "1", "type", "1", "phone", phone);
        TestBackend.call("methodno", "MRegist", "state", "1", "phone", phone, "password", "123456",
                "code", TestBackend.SERVER.lastSmsCode(phone));
        // Signing in makes this new person the current user, so later as(...) calls and screens
        // act for them.
        UserInfo u = TestBackend.signIn(phone, "123456", "1");
        if (!withReport) return phone;
        // The name and ID card come from the phone. For "13900000042", substring(7) is "0042",
        // giving the name "测0042". The ID card is "110" + phone + "0000", 18 characters.
        TestBackend.call("methodno", "MCreateReport", "userid", u.getId(), "verify", u.getVerify(), "type", "1",
                "name", "测" + phone.substring(7), "idCard", "110" + phone + "0000");
        // Signs in again so the saved LastLogin and LocalData hold the user as the back end
        // returns it after the report.
        TestBackend.signIn(phone, "123456", "1");
        return phone;
    }

    /** A gateway call as the signed-in user. */
    static JsonObject as(String... fields) throws Exception {
        // Precondition: a user is signed in. Their id and verify come first, followed by fields.
        // For example, as("methodno","X") sends userid, id, verify, v, methodno, X.
        UserInfo u = LocalData.getInstance().getUserInfo();
        String[] all = new String[fields.length + 4];
        System.arraycopy(new String[]{"userid", u.getId(), "verify", u.getVerify()}, 0, all, 0, 4);
        System.arraycopy(fields, 0, all, 4, fields.length);
        return TestBackend.call(all);
    }

    private static final Map<Activity, ActivityController<?>> shown = new HashMap<>();

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Setting the class name gives the intent a component, so follow(...) and the screen see
        // the same explicit intent.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent.setClassName("com.bradevex.credit", screen.getName()));
        // The controller is stored before setup, keyed by the activity instance that setup keeps.
        shown.put(c.get(), c);
        return c.setup().get();
    }

    /** The user leaves the screen (back): it is destroyed. */
    static void back(Activity screen) {
        // Works only for screens opened through open(...) or follow(...), since only they have a
        // stored controller.
        shown.remove(screen).pause().stop().destroy();
    }

    /** Waits for the screen to start the next one, checks its class and builds it. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent[] next = new Intent[1];
        // The intent is kept in next[0] once seen, because getNextStartedActivity removes it from
        // the queue and a later poll would return null.
        TestBackend.waitFor(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return open(screen, next[0]);
    }

    static void toast(String text) {
        // Waits until the latest toast equals text, failing after waitFor's limit.
        TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of a list's rows (their tv_title_appraise). */
    static List<String> rows(View root, int list) {
        ListView lv = root.findViewById(list);
        List<String> out = new ArrayList<>();
        // A list with no adapter yields an empty list. Each row is built anew through getView with
        // no view to reuse, then its title is read.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_title_appraise)).getText().toString());
        }
        return out;
    }

    static List<String> rows(View root) {
        return rows(root, R.id.lv_listview);
    }

    static View root(Activity a) {
        // The decor view contains the whole window, so rows(...) and tap(...) can find views in
        // any part of the screen.
        return a.getWindow().getDecorView();
    }

    static void tap(View root, int row) {
        ListView lv = root.findViewById(R.id.lv_listview);
        // Clicks a freshly built view for the row, passing the row index as both position and id.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
    }

    /** Drags the list's refresh layout up (load more) or down (refresh) and waits for the answer. */
    static void pull(View root, boolean up) {
        ListView lv = root.findViewById(R.id.lv_listview);
        // Moves the list to its last or first row, so the refresh layout accepts the drag. Idling
        // applies the selection first.
        lv.setSelection(up ? lv.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        View layout = root.findViewById(R.id.rl_listview_refresh);
        long t = SystemClock.uptimeMillis();
        // Up drags by -200 px (load more) and down by +200 px (refresh), both from (10, 300), over
        // 20 ms of event time.
        float y = up ? -200 : 200;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300 + y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 300 + y, 0));
        // Waits until the latest dialog, the one shown while the request runs, is hidden again.
        TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Follows to the form, checks the target it shows, fills and submits it. */
    static AppraiseActivity submitForm(Activity from, int valueView, String value, String title) throws Exception {
        // The form shows the target it was opened for in valueView. The test checks it before
        // filling, and titlebar_right then submits.
        AppraiseActivity form = follow(from, AppraiseActivity.class);
        assertEquals(value, text(form, valueView));
        fill(form, title);
        form.findViewById(R.id.titlebar_right).performClick();
        return form;
    }

    /** Pays on the payment screen the form opened, with points, once they have loaded. */
    static void payWithPoints(Activity from, String tip) {
        // Checks the fee tip, then waits until the points text shows the 10 needed before choosing
        // points and paying.
        SelectPayWayActivity pay = follow(from, SelectPayWayActivity.class);
        assertEquals(tip, text(pay, R.id.select_pay_tips));
        TestBackend.waitFor(() -> text(pay, R.id.tv_jf).contains("10"));
        pay.findViewById(R.id.iv_jf).performClick();
        pay.findViewById(R.id.tv_submit_pay).performClick();
    }

    static View page(FragmentActivity a, Class<? extends Fragment> kind) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Needs the exact class, unlike a subclass match.
            if (f.getClass() == kind) return f.getView();
        }
        throw new AssertionError(kind + " not shown");
    }

    /** Fills the form: title, content, the first tag and a picture through the picker. */
    static void fill(AppraiseActivity form, String title) throws Exception {
        ((TextView) form.findViewById(R.id.et_title_appraise)).setText(title);
        ((TextView) form.findViewById(R.id.et_appraise)).setText(title + "，详情见图");
        GridView tags = form.findViewById(R.id.gv_bq);
        // Selects the first tag by clicking its cell in a row view built from the grid's adapter.
        tags.getAdapter().getView(0, null, tags).findViewById(R.id.ll_tag).performClick();
        // Grants storage permissions so tapping the picture grid opens the picker instead of
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridView pics = form.findViewById(R.id.rv_image_add);
        // Tapping position 0 of the picture grid starts the photo picker, whose intent is kept so
        // its result can be routed back to the form.
        pics.performItemClick(null, 0, 0);
        Intent pick = shadowOf(form).getNextStartedActivity();
        Field cache = FileProvider.class.getDeclaredField("sCache"); // kept across tests, with the first one's folders
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The picker is built with the form's intent. The activity it starts in turn is answered
        // with a temporary copy of the sample PNG.
        Activity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        File png = File.createTempFile("evidence", ".png");
        Files.copy(Paths.get("stubs/server/data/files/evidence1.png"), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Passes the picker's result code and intent back to the form under the form's original
        // intent, so the form handles it as the picker's answer.
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Waits until the picture has been uploaded and its URL is in the adapter's list, so a
        // submit that follows sends it.
        TestBackend.waitFor(() -> ((PicAdapter) ((GridView) form.findViewById(R.id.rv_image_add)).getAdapter()).geturlLists().size() == 1);
    }

    @Test
    public void praiseFromHomeCountsOnTheTargetsReportUntilTheMonthIsUsedUp() throws Exception {
        // The first fresh() creates the target. The second creates and signs in the person who
        // praises.
        String target = fresh();
        fresh();
        EditActivity edit = open(EditActivity.class, new Intent().putExtra("type", 1).putExtra("businessType", 1));
        View tab = page(edit, EditPhoneNoFragment.class);
        ((TextView) tab.findViewById(R.id.ev_edit_phoneno)).setText(target);
        tab.findViewById(R.id.commit).performClick();
        AppraiseActivity form = submitForm(edit, R.id.tv_phone_value, target, "借款按时归还");
        toast("推优成功");
        assertTrue(form.isFinishing());
        // After the praise, the target's report lists the form's title first among its good
        // comments.
        JsonObject report = as("methodno", "MCheckUserMsg", "state", "1", "account", target).getAsJsonObject("data");
        assertEquals(65, report.get("creditGrade").getAsInt());
        assertEquals("借款按时归还", report.getAsJsonObject("mCommentGoodsList").getAsJsonArray("mComment")
                .get(0).getAsJsonObject().get("title").getAsString());

        // Four more praises are sent directly, one per other phone. With the form's one, five have
        // been sent this month, so the next commit on the tab is expected to be refused.
        for (int i = 0; i < 4; i++) {
            as("methodno", "MSendAppraise", "state", "1", "cstate", "1", "phone", "1370000000" + i, "title", "t", "content", "c");
        }
        tab.findViewById(R.id.commit).performClick();
        toast("您本月的推优次数已用完");
    }

    @Test
    public void complaintFromHomeByNonVipIsPaidWithPointsThenSent() throws Exception {
        String target = fresh();
        fresh();
        for (int i = 0; i < 5; i++) { // 5 points at registration, +1 each: 10, the fee
            as("methodno", "MSendAppraise", "state", "1", "cstate", "1", "phone", "1360000000" + i, "title", "t", "content", "c");
        }
        // type 2 and businessType 2 open the complaint version of the same screens.
        EditActivity edit = open(EditActivity.class, new Intent().putExtra("type", 2).putExtra("businessType", 2));
        assertEquals("投诉", text(edit, R.id.titlebar_name));
        View tab = page(edit, EditPhoneNoFragment.class);
        ((TextView) tab.findViewById(R.id.ev_edit_phoneno)).setText(target);
        tab.findViewById(R.id.commit).performClick();
        AppraiseActivity form = submitForm(edit, R.id.tv_phone_value, target, "收款后不发货");
        assertEquals("投诉详情", text(form, R.id.titlebar_name));
        payWithPoints(form, "投诉需支付10元服务费");
        toast("投诉成功");
        assertTrue(form.isFinishing());
        // The points payment leaves the user a credit number of 1.
        assertEquals(1, as("methodno", "getUserCreditNum").getAsJsonObject("data").get("creditNum").getAsInt());
        JsonObject report = as("methodno", "MCheckUserMsg", "state", "1", "account", target).getAsJsonObject("data");
        assertEquals(50, report.get("creditGrade").getAsInt());
        assertEquals("收款后不发货", report.getAsJsonObject("mCommentBadsList").getAsJsonArray("mComment")
                .get(0).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void praiseAndComplaintFromAnotherPersonsReportByIdCard() throws Exception {
        String target = fresh();
        String idCard = "110" + target + "0000";
        fresh();
        // Opens the target's report by ID card, with state "2".
        Intent byIdCard = new Intent().putExtra("type", "mr").putExtra("state", "2").putExtra("account", idCard);
        ReportDetailActivity report = open(ReportDetailActivity.class, byIdCard);
        // The report loads asynchronously. The name shown must match the one fresh() built from
        // the target's phone.
        TestBackend.waitFor(() -> text(report, R.id.tv_name_person).equals("测" + target.substring(7)));
        report.findViewById(R.id.tv_add_good).performClick();
        submitForm(report, R.id.tv_idCard_value, idCard, "合作守信");
        toast("推优成功");
        // A newly opened report shows the praise count and the title in its appraisal list.
        ReportDetailActivity again = open(ReportDetailActivity.class, byIdCard);
        TestBackend.waitFor(() -> text(again, R.id.tv_appraise_nmber).equals("优秀评价（1）"));
        assertEquals("[合作守信]", rows(root(again), R.id.mlv_appraise).toString());

        again.findViewById(R.id.tv_add_bad).performClick();
        assertEquals("投诉详情", text(follow(again, AppraiseActivity.class), R.id.titlebar_name));
        // A complaint sent directly against the same ID card makes the second tap on the complaint
        // button refused for this month.
        as("methodno", "MSendAppraise", "state", "2", "cstate", "2", "idCard", idCard, "title", "t", "content", "c");
        again.findViewById(R.id.tv_add_bad).performClick();
        toast("您本月对Ta的投诉次数已用完");
    }

    @Test
    public void eachTabChecksItsTargetAndTheFormItsFields() throws Exception {
        // A person registered without a report is told to create one and sent to CreateActivity
        // before any target check.
        fresh(false);
        EditActivity edit = open(EditActivity.class, new Intent().putExtra("type", 1).putExtra("businessType", 1));
        page(edit, EditPhoneNoFragment.class).findViewById(R.id.commit).performClick();
        toast("请先创建报告");
        follow(edit, CreateActivity.class);

        fresh();
        edit = open(EditActivity.class, new Intent().putExtra("type", 1).putExtra("businessType", 1));
        // Each case gives the tab button, that tab's fragment, the value to enter and the toast
        // expected for it.
        Object[][] cases = {{R.id.all_order_btn, EditPhoneNoFragment.class, "1380000000", "请输入正确的手机号"},
                {R.id.unpick_btn, EditIdCardNoFragment.class, "11010119900307123", "身份证号码应为15位或18位"},
                {R.id.companyID, EditCompanyIdFragment.class, "", "请输入机构代码"}};
        for (Object[] c : cases) {
            edit.findViewById((Integer) c[0]).performClick();
            // Drops the button id, so c[0] is the fragment class, c[1] the value and c[2] the
            // toast.
            c = Arrays.copyOfRange(c, 1, 4);
            View tab = page(edit, (Class<? extends Fragment>) c[0]);
            ((TextView) tab.findViewById(R.id.ev_edit_phoneno)).setText((String) c[1]);
            tab.findViewById(R.id.commit).performClick();
            toast((String) c[2]);
        }
        View org = page(edit, EditCompanyIdFragment.class);
        ((TextView) org.findViewById(R.id.ev_edit_phoneno)).setText("91110108MA01XC0001");
        org.findViewById(R.id.commit).performClick();
        AppraiseActivity form = follow(edit, AppraiseActivity.class);
        assertEquals("91110108MA01XC0001", text(form, R.id.tv_company_value));
        // Each submit fills only the field the previous toast asked for, so the checks show their
        // order: title, details, then picture.
        View submit = form.findViewById(R.id.titlebar_right);
        submit.performClick();
        toast("请填写描述标题");
        ((TextView) form.findViewById(R.id.et_title_appraise)).setText("标题");
        submit.performClick();
        toast("请填写详情描述");
        ((TextView) form.findViewById(R.id.et_appraise)).setText("详情");
        submit.performClick();
        toast("请上传图片");
        // Switching to the ID-card tab shows its indicator image.
        edit.findViewById(R.id.unpick_btn).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.idcard_iv).getVisibility());
    }

    @Test
    public void aFormSentAgainAfterAnErrorUploadsItsPicturesAfresh() throws Exception {
        String me = fresh();
        AppraiseReuqest target = new AppraiseReuqest();
        target.setType(1);
        target.setQuerStr(me);
        // The form is opened directly with the signed-in user's own phone as the target.
        AppraiseActivity form = open(AppraiseActivity.class, new Intent().putExtra("type", 1).putExtra("AppraiseReuqest", target));
        fill(form, "按时还款");
        form.findViewById(R.id.titlebar_right).performClick();
        toast("不能评价自己");
        // A new user signs in, so the same form's target is now someone else and the second submit
        // succeeds.
        fresh();
        form.findViewById(R.id.titlebar_right).performClick();
        toast("推优成功");
        JsonObject sent = as("methodno", "mMySendAppraiseListGoods", "page", "1", "limit", "10").getAsJsonObject("data");
        String id = sent.getAsJsonArray("mAppraise").get(0).getAsJsonObject().get("id").getAsString();
        // The sent appraisal's details list exactly one image, though the form was submitted
        // twice.
        assertEquals(1, as("methodno", "MAppraiseDetail", "id", id).getAsJsonObject("data").get("images").getAsString().split(",").length);
    }

    @Test
    public void paymentNeedsAWayAndEnoughPointsAndAnUnpaidAlipayOrderSendsNothing() throws Exception {
        fresh();
        // type "ts" opens payment for a complaint. The new user's 5 registration points show once
        // loaded.
        SelectPayWayActivity pay = open(SelectPayWayActivity.class, new Intent().putExtra("type", "ts"));
        TestBackend.waitFor(() -> text(pay, R.id.tv_jf).contains("5"));
        // Submitting before choosing a way is refused. Choosing points with 5 of the 10 needed is
        // refused as not enough.
        pay.findViewById(R.id.tv_submit_pay).performClick();
        toast("请选择付款方式");
        pay.findViewById(R.id.iv_jf).performClick();
        toast("您的积分不足");
        pay.findViewById(R.id.iv_alipay).performClick();
        pay.findViewById(R.id.tv_submit_pay).performClick();
        String me = LocalData.getInstance().getUserInfo().getId();
        // Paying by PayTask first creates an order at the stub server with the complaint's subject
        // and amount of 10.
        TestBackend.waitFor(() -> TestBackend.SERVER.orders(me).size() == 1);
        assertTrue(TestBackend.SERVER.orders(me).get(0).contains("subject=投诉&total_amount=10"));
        // Sleeps, then idles once, so a late answer would have reached the screen. The unpaid
        // order must leave it open.
        Thread.sleep(300);
        TestBackend.waitFor(() -> true);
        assertFalse(pay.isFinishing());

        // Sets PayTask's static paid flag so its result reports success, and restores it in
        // finally so later tests start unpaid.
        java.lang.reflect.Field paid = com.alipay.sdk.app.PayTask.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.setBoolean(null, true);
        try {
            pay.findViewById(R.id.tv_submit_pay).performClick();
            toast("支付成功");
            assertTrue(pay.isFinishing());
        } finally {
            paid.setBoolean(null, false);
        }
    }
}
