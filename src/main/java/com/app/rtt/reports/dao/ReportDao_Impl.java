/*
 * Carries out each ReportDao operation against the Report and ReportFile tables through Room's
 * adapters and cursors. The constructor builds one statement adapter per write, and each write
 * method wraps its adapter call in a transaction and returns the row id or changed-row count.
 * Reads map every row's columns into a new object, passing the set, enum and map text through
 * ReportConverters, so NULL columns come back as empty sets and maps. getFilesWithReport reads the
 * templates, collects their ids, then fills each template's file list with one IN query before
 * building its result.
 */
package com.app.rtt.reports.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.app.rtt.reports.Report;
import com.app.rtt.reports.ReportFile;

import java.lang.Class;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

/**
 * Room's implementation of {@link ReportDao}, in the form room-compiler 2.6.1 generates; it is
 * checked in because no annotation processor runs. Tables `Report` and `ReportFile` (see
 * ReportDb_Impl); the set, map and enum columns go through {@link ReportConverters}. Every write
 * runs in its own transaction, and every read fetches its columns by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReportDao_Impl implements ReportDao {
  // Every adapter and query runs on this database; the write methods and getFilesWithReport open
  // and close their transactions on it.
  private final RoomDatabase __db;

  // Insert adapters, one per table; built once in the constructor and used only by the matching
  // insert method.
  private final EntityInsertionAdapter<Report> __insertionAdapterOfReport;

  private final EntityInsertionAdapter<ReportFile> __insertionAdapterOfReportFile;

  private final EntityDeletionOrUpdateAdapter<Report> __deletionAdapterOfReport;

  private final EntityDeletionOrUpdateAdapter<ReportFile> __deletionAdapterOfReportFile;

  // Used by update; handle returns how many rows the UPDATE changed, so update gives 0 when no row
  // has the template's id.
  private final EntityDeletionOrUpdateAdapter<Report> __updateAdapterOfReport;

  public ReportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // REPLACE: id 0 becomes NULL (nullif), so SQLite assigns a fresh id; an existing id (an
    // imported template) replaces that row.
    this.__insertionAdapterOfReport = new EntityInsertionAdapter<Report>(__db) {
      @Override
      public String createQuery() {
        // The placeholder order sets the bind indexes below: 1 id, 2 reportName, 3 reportType, 4
        // assignedTrackers, 5 fileFormat, 6 saveReportType, 7 fields. Adding a column means
        // changing this list, bind, the update statement and every read.
        return "INSERT OR REPLACE INTO `Report` (`id`,`reportName`,`reportType`,`assignedTrackers`,`fileFormat`,`saveReportType`,`fields`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Report value) {
        stmt.bindLong(1, value.getId());
        // bindString does not take null, so each nullable value is checked first and bound as
        // NULL; a null name stays NULL in the row and reads back as null.
        if (value.getReportName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReportName());
        }
        // A null type is stored as NULL and read back as null, not as any default constant.
        final String _tmp = ReportConverters.fromReportType(value.getReportType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // A null set becomes a NULL column, but every read turns that back into an empty set, so
        // null does not round-trip.
        final String _tmp_1 = ReportConverters.fromStringSet(value.getAssignedTrackers());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        // Primitive int columns are always bound directly; they have no null case.
        stmt.bindLong(5, value.getFileFormat());
        stmt.bindLong(6, value.getSaveReportType());
        // The map goes in as JSON text; on reading, its number types follow ReportConverters, not
        // the Java types written here.
        final String _tmp_2 = ReportConverters.fromFields(value.getFields());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
      }
    };
    this.__insertionAdapterOfReportFile = new EntityInsertionAdapter<ReportFile>(__db) {
      @Override
      public String createQuery() {
        // Bind indexes: 1 id, 2 reportId, 3 beginDate, 4 endDate, 5 reportName, 6 filePath, 7
        // assignedTrackers, 8 dateCreated. The same id-0 rule as the Report insert gives a new
        // record a fresh id.
        return "INSERT OR REPLACE INTO `ReportFile` (`id`,`reportId`,`beginDate`,`endDate`,`reportName`,`filePath`,`assignedTrackers`,`dateCreated`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReportFile value) {
        stmt.bindLong(1, value.getId());
        // reportId is stored as given, with no check against Report; a value that names no
        // template makes the record show up in getReportFilesWithoutTemplates.
        stmt.bindLong(2, value.getReportId());
        if (value.getBeginDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBeginDate());
        }
        if (value.getEndDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEndDate());
        }
        if (value.getReportName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getReportName());
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFilePath());
        }
        final String _tmp = ReportConverters.fromStringSet(value.getAssignedTrackers());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        stmt.bindLong(8, value.getDateCreated());
      }
    };
    this.__deletionAdapterOfReport = new EntityDeletionOrUpdateAdapter<Report>(__db) {
      @Override
      public String createQuery() {
        // Matches by id alone, so the other fields of the passed Report need not match the stored
        // row.
        return "DELETE FROM `Report` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Report value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__deletionAdapterOfReportFile = new EntityDeletionOrUpdateAdapter<ReportFile>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ReportFile` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReportFile value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfReport = new EntityDeletionOrUpdateAdapter<Report>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT undoes just this statement on a constraint error and lets the exception reach
        // update, whose transaction then ends without being marked successful.
        return "UPDATE OR ABORT `Report` SET `id` = ?,`reportName` = ?,`reportType` = ?,`assignedTrackers` = ?,`fileFormat` = ?,`saveReportType` = ?,`fields` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Report value) {
        stmt.bindLong(1, value.getId());
        if (value.getReportName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReportName());
        }
        final String _tmp = ReportConverters.fromReportType(value.getReportType());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1 = ReportConverters.fromStringSet(value.getAssignedTrackers());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        stmt.bindLong(5, value.getFileFormat());
        stmt.bindLong(6, value.getSaveReportType());
        final String _tmp_2 = ReportConverters.fromFields(value.getFields());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        // The WHERE id uses the same getId as the SET id at index 1, so the row keeps its id and
        // only the other columns change.
        stmt.bindLong(8, value.getId());
      }
    };
  }

  @Override
  public long insert(final Report report) {
    // Blocking call: the assertion throws when this thread is inside a suspending (coroutine)
    // transaction. The new or replaced row id from insertAndReturnId reaches the caller only after
    // the commit in finally.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfReport.insertAndReturnId(report);
      // Marking success before endTransaction is what commits; if the adapter throws, this line is
      // skipped and the finally block rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final ReportFile reportFile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same transaction pattern as insert(Report), applied to the ReportFile table.
      long _result = __insertionAdapterOfReportFile.insertAndReturnId(reportFile);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final Report report) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the rows deleted, 0 when no row has that id; deleting a template does not
      // touch its ReportFile rows.
      _total +=__deletionAdapterOfReport.handle(report);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final ReportFile reportFile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__deletionAdapterOfReportFile.handle(reportFile);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final Report report) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total +=__updateAdapterOfReport.handle(report);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Report> getAll() {
    final String _sql = "SELECT * FROM Report ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs outside any transaction, since this single SELECT reads one consistent state on its
    // own.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name and the lookup throws when one is missing, so a table
      // lacking a column fails here instead of reading the wrong column later.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfReportName = CursorUtil.getColumnIndexOrThrow(_cursor, "reportName");
      final int _cursorIndexOfReportType = CursorUtil.getColumnIndexOrThrow(_cursor, "reportType");
      final int _cursorIndexOfAssignedTrackers = CursorUtil.getColumnIndexOrThrow(_cursor, "assignedTrackers");
      final int _cursorIndexOfFileFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "fileFormat");
      final int _cursorIndexOfSaveReportType = CursorUtil.getColumnIndexOrThrow(_cursor, "saveReportType");
      final int _cursorIndexOfFields = CursorUtil.getColumnIndexOrThrow(_cursor, "fields");
      // Sized by the row count; rows arrive newest first, in the order the query sets.
      final List<Report> _result = new ArrayList<Report>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Report _item;
        _item = new Report();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpReportName;
        if (_cursor.isNull(_cursorIndexOfReportName)) {
          _tmpReportName = null;
        } else {
          _tmpReportName = _cursor.getString(_cursorIndexOfReportName);
        }
        _item.setReportName(_tmpReportName);
        final Report.ReportType _tmpReportType;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfReportType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfReportType);
        }
        // Text that is not an enum name makes valueOf throw here, which ends the whole read with
        // no list returned.
        _tmpReportType = ReportConverters.toReportType(_tmp);
        _item.setReportType(_tmpReportType);
        final Set<String> _tmpAssignedTrackers;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAssignedTrackers)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfAssignedTrackers);
        }
        // A NULL set column arrives as an empty set, so callers can add to assignedTrackers
        // without a null check.
        _tmpAssignedTrackers = ReportConverters.toStringSet(_tmp_1);
        _item.setAssignedTrackers(_tmpAssignedTrackers);
        final int _tmpFileFormat;
        // On an Android cursor, getInt reads a NULL int column as 0.
        _tmpFileFormat = _cursor.getInt(_cursorIndexOfFileFormat);
        _item.setFileFormat(_tmpFileFormat);
        final int _tmpSaveReportType;
        _tmpSaveReportType = _cursor.getInt(_cursorIndexOfSaveReportType);
        _item.setSaveReportType(_tmpSaveReportType);
        final HashMap<String, Object> _tmpFields;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFields)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfFields);
        }
        // A NULL fields column gives an empty HashMap, never null.
        _tmpFields = ReportConverters.toFields(_tmp_2);
        _item.setFields(_tmpFields);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when a converter throws, so the cursor is closed and the pooled query released
      // on every path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ReportWithFile> getFilesWithReport() {
    final String _sql = "SELECT * FROM Report ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The template query and the file lookup run in one transaction, so the files fetched belong
    // to the same set of templates that was read, with no write landing between them.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfReportName = CursorUtil.getColumnIndexOrThrow(_cursor, "reportName");
        final int _cursorIndexOfReportType = CursorUtil.getColumnIndexOrThrow(_cursor, "reportType");
        final int _cursorIndexOfAssignedTrackers = CursorUtil.getColumnIndexOrThrow(_cursor, "assignedTrackers");
        final int _cursorIndexOfFileFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "fileFormat");
        final int _cursorIndexOfSaveReportType = CursorUtil.getColumnIndexOrThrow(_cursor, "saveReportType");
        final int _cursorIndexOfFields = CursorUtil.getColumnIndexOrThrow(_cursor, "fields");
        // One list per template, filled from ReportFile in a second query.
        final LongSparseArray<ArrayList<ReportFile>> _collectionReportFiles = new LongSparseArray<ArrayList<ReportFile>>();
        // First pass over the templates: every id gets an empty list, so a template without files
        // still ends up with a list.
        while (_cursor.moveToNext()) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_cursorIndexOfId);
          // The containsKey check keeps a list once it exists, so an id seen twice shares one
          // list.
          if (!_collectionReportFiles.containsKey(_tmpKey)) {
            _collectionReportFiles.put(_tmpKey, new ArrayList<ReportFile>());
          }
        }
        // Rewinds to before the first row so the second pass's moveToNext starts again at the
        // first template.
        _cursor.moveToPosition(-1);
        // Fills each id's list in place; nothing is returned.
        __fetchRelationshipReportFileAscomAppRttReportsReportFile(_collectionReportFiles);
        // An ArrayList: ReportViewModel.loadFiles casts it and adds the orphan entry.
        final List<ReportWithFile> _result = new ArrayList<ReportWithFile>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final ReportWithFile _item;
          final Report _tmpReport;
          // A Report is built unless every column of the row is NULL; in that case the item
          // carries a null report but still gets the list found for its id.
          if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfReportName) && _cursor.isNull(_cursorIndexOfReportType) && _cursor.isNull(_cursorIndexOfAssignedTrackers) && _cursor.isNull(_cursorIndexOfFileFormat) && _cursor.isNull(_cursorIndexOfSaveReportType) && _cursor.isNull(_cursorIndexOfFields))) {
            _tmpReport = new Report();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _tmpReport.setId(_tmpId);
            final String _tmpReportName;
            if (_cursor.isNull(_cursorIndexOfReportName)) {
              _tmpReportName = null;
            } else {
              _tmpReportName = _cursor.getString(_cursorIndexOfReportName);
            }
            _tmpReport.setReportName(_tmpReportName);
            final Report.ReportType _tmpReportType;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfReportType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfReportType);
            }
            _tmpReportType = ReportConverters.toReportType(_tmp);
            _tmpReport.setReportType(_tmpReportType);
            final Set<String> _tmpAssignedTrackers;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAssignedTrackers)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfAssignedTrackers);
            }
            _tmpAssignedTrackers = ReportConverters.toStringSet(_tmp_1);
            _tmpReport.setAssignedTrackers(_tmpAssignedTrackers);
            final int _tmpFileFormat;
            _tmpFileFormat = _cursor.getInt(_cursorIndexOfFileFormat);
            _tmpReport.setFileFormat(_tmpFileFormat);
            final int _tmpSaveReportType;
            _tmpSaveReportType = _cursor.getInt(_cursorIndexOfSaveReportType);
            _tmpReport.setSaveReportType(_tmpSaveReportType);
            final HashMap<String, Object> _tmpFields;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfFields)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfFields);
            }
            _tmpFields = ReportConverters.toFields(_tmp_2);
            _tmpReport.setFields(_tmpFields);
          } else {
            _tmpReport = null;
          }
          final ArrayList<ReportFile> _tmpReportFilesCollection;
          final long _tmpKey_1;
          // The id is read again for the lookup. The first pass gave every id a list, so get never
          // returns null here, and a template without files gets an empty list. Example: templates
          // 5 and 3, with files only for 3, give the lists [] and [files of 3].
          _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
          _tmpReportFilesCollection = _collectionReportFiles.get(_tmpKey_1);
          _item = new ReportWithFile();
          _item.setReport(_tmpReport);
          _item.setReportFiles(_tmpReportFilesCollection);
          _result.add(_item);
        }
        // Marks the read transaction successful only after every row has been mapped.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      // Ends the transaction after the cursor is closed, since the inner finally runs first.
      __db.endTransaction();
    }
  }

  @Override
  public List<ReportFile> getReportFilesWithoutTemplates() {
    // NOT IN keeps every file whose reportId names no template row, including reportId 0, because
    // insert never keeps 0 as a template id. Deleting a template makes its files appear here.
    final String _sql = "SELECT * FROM ReportFile WHERE reportId NOT IN (SELECT id FROM Report) ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfReportId = CursorUtil.getColumnIndexOrThrow(_cursor, "reportId");
      final int _cursorIndexOfBeginDate = CursorUtil.getColumnIndexOrThrow(_cursor, "beginDate");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfReportName = CursorUtil.getColumnIndexOrThrow(_cursor, "reportName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfAssignedTrackers = CursorUtil.getColumnIndexOrThrow(_cursor, "assignedTrackers");
      final int _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "dateCreated");
      final List<ReportFile> _result = new ArrayList<ReportFile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReportFile _item;
        _item = new ReportFile();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpReportId;
        _tmpReportId = _cursor.getLong(_cursorIndexOfReportId);
        _item.setReportId(_tmpReportId);
        final String _tmpBeginDate;
        if (_cursor.isNull(_cursorIndexOfBeginDate)) {
          _tmpBeginDate = null;
        } else {
          _tmpBeginDate = _cursor.getString(_cursorIndexOfBeginDate);
        }
        _item.setBeginDate(_tmpBeginDate);
        final String _tmpEndDate;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmpEndDate = null;
        } else {
          _tmpEndDate = _cursor.getString(_cursorIndexOfEndDate);
        }
        _item.setEndDate(_tmpEndDate);
        final String _tmpReportName;
        if (_cursor.isNull(_cursorIndexOfReportName)) {
          _tmpReportName = null;
        } else {
          _tmpReportName = _cursor.getString(_cursorIndexOfReportName);
        }
        _item.setReportName(_tmpReportName);
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        _item.setFilePath(_tmpFilePath);
        final Set<String> _tmpAssignedTrackers;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfAssignedTrackers)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfAssignedTrackers);
        }
        // Same empty-set rule as the Report reads: a NULL column gives an empty set.
        _tmpAssignedTrackers = ReportConverters.toStringSet(_tmp);
        _item.setAssignedTrackers(_tmpAssignedTrackers);
        final long _tmpDateCreated;
        _tmpDateCreated = _cursor.getLong(_cursorIndexOfDateCreated);
        _item.setDateCreated(_tmpDateCreated);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // ReportConverters has static methods only, so Room needs no converter instance.
    return Collections.emptyList();
  }

  // Fills the lists already in _map, keyed by template id, with the ReportFile rows whose reportId
  // is a key. Keys must be in place before the call, since rows for other ids are dropped. It runs
  // inside the caller's transaction.
  private void __fetchRelationshipReportFileAscomAppRttReportsReportFile(
      final LongSparseArray<ArrayList<ReportFile>> _map) {
    // No templates means no query: an empty key set returns at once and leaves nothing to fill.
    if (_map.isEmpty()) {
      return;
    }
    // More keys than SQLite's bind limit: fetched in chunks.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // RelationUtil splits the keys into maps of at most MAX_BIND_PARAMETER_CNT entries and calls
      // this method on each. Passing true marks the values as collections, so each chunk holds the
      // caller's own list objects and filling a chunk fills them. With a limit of 999, 2000
      // templates take three queries of 999, 999 and 2 keys.
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshipReportFileAscomAppRttReportsReportFile(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The columns are named explicitly so that the fixed indexes 0 to 7 below match; reordering
    // them here means changing those indexes.
    _stringBuilder.append("SELECT `id`,`reportId`,`beginDate`,`endDate`,`reportName`,`filePath`,`assignedTrackers`,`dateCreated` FROM `ReportFile` WHERE `reportId` IN (");
    final int _inputSize = _map.size();
    // One ? per key: three templates give IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the keys in LongSparseArray order, starting at 1 because SQLite counts bind indexes
    // from 1.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 instead of throwing; with no reportId column the method returns
      // and every list stays empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "reportId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfReportId = 1;
      final int _cursorIndexOfBeginDate = 2;
      final int _cursorIndexOfEndDate = 3;
      final int _cursorIndexOfReportName = 4;
      final int _cursorIndexOfFilePath = 5;
      final int _cursorIndexOfAssignedTrackers = 6;
      final int _cursorIndexOfDateCreated = 7;
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        final ArrayList<ReportFile> _tmpRelation = _map.get(_tmpKey);
        // A row whose reportId is not a key has no list and is skipped.
        if (_tmpRelation != null) {
          final ReportFile _item_1;
          _item_1 = new ReportFile();
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          _item_1.setId(_tmpId);
          final long _tmpReportId;
          _tmpReportId = _cursor.getLong(_cursorIndexOfReportId);
          _item_1.setReportId(_tmpReportId);
          final String _tmpBeginDate;
          if (_cursor.isNull(_cursorIndexOfBeginDate)) {
            _tmpBeginDate = null;
          } else {
            _tmpBeginDate = _cursor.getString(_cursorIndexOfBeginDate);
          }
          _item_1.setBeginDate(_tmpBeginDate);
          final String _tmpEndDate;
          if (_cursor.isNull(_cursorIndexOfEndDate)) {
            _tmpEndDate = null;
          } else {
            _tmpEndDate = _cursor.getString(_cursorIndexOfEndDate);
          }
          _item_1.setEndDate(_tmpEndDate);
          final String _tmpReportName;
          if (_cursor.isNull(_cursorIndexOfReportName)) {
            _tmpReportName = null;
          } else {
            _tmpReportName = _cursor.getString(_cursorIndexOfReportName);
          }
          _item_1.setReportName(_tmpReportName);
          final String _tmpFilePath;
          if (_cursor.isNull(_cursorIndexOfFilePath)) {
            _tmpFilePath = null;
          } else {
            _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
          }
          _item_1.setFilePath(_tmpFilePath);
          final Set<String> _tmpAssignedTrackers;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfAssignedTrackers)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfAssignedTrackers);
          }
          _tmpAssignedTrackers = ReportConverters.toStringSet(_tmp);
          _item_1.setAssignedTrackers(_tmpAssignedTrackers);
          final long _tmpDateCreated;
          _tmpDateCreated = _cursor.getLong(_cursorIndexOfDateCreated);
          _item_1.setDateCreated(_tmpDateCreated);
          // Appended in cursor order; the IN query has no ORDER BY, so the files within one
          // template's list come in whatever order SQLite returns.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // The cursor is closed even if a converter throws partway through a row.
      _cursor.close();
    }
  }
}
