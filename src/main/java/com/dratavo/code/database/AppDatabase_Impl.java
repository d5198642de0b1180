/*
 * Builds the SQLite open helper for the database and supplies the five DAO implementations. On
 * first creation the delegate runs the table DDL and records the schema identity hash. On each
 * open it sets the connection, enables foreign keys and starts the invalidation tracker, which
 * watches the five tables so that observers hear of writes. Each DAO is created lazily, once, and
 * is handed this database object, so they share its connections and transactions. clearAllTables
 * empties every table in one transaction and then compacts the file.
 */
package com.dratavo.code.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;

import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database implementation: creates the five tables of version 1 and hands out one DAO of
 * each kind.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field stays null until its getter first runs. volatile lets the unlocked null check
  // in the getter see a DAO that another thread built.
  private volatile CustomerDao _customerDao;

  private volatile DeviceDao _deviceDao;

  private volatile AnalysisBatchDao _analysisBatchDao;

  private volatile AnalysisEntryDao _analysisEntryDao;

  private volatile AdditionalQuestionsDao _additionalQuestionsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries schema version 1, which RoomOpenHelper uses when it decides whether to
    // create the file, migrate it or rebuild it.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column except id is NOT NULL, so each string a DAO binds must be non-null for the
        // write to succeed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `customer_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `telephone` TEXT NOT NULL, `birthDate` TEXT NOT NULL, `email` TEXT NOT NULL, `gender` INTEGER NOT NULL, `ethnicity` INTEGER NOT NULL, `skinColor` INTEGER NOT NULL, `address` TEXT NOT NULL, `city` TEXT NOT NULL, `country` TEXT NOT NULL, `notes` TEXT NOT NULL, `age` INTEGER NOT NULL, `cloudId` INTEGER NOT NULL, `crmId` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceType` INTEGER NOT NULL, `deviceId` TEXT NOT NULL, `opticNumber` TEXT NOT NULL, `serialNumber` TEXT NOT NULL, `bleId` TEXT NOT NULL, `ssid` TEXT NOT NULL, `apMode` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `analysis_batch_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `cloudId` INTEGER NOT NULL, `customerId` INTEGER NOT NULL, `date` TEXT NOT NULL, `analysisGroup` INTEGER NOT NULL, `questionnaireScore` INTEGER NOT NULL, `frontImagePath` TEXT NOT NULL, `leftImagePath` TEXT NOT NULL, `rightImagePath` TEXT NOT NULL)");
        // Through this foreign key, an entry insert fails when its batchId names no row in
        // analysis_batch_table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `analysis_entry_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `batchId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `rawValue` INTEGER NOT NULL, `level` INTEGER NOT NULL, `adjustedScore` INTEGER NOT NULL, `imageFilePath` TEXT NOT NULL, `analyzedImagePath` TEXT NOT NULL, `maskFilePath` TEXT NOT NULL, `cloudAnalysisId` INTEGER NOT NULL, FOREIGN KEY(`batchId`) REFERENCES `analysis_batch_table`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes batchId so that lookups and cascade deletes by batch need not scan the whole
        // entry table.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_analysis_entry_table_batchId` ON `analysis_entry_table` (`batchId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `additional_question_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `batchId` INTEGER NOT NULL, `ffaAnswerSixPath` TEXT NOT NULL, `ffaAnswerSevenPath` TEXT NOT NULL, `ffaAnswerEightPath` TEXT NOT NULL, `ffaAnswerNinePath` TEXT NOT NULL, `ffaAnswerTenPath` TEXT NOT NULL)");
        // room_master_table keeps the schema identity hash. On open, RoomOpenHelper checks it
        // against the hash passed below and rejects a file whose stored hash differs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b0c7e4d2f6a41c39a0e8d17c2b3f961')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called when a destructive migration rebuilds the schema. The drops run first, then the
        // registered callbacks are told, and after that createAllTables makes the tables again.
        _db.execSQL("DROP TABLE IF EXISTS `customer_table`");
        _db.execSQL("DROP TABLE IF EXISTS `device_table`");
        _db.execSQL("DROP TABLE IF EXISTS `analysis_batch_table`");
        _db.execSQL("DROP TABLE IF EXISTS `analysis_entry_table`");
        _db.execSQL("DROP TABLE IF EXISTS `additional_question_table`");
        // mCallbacks is null when no callback was added to the builder.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables on a fresh file, so callbacks see the finished tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Records the opened connection, then enables foreign keys. SQLite leaves foreign keys off
        // by default on each connection, so this must run on every open.
        mDatabase = _db;
        // Deleting a batch deletes its entries.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares invalidation tracking on this connection so that later writes to the watched
        // tables reach observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops Room's FTS sync triggers, if there are any, before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "5b0c7e4d2f6a41c39a0e8d17c2b3f961", "9e3a1f0b6c2d47e58a4f0c1b7d29e635");
    // The helper gets its file name from the builder configuration and this callback, so creation,
    // upgrade and open all go through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the actual helper; Room's default is the framework
    // SQLite helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow or view tables, so both maps are empty and the tracker watches only the
    // five named tables. A new entity must be added to this list for its changes to be observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "customer_table","device_table","analysis_batch_table","analysis_entry_table","additional_question_table");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      // Deferring moves the foreign-key checks to commit, so no DELETE fails midway because of the
      // order of the statements; by commit every table is empty.
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Removes every row but keeps the tables. AUTOINCREMENT counters in sqlite_sequence are left
      // alone, so new ids continue after the old highest ones.
      _db.execSQL("DELETE FROM `customer_table`");
      _db.execSQL("DELETE FROM `device_table`");
      _db.execSQL("DELETE FROM `analysis_batch_table`");
      _db.execSQL("DELETE FROM `analysis_entry_table`");
      _db.execSQL("DELETE FROM `additional_question_table`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran, so an exception in any DELETE
      // rolls back all five.
      super.endTransaction();
      // Turns foreign keys back on for older devices, whether or not the deletes succeeded.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full checkpoint copies the write-ahead log into the main database file so that VACUUM
      // can then rebuild it without the deleted pages.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while one is still open on this
      // connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports.
    // CustomerDao_Impl, DeviceDao_Impl and AnalysisEntryDao_Impl each report none.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CustomerDao.class, CustomerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DeviceDao.class, DeviceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AnalysisBatchDao.class, AnalysisBatchDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AnalysisEntryDao.class, AnalysisEntryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AdditionalQuestionsDao.class, AdditionalQuestionsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public CustomerDao customerDao() {
    // Double-checked creation: the volatile read skips the lock once the DAO exists, and the
    // second check under the lock stops two threads from each building one.
    if (_customerDao != null) {
      return _customerDao;
    } else {
      synchronized(this) {
        if(_customerDao == null) {
          _customerDao = new CustomerDao_Impl(this);
        }
        return _customerDao;
      }
    }
  }

  @Override
  public DeviceDao deviceDao() {
    // Same lazy, once-only creation as customerDao; every getter locks on this database object.
    if (_deviceDao != null) {
      return _deviceDao;
    } else {
      synchronized(this) {
        if(_deviceDao == null) {
          _deviceDao = new DeviceDao_Impl(this);
        }
        return _deviceDao;
      }
    }
  }

  @Override
  public AnalysisBatchDao analysisBatchDao() {
    if (_analysisBatchDao != null) {
      return _analysisBatchDao;
    } else {
      synchronized(this) {
        if(_analysisBatchDao == null) {
          _analysisBatchDao = new AnalysisBatchDao_Impl(this);
        }
        return _analysisBatchDao;
      }
    }
  }

  @Override
  public AnalysisEntryDao analysisEntryDao() {
    if (_analysisEntryDao != null) {
      return _analysisEntryDao;
    } else {
      synchronized(this) {
        if(_analysisEntryDao == null) {
          _analysisEntryDao = new AnalysisEntryDao_Impl(this);
        }
        return _analysisEntryDao;
      }
    }
  }

  @Override
  public AdditionalQuestionsDao additionalQuestionsDao() {
    if (_additionalQuestionsDao != null) {
      return _additionalQuestionsDao;
    } else {
      synchronized(this) {
        if(_additionalQuestionsDao == null) {
          _additionalQuestionsDao = new AdditionalQuestionsDao_Impl(this);
        }
        return _additionalQuestionsDao;
      }
    }
  }
}
