/*
 * Checks AnalysisBatchData.compute on batches built in memory, without database rows. batch() sets
 * the group and questionnaire score, adds one entry per pair in the given order, and computes. The
 * expected numbers are worked from each test's scores: overall is (100 minus the truncated mean of
 * the category scores) times 0.8 plus 0.2 times the questionnaire, truncated. For CMA and CNDP,
 * each category blends 0.4 of the face reading with 0.6 of the device one. The last test checks
 * single entries' health bands and their bar and radar values.
 */
package com.dratavo.code.analysisresult

import com.dratavo.code.AppTest
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.database.tables.AnalysisBatchTable
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.models.AnalysisGroup
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.DiagnosisType.*
import com.dratavo.code.models.SkinHealthForSebum
import com.dratavo.code.models.SkinHealthStartsExcellent
import com.dratavo.code.models.SkinHealthStartsVeryPoor
import org.junit.Assert.assertEquals
import org.junit.Test

/** The score rules the result screen rests on: AnalysisBatchData.compute and the health scales. */
class AnalysisBatchDataTest : AppTest() {

    /**
     * A type may repeat; the first test relies on the later pair counting.
     */
    private fun batch(group: AnalysisGroup, questionnaire: Int, vararg scores: Pair<DiagnosisType, Int>) =
        AnalysisBatchData().apply {
            analysisBatch = AnalysisBatchTable(analysisGroup = group.id, questionnaireScore = questionnaire)
            analysisEntryList = scores.map { (type, score) -> AnalysisEntryTable(type = type.id, level = score) }
            compute()
        }

    private fun List<AnalysisEntryTable>.types() = map { it.diagnosisType }

    @Test
    fun ffaScoresAverageTheFaceAndTheQuestionnaire() {
        // the latest entry of a type counts; (100 - 45) * 0.8 + 80 * 0.2 = 60
        val data = batch(AnalysisGroup.FFA, 80, FFA_PORE to 90, FFA_SPOT to 60, FFA_DARK_CIRCLE to 50, FFA_WRINKLE to 40, FFA_PORE to 30)
        assertEquals(60, data.overallScore)
        // The computed list comes back in the order pores, wrinkles, dark circles, spots, not in
        // the order the pairs were given.
        assertEquals(listOf(FFA_PORE, FFA_WRINKLE, FFA_DARK_CIRCLE, FFA_SPOT), data.computedAnalysisEntryList.types())
        // FFA has no sebum, so the list without sebum equals the full one.
        assertEquals(data.computedAnalysisEntryList, data.computedNoSebumAnalysisEntryList)
        assertEquals(30, data.poreFFA.adjustedScore)
        // With no entries the overall score is 0, not the questionnaire's share of 16.
        assertEquals(0, batch(AnalysisGroup.FFA, 80).overallScore)
    }

    @Test
    fun cmaBlendsFortyPercentFaceWithSixtyPercentDevice() {
        // The seven categories counted are pore 59, wrinkle 62, hydration 50, sebum 35, impurity
        // 15, dark circles 20 and spots 25, which sum to 266; poreCMA and wrinkleCMA are shown but
        // not counted.
        val data = batch(AnalysisGroup.CMA, 10,
            FFA_PORE to 50, FFA_WRINKLE to 50, FFA_DARK_CIRCLE to 20, FFA_SPOT to 25,
            CMA_PORE_T to 60, CMA_PORE_U to 71, CMA_WRINKLE_LEFT_VSL to 70, CMA_WRINKLE_RIGHT_VSL to 10,
            CMA_HYDRATION_T to 40, CMA_HYDRATION_U to 61, CMA_SEBUM_T to 30, CMA_SEBUM_U to 41,
            CMA_IMPURITY_T to 10, CMA_IMPURITY_U to 20)
        // pore 0.4 * 50 + 0.6 * (131 / 2); wrinkle takes the left VSL reading only
        assertEquals(listOf(59, 62, 65, 70, 50, 35, 15), listOf(data.pore, data.wrinkle, data.poreCMA, data.wrinkleCMA,
            data.hydration, data.sebum, data.impurity).map { it.adjustedScore })
        // Sebum is (30 + 41) / 2 = 35 after truncation, which falls in the moderate band.
        assertEquals(SkinHealthForSebum.MODERATE, data.sebum.skinHealth)
        // (100 - 266 / 7) * 0.8 + 10 * 0.2
        assertEquals(51, data.overallScore)
        // The list is ordered by rising score, 15, 20, 25 and 35, then pore and wrinkle, each
        // represented by its T-zone or left-VSL entry; hydration is not among them.
        assertEquals(listOf(CMA_IMPURITY_T, FFA_DARK_CIRCLE, FFA_SPOT, CMA_SEBUM_T, CMA_PORE_T, CMA_WRINKLE_LEFT_VSL),
            data.computedAnalysisEntryList.types())
        // The same list with only the sebum entry removed.
        assertEquals(data.computedAnalysisEntryList - data.sebum, data.computedNoSebumAnalysisEntryList)
        // the stored entries keep their own scores, so computing again gives the same
        assertEquals(60, data.analysisEntryList.first { it.diagnosisType == CMA_PORE_T }.adjustedScore)
        data.compute()
        // Computing a second time gives the same 59 and 51.
        assertEquals(listOf(59, 51), listOf(data.pore.adjustedScore, data.overallScore))
    }

