/*
 * Robolectric tests for the appraisal, complaint and reply screens, run against the test backend.
 * Each test sets up accounts and appraisals through backend calls, signs in as one party, opens a
 * screen and waits for rows, titles or toasts that load asynchronously. The detail screen is
 * reached by tapping a list row and building the activity it started. The helpers shared with
 * AppraiseJobsTest are statically imported, and the three helpers here are also used by other
 * tests.
 */
package com.bradevex.credit.activity;

import static com.bradevex.credit.activity.AppraiseJobsTest.as;
import static com.bradevex.credit.activity.AppraiseJobsTest.back;
import static com.bradevex.credit.activity.AppraiseJobsTest.follow;
import static com.bradevex.credit.activity.AppraiseJobsTest.fresh;
import static com.bradevex.credit.activity.AppraiseJobsTest.open;
import static com.bradevex.credit.activity.AppraiseJobsTest.page;
import static com.bradevex.credit.activity.AppraiseJobsTest.payWithPoints;
import static com.bradevex.credit.activity.AppraiseJobsTest.pull;
import static com.bradevex.credit.activity.AppraiseJobsTest.root;
import static com.bradevex.credit.activity.AppraiseJobsTest.rows;
import static com.bradevex.credit.activity.AppraiseJobsTest.tap;
import static com.bradevex.credit.activity.AppraiseJobsTest.text;
import static com.bradevex.credit.activity.AppraiseJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bradevex.credit.R;
import com.bradevex.credit.TestBackend;
import com.bradevex.credit.fragment.BadFragment;
import com.bradevex.credit.fragment.GoodFragment;
import com.bradevex.credit.fragment.MyBadFragment;
import com.bradevex.credit.fragment.MyGoodFragment;
import com.bradevex.credit.fragment.RePlyFragment;
import com.bradevex.credit.fragment.SendReplyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The lists of appraisals and replies, their details, withdrawing, appealing and replying.
 */
@RunWith(RobolectricTestRunner.class)
public class AppraiseListJobsTest {

    /** The signed-in user appraises: state "1" 推优 / "2" 投诉, aimed at a phone; answers its id. */
    static String appraise(String state, String phone, String title) throws Exception {
        // Answers the id found at data.id in the backend's reply. Tests pass that id to MSendMsg,
        // to MUserMsgList and to ReplyActivity's "id" extra. The content is the title followed by
        // "。", and one image name is attached.
        return as("methodno", "MSendAppraise", "state", state, "cstate", "1", "phone", phone, "title", title,
                "content", title + "。", "images", "evidence1.png").getAsJsonObject("data").get("id").getAsString();
    }

    /**
     * Only types and submits. The caller checks the outcome through the toast: a blank " " gives
     * "请输入回复内容", and a complaint not yet appealed gives "请先申请撤诉".
     */
    static void reply(ReplyActivity screen, String content) {
        ((TextView) screen.findViewById(R.id.et_update)).setText(content);
        screen.findViewById(R.id.titlebar_right).performClick();
    }

    /** Waits for the page's one row, titled title, taps it and follows to its loaded detail. */
    static AppraiseDetailActivity detail(FragmentActivity host, Class<? extends Fragment> kind, String title) {
        // The list must hold exactly one row, because the whole row list is compared with
        // "[title]". The final wait is needed because the detail screen fills its title only after
        // its own load.
        View list = page(host, kind);
        TestBackend.waitFor(() -> rows(list).size() == 1);
        assertEquals("[" + title + "]", rows(list).toString());
        tap(list, 0);
        AppraiseDetailActivity detail = follow(host, AppraiseDetailActivity.class);
        TestBackend.waitFor(() -> text(detail, R.id.tv_title_appraise).equals(title));
        return detail;
    }

