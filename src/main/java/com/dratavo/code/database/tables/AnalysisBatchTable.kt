/*
 * Room table row for one analysis batch, holding its customer, time, group, questionnaire score
 * and three image paths, with a check for an assigned cloud id.
 */
package com.dratavo.code.database.tables

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.threeten.bp.LocalDateTime

/**
 * A null id lets Room generate the key on insert.
 */
@Entity(tableName = "analysis_batch_table")
data class AnalysisBatchTable(
    @PrimaryKey(autoGenerate = true) var id: Long? = null,
    var cloudId : Int = -1,
    var customerId : Long = 0,
    var date : LocalDateTime = LocalDateTime.now(),
    var analysisGroup : Int = -1,

    var questionnaireScore : Int = 0,

    var frontImagePath : String = "",
    var leftImagePath : String = "",
    var rightImagePath : String = ""

)
{
    // -1 marks a batch that has not been assigned a cloud id
    fun hasCloudId() : Boolean
    {
        return cloudId != -1;
    }
}
