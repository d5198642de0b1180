package com.dratavo.code.ble

/**
 * Modes the CMA device is switched to over BLE. command is the byte written to its mode
 * characteristic (BleService.MODE_CHARACTERISTIC_UUID): LEDs off, a moisture reading, or an LED.
 */
enum class BleMode(val command: Int) {
    MODE_OFF(0x00),
    MOISTURE(0x01),
    VSL(0x02),
    UVL(0x03),
    PL(0x04)
}
