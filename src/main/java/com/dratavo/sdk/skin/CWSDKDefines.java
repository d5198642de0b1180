package com.dratavo.sdk.skin;

/**
 * Constants in SDK.
 */
public class CWSDKDefines {

    /**
     * Level type derived from the release company.
     */
    public enum LEVELTYPE{
        DOMESTIC, INTERNATIONAL,
    }

    /**
     * The type of SDK company.
     */
    public enum CUSTOM_COMPANY{
        DRATAVO, LOGSYNK,
    }

    public static LEVELTYPE currentLevelType() {
        switch (ConstantsFactory.RELEASE_COMPANY) {
            case LOGSYNK:
                return LEVELTYPE.DOMESTIC;
            default:
                return LEVELTYPE.INTERNATIONAL;

        }
    }

}
