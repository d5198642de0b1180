/*
 * Process-wide mutable holder for the current customer, device, weather data and analysis batch,
 * which other code reads directly, for example FileNameGenerator. Placeholders built with id 0
 * stand in when nothing is selected, and logout and clear reset to them. The app mode comes from
 * the selected device's type.
 */
package com.dratavo.code.utils

import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.database.tables.AnalysisBatchTable
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.models.AppMode
import com.dratavo.code.models.WeatherData

object SharedData {
    var weatherData = WeatherData()
    var customer = CustomerTable(0L)
    var device = DeviceTable(0L)

    var shouldRequestDeviceTurnOn = true

    var analysisBatch = AnalysisBatchTable(0L)
    var analysisBatchData = AnalysisBatchData()

    fun logoutCustomer() {
        customer = CustomerTable(0L)
    }

    fun clearDeviceSelection() {
        device = DeviceTable(0L)
    }

    fun getAppMode(): AppMode {
        return device.deviceType.appMode
    }

    val appMode: AppMode
        @JvmName("appMode") get() = getAppMode()

    fun isCndpDeviceMode(): Boolean {
        // For a CNDP app mode, the device's apMode flag picks between device mode and AP mode, so
        // exactly one of these two is true.
        return getAppMode().isCndp && !device.apMode
    }

    fun isCndpApMode(): Boolean {
        return getAppMode().isCndp && device.apMode
    }
}
