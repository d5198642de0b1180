package com.dratavo.code.models

import com.dratavo.code.ble.BleMode

/**
 * Light used for a capture: visible, ultraviolet or cross-polarised. bleMode is the LED mode the
 * CMA device is switched to before the capture.
 */
enum class LedInfo(val code: String, val cloudId: Int, val bleMode: BleMode) {
    NONE("XX", 0, BleMode.MODE_OFF),
    VSL("VS", 1, BleMode.VSL),
    UVL("UV", 2, BleMode.UVL),
    XPL("PL", 3, BleMode.PL);

    companion object {
        fun fromCloudId(cloudId: Int): LedInfo {
            return values().firstOrNull { it.cloudId == cloudId } ?: NONE
        }
    }
}
