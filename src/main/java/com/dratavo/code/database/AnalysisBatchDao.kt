package com.dratavo.code.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.database.tables.AnalysisBatchTable

@Dao
interface AnalysisBatchDao {
    @Insert
    fun insert(analysisBatch: AnalysisBatchTable): Long

    @Update
    fun update(analysisBatch: AnalysisBatchTable)

    // Newest first
    @Transaction
    @Query("SELECT * FROM analysis_batch_table WHERE customerId = :customerId ORDER BY date DESC")
    fun getByCustomerId(customerId: Long): LiveData<List<AnalysisBatchData>>

    @Transaction
    @Query("SELECT * FROM analysis_batch_table WHERE id = :batchId")
    fun getByBatchId(batchId: Long): AnalysisBatchData?

    @Transaction
    @Query("SELECT * FROM analysis_batch_table WHERE id = :batchId")
    fun getLiveDataByBatchId(batchId: Long): LiveData<AnalysisBatchData>

    // A batch that never got a cloud batch id was cancelled or failed before its analysis; its
    // entries go with it.
    @Query("DELETE FROM analysis_batch_table WHERE cloudId = -1")
    fun deleteAllCancelledAndNoCloudBatchAnalyses()
}
