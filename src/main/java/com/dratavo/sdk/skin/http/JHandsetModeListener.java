package com.dratavo.sdk.skin.http;

/**
 * Result of switching the handset to AP mode (joining the router Wi-Fi).
 */
public interface JHandsetModeListener {
    void onResponseSuccessfully();

    void onResponseError(int errorCode);
}
