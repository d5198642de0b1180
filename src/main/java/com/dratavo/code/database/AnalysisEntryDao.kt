/*
 * Declares the one insert operation for analysis entries, returning the new row id.
 */
package com.dratavo.code.database

import androidx.room.Dao
import androidx.room.Insert
import com.dratavo.code.database.tables.AnalysisEntryTable

@Dao
interface AnalysisEntryDao {
    @Insert
    fun insert(analysisEntry: AnalysisEntryTable): Long
}
