/*
 * Drives the app's home, report and profile screens under Robolectric against the stub backend
 * reached through TestBackend, checking what each screen shows and toasts against what the server
 * returns for the same user. Static helpers create a fresh user, and optionally a report, through
 * direct server calls; the tests then build MainActivity, tap views, and follow each started
 * Intent with open. open pops the next started activity and builds it, so taps and opens must
 * alternate in order. Forms are driven by submit and fill, which wait for the toast the screen
 * answers with. Pictures go through pick, which plays both the app's picker screen and the
 * activity that picker starts.
 */
package com.bradevex.credit.activity;

import static com.bradevex.credit.TestBackend.SERVER;
import static com.bradevex.credit.TestBackend.call;
import static com.bradevex.credit.TestBackend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.bradevex.credit.fragment.MainPagerFragment;
import com.bradevex.credit.utils.FileUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.Map;

/**
 * The home, report and profile jobs: the home tab; creating, viewing and editing the report;
 * the user's info, points, ranking, card and QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeReportProfileJobsTest {

    /** Each test gets new storage folders, but FileUtils' paths and FileProvider's roots stay from the first. */
    @Before
    public void storageWhereTheAppsPathsAre() throws Exception {
        // External storage is set to the grandparent of the app's cache folder, so CACHE_SAVE_PATH
        // lies under this test's external storage.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(FileUtils.CACHE_SAVE_PATH).getParent().getParent());
        // FileProvider keeps its resolved roots in the static map sCache. Emptying it through
        // reflection makes the next lookup work out its roots again from the storage directory set
        // above, instead of reusing those from an earlier test.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** A user just registered and signed in: a person (phone) or a company (email). */
    static UserInfo newUser(boolean person) throws Exception {
        String n = String.format("%08d", System.nanoTime() % 100000000), state = person ? "1" : "2";
        String account = person ? "137" + n : "c" + n + "@test.example";
        // Registration needs a code first: MGetMobileMsg asks the server to send one to the
        // account, and MRegist reads it back from the stub server with lastSmsCode. A company
        // registers under the key companyEmail rather than email.
        call("methodno", "MGetMobileMsg", "state", state, person ? "phone" : "email", account, "type", "1");
        call("methodno", "MRegist", "state", state, person ? "phone" : "companyEmail", account,
                "code", SERVER.lastSmsCode(account), "password", "123456");
        // The returned user carries the id and verify values that the other server calls pass
        // along.
        return TestBackend.signIn(account, "123456", state);
    }

    /**
     * Builds an 18-character resident ID number whose date and sequence digits come from nanoTime
     * in microseconds, so calls made at different moments give different numbers.
     */
    static String newIdCard() {
        long n = System.nanoTime() / 1000;
        // Year is 1950..1999, month 1..12 and day 1..28, so every generated date exists; the
        // three-digit sequence takes further digits of n.
        String id = "110101" + (1950 + n % 50) + String.format("%02d%02d%03d", 1 + n / 50 % 12, 1 + n / 600 % 28, n / 16800 % 1000);
        // The check digit follows the national ID standard: each of the first 17 digits is
        // weighted by 2^(17-i) mod 11, which gives 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8,
        // 4, 2.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        // The sum mod 11 indexes the check character. For 11010119900307123 the weighted sum is
        // 174, 174 % 11 = 9, and position 9 holds '3'. That is why the create test's ...1233
        // passes the check and ...1234 is refused.
        return id + "10X98765432".charAt(sum % 11);
    }

    /** A new user, signed in, whose report the server holds. */
    static UserInfo withReport(boolean person, String images) throws Exception {
        // The report is created straight on the server, skipping the create screen. A person sends
        // name and idCard, a company sends orgId, and images is a comma-separated list of seeded
        // file names.
        UserInfo u = newUser(person);
        call("methodno", "MCreateReport", "userid", u.getId(), "verify", u.getVerify(), "type", u.getState(),
                "name", person ? "钱九" : "测试科技有限公司", person ? "idCard" : "orgId",
                person ? newIdCard() : "91110000MA" + System.nanoTime() % 100000000, "phone", "13911112222",
                "address", "北京市朝阳区", "content", person ? "诚实守信" : "软件开发", "images", images);
        // Signing in again returns the user as the server holds it once the report exists, rather
        // than the copy newUser returned before it.
        return TestBackend.signIn(u.getAccount(), "123456", u.getState());
    }

    static JsonObject myReport(UserInfo u) throws Exception {
        // The data object of MGetMyReport holds the report fields the tests compare, such as
        // idCard, orgId, info, perImages and userHeadImg.
        return call("methodno", "MGetMyReport", "userid", u.getId(), "verify", u.getVerify()).getAsJsonObject("data");
    }

    static String field(JsonObject o, String key) {
        // Throws a NullPointerException if key is absent, which fails the calling test.
        return o.get(key).getAsString();
    }

    static byte[] download(String path) throws Exception {
        // Absolute http links are fetched as given. A stored path, such as "photo2.png" or one
        // under upload/, goes through getPicUrl first.
        try (InputStream in = new URL(path.startsWith("http") ? path : BaseConstant.getPicUrl(path)).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The main screen of the user signed in. */
    static ActivityController<MainActivity> home() {
        // setup runs create, start and resume, so the home screen is resumed as soon as this
        // returns.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void idle() {
        // Runs the tasks already queued on the main looper, such as the tab switch after a tap,
        // without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that from started, built from its Intent. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen is opened once. A start left unopened earlier would make the class check fail.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the same Intent hands the new screen the extras its caller put there.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps 提交 and waits for the toast (the screen's own check, or the server's answer). */
    static void submit(Activity screen, String toast) {
        // The reset comes first so that a toast with the same text, left from an earlier step,
        // can't end the wait early.
        ShadowToast.reset();
        tap(screen, R.id.titlebar_right);
        // The condition turns true only once the latest toast matches, so an answer that comes
        // back from the server later is still caught.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Triples: the toast 提交 answers now, the field to fill then, its text. */
    static void fill(Activity screen, Object... steps) {
        // Each triple submits, expects the prompt for a missing or wrong field, then fills that
        // field. For example ("请输入姓名", R.id.et_name_creat, "孙九") proves the form stops at the name
        // before typing it. The length must be a multiple of three, and the last value typed is
        // not submitted here.
        for (int i = 0; i < steps.length; i += 3) {
            submit(screen, (String) steps[i]);
            type(screen, (Integer) steps[i + 1], (String) steps[i + 2]);
        }
    }

    /** Taps field of from, sees UpdateActivity offer shown, refuse it empty and save value. */
    static void update(Activity from, int field, String shown, String empty, String value) {
        // UpdateActivity must open with the current value, refuse an empty one with its prompt,
        // and finish after the server accepts the new value.
        from.findViewById(field).performClick();
        UpdateActivity update = open(from, UpdateActivity.class).get();
        assertEquals(shown, text(update, R.id.et_update));
        type(update, R.id.et_update, "");
        fill(update, empty, R.id.et_update, value);
        submit(update, "修改成功");
        assertTrue(update.isFinishing());
    }

    /** A picture file of its own: a seeded PNG with a unique tail. */
    static File photo(String seeded) throws Exception {
        // Appending nanoTime digits after the seeded PNG's bytes gives every copy its own content,
        // so two copies of one seed never match byte for byte.
        File f = File.createTempFile("pic", ".png");
        Files.write(f.toPath(), Files.readAllBytes(Paths.get("stubs/server/data/files/" + seeded)));
        Files.write(f.toPath(), String.valueOf(System.nanoTime()).getBytes(), StandardOpenOption.APPEND);
        return f;
    }

    /** tap opens the picker (storage granted); the device's picker answers with photos. */
    static void pick(Activity screen, Runnable tap, File... photos) {
        // Both storage permissions are granted first, so the tap starts the picker without asking
        // for them.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap.run();
        // The screen starts PhotoPickerActivity for a result with request code 11, and the picker
        // is built from that same intent.
        ShadowActivity.IntentForResult toPicker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(11, toPicker.requestCode);
        Activity picker = Robolectric.buildActivity(PhotoPickerActivity.class, toPicker.intent).setup().get();
        // The picked files travel as ClipData of file Uris: the first is the clip's own item and
        // the rest are added after it, so at least one photo must be given.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(photos[0]));
        for (int i = 1; i < photos.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(photos[i])));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        // The picker's own started activity is answered with the clip. The picker's result code
        // and intent are then passed back to the screen as its answer to request 11.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        shadowOf(screen).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the add cell (the last) of a picture grid. */
    static Runnable addCell(AdapterView<?> grid) {
        // The add cell sits after the pictures, so with two pictures the adapter counts 3 and the
        // click goes to position 2.
        return () -> grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
    }

    /** A finger's vertical drag over v. */
    static void drag(View v, float dy) {
        // The four events share one down time and come 10 ms apart at x 100: down at y 300, moves
        // to 300 + dy/2 and 300 + dy, then up there. A negative dy drags the finger upward.
        long t = SystemClock.uptimeMillis();
        float[] ys = {0, dy / 2, dy, dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, 300 + ys[i], 0));
        }
    }

    /**
     * A new user has no report. Home still loads banners, notices and news, and each report entry
     * toasts and sends the user to CreateActivity.
     */
    @Test
    public void homeShowsBannersNoticesAndNewsAndSendsANewUserToCreateAReport() throws Exception {
        newUser(true);
        ActivityController<MainActivity> home = home();
        MainActivity main = home.get();
        RecyclerView news = main.findViewById(R.id.listView);
        // The first load shows 11 news rows, and the marquee text is set from the notices.
        waitFor(() -> news.getAdapter().getItemCount() == 11 && text(main, R.id.mMarqueeView).length() > 0);
        assertTrue(text(main, R.id.mMarqueeView).startsWith("诚信从我做起"));

        // The banner view's first child holds the pages; tapping the second opens the image pager
        // showing 2 of 3.
        ViewGroup pages = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_image_banner_view)).getChildAt(0);
        pages.getChildAt(1).performClick();
        ImagePageActivity pager = open(main, ImagePageActivity.class).get();
        assertEquals("2/3", text(pager, R.id.tv_index));
        assertEquals(BaseConstant.getPicUrl("banner2.png"), pager.getIntent().getStringArrayListExtra("picurlList").get(1));

        // Row 3 must be scrolled to and laid out (idle) before its view holder exists.
        news.scrollToPosition(3);
        idle();
        news.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.item_context).performClick();
        assertTrue(open(main, WebActivity.class).getIntent().getStringExtra("url").endsWith("/news?id=3"));

        // At the bottom, an upward drag loads more rows (11 to 13); at the top, a downward drag
        // refreshes back to the first 11.
        View refresh = main.findViewById(R.id.rl_recyclerview_refresh);
        news.scrollToPosition(10);
        idle();
        drag(refresh, -200);
        waitFor(() -> news.getAdapter().getItemCount() == 13);
        news.scrollToPosition(0);
        idle();
        drag(refresh, 200);
        waitFor(() -> news.getAdapter().getItemCount() == 11);
        // Shown again after the scroll and the refresh, the banner turns a page every 4 s.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.main_image_banner_view)).getChildAt(0);
        int page = banner.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals((page + 1) % 3, banner.getCurrentItem());
        // Left while the notices are asked for, home starts no timer to ask for them again.
        MainPagerFragment tab = null;
        // Home is paused before the notices are asked for, so their answer arrives while it is
        // paused.
        for (Fragment f : home.pause().get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MainPagerFragment) tab = (MainPagerFragment) f;
        }
        // The timer field is replaced when the answer comes, so the wait compares references; the
        // new timer must not have started.
        Object before = ReflectionHelpers.getField(tab, "timeCount");
        tab.MarqueeData();
        MainPagerFragment paused = tab;
        waitFor(() -> ReflectionHelpers.getField(paused, "timeCount") != before);
        assertFalse(shadowOf((CountDownTimer) ReflectionHelpers.getField(tab, "timeCount")).hasStarted());

        // Each entry toasts 请先创建报告 and starts CreateActivity. getNextStartedActivity consumes that
        // start, so the next round of the loop sees its own.
        for (int entry : new int[]{R.id.rl_credit, R.id.rl_tuiyou, R.id.rl_tousu, R.id.rl_bm}) {
            main.findViewById(entry).performClick();
            assertEquals("请先创建报告", ShadowToast.getTextOfLatestToast());
            assertEquals(CreateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * A person with no report sees the empty view on the report tab and creates a report. The path
     * runs through form checks, a face photo and two pictures, then a refused ID card, and ends in
     * success.
     */
    @Test
    public void aNewUserCreatesAPersonalReportFromTheReportTab() throws Exception {
        UserInfo user = newUser(true);
        ActivityController<MainActivity> home = home();
        MainActivity main = home.get();
        tap(main, R.id.tab_report);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_empty).getVisibility());
        tap(main, R.id.tv_empty);
        CreateActivity create = open(main, CreateActivity.class).get();
        // Home is paused while the create screen is in front, and resumed at the end so it loads
        // the report again.
        home.pause();
        // The phone field is prefilled with the account the user registered with.
        assertEquals(user.getAccount(), text(create, R.id.et_phone_creat));
        // The prompts come in field order. The first ID card has a bad check digit and the second
        // a valid one (see newIdCard).
        fill(create, "请输入姓名", R.id.et_name_creat, "孙九", "请输入身份证号", R.id.et_idCard_creat, "110101199003071234",
                "身份证号码校验位错误", R.id.et_idCard_creat, "110101199003071233", "请输入现住地址", R.id.et_address_creat, "北京市西城区",
                "请输入个性评价", R.id.et_pj_creat, "言而有信");
        submit(create, "请上传人脸认证图片");

        // With the camera granted, the face tap goes through LoadingActivity, which starts the
        // camera for a result.
        shadowOf(create.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(create, R.id.iv_face_addpic);
        Activity loading = open(create, LoadingActivity.class).get();
        ShadowActivity.IntentForResult camera = shadowOf(loading).getNextStartedActivityForResult();
        byte[] face = Files.readAllBytes(photo("face_lisi.png").toPath());
        // The camera result carries no data, and the stored face matches these bytes, so the
        // picture must be in place at FACE_PATH before RESULT_OK is answered.
        Files.write(Paths.get(FileUtils.FACE_PATH), face);
        shadowOf(loading).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // idle lets the screen handle the result before the next submit.
        idle();
        submit(create, "请上传个性照片");

        AdapterView<?> grid = create.findViewById(R.id.rv_image_add);
        pick(create, addCell(grid), photo("photo1.png"), photo("photo2.png"));
        // Two picked photos plus the add cell make three cells.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // 张三 holds that ID card: refused after the uploads; the second try goes through
        submit(create, "该身份证号已被其他用户使用");
        String idCard = newIdCard();
        type(create, R.id.et_idCard_creat, idCard);
        submit(create, "创建成功");
        assertTrue(create.isFinishing());
        // isInit becomes "1" in the local user once the report exists.
        assertEquals("1", LocalData.getInstance().getUserInfo().getIsInit());
        JsonObject report = myReport(user);
        assertEquals(idCard, field(report, "idCard"));
        assertEquals("言而有信", field(report, "info"));
        // perImages lists the face first, then the two photos. The face is also the head image,
        // and its bytes are the ones written to FACE_PATH.
        String[] images = field(report, "perImages").split(",");
        assertEquals(3, images.length);
        assertEquals(field(report, "userHeadImg"), images[0]);
        assertArrayEquals(face, download(images[0]));

        // Resuming home reloads the report tab: the name shows, the empty view hides, and
        // rl_credit now opens MyReportActivity.
        home.resume();
        waitFor(() -> text(main, R.id.tv_name_person).equals("孙九"));
        assertEquals(View.GONE, main.findViewById(R.id.rl_empty).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_report).getVisibility());
        tap(main, R.id.rl_credit);
        open(main, MyReportActivity.class);
    }

    /**
     * A company goes from rl_credit on the home tab straight to CreateCompanyActivity, with its
     * email prefilled. It needs case pictures instead of a face.
     */
    @Test
    public void aNewCompanyCreatesItsReport() throws Exception {
        UserInfo user = newUser(false);
        MainActivity main = home().get();
        tap(main, R.id.rl_credit);
        CreateCompanyActivity create = open(main, CreateCompanyActivity.class).get();
        assertEquals(user.getAccount(), text(create, R.id.et_email_creat));
        // orgId takes nanoTime digits without padding, so its length can vary.
        String org = "91110000MA" + System.nanoTime() % 100000000;
        fill(create, "请输入企业名称", R.id.et_name_creat, "测试科技有限公司", "请输入企业代码", R.id.et_code_creat, org,
                "请输入联系方式", R.id.et_phone_creat, "01088886666", "请输入企业地址", R.id.et_address_creat, "北京市海淀区",
                "请输入经营项目", R.id.et_pj_creat, "软件开发");
        submit(create, "请上传公司案例");
        AdapterView<?> grid = create.findViewById(R.id.rv_image_add);
        pick(create, addCell(grid), photo("company1.png"));
        // One picture plus the add cell makes two cells, and perImages holds just that one
        // picture.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        submit(create, "创建成功");
        assertTrue(create.isFinishing());
        JsonObject report = myReport(user);
        assertEquals(org, field(report, "orgId"));
        assertEquals("软件开发", field(report, "info"));
        assertEquals(1, field(report, "perImages").split(",").length);
        tap(main, R.id.rl_credit);
        open(main, MyReportActivity.class);
    }

    @Test
    public void myReportShowsTheSameOnTheScreenAndTheTab() throws Exception {
        // The owner is made last, so it is the user signed in when home is built; fan and critic
        // only send appraisals.
        UserInfo fan = newUser(true), critic = newUser(true), owner = withReport(true, "photo1.png,photo2.png");
        // Five appraisals reach the owner's phone: four with state "1" from fan, shown as 优秀评价（4）,
        // and one with state "2" from critic, shown as 负面评价（1）.
        for (int i = 0; i < 5; i++) {
            call("methodno", "MSendAppraise", "userid", (i < 4 ? fan : critic).getId(), "verify", (i < 4 ? fan : critic).getVerify(),
                    "state", i < 4 ? "1" : "2", "cstate", "1", "phone", owner.getAccount(), "title", "评价" + i, "content", "内容", "type", "1");
        }
        MainActivity main = home().get();
        tap(main, R.id.rl_credit);
        MyReportActivity screen = open(main, MyReportActivity.class).get();
        tap(main, R.id.tab_report);
        // The same checks run on MyReportActivity and on the report tab. Each one waits for the
        // appraisal counts and the level to load first.
        for (Activity a : new Activity[]{screen, main}) {
            waitFor(() -> text(a, R.id.tv_appraisebad_nmber).equals("负面评价（1）") && text(a, R.id.tv_creditLevel).length() > 0);
            assertEquals("钱九", text(a, R.id.tv_name_person));
            assertEquals(field(myReport(owner), "idCard"), text(a, R.id.tv_idcard_person));
            assertEquals(owner.getAccount(), text(a, R.id.tv_phone_person));
            assertEquals("北京市朝阳区", text(a, R.id.tv_address_person));
            assertEquals("诚实守信", text(a, R.id.tv_pj_person));
            assertEquals("一般", text(a, R.id.tv_creditLevel)); // 60 + 4 * 5 - 10
            assertEquals("优秀评价（4）", text(a, R.id.tv_appraise_nmber));
            // The appraisal list on the page shows 3 rows of the 5 appraisals.
            assertEquals(3, ((AdapterView<?>) a.findViewById(R.id.mlv_appraise)).getAdapter().getCount());
            assertEquals(View.GONE, a.findViewById(R.id.compay_info).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.iv_address_person).getVisibility());

            ((AdapterView<?>) a.findViewById(R.id.gv_show_person)).performItemClick(null, 1, 1);
            // A tap on picture 1 of the grid opens the pager at position 1, with photo2.png second
            // in its list.
            Intent pager = open(a, ImagePageActivity.class).getIntent();
            assertEquals(1, pager.getIntExtra("selectPos", 0));
            assertEquals(BaseConstant.getPicUrl("photo2.png"), pager.getStringArrayListExtra("picurlList").get(1));
            tap(a, R.id.tv_appraise_more);
            // The more link opens the list of good appraisals.
            assertEquals("good", open(a, MyGoodBadActivity.class).getIntent().getStringExtra("type"));
            tap(a, R.id.titlebar_share);
            // Sharing starts a chooser. The send intent inside it ends its text with the report
            // link, and the page at that link names the owner.
            Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            String link = BaseConstant.REPORT_SHARE_URL + owner.getId();
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
            assertTrue(new String(download(link), "UTF-8").contains("钱九"));
        }
    }

    /**
     * The owner edits the address and evaluation through UpdateActivity, then replaces the
     * pictures: one is deleted, two are added, and one upload is made to fail.
     */
    @Test
    public void thePersonEditsTheReportOnTheScreen() throws Exception {
        UserInfo owner = withReport(true, "photo1.png,photo2.png");
        MainActivity main = home().get();
        tap(main, R.id.rl_credit);
        ActivityController<MyReportActivity> screen = open(main, MyReportActivity.class);
        MyReportActivity report = screen.get();
        waitFor(() -> text(report, R.id.tv_address_person).length() > 0);
        update(report, R.id.tv_address_person, "北京市朝阳区", "请输入现住地址", "上海市浦东新区");
        update(report, R.id.tv_pj_person, "诚实守信", "请输入个性评价", "一诺千金");
        // Pause and resume make the screen load the report again, so the wait sees the server's
        // new values.
        screen.pause().resume();
        waitFor(() -> text(report, R.id.tv_address_person).equals("上海市浦东新区") && text(report, R.id.tv_pj_person).equals("一诺千金"));

        tap(report, R.id.tv_updatepic_person);
        UpdatePicActivity pics = open(report, UpdatePicActivity.class).get();
        assertEquals("个性照片", text(pics, R.id.tv_updatepic));
        AdapterView<?> grid = pics.findViewById(R.id.gv_show_updatepic);
        // Deleting cell 0 drops photo1.png, leaving photo2.png before the two new photos.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_delete_iv).performClick();
        pick(pics, addCell(grid), photo("evidence1.png"), photo("evidence2.png"));
        // photo2, the two new photos and the add cell make four cells.
        waitFor(() -> grid.getAdapter().getCount() == 4);
        // the second new photo can't be read: its upload fails, and the retry sends each photo once
        Path second = Paths.get((String) grid.getAdapter().getItem(2));
        // Adapter item 2 is the second new photo's file path. Removing the file makes its upload
        // fail, and writing the same bytes back lets the retry succeed.
        byte[] bytes = Files.readAllBytes(second);
        Files.delete(second);
        submit(pics, "上传失败,请重新上传");
        Files.write(second, bytes);
        submit(pics, "修改成功");
        // The server keeps photo2.png first and the restored photo third, with no duplicate.
        String[] images = field(myReport(owner), "perImages").split(",");
        assertEquals(3, images.length);
        assertEquals("photo2.png", images[0]);
        assertArrayEquals(bytes, download(images[2]));
        screen.pause().resume();
        // After a reload, the report screen's grid shows the three pictures.
        waitFor(() -> ((AdapterView<?>) report.findViewById(R.id.gv_show_person)).getAdapter().getCount() == 3);
    }

    /**
     * A company owner edits the phone, address and business on the report tab and adds a case
     * picture. The same picture editor then opens from MyReportActivity.
     */
    @Test
    public void theCompanyEditsTheReportOnTheTabAndTheScreen() throws Exception {
        UserInfo owner = withReport(false, "company1.png");
        ActivityController<MainActivity> home = home();
        MainActivity main = home.get();
        tap(main, R.id.tab_report);
        idle();
        waitFor(() -> text(main, R.id.tv_name_company).length() > 0);
        // The company layout hides person_info. Email and code come from the account and the
        // report.
        assertEquals(View.GONE, main.findViewById(R.id.person_info).getVisibility());
        assertEquals(owner.getAccount(), text(main, R.id.tv_email_company));
        assertEquals(field(myReport(owner), "orgId"), text(main, R.id.tv_code_company));
        // The phone shown at first is the one withReport sent.
        update(main, R.id.tv_phone_company, "13911112222", "请输入联系方式", "01066668888");
        update(main, R.id.tv_address_company, "北京市朝阳区", "请输入企业地址", "北京市海淀区");
        update(main, R.id.tv_jyxm_company, "软件开发", "请输入经营项目", "信息咨询");
        home.pause().resume();
        waitFor(() -> text(main, R.id.tv_jyxm_company).equals("信息咨询") && text(main, R.id.tv_phone_company).equals("01066668888")
                && text(main, R.id.tv_address_company).equals("北京市海淀区"));

        tap(main, R.id.tv_updatepic_company);
        UpdatePicActivity pics = open(main, UpdatePicActivity.class).get();
        assertEquals("企业案例", text(pics, R.id.tv_updatepic));
        AdapterView<?> grid = pics.findViewById(R.id.gv_show_updatepic);
        pick(pics, addCell(grid), photo("evidence1.png"));
        waitFor(() -> grid.getAdapter().getCount() == 3);
        submit(pics, "修改成功");
        // The seeded picture stays first, and the new upload is stored under upload/.
        assertTrue(field(myReport(owner), "perImages").startsWith("company1.png,upload/"));

        tap(main, R.id.rl_credit);
        MyReportActivity screen = open(main, MyReportActivity.class).get();
        waitFor(() -> text(screen, R.id.tv_name_company).length() > 0);
        tap(screen, R.id.tv_updatepic_company);
        assertEquals("企业案例", text(open(screen, UpdatePicActivity.class).get(), R.id.tv_updatepic));
    }

    /**
     * A person changes avatar, nickname, evaluation and sex from UserInfoActivity, and the server
     * returns the changes on the next login.
     */
    @Test
    public void theUserChangesAvatarNicknameEvaluationAndSex() throws Exception {
        UserInfo user = newUser(true);
        ActivityController<MainActivity> home = home();
        MainActivity main = home.get();
        tap(main, R.id.tab_info);
        idle();
        tap(main, R.id.iv_user_icon);
        ActivityController<UserInfoActivity> screen = open(main, UserInfoActivity.class);
        UserInfoActivity info = screen.get();
        home.pause();
        // An empty temp file is no image. With invalid image data not allowed, Robolectric's
        // BitmapFactory decodes nothing and the screen toasts; allowing it again lets the real
        // photo through.
        File notPicture = File.createTempFile("pic", ".png");
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        pick(info, () -> info.findViewById(R.id.rimg_tx).performClick(), notPicture);
        assertEquals("图片不存在，请选择其他图片！", ShadowToast.getTextOfLatestToast());
        ShadowBitmapFactory.setAllowInvalidImageData(true);
        pick(info, () -> info.findViewById(R.id.rimg_tx).performClick(), photo("avatar_lisi.png"));
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar = LocalData.getInstance().getUserInfo().getHeadImage();
        // The new avatar is stored as a path under upload/.
        assertTrue(avatar.startsWith("upload/"));

        update(info, R.id.tv_nikename, user.getNickName(), "请输入昵称", "小钱");
        // A new user has no evaluation yet, so the field opens empty.
        update(info, R.id.tv_signature, "", "请输入个性评价", "说到做到");
        screen.pause().resume();
        assertEquals("小钱", text(info, R.id.tv_nikename));
        assertEquals("说到做到", text(info, R.id.tv_signature));
        tap(info, R.id.tv_sex);
        // Sex is chosen from a popup list. Item 1 is saved as "1" and shown as 女.
        ListView sexes = shadowOf(info.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_content);
        sexes.performItemClick(null, 1, 1);
        waitFor(() -> "1".equals(LocalData.getInstance().getUserInfo().getSex()));
        assertEquals("女", text(info, R.id.tv_sex));

        // Logging in again with the MD5 of the password returns the saved profile fields.
        JsonObject saved = call("methodno", "MLogin", "account", user.getAccount(), "password", StringUtils.strToMD5("123456"),
                "state", "1").getAsJsonObject("data");
        assertEquals(avatar, field(saved, "headImage"));
        assertEquals("小钱", field(saved, "nickName"));
        assertEquals("说到做到", field(saved, "info"));
        assertEquals("1", field(saved, "sex"));
        // Home shows the new nickname after it resumes.
        home.resume();
        assertEquals("小钱", text(main, R.id.tv_user_name));
    }

    /**
     * A person with a report sees points, the ranking in the server's order and the card. The QR
     * code decodes to the report link.
     */
    @Test
    public void pointsRankingCardAndQrCode() throws Exception {
        UserInfo user = withReport(true, "photo1.png");
        MainActivity main = home().get();
        tap(main, R.id.tab_info);
        idle();
        tap(main, R.id.rl_my_jifen);
        IntegralActivity points = open(main, IntegralActivity.class).get();
        // The points screen shows a total of 5 for this user.
        waitFor(() -> text(points, R.id.tv_num_integral).equals("5"));

        tap(main, R.id.tv_user_phb);
        RankingListActivity ranking = open(main, RankingListActivity.class).get();
        JsonArray order = call("methodno", "getUserOrderBy", "userid", user.getId(), "verify", user.getVerify()).getAsJsonArray("data");
        // More than four users means rows from position 3 on, which use the plain number view, are
        // checked too.
        assertTrue(order.size() > 4);
        waitFor(() -> text(ranking, R.id.tv_title_header_ranking).length() > 0);
        // order[0] is shown in the header, and list position i shows order[i].
        assertEquals(field(order.get(0).getAsJsonObject(), "name"), text(ranking, R.id.tv_title_header_ranking));
        ListView list = ranking.findViewById(R.id.lv_listview);
        assertEquals(order.size(), list.getAdapter().getCount()); // the header, then the rest
        for (int i = 1; i < order.size(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(field(order.get(i).getAsJsonObject(), "name"), text(row, R.id.tv_title_ranking));
            // Position 1 shows rank 2 in tv_dem_ranking and position 2 shows 3 in tv_dsm_ranking.
            // From position 3 on, the rank i + 1 goes in tv_number_ranking.
            int rank = i == 1 ? R.id.tv_dem_ranking : i == 2 ? R.id.tv_dsm_ranking : R.id.tv_number_ranking;
            assertEquals(View.VISIBLE, row.findViewById(rank).getVisibility());
            assertEquals(String.valueOf(i + 1), text(row, rank));
        }

        tap(main, R.id.rl_my_miaoka);
        MyCardActivity card = open(main, MyCardActivity.class).get();
        assertEquals(user.getNickName(), text(card, R.id.tv_card_name));
        assertEquals(user.getAccount(), text(card, R.id.tv_card_account));
        assertEquals("个人用户", text(card, R.id.tv_card_state));

        tap(main, R.id.iv_qrcode);
        QrcodeActivity qr = open(main, QrcodeActivity.class).get();
        // The code's pixels go through ZXing's luminance source and binarizer so QRCodeReader can
        // read the text back. It must be the same link the share uses.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        assertEquals(BaseConstant.REPORT_SHARE_URL + user.getId(), new QRCodeReader().decode(image).getText());
    }
}
