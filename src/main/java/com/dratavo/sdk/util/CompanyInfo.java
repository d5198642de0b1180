/*
 * Company identifier enum whose single constant carries the numeric value 1.
 */
package com.dratavo.sdk.util;

public enum CompanyInfo {
    DRATAVO_COMPANY(1);

    private final int value;

    CompanyInfo(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
