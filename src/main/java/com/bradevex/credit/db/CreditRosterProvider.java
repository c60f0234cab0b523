/*
 * Registers the roster table name, database file name and authority with RosterConstants, and adds
 * its two URI patterns to the inherited matcher when the class is first loaded.
 */
package com.bradevex.credit.db;

import com.bradevex.credit.db.roster.RosterConstants;
import com.bradevex.credit.db.roster.RosterProvider;

/**
 * Simple implementation of a {@link RosterProvider}
 */
public class CreditRosterProvider extends RosterProvider {
	
	public static final String NOTICE_TABLE_NAME = "roster";
	public static final String NOTICE_DATABASE_NAME = "roster.db";
	public static final String NOTICE_AUTHORITY =
            "com.bradevex.credit.provider.roster.provider";
    static{
    	// Match code 1 is the whole table and 2 is one row by numeric id. The static block runs
    	// before any instance exists, so the shared names are set first.
    	RosterConstants.setNames(NOTICE_TABLE_NAME, NOTICE_DATABASE_NAME, NOTICE_AUTHORITY, RosterProvider.URI_MATCHER, 1, 2);
    }
	
}
