package com.bradevex.credit.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * 秒人 lookups, paying for them (points, Alipay, WeChat), the reports they open, the 秒人 log,
 * face search and VIP, each driven through the app's screens against the back end's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MiaorenJobsTest {

    /** A new account (person "1" or company "2"), registered and signed in; with report fields, also its report. */
    private static UserInfo newUser(String state, String... report) throws Exception {
        String id = String.valueOf(System.nanoTime()).substring(5);
        String account = state.equals("1") ? "137" + id.substring(id.length() - 8) : "co" + id + "@test.example";
        TestBackend.call("methodno", "MGetMobileMsg", "type", "1", "state", state, state.equals("1") ? "phone" : "email", account);
        TestBackend.call("methodno", "MRegist", state.equals("1") ? "phone" : "companyEmail", account, "password", "123456",
                "state", state, "code", TestBackend.SERVER.lastSmsCode(account));
        UserInfo user = TestBackend.signIn(account, "123456", state);
        if (report.length > 0) {
            String[] fields = new String[report.length + 8];
            System.arraycopy(new String[]{"methodno", "MCreateReport", "userid", user.getId(), "verify", user.getVerify(), "type", state}, 0, fields, 0, 8);
            System.arraycopy(report, 0, fields, 8, report.length);
            assertEquals(0, TestBackend.call(fields).get("errorCode").getAsInt());
            user = TestBackend.signIn(account, "123456", state);
        }
        return user;
    }

    /** The screen that activity started, checked and built with the Intent it was given. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitToast(String text) {
        TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void setPaid(boolean paid) throws Exception {
        Field f = Class.forName("com.alipay.sdk.app.PayTask").getDeclaredField("paid");
        f.setAccessible(true);
        f.setBoolean(null, paid);
    }

    /** Lets a payment answer come back (the pay stand-in answers on a thread, then on the main looper). */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static SelectPayWayActivity payScreen(String type, String state, String account) {
        Intent intent = new Intent().setClassName("com.bradevex.credit", SelectPayWayActivity.class.getName())
                .putExtra("type", type).putExtra("state", state).putExtra("account", account);
        SelectPayWayActivity pay = Robolectric.buildActivity(SelectPayWayActivity.class, intent).setup().get();
        TestBackend.waitFor(() -> text(pay, R.id.tv_jf).startsWith("（当前积分"));
        return pay;
    }

    @Test
    public void payingWithPointsNeedsEnoughOfThemAndOpensTheReport() throws Exception {
        newUser("1", "name", "周九", "idCard", "ID" + System.nanoTime());
        SelectPayWayActivity complaint = payScreen("ts", "", "");
        assertEquals("（当前积分：5）", text(complaint, R.id.tv_jf));
        complaint.findViewById(R.id.iv_jf).performClick();
        assertEquals("您的积分不足", ShadowToast.getTextOfLatestToast());
        complaint.findViewById(R.id.tv_submit_pay).performClick();
        assertEquals("请选择付款方式", ShadowToast.getTextOfLatestToast());

        SelectPayWayActivity pay = payScreen("mr", "1", "13800000001");
        SelectPayWayActivity stale = payScreen("mr", "1", "13800000001");
        pay.findViewById(R.id.iv_jf).performClick();
        assertEquals(R.mipmap.checkbox_circle_checked, icon(pay, R.id.iv_jf));
        pay.findViewById(R.id.tv_submit_pay).performClick();
        TestBackend.waitFor(pay::isFinishing);
        ReportDetailActivity report = follow(pay, ReportDetailActivity.class);
        TestBackend.waitFor(() -> text(report, R.id.tv_name_person).equals("张三"));
        assertEquals("（当前积分：0）", text(payScreen("mr", "1", "13800000001"), R.id.tv_jf));

        stale.findViewById(R.id.iv_jf).performClick();
        stale.findViewById(R.id.tv_submit_pay).performClick();
        waitToast("积分不足，当前积分0，需要5");
        assertFalse(stale.isFinishing());
        assertNull(shadowOf(stale).getNextStartedActivity());
    }

    @Test
    public void alipayMakesTheOrderAndOnlyAPaidOneOpensTheReportWechatIsNotInstalled() throws Exception {
        UserInfo user = newUser("1", "name", "吴十", "idCard", "ID" + System.nanoTime());
        SelectPayWayActivity pay = payScreen("mr", "3", "91110108MA01XC0001");
        pay.findViewById(R.id.iv_jf).performClick();
        pay.findViewById(R.id.iv_alipay).performClick();
        assertEquals(R.mipmap.checkbox_circle_unchecked, icon(pay, R.id.iv_jf));
        assertEquals(R.mipmap.checkbox_circle_checked, icon(pay, R.id.iv_alipay));
        pay.findViewById(R.id.tv_submit_pay).performClick();
        TestBackend.waitFor(() -> TestBackend.SERVER.orders(user.getId()).size() == 1);
        assertTrue(TestBackend.SERVER.orders(user.getId()).get(0).contains("subject=秒人&total_amount=5&platform=1"));
        settle();
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());

        setPaid(true);
        try {
            pay.findViewById(R.id.tv_submit_pay).performClick();
            TestBackend.waitFor(pay::isFinishing);
        } finally {
            setPaid(false);
        }
        assertEquals(2, TestBackend.SERVER.orders(user.getId()).size());
        ReportDetailActivity report = follow(pay, ReportDetailActivity.class);
        TestBackend.waitFor(() -> text(report, R.id.tv_name_company).equals("北京星辰科技有限公司"));

        SelectPayWayActivity wechat = payScreen("mr", "1", "13800000001");
        assertEquals("（当前积分：5）", text(wechat, R.id.tv_jf));
        wechat.findViewById(R.id.iv_jf).performClick();
        wechat.findViewById(R.id.iv_wechat).performClick();
        assertEquals(R.mipmap.checkbox_circle_unchecked, icon(wechat, R.id.iv_jf));
        wechat.findViewById(R.id.tv_submit_pay).performClick();
        assertEquals("未检测到微信客户端，请先安装", ShadowToast.getTextOfLatestToast());
        assertEquals(2, TestBackend.SERVER.orders(user.getId()).size());
        assertFalse(wechat.isFinishing());
    }
}