    @Test
    public void mySentListsAndWithdrawingAComplaintWhichTheTargetIsToldOf() throws Exception {
        // The later assertions expect the sender's lists to hold both appraisals and the target to
        // be told of the withdrawal, so these two appraisals come from the sender.
        String target = fresh();
        String sender = fresh();
        appraise("1", target, "按时还款");
        String complaint = appraise("2", target, "拖欠货款");
        // Posts a reply to the complaint. The detail screen's mlv_reply list is later expected to
        // show it.
        as("methodno", "MSendMsg", "id", complaint, "content", "请尽快处理");
        TestBackend.signIn(target, "123456", "1");
        // Kept as a controller rather than a built activity so it can be paused now and resumed
        // after the withdrawal. The test expects the resume to refresh the count from 1 to 0.
        ActivityController<MyReportActivity> report = Robolectric.buildActivity(MyReportActivity.class).setup();
        TestBackend.waitFor(() -> text(report.get(), R.id.tv_appraisebad_nmber).equals("负面评价（1）"));
        report.pause();
        TestBackend.signIn(sender, "123456", "1");
        AppraiseListActivity praises = open(AppraiseListActivity.class, new Intent().putExtra("type", "appraise"));
        TestBackend.waitFor(() -> rows(root(praises)).size() == 1);
        assertEquals("[按时还款]", rows(root(praises)).toString());
        AppraiseListActivity complaints = open(AppraiseListActivity.class, new Intent().putExtra("type", "complaint"));
        TestBackend.waitFor(() -> rows(root(complaints)).size() == 1);
        tap(root(complaints), 0);
        AppraiseDetailActivity detail = follow(complaints, AppraiseDetailActivity.class);
        TestBackend.waitFor(() -> text(detail, R.id.tv_title_appraise).equals("拖欠货款"));
        assertEquals("我的投诉详情", text(detail, R.id.titlebar_name));
        assertEquals(target, text(detail, R.id.tv_phone_value));
        TestBackend.waitFor(() -> rows(root(detail), R.id.mlv_reply).size() == 1);
        assertEquals("[请尽快处理]", rows(root(detail), R.id.mlv_reply).toString());
        detail.findViewById(R.id.tv_cancel_complaint).performClick();
        toast("撤诉成功");
        // Withdrawing closes the detail and empties the complaints list, which then shows its
        // nodate_ll placeholder.
        TestBackend.waitFor(() -> complaints.findViewById(R.id.nodate_ll).getVisibility() == View.VISIBLE);
        assertEquals("[]", rows(root(complaints)).toString());

        // Back as the target, the withdrawal is seen twice: in the report's negative count and as
        // one notice naming the complaint's title.
        TestBackend.signIn(target, "123456", "1");
        report.resume();
        TestBackend.waitFor(() -> text(report.get(), R.id.tv_appraisebad_nmber).equals("负面评价（0）"));
        CancelComplaintActivity notices = open(CancelComplaintActivity.class, new Intent());
        TestBackend.waitFor(() -> rows(root(notices)).size() == 1);
        assertEquals("您收到的投诉「拖欠货款」已被投诉人撤销", rows(root(notices)).get(0));
    }

    @Test
    public void appraisalsOfMeThankAGoodOneAndAppealABadOneAfterPaying() throws Exception {
        String sender = fresh();
        String me = fresh();
        // Five praises are sent before the switch to sender. As the comment says, they stand for
        // the ten-point appeal fee, so the test assumes two points each. The final assertion
        // expects exactly 0 points left after paying.
        for (int i = 0; i < 5; i++) { // 10 points, the appeal's fee
            appraise("1", "1370000000" + i, "t");
        }
        TestBackend.signIn(sender, "123456", "1");
        appraise("1", me, "靠谱");
        String complaint = appraise("2", me, "失约");
        TestBackend.signIn(me, "123456", "1");
        MyGoodBadActivity mine = open(MyGoodBadActivity.class, new Intent().putExtra("type", "good"));
        AppraiseDetailActivity thanked = detail(mine, MyGoodFragment.class, "靠谱");
        // tv_resend changes with the case: "感谢Ta" on a praise of me, "立即申诉" on a complaint about
        // me, and "回复" once the appeal is paid.
        assertEquals("感谢Ta", text(thanked, R.id.tv_resend));
        thanked.findViewById(R.id.tv_resend).performClick();
        reply(follow(thanked, ReplyActivity.class), "谢谢");
        toast("回复成功");
        TestBackend.waitFor(() -> rows(root(thanked), R.id.mlv_reply).contains("谢谢"));
        back(thanked);

        AppraiseDetailActivity appealed = detail(mine, MyBadFragment.class, "失约");
        assertEquals("立即申诉", text(appealed, R.id.tv_resend));
        appealed.findViewById(R.id.tv_resend).performClick();
        // The appeal first shows a confirm popup. Only after tv_pw_ok does the payment screen with
        // the fee text open.
        appealed.getPopupWindow().getContentView().findViewById(R.id.tv_pw_ok).performClick();
        payWithPoints(appealed, "申请撤诉需支付10元服务费");
        toast("申请撤诉成功");
        assertEquals("回复", text(appealed, R.id.tv_resend));
        reply(follow(appealed, ReplyActivity.class), "已经解释清楚");
        toast("回复成功");
        // Checked on the backend: the reply is filed under the complaint's id.
        assertTrue(as("methodno", "MUserMsgList", "id", complaint).toString().contains("已经解释清楚"));
        assertEquals(0, as("methodno", "getUserCreditNum").getAsJsonObject("data").get("creditNum").getAsInt());
    }

