/*
 * Gathers one stored analysis batch with its entries and turns the raw per-diagnosis entries into
 * the scores and image paths the rest of the app reads. Room fills analysisBatch and
 * analysisEntryList. compute() then picks the latest entry of each diagnosis type, blends the FFA
 * scores with the CMA or CNDP readings according to the batch's analysis group, and stores the
 * results in the privately set entry fields. From those fields it derives overallScore and the
 * sorted computed lists, so these hold their defaults until compute() has run on a loaded list.
 * The image-list getters and isAnalysisComplete read the raw entry list directly and do not depend
 * on compute().
 */
package com.dratavo.code.database.relations

import androidx.room.Embedded
import androidx.room.Relation
import com.dratavo.code.database.tables.AnalysisBatchTable
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.models.AnalysisGroup
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.DiagnosisType
import timber.log.Timber

/**
 * Only the two annotated properties come from the database; every other property is either derived
 * on read or set by compute() from those two.
 */
class AnalysisBatchData {
    /**
     * The batch row's columns are mapped straight onto this object, including the id that the
     * relation below joins on.
     */
    @Embedded
    var analysisBatch: AnalysisBatchTable = AnalysisBatchTable()
    /**
     * Room loads every AnalysisEntryTable whose batchId equals the batch's id. The list may hold
     * several entries of one diagnosis type; nothing here removes duplicates, and every lookup
     * below scans it in full.
     */
    @Relation(parentColumn = "id", entityColumn = "batchId")
    var analysisEntryList: List<AnalysisEntryTable> = emptyList()

    /**
     * Set only by setComputedAnalysisEntryList, in ascending adjustedScore order; it stays empty
     * until compute() runs.
     */
    var computedAnalysisEntryList: List<AnalysisEntryTable> = emptyList()
        private set
        get
    /**
     * The computed list with any entry whose analysis type is hydration removed, in the same
     * order.
     */
    var computedImageBasedAnalysisEntryList: List<AnalysisEntryTable> = emptyList()
        private set
        get
    /**
     * The computed list with any entry whose analysis type is sebum removed, in the same order.
     */
    var computedNoSebumAnalysisEntryList: List<AnalysisEntryTable> = emptyList()
        private set
        get

