/*
 * Checks RosterDBUtils once CreditRosterProvider is set up under NOTICE_AUTHORITY. Roster rows are
 * inserted, queried, counted, paged and updated. A RosterObserver on ROSTER_URI counts the change
 * notices, which reach it only after the main looper is idled.
 */
package com.bradevex.credit.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bradevex.credit.db.roster.RosterConstants;
import com.bradevex.credit.db.roster.RosterDBUtils;
import com.bradevex.credit.db.roster.RosterObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RosterProviderTest {

    private static RosterBean bean(String nick, String phone, int partner) {
        RosterBean bean = new RosterBean();
        bean.setNick(nick);
        bean.setPhoneNo(phone);
        bean.setIsPartner(partner);
        // The initial letter is the nick's first character, so each bean's is its own.
        bean.setInitialLetter(nick.substring(0, 1));
        bean.setAvatar("avatar_" + phone);
        bean.setLastUpdatedStamp("20261217");
        return bean;
    }

    @Test
    public void writesAreQueriedBackAndNotifyTheRoster() {
        // As at a process start, the platform creates the manifest's provider first.
        Robolectric.setupContentProvider(CreditRosterProvider.class, CreditRosterProvider.NOTICE_AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous listener increment a count that the test method
        // reads.
        final int[] changes = {0};
        context.getContentResolver().registerContentObserver(RosterConstants.ROSTER_URI, true,
                new RosterObserver(new Handler(Looper.getMainLooper()), new RosterObserver.RosterDBListener() {
                    @Override
                    public void onRosterDBChange(boolean selfChange) {
                        changes[0]++;
                    }
                }));
        RosterDBUtils db = new RosterDBUtils(context);
        ArrayList<RosterBean> rosters = new ArrayList<>();
        rosters.add(bean("Ann", "13800000001", 1));
        rosters.add(bean("Bob", "13800000002", 0));
        rosters.add(bean("Cid", "13800000003", 0));
        assertEquals(3, db.insertRostersToDB(rosters));
        db.insertRosterToDB(bean("Dan", "13800000004", 1));
        // The observer's Handler posts to the main looper, so notices are counted only after it
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        // A lower bound covers the two writing calls without fixing how many notices a batch
        // insert sends.
        assertTrue(changes[0] >= 2);

        assertEquals(4, db.queryAllRoster().size());
        List<RosterBean> partners = db.querytParnterRoster();
        assertEquals(2, partners.size());
        assertEquals(2, db.queryAllNotParnterCount());
        // Of the two non-partners, Bob and Cid in insert order, the arguments (1, 1) return only
        // Cid.
        List<RosterBean> page = db.queryNotParnterRoster(1, 1);
        assertEquals(1, page.size());
        assertEquals("Cid", page.get(0).getNick());
        assertTrue(db.hasRoster("13800000003"));
        assertFalse(db.hasRoster("13900000000"));
        assertTrue(db.updateRosterByavatar("13800000002", "new.png"));
        assertFalse(db.updateRosterByavatar("13900000000", "new.png"));
        assertTrue(db.updateRosterByavatar("13800000003", "new.png")); // Cid's avatar is Bob's too
        assertEquals(4, db.queryAllRoster().size());
        db.insertRosterToDB(bean("Eve", "01012345678", 0));
        // A number with a leading zero is stored and found again unchanged.
        assertTrue(db.queryAllRoster().stream().anyMatch(r -> "01012345678".equals(r.getPhoneNo())));
    }
}
