/*
 * Stores and loads device rows. bindDevice fills the eight columns for both writes, turning the
 * device type into its id through Converters and the apMode flag into 1 or 0; the update binds the
 * id once more for its WHERE clause. getById reverses both conversions when it builds a
 * DeviceTable from the first row, and yields null when no row has that id. Each write runs in its
 * own transaction.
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

import com.dratavo.code.database.tables.DeviceTable;
import com.dratavo.code.models.DeviceType;

import java.util.Collections;
import java.util.List;

/**
 * Room data-access implementation for device_table. The device type is stored as its id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceDao_Impl implements DeviceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DeviceTable> __insertionAdapterOfDeviceTable;

  // One Converters instance serves both directions. It is created with the DAO and has no fields.
  private final Converters __converters = new Converters();

  private final EntityDeletionOrUpdateAdapter<DeviceTable> __updateAdapterOfDeviceTable;

  public DeviceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceTable = new EntityInsertionAdapter<DeviceTable>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL, so a new device gets a database-assigned id.
        return "INSERT OR ABORT INTO `device_table` (`id`,`deviceType`,`deviceId`,`opticNumber`,`serialNumber`,`bleId`,`ssid`,`apMode`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceTable value) {
        bindDevice(stmt, value);
      }
    };
    this.__updateAdapterOfDeviceTable = new EntityDeletionOrUpdateAdapter<DeviceTable>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `device_table` SET `id` = ?,`deviceType` = ?,`deviceId` = ?,`opticNumber` = ?,`serialNumber` = ?,`bleId` = ?,`ssid` = ?,`apMode` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceTable value) {
        bindDevice(stmt, value);
        // The id is a primitive long, so the WHERE clause always gets a number. An id with no row
        // updates nothing.
        stmt.bindLong(9, value.getId());
      }
    };
  }

  // An instance method rather than a static one because it needs __converters. Placeholders 1 to 8
  // follow the column order of both SQL strings.
  private void bindDevice(SupportSQLiteStatement stmt, DeviceTable value) {
    // On update, the id is written back to itself. On insert, a non-zero id is kept as given, and
    // the insert fails if that row already exists.
    stmt.bindLong(1, value.getId());
    final int _tmp;
    // The device type is bound as the integer from Converters.fromDeviceType, and getById maps
    // that integer back with toDeviceType.
    _tmp = __converters.fromDeviceType(value.getDeviceType());
    stmt.bindLong(2, _tmp);
    // Null strings bind NULL, which device_table's NOT NULL columns reject, so the write aborts.
    if (value.getDeviceId() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getDeviceId());
    }
    if (value.getOpticNumber() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getOpticNumber());
    }
    if (value.getSerialNumber() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getSerialNumber());
    }
    if (value.getBleId() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getBleId());
    }
    if (value.getSsid() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getSsid());
    }
    final int _tmp_1;
    // SQLite has no boolean type, so true is stored as 1 and false as 0.
    _tmp_1 = value.getApMode() ? 1 : 0;
    stmt.bindLong(8, _tmp_1);
  }

  @Override
  public long insert(final DeviceTable device) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // For an entity whose id is 0, the returned value is the id SQLite assigned, not the
      // entity's 0.
      long _result = __insertionAdapterOfDeviceTable.insertAndReturnId(device);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DeviceTable device) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle's count of changed rows is discarded, so updating a device that is not stored is
      // silent.
      __updateAdapterOfDeviceTable.handle(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DeviceTable getById(final long id) {
    final String _sql = "SELECT * FROM device_table WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Throws when called from inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name; a missing one throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfOpticNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "opticNumber");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
      final int _cursorIndexOfBleId = CursorUtil.getColumnIndexOrThrow(_cursor, "bleId");
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfApMode = CursorUtil.getColumnIndexOrThrow(_cursor, "apMode");
      final DeviceTable _result;
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        // id is read as a primitive long because device_table's id column is NOT NULL.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final DeviceType _tmpDeviceType;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDeviceType);
        // What happens with an integer that matches no device type is left to DeviceType.fromId.
        _tmpDeviceType = __converters.toDeviceType(_tmp);
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        final String _tmpOpticNumber;
        if (_cursor.isNull(_cursorIndexOfOpticNumber)) {
          _tmpOpticNumber = null;
        } else {
          _tmpOpticNumber = _cursor.getString(_cursorIndexOfOpticNumber);
        }
        final String _tmpSerialNumber;
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmpSerialNumber = null;
        } else {
          _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        final String _tmpBleId;
        if (_cursor.isNull(_cursorIndexOfBleId)) {
          _tmpBleId = null;
        } else {
          _tmpBleId = _cursor.getString(_cursorIndexOfBleId);
        }
        final String _tmpSsid;
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _tmpSsid = null;
        } else {
          _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        }
        final boolean _tmpApMode;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfApMode);
        // Any non-zero stored value reads as true: for example, 1 gives true and 0 gives false.
        _tmpApMode = _tmp_1 != 0;
        _result = new DeviceTable(_tmpId,_tmpDeviceType,_tmpDeviceId,_tmpOpticNumber,_tmpSerialNumber,_tmpBleId,_tmpSsid,_tmpApMode);
      } else {
        // If no row has this id, the result is null.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list; the Converters instance this DAO uses is created directly in the class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
