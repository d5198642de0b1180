package com.dratavo.sdk.skin;

/**
 * This is factory of constants of SDK
 */
public interface ConstantsFactory {

    /**
     * The company this SDK build is released for.
     * The types of SDK companies are determined by CUSTOM_COMPANY.
     */
    CWSDKDefines.CUSTOM_COMPANY RELEASE_COMPANY = CWSDKDefines.CUSTOM_COMPANY.DRATAVO;

    /**
     * Check run in cloud mode.
     */
    Boolean IS_CLOUD_ANALYSIS = true;

    /**
     * Preferences.
     */
    class PrefConstants {

        public static final String PREF_CURRENT_MODE = "PREF_CURRENT_MODE";
        public static final String PREF_OPTIC_NUMBER = "PREF_OPTIC_NUMBER";
        public static final String PREF_FW_TYPE = "PREF_FW_TYPE";
        public static final String PREF_AP_SSID = "PREF_AP_SSID";
        public static final String PREF_AP_PASSWORD = "PREF_AP_PASSWORD";
        public static final String PREF_AP_SECURITY = "PREF_AP_SECURITY";
    }

    public static final String SDK_VERSION_NAME = "1.2.";
    public static final String whb = "_w.cho";
    public static final String set = "_set.cho";
    public static final String mst = "_m.cho";
    public static final String sha = "_s.cho";
    public static final String system = "system";
    public static final String CWIMAGE_EXTENSION = ".cpg";

}
