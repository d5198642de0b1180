package com.dratavo.ti.sdk.android;

/**
 * Callbacks of the calibration file download started by JHandsetConfiguration.startCWFileDownLoader.
 */
public interface JHandsetConfigListener {
    void onPreRequest();

    void onCancelRequest();

    void onResponseError(int errorCode);

    void onResponseCompleted();
}
