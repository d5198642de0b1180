/*
 * Stores and loads AdditionalQuestionTable rows in the SQLite table additional_question_table
 * through Room. The constructor builds one insert adapter, one update adapter and one shared
 * delete statement against the same RoomDatabase, and every later call reuses them. Each write
 * runs inside a transaction that is marked successful only after its statement returns, so an
 * exception skips setTransactionSuccessful and endTransaction rolls the write back. The single
 * read binds a batch id, reads the first matching cursor row and rebuilds it into an entity, or
 * returns null when no row matches.
 */
package com.dratavo.code.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dratavo.code.database.tables.AdditionalQuestionTable;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AdditionalQuestionsDao_Impl implements AdditionalQuestionsDao {
  // Database that owns every transaction, statement and cursor used below; every public method
  // first calls assertNotSuspendingTransaction on it.
  private final RoomDatabase __db;

  // Writes one entity with INSERT OR REPLACE and can report the new row id.
  private final EntityInsertionAdapter<AdditionalQuestionTable> __insertionAdapterOfAdditionalQuestionTable;

  // Rewrites every column of the row that has the entity's id.
  private final EntityDeletionOrUpdateAdapter<AdditionalQuestionTable> __updateAdapterOfAdditionalQuestionTable;

  // Pooled DELETE statement; callers must pair acquire with release.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public AdditionalQuestionsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdditionalQuestionTable = new EntityInsertionAdapter<AdditionalQuestionTable>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL and passes any other id unchanged; OR REPLACE
        // lets an insert that conflicts on a unique key replace the existing row instead of
        // failing.
        return "INSERT OR REPLACE INTO `additional_question_table` (`id`,`batchId`,`ffaAnswerSixPath`,`ffaAnswerSevenPath`,`ffaAnswerEightPath`,`ffaAnswerNinePath`,`ffaAnswerTenPath`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdditionalQuestionTable value) {
        // Parameter positions follow the column list above: 1 is id, 2 is batchId and 3 to 7 are
        // the five paths in order; a null path must be bound with bindNull, not bindString.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getBatchId());
        if (value.getFfaAnswerSixPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFfaAnswerSixPath());
        }
        if (value.getFfaAnswerSevenPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFfaAnswerSevenPath());
        }
        if (value.getFfaAnswerEightPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFfaAnswerEightPath());
        }
        if (value.getFfaAnswerNinePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFfaAnswerNinePath());
        }
        if (value.getFfaAnswerTenPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFfaAnswerTenPath());
        }
      }
    };
    this.__updateAdapterOfAdditionalQuestionTable = new EntityDeletionOrUpdateAdapter<AdditionalQuestionTable>(__db) {
      @Override
      public String createQuery() {
        // The id appears both in SET and in WHERE, so an update never changes a row's id, and an
        // entity whose id matches no row changes nothing.
        return "UPDATE OR REPLACE `additional_question_table` SET `id` = ?,`batchId` = ?,`ffaAnswerSixPath` = ?,`ffaAnswerSevenPath` = ?,`ffaAnswerEightPath` = ?,`ffaAnswerNinePath` = ?,`ffaAnswerTenPath` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdditionalQuestionTable value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getBatchId());
        if (value.getFfaAnswerSixPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFfaAnswerSixPath());
        }
        if (value.getFfaAnswerSevenPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFfaAnswerSevenPath());
        }
        if (value.getFfaAnswerEightPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFfaAnswerEightPath());
        }
        if (value.getFfaAnswerNinePath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFfaAnswerNinePath());
        }
        if (value.getFfaAnswerTenPath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFfaAnswerTenPath());
        }
        // Parameter 8 is the WHERE id and receives the same value as parameter 1.
        stmt.bindLong(8, value.getId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM additional_question_table WHERE id = ?";
        return _query;
      }
    };
  }

  // Returns the row id from insertAndReturnId; for example, an entity with id 0 is written with a
  // NULL id, and the id SQLite stored for it is returned.
  @Override
  public long insert(final AdditionalQuestionTable additionalQuestion) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfAdditionalQuestionTable.insertAndReturnId(additionalQuestion);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The changed-row count from handle is dropped, so callers cannot tell whether any row matched.
  @Override
  public void update(final AdditionalQuestionTable additionalQuestion) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAdditionalQuestionTable.handle(additionalQuestion);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes at most the one row with this id; an id that matches no row is not an error.
  @Override
  public void delete(final long id) {
    __db.assertNotSuspendingTransaction();
    // The statement is taken from the pool before the transaction starts and is returned in the
    // finally block even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // If several rows share the batch id, only the first row the cursor returns is read; with no
  // match the result is null.
  @Override
  public AdditionalQuestionTable getAnswersByBatchId(final int batchId) {
    final String _sql = "SELECT * from additional_question_table WHERE batchId = ?";
    // Pooled query with one argument slot; it is released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, batchId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name, so the column order of SELECT * does not matter; a
      // missing column throws at this point.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBatchId = CursorUtil.getColumnIndexOrThrow(_cursor, "batchId");
      final int _cursorIndexOfFfaAnswerSixPath = CursorUtil.getColumnIndexOrThrow(_cursor, "ffaAnswerSixPath");
      final int _cursorIndexOfFfaAnswerSevenPath = CursorUtil.getColumnIndexOrThrow(_cursor, "ffaAnswerSevenPath");
      final int _cursorIndexOfFfaAnswerEightPath = CursorUtil.getColumnIndexOrThrow(_cursor, "ffaAnswerEightPath");
      final int _cursorIndexOfFfaAnswerNinePath = CursorUtil.getColumnIndexOrThrow(_cursor, "ffaAnswerNinePath");
      final int _cursorIndexOfFfaAnswerTenPath = CursorUtil.getColumnIndexOrThrow(_cursor, "ffaAnswerTenPath");
      final AdditionalQuestionTable _result;
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpBatchId;
        // batchId is read as an int although it was bound as a long, matching the int parameter of
        // this method.
        _tmpBatchId = _cursor.getInt(_cursorIndexOfBatchId);
        final String _tmpFfaAnswerSixPath;
        // Nullable path columns are checked with isNull so that a stored NULL becomes a Java null
        // rather than a string.
        if (_cursor.isNull(_cursorIndexOfFfaAnswerSixPath)) {
          _tmpFfaAnswerSixPath = null;
        } else {
          _tmpFfaAnswerSixPath = _cursor.getString(_cursorIndexOfFfaAnswerSixPath);
        }
        final String _tmpFfaAnswerSevenPath;
        if (_cursor.isNull(_cursorIndexOfFfaAnswerSevenPath)) {
          _tmpFfaAnswerSevenPath = null;
        } else {
          _tmpFfaAnswerSevenPath = _cursor.getString(_cursorIndexOfFfaAnswerSevenPath);
        }
        final String _tmpFfaAnswerEightPath;
        if (_cursor.isNull(_cursorIndexOfFfaAnswerEightPath)) {
          _tmpFfaAnswerEightPath = null;
        } else {
          _tmpFfaAnswerEightPath = _cursor.getString(_cursorIndexOfFfaAnswerEightPath);
        }
        final String _tmpFfaAnswerNinePath;
        if (_cursor.isNull(_cursorIndexOfFfaAnswerNinePath)) {
          _tmpFfaAnswerNinePath = null;
        } else {
          _tmpFfaAnswerNinePath = _cursor.getString(_cursorIndexOfFfaAnswerNinePath);
        }
        final String _tmpFfaAnswerTenPath;
        if (_cursor.isNull(_cursorIndexOfFfaAnswerTenPath)) {
          _tmpFfaAnswerTenPath = null;
        } else {
          _tmpFfaAnswerTenPath = _cursor.getString(_cursorIndexOfFfaAnswerTenPath);
        }
        _result = new AdditionalQuestionTable(_tmpId,_tmpBatchId,_tmpFfaAnswerSixPath,_tmpFfaAnswerSevenPath,_tmpFfaAnswerEightPath,_tmpFfaAnswerNinePath,_tmpFfaAnswerTenPath);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to its pool on every path, including when the
      // result is null.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, since no column of this table needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