    /**
     * Each entry field starts as an empty entry of a default type and is replaced in compute(). A
     * field that the current group's assign step does not touch keeps that placeholder, or the
     * value from an earlier compute() call.
     */
    var hydration = AnalysisEntryTable(type = DiagnosisType.CMA_HYDRATION_T.id)
        private set
        get
    /**
     * hydrationT and hydrationU hold the single T and U readings as stored, while hydration holds
     * their mean in the CMA and CNDP groups.
     */
    var hydrationT = AnalysisEntryTable(type = DiagnosisType.CMA_HYDRATION_T.id)
        private set
        get
    var hydrationU = AnalysisEntryTable(type = DiagnosisType.CMA_HYDRATION_U.id)
        private set
        get
    /**
     * Same split as hydration: sebum is the T/U mean, and sebumT and sebumU are the stored
     * readings.
     */
    var sebum = AnalysisEntryTable(type = DiagnosisType.CMA_SEBUM_T.id)
        private set
        get
    var sebumT = AnalysisEntryTable(type = DiagnosisType.CMA_SEBUM_T.id)
        private set
        get
    var sebumU = AnalysisEntryTable(type = DiagnosisType.CMA_SEBUM_U.id)
        private set
        get
    /**
     * pore, wrinkle, darkCircle and spot are the values that are averaged and listed. In CMA and
     * CNDP some of them become blended copies rather than stored entries.
     */
    var pore = AnalysisEntryTable(type = DiagnosisType.FFA_PORE.id)
        private set
        get
    var wrinkle = AnalysisEntryTable(type = DiagnosisType.FFA_WRINKLE.id)
        private set
        get
    /**
     * The FFA fields keep the unblended FFA entries even after assignCmaData or assignCndpData
     * replace pore and wrinkle.
     */
    var poreFFA = AnalysisEntryTable(type = DiagnosisType.FFA_PORE.id)
        private set
        get
    var wrinkleFFA = AnalysisEntryTable(type = DiagnosisType.FFA_WRINKLE.id)
        private set
        get
    var darkCircleFFA = AnalysisEntryTable(type = DiagnosisType.FFA_DARK_CIRCLE.id)
        private set
        get
    var spotFFA = AnalysisEntryTable(type = DiagnosisType.FFA_SPOT.id)
        private set
        get
    /**
     * CNDP-only means of the two device readings, without the FFA share.
     */
    var poreCNDP = AnalysisEntryTable(type = DiagnosisType.CNDP_PORE_T.id)
        private set
        get
    var wrinkleCNDP = AnalysisEntryTable(type = DiagnosisType.CNDP_WRINKLE_LEFT_VSL.id)
        private set
        get
    var spotCNDP = AnalysisEntryTable(type = DiagnosisType.CNDP_SPOT_T.id)
        private set
        get
    var darkCircle = AnalysisEntryTable(type = DiagnosisType.FFA_DARK_CIRCLE.id)
        private set
        get
    var spot = AnalysisEntryTable(type = DiagnosisType.FFA_SPOT.id)
        private set
        get
    /**
     * poreCMA is the T/U mean; wrinkleCMA is the left reading alone.
     */
    var poreCMA = AnalysisEntryTable(type = DiagnosisType.CMA_PORE_T.id)
        private set
        get
    var wrinkleCMA = AnalysisEntryTable(type = DiagnosisType.CMA_WRINKLE_LEFT_VSL.id)
        private set
        get
    var impurity = AnalysisEntryTable(type = DiagnosisType.CMA_IMPURITY_T.id)
        private set
        get
    /**
     * Only assignCndpData sets the sensitivity fields. sensitivity and sensitivityRedness both end
     * up on the same U redness entry.
     */
    var sensitivity = AnalysisEntryTable(type = DiagnosisType.CNDP_SENSITIVITY_REDNESS_T.id)
        private set
        get
    var sensitivityScab = AnalysisEntryTable(type = DiagnosisType.CNDP_SENSITIVITY_SCAB_T.id)
        private set
        get
    var sensitivityRedness = AnalysisEntryTable(type = DiagnosisType.CNDP_SENSITIVITY_REDNESS_T.id)
        private set
        get
    var sensitivityScaling = AnalysisEntryTable(type = DiagnosisType.CNDP_SENSITIVITY_SCALING_T.id)
        private set
        get

    /**
     * Maps the stored group id through AnalysisGroup.fromId. The image getters, compute() and both
     * score steps branch on this value, and each call re-reads analysisBatch.
     */
    fun getAnalysisGroup(): AnalysisGroup {
        return AnalysisGroup.fromId(analysisBatch.analysisGroup)
    }

    /**
     * Built fresh on each read, always three items in front, left, right order, taken straight
     * from the batch row.
     */
    val facialImagePaths: List<String>
        get() {
            return listOf(analysisBatch.frontImagePath, analysisBatch.leftImagePath, analysisBatch.rightImagePath)
        }

    /**
     * True when every diagnosis type that the group lists has at least one entry, whatever its
     * score. A group with an empty diagnosisList counts as complete. The check works on the raw
     * list, so compute() is not needed first.
     */
    val isAnalysisComplete: Boolean
        get() {
            for (diagnosisType: DiagnosisType in getAnalysisGroup().diagnosisList) {
                if (!hasDiagnosisData(diagnosisType)) {
                    return false
                }
            }
            return true
        }

