/*
 * Room table row linking five answer file paths to a batch; batchId defaults to -1 and each path
 * to an empty string.
 */
package com.dratavo.code.database.tables

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "additional_question_table")
class AdditionalQuestionTable(
    @PrimaryKey(autoGenerate = true) val id : Long = 0,
    val batchId : Int = -1,
    val ffaAnswerSixPath : String = "",
    val ffaAnswerSevenPath : String = "",
    val ffaAnswerEightPath : String = "",
    val ffaAnswerNinePath : String = "",
    val ffaAnswerTenPath : String = ""
)
