package com.dratavo.sdk.util;

/**
 * Counselor job position, sent as consultant_position_id.
 */
public enum JobPosition {
    ;

    public String getStrValue() {
        return String.valueOf(ordinal() + 1);
    }
}