    /**
     * Returns the result image paths for one analysis type within the batch's group. For CMA and
     * CNDP the FFA image comes first, then the T or left reading, then the U or right one. A
     * missing entry still adds the path of the empty fallback entry, so the list length depends
     * only on group and type.
     */
    fun getAnalyzedImageList(analysisType: AnalysisType): List<String> {
        when (getAnalysisGroup()) {
            AnalysisGroup.FFA -> {
                return when (analysisType) {
                    AnalysisType.PORE -> listOf(getDiagnosisData(DiagnosisType.FFA_PORE).analyzedImagePath)
                    AnalysisType.WRINKLE -> listOf(getDiagnosisData(DiagnosisType.FFA_WRINKLE).analyzedImagePath)
                    AnalysisType.DARK_CIRCLE -> listOf(getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE).analyzedImagePath)
                    AnalysisType.SPOT -> listOf(getDiagnosisData(DiagnosisType.FFA_SPOT).analyzedImagePath)
                    else -> {
                        // The FFA group covers only pore, wrinkle, dark circle and spot; any other
                        // type asked for here throws.
                        throw RuntimeException("Invalid analysisType=${analysisType}")
                    }
                }
            }
            // WAYSKIN has no image entries here, whatever the type.
            AnalysisGroup.WAYSKIN -> {
                return emptyList()
            }
            AnalysisGroup.CMA -> {
                return when (analysisType) {
                    AnalysisType.PORE -> listOf(
                            getDiagnosisData(DiagnosisType.FFA_PORE).analyzedImagePath,
                            getDiagnosisData(DiagnosisType.CMA_PORE_T).analyzedImagePath,
                            getDiagnosisData(DiagnosisType.CMA_PORE_U).analyzedImagePath
                    )
                    AnalysisType.WRINKLE -> listOf(
                            getDiagnosisData(DiagnosisType.FFA_WRINKLE).analyzedImagePath,
                            getDiagnosisData(DiagnosisType.CMA_WRINKLE_LEFT_VSL).analyzedImagePath,
                            getDiagnosisData(DiagnosisType.CMA_WRINKLE_RIGHT_VSL).analyzedImagePath
                    )
                    // In CMA, dark circle and spot come from the FFA image alone.
                    AnalysisType.DARK_CIRCLE -> listOf(getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE).analyzedImagePath)
                    AnalysisType.SPOT -> listOf(getDiagnosisData(DiagnosisType.FFA_SPOT).analyzedImagePath)
                    // Hydration has no image, so the list is empty rather than an error.
                    AnalysisType.HYDRATION -> emptyList()
                    AnalysisType.SEBUM -> listOf(
                            getDiagnosisData(DiagnosisType.CMA_SEBUM_T).analyzedImagePath,
                            getDiagnosisData(DiagnosisType.CMA_SEBUM_U).analyzedImagePath
                    )
                    AnalysisType.IMPURITY -> listOf(
                            getDiagnosisData(DiagnosisType.CMA_IMPURITY_T).analyzedImagePath,
                            getDiagnosisData(DiagnosisType.CMA_IMPURITY_U).analyzedImagePath
                    )
                    else -> {
                        // Reached for types the CMA group has no branch for, such as SENSITIVITY.
                        throw RuntimeException("Invalid analysisType=${analysisType}")
                    }
                }
            }
            AnalysisGroup.CNDP -> {
                return when (analysisType) {
                    AnalysisType.PORE -> listOf(
                            getDiagnosisData(DiagnosisType.FFA_PORE).analyzedImagePath,
                            getDiagnosisData(DiagnosisType.CNDP_PORE_T).analyzedImagePath,
                            getDiagnosisData(DiagnosisType.CNDP_PORE_U).analyzedImagePath
                    )
                    AnalysisType.WRINKLE -> listOf(
                            getDiagnosisData(DiagnosisType.FFA_WRINKLE).analyzedImagePath,
                            getDiagnosisData(DiagnosisType.CNDP_WRINKLE_LEFT_VSL).analyzedImagePath,
                            getDiagnosisData(DiagnosisType.CNDP_WRINKLE_RIGHT_VSL).analyzedImagePath
                    )
                    AnalysisType.DARK_CIRCLE -> listOf(getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE).analyzedImagePath)
                    // Unlike CMA, CNDP adds its own T and U spot images after the FFA one.
                    AnalysisType.SPOT -> listOf(
                            getDiagnosisData(DiagnosisType.FFA_SPOT).analyzedImagePath,
                            getDiagnosisData(DiagnosisType.CNDP_SPOT_T).analyzedImagePath,
                            getDiagnosisData(DiagnosisType.CNDP_SPOT_U).analyzedImagePath
                    )
                    AnalysisType.HYDRATION -> emptyList()
                    AnalysisType.SEBUM -> listOf(
                            getDiagnosisData(DiagnosisType.CNDP_SEBUM_T).analyzedImagePath,
                            getDiagnosisData(DiagnosisType.CNDP_SEBUM_U).analyzedImagePath
                    )
                    AnalysisType.IMPURITY -> listOf(
                            getDiagnosisData(DiagnosisType.CNDP_IMPURITY_T).analyzedImagePath,
                            getDiagnosisData(DiagnosisType.CNDP_IMPURITY_U).analyzedImagePath
                    )
                    // Only the U redness reading supplies a sensitivity image.
                    AnalysisType.SENSITIVITY -> listOf(
                            getDiagnosisData(DiagnosisType.CNDP_SENSITIVITY_REDNESS_U).analyzedImagePath
                    )
                    else -> {
                        throw RuntimeException("Invalid analysisType=${analysisType}")
                    }
                }
            }
        }
    }

    /**
     * Uses the same mapping of group and type to entries as getAnalyzedImageList, but reads
     * originalImagePath. Keeping the two mappings in step keeps each original at the same index as
     * its analyzed image.
     */
    fun getOriginalImageList(analysisType: AnalysisType): List<String> {
        when (getAnalysisGroup()) {
            AnalysisGroup.FFA -> {
                return when (analysisType) {
                    AnalysisType.PORE -> listOf(getDiagnosisData(DiagnosisType.FFA_PORE).originalImagePath)
                    AnalysisType.WRINKLE -> listOf(getDiagnosisData(DiagnosisType.FFA_WRINKLE).originalImagePath)
                    AnalysisType.DARK_CIRCLE -> listOf(getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE).originalImagePath)
                    AnalysisType.SPOT -> listOf(getDiagnosisData(DiagnosisType.FFA_SPOT).originalImagePath)
                    else -> {
                        throw RuntimeException("Invalid analysisType=${analysisType}")
                    }
                }
            }
            AnalysisGroup.WAYSKIN -> {
                return emptyList()
            }
            AnalysisGroup.CMA -> {
                return when (analysisType) {
                    AnalysisType.PORE -> listOf(
                            getDiagnosisData(DiagnosisType.FFA_PORE).originalImagePath,
                            getDiagnosisData(DiagnosisType.CMA_PORE_T).originalImagePath,
                            getDiagnosisData(DiagnosisType.CMA_PORE_U).originalImagePath
                    )
                    AnalysisType.WRINKLE -> listOf(
                            getDiagnosisData(DiagnosisType.FFA_WRINKLE).originalImagePath,
                            getDiagnosisData(DiagnosisType.CMA_WRINKLE_LEFT_VSL).originalImagePath,
                            getDiagnosisData(DiagnosisType.CMA_WRINKLE_RIGHT_VSL).originalImagePath
                    )
                    AnalysisType.DARK_CIRCLE -> listOf(getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE).originalImagePath)
                    AnalysisType.SPOT -> listOf(getDiagnosisData(DiagnosisType.FFA_SPOT).originalImagePath)
                    AnalysisType.HYDRATION -> emptyList()
                    AnalysisType.SEBUM -> listOf(
                            getDiagnosisData(DiagnosisType.CMA_SEBUM_T).originalImagePath,
                            getDiagnosisData(DiagnosisType.CMA_SEBUM_U).originalImagePath
                    )
                    AnalysisType.IMPURITY -> listOf(
                            getDiagnosisData(DiagnosisType.CMA_IMPURITY_T).originalImagePath,
                            getDiagnosisData(DiagnosisType.CMA_IMPURITY_U).originalImagePath
                    )
                    else -> {
                        throw RuntimeException("Invalid analysisType=${analysisType}")
                    }
                }
            }
            AnalysisGroup.CNDP -> {
                return when (analysisType) {
                    AnalysisType.PORE -> listOf(
                            getDiagnosisData(DiagnosisType.FFA_PORE).originalImagePath,
                            getDiagnosisData(DiagnosisType.CNDP_PORE_T).originalImagePath,
                            getDiagnosisData(DiagnosisType.CNDP_PORE_U).originalImagePath
                    )
                    AnalysisType.WRINKLE -> listOf(
                            getDiagnosisData(DiagnosisType.FFA_WRINKLE).originalImagePath,
                            getDiagnosisData(DiagnosisType.CNDP_WRINKLE_LEFT_VSL).originalImagePath,
                            getDiagnosisData(DiagnosisType.CNDP_WRINKLE_RIGHT_VSL).originalImagePath
                    )
                    AnalysisType.DARK_CIRCLE -> listOf(getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE).originalImagePath)
                    AnalysisType.SPOT -> listOf(
                            getDiagnosisData(DiagnosisType.FFA_SPOT).originalImagePath,
                            getDiagnosisData(DiagnosisType.CNDP_SPOT_T).originalImagePath,
                            getDiagnosisData(DiagnosisType.CNDP_SPOT_U).originalImagePath
                    )
                    AnalysisType.HYDRATION -> emptyList()
                    AnalysisType.SEBUM -> listOf(
                            getDiagnosisData(DiagnosisType.CNDP_SEBUM_T).originalImagePath,
                            getDiagnosisData(DiagnosisType.CNDP_SEBUM_U).originalImagePath
                    )
                    AnalysisType.IMPURITY -> listOf(
                            getDiagnosisData(DiagnosisType.CNDP_IMPURITY_T).originalImagePath,
                            getDiagnosisData(DiagnosisType.CNDP_IMPURITY_U).originalImagePath
                    )
                    AnalysisType.SENSITIVITY -> listOf(
                            getDiagnosisData(DiagnosisType.CNDP_SENSITIVITY_REDNESS_U).originalImagePath
                    )
                    else -> {
                        throw RuntimeException("Invalid analysisType=${analysisType}")
                    }
                }
            }
        }
    }

    /**
     * Linear scan by type id; any single entry counts, whatever its score.
     */
    private fun hasDiagnosisData(diagnosisType: DiagnosisType): Boolean {
        return analysisEntryList.any { analysisEntry ->
            analysisEntry.type == diagnosisType.id
        }
    }

    // Latest entry of the given type, or an empty entry when none was recorded
    private fun getDiagnosisData(diagnosisType: DiagnosisType): AnalysisEntryTable {
        // filter then lastOrNull picks the entry that appears last in analysisEntryList. The
        // fallback is a new object on each call, so two misses never share one object, and changes
        // made to a fallback are not kept.
        return analysisEntryList
            .filter { analysisEntry -> analysisEntry.type == diagnosisType.id }
            .lastOrNull() ?: AnalysisEntryTable(type = diagnosisType.id)
    }

    /**
     * The merge helpers work on copies, so the stored entries keep their scores and a second run
     * gives the same result.
     */
    fun compute() {
        // Logs the raw scores before any blending; setComputedAnalysisEntryList later logs the
        // blended ones.
        Timber.d("List of completed diagnosis:")
        for (diagnosisData: AnalysisEntryTable in analysisEntryList) {
            Timber.d("diagnosisType=${diagnosisData.diagnosisType} adjustedScore=${diagnosisData.adjustedScore}")
        }

        // WAYSKIN falls into the empty branch and has no assign step, so its entry fields keep
        // their placeholders or earlier values.
        when (getAnalysisGroup()) {
            AnalysisGroup.CMA -> {
                // Order matters here: assignCmaData runs second and replaces pore and wrinkle
                // with the values blended from FFA and the device.
                assignFFAData()
                assignCmaData()
            }
            AnalysisGroup.CNDP -> {
                // As with CMA, assignCndpData runs last and sets the blended values.
                assignFFAData()
                assignCndpData()
            }
            AnalysisGroup.FFA -> {
                assignFFAData()
            }
            else -> {
            }
        }

        // Both steps read the entry fields, so they must run after the assign step; the overall
        // score is computed before the list is sorted, and neither step changes the fields.
        computeOverallScore()
        setComputedAnalysisEntryList()
    }

    /**
     * When an entry exists, the listed field and its FFA twin point to the same stored object;
     * with no entry, each gets its own empty fallback.
     */
    private fun assignFFAData() {
        pore = getDiagnosisData(DiagnosisType.FFA_PORE)
        wrinkle = getDiagnosisData(DiagnosisType.FFA_WRINKLE)
        darkCircle = getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE)
        spot = getDiagnosisData(DiagnosisType.FFA_SPOT)

        poreFFA = getDiagnosisData(DiagnosisType.FFA_PORE)
        wrinkleFFA = getDiagnosisData(DiagnosisType.FFA_WRINKLE)
        darkCircleFFA = getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE)
        spotFFA = getDiagnosisData(DiagnosisType.FFA_SPOT)
    }

    private fun assignCmaData() {
        // Dark circle and spot stay plain FFA entries in CMA.
        darkCircle = getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE)
        spot = getDiagnosisData(DiagnosisType.FFA_SPOT)

        // Pore blends FFA with the mean of T and U, while wrinkle blends FFA with the left reading
        // only.
        pore = mergeFfaWithPairedDiagnosisData(DiagnosisType.FFA_PORE, DiagnosisType.CMA_PORE_T, DiagnosisType.CMA_PORE_U)
        wrinkle = mergeFfaWithDiagnosisData(DiagnosisType.FFA_WRINKLE, DiagnosisType.CMA_WRINKLE_LEFT_VSL)

        // Device-only values, e.g. T 40 and U 51 give poreCMA a score of 45.
        poreCMA = mergePairedDiagnosisData(DiagnosisType.CMA_PORE_T, DiagnosisType.CMA_PORE_U)
        wrinkleCMA = getDiagnosisData(DiagnosisType.CMA_WRINKLE_LEFT_VSL)

        hydration = mergePairedDiagnosisData(DiagnosisType.CMA_HYDRATION_T, DiagnosisType.CMA_HYDRATION_U)
        hydrationT = getDiagnosisData(DiagnosisType.CMA_HYDRATION_T)
        hydrationU = getDiagnosisData(DiagnosisType.CMA_HYDRATION_U)

        sebum = mergePairedDiagnosisData(DiagnosisType.CMA_SEBUM_T, DiagnosisType.CMA_SEBUM_U)
        sebumT = getDiagnosisData(DiagnosisType.CMA_SEBUM_T)
        sebumU = getDiagnosisData(DiagnosisType.CMA_SEBUM_U)

        // Impurity has no separate T and U fields; only the mean is kept.
        impurity = mergePairedDiagnosisData(DiagnosisType.CMA_IMPURITY_T, DiagnosisType.CMA_IMPURITY_U)
    }

    private fun assignCndpData() {
        // Dark circle has no CNDP reading and stays the FFA entry.
        darkCircle = getDiagnosisData(DiagnosisType.FFA_DARK_CIRCLE)

        // Pore, wrinkle and spot each blend FFA with a CNDP pair, so each blended entry carries
        // the type and paths of the CNDP T or left entry.
        pore = mergeFfaWithPairedDiagnosisData(DiagnosisType.FFA_PORE, DiagnosisType.CNDP_PORE_T, DiagnosisType.CNDP_PORE_U)
        wrinkle = mergeFfaWithPairedDiagnosisData(DiagnosisType.FFA_WRINKLE, DiagnosisType.CNDP_WRINKLE_LEFT_VSL, DiagnosisType.CNDP_WRINKLE_RIGHT_VSL)
        spot = mergeFfaWithPairedDiagnosisData(DiagnosisType.FFA_SPOT, DiagnosisType.CNDP_SPOT_T, DiagnosisType.CNDP_SPOT_U)

        poreCNDP = mergePairedDiagnosisData(DiagnosisType.CNDP_PORE_T, DiagnosisType.CNDP_PORE_U)
        wrinkleCNDP = mergePairedDiagnosisData(DiagnosisType.CNDP_WRINKLE_LEFT_VSL, DiagnosisType.CNDP_WRINKLE_RIGHT_VSL)
        spotCNDP = mergePairedDiagnosisData(DiagnosisType.CNDP_SPOT_T, DiagnosisType.CNDP_SPOT_U)

        hydration = mergePairedDiagnosisData(DiagnosisType.CNDP_HYDRATION_T, DiagnosisType.CNDP_HYDRATION_U)
        hydrationT = getDiagnosisData(DiagnosisType.CNDP_HYDRATION_T)
        hydrationU = getDiagnosisData(DiagnosisType.CNDP_HYDRATION_U)

        sebum = mergePairedDiagnosisData(DiagnosisType.CNDP_SEBUM_T, DiagnosisType.CNDP_SEBUM_U)
        sebumT = getDiagnosisData(DiagnosisType.CNDP_SEBUM_T)
        sebumU = getDiagnosisData(DiagnosisType.CNDP_SEBUM_U)

        impurity = mergePairedDiagnosisData(DiagnosisType.CNDP_IMPURITY_T, DiagnosisType.CNDP_IMPURITY_U)

        // The sensitivity fields take single U readings, not means; the T types used in the field
        // defaults are not read here.
        sensitivity = getDiagnosisData(DiagnosisType.CNDP_SENSITIVITY_REDNESS_U)
        sensitivityScab = getDiagnosisData(DiagnosisType.CNDP_SENSITIVITY_SCAB_U)
        sensitivityRedness = getDiagnosisData(DiagnosisType.CNDP_SENSITIVITY_REDNESS_U)
        sensitivityScaling = getDiagnosisData(DiagnosisType.CNDP_SENSITIVITY_SCALING_U)
    }

    // FFA score weighs 40%, the device score 60%
    private fun mergeFfaWithDiagnosisData(ffaDiagnosisType: DiagnosisType, diagnosisType: DiagnosisType): AnalysisEntryTable {
        // A copy, so the stored entry keeps its own score
        val analysisEntry = getDiagnosisData(diagnosisType).copy()
        // e.g. FFA 55 and device 71: 22.0 + 42.6 = 64.6, which toInt() truncates to 64. A missing
        // entry adds its fallback's score instead.
        analysisEntry.adjustedScore = (
                (getDiagnosisData(ffaDiagnosisType).adjustedScore * 0.4)
                        + (getDiagnosisData(diagnosisType).adjustedScore * 0.6)
                ).toInt()
        // Only adjustedScore differs from the device entry, so the result keeps that entry's type
        // and image paths.
        return analysisEntry
    }

    /**
     * FFA counts 40% and the mean of the two device readings 60%. The result is a copy of the
     * diagnosisType1 entry; the stored entry keeps its raw score.
     */
    private fun mergeFfaWithPairedDiagnosisData(ffaDiagnosisType: DiagnosisType, diagnosisType1: DiagnosisType, diagnosisType2: DiagnosisType): AnalysisEntryTable {
        // Copying the first device entry gives the result that entry's type and image paths.
        val analysisEntry = getDiagnosisData(diagnosisType1).copy()
        // The pair is averaged with integer division before weighting, e.g. FFA 50, T 61, U 70:
        // (61 + 70) / 2 = 65, 65 * 0.6 = 39.0, plus 20.0 gives 59.
        analysisEntry.adjustedScore = (
                (getDiagnosisData(ffaDiagnosisType).adjustedScore * 0.4)
                        + ((getDiagnosisData(diagnosisType1).adjustedScore + getDiagnosisData(diagnosisType2).adjustedScore) / 2 * 0.6)
                ).toInt()
        return analysisEntry
    }

    /**
     * Plain mean with integer division, e.g. 60 and 71 give 65, on a copy of the diagnosisType1
     * entry.
     */
    private fun mergePairedDiagnosisData(diagnosisType1: DiagnosisType, diagnosisType2: DiagnosisType): AnalysisEntryTable {
        val analysisEntry = getDiagnosisData(diagnosisType1).copy()
        // If only one reading exists, its score is still averaged with the fallback entry's score.
        analysisEntry.adjustedScore = (getDiagnosisData(diagnosisType1).adjustedScore + getDiagnosisData(diagnosisType2).adjustedScore) / 2
        return analysisEntry
    }

    /**
     * Stays 0 until computeOverallScore sets it, and an empty entry list leaves any earlier value
     * in place.
     */
    var overallScore: Int = 0
        private set
        get

    private fun computeOverallScore() {
        // An empty entry list skips the whole step, so overallScore is not changed.
        if (analysisEntryList.isEmpty()) {
            return
        }
        // A higher adjustedScore lowers the result, since the average is taken from 100. Each
        // divisor matches the number of fields summed for that group.
        val average = when (getAnalysisGroup()) {
            // Only CNDP includes sensitivity. Hydration is counted in the CNDP and CMA averages
            // although it is left out of the computed lists.
            AnalysisGroup.CNDP -> (pore.adjustedScore + wrinkle.adjustedScore + darkCircle.adjustedScore + spot.adjustedScore + hydration.adjustedScore + sebum.adjustedScore + impurity.adjustedScore + sensitivity.adjustedScore) / 8
            AnalysisGroup.CMA -> (pore.adjustedScore + wrinkle.adjustedScore + darkCircle.adjustedScore + spot.adjustedScore + hydration.adjustedScore + sebum.adjustedScore + impurity.adjustedScore) / 7
            // For WAYSKIN, compute() assigns none of these fields, so they hold their placeholders
            // or earlier values.
            AnalysisGroup.WAYSKIN -> (pore.adjustedScore + wrinkle.adjustedScore + darkCircle.adjustedScore + spot.adjustedScore + hydration.adjustedScore) / 5
            AnalysisGroup.FFA -> (pore.adjustedScore + wrinkle.adjustedScore + darkCircle.adjustedScore + spot.adjustedScore) / 4
            else -> 0
        }
        val analysisScore = 100 - average
        // The analysis counts 80% and the questionnaire 20%. E.g. FFA scores 20, 30, 40 and 50
        // average 35, so analysisScore is 65; with a questionnaire score of 70 this gives 52.0 +
        // 14.0 = 66.
        overallScore = ((analysisScore * 0.8) + (analysisBatch.questionnaireScore * 0.2)).toInt()
        Timber.d("average=$average")
        Timber.d("analysisScore=$analysisScore")
        Timber.d("questionnaireScore=${analysisBatch.questionnaireScore}")
        Timber.d("overallScore=$overallScore")
    }

    private fun setComputedAnalysisEntryList() {
        Timber.d("analysisGroup=${getAnalysisGroup()}")

        // A when expression with no else must cover every AnalysisGroup value, so adding a group
        // fails to compile until it has a branch here. Hydration is never listed, and only CNDP
        // lists sensitivity.
        var list: List<AnalysisEntryTable> = when (getAnalysisGroup()) {
            AnalysisGroup.CNDP -> listOf(pore, wrinkle, darkCircle, spot, sebum, impurity, sensitivity)
            AnalysisGroup.CMA -> listOf(pore, wrinkle, darkCircle, spot, sebum, impurity)
            AnalysisGroup.WAYSKIN -> listOf(pore, wrinkle, darkCircle, spot)
            AnalysisGroup.FFA -> listOf(pore, wrinkle, darkCircle, spot)
        }

        // Ascending order puts the lowest score first; sortedBy is stable, so equal scores keep
        // the listing order above.
        list = list.sortedBy { entry -> entry.adjustedScore }

        for (entry in list) {
            Timber.d("diagnosisType=${entry.diagnosisType}, analysisType=${entry.analysisType}, adjustedScore=${entry.adjustedScore}")
        }

        // Both filtered lists are built from the sorted list, so they keep its order.
        computedAnalysisEntryList = list
        // The filters check each entry's diagnosisType, which for a blended entry is the type of
        // the copied device entry.
        computedImageBasedAnalysisEntryList = computedAnalysisEntryList.filter { computedAnalysisEntry -> !computedAnalysisEntry.diagnosisType.analysisType.isHydration() }
        computedNoSebumAnalysisEntryList = computedAnalysisEntryList.filter { computedAnalysisEntry -> !computedAnalysisEntry.diagnosisType.analysisType.isSebum() }
    }
}
