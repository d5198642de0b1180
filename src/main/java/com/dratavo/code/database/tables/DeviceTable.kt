package com.dratavo.code.database.tables

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dratavo.code.models.DeviceType

/**
 * A registered device. For CNDP devices deviceId is the optic number; apMode is true while the
 * handset is its own access point.
 */
@Entity(tableName = "device_table")
data class DeviceTable(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    var deviceType: DeviceType = DeviceType.FFA,
    var deviceId: String = "",
    var opticNumber: String = "",
    var serialNumber: String = "",
    var bleId: String = "",
    var ssid: String = "",
    var apMode: Boolean = false
)
