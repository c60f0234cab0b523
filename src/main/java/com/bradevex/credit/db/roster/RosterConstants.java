/*
 * Holds the roster table's column names, MIME types, default sort order and schema version. The
 * table name, database name, authority and content URI stay null until setNames fills them in.
 * setNames must run before RosterDBHelper or RosterDBManager reads them, and the provider subclass
 * calls it from a static block. getRequiredColumns lists the seven data columns, which is every
 * column except _id.
 */
package com.bradevex.credit.db.roster;

import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.File;
import java.util.ArrayList;

/**
 * Roster table definition
 * 
 */
public final class RosterConstants implements BaseColumns {

    /**
     * Raising this makes RosterDBHelper.onUpgrade drop and rebuild the table, so every stored row
     * is lost.
     */
    public static final int ROSTER_DATABASE_VERSION = 2;
    
    public static  String ROSTER_TABLE_NAME;
    public static  String ROSTER_DATABASE_NAME;
    public static  String ROSTER_AUTHORITY;
    public static  Uri ROSTER_URI;
    
    public static void setNames(String tableName,String dataBaseName,String authority,UriMatcher URI_MATCHER,int matchCode,int matchCode2){
    	ROSTER_TABLE_NAME = tableName;
		ROSTER_DATABASE_NAME =  dataBaseName;
		ROSTER_AUTHORITY = authority;
		ROSTER_URI =  Uri.parse("content://" + ROSTER_AUTHORITY + File.separator + ROSTER_TABLE_NAME);
		
		// matchCode matches the bare table path, and matchCode2 matches the table path with one
		// numeric segment after it, such as roster/5.
		URI_MATCHER.addURI(ROSTER_AUTHORITY, ROSTER_TABLE_NAME, matchCode);
		URI_MATCHER.addURI(ROSTER_AUTHORITY, ROSTER_TABLE_NAME + "/#", matchCode2);
    }



    /**
     * Builds a new list on each call, so a caller can change it without touching other callers'
     * lists.
     */
    public static ArrayList<String> getRequiredColumns() {
        ArrayList<String> tmpList = new ArrayList<String>();
        tmpList.add(AVATAR);
        tmpList.add(NICK);
        tmpList.add(USER_ID);
        tmpList.add(INITIALLETTER);
        tmpList.add(PHONENO);
        tmpList.add(LAST_UPDATED_TIMESTAMP);
        tmpList.add(IS_PARTNER);
        return tmpList;
    }

     public static final String AVATAR = "avatar";
     public static final String NICK = "nick";
     public static final String USER_ID = "userId";
     public static final String INITIALLETTER = "initialLetter";
     public static final String PHONENO = "phoneNo";
     public static final String IS_PARTNER = "isPartner";
     public static final String LAST_UPDATED_TIMESTAMP = "lastUpdated";

    /**
     * The MIME type of a directory of roster entries.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.credit.roster";

    /**
     * The MIME type of a single roster entry.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.credit.roster";

//     The default sort order for this table 
     public static final String DEFAULT_SORT_ORDER = INITIALLETTER +
     " DESC, "+ INITIALLETTER +" COLLATE NOCASE";
}
