/*
 * Keeps SharedData.customer in step with the local customer table and the login state in
 * SharedPref. fetchCustomer loads the logged-in customer, while the other two methods insert rows,
 * storing each email in lowercase.
 */
package com.dratavo.code.customer

import androidx.lifecycle.ViewModel
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import timber.log.Timber

class UserViewModel : ViewModel() {
        fun fetchCustomer() {
        Timber.d("loggedInCustomerId=${SharedPref.loggedInCustomerId}")
        // Resetting first means a logged-out state or a missing row never leaves the previous
        // customer in SharedData.
        SharedData.customer = CustomerTable(0L)
        if (SharedPref.isCustomerLoggedIn) {
            val customerTableFetched: CustomerTable? = AppDatabase.getInstance()?.customerDao()?.getCustomerById(loggedInCustomerId = SharedPref.loggedInCustomerId)
            if(customerTableFetched != null) {
                SharedData.customer = customerTableFetched
            } else {
                Timber.d("There was likely a destructive DB migration, so logout the customer.")
                // A logged-in id with no matching row clears the login state, so the app is not
                // left pointing at a row that doesn't exist.
                SharedPref.logoutCustomer()
            }
        }
    }


    fun addNewCustomer(firstName: String, lastName: String, email: String, cloudId:Int){
        val newCustomer = CustomerTable(firstName = firstName, lastName = lastName, email = email.lowercase(), cloudId = cloudId)
        // Fails when the database is unavailable
        AppDatabase.getInstance()?.customerDao()?.insert(newCustomer)!!

    }

    /**
     * Looks up the lowercased email and inserts a row only if none exists, taking its id from the
     * insert's return value. It then makes the row the current customer and returns its id.
     */
    fun getExistingOrAddNewCustomer(_email:String, cloudId:Int):Long{
        val email: String = _email.lowercase()
        var customerTable =  AppDatabase.getInstance()?.customerDao()?.getCustomerByEmail(email)
        if(customerTable == null){
            val newCustomer = CustomerTable(email = email, cloudId = cloudId)
            val customer_id = AppDatabase.getInstance()?.customerDao()?.insert(newCustomer)
            newCustomer.id = customer_id
            customerTable = newCustomer
        }
        SharedData.customer = customerTable
        return customerTable.id!!
    }
}
