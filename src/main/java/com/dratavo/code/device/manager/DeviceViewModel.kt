package com.dratavo.code.device.manager

import androidx.lifecycle.ViewModel
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import timber.log.Timber

/**
 * The selected device: SharedData.device in memory, its row in the database and its id in
 * SharedPref.
 */
class DeviceViewModel : ViewModel() {
    /**
     * Loads the selected device into SharedData. A selection whose row no longer exists is cleared.
     */
    fun initDevice() {
        Timber.d("selectedDeviceId=${SharedPref.selectedDeviceId}")
        SharedData.clearDeviceSelection()
        if (SharedPref.hasDeviceSelection()) {
            val device = AppDatabase.getInstance()?.deviceDao()?.getById(SharedPref.selectedDeviceId)
            if (device != null) {
                SharedData.device = device
            } else {
                clearDeviceSelection()
            }
        }
    }

    /**
     * Stores a newly registered device and selects it.
     */
    fun registerDevice(device: DeviceTable) {
        device.id = AppDatabase.getInstance()?.deviceDao()?.insert(device)!!
        Timber.d("device=$device")
        SharedData.device = device
        SharedPref.selectedDeviceId = device.id
    }

    fun updateDevice(device: DeviceTable) {
        Timber.d("device=$device")
        AppDatabase.getInstance()?.deviceDao()?.update(device)
    }

    fun clearDeviceSelection() {
        Timber.d(" ")
        SharedData.clearDeviceSelection()
        SharedPref.selectedDeviceId = 0L
    }
}
