package com.bradevex.credit.db.roster;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The roster table as a ContentProvider. A subclass must call RosterConstants.setNames with
 * URI_MATCHER, match code 1 for the table and 2 for one row, before anything is used.
 * Selection, arguments and sort order reach SQLite unchanged (RosterDBManager puts a LIMIT in the
 * sort order). Every write that changes rows notifies ROSTER_URI, where query cursors listen.
 */
public class RosterProvider extends ContentProvider {

    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int ROSTERS = 1;
    private static final int ROSTER_ID = 2;

    private RosterDBHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new RosterDBHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (isRow(uri)) {
            selection = whereWithId(selection);
            selectionArgs = argsWithId(uri, selectionArgs);
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = db.query(RosterConstants.ROSTER_TABLE_NAME, projection, selection, selectionArgs,
                null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), RosterConstants.ROSTER_URI);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return isRow(uri) ? RosterConstants.CONTENT_ITEM_TYPE : RosterConstants.CONTENT_TYPE;
    }

    /**
     * True for roster/#, false for the table; any other Uri is refused.
     */
    private static boolean isRow(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case ROSTERS:
                return false;
            case ROSTER_ID:
                return true;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Only on the table Uri. Returns the new row's Uri, or null when nothing was inserted.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (URI_MATCHER.match(uri) != ROSTERS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(RosterConstants.ROSTER_TABLE_NAME, null, values);
        if (rowId == -1) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(RosterConstants.ROSTER_URI, rowId);
    }

    /**
     * Only on the table Uri; all rows in one transaction. Returns how many were inserted.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (URI_MATCHER.match(uri) != ROSTERS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(RosterConstants.ROSTER_TABLE_NAME, null, value) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (isRow(uri)) {
            selection = whereWithId(selection);
            selectionArgs = argsWithId(uri, selectionArgs);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.update(RosterConstants.ROSTER_TABLE_NAME, values, selection, selectionArgs);
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (isRow(uri)) {
            selection = whereWithId(selection);
            selectionArgs = argsWithId(uri, selectionArgs);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.delete(RosterConstants.ROSTER_TABLE_NAME, selection, selectionArgs);
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(RosterConstants.ROSTER_URI, null);
    }

    /**
     * "_id = ?", AND-ed with the caller's selection if there is one.
     */
    private static String whereWithId(String selection) {
        String where = RosterConstants._ID + " = ?";
        if (TextUtils.isEmpty(selection)) {
            return where;
        }
        return where + " AND (" + selection + ")";
    }

    /**
     * The Uri's row id first, for whereWithId's "?", then the caller's arguments.
     */
    private static String[] argsWithId(Uri uri, String[] selectionArgs) {
        String id = uri.getLastPathSegment();
        if (selectionArgs == null || selectionArgs.length == 0) {
            return new String[]{id};
        }
        String[] args = new String[selectionArgs.length + 1];
        args[0] = id;
        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }
}
