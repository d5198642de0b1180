package com.dratavo.sdk.util;

/**
 * Kind of account an app signs in with: customers (USER) or counselors.
 */
public enum UserType {
    USER(0),
    COUNSELOR(1),
    UNKNOWN(-1);

    private final int value;

    UserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