    @Test
    public void anotherPersonsGoodAndBadListsAndTheirDetails() throws Exception {
        String target = fresh();
        fresh();
        appraise("1", target, "热心");
        appraise("2", target, "借钱不还");
        fresh();
        // Another person's lists are chosen by inputNum. The good and the bad fragment are both
        // read from the same host.
        GoodBadActivity theirs = open(GoodBadActivity.class,
                new Intent().putExtra("type", "bad").putExtra("inputNum", target).putExtra("state", "1"));
        TestBackend.waitFor(() -> rows(page(theirs, GoodFragment.class)).size() == 1);
        assertEquals("[热心]", rows(page(theirs, GoodFragment.class)).toString());
        AppraiseDetailActivity detail = detail(theirs, BadFragment.class, "借钱不还");
        assertEquals("Ta的负面评价详情", text(detail, R.id.titlebar_name));
        // On someone else's appraisal no reply, thank or appeal button is offered.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_resend).getVisibility());
    }

    @Test
    public void repliesToMeAndByMeAndAComplaintsTargetAppealsBeforeReplying() throws Exception {
        String sender = fresh();
        String me = fresh();
        TestBackend.signIn(sender, "123456", "1");
        String praise = appraise("1", me, "守时");
        as("methodno", "MSendMsg", "id", praise, "content", "下次再合作");
        String complaint = appraise("2", me, "爽约");
        TestBackend.signIn(me, "123456", "1");
        MyReplyActivity replies = open(MyReplyActivity.class, new Intent());
        View toMe = page(replies, RePlyFragment.class);
        TestBackend.waitFor(() -> rows(toMe).size() == 1);
        assertEquals("[下次再合作]", rows(toMe).toString());
        // Before this account replies to anything, the sent-replies page is empty.
        assertTrue(rows(page(replies, SendReplyFragment.class)).isEmpty());
        tap(toMe, 0);
        AppraiseDetailActivity detail = follow(replies, AppraiseDetailActivity.class);
        assertEquals("优秀评价详情", text(detail, R.id.titlebar_name));
        detail.findViewById(R.id.tv_resend).performClick();
        ReplyActivity reply = follow(detail, ReplyActivity.class);
        // A blank reply is refused and the screen stays, so the same ReplyActivity takes the next
        // attempt.
        reply(reply, " ");
        toast("请输入回复内容");
        reply(reply, "好的");
        toast("回复成功");
        // A new MyReplyActivity is opened so the sent-replies page is loaded after the reply.
        MyReplyActivity again = open(MyReplyActivity.class, new Intent());
        TestBackend.waitFor(() -> rows(page(again, SendReplyFragment.class)).size() == 1);
        assertEquals("[好的]", rows(page(again, SendReplyFragment.class)).toString());
        // Opened straight on the complaint's id. Replying is refused until an appeal is made, and
        // the screen is not finished.
        ReplyActivity early = open(ReplyActivity.class, new Intent().putExtra("id", complaint));
        reply(early, "误会");
        toast("请先申请撤诉");
        assertFalse(early.isFinishing());
    }

    @Test
    public void aLoadMoreThatFailedOfflineIsAskedForAgain() throws Exception {
        String me = fresh();
        // Eleven praises and eleven complaints reach me, and the first praise gets eleven
        // messages. Each of the three lists therefore holds 11 entries: one full page of 10 plus
        // one.
        for (int i = 0; i < 11; i++) {
            fresh();
            String praise = appraise("1", me, "靠谱" + i);
            appraise("2", me, "失约" + i);
            for (int j = 0; i == 0 && j < 11; j++) {
                as("methodno", "MSendMsg", "id", praise, "content", "谢谢" + j);
            }
        }
        TestBackend.signIn(me, "123456", "1");
        MyGoodBadActivity mine = open(MyGoodBadActivity.class, new Intent().putExtra("type", "good"));
        MyReplyActivity replies = open(MyReplyActivity.class, new Intent());
        for (View list : new View[]{page(mine, MyGoodFragment.class), page(mine, MyBadFragment.class), page(replies, RePlyFragment.class)}) {
            TestBackend.waitFor(() -> rows(list).size() == 10);
            // As the test's name says, pull with true asks for more. Done offline, it must leave
            // the 10 rows. The next online pull must still fetch the eleventh, so the failed page
            // is asked for again.
            TestBackend.offline(() -> pull(list, true));
            assertEquals(10, rows(list).size());
            pull(list, true);
            assertEquals(11, rows(list).size());
        }
    }

    @Test
    public void aPagedListStopsAskingOnceTheLastPageCame() throws Exception {
        fresh();
        // Exactly ten complaints, one full page. The first load-more finds nothing, the second
        // only toasts "无更多数据", and a refresh (false) keeps the 10 rows.
        for (int i = 0; i < 10; i++) {
            appraise("2", "1350000000" + i, "投诉" + i);
        }
        AppraiseListActivity complaints = open(AppraiseListActivity.class, new Intent().putExtra("type", "complaint"));
        TestBackend.waitFor(() -> rows(root(complaints)).size() == 10);
        pull(root(complaints), true);
        assertEquals(10, rows(root(complaints)).size());
        pull(root(complaints), true);
        toast("无更多数据");
        pull(root(complaints), false);
        assertEquals(10, rows(root(complaints)).size());
    }
}
