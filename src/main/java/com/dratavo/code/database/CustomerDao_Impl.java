/*
 * Writes and reads customer rows. Insert and update each build their SQL once in an adapter and
 * share bindCustomer for the sixteen column values; the update adds the id again for its WHERE
 * clause. Each write runs in its own transaction. Both lookups bind one argument to a pooled query
 * and pass it to querySingle, which maps the first cursor row to a CustomerTable or yields null.
 */
package com.dratavo.code.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dratavo.code.database.tables.CustomerTable;

import java.util.Collections;
import java.util.List;

/**
 * Room data-access implementation for customer_table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CustomerDao_Impl implements CustomerDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CustomerTable> __insertionAdapterOfCustomerTable;

  private final EntityDeletionOrUpdateAdapter<CustomerTable> __updateAdapterOfCustomerTable;

  public CustomerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCustomerTable = new EntityInsertionAdapter<CustomerTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `customer_table` (`id`,`firstName`,`lastName`,`telephone`,`birthDate`,`email`,`gender`,`ethnicity`,`skinColor`,`address`,`city`,`country`,`notes`,`age`,`cloudId`,`crmId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomerTable value) {
        bindCustomer(stmt, value);
      }
    };
    // The update writes every column, id included, and finds the row by the id bound at position
    // 17. A constraint failure aborts the statement, and nothing is written.
    this.__updateAdapterOfCustomerTable = new EntityDeletionOrUpdateAdapter<CustomerTable>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `customer_table` SET `id` = ?,`firstName` = ?,`lastName` = ?,`telephone` = ?,`birthDate` = ?,`email` = ?,`gender` = ?,`ethnicity` = ?,`skinColor` = ?,`address` = ?,`city` = ?,`country` = ?,`notes` = ?,`age` = ?,`cloudId` = ?,`crmId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomerTable value) {
        bindCustomer(stmt, value);
        // With a null id, the WHERE clause compares against NULL and matches no row, so the update
        // changes nothing and raises no error.
        if (value.getId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getId());
        }
      }
    };
  }

  // Binds NULL in place of a null string, since the framework statement's bindString rejects null.
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // Fills placeholders 1 to 16 in the column order that both SQL strings list. Moving a column in
  // one place but not the other shifts every value after it.
  private static void bindCustomer(SupportSQLiteStatement stmt, CustomerTable value) {
    // A null id binds NULL, so on insert SQLite assigns the next AUTOINCREMENT id, which insert
    // returns.
    if (value.getId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindLong(1, value.getId());
    }
    // A null string binds NULL, which the NOT NULL columns of customer_table reject, so the whole
    // write aborts.
    bindString(stmt, 2, value.getFirstName());
    bindString(stmt, 3, value.getLastName());
    bindString(stmt, 4, value.getTelephone());
    bindString(stmt, 5, value.getBirthDate());
    bindString(stmt, 6, value.getEmail());
    // gender, ethnicity and skinColor are stored as raw integers; nothing here checks their range.
    stmt.bindLong(7, value.getGender());
    stmt.bindLong(8, value.getEthnicity());
    stmt.bindLong(9, value.getSkinColor());
    bindString(stmt, 10, value.getAddress());
    bindString(stmt, 11, value.getCity());
    bindString(stmt, 12, value.getCountry());
    bindString(stmt, 13, value.getNotes());
    stmt.bindLong(14, value.getAge());
    stmt.bindLong(15, value.getCloudId());
    stmt.bindLong(16, value.getCrmId());
  }

  // Returns the row id SQLite assigned, or the given id. If the insert throws, the transaction is
  // never marked successful and endTransaction rolls it back.
  @Override
  public long insert(final CustomerTable customer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfCustomerTable.insertAndReturnId(customer);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final CustomerTable customer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the count of changed rows, which update discards, so updating an id that
      // has no row is silent.
      __updateAdapterOfCustomerTable.handle(customer);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CustomerTable getCustomerById(final long loggedInCustomerId) {
    // Example: getCustomerById(7) binds 7 to the single placeholder and returns that row, or null
    // if no customer has id 7.
    final String _sql = "SELECT * FROM customer_table WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, loggedInCustomerId);
    return querySingle(_statement);
  }

  @Override
  public CustomerTable getCustomerByEmail(final String email) {
    // No unique constraint covers email in customer_table, so several rows may match. querySingle
    // keeps only the first row the cursor returns, in an order the SQL does not fix.
    final String _sql = "SELECT * FROM customer_table WHERE email = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null email binds NULL, and email = NULL is never true in SQL, so the lookup yields null.
    if (email == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, email);
    }
    return querySingle(_statement);
  }

  private static String getString(Cursor cursor, int index) {
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  // The first matching row, or null
  private CustomerTable querySingle(final RoomSQLiteQuery _statement) {
    // Throws when called from inside a suspending Room transaction, as the writes do.
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name rather than by position, so SELECT * may return them in any
      // order; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
      final int _cursorIndexOfTelephone = CursorUtil.getColumnIndexOrThrow(_cursor, "telephone");
      final int _cursorIndexOfBirthDate = CursorUtil.getColumnIndexOrThrow(_cursor, "birthDate");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfEthnicity = CursorUtil.getColumnIndexOrThrow(_cursor, "ethnicity");
      final int _cursorIndexOfSkinColor = CursorUtil.getColumnIndexOrThrow(_cursor, "skinColor");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "notes");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloudId");
      final int _cursorIndexOfCrmId = CursorUtil.getColumnIndexOrThrow(_cursor, "crmId");
      final CustomerTable _result;
      // moveToFirst is false for an empty result, which gives null; rows after the first are never
      // read.
      if(_cursor.moveToFirst()) {
        final Long _tmpId;
        // id is read as a nullable Long to match the entity's nullable id.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result = new CustomerTable(_tmpId,
            getString(_cursor, _cursorIndexOfFirstName),
            getString(_cursor, _cursorIndexOfLastName),
            getString(_cursor, _cursorIndexOfTelephone),
            getString(_cursor, _cursorIndexOfBirthDate),
            getString(_cursor, _cursorIndexOfEmail),
            _cursor.getInt(_cursorIndexOfGender),
            _cursor.getInt(_cursorIndexOfEthnicity),
            _cursor.getInt(_cursorIndexOfSkinColor),
            getString(_cursor, _cursorIndexOfAddress),
            getString(_cursor, _cursorIndexOfCity),
            getString(_cursor, _cursorIndexOfCountry),
            getString(_cursor, _cursorIndexOfNotes),
            _cursor.getInt(_cursorIndexOfAge),
            _cursor.getInt(_cursorIndexOfCloudId),
            _cursor.getInt(_cursorIndexOfCrmId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released back to Room's pool on every path,
      // including an exception while mapping.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
