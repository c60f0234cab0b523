/*
 * Robolectric tests for the friends tab of MainActivity and the new-friends, search, report and
 * payment screens it opens. Contacts serves the static ROWS as the phone's contacts. friendsTab
 * fills ROWS, registers that provider and the app's roster provider, grants contact access, opens
 * the tab and waits for the grouped contacts. The tests then walk view trees by id and shown text,
 * tap inside list rows, and build each started activity from its intent to check what it received.
 * The roster, the platform users and the VIP or report state all come from the test backend and
 * the roster database.
 */
package com.bradevex.credit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradevex.base.utils.permission.RequestCode;
import com.bradevex.credit.R;
import com.bradevex.credit.TestBackend;
import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.db.CreditRosterProvider;
import com.bradevex.credit.db.RosterBean;
import com.bradevex.credit.db.roster.RosterDBUtils;
import com.bradevex.credit.fragment.RosterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends tab and the contacts screens it opens. The phone's contacts are rows in a contacts
 * provider of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class FriendsJobsTest {

    /** The phone's contacts provider: rows of contact id, name, number. */
    public static class Contacts extends ContentProvider {
        /**
         * Static and shared by every test in the process. friendsTab clears and refills it before
         * registering the provider.
         */
        static final List<String[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Uri, selection, args and sort are ignored, so each query answers every row, with
            // columns in the order the projection asks.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A CONTACT_ID column gets row[0], a DISPLAY_NAME column gets row[1], and any
                    // other column gets row[2], the number. For example, projection {CONTACT_ID,
                    // NUMBER} on LI gives {"2", "13800000002"}.
                    values[i] = projection[i].equals(Phone.CONTACT_ID) ? row[0]
                            : projection[i].equals(Phone.DISPLAY_NAME) ? row[1] : row[2];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is written: insert answers null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Rows of contact id, name and number. LI and LI_2 share id "2" and name, so they form one
     * contact with two numbers. LI_2's spaces and dash and ZHAO's "+86" and spaces are expected to
     * be dropped in the roster (13900000002, 13800000005).
     */
    private static final String[] ZHANG = {"1", "张三", "13800000001"};
    private static final String[] LI = {"2", "李四", "13800000002"};
    private static final String[] LI_2 = {"2", "李四", "139 0000-0002"};
    private static final String[] SUN = {"7", "孙七", "13912345678"};
    private static final String[] ZHAO = {"5", "赵六", "+86 138 0000 0005"};

    /** The main screen on the friends tab, for a signed-in user whose phone holds these contacts. */
    private static MainActivity friendsTab(String account, List<String[]> contacts) throws Exception {
        TestBackend.signIn(account, "123456", "1");
        Contacts.ROWS.clear();
        Contacts.ROWS.addAll(contacts);
        // As at a process start, the platform creates the providers first.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Registered after Contacts and before the activity, so the roster is built from ROWS as
        // set just above.
        Robolectric.setupContentProvider(CreditRosterProvider.class, CreditRosterProvider.NOTICE_AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_roster).performClick();
        // Runs the work posted by the tab switch before the wait starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The grouped contacts (txl_name) showing means the contacts were read into the tab.
        TestBackend.waitFor(() -> !texts(tab(main), R.id.txl_name).isEmpty());
        return main;
    }

    private static MainActivity friendsTab(String account, String[]... contacts) throws Exception {
        return friendsTab(account, java.util.Arrays.asList(contacts));
    }

    private static View tab(MainActivity main) {
        // Finds the RosterFragment among the added fragments. It fails the test if there is none.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RosterFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no friends tab");
    }

    /** The texts of the shown views with this id under root, in order. */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        // Depth-first pre-order, so texts come in screen order. A view counts only if it is a
        // shown TextView, which leaves out hidden or collapsed rows.
        if (root.getId() == id && root instanceof TextView && root.isShown()) {
            out.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    /** Waits until the views with this id under root show the expected texts. */
    private static void assertShows(String expected, View root, int id) {
        // The catch turns a timed-out wait into an assertEquals failure that prints the expected
        // and the actual texts.
        try {
            TestBackend.waitFor(() -> expected.equals(texts(root, id).toString()));
        } catch (AssertionError timedOut) {
            assertEquals(expected, texts(root, id).toString());
        }
    }

    /** Taps the view with clickId in the list row whose view nameId shows name. */
    private static void tapInRow(View root, int nameId, String name, int clickId) {
        // Climbs from the matched name view to the row view, the one whose parent is the
        // AdapterView. The click target is then found only within that row. A name not found
        // leaves view null and the test fails on the call.
        View view = find(root, nameId, name);
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        assertTrue(view.findViewById(clickId).performClick());
    }

    private static View find(View root, int id, String text) {
        // Any view with the id is read as a TextView. The first depth-first match wins.
        if (root.getId() == id && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks a number in the popup of a contact's numbers. */
    private static void pickNumber(String number) {
        TestBackend.waitFor(() -> true);
        // The popup is taken from the application shadow, so it is the one most recently shown,
        // whichever screen showed it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(find(popup.getContentView(), R.id.tv_selectphone, number).performClick());
    }

    /** The next screen the activity started, built from that intent, checked to be of that class. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Consumes the next started intent. The activity is built from it and set up to resumed,
        // so it sees the same extras.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Taps a row of the friends tab and follows to the screen it opens. */
    private static <T extends Activity> T open(MainActivity main, int row, Class<T> screen) {
        tab(main).findViewById(row).performClick();
        return follow(main, screen);
    }

    /**
     * The non-VIP path: payment of type "mr" for the picked number, with the 5-yuan tip shown.
     */
    private static void assertMrPayment(Activity from, String account) {
        SelectPayWayActivity pay = follow(from, SelectPayWayActivity.class);
        assertEquals("mr", pay.getIntent().getStringExtra("type"));
        assertEquals(account, pay.getIntent().getStringExtra("account"));
        assertEquals("秒人需支付5元服务费", ((TextView) pay.findViewById(R.id.select_pay_tips)).getText().toString());
    }

    @Test
    public void friendsTabKeepsTheContactsInTheRosterAndListsThoseOnThePlatform() throws Exception {
        MainActivity main = friendsTab("13800000003", ZHANG, LI, LI_2, SUN, ZHAO);
        View list = tab(main).findViewById(R.id.listView);
        // Only contacts on the platform are listed. SUN's roster row has partner flag 0 and is
        // absent.
        assertShows("[张三, 李四, 赵六]", list, R.id.tv_nick);
        StringBuilder roster = new StringBuilder();
        for (RosterBean bean : new RosterDBUtils(main).queryAllRoster()) {
            // Each entry is initial letter, nick, phone and partner flag, so ZHANG becomes
            // "Z张三138000000011".
            roster.append(bean.getInitialLetter()).append(bean.getNick()).append(bean.getPhoneNo()).append(bean.getIsPartner()).append(' ');
        }
        assertEquals("Z张三138000000011 L李四138000000021 L李四139000000020 S孙七139123456780 Z赵六138000000051 ", roster.toString());

        // The list follows the roster when it changes.
        RosterBean wang = new RosterBean();
        wang.setNick("王五");
        wang.setPhoneNo("13800000003");
        wang.setInitialLetter("W");
        wang.setIsPartner(1);
        // Written straight to the roster database. The tab's list is expected to pick it up
        // without being reopened.
        new RosterDBUtils(main).insertRosterToDB(wang);
        assertShows("[张三, 李四, 赵六, 王五]", list, R.id.tv_nick);

        // 分享给朋友 shares the app's link.
        tab(main).findViewById(R.id.rl_share_friends_item).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose text ends with the share link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(BaseConstant.SHARE_URL));
    }

    @Test
    public void contactsGroupedByInitialOpenThePaymentForANumber() throws Exception {
        MainActivity main = friendsTab("13800000003", ZHANG, LI, LI_2, SUN, ZHAO);
        View contacts = tab(main).findViewById(R.id.elv_contacts);
        // Group headers L, S and Z come sorted. 李四 appears once though two roster rows hold that
        // name.
        assertEquals("[L, S, Z]", texts(contacts, R.id.name).toString());
        assertEquals("[李四, 孙七, 张三, 赵六]", texts(contacts, R.id.txl_name).toString());
        // Tapping tv_mt on a contact opens a popup of that contact's numbers, here both normalised
        // numbers.
        tapInRow(contacts, R.id.txl_name, "李四", R.id.tv_mt);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertShows("[13800000002, 13900000002]", popup.getContentView(), R.id.tv_selectphone);
        pickNumber("13900000002");
        assertMrPayment(main, "13900000002");
    }

    @Test
    public void newFriendsListsThePlatformUsersAmongTheContacts() throws Exception {
        MainActivity main = friendsTab("13800000003", ZHANG, LI, SUN, ZHAO);
        // Like the tab's list, the new-friends list holds only the contacts on the platform.
        NewFriendActivity friends = open(main, R.id.rl_new_friends_item, NewFriendActivity.class);
        assertShows("[张三, 李四, 赵六]", friends.findViewById(R.id.lv_listview), R.id.tv_title_friend);
        tapInRow(friends.findViewById(R.id.lv_listview), R.id.tv_title_friend, "张三", R.id.tv_mt_friend);
        assertMrPayment(friends, "13800000001");
    }

    @Test
    public void searchFiltersTheContactsByName() throws Exception {
        MainActivity main = friendsTab("13800000003", ZHANG, LI, SUN, ZHAO);
        SearchActivity search = open(main, R.id.rl_search_friends_item, SearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("李");
        assertShows("[李四]", search.findViewById(R.id.lv_search), R.id.item_name);
        tapInRow(search.findViewById(R.id.lv_search), R.id.item_name, "李四", R.id.tv_mt);
        pickNumber("13800000002");
        assertMrPayment(search, "13800000002");
    }

    @Test
    public void miaoTaOpensTheReportForAVipAndAsksForAReportFirst() throws Exception {
        // A VIP opens the report itself, from the grouped contacts, new friends and search alike.
        MainActivity main = friendsTab("13800000002", ZHANG);
        // 13800000002 stands for the VIP here, and the popup is shown even for a contact with one
        // number.
        tapInRow(tab(main).findViewById(R.id.elv_contacts), R.id.txl_name, "张三", R.id.tv_mt);
        pickNumber("13800000001");
        ReportDetailActivity report = follow(main, ReportDetailActivity.class);
        assertShows("[张三]", report.findViewById(R.id.tv_name_person), R.id.tv_name_person);
        NewFriendActivity friends = open(main, R.id.rl_new_friends_item, NewFriendActivity.class);
        assertShows("[张三]", friends.findViewById(R.id.lv_listview), R.id.tv_title_friend);
        tapInRow(friends.findViewById(R.id.lv_listview), R.id.tv_title_friend, "张三", R.id.tv_mt_friend);
        assertEquals("13800000001", follow(friends, ReportDetailActivity.class).getIntent().getStringExtra("account"));
        SearchActivity search = open(main, R.id.rl_search_friends_item, SearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("张");
        assertShows("[张三]", search.findViewById(R.id.lv_search), R.id.item_name);
        tapInRow(search.findViewById(R.id.lv_search), R.id.item_name, "张三", R.id.tv_mt);
        pickNumber("13800000001");
        assertEquals("13800000001", follow(search, ReportDetailActivity.class).getIntent().getStringExtra("account"));

        // A user without a report of their own is sent to create one.
        main = friendsTab("13800000005", ZHANG);
        tapInRow(tab(main).findViewById(R.id.elv_contacts), R.id.txl_name, "张三", R.id.tv_mt);
        assertEquals("请先创建报告", ShadowToast.getTextOfLatestToast());
        follow(main, CreateActivity.class);
    }

    /** Drags the list up, as a finger does to load more. */
    private static void dragUp(View layout) {
        // One stroke from y 400 up to y 100 over 100 ms, enough to trigger the refresh layout's
        // load-more.
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void newFriendsComeTenAPageAndSayWhenNoneAreLeft() throws Exception {
        // ZHANG, LI and ZHAO plus eight newly registered numbers give 11 platform users, which is
        // one page of 10 and one more.
        List<String[]> contacts = new ArrayList<>(java.util.Arrays.asList(ZHANG, LI, ZHAO));
        for (int i = 0; i < 8; i++) {
            // Eight digits from the clock keep numbers distinct between runs and between loop
            // turns. For example, with nanoTime/1000 = 123456789012 and i = 3, the sum mod
            // 100000000 is 56789015, giving 13756789015.
            String phone = "137" + String.format("%08d", (System.nanoTime() / 1000 + i) % 100000000);
            TestBackend.call("methodno", "MGetMobileMsg", "type", "1", "state", "1", "phone", phone);
            // Registration uses the SMS code that the test server recorded for the request just
            // made.
            TestBackend.call("methodno", "MRegist", "phone", phone, "code", TestBackend.SERVER.lastSmsCode(phone),
                    "cid", "", "password", "123456", "state", "1");
            contacts.add(new String[]{"n" + i, "新" + i, phone});
        }
        MainActivity main = friendsTab("13800000003", contacts);
        NewFriendActivity friends = open(main, R.id.rl_new_friends_item, NewFriendActivity.class);
        ListView list = friends.findViewById(R.id.lv_listview);
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        TestBackend.offline(() -> {
            dragUp(friends.findViewById(R.id.rl_listview_refresh));
            // The offline load-more must fail and close its progress dialog before going online.
            // The retry then still yields the eleventh user.
            TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        dragUp(friends.findViewById(R.id.rl_listview_refresh));
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 11);
        // The eleventh item is the last contact added, 新7.
        assertEquals("新7", ((com.bradevex.credit.entity.FriendInfo) list.getAdapter().getItem(10)).getName());
        dragUp(friends.findViewById(R.id.rl_listview_refresh));
        // A further drag after the last page only toasts.
        assertEquals("无更多数据", ShadowToast.getTextOfLatestToast());

        // Without platform users among the contacts, the screen says there is nothing.
        NewFriendActivity none = Robolectric.buildActivity(NewFriendActivity.class,
                new Intent(main, NewFriendActivity.class).putExtra("phonejson", "[]")).setup().get();
        TestBackend.waitFor(() -> none.findViewById(R.id.nodate_ll).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutContactsTheSettingsDialogOpensOnTheScreenThatAsked() throws Exception {
        TestBackend.signIn("13800000003", "123456", "1");
        // Contacts is not registered and READ_CONTACTS is not granted here. The denial is fed in
        // directly below.
        Robolectric.setupContentProvider(CreditRosterProvider.class, CreditRosterProvider.NOTICE_AUTHORITY);
        // Two rounds, each with a new MainActivity. The second round checks that the dialog binds
        // to the current activity, not to the one destroyed in the first round.
        for (int i = 0; i < 2; i++) {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            main.get().findViewById(R.id.tab_roster).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            main.get().onRequestPermissionsResult(RequestCode.READ_CONTACTS,
                    new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
            Dialog settings = ShadowDialog.getLatestDialog();
            assertTrue(settings.isShowing());
            // The dialog's context must wrap this very activity.
            assertSame(main.get(), ((ContextWrapper) settings.getContext()).getBaseContext());
            settings.dismiss();
            // Destroyed before the next round, so only the new activity can be the one asking.
            main.pause().stop().destroy();
        }
    }
}
