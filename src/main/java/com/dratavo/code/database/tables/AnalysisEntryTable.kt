package com.dratavo.code.database.tables

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.SkinHealth
import com.dratavo.code.models.SkinHealthForSebum
import com.dratavo.code.models.SkinHealthStartsExcellent
import com.dratavo.code.models.SkinHealthStartsVeryPoor

/**
 * One analysis result of a batch. type is a DiagnosisType id; adjustedScore (0..100, the cloud's
 * level unless given) is the score shown. Deleting the batch deletes its entries.
 */
@Entity(
    tableName = "analysis_entry_table",
    foreignKeys = [ForeignKey(entity = AnalysisBatchTable::class, parentColumns = ["id"], childColumns = ["batchId"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("batchId")]
)
data class AnalysisEntryTable(
    @PrimaryKey(autoGenerate = true) var id: Long? = null,
    var batchId: Long = 0,
    var type: Int = DiagnosisType.NONE.id,
    var rawValue: Int = 0,
    var level: Int = 0,
    var adjustedScore: Int = level,
    var imageFilePath: String = "",
    var analyzedImagePath: String = "",
    var maskFilePath: String = "",
    var cloudAnalysisId: Int = -1
) {
    val diagnosisType: DiagnosisType
        get() = DiagnosisType.fromId(type)

    val analysisType: AnalysisType
        get() = diagnosisType.analysisType

    val originalImagePath: String
        get() = imageFilePath

    // Sebum is best in the middle, hydration best when high, everything else best when low.
    val skinHealth: SkinHealth
        get() = when (analysisType) {
            AnalysisType.SEBUM -> SkinHealthForSebum.fromInt(adjustedScore)
            AnalysisType.HYDRATION -> SkinHealthStartsVeryPoor.fromInt(adjustedScore)
            else -> SkinHealthStartsExcellent.fromInt(adjustedScore)
        }

    val progressBarValue: Int
        get() = skinHealth.getProgressBarValue(adjustedScore)

    val radarChartValue: Int
        get() = skinHealth.getRadarChartValue(adjustedScore)
}
