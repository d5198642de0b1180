/*
 * Room DAO for additional_question_table: insert and update replace on conflict, delete removes a
 * row by id, and the batch query returns one row or null.
 */
package com.dratavo.code.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dratavo.code.database.tables.AdditionalQuestionTable

@Dao
interface AdditionalQuestionsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(additionalQuestion: AdditionalQuestionTable): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(additionalQuestion: AdditionalQuestionTable)

    @Query("DELETE FROM additional_question_table WHERE id = :id")
    fun delete(id: Long)

    /**
     * Returns null when no row has this batch id; if several do, only the first row read comes
     * back.
     */
    @Query("SELECT * from additional_question_table WHERE batchId = :batchId")
    fun getAnswersByBatchId(batchId: Int): AdditionalQuestionTable?
}
