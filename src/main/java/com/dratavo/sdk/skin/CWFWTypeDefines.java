package com.dratavo.sdk.skin;

/**
 * Firmware (chip) types of the handset.
 */
public class CWFWTypeDefines {
    public enum HANDSET_FW_TYPE {
        TI,
        RV
    }
}
