/*
 * Lists every kind of analysis result with its stored id, the measured AnalysisType, the light,
 * the cloud algorithm and the zone. The ids form ranges: full-face 1–4, CMA 11–22 and CNDP 31–48.
 * AlgorithmType finds entries here through the AnalysisGroup lists by matching algorithm and zone,
 * and also the light for CMA. AnalysisEntryTable turns its stored id back into an entry through
 * fromId. The companion builds the sensitivity subsets by filtering on the fields, so a new entry
 * joins them without further changes.
 */
package com.dratavo.code.models

/**
 * One kind of analysis result: what is measured, with which light and algorithm, on which zone.
 * id is stored in the database (AnalysisEntryTable.type).
 */
enum class DiagnosisType(
    val id: Int,
    val analysisType: AnalysisType,
    val ledInfo: LedInfo,
    val algorithmType: AlgorithmType,
    val capturedZoneCode: CapturedZoneCode
) {
    /**
     * fromId returns NONE for unknown ids, and a new AnalysisEntryTable uses it as its default
     * type.
     */
    NONE(0, AnalysisType.NONE, LedInfo.NONE, AlgorithmType.NONE, CapturedZoneCode.NONE),

    /**
     * Full-face entries use no LED and the FACE zone, and each one's algorithm maps back to it
     * through ffaDiagnosisType.
     */
    FFA_PORE(1, AnalysisType.PORE, LedInfo.NONE, AlgorithmType.FFA_PORE, CapturedZoneCode.FACE),
    FFA_WRINKLE(2, AnalysisType.WRINKLE, LedInfo.NONE, AlgorithmType.FFA_WRINKLE, CapturedZoneCode.FACE),
    FFA_DARK_CIRCLE(3, AnalysisType.DARK_CIRCLE, LedInfo.NONE, AlgorithmType.FFA_DARK_CIRCLE, CapturedZoneCode.FACE),
    FFA_SPOT(4, AnalysisType.SPOT, LedInfo.NONE, AlgorithmType.FFA_SPOT, CapturedZoneCode.FACE),

    /**
     * Hydration has AlgorithmType.NONE, so the AlgorithmType lookups never return it.
     */
    CMA_HYDRATION_T(11, AnalysisType.HYDRATION, LedInfo.NONE, AlgorithmType.NONE, CapturedZoneCode.T_ZONE),
    CMA_HYDRATION_U(12, AnalysisType.HYDRATION, LedInfo.NONE, AlgorithmType.NONE, CapturedZoneCode.U_ZONE),
    /**
     * CMA sebum and impurity are captured under UV light, while pore uses visible light.
     */
    CMA_SEBUM_T(13, AnalysisType.SEBUM, LedInfo.UVL, AlgorithmType.SEBUM, CapturedZoneCode.T_ZONE),
    CMA_SEBUM_U(14, AnalysisType.SEBUM, LedInfo.UVL, AlgorithmType.SEBUM, CapturedZoneCode.U_ZONE),
    CMA_PORE_T(15, AnalysisType.PORE, LedInfo.VSL, AlgorithmType.PORE, CapturedZoneCode.T_ZONE),
    CMA_PORE_U(16, AnalysisType.PORE, LedInfo.VSL, AlgorithmType.PORE, CapturedZoneCode.U_ZONE),
    CMA_IMPURITY_T(17, AnalysisType.IMPURITY, LedInfo.UVL, AlgorithmType.IMPURITY, CapturedZoneCode.T_ZONE),
    CMA_IMPURITY_U(18, AnalysisType.IMPURITY, LedInfo.UVL, AlgorithmType.IMPURITY, CapturedZoneCode.U_ZONE),
    /**
     * Each wrinkle side appears twice, once per light, so getCMADiagnosisType needs the LED to
     * choose: WRINKLE on WRINKLE_LEFT with UVL gives id 21.
     */
    CMA_WRINKLE_LEFT_VSL(19, AnalysisType.WRINKLE, LedInfo.VSL, AlgorithmType.WRINKLE, CapturedZoneCode.WRINKLE_LEFT),
    CMA_WRINKLE_RIGHT_VSL(20, AnalysisType.WRINKLE, LedInfo.VSL, AlgorithmType.WRINKLE, CapturedZoneCode.WRINKLE_RIGHT),
    CMA_WRINKLE_LEFT_UVL(21, AnalysisType.WRINKLE, LedInfo.UVL, AlgorithmType.WRINKLE, CapturedZoneCode.WRINKLE_LEFT),
    CMA_WRINKLE_RIGHT_UVL(22, AnalysisType.WRINKLE, LedInfo.UVL, AlgorithmType.WRINKLE, CapturedZoneCode.WRINKLE_RIGHT),

    CNDP_HYDRATION_T(31, AnalysisType.HYDRATION, LedInfo.NONE, AlgorithmType.NONE, CapturedZoneCode.T_ZONE),
    CNDP_HYDRATION_U(32, AnalysisType.HYDRATION, LedInfo.NONE, AlgorithmType.NONE, CapturedZoneCode.U_ZONE),
    /**
     * CNDP sebum uses visible light, unlike CMA sebum, which uses UV.
     */
    CNDP_SEBUM_T(33, AnalysisType.SEBUM, LedInfo.VSL, AlgorithmType.SEBUM, CapturedZoneCode.T_ZONE),
    CNDP_SEBUM_U(34, AnalysisType.SEBUM, LedInfo.VSL, AlgorithmType.SEBUM, CapturedZoneCode.U_ZONE),
    CNDP_PORE_T(35, AnalysisType.PORE, LedInfo.VSL, AlgorithmType.PORE, CapturedZoneCode.T_ZONE),
    CNDP_PORE_U(36, AnalysisType.PORE, LedInfo.VSL, AlgorithmType.PORE, CapturedZoneCode.U_ZONE),
    /**
     * Spot exists only for CNDP and uses cross-polarised light.
     */
    CNDP_SPOT_T(37, AnalysisType.SPOT, LedInfo.XPL, AlgorithmType.SPOT, CapturedZoneCode.T_ZONE),
    CNDP_SPOT_U(38, AnalysisType.SPOT, LedInfo.XPL, AlgorithmType.SPOT, CapturedZoneCode.U_ZONE),
    CNDP_IMPURITY_T(39, AnalysisType.IMPURITY, LedInfo.VSL, AlgorithmType.IMPURITY, CapturedZoneCode.T_ZONE),
    CNDP_IMPURITY_U(40, AnalysisType.IMPURITY, LedInfo.VSL, AlgorithmType.IMPURITY, CapturedZoneCode.U_ZONE),
    CNDP_WRINKLE_LEFT_VSL(41, AnalysisType.WRINKLE, LedInfo.VSL, AlgorithmType.WRINKLE, CapturedZoneCode.WRINKLE_LEFT),
    CNDP_WRINKLE_RIGHT_VSL(42, AnalysisType.WRINKLE, LedInfo.VSL, AlgorithmType.WRINKLE, CapturedZoneCode.WRINKLE_RIGHT),
    // Sensitivity has no capture of its own: redness is read from the polarised spot capture,
    // scabs and scaling from the visible-light pore capture.
    CNDP_SENSITIVITY_REDNESS_T(43, AnalysisType.SENSITIVITY, LedInfo.XPL, AlgorithmType.SENSITIVITY_REDNESS, CapturedZoneCode.T_ZONE),
    CNDP_SENSITIVITY_REDNESS_U(44, AnalysisType.SENSITIVITY, LedInfo.XPL, AlgorithmType.SENSITIVITY_REDNESS, CapturedZoneCode.U_ZONE),
    /**
     * getCndpDiagnosisType ignores the LED, so algorithm and zone alone decide: SENSITIVITY_SCAB
     * on U_ZONE gives id 46.
     */
    CNDP_SENSITIVITY_SCAB_T(45, AnalysisType.SENSITIVITY, LedInfo.VSL, AlgorithmType.SENSITIVITY_SCAB, CapturedZoneCode.T_ZONE),
    CNDP_SENSITIVITY_SCAB_U(46, AnalysisType.SENSITIVITY, LedInfo.VSL, AlgorithmType.SENSITIVITY_SCAB, CapturedZoneCode.U_ZONE),
    CNDP_SENSITIVITY_SCALING_T(47, AnalysisType.SENSITIVITY, LedInfo.VSL, AlgorithmType.SENSITIVITY_SCALING, CapturedZoneCode.T_ZONE),
    CNDP_SENSITIVITY_SCALING_U(48, AnalysisType.SENSITIVITY, LedInfo.VSL, AlgorithmType.SENSITIVITY_SCALING, CapturedZoneCode.U_ZONE);

    companion object {
        /**
         * Filters all values again on every access and yields the six entries with ids 43 to 48.
         */
        val sensitivityList: List<DiagnosisType>
            get() = values().filter { it.analysisType == AnalysisType.SENSITIVITY }

        /**
         * Searches the values in order, so an unknown or stale stored id reads as NONE rather than
         * throwing.
         */
        fun fromId(id: Int): DiagnosisType {
            return values().firstOrNull { it.id == id } ?: NONE
        }

        /**
         * Returns the scab and scaling entries, ids 45 to 48.
         */
        fun getVslBasedSensitivityList(): List<DiagnosisType> {
            return sensitivityList.filter { it.ledInfo == LedInfo.VSL }
        }

        /**
         * Returns the two redness entries, ids 43 and 44.
         */
        fun getXplBasedSensitivityList(): List<DiagnosisType> {
            return sensitivityList.filter { it.ledInfo == LedInfo.XPL }
        }
    }
}
