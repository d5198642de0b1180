/*
 * Declares device_table access: insert returning the new row id, full-row update by id, and lookup
 * by id yielding null when absent.
 */
package com.dratavo.code.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.dratavo.code.database.tables.DeviceTable

@Dao
interface DeviceDao {
    @Insert
    fun insert(device: DeviceTable): Long

    @Update
    fun update(device: DeviceTable)

    @Query("SELECT * FROM device_table WHERE id = :id")
    fun getById(id: Long): DeviceTable?
}
