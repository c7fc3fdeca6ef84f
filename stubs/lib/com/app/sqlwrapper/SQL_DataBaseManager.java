// Stand-in for the unavailable com.app.sqlwrapper library: written from the app's call sites only.
package com.app.sqlwrapper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide SQLite database with reference-counted open/close. initialize() creates the
 * database and its tables ("CREATE TABLE IF NOT EXISTS " + name + columnText for each map entry).
 */
public class SQL_DataBaseManager {

    private static SQL_DataBaseManager instance;

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int openCounter = 0;

    private SQL_DataBaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** (Re)creates the shared manager; a previous one is closed first. */
    public static synchronized void initialize(Context context, String name, Map<String, String> tables, int version) {
        if (instance != null) {
            instance.closeAll();
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        instance = new SQL_DataBaseManager(new Helper(app, name, tables, version));
    }

    public static synchronized SQL_DataBaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(SQL_DataBaseManager.class.getSimpleName()
                    + " is not initialized, call initialize(..) first.");
        }
        return instance;
    }

    /** Opens (or reuses) the database and counts one more user. */
    public synchronized SQLiteDatabase openDatabase() {
        openCounter++;
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    /** Counts one user less; the database is closed when nobody uses it any more. */
    public synchronized void closeDatabase() {
        if (openCounter > 0) openCounter--;
        if (openCounter == 0 && database != null) {
            database.close();
            database = null;
        }
    }

    private synchronized void closeAll() {
        openCounter = 0;
        if (database != null) {
            database.close();
            database = null;
        }
        helper.close();
    }

    private static class Helper extends SQLiteOpenHelper {

        private final Map<String, String> tables;

        Helper(Context context, String name, Map<String, String> tables, int version) {
            super(context, name, null, version);
            this.tables = tables == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(tables);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            createTables(db);
        }

        private void createTables(SQLiteDatabase db) {
            for (Map.Entry<String, String> table : tables.entrySet()) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + table.getKey() + " " + table.getValue());
            }
        }
    }
}
