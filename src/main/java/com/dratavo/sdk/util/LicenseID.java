package com.dratavo.sdk.util;

/**
 * Licence version sent to the CRM as license_version_id.
 */
public enum LicenseID {
    STANDARD(1),
    PROFESSIONAL(2);

    private final int value;

    LicenseID(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
