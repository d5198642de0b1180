/*
 * Backed by Kotpref, so every read or write of these properties goes straight to
 * SharedPreferences. Login state is the pair loggedInCustomerId and keepLoggedIn. loginCustomer
 * sets both; logoutCustomer clears both and also SharedData's customer state.
 */
package com.dratavo.code.utils

import com.chibatching.kotpref.KotprefModel

/**
 * Settings kept across starts. A customer id or device id of 0 means none.
 */
object SharedPref : KotprefModel() {
    var loggedInCustomerId by longPref(0L)
    var keepLoggedIn by booleanPref(false)
    var selectedDeviceId by longPref(0L)
    var selectedLanguage by stringPref("en")
    var showFfaGuideline by booleanPref(true)
    var debugMode by booleanPref(false)
    var routerWifiSsid by stringPref("")
    var routerWifiPassword by stringPref("")
    var removeWifiSsid by booleanPref(false)
    var cmaPairedMacAddress by stringPref("")

    val isCustomerLoggedIn: Boolean
        get() = loggedInCustomerId != 0L

    fun loginCustomer(customerId: Long, keepLoggedIn: Boolean) {
        loggedInCustomerId = customerId
        this.keepLoggedIn = keepLoggedIn
    }

    fun logoutCustomer() {
        loggedInCustomerId = 0L
        keepLoggedIn = false
        SharedData.logoutCustomer()
    }

    /**
     * A stored id of 0 counts as no device selected.
     */
    fun hasDeviceSelection(): Boolean {
        return selectedDeviceId != 0L
    }
}
