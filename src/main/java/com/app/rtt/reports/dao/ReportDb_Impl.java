/*
 * Builds and opens the reports SQLite file for Room and answers Room's questions about it.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates, drops and validates the two
 * tables and reacts when the file opens. Room then opens the file through the helper it returns
 * and compares the stored identity hash on every open. The invalidation tracker watches the same
 * two table names so observers of either table hear of writes. reportDao hands out one lazily
 * built DAO shared by all callers, and clearAllTables empties both tables in one transaction.
 */
package com.app.rtt.reports.dao;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of {@link ReportDb}, in the form room-compiler 2.6.1 generates; it is
 * checked in because no annotation processor runs. Tables `Report` and `ReportFile` hold the
 * fields of Report and ReportFile as they are (sets, map and enum as TEXT through
 * ReportConverters). The identity hash is Room's schema identity (MD5 over each table's name,
 * primary key and columns); changing a table means changing it, the CREATE TABLE, the validation
 * below and the version together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReportDb_Impl extends ReportDb {
  // Written once under the lock in reportDao and read without it; volatile makes the fully built
  // DAO visible to other threads.
  private volatile ReportDao _reportDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 1 passed to Delegate is the schema version the open helper compares with the version
    // stored in the file to choose between create, upgrade and plain open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // NOT NULL is set on exactly the columns validated below with notNull true; AUTOINCREMENT
        // keeps SQLite from handing out the id of a deleted row again.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Report` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `reportName` TEXT, `reportType` TEXT, `assignedTrackers` TEXT, `fileFormat` INTEGER NOT NULL, `saveReportType` INTEGER NOT NULL, `fields` TEXT)");
        // reportId links a file to its Report but has no foreign key, so deleting a Report leaves
        // its ReportFile rows in place; dateCreated is INTEGER NOT NULL and can never be stored as
        // null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ReportFile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `reportId` INTEGER NOT NULL, `beginDate` TEXT, `endDate` TEXT, `reportName` TEXT, `filePath` TEXT, `assignedTrackers` TEXT, `dateCreated` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash stored here must be the same string passed to RoomOpenHelper below; on later
        // opens Room reads row 42 back and refuses the file if it matches neither that hash nor
        // the legacy one.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b9959b8cac698cea173d41ea3f4a1812')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // room_master_table is not dropped; the createAllTables that follows a destructive
        // migration overwrites its row.
        db.execSQL("DROP TABLE IF EXISTS `Report`");
        db.execSQL("DROP TABLE IF EXISTS `ReportFile`");
        // Callbacks registered on the builder learn that all data was discarded.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs after the tables and identity row exist, so a callback can seed rows into them.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The tracker is set up on this connection before any callback runs, so writes a callback
        // makes in onOpen are already tracked.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes Room's FTS sync triggers before migrations alter tables; no FTS entity is
        // declared in this database.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Builds the expected shape of each table and compares it with what the file reports; Room
        // checks the result after migrations and on a prepopulated file, and a mismatch stops the
        // open with the Expected/Found text.
        final HashMap<String, TableInfo.Column> _columnsReport = new HashMap<String, TableInfo.Column>(7);
        // Column arguments are name, SQL type, notNull, position in the primary key (0 when not
        // part of it), default value and origin; so id is INTEGER, NOT NULL and the first and only
        // key column.
        _columnsReport.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("reportName", new TableInfo.Column("reportName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("reportType", new TableInfo.Column("reportType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("assignedTrackers", new TableInfo.Column("assignedTrackers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // fileFormat and saveReportType are expected NOT NULL, as created above; a file where
        // either allows null fails validation.
        _columnsReport.put("fileFormat", new TableInfo.Column("fileFormat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("saveReportType", new TableInfo.Column("saveReportType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReport.put("fields", new TableInfo.Column("fields", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected, so a file that declares either no longer equals
        // the expected TableInfo.
        final HashSet<TableInfo.ForeignKey> _foreignKeysReport = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReport = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReport = new TableInfo("Report", _columnsReport, _foreignKeysReport, _indicesReport);
        // For a table missing from the file, read yields an info with no columns, which also fails
        // the equals check.
        final TableInfo _existingReport = TableInfo.read(db, "Report");
        // Report is checked first, so when both tables differ only the Report mismatch is
        // reported.
        if (!_infoReport.equals(_existingReport)) {
          return new RoomOpenHelper.ValidationResult(false, "Report(com.app.rtt.reports.Report).\n"
                  + " Expected:\n" + _infoReport + "\n"
                  + " Found:\n" + _existingReport);
        }
        // Same check for ReportFile: eight columns, and for example reportId is INTEGER, notNull
        // true and key position 0, so a file where reportId allows null is rejected.
        final HashMap<String, TableInfo.Column> _columnsReportFile = new HashMap<String, TableInfo.Column>(8);
        _columnsReportFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportFile.put("reportId", new TableInfo.Column("reportId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportFile.put("beginDate", new TableInfo.Column("beginDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportFile.put("endDate", new TableInfo.Column("endDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportFile.put("reportName", new TableInfo.Column("reportName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportFile.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportFile.put("assignedTrackers", new TableInfo.Column("assignedTrackers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReportFile.put("dateCreated", new TableInfo.Column("dateCreated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReportFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReportFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReportFile = new TableInfo("ReportFile", _columnsReportFile, _foreignKeysReportFile, _indicesReportFile);
        final TableInfo _existingReportFile = TableInfo.read(db, "ReportFile");
        if (!_infoReportFile.equals(_existingReportFile)) {
          return new RoomOpenHelper.ValidationResult(false, "ReportFile(com.app.rtt.reports.ReportFile).\n"
                  + " Expected:\n" + _infoReportFile + "\n"
                  + " Found:\n" + _existingReportFile);
        }
        // Both tables matched; the message is only used when the result is invalid.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b9959b8cac698cea173d41ea3f4a1812", "d3d97ae53ba7461ed8b73380fc7e5421");
    // The name comes from the builder, and the factory on the configuration picks the SQLite
    // implementation; nothing is opened until Room first asks for a database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views, so Room tracks only
    // the two table names.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Report","ReportFile");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries, since
    // the deletes and VACUUM below block on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs run in one transaction, so a failure in the second rolls back the first.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Report`");
      _db.execSQL("DELETE FROM `ReportFile`");
      super.setTransactionSuccessful();
    } finally {
      // In finally so the transaction ends even when a DELETE throws; the checkpoint then moves
      // the WAL contents into the main file before VACUUM rewrites it.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while the caller still holds an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Room compares each listed converter class with those given to the builder through
    // addTypeConverter and fails when a required one is absent.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ReportDao.class, ReportDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because no auto-migrations are declared; moving to another version needs a Migration
    // on the builder or destructive fallback.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public ReportDao reportDao() {
    // Fast path with no locking once the DAO exists; the second null check under the lock stops
    // two threads from each building one.
    if (_reportDao != null) {
      return _reportDao;
    } else {
      synchronized(this) {
        if(_reportDao == null) {
          _reportDao = new ReportDao_Impl(this);
        }
        return _reportDao;
      }
    }
  }
}
