package com.dratavo.ti.sdk.android;

/**
 * Connection modes of the handset: AP (joined to the router Wi-Fi) or DEVICE (its own Wi-Fi).
 */
public class CWConnectionModeDefines {
    public enum HANDSET_CONNECTION_MODE {
        AP,
        DEVICE
    }
}
