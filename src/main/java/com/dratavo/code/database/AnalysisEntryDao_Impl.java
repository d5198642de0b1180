/*
 * Inserts analysis entries into analysis_entry_table. The constructor prepares an insertion
 * adapter that holds the SQL and a binder mapping each entity field to its placeholder. insert
 * then runs that adapter inside its own transaction and returns the new row id.
 */
package com.dratavo.code.database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dratavo.code.database.tables.AnalysisEntryTable;

import java.util.Collections;
import java.util.List;

/**
 * Room data-access implementation for analysis_entry_table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AnalysisEntryDao_Impl implements AnalysisEntryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AnalysisEntryTable> __insertionAdapterOfAnalysisEntryTable;

  public AnalysisEntryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter compiles createQuery once and calls bind for each entity. Placeholder n in the
    // SQL must match position n in bind, so a column added to one needs the same place in the
    // other.
    this.__insertionAdapterOfAnalysisEntryTable = new EntityInsertionAdapter<AnalysisEntryTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `analysis_entry_table` (`id`,`batchId`,`type`,`rawValue`,`level`,`adjustedScore`,`imageFilePath`,`analyzedImagePath`,`maskFilePath`,`cloudAnalysisId`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnalysisEntryTable value) {
        // A null id binds NULL, which SQLite turns into a fresh AUTOINCREMENT id. A set id that
        // already exists makes INSERT OR ABORT fail with a constraint error.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // batchId must name an existing analysis_batch_table row, because onOpen turns foreign
        // keys on; otherwise the insert is rejected.
        stmt.bindLong(2, value.getBatchId());
        stmt.bindLong(3, value.getType());
        stmt.bindLong(4, value.getRawValue());
        stmt.bindLong(5, value.getLevel());
        stmt.bindLong(6, value.getAdjustedScore());
        if (value.getImageFilePath() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImageFilePath());
        }
        if (value.getAnalyzedImagePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAnalyzedImagePath());
        }
        if (value.getMaskFilePath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMaskFilePath());
        }
        stmt.bindLong(10, value.getCloudAnalysisId());
      }
    };
  }

  @Override
  public long insert(final AnalysisEntryTable analysisEntry) {
    // Throws when called from inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAnalysisEntryTable.insertAndReturnId(analysisEntry);
      // The transaction is marked successful only after the insert returns. If insertAndReturnId
      // throws, endTransaction rolls back and the exception reaches the caller.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // No type converter is needed, as every column here is bound as a plain long or string.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
