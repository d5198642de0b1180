package com.dratavo.code.database

import androidx.room.TypeConverter
import com.dratavo.code.models.DeviceType
import org.threeten.bp.LocalDateTime

/**
 * Column forms of the non-SQL types: a date as ISO text (so it sorts by time), a device type as
 * its id.
 */
class Converters {
    @TypeConverter
    fun fromLocalDateTime(value: LocalDateTime): String = value.toString()

    @TypeConverter
    fun toLocalDateTime(value: String): LocalDateTime = LocalDateTime.parse(value)

    @TypeConverter
    fun fromDeviceType(value: DeviceType): Int = value.id

    @TypeConverter
    fun toDeviceType(value: Int): DeviceType = DeviceType.fromId(value)
}
