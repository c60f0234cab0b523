/*
 * Opens every activity of the app with the extras its callers would pass, and checks that each one
 * inflates something into its content frame. For each screen it also walks through every
 * view-pager page, and on the main screen every tab, so that their fragments get created. It then
 * checks that every fragment the support fragment manager holds has a view. The with() helper
 * builds each Intent from alternating key/value pairs.
 */
package com.bradevex.credit.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.bradevex.credit.R;
import com.bradevex.credit.TestBackend;
import com.bradevex.credit.activity.bmservice.CarActivity;
import com.bradevex.credit.activity.bmservice.CreditCardActivity;
import com.bradevex.credit.activity.bmservice.DsxybgActivity;
import com.bradevex.credit.activity.bmservice.EducationActivity;
import com.bradevex.credit.activity.bmservice.JdtbActivity;
import com.bradevex.credit.activity.bmservice.LingYingActivity;
import com.bradevex.credit.activity.bmservice.MmActivity;
import com.bradevex.credit.activity.bmservice.SearchRecordListActivity;
import com.bradevex.credit.activity.bmservice.SheBaoActivity;
import com.bradevex.credit.activity.bmservice.SxbzxActivity;
import com.bradevex.credit.activity.bmservice.YhzxActivity;
import com.bradevex.credit.activity.bmservice.YysReportActivity;
import com.bradevex.credit.activity.bmservice.YysxybgActivity;
import com.bradevex.credit.application.BaseConstant;
import com.bradevex.credit.entity.AppraiseReuqest;
import com.bradevex.credit.entity.PhoneInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every screen opens with the extras its callers pass and shows its layout; so does every
 * fragment, on the page or tab that hosts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Extras come as key/value pairs with the keys at even positions, so their count must be even.
     */
    private static Intent with(Class<? extends Activity> screen, Object... extras) {
        Intent intent = new Intent().setClassName("com.bradevex.credit", screen.getName());
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            // Integers and strings use the typed overloads so the screens can read them back with
            // getIntExtra and getStringExtra; any other value, such as the ArrayList extras here,
            // is passed as Serializable.
            if (value instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) value);
            } else if (value instanceof String) {
                intent.putExtra((String) extras[i], (String) value);
            } else {
                intent.putExtra((String) extras[i], (java.io.Serializable) value);
            }
        }
        return intent;
    }

    @Test
    public void everyScreenAndFragmentShowsItsLayout() throws Exception {
        // Screens that load user data need a signed-in session.
        TestBackend.signIn("13800000001", "123456", "1");
        // The entity extras that AppraiseActivity and SearchActivity expect from their callers.
        AppraiseReuqest target = new AppraiseReuqest();
        target.setType(1);
        target.setQuerStr("13800000003");
        PhoneInfo contact = new PhoneInfo();
        contact.setName("王五");
        contact.setPhoneunm(new ArrayList<>(Arrays.asList("13800000003")));
        Intent[] screens = {
                with(StartActivity.class), with(SplashActivity.class), with(LoginActivity.class),
                with(RegisterActivity.class), with(ForgetPasswordActivity.class, "type", "person"),
                with(MainActivity.class), with(SettingActivity.class), with(AboutActivity.class),
                with(WebActivity.class, "titleName", "关于", "url", BaseConstant.WEB_URL),
                with(ImagePageActivity.class, "picurlList", new ArrayList<>(Arrays.asList(BaseConstant.getPicUrl("banner1.png"))), "selectPos", 0),
                with(MyReportActivity.class), with(CreateActivity.class), with(CreateCompanyActivity.class),
                with(UpdateActivity.class, "type", "address", "address", "北京"),
                with(UpdatePicActivity.class, "type", "person", "imageurl", new ArrayList<String>()),
                with(UserInfoActivity.class), with(IntegralActivity.class), with(RankingListActivity.class),
                with(MyCardActivity.class), with(QrcodeActivity.class), with(VipActivity.class),
                with(EditActivity.class, "type", 1, "businessType", 1),
                with(AppraiseActivity.class, "AppraiseReuqest", target, "type", 1),
                with(AppraiseListActivity.class, "type", "appraise"),
                with(AppraiseDetailActivity.class, "id", "1", "type", "appraise"),
                with(CancelComplaintActivity.class), with(ReplyActivity.class, "id", "1"),
                with(MyReplyActivity.class), with(MyGoodBadActivity.class, "type", "good"),
                with(GoodBadActivity.class, "type", "good", "inputNum", "13800000003", "state", "1"),
                with(ReportDetailActivity.class, "type", "mr", "state", "1", "account", "13800000003"),
                with(SelectPayWayActivity.class, "type", "mr", "state", "1", "account", "13800000003"),
                with(MrRecordActivity.class), with(SearchPicActivity.class),
                with(NewFriendActivity.class, "phonejson", "[]"),
                with(SearchActivity.class, "listphone", new ArrayList<>(Arrays.asList(contact))),
                with(BmServiceActivity.class), with(SearchRecordListActivity.class),
                with(JdtbActivity.class, "type", "jd"), with(YysReportActivity.class), with(YysxybgActivity.class),
                with(EducationActivity.class), with(SxbzxActivity.class), with(CarActivity.class),
                with(CreditCardActivity.class, "type", "xyk"), with(DsxybgActivity.class),
                with(LingYingActivity.class), with(MmActivity.class),
                with(SheBaoActivity.class, "type", "sb"), with(YhzxActivity.class),
        };
        for (Intent intent : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Using the simple name as the message makes a failure name the empty screen.
            assertTrue(screen.getSimpleName(), content.getChildCount() > 0);
            ViewPager pager = activity.findViewById(R.id.ViewPager);
            // Screens use one of two ids for their pager; when neither is present the page loop is
            // skipped.
            if (pager == null) {
                pager = activity.findViewById(R.id.order_main_vp);
            }
            for (int page = 0; pager != null && page < pager.getAdapter().getCount(); page++) {
                // Visiting every page makes the pager create each page's fragment, so all of them
                // are checked below.
                pager.setCurrentItem(page);
            }
            if (activity instanceof MainActivity) {
                // The main screen's tabs create their fragments only when tapped.
                for (int tab : new int[]{R.id.tab_query, R.id.tab_report, R.id.tab_roster, R.id.tab_info}) {
                    activity.findViewById(tab).performClick();
                }
            }
            // Every fragment attached to the activity must have inflated a view.
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                assertNotNull(fragment.getClass().getSimpleName(), fragment.getView());
            }
        }
    }
}
