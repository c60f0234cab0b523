/*
 * Drives the account screens as a user would, under Robolectric, against the stub back end that
 * TestBackend starts. Each test builds real activities, fills their fields, clicks, and idles the
 * main looper until the screen answers with a toast. It then follows whatever activity the screen
 * started. Accounts come from time-based phone numbers and emails, or are registered straight
 * through the gateway, so tests do not collide in the shared server. Screens that start a code
 * countdown are recorded and their timers cancelled after each test.
 */
package com.bradevex.credit.activity;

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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bradevex.base.utils.StringUtils;
import com.bradevex.credit.R;
import com.bradevex.credit.TestBackend;
import com.bradevex.credit.entity.LocalData;
import com.bradevex.credit.entity.UserInfo;
import com.bradevex.credit.fragment.InfoFragment;
import com.bradevex.credit.fragment.LoginCompanyFragment;
import com.bradevex.credit.fragment.LoginPersonFragment;
import com.bradevex.credit.fragment.RegistCompanyFragment;
import com.bradevex.credit.fragment.RegistPersonFragment;
import com.bradevex.credit.utils.FileUtils;
import com.bradevex.credit.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * The account jobs through their screens: start, register, log in, reset the password, settings
 * and an expired session.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** Screens whose code button started its 60 s countdown (a java.util.Timer). */
    private final List<FragmentActivity> counting = new ArrayList<>();

    /** Stops those countdowns, which would otherwise post to the next test's main looper. */
    @After
    public void stopCountdowns() throws Exception {
        // Only screens passed through counting(...) are visited. For each one, the fragments and
        // the activity itself are searched for Timer fields.
        for (FragmentActivity screen : counting) {
            List<Object> owners = new ArrayList<>(screen.getSupportFragmentManager().getFragments());
            owners.add(screen);
            for (Object owner : owners) {
                // getDeclaredFields sees only fields declared on the runtime class itself, so a
                // Timer held in a superclass field is not found or cancelled.
                for (Field field : owner.getClass().getDeclaredFields()) {
                    if (field.getType() == Timer.class) {
                        field.setAccessible(true);
                        Timer timer = (Timer) field.get(owner);
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                }
            }
        }
    }

    /**
     * Records the screen and hands it back, so it can wrap next(...) or buildActivity(...) inline.
     * The cast requires a FragmentActivity.
     */
    private Activity counting(Activity screen) {
        counting.add((FragmentActivity) screen);
        return screen;
    }

    /**
     * Takes the intent that from most recently started, which Robolectric removes from the queue.
     * It builds the named activity class with that intent through create, start and resume.
     * Precondition: from has started an activity since the last call, or there is no intent to
     * read.
     */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Builds StartActivity and returns the screen its delayed routing opens: SplashActivity,
     * LoginActivity or MainActivity, depending on what is saved.
     */
    private static Activity start() throws Exception {
        return route(Robolectric.buildActivity(StartActivity.class).setup().get());
    }

    /** StartActivity's routing, posted for a second later. */
    private static Activity route(Activity start) throws Exception {
        // Moves the main looper's clock forward one second, so the posted routing runs before the
        // test checks that the start screen finished.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(start.isFinishing());
        return next(start);
    }

    /**
     * Uses isInstance, so a subclass of type also matches. The first match in the fragment
     * manager's list wins. If none matches, the test fails with the type's simple name.
     */
    private static View page(Activity activity, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Pairs ids[i] with texts[i]. Extra texts are ignored, and fewer texts than ids throws.
     * Setting "" clears a field, which is how the fault tests empty earlier input.
     */
    private static void fill(View page, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) {
            ((TextView) page.findViewById(ids[i])).setText(texts[i]);
        }
    }

    /** Clicks and idles the main looper until a toast answers (a request's toast comes back later). */
    private static String click(View view) {
        // Clears earlier toasts first, so the latest one seen here can only come from this click.
        // This holds whether the toast appears at once or after a request returns.
        ShadowToast.reset();
        view.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Builds an 11-digit phone number from the clock. For example, 123456789012345 ns becomes
     * 123456789012 µs; modulo 10^8 that is 56789012, padded to 8 digits, giving "13956789012".
     */
    private static String fresh() {
        return "139" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
    }

    /** A person (phone) and a company (email) registered directly at the back end. */
    private static void registered(String phone, String email, String password) throws Exception {
        // Each row holds the form field, the account and the state. State "1" registers a person
        // by phone and state "2" a company by "companyEmail". Both first ask for a code, which is
        // then read back from the server's last sent code for that account.
        for (String[] who : new String[][]{{"phone", phone, "1"}, {"email", email, "2"}}) {
            call("methodno", "MGetMobileMsg", who[0], who[1], "type", "1", "state", who[2]);
            call("methodno", "MRegist", who[2].equals("1") ? "phone" : "companyEmail", who[1],
                    "code", SERVER.lastSmsCode(who[1]), "password", password, "state", who[2]);
        }
    }

    /**
     * The field order here matches the fill(...) calls below: account, code, password, then the
     * repeated password.
     */
    private static final int[] REGIST = {R.id.regist_account_et, R.id.regist_chcode_et, R.id.regist_password_et1, R.id.regist_password_et2};

    @Test
    public void startOpensSplashThenLoginThenMainOnceSaved() throws Exception {
        // Nothing is saved yet, so the first start routes to the splash screen.
        Activity splash = start();
        assertTrue(splash instanceof SplashActivity);
        splash.findViewById(R.id.tv_start).performClick();
        // Leaving the splash runs StartActivity's routing again, which lands on the login screen
        // because no user is saved. After signIn stores LastLogin, a new start goes straight to
        // MainActivity.
        assertTrue(route(next(splash)) instanceof LoginActivity);
        TestBackend.signIn("13800000003", "123456", "1");
        assertTrue(start() instanceof MainActivity);
    }

    @Test
    public void registerPersonAndCompanyOpensMainWithTheUserSaved() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_regist).performClick();
        // Counted because asking for a code starts this screen's countdown timer, which
        // stopCountdowns must cancel.
        Activity register = counting(next(login));
        View person = page(register, RegistPersonFragment.class);
        String phone = fresh();
        fill(person, new int[]{R.id.regist_account_et}, phone);
        TextView getCode = person.findViewById(R.id.regist_chcode_tv);
        assertEquals("发送成功", click(getCode));
        // The button is disabled while the countdown runs. After the first tick its text reads 59
        // seconds.
        waitFor(() -> !getCode.isEnabled());
        assertEquals("59秒后重新获取", getCode.getText().toString());
        // The code is the one the stub server recorded for this phone when the button was clicked.
        fill(person, REGIST, phone, SERVER.lastSmsCode(phone), "pass01", "pass01");
        TextView pwd1 = person.findViewById(R.id.regist_password_et1);
        // Each click on the eye button flips the first password field between visible and hidden
        // input types, so two clicks return it to hidden.
        person.findViewById(R.id.password_show_ib1).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd1.getInputType());
        person.findViewById(R.id.password_show_ib1).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd1.getInputType());
        assertEquals("注册成功", click(person.findViewById(R.id.regist_commit)));
        // A successful registration finishes the screen, opens MainActivity, and leaves the user
        // both in LocalData and in the saved LastLogin. The direct MLogin call then checks that
        // the back end accepts the MD5 of the password.
        assertTrue(register.isFinishing());
        assertTrue(next(register) instanceof MainActivity);
        assertEquals(phone, LocalData.getInstance().getUserInfo().getAccount());
        assertTrue(PreferencesUtils.getStringPreferences("com.bradevex.credit.accountmanager", "LastLogin", "").contains(phone));
        assertEquals(0, call("methodno", "MLogin", "account", phone, "password", StringUtils.strToMD5("pass01"), "state", "1").get("errorCode").getAsInt());

        register = counting(Robolectric.buildActivity(RegisterActivity.class).setup().get());
        // Switches the register screen to its company tab.
        register.findViewById(R.id.unpick_btn).performClick();
        View company = page(register, RegistCompanyFragment.class);
        // The nanoTime suffix makes each run's company email unique in the shared server.
        String email = "hr" + System.nanoTime() + "@firm.example";
        fill(company, new int[]{R.id.regist_account_et}, email);
        assertEquals("发送成功", click(company.findViewById(R.id.regist_chcode_tv)));
        fill(company, REGIST, email, SERVER.lastSmsCode(email), "firm01", "firm01");
        assertEquals("注册成功", click(company.findViewById(R.id.regist_commit)));
        assertTrue(next(register) instanceof MainActivity);
        // State "2" is how the saved user marks a company account.
        assertEquals("2", LocalData.getInstance().getUserInfo().getState());
        assertEquals(0, call("methodno", "MLogin", "account", email, "password", StringUtils.strToMD5("firm01"), "state", "2").get("errorCode").getAsInt());
    }

    @Test
    public void registrationAnswersEachFaultWithItsToast() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View person = page(register, RegistPersonFragment.class);
        View commit = person.findViewById(R.id.regist_commit);
        // A 7-digit number fails the local phone check, so the toast comes before any request.
        fill(person, new int[]{R.id.regist_account_et}, "1380000");
        assertEquals(register.getString(R.string.mobile_num_error), click(person.findViewById(R.id.regist_chcode_tv)));
        // Each commit below fills one more field than the one before. The toasts show the local
        // checks' order: phone, code, password, confirmation, then equal passwords.
        fill(person, REGIST, "", "", "", "");
        assertEquals("请输入手机号", click(commit));
        fill(person, REGIST, "13800000001", "", "", "");
        assertEquals("请输入验证码", click(commit));
        fill(person, REGIST, "13800000001", "123456", "", "");
        assertEquals("请输入密码", click(commit));
        fill(person, REGIST, "13800000001", "123456", "abc", "");
        assertEquals("请再次确认密码", click(commit));
        fill(person, REGIST, "13800000001", "123456", "abc", "abd");
        assertEquals("两次输入密码不一致", click(commit));
        // the back end's answers: a registered phone gets no code, a wrong code registers nobody
        assertEquals("该账号已注册，请直接登录", click(person.findViewById(R.id.regist_chcode_tv)));
        // A refused code request leaves the button enabled, so no countdown started and this
        // screen need not be counted.
        assertTrue(person.findViewById(R.id.regist_chcode_tv).isEnabled());
        String phone = fresh();
        // A fresh number with the code "000000" reaches the back end, which refuses it. The screen
        // must stay open.
        fill(person, REGIST, phone, "000000", "abc", "abc");
        assertEquals("验证码错误", click(commit));
        assertFalse(register.isFinishing());

        register.findViewById(R.id.unpick_btn).performClick();
        View company = page(register, RegistCompanyFragment.class);
        // Without an "@" the company tab's email check refuses the value before any request.
        fill(company, new int[]{R.id.regist_account_et}, "hr.example");
        assertEquals(register.getString(R.string.eamil_num_error), click(company.findViewById(R.id.regist_chcode_tv)));
        fill(company, REGIST, "", "", "", "");
        assertEquals("请输入邮箱地址", click(company.findViewById(R.id.regist_commit)));
    }

    @Test
    public void loginAsPersonAndCompanyAndBackTwiceLeaves() throws Exception {
        // Both accounts are registered directly with the same password, so the test only exercises
        // the login screens.
        String phone = fresh(), email = "co" + System.nanoTime() + "@firm.example";
        registered(phone, email, "secret");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View person = page(login, LoginPersonFragment.class);
        // The wrong password is tried first. The second attempt then changes only the password
        // field and keeps the account.
        fill(person, new int[]{R.id.login_account_et, R.id.login_password_et}, phone, "wrong");
        assertEquals("密码错误", click(person.findViewById(R.id.login_commit)));
        fill(person, new int[]{R.id.login_password_et}, "secret");
        assertEquals("登录成功", click(person.findViewById(R.id.login_commit)));
        assertTrue(next(login) instanceof MainActivity);
        assertEquals(phone, LocalData.getInstance().getUserInfo().getAccount());

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.unpick_btn).performClick();
        View company = page(login, LoginCompanyFragment.class);
        // The company tab's password field uses regist_password_et, not login_password_et.
        fill(company, new int[]{R.id.login_account_et, R.id.regist_password_et}, email, "secret");
        assertEquals("登录成功", click(company.findViewById(R.id.login_commit)));
        assertTrue(next(login) instanceof MainActivity);
        assertEquals("2", LocalData.getInstance().getUserInfo().getState());

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.unpick_btn).performClick();
        // all_order_btn selects the other tab, which flips the two indicator images.
        // LoginCompanyFragment is still found by page(...) afterwards, so it stays in the fragment
        // manager.
        login.findViewById(R.id.all_order_btn).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.all_order_iv).getVisibility());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.unpick_iv).getVisibility());
        fill(page(login, LoginCompanyFragment.class), new int[]{R.id.login_account_et}, "13800000001");
        assertEquals(login.getString(R.string.eamil_num_error), click(page(login, LoginCompanyFragment.class).findViewById(R.id.login_commit)));
        // The first back press only shows the hint toast and keeps the screen open. The second
        // press, sent at once with the same event, finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(login.getString(R.string.exit_need_back_down), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        String phone = fresh(), email = "pw" + System.nanoTime() + "@firm.example";
        registered(phone, email, "old123");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row gives the login tab's fragment class, the account, the reset form's account
        // field, and that tab's password field. The loop runs the same reset path for a person and
        // for a company.
        for (Object[] tab : new Object[][]{{LoginPersonFragment.class, phone, R.id.forgetget_phone_et, R.id.login_password_et},
                {LoginCompanyFragment.class, email, R.id.forgetget_email_et, R.id.regist_password_et}}) {
            @SuppressWarnings("unchecked")
            View from = page(login, (Class<? extends Fragment>) tab[0]);
            from.findViewById(R.id.login_forget_password).performClick();
            Activity forget = counting(next(login));
            String account = (String) tab[1];
            // The content root holds the whole reset form, so fill(...) can find any of its
            // fields.
            View root = forget.findViewById(android.R.id.content);
            // The reset screen shows only the account field that matches the tab it was opened
            // from.
            assertTrue(root.findViewById((int) tab[2]).isShown());
            fill(root, new int[]{(int) tab[2]}, account);
            assertEquals("发送成功", click(forget.findViewById(R.id.forget_chcode_tv)));
            fill(root, new int[]{R.id.forget_chcode_et, R.id.forget_password_et1, R.id.forget_password_et2},
                    SERVER.lastSmsCode(account), "new456", "new456");
            // Each pair is an eye button and the password field it controls. Two clicks must show,
            // then hide, that field.
            for (int[] toggle : new int[][]{{R.id.password_show_ib1, R.id.forget_password_et1}, {R.id.password_show_ib2, R.id.forget_password_et2}}) {
                TextView field = forget.findViewById(toggle[1]);
                forget.findViewById(toggle[0]).performClick();
                assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, field.getInputType());
                forget.findViewById(toggle[0]).performClick();
                assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
            }
            assertEquals("修改成功", click(forget.findViewById(R.id.forget_commit)));
            assertTrue(forget.isFinishing());
            // Back on the same login tab's view, the new password must now log in and open
            // MainActivity.
            fill(from, new int[]{R.id.login_account_et, (int) tab[3]}, account, "new456");
            assertEquals("登录成功", click(from.findViewById(R.id.login_commit)));
            assertTrue(next(login) instanceof MainActivity);
        }
    }

    @Test
    public void passwordResetAnswersEachFaultWithItsToast() throws Exception {
        // Built directly with type "person", so the form asks for a phone number.
        Activity forget = Robolectric.buildActivity(ForgetPasswordActivity.class,
                new Intent().putExtra("type", "person")).setup().get();
        View root = forget.findViewById(android.R.id.content);
        TextView getCode = forget.findViewById(R.id.forget_chcode_tv);
        int[] form = {R.id.forgetget_phone_et, R.id.forget_chcode_et, R.id.forget_password_et1, R.id.forget_password_et2};
        // A 10-digit number starting with 2 fails the local phone check.
        fill(root, form, "2380000000", "", "", "");
        assertEquals(forget.getString(R.string.mobile_num_error), click(getCode));
        // A fresh number is well-formed but unregistered, so the back end refuses it and the
        // button stays enabled.
        fill(root, form, fresh(), "", "", "");
        assertEquals("该账号尚未注册", click(getCode));
        assertTrue(getCode.isEnabled());
        // With the code and both passwords empty, the commit is refused with the empty-field
        // message.
        assertEquals(forget.getString(R.string.forget_password_empty), click(forget.findViewById(R.id.forget_commit)));
        fill(root, form, "13800000003", "123456", "abc", "abd");
        assertEquals(forget.getString(R.string.forget_password_not_equals), click(forget.findViewById(R.id.forget_commit)));
        // A known account with the wrong code "000000" is refused by the back end. The direct
        // MLogin call then confirms the old password still works.
        fill(root, form, "13800000003", "000000", "abc", "abc");
        assertEquals("验证码错误", click(forget.findViewById(R.id.forget_commit)));
        assertFalse(forget.isFinishing());
        assertEquals(0, call("methodno", "MLogin", "account", "13800000003", "password", StringUtils.strToMD5("123456"), "state", "1").get("errorCode").getAsInt());
        // the company form asks for an email
        forget = Robolectric.buildActivity(ForgetPasswordActivity.class, new Intent().putExtra("type", "company")).setup().get();
        // The company form checks its email field, so a phone number there is refused locally.
        fill(forget.findViewById(android.R.id.content), new int[]{R.id.forgetget_email_et}, "13800000001");
        assertEquals(forget.getString(R.string.eamil_num_error), click(forget.findViewById(R.id.forget_chcode_tv)));
    }

    @Test
    public void settingsShowClearAboutAndLogoutToTheLogin() throws Exception {
        // Marks the app as opened before, so start() skips the splash. signIn then saves a user,
        // so start() lands on MainActivity.
        PreferencesUtils.setBoolean(RuntimeEnvironment.getApplication(), "isfirstopensoft", false);
        TestBackend.signIn("13800000005", "123456", "1");
        // Puts 2048 bytes into the cache folder, so the settings screen shows a size in KB before
        // clearing it.
        new File(FileUtils.CACHE_SAVE_PATH).mkdirs();
        try (FileOutputStream out = new FileOutputStream(FileUtils.CACHE_SAVE_PATH + "cached.bin")) {
            out.write(new byte[2048]);
        }
        Activity main = start();
        main.findViewById(R.id.tab_info).performClick();
        // Runs the fragment transaction the tab switch queued, so InfoFragment's view exists
        // before page(...) looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        page(main, InfoFragment.class).findViewById(R.id.iv_setting_icon).performClick();
        SettingActivity setting = (SettingActivity) next(main);
        TextView size = setting.findViewById(R.id.tv_size);
        assertTrue(size.getText().toString().matches("[0-9.]+KB"));
        assertEquals("V1.0", ((TextView) setting.findViewById(R.id.tv_version)).getText().toString());
        // Clearing the cache shows "0B" and deletes the file written above.
        assertEquals("清除成功", click(setting.findViewById(R.id.rl_setting_clear)));
        assertEquals("0B", size.getText().toString());
        assertFalse(new File(FileUtils.CACHE_SAVE_PATH + "cached.bin").exists());
        setting.findViewById(R.id.rl_setting_about).performClick();
        assertTrue(next(setting) instanceof AboutActivity);

        // Logging out opens a confirmation popup. The OK button is found in that popup's content
        // view, not in the activity.
        setting.findViewById(R.id.rl_loginout).performClick();
        assertEquals("退出成功", click(setting.getPopupWindow().getContentView().findViewById(R.id.tv_pw_ok)));
        assertTrue(setting.isFinishing());
        assertTrue(next(setting) instanceof LoginActivity);
        // After logout LastLogin is gone, so a new start routes to the login screen.
        assertNull(PreferencesUtils.getStringPreferences("com.bradevex.credit.accountmanager", "LastLogin", null));
        assertTrue(start() instanceof LoginActivity);
    }

    @Test
    public void anExpiredSessionSendsTheScreenBackToTheLogin() throws Exception {
        // Signs in normally, then replaces only the local user's verify value. Its next request
        // fails the back end's session check, so the screen is expected to toast, clear LastLogin
        // and open the login screen.
        JsonObject user = new Gson().toJsonTree(TestBackend.signIn("13800000002", "123456", "1")).getAsJsonObject();
        user.addProperty("verify", "expired");
        LocalData.getInstance().setUserInfo(new Gson().fromJson(user, UserInfo.class));
        Activity points = Robolectric.buildActivity(IntegralActivity.class).setup().get();
        waitFor(points::isFinishing);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(next(points) instanceof LoginActivity);
        assertNull(PreferencesUtils.getStringPreferences("com.bradevex.credit.accountmanager", "LastLogin", null));
    }
}
