package com.dratavo.sdk.skin.http;

/**
 * Result of switching the handset Wi-Fi band (JHandsetConfiguration.WIFI_FREQUENCY_2GHZ or _5GHZ).
 */
public interface JHandsetSwitchWifiListener {
    void onResponseSuccessfullySwitchFrequency(int frequency);

    void onResponseErrorSwitchFrequency(int errorCode);
}
