// Stand-in for the unavailable com.app.sqlwrapper library: written from the app's call sites only.
package com.app.sqlwrapper;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/** Static SQL helpers over the database of {@link SQL_DataBaseManager}. */
public class SQL_DataBaseWrapper {

    private static final String Tag = "SQL_DataBaseWrapper";

    /** Runs one SQL statement (no result rows) on the shared database; false if it failed. */
    public static boolean ExecuteQuery(String sql) {
        SQL_DataBaseManager manager = SQL_DataBaseManager.getInstance();
        SQLiteDatabase db = manager.openDatabase();
        try {
            db.execSQL(sql);
            return true;
        } catch (SQLException e) {
            Log.e(Tag, "Query failed: " + sql, e);
            return false;
        } finally {
            manager.closeDatabase();
        }
    }

    /** SELECT columns FROM table [WHERE where]; "" or null means all rows. Columns come back in the given order. */
    public static Cursor GetValues(SQLiteDatabase db, String[] columns, String where, String table) {
        String selection = (where == null || where.trim().isEmpty()) ? null : where;
        return db.query(table, columns, selection, null, null, null, null);
    }
}
