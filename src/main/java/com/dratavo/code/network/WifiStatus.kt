/*
 * A singleton of queries over Android system services for connectivity, Wi-Fi, location and
 * mobile-data state. The managers are fetched once from the application context when the object is
 * first used, and every call reads live system state rather than caching results. Most Wi-Fi
 * functions strip quotes from the reported SSID before comparing it, and several use DeviceType to
 * tell CNDP SSIDs from router SSIDs. Many functions catch every exception, log it with Timber and
 * fall back to false, -1 or an empty string.
 */
package com.dratavo.code.network

import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.dratavo.code.DratavoApplication
import com.dratavo.code.models.DeviceType
import timber.log.Timber

object WifiStatus {

    private val context = DratavoApplication.appContext()
    private val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val wifiManager: WifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val telephonyManager: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    /**
     * Ethernet that is connected or connecting returns true at once, skipping the CNDP test.
     * Otherwise Wi-Fi, mobile and WiMAX are tried in that order. If any of them counts, a CNDP
     * Wi-Fi SSID still makes the result false. For example, mobile connected while Wi-Fi is on a
     * CNDP network gives false.
     */
    fun isOnline(): Boolean {
        var isConnected = false
        // Check for internet connectivity using connectivity manager
        try {
            val ethernetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET)
            if(ethernetInfo?.state==NetworkInfo.State.CONNECTED) return true
            if(ethernetInfo?.state==NetworkInfo.State.CONNECTING) return true
        }
        catch (e: Exception) {
            Timber.e(e)
        }

