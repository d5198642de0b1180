/*
 * Holds one lazily built Room database for the whole process and exposes a DAO for each of the
 * five tables. Converters supplies column forms for the types SQLite cannot store directly.
 */
package com.dratavo.code.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.dratavo.code.DratavoApplication
import com.dratavo.code.database.tables.AdditionalQuestionTable
import com.dratavo.code.database.tables.AnalysisBatchTable
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.models.Constants

/**
 * The app's database. Its callers query on whatever thread they run on, the main thread included.
 */
@Database(
    entities = [CustomerTable::class, DeviceTable::class, AnalysisBatchTable::class, AnalysisEntryTable::class, AdditionalQuestionTable::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun customerDao(): CustomerDao

    abstract fun deviceDao(): DeviceDao

    abstract fun analysisBatchDao(): AnalysisBatchDao

    abstract fun analysisEntryDao(): AnalysisEntryDao

    abstract fun additionalQuestionsDao(): AdditionalQuestionsDao

    companion object {
        /**
         * Shared by every caller; it is read and written only inside the synchronized getInstance.
         */
        private var instance: AppDatabase? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): AppDatabase? {
            if (instance == null) {
                // Built on the first call only, from the application context, so later calls get
                // the same object. With destructive fallback, a version change that has no
                // migration drops and recreates the tables, and their rows are lost.
                instance = Room.databaseBuilder(DratavoApplication.appContext(), AppDatabase::class.java, Constants.DATABASE_NAME)
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return instance
        }
    }
}