    @Test
    fun cndpAddsSpotsAndSensitivityFromTheUZone() {
        val data = batch(AnalysisGroup.CNDP, 0,
            FFA_PORE to 50, FFA_WRINKLE to 40, FFA_DARK_CIRCLE to 20, FFA_SPOT to 10,
            CNDP_PORE_T to 60, CNDP_PORE_U to 71, CNDP_WRINKLE_LEFT_VSL to 30, CNDP_WRINKLE_RIGHT_VSL to 50,
            CNDP_SPOT_T to 20, CNDP_SPOT_U to 41, CNDP_HYDRATION_T to 40, CNDP_HYDRATION_U to 60,
            CNDP_SEBUM_T to 30, CNDP_SEBUM_U to 50, CNDP_IMPURITY_T to 10, CNDP_IMPURITY_U to 20,
            CNDP_SENSITIVITY_REDNESS_T to 90, CNDP_SENSITIVITY_REDNESS_U to 70)
        // Spot is 0.4 × 10 + 0.6 × 30 = 22, where 30 is (20 + 41) / 2 truncated; wrinkle stays at
        // 40, and sensitivity takes the U reading 70, not the T reading 90.
        assertEquals(listOf(59, 40, 22, 40, 30, 70), listOf(data.pore, data.wrinkle, data.spot, data.wrinkleCNDP,
            data.spotCNDP, data.sensitivity).map { it.adjustedScore })
        // (100 - 316 / 8) * 0.8
        assertEquals(48, data.overallScore)
        // The eight categories sum to 316 (pore 59, wrinkle 40, spot 22, hydration 50, sebum 40,
        // impurity 15, dark circles 20, sensitivity 70); 316 / 8 truncates to 39, and 61 × 0.8 =
        // 48.8 gives 48.
        assertEquals(listOf(CNDP_IMPURITY_T, FFA_DARK_CIRCLE, CNDP_SPOT_T, CNDP_WRINKLE_LEFT_VSL, CNDP_SEBUM_T, CNDP_PORE_T,
            CNDP_SENSITIVITY_REDNESS_U), data.computedAnalysisEntryList.types())
    }

    @Test
    fun healthScalesBandScoresForBarsAndRadar() {
        fun entry(type: DiagnosisType, score: Int) = AnalysisEntryTable(type = type.id, level = score)
        // most types: low is healthy; bars grow with health, the radar with the need for care
        assertEquals(listOf(SkinHealthStartsExcellent.EXCELLENT, SkinHealthStartsExcellent.GOOD, SkinHealthStartsExcellent.POOR),
            listOf(20, 21, 51).map { entry(FFA_PORE, it).skinHealth })
        // A pore score of 25 gives a bar of 100 − 25 = 75 and a radar value of 25.
        assertEquals(listOf(75, 25), entry(FFA_PORE, 25).let { listOf(it.progressBarValue, it.radarChartValue) })
        // hydration: high is healthy
        assertEquals(SkinHealthStartsVeryPoor.EXCELLENT, entry(CMA_HYDRATION_T, 85).skinHealth)
        // Hydration 85 shows as an 85 bar and a radar value of 15, the reverse of pores.
        assertEquals(listOf(85, 15), entry(CMA_HYDRATION_T, 85).let { listOf(it.progressBarValue, it.radarChartValue) })
        // sebum: the middle is healthy, both ends need care
        assertEquals(listOf(true, false, true), listOf(20, 40, 81).map { entry(CMA_SEBUM_T, it).skinHealth.isCareNeeded })
        // A radar value of 80 at 10 and 20 at 60: the further from the healthy middle, the higher
        // it goes.
        assertEquals(listOf(80, 20), listOf(10, 60).map { entry(CMA_SEBUM_T, it).radarChartValue })
    }
}