        try{
            val wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            isConnected = wifiNetInfo?.state==NetworkInfo.State.CONNECTED
                    || wifiNetInfo?.state==NetworkInfo.State.CONNECTING

            if(!isConnected) {
                val mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                isConnected = mobileInfo?.state==NetworkInfo.State.CONNECTED
                        || mobileInfo?.state==NetworkInfo.State.CONNECTING
            }
            if(!isConnected) {
                val wimaxInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX)
                isConnected = wimaxInfo?.state==NetworkInfo.State.CONNECTED
                        || wimaxInfo?.state==NetworkInfo.State.CONNECTING
            }
            if(isConnected) {
                val ssid = wifiManager.connectionInfo.ssid.trim().replace("\"", "");
                val isThisCndpDevice = DeviceType.isSsidCndpDevice(ssid)
                if(isThisCndpDevice) isConnected = false
            }
        }
        catch (e: Exception) {
            Timber.e(e)
            // Any exception in the Wi-Fi, mobile or WiMAX lookup or in the SSID read makes the
            // whole answer false.
            return false
        }

        return isConnected
    }

    /**
     * Returns -1 when Wi-Fi is neither connected nor connecting, or when a lookup throws. A
     * CONNECTING network already yields its id.
     */
    fun getNetworkId(): Int{
        var networkId = -1
        try {
            val wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            val isConnected: Boolean = wifiNetInfo?.state==NetworkInfo.State.CONNECTED
                    || wifiNetInfo?.state==NetworkInfo.State.CONNECTING

            if(isConnected) {
                networkId = wifiManager.connectionInfo.networkId
            }
        }
        catch (e: Exception) {
            Timber.e(e)
        }
        return networkId
    }

    /**
     * Reads the last scan results without starting a new scan. The match is exact and
     * case-sensitive after quote stripping, and a null list gives false.
     */
    fun isSsidReachable(mySsid: String): Boolean {
        val scanResults: MutableList<ScanResult>? = wifiManager.scanResults
        scanResults?.forEach {
            val ssid = it.SSID.trim().replace("\"", "")
            Timber.d("ssid=$ssid")
            if(mySsid == ssid) {
                return true
            }
        }
        return false
    }

    /**
     * Capability substrings are tested in the order WEB → 4, WPA → 3, WEP → 2, else -1. For
     * example, "[WPA2-PSK-CCMP][ESS]" contains "WPA" and gives 3. No matching SSID also leaves -1.
     */
    fun getSecurity() : Int {
        val ssid = wifiManager.connectionInfo.ssid.trim().replace("\"", "");
        var security = -1
        // the last matching scan result decides the security type
        for(scanResult: ScanResult in wifiManager.scanResults) {
            val scanSsid = scanResult.SSID.trim().replace("\"", "")
            if(ssid == scanSsid) {
                val capabilities:String = scanResult.capabilities
                if(capabilities.contains("WEB")) {
                    security = 4
                }
                else if(capabilities.contains("WPA")) {
                    security = 3
                }
                else if(capabilities.contains("WEP")) {
                    security = 2
                }
                else {
                    security = -1
                }
            }
        }
        return security
    }

    fun isLocationEnabled(): Boolean {
        var isLocationEnabled = false
        // API 28 and above ask LocationManager directly. Older releases read the secure
        // LOCATION_MODE setting, which defaults to OFF when absent.
        isLocationEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            locationManager.isLocationEnabled
        }
        else {
            val locationMode = Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
            locationMode != Settings.Secure.LOCATION_MODE_OFF
        }
        return isLocationEnabled
    }

    /**
     * Returns "" when Wi-Fi is off, no connection info exists, the SSID is empty, or a call
     * throws. Unlike WifiService it does not filter "unknown" SSIDs.
     */
    fun getCurrentWifiSsid(): String {
        try {
            val isWifiEnabled: Boolean = wifiManager.isWifiEnabled
            if (isWifiEnabled) {
                wifiManager.connectionInfo?.let { info ->
                    if (info.ssid.isNotEmpty()) {
                        return info.ssid.trim().replace("\"", "")
                    }
                }
            }
        }
        catch (e: Exception) {
            Timber.e(e)
        }
        return ""
    }

    /**
     * Every configured network is removed through removeNetwork, so saved configurations are
     * deleted rather than merely disconnected.
     */
    fun disconnectAllWifi() {
        wifiManager.configuredNetworks.forEach {
            Timber.d("disconnecting from ${it.networkId}")
            wifiManager.removeNetwork(it.networkId)
        }
    }

    /**
     * Follows the same path as isConnectedToCndpWifi and differs only in the DeviceType predicate.
     * Wi-Fi off or an exception gives false.
     */
    fun isConnectedToRouterWifi() : Boolean {
        try {
            val isWifiEnabled: Boolean = wifiManager.isWifiEnabled
            if (isWifiEnabled) {
                wifiManager.connectionInfo?.let { info ->
                    if (info.ssid.isNotEmpty()) {
                        val ssid = info.ssid.trim().replace("\"", "")
                        Timber.d("SSID=$ssid")

                        if (DeviceType.isSsidRouterDevice(ssid)) {
                            return true
                        }
                    }
                }
            }
        }
        catch (e: Exception) {
            Timber.e(e)
        }
        return false
    }

    fun isConnectedToCndpWifi() : Boolean {
        try {
            val isWifiEnabled: Boolean = wifiManager.isWifiEnabled
            if (isWifiEnabled) {
                wifiManager.connectionInfo?.let { info ->
                    if (info.ssid.isNotEmpty()) {
                        val ssid = info.ssid.trim().replace("\"", "")
                        Timber.d("SSID=$ssid")

                        if (DeviceType.isSsidCndpDevice(ssid)) {
                            return true
                        }
                    }
                }
            }
        }
        catch (e: Exception) {
            Timber.e(e)
        }
        return false
    }

    /**
     * An exact, case-sensitive comparison against the quote-stripped current SSID.
     */
    fun isSsidConnected(mySsid: String) : Boolean {
        try {
            val isWifiEnabled: Boolean = wifiManager.isWifiEnabled
            if (isWifiEnabled) {
                wifiManager.connectionInfo?.let { info ->
                    if (info.ssid.isNotEmpty()) {
                        val ssid = info.ssid.trim().replace("\"", "")
                        if (ssid == mySsid) {
                            return true
                        }
                    }
                }
            }
        }
        catch (e: Exception) {
            Timber.e(e)
        }
        return false
    }



    /**
     * Reaches a hidden ConnectivityManager method by reflection. A missing method, denied access
     * or non-Boolean result throws, and any of these gives false.
     */
    fun isMobileDataEnabledV1(): Boolean {
        var result = false
        try {
            val cmClass = Class.forName(connectivityManager.javaClass.name)
            Timber.d("cmClass=$cmClass")
            val method = cmClass.getDeclaredMethod("getMobileDataEnabled")
            method.isAccessible = true
            result = method.invoke(connectivityManager) as Boolean
        }
        catch (e: Exception) {
            Timber.e(e)
            result = false
        }
        Timber.d("mobileDataEnabled=$result")
        return result
    }

    fun isMobileDataEnabled(): Boolean {
        var result = false
        // Without a ready SIM the answer is false no matter what the setting says.
        if (telephonyManager.simState == TelephonyManager.SIM_STATE_READY) { // Checks if SIM card is present
            // A missing "mobile_data" global setting defaults to 1, so the absent case counts as
            // enabled.
            val dataState = Settings.Global.getInt(context.contentResolver, "mobile_data", 1)
            result = dataState == 1
        }
        Timber.d("mobileDataEnabled=$result")
        return result
    }
}
