/*
 * Converts between RosterBean objects and the cursors and ContentValues that RosterDBManager uses.
 * Each query hands its cursor to queryRoster, which reads every row into a bean list and then
 * closes the cursor. Each write builds one ContentValues per bean with the same seven columns and
 * passes it to the manager for a single or bulk insert. All instances share the manager singleton.
 */
package com.bradevex.credit.db.roster;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bradevex.credit.db.RosterBean;

import java.util.ArrayList;
import java.util.List;

public class RosterDBUtils {
	public static final String TAG = RosterDBUtils.class.getSimpleName();

    private RosterDBManager mIMDBManager;

    public RosterDBUtils(Context context) {
        mIMDBManager = RosterDBManager.getInstance(context);
    }

    public List<RosterBean> queryAllRoster() {
        return queryRoster(mIMDBManager.queryAllRoster());
    }
    
    public List<RosterBean> queryRecentRoster(String timeStamp){
    	return queryRoster(mIMDBManager.queryRecentRoster(timeStamp));
    }
    public List<RosterBean> queryNotParnterRoster(int from, int to){
    	return queryRoster(mIMDBManager.queryNotParnterRoster(from, to));
    }
    
    public int queryAllNotParnterCount(){
    	// The count stays -1 for an empty result, because it is only set once moveToFirst
    	// succeeds. Callers get -1 rather than 0 when there are no non-partner rows.
    	int count = -1;
    	Cursor cursor = mIMDBManager.queryAllNotParnterCount();
    	if(cursor.moveToFirst()){
    		count = cursor.getCount();
    	}
    	cursor.close();
    	return count;
    }

    /**
     * Looks up each column index by name, so every column read below must be in the cursor. userId
     * is never read back, so it stays unset on the returned beans.
     */
    private List<RosterBean> queryRoster(Cursor cursor) {

        List<RosterBean> rosters = new ArrayList<RosterBean>();
        // On an empty cursor this leaves the position after the last row, so the loop never runs
        // and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	RosterBean roster = new RosterBean();
            roster.setId(cursor.getInt(cursor.getColumnIndex(RosterConstants._ID)));
            roster.setNick(cursor.getString(cursor.getColumnIndex(RosterConstants.NICK)));
            roster.setInitialLetter(cursor.getString(cursor.getColumnIndex(RosterConstants.INITIALLETTER)));
            roster.setAvatar(cursor.getString(cursor.getColumnIndex(RosterConstants.AVATAR)));
            // The column is TEXT, so the number comes back as stored.
            roster.setPhoneNo(cursor.getString(cursor.getColumnIndex(RosterConstants.PHONENO)));
            // The stored integer is copied as it is, so a value other than 0 or 1 passes through
            // unchanged.
            roster.setIsPartner(cursor.getInt(cursor.getColumnIndex(RosterConstants.IS_PARTNER)));
            roster.setLastUpdatedStamp(cursor.getString(cursor.getColumnIndex(RosterConstants.LAST_UPDATED_TIMESTAMP)));


            rosters.add(roster);
            cursor.moveToNext();
        }
        // The cursor is closed here, so callers must not reuse the one they passed in.
        cursor.close();
        return rosters;
    }
    
    /**
     * True when at least one stored row has exactly this phone text.
     */
    public boolean hasRoster(String phone) {
        Cursor cursor = mIMDBManager.hasRoster(phone);
        boolean result = cursor != null && cursor.getCount() > 0;
        cursor.close();
        return result;
    }
    public int insertRostersToDB(ArrayList<RosterBean> rosters) {

        // Every row is added, even when its avatar is already stored.
        ContentValues[] mContentValues = getContentValuesForRosterEntrys(rosters);
        // Returns the number of rows the provider reports from bulkInsert.
        return mIMDBManager.insertRostersToDB(mContentValues);
    }

    public Uri insertRosterToDB(RosterBean rosterBean) {

        // Returns the URI that the provider gives back for the new row.
        ContentValues mContent = getContentValuesForRosterEntry(rosterBean);
        return mIMDBManager.insertRosterToDB(mContent);
    }
    
    public boolean updateRosterByavatar(String account, String avatar) {
        // account is matched against the phoneNo column, so it must be the stored phone number.
        return mIMDBManager.updateRosterAvatar(account, avatar);
    }
    

    private ContentValues getContentValuesForRosterEntry(RosterBean mRosterBean) {
        ContentValues values = new ContentValues();
        values.put(RosterConstants.AVATAR, mRosterBean.getAvatar() );
        values.put(RosterConstants.NICK, mRosterBean.getNick());
        values.put(RosterConstants.USER_ID, mRosterBean.getUserId());
        values.put(RosterConstants.PHONENO, mRosterBean.getPhoneNo());
        values.put(RosterConstants.IS_PARTNER, mRosterBean.getIsPartner());
        // Joining with an empty string stores the timestamp as text. If the getter returns null,
        // the four letters null are stored.
        values.put(RosterConstants.LAST_UPDATED_TIMESTAMP, "" + mRosterBean.getLastUpdatedStamp());
        values.put(RosterConstants.INITIALLETTER, mRosterBean.getInitialLetter());

        return values;
    }

    /**
     * Builds the same seven columns as the single-row method, one entry per bean in list order. An
     * empty list gives an empty array.
     */
    private ContentValues[] getContentValuesForRosterEntrys(ArrayList<RosterBean> mRosterBeans) {
        ContentValues[] values = new ContentValues[mRosterBeans.size()];

        for (int i = 0; i < mRosterBeans.size(); i++) {
            ContentValues value = new ContentValues();
            RosterBean mRosterBean = mRosterBeans.get(i);
            value.put(RosterConstants.AVATAR, mRosterBean.getAvatar() );
            value.put(RosterConstants.NICK, mRosterBean.getNick());
            value.put(RosterConstants.USER_ID, mRosterBean.getUserId());
            value.put(RosterConstants.PHONENO, mRosterBean.getPhoneNo());
            value.put(RosterConstants.IS_PARTNER,mRosterBean.getIsPartner());
            value.put(RosterConstants.LAST_UPDATED_TIMESTAMP, "" + mRosterBean.getLastUpdatedStamp());
            value.put(RosterConstants.INITIALLETTER, mRosterBean.getInitialLetter());

            values[i] = value;
        }
        return values;
    }

	/**
	 * Returns the rows whose isPartner is non-zero, using a projection that holds every column
	 * queryRoster reads.
	 */
	public List<RosterBean> querytParnterRoster() {
		return queryRoster(mIMDBManager.queryParnterRoster());
	}

}
