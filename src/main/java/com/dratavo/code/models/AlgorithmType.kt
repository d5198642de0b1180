package com.dratavo.code.models

/**
 * Cloud analysis algorithm. cloudId is the algorithm_id of cloud requests and replies (the CNDP
 * ids are the ones the skin SDK sends); modalityName goes into file names.
 */
enum class AlgorithmType(val cloudId: Int, val modalityName: String) {
    NONE(0, "XX"),
    SEBUM(1, "SB"),
    PORE(2, "PR"),
    SPOT(3, "SP"),
    WRINKLE(4, "WR"),
    IMPURITY(5, "IM"),
    SENSITIVITY_REDNESS(8, "RD"),
    SENSITIVITY_SCAB(9, "SC"),
    SENSITIVITY_SCALING(10, "SL"),
    FFA_PORE(21, "FP"),
    FFA_WRINKLE(22, "FW"),
    FFA_SPOT(23, "FS"),
    FFA_DARK_CIRCLE(24, "FD");

    // NONE for the algorithms that are not part of the full-face analysis
    val ffaDiagnosisType: DiagnosisType
        get() = when (this) {
            FFA_PORE -> DiagnosisType.FFA_PORE
            FFA_WRINKLE -> DiagnosisType.FFA_WRINKLE
            FFA_SPOT -> DiagnosisType.FFA_SPOT
            FFA_DARK_CIRCLE -> DiagnosisType.FFA_DARK_CIRCLE
            else -> DiagnosisType.NONE
        }

    // The CMA wrinkle captures differ only by their light, so the LED is matched too. NONE (the
    // moisture readings) is no cloud analysis and matches nothing.
    fun getCMADiagnosisType(capturedZoneCode: CapturedZoneCode, ledInfo: LedInfo): DiagnosisType {
        return AnalysisGroup.CMA.diagnosisList.firstOrNull {
            this != NONE && it.algorithmType == this && it.capturedZoneCode == capturedZoneCode && it.ledInfo == ledInfo
        } ?: DiagnosisType.NONE
    }

    fun getCndpDiagnosisType(capturedZoneCode: CapturedZoneCode, ledInfo: LedInfo): DiagnosisType {
        return AnalysisGroup.CNDP.diagnosisList.firstOrNull {
            this != NONE && it.algorithmType == this && it.capturedZoneCode == capturedZoneCode
        } ?: DiagnosisType.NONE
    }

    companion object {
        fun fromCloudId(cloudId: Int): AlgorithmType {
            return values().firstOrNull { it.cloudId == cloudId } ?: NONE
        }
    }
}
