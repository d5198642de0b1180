/*
 * Maps each kind of analysis batch to its stored id and to the diagnoses a complete batch of that
 * kind holds. Every group starts with the four full-face diagnoses, and CMA and CNDP add their own
 * zone measurements after them.
 */
package com.dratavo.code.models

/**
 * Kind of analysis batch, stored as id in AnalysisBatchTable.analysisGroup. diagnosisList holds
 * every diagnosis a complete batch of the group has.
 */
enum class AnalysisGroup(val id: Int, val diagnosisList: List<DiagnosisType>) {
    FFA(1, listOf(DiagnosisType.FFA_PORE, DiagnosisType.FFA_WRINKLE, DiagnosisType.FFA_DARK_CIRCLE, DiagnosisType.FFA_SPOT)),
    /**
     * WAYSKIN has the same four diagnoses as FFA, so the two differ only by id.
     */
    WAYSKIN(2, listOf(DiagnosisType.FFA_PORE, DiagnosisType.FFA_WRINKLE, DiagnosisType.FFA_DARK_CIRCLE, DiagnosisType.FFA_SPOT)),
    /**
     * CMA adds hydration, sebum, pore and impurity for both zones, plus wrinkles on each side
     * under both lights: 16 entries in all.
     */
    CMA(3, listOf(
        DiagnosisType.FFA_PORE, DiagnosisType.FFA_WRINKLE, DiagnosisType.FFA_DARK_CIRCLE, DiagnosisType.FFA_SPOT,
        DiagnosisType.CMA_HYDRATION_T, DiagnosisType.CMA_HYDRATION_U,
        DiagnosisType.CMA_SEBUM_T, DiagnosisType.CMA_SEBUM_U,
        DiagnosisType.CMA_PORE_T, DiagnosisType.CMA_PORE_U,
        DiagnosisType.CMA_IMPURITY_T, DiagnosisType.CMA_IMPURITY_U,
        DiagnosisType.CMA_WRINKLE_LEFT_VSL, DiagnosisType.CMA_WRINKLE_RIGHT_VSL,
        DiagnosisType.CMA_WRINKLE_LEFT_UVL, DiagnosisType.CMA_WRINKLE_RIGHT_UVL)),
    /**
     * CNDP adds five measurements for both zones, wrinkles under visible light only and six
     * sensitivity readings: 4 + 10 + 2 + 6 = 22 entries.
     */
    CNDP(4, listOf(
        DiagnosisType.FFA_PORE, DiagnosisType.FFA_WRINKLE, DiagnosisType.FFA_DARK_CIRCLE, DiagnosisType.FFA_SPOT,
        DiagnosisType.CNDP_HYDRATION_T, DiagnosisType.CNDP_HYDRATION_U,
        DiagnosisType.CNDP_SEBUM_T, DiagnosisType.CNDP_SEBUM_U,
        DiagnosisType.CNDP_PORE_T, DiagnosisType.CNDP_PORE_U,
        DiagnosisType.CNDP_SPOT_T, DiagnosisType.CNDP_SPOT_U,
        DiagnosisType.CNDP_IMPURITY_T, DiagnosisType.CNDP_IMPURITY_U,
        DiagnosisType.CNDP_WRINKLE_LEFT_VSL, DiagnosisType.CNDP_WRINKLE_RIGHT_VSL,
        DiagnosisType.CNDP_SENSITIVITY_REDNESS_T, DiagnosisType.CNDP_SENSITIVITY_REDNESS_U,
        DiagnosisType.CNDP_SENSITIVITY_SCAB_T, DiagnosisType.CNDP_SENSITIVITY_SCAB_U,
        DiagnosisType.CNDP_SENSITIVITY_SCALING_T, DiagnosisType.CNDP_SENSITIVITY_SCALING_U));

    companion object {
        // A batch without a group yet (id -1) counts as a plain full-face batch.
        fun fromId(id: Int): AnalysisGroup {
            // Only ids 1 to 4 match a group, so 0 or 5 also fall back to FFA.
            return values().firstOrNull { it.id == id } ?: FFA
        }
    }
}
