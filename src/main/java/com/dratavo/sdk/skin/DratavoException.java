package com.dratavo.sdk.skin;

/**
 * An SDK precondition that failed, with its error code (see ErrorCodes).
 */
public class DratavoException extends Exception {
    private final int errorCode;

    public DratavoException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
