package com.dratavo.sdk.skin.analysis;

/**
 * Analysis modes of the skin SDK, with the ids the cloud knows them by: the algorithm_id and the
 * led_info of the light the handset captures the mode under (1 visible, 3 cross-polarised).
 */
public class CWImageAnalysisDefines {

    public enum CWDiagnosisMode {
        kCWDiagnosisMode_Sebum(1, 1),
        kCWDiagnosisMode_Pores(2, 1),
        kCWDiagnosisMode_Spots(3, 3),
        kCWDiagnosisMode_Wrinkles_Detail(4, 1),
        kCWDiagnosisMode_Acne(5, 1),
        kCWDiagnosisMode_Keratin(6, 1),
        kCWDiagnosisMode_Shine(7, 1),
        kCWDiagnosisMode_SensitivityREDNESS(8, 3),
        kCWDiagnosisMode_SensitivitySCABS(9, 1),
        kCWDiagnosisMode_SensitivitySCALING(10, 1),
        kCWDiagnosisMode_Sensitivity(11, 1);

        private final int algorithmID;
        private final int ledInfo;

        CWDiagnosisMode(int algorithmID, int ledInfo) {
            this.algorithmID = algorithmID;
            this.ledInfo = ledInfo;
        }
    }

    /** The cloud's algorithm_id of a mode. */
    public static int getAlgorithmID(CWDiagnosisMode mode) {
        return mode.algorithmID;
    }

    /** The cloud's led_info of a mode. */
    public static int getLedInfo(CWDiagnosisMode mode) {
        return mode.ledInfo;
    }
}
