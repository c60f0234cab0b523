/*
 * Creates the SQLite file named in RosterConstants with one roster table: an autoincrement _id
 * plus seven columns. On any version change it drops that table and rebuilds it empty. The names
 * come from RosterConstants, so setNames must already have run when a helper is built.
 */
package com.bradevex.credit.db.roster;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RosterDBHelper extends SQLiteOpenHelper {
    private static final String TAG = RosterDBHelper.class.getSimpleName();


    public RosterDBHelper(Context context) {
        // A null name here would give an in-memory database, so this depends on setNames having
        // set the file name.
        super(context,  RosterConstants.ROSTER_DATABASE_NAME, null,
                RosterConstants.ROSTER_DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //The rostername id column is auto incremented, primary key
        db.execSQL("CREATE TABLE " + RosterConstants.ROSTER_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RosterConstants.AVATAR + " TEXT, " + RosterConstants.INITIALLETTER + " TEXT, "
                + RosterConstants.NICK + " TEXT, " + RosterConstants.USER_ID +" TEXT, " + RosterConstants.PHONENO + " TEXT, "
                + RosterConstants.IS_PARTNER + " INTEGER, " + RosterConstants.LAST_UPDATED_TIMESTAMP + " TEXT"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade discards all rows, whatever the old version was; nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS " + RosterConstants.ROSTER_TABLE_NAME);
        onCreate(db);
    }
}
