/*
 * Creates, validates and opens the single top_sheet_params table for Room. createOpenHelper hands
 * Room a RoomOpenHelper whose delegate writes the table and identity hash on first create and
 * checks the table's shape after migrations. Room then opens the file through the helper it
 * returns. The invalidation tracker watches top_sheet_params so observers hear of writes,
 * topParamsDao lazily builds the one DAO all callers share, and clearAllTables empties the table.
 */
package com.app.rtt.settings.dao;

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
 * Room's implementation of {@link TopParamsDb}, in the form room-compiler 2.6.1 generates; it is
 * checked in because no annotation processor runs. The schema is the 8 columns TopParamsDao_Impl
 * binds and reads (TopSheetParam.deviceCode is not a column). The identity hash is Room's schema
 * identity (MD5 over the table name, primary key and columns); changing the table means changing
 * it, the CREATE TABLE, the validation below and the version together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TopParamsDb_Impl extends TopParamsDb {
  // Set once under the lock in topParamsDao and read without it; volatile makes the fully built
  // DAO visible to other threads.
  private volatile TopParamsDao _topParamsDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 1 passed to Delegate is the schema version compared with the one stored in the file to
    // choose between create, upgrade and plain open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Every column except itemCode is NOT NULL, matching the validation below; AUTOINCREMENT
        // keeps ids of deleted rows from being handed out again.
        db.execSQL("CREATE TABLE IF NOT EXISTS `top_sheet_params` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `position` INTEGER NOT NULL, `shown` INTEGER NOT NULL, `headerShow` INTEGER NOT NULL, `showIfClosed` INTEGER NOT NULL, `itemCode` TEXT, `itemName` INTEGER NOT NULL, `measure` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Must be the same hash passed to RoomOpenHelper below; on later opens Room rejects a file
        // whose stored hash matches neither that one nor the legacy one.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eb19cf54646978bfa5e6449805be6f2e')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // room_master_table survives; the createAllTables that follows a destructive migration
        // rewrites its row.
        db.execSQL("DROP TABLE IF EXISTS `top_sheet_params`");
        // Builder callbacks learn that all data was discarded.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs once the table and identity row exist, so a callback can seed rows.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The tracker is set up on this connection before callbacks run, so their writes are
        // already tracked.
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
        // Clears Room's FTS sync triggers before migrations; no FTS entity is declared here.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Expected shape of the table, compared with what the file reports after migrations and on
        // a prepopulated file.
        final HashMap<String, TableInfo.Column> _columnsTopSheetParams = new HashMap<String, TableInfo.Column>(8);
        _columnsTopSheetParams.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // For example position is INTEGER, notNull true, key position 0 and no default, so a file
        // where position allows null is rejected.
        _columnsTopSheetParams.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopSheetParams.put("shown", new TableInfo.Column("shown", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopSheetParams.put("headerShow", new TableInfo.Column("headerShow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopSheetParams.put("showIfClosed", new TableInfo.Column("showIfClosed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopSheetParams.put("itemCode", new TableInfo.Column("itemCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopSheetParams.put("itemName", new TableInfo.Column("itemName", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTopSheetParams.put("measure", new TableInfo.Column("measure", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected; a file with either fails the comparison.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTopSheetParams = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTopSheetParams = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTopSheetParams = new TableInfo("top_sheet_params", _columnsTopSheetParams, _foreignKeysTopSheetParams, _indicesTopSheetParams);
        // A missing table reads back with no columns, which also fails the check.
        final TableInfo _existingTopSheetParams = TableInfo.read(db, "top_sheet_params");
        if (!_infoTopSheetParams.equals(_existingTopSheetParams)) {
          return new RoomOpenHelper.ValidationResult(false, "top_sheet_params(com.app.rtt.settings.dao.TopSheetParam).\n"
                  + " Expected:\n" + _infoTopSheetParams + "\n"
                  + " Found:\n" + _existingTopSheetParams);
        }
        // The table matched; the message is only used when invalid.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "eb19cf54646978bfa5e6449805be6f2e", "68baf00fe8a8d45d01566856024cf6cf");
    // The name and SQLite factory come from the builder; nothing opens until Room first asks for a
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because there are no FTS shadow tables or views, so only top_sheet_params is tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "top_sheet_params");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, since the delete
    // and VACUUM block on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction so the tracker sees one change.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `top_sheet_params`");
      super.setTransactionSuccessful();
    } finally {
      // In finally so the transaction ends even if the delete throws; the checkpoint moves WAL
      // contents into the main file before VACUUM.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while the caller holds an outer
      // one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Room fails at build time if a converter listed here was not given to the builder with
    // addTypeConverter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TopParamsDao.class, TopParamsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared; any version change needs a builder Migration or destructive
    // fallback.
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
  public TopParamsDao topParamsDao() {
    // Lock-free once built; the second null check under the lock keeps two threads from each
    // building a DAO.
    if (_topParamsDao != null) {
      return _topParamsDao;
    } else {
      synchronized(this) {
        if(_topParamsDao == null) {
          _topParamsDao = new TopParamsDao_Impl(this);
        }
        return _topParamsDao;
      }
    }
  }
}
