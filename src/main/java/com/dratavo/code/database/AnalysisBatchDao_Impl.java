/*
 * Implements AnalysisBatchDao on a RoomDatabase. Inserts and updates bind the nine batch columns
 * through the shared bindBatch, with the date turned into text by Converters. Every read runs its
 * SELECT in a transaction through queryBatchData, which builds the batch objects and fills their
 * entry lists with IN queries on batchId. getByCustomerId and getLiveDataByBatchId wrap the same
 * work in invalidation-tracked LiveData, and their statements live until the callable is
 * finalized.
 */
package com.dratavo.code.database;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dratavo.code.database.relations.AnalysisBatchData;
import com.dratavo.code.database.tables.AnalysisBatchTable;
import com.dratavo.code.database.tables.AnalysisEntryTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room data-access implementation for analysis_batch_table. Batches are read with their entries
 * (the AnalysisBatchData relation); the LiveData queries rerun when either table changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AnalysisBatchDao_Impl implements AnalysisBatchDao {
  // The database every statement runs on; each write and each blocking read opens and ends its own
  // transaction on it.
  private final RoomDatabase __db;

  // Uses INSERT OR ABORT, so a row that conflicts with an existing one makes the insert fail
  // instead of replacing it.
  private final EntityInsertionAdapter<AnalysisBatchTable> __insertionAdapterOfAnalysisBatchTable;

  // Turns LocalDateTime to and from the text stored in the date column.
  private final Converters __converters = new Converters();

  private final EntityDeletionOrUpdateAdapter<AnalysisBatchTable> __updateAdapterOfAnalysisBatchTable;

  // acquire hands out this shared compiled delete and release gives it back, so each call must
  // release it in finally.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCancelledAndNoCloudBatchAnalyses;

  public AnalysisBatchDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAnalysisBatchTable = new EntityInsertionAdapter<AnalysisBatchTable>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the indexes used by bindBatch: id is 1 and rightImagePath is
        // 9.
        return "INSERT OR ABORT INTO `analysis_batch_table` (`id`,`cloudId`,`customerId`,`date`,`analysisGroup`,`questionnaireScore`,`frontImagePath`,`leftImagePath`,`rightImagePath`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnalysisBatchTable value) {
        bindBatch(stmt, value);
      }
    };
    this.__updateAdapterOfAnalysisBatchTable = new EntityDeletionOrUpdateAdapter<AnalysisBatchTable>(__db) {
      @Override
      public String createQuery() {
        // The WHERE id takes a tenth parameter after the nine SET values from bindBatch; SET id
        // gets the same value, so the row keeps its id.
        return "UPDATE OR ABORT `analysis_batch_table` SET `id` = ?,`cloudId` = ?,`customerId` = ?,`date` = ?,`analysisGroup` = ?,`questionnaireScore` = ?,`frontImagePath` = ?,`leftImagePath` = ?,`rightImagePath` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnalysisBatchTable value) {
        bindBatch(stmt, value);
        if (value.getId() == null) {
          // With a null id the WHERE clause compares against NULL, which matches no row, so the
          // update changes nothing.
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllCancelledAndNoCloudBatchAnalyses = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM analysis_batch_table WHERE cloudId = -1";
        return _query;
      }
    };
  }

  // Lets nullable paths and dates go through one call, binding NULL instead of a string.
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  private void bindBatch(SupportSQLiteStatement stmt, AnalysisBatchTable value) {
    if (value.getId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindLong(1, value.getId());
    }
    // cloudId, customerId, analysisGroup and questionnaireScore are bound as plain numbers and
    // never as NULL; a cloudId of -1 is what the delete statement selects.
    stmt.bindLong(2, value.getCloudId());
    stmt.bindLong(3, value.getCustomerId());
    final String _tmp;
    // getByCustomerId sorts on this stored text, so the converter's text form decides the order of
    // the batch list.
    _tmp = __converters.fromLocalDateTime(value.getDate());
    bindString(stmt, 4, _tmp);
    stmt.bindLong(5, value.getAnalysisGroup());
    stmt.bindLong(6, value.getQuestionnaireScore());
    bindString(stmt, 7, value.getFrontImagePath());
    bindString(stmt, 8, value.getLeftImagePath());
    bindString(stmt, 9, value.getRightImagePath());
  }

  @Override
  public long insert(final AnalysisBatchTable analysisBatch) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the new row id; if the insert throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back.
      long _result = __insertionAdapterOfAnalysisBatchTable.insertAndReturnId(analysisBatch);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AnalysisBatchTable analysisBatch) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE for this one batch; a batch whose id matches no row is left as it
      // is, with no error.
      __updateAdapterOfAnalysisBatchTable.handle(analysisBatch);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllCancelledAndNoCloudBatchAnalyses() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCancelledAndNoCloudBatchAnalyses.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, and also when the delete throws, so the shared statement
      // can be acquired again.
      __preparedStmtOfDeleteAllCancelledAndNoCloudBatchAnalyses.release(_stmt);
    }
  }

  @Override
  public LiveData<List<AnalysisBatchData>> getByCustomerId(final long customerId) {
    final String _sql = "SELECT * FROM analysis_batch_table WHERE customerId = ? ORDER BY date DESC";
    // Takes a pooled query with room for one argument; the LiveData's callable keeps it for its
    // whole life and releases it only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, customerId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"analysis_entry_table","analysis_batch_table"}, true, new Callable<List<AnalysisBatchData>>() {
      @Override
      public List<AnalysisBatchData> call() throws Exception {
        // Batches and their entries are read in one transaction, so both come from the same
        // database state.
        __db.beginTransaction();
        try {
          final List<AnalysisBatchData> _result = queryBatchData(_statement);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public AnalysisBatchData getByBatchId(final long batchId) {
    final String _sql = "SELECT * FROM analysis_batch_table WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, batchId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<AnalysisBatchData> _list = queryBatchData(_statement);
      __db.setTransactionSuccessful();
      // An unknown id gives null; if several rows matched, only the first would be returned.
      return _list.isEmpty() ? null : _list.get(0);
    } finally {
      __db.endTransaction();
      // Released right away because, unlike the LiveData reads, nothing keeps this query after the
      // call.
      _statement.release();
    }
  }

  @Override
  public LiveData<AnalysisBatchData> getLiveDataByBatchId(final long batchId) {
    final String _sql = "SELECT * FROM analysis_batch_table WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, batchId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"analysis_entry_table","analysis_batch_table"}, true, new Callable<AnalysisBatchData>() {
      @Override
      public AnalysisBatchData call() throws Exception {
        __db.beginTransaction();
        try {
          final List<AnalysisBatchData> _list = queryBatchData(_statement);
          __db.setTransactionSuccessful();
          // Observers get null when no batch has this id, including after it is deleted.
          return _list.isEmpty() ? null : _list.get(0);
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reads the batch rows of the statement, then their entries, in one pass each.
  private List<AnalysisBatchData> queryBatchData(final RoomSQLiteQuery _statement) {
    // The cursor is read twice: the first pass gathers batch ids for the entry lookup, and the
    // second builds the result in cursor order.
    final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
    try {
      // Throws at once if a batch column is missing from the SELECT * result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
      final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfAnalysisGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "analysisGroup");
      final int _cursorIndexOfQuestionnaireScore = CursorUtil.getColumnIndexOrThrow(_cursor, "questionnaireScore");
      final int _cursorIndexOfFrontImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "frontImagePath");
      final int _cursorIndexOfLeftImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "leftImagePath");
      final int _cursorIndexOfRightImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "rightImagePath");
      // Maps each batch id to the list that will receive its entries; a repeated id shares a
      // single list.
      final LongSparseArray<ArrayList<AnalysisEntryTable>> _collectionAnalysisEntryList = new LongSparseArray<ArrayList<AnalysisEntryTable>>();
      while (_cursor.moveToNext()) {
        // A row with a NULL id gets no key here and later receives an empty list.
        if (!_cursor.isNull(_cursorIndexOfId)) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
          ArrayList<AnalysisEntryTable> _tmpAnalysisEntryListCollection = _collectionAnalysisEntryList.get(_tmpKey);
          if (_tmpAnalysisEntryListCollection == null) {
            _tmpAnalysisEntryListCollection = new ArrayList<AnalysisEntryTable>();
            _collectionAnalysisEntryList.put(_tmpKey, _tmpAnalysisEntryListCollection);
          }
        }
      }
      // Rewinds to before the first row so the second loop starts again at row one.
      _cursor.moveToPosition(-1);
      __fetchRelationshipanalysisEntryTableAscomDratavoCodeDatabaseTablesAnalysisEntryTable(_collectionAnalysisEntryList);
      final List<AnalysisBatchData> _result = new ArrayList<AnalysisBatchData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AnalysisBatchData _item;
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        // Arguments follow the AnalysisBatchTable constructor order; a NULL path or date column
        // passes null through.
        final AnalysisBatchTable _tmpAnalysisBatch = new AnalysisBatchTable(_tmpId,
            _cursor.getInt(_cursorIndexOfCloudId),
            _cursor.getLong(_cursorIndexOfCustomerId),
            __converters.toLocalDateTime(_cursor.getString(_cursorIndexOfDate)),
            _cursor.getInt(_cursorIndexOfAnalysisGroup),
            _cursor.getInt(_cursorIndexOfQuestionnaireScore),
            _cursor.getString(_cursorIndexOfFrontImagePath),
            _cursor.getString(_cursorIndexOfLeftImagePath),
            _cursor.getString(_cursorIndexOfRightImagePath));
        ArrayList<AnalysisEntryTable> _tmpAnalysisEntryListCollection_1 = null;
        if (!_cursor.isNull(_cursorIndexOfId)) {
          final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
          _tmpAnalysisEntryListCollection_1 = _collectionAnalysisEntryList.get(_tmpKey_1);
        }
        // A batch with no entries still gets an empty list rather than null.
        if (_tmpAnalysisEntryListCollection_1 == null) {
          _tmpAnalysisEntryListCollection_1 = new ArrayList<AnalysisEntryTable>();
        }
        _item = new AnalysisBatchData();
        _item.setAnalysisBatch(_tmpAnalysisBatch);
        _item.setAnalysisEntryList(_tmpAnalysisEntryListCollection_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Loads the entries whose batchId is a key of _map and appends each one to that key's list; an
  // empty map runs no query.
  private void __fetchRelationshipanalysisEntryTableAscomDratavoCodeDatabaseTablesAnalysisEntryTable(final LongSparseArray<ArrayList<AnalysisEntryTable>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Keys beyond the bind-parameter limit are fetched in further rounds.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<AnalysisEntryTable>> _tmpInnerMap = new LongSparseArray<ArrayList<AnalysisEntryTable>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        // The inner map holds the same list objects as _map, so entries added through it land in
        // the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // Each full chunk is fetched by a recursive call: with a limit of 999 and 1200 keys, one
        // call gets 999 keys and the call after the loop gets 201.
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipanalysisEntryTableAscomDratavoCodeDatabaseTablesAnalysisEntryTable(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<AnalysisEntryTable>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the last, partly filled chunk.
      if(_tmpIndex > 0) {
        __fetchRelationshipanalysisEntryTableAscomDratavoCodeDatabaseTablesAnalysisEntryTable(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`batchId`,`type`,`rawValue`,`level`,`adjustedScore`,`imageFilePath`,`analyzedImagePath`,`maskFilePath`,`cloudAnalysisId` FROM `analysis_entry_table` WHERE `batchId` IN (");
    final int _inputSize = _map.size();
    // One placeholder per key, so three keys give IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in array order, which is ascending because LongSparseArray keeps its keys
    // sorted.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "batchId");
      // Without a batchId column nothing can be matched, so the lists stay as they are.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfBatchId = CursorUtil.getColumnIndex(_cursor, "batchId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      final int _cursorIndexOfRawValue = CursorUtil.getColumnIndex(_cursor, "rawValue");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndex(_cursor, "level");
      final int _cursorIndexOfAdjustedScore = CursorUtil.getColumnIndex(_cursor, "adjustedScore");
      final int _cursorIndexOfImageFilePath = CursorUtil.getColumnIndex(_cursor, "imageFilePath");
      final int _cursorIndexOfAnalyzedImagePath = CursorUtil.getColumnIndex(_cursor, "analyzedImagePath");
      final int _cursorIndexOfMaskFilePath = CursorUtil.getColumnIndex(_cursor, "maskFilePath");
      final int _cursorIndexOfCloudAnalysisId = CursorUtil.getColumnIndex(_cursor, "cloudAnalysisId");
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          // Only keys in _map have a list here; a missing list returns null and the row is passed
          // over.
          ArrayList<AnalysisEntryTable> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            // Entries are added in the order SQLite returns them, since the query has no ORDER BY.
            final AnalysisEntryTable _item_1 = new AnalysisEntryTable(_tmpId,
                _cursor.getLong(_cursorIndexOfBatchId),
                _cursor.getInt(_cursorIndexOfType),
                _cursor.getInt(_cursorIndexOfRawValue),
                _cursor.getInt(_cursorIndexOfLevel),
                _cursor.getInt(_cursorIndexOfAdjustedScore),
                _cursor.getString(_cursorIndexOfImageFilePath),
                _cursor.getString(_cursorIndexOfAnalyzedImagePath),
                _cursor.getString(_cursorIndexOfMaskFilePath),
                _cursor.getInt(_cursorIndexOfCloudAnalysisId));
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Reports that no converter instances need to be supplied; this class creates its own
  // Converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
