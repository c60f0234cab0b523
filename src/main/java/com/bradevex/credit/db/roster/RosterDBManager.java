/*
 * Wraps a ContentResolver with the roster reads and writes, all aimed at ROSTER_URI, and leaves it
 * to the provider to serve them. One instance is kept per process. The first Context passed to
 * getInstance supplies the resolver, and contexts passed later are ignored. Each returned cursor
 * belongs to the caller, who must close it.
 */
package com.bradevex.credit.db.roster;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class RosterDBManager {

    private Context mContent;
    private ContentResolver contentResolver;
    private static RosterDBManager instance;

    /**
     * The static instance keeps the application context rather than the passed one, but it takes
     * the resolver from the passed context.
     */
    private RosterDBManager(Context context) {
        mContent = context.getApplicationContext();
        contentResolver = context.getContentResolver();
    }

    public static RosterDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new RosterDBManager(context);
        }
        return instance;
    }

    public Cursor queryAllRoster() {
        return contentResolver.query(RosterConstants.ROSTER_URI, null, null, null, null);
    }
    
    public  Cursor hasRoster(String phone){
    	String selection = "phoneNo = ?";
    	// phoneNo is TEXT, so the number is compared as stored, leading zeros included.
    	return contentResolver.query(RosterConstants.ROSTER_URI, null, selection, new String[]{phone}, null);
    }
    
    public int insertRostersToDB(ContentValues[] mContentValues) {
        return contentResolver.bulkInsert(RosterConstants.ROSTER_URI, mContentValues);
    }

    public Uri insertRosterToDB(ContentValues mContentValues) {
    	return contentResolver.insert(RosterConstants.ROSTER_URI, mContentValues);
    }
    
    public boolean updateRosterAvatar(String phoneNo,String avatar) {

        ContentValues values = new ContentValues();
        values.put(RosterConstants.AVATAR, avatar);
        String where = RosterConstants.PHONENO + " = ? ";
        // Every row with that phone number gets the new avatar. The result is true when at least
        // one row changed.
        int count = contentResolver.update(RosterConstants.ROSTER_URI, values, where, new String[]{phoneNo});

        return count > 0;
    }
    
    /**
     * Despite the name, this returns a cursor of _id, nick and phone for rows whose isPartner is
     * 0, not a count. The caller counts the rows.
     */
    public Cursor queryAllNotParnterCount (){
        String[] projection = new String[]{RosterConstants._ID, RosterConstants.NICK, RosterConstants.PHONENO};
        String selection = RosterConstants.IS_PARTNER + " = 0 ";
        return contentResolver.query(RosterConstants.ROSTER_URI, projection, selection, null, null);
    }
    
    public Cursor queryNotParnterRoster(int from, int to){
        String selection = RosterConstants.IS_PARTNER + " = ? ";
        // from and to are inclusive zero-based positions. For example, from 10 and to 19 give
        // "LIMIT 10 ,10", which is ten rows starting at the eleventh in _id order. If to equals
        // from minus one, the count is 0 and no rows come back.
        int requestCount = to - from + 1;
        // The limit is appended to the sort order because this query call has no separate limit
        // argument.
        String SORT_ORDER = RosterConstants._ID + " ASC LIMIT " + from + " ," + requestCount;
        return contentResolver.query(RosterConstants.ROSTER_URI, null, selection, new String[]{"0"}, SORT_ORDER);
    }
    
    public Cursor queryRecentRoster(String timeStamp) {
        // The column is TEXT and the argument is bound as a string, so the comparison uses string
        // order. For example, "900" counts as later than "1000".
        String selection = RosterConstants.LAST_UPDATED_TIMESTAMP + " >= ? " + "and " + RosterConstants.IS_PARTNER + " != 0";
        return contentResolver.query(RosterConstants.ROSTER_URI, null, selection, new String[]{timeStamp}, null);
    }
    
    public Cursor queryParnterRoster (){
        String[] projection = new String[]{RosterConstants._ID, RosterConstants.USER_ID,RosterConstants.AVATAR, RosterConstants.INITIALLETTER,
        		RosterConstants.NICK, RosterConstants.LAST_UPDATED_TIMESTAMP, RosterConstants.IS_PARTNER ,RosterConstants.PHONENO};
        // Any non-zero isPartner value counts as a partner.
        String selection = RosterConstants.IS_PARTNER + " != 0 ";
        return contentResolver.query(RosterConstants.ROSTER_URI, projection, selection, null, null);
    }
}
