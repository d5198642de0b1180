/*
 * Declares customer_table access: insert returning the new row id, update matched by id, and
 * single-row lookups by id or by email that yield null when no row matches.
 */
package com.dratavo.code.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.dratavo.code.database.tables.CustomerTable

@Dao
interface CustomerDao {
    @Insert
    fun insert(customer: CustomerTable): Long

    @Update
    fun update(customer: CustomerTable)

    @Query("SELECT * FROM customer_table WHERE id = :loggedInCustomerId")
    fun getCustomerById(loggedInCustomerId: Long): CustomerTable?

    @Query("SELECT * FROM customer_table WHERE email = :email")
    fun getCustomerByEmail(email: String): CustomerTable?
}
