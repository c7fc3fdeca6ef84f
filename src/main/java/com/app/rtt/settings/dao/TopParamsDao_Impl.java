/*
 * Stores, reads and deletes TopSheetParam rows in the top_sheet_params table through a
 * RoomDatabase. The constructor prepares three entity adapters (insert, delete, update) and one
 * shared delete-all statement. Each write method wraps its adapter or statement in a
 * begin/setTransactionSuccessful/end transaction, so a failure leaves the table unchanged. Reads
 * run a SQL query, resolve column indexes by name and rebuild TopSheetParam objects, turning the
 * 0/1 integer columns back into booleans. Every method first asserts it is not called inside a
 * suspending transaction, and every cursor and pooled query is released in a finally block.
 */
package com.app.rtt.settings.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TopParamsDao_Impl implements TopParamsDao {
  // Database shared by all adapters and queries; its transaction calls bracket every write below.
  private final RoomDatabase __db;

  // Used by both insert overloads; its statement replaces any row whose id already exists.
  private final EntityInsertionAdapter<TopSheetParam> __insertionAdapterOfTopSheetParam;

  // Deletes match on id only, so the other fields of the passed object do not affect which row is
  // removed.
  private final EntityDeletionOrUpdateAdapter<TopSheetParam> __deletionAdapterOfTopSheetParam;

  // Update also matches on id; a TopSheetParam whose id has no row updates nothing.
  private final EntityDeletionOrUpdateAdapter<TopSheetParam> __updateAdapterOfTopSheetParam;

  // Acquired and released around each deleteAll call so the compiled statement can be reused
  // rather than prepared every time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TopParamsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTopSheetParam = new EntityInsertionAdapter<TopSheetParam>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, letting SQLite assign a fresh rowid; for
        // example getFirstData builds every row with id 0, so inserting that list yields new ids
        // instead of each overwriting the same row. A nonzero id that already exists is replaced
        // because of OR REPLACE.
        return "INSERT OR REPLACE INTO `top_sheet_params` (`id`,`position`,`shown`,`headerShow`,`showIfClosed`,`itemCode`,`itemName`,`measure`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TopSheetParam value) {
        // Bind order must match the column list in createQuery: parameter 1 is id, 2 position, and
        // so on up to 8 measure.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getPosition());
        final int _tmp;
        // Booleans are stored as 1 or 0; the readers below treat any nonzero value as true.
        _tmp = value.isShown() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isHeaderShow() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isShowIfClosed() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        // itemCode is the only object column here, so a null value needs an explicit bindNull.
        if (value.getItemCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getItemCode());
        }
        stmt.bindLong(7, value.getItemName());
        stmt.bindLong(8, value.getMeasure());
      }
    };
    this.__deletionAdapterOfTopSheetParam = new EntityDeletionOrUpdateAdapter<TopSheetParam>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `top_sheet_params` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TopSheetParam value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfTopSheetParam = new EntityDeletionOrUpdateAdapter<TopSheetParam>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement; because update runs inside a
        // transaction, that exception skips setTransactionSuccessful and nothing is committed.
        return "UPDATE OR ABORT `top_sheet_params` SET `id` = ?,`position` = ?,`shown` = ?,`headerShow` = ?,`showIfClosed` = ?,`itemCode` = ?,`itemName` = ?,`measure` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TopSheetParam value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getPosition());
        final int _tmp;
        _tmp = value.isShown() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isHeaderShow() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isShowIfClosed() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        if (value.getItemCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getItemCode());
        }
        stmt.bindLong(7, value.getItemName());
        stmt.bindLong(8, value.getMeasure());
        // Parameter 9 is the WHERE key and is bound from the same getId as parameter 1, so this
        // adapter never changes a row's id.
        stmt.bindLong(9, value.getId());
      }
    };
    // Unconditional delete of every row; it has no parameters, so one prepared statement serves
    // every call.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM top_sheet_params";
        return _query;
      }
    };
  }

  // Inserts one row and returns its rowid from insertAndReturnId, which is the newly assigned id
  // when the passed id was 0.
  @Override
  public long insert(final TopSheetParam sheetParam) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfTopSheetParam.insertAndReturnId(sheetParam);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts the whole list in one transaction, so if any row fails none are kept; the returned ids
  // follow the list's order.
  @Override
  public List<Long> insert(final List<TopSheetParam> sheetParams) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfTopSheetParam.insertAndReturnIdsList(sheetParams);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows removed by handle: 0 when no row has the passed id, at most 1 since
  // id is the key.
  @Override
  public int delete(final TopSheetParam sheetParam) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfTopSheetParam.handle(sheetParam);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the count of rows changed by the id-matched update, 0 when the id is absent.
  @Override
  public int update(final TopSheetParam sheetParam) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfTopSheetParam.handle(sheetParam);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction starts and released in finally after endTransaction, so the
    // statement goes back to the shared slot even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns every row ordered by position ascending; an empty table gives an empty list, never
  // null.
  @Override
  public List<TopSheetParam> getSheetParams() {
    final String _sql = "SELECT * FROM top_sheet_params ORDER BY position";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Column indexes are looked up by name once before the loop, and getColumnIndexOrThrow fails
    // at once if the result lacks an expected column.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfShown = CursorUtil.getColumnIndexOrThrow(_cursor, "shown");
      final int _cursorIndexOfHeaderShow = CursorUtil.getColumnIndexOrThrow(_cursor, "headerShow");
      final int _cursorIndexOfShowIfClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "showIfClosed");
      final int _cursorIndexOfItemCode = CursorUtil.getColumnIndexOrThrow(_cursor, "itemCode");
      final int _cursorIndexOfItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "itemName");
      final int _cursorIndexOfMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "measure");
      // getCount presizes the list to the number of rows the cursor holds.
      final List<TopSheetParam> _result = new ArrayList<TopSheetParam>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TopSheetParam _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final boolean _tmpShown;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShown);
        _tmpShown = _tmp != 0;
        final boolean _tmpHeaderShow;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHeaderShow);
        _tmpHeaderShow = _tmp_1 != 0;
        final boolean _tmpShowIfClosed;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfShowIfClosed);
        _tmpShowIfClosed = _tmp_2 != 0;
        final String _tmpItemCode;
        // A NULL itemCode is kept as null rather than read with getString.
        if (_cursor.isNull(_cursorIndexOfItemCode)) {
          _tmpItemCode = null;
        } else {
          _tmpItemCode = _cursor.getString(_cursorIndexOfItemCode);
        }
        final int _tmpItemName;
        _tmpItemName = _cursor.getInt(_cursorIndexOfItemName);
        final int _tmpMeasure;
        _tmpMeasure = _cursor.getInt(_cursorIndexOfMeasure);
        // The constructor takes itemCode, itemName and measure before the three booleans, unlike
        // the table's column order, so the arguments must follow the constructor's order.
        _item = new TopSheetParam(_tmpId,_tmpPosition,_tmpItemCode,_tmpItemName,_tmpMeasure,_tmpShown,_tmpHeaderShow,_tmpShowIfClosed);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TopSheetParam> getEnabledSheetParams() {
    // Same mapping as getSheetParams but only rows stored with shown = 1; with the getFirstData
    // rows that is device, d, t, speed, azimuth and altitude, returned in position order 2, 5, 6,
    // 8, 9, 10.
    final String _sql = "SELECT * FROM top_sheet_params WHERE shown = 1 ORDER BY position";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfShown = CursorUtil.getColumnIndexOrThrow(_cursor, "shown");
      final int _cursorIndexOfHeaderShow = CursorUtil.getColumnIndexOrThrow(_cursor, "headerShow");
      final int _cursorIndexOfShowIfClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "showIfClosed");
      final int _cursorIndexOfItemCode = CursorUtil.getColumnIndexOrThrow(_cursor, "itemCode");
      final int _cursorIndexOfItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "itemName");
      final int _cursorIndexOfMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "measure");
      final List<TopSheetParam> _result = new ArrayList<TopSheetParam>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TopSheetParam _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final boolean _tmpShown;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShown);
        _tmpShown = _tmp != 0;
        final boolean _tmpHeaderShow;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHeaderShow);
        _tmpHeaderShow = _tmp_1 != 0;
        final boolean _tmpShowIfClosed;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfShowIfClosed);
        _tmpShowIfClosed = _tmp_2 != 0;
        final String _tmpItemCode;
        if (_cursor.isNull(_cursorIndexOfItemCode)) {
          _tmpItemCode = null;
        } else {
          _tmpItemCode = _cursor.getString(_cursorIndexOfItemCode);
        }
        final int _tmpItemName;
        _tmpItemName = _cursor.getInt(_cursorIndexOfItemName);
        final int _tmpMeasure;
        _tmpMeasure = _cursor.getInt(_cursorIndexOfMeasure);
        _item = new TopSheetParam(_tmpId,_tmpPosition,_tmpItemCode,_tmpItemName,_tmpMeasure,_tmpShown,_tmpHeaderShow,_tmpShowIfClosed);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one row by its key and returns null when no row has that id.
  @Override
  public TopSheetParam getSheetParam(final long id) {
    final String _sql = "SELECT * FROM top_sheet_params WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfShown = CursorUtil.getColumnIndexOrThrow(_cursor, "shown");
      final int _cursorIndexOfHeaderShow = CursorUtil.getColumnIndexOrThrow(_cursor, "headerShow");
      final int _cursorIndexOfShowIfClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "showIfClosed");
      final int _cursorIndexOfItemCode = CursorUtil.getColumnIndexOrThrow(_cursor, "itemCode");
      final int _cursorIndexOfItemName = CursorUtil.getColumnIndexOrThrow(_cursor, "itemName");
      final int _cursorIndexOfMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "measure");
      final TopSheetParam _result;
      // moveToFirst is false on an empty result, which is how the missing-id case is detected.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final boolean _tmpShown;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfShown);
        _tmpShown = _tmp != 0;
        final boolean _tmpHeaderShow;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHeaderShow);
        _tmpHeaderShow = _tmp_1 != 0;
        final boolean _tmpShowIfClosed;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfShowIfClosed);
        _tmpShowIfClosed = _tmp_2 != 0;
        final String _tmpItemCode;
        if (_cursor.isNull(_cursorIndexOfItemCode)) {
          _tmpItemCode = null;
        } else {
          _tmpItemCode = _cursor.getString(_cursorIndexOfItemCode);
        }
        final int _tmpItemName;
        _tmpItemName = _cursor.getInt(_cursorIndexOfItemName);
        final int _tmpMeasure;
        _tmpMeasure = _cursor.getInt(_cursorIndexOfMeasure);
        _result = new TopSheetParam(_tmpId,_tmpPosition,_tmpItemCode,_tmpItemName,_tmpMeasure,_tmpShown,_tmpHeaderShow,_tmpShowIfClosed);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getParamsCount() {
    // Returns the total row count, e.g. 19 after inserting getFirstData into an empty table.
    final String _sql = "SELECT count(*) FROM top_sheet_params";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // The count sits in column 0 of the single result row; 0 is returned if the cursor has no
      // row.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column maps directly to long, int, boolean or String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
