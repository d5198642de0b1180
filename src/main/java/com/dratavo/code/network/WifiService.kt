/*
 * A bound service that watches the system Wi-Fi broadcasts and re-announces them as app broadcasts
 * whose actions are the strings in the companion object. While at least one client is bound, a
 * receiver handles Wi-Fi enabled/disabled and network state changes. On each new CONNECTED state
 * it reads the SSID, uses DeviceType to sort it into CNDP or router, and broadcasts the matching
 * state. For router Wi-Fi it waits, then probes a TCP socket on a worker thread up to three times,
 * setting isInternetConnected and broadcasting whether internet was reached. onBind registers the
 * receiver and onUnbind removes it, so the two must stay paired.
 */
package com.dratavo.code.network

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import com.dratavo.code.DratavoApplication
import com.dratavo.code.models.DeviceType
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.concurrent.thread
import timber.log.Timber

class WifiService : Service() {
    companion object {
        /**
         * Milliseconds to wait before the first probe after a router connect, and again after each
         * failed probe.
         */
        const val INTERNET_CHECK_DELAY: Long = 3000
        const val INTERNET_CHECK_MAX_RETRY = 3

        const val STATE_WIFI_DISABLED = "STATE_WIFI_DISABLED"
        const val STATE_WIFI_ENABLED = "STATE_WIFI_ENABLED"

        const val STATE_INTERNET_CONNECTED = "STATE_INTERNET_CONNECTED"
        const val STATE_CNDP_WIFI_CONNECTED = "STATE_CNDP_WIFI_CONNECTED"
        const val STATE_ROUTER_WIFI_CONNECTED = "STATE_ROUTER_WIFI_CONNECTED"
        const val STATE_WIFI_DISCONNECTED = "STATE_WIFI_DISCONNECTED"
        const val STATE_WIFI_CONNECTED_BUT_NO_INTERNET = "STATE_WIFI_CONNECTED_BUT_NO_INTERNET"
    }

    /**
     * The application context is used because the service's own context is not yet attached while
     * property initializers run; wifiManager below depends on it.
     */
    private val context = DratavoApplication.appContext()

    private val handler = Handler()

    val currentSsid: String
        get() {
            return _currentSsid
        }
    private var _currentSsid: String = ""

    val isInternetConnected: Boolean
        get() {
            return _isInternetConnected
        }
    /**
     * Volatile because checkInternetConnection writes this from a worker thread while clients and
     * the receiver read it from other threads.
     */
    @Volatile
    private var _isInternetConnected: Boolean = false

    val batteryLevel: Int
        get() {
            return _batteryLevel
        }
    private var _batteryLevel: Int = 0

    private enum class WifiType {
        NONE, CNDP, ROUTER;

        fun isCndpWifi(): Boolean {
            return when {
                this == CNDP -> true
                else -> false
            }
        }
        fun isRouterWifi(): Boolean {
            return when {
                this == ROUTER -> true
                else -> false
            }
        }
    }
    /**
     * Written only by setConnectedState and setDisconnectedState; the receiver reads it to decide
     * whether an internet check is scheduled.
     */
    private var currentWifiType: WifiType = WifiType.NONE

    /**
     * Quotes are stripped from the SSID, so a reported "\"Home\"" becomes Home. An SSID containing
     * "unknown" in any case, such as the platform's "<unknown ssid>", is treated as disconnected.
     * The internet flag is left untouched here.
     */
    private fun setConnectedState() {
        // determine wifiType

        // set ssid
        _currentSsid = ""
        val isWifiEnabled: Boolean = wifiManager.isWifiEnabled
        if (isWifiEnabled) {
            wifiManager.connectionInfo?.let { info ->
                if (info.ssid.isNotEmpty()) {
                    _currentSsid = info.ssid.trim().replace("\"", "")
                }
            }
        }
        if (_currentSsid.isNotEmpty() && !_currentSsid.contains("UNKNOWN", true)) {
            // if connected, determine what type of ssid is it
            if (DeviceType.isSsidCndpDevice(_currentSsid)) {
                currentWifiType = WifiType.CNDP
                sendBroadcast(Intent(STATE_CNDP_WIFI_CONNECTED))
            }
            else {
                currentWifiType = WifiType.ROUTER
                sendBroadcast(Intent(STATE_ROUTER_WIFI_CONNECTED))
            }
        }
        else {
            currentWifiType = WifiType.NONE
            sendBroadcast(Intent(STATE_WIFI_DISCONNECTED))
        }
    }
    /**
     * Broadcasts nothing, unlike setConnectedState; it only resets the cached values.
     */
    private fun setDisconnectedState() {
        _currentSsid = ""
        currentWifiType = WifiType.NONE
        _isInternetConnected = false
        _batteryLevel = 0
    }

    // networkState
    private var currentConnectionState: NetworkInfo.State = NetworkInfo.State.UNKNOWN
    /**
     * True only when the last NETWORK_STATE_CHANGED event the receiver handled reported CONNECTED.
     */
    fun isNetworkConnected(): Boolean {
        return currentConnectionState == NetworkInfo.State.CONNECTED
    }

    // internet checker
    fun checkInternetConnection() {
        Timber.d(" ")

        for (i in 1..INTERNET_CHECK_MAX_RETRY) {
            _isInternetConnected = canConnectToGoogleDnsSocket()
            Timber.d("isInternetConnected=$_isInternetConnected")

            if (_isInternetConnected) {
              sendBroadcast(Intent(STATE_INTERNET_CONNECTED))
              return
            }

            Timber.d("sleeping i=$i")
            if (i == INTERNET_CHECK_MAX_RETRY) sendBroadcast(Intent(STATE_WIFI_CONNECTED_BUT_NO_INTERNET))
            Thread.sleep(INTERNET_CHECK_DELAY)
        }
    }
    private fun canConnectToGoogleDnsSocket() : Boolean {
        Timber.d(" ")
        return try {
            val socket = Socket()
            // The system properties internetcheck.host and internetcheck.port point the check at
            // another server, such as one on 127.0.0.1 for runs and tests.
            val socketAddress = InetSocketAddress(
                System.getProperty("internetcheck.host", "8.8.8.8"),
                System.getProperty("internetcheck.port", "53").toInt())

            // TCP connect (port 53 by default) with a 1500 ms timeout. A refused or timed-out connect throws
            // IOException and counts as no internet.
            socket.connect(socketAddress, 1500)
            socket.close()

            // Even a successful connect counts as no internet unless the receiver still holds
            // CONNECTED, so a probe that succeeds after Wi-Fi has dropped reports false.
            isNetworkConnected()
        } catch (e: IOException) {
            false
        }
    }

    /**
     * One binder instance is handed to every client; getService returns the same service object.
     */
    private var localBinder: IBinder = LocalBinder()
    inner class LocalBinder : Binder() {
        fun getService(): WifiService {
            Timber.d(" ")
            return this@WifiService
        }
    }
    /**
     * The system calls onBind only for the first client binding with a given intent, so the
     * receiver is registered once per bound period.
     */
    override fun onBind(intent: Intent): IBinder {
        Timber.d(" ")

        // bind the broadcast receiver to the service
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        registerReceiver(broadcastReceiver, intentFilter)

        return localBinder
    }
    override fun onRebind(intent: Intent) {
        Timber.d(" ")
        super.onRebind(intent)
    }
    /**
     * super returns false, so onRebind is never called and the next bind goes through onBind,
     * which registers the receiver again.
     */
    override fun onUnbind(intent: Intent): Boolean {
        Timber.d(" ")
        unregisterReceiver(broadcastReceiver)
        return super.onUnbind(intent)
    }

    // Wifi broadcaster
    private val wifiManager: WifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action: String = intent?.action ?: ""
            Timber.d("action=$action")
            if (action == WifiManager.WIFI_STATE_CHANGED_ACTION) {

                // A missing extra yields -1, which matches neither branch, and the ENABLING and
                // DISABLING states are ignored too, so they broadcast nothing.
                val wifiState: Int? = intent?.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1)

                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    sendBroadcast(Intent(STATE_WIFI_ENABLED))
                }
                else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    sendBroadcast(Intent(STATE_WIFI_DISABLED))
                }
            }
            else if(action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
                val networkInfo: NetworkInfo? = intent?.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)

                Timber.d("currentConnectionState=$currentConnectionState, networkInfo.state=${networkInfo!!.state}")
                // A repeat of the same state is dropped. The first event after registration (the
                // sticky one) counts as a change, so a phone already on router Wi-Fi is checked too.
                if (currentConnectionState == networkInfo.state) {
                    currentConnectionState = networkInfo.state
                    return
                }
                else {
                    currentConnectionState = networkInfo.state
                }

                // Connected here means a CONNECTED state that differs from the previous event, so
                // repeated CONNECTED events neither re-classify the SSID nor schedule another
                // check.
                if (isNetworkConnected()) {  // wifi connected
                    setConnectedState()

                    if (currentWifiType.isRouterWifi()) {
                        // wifiType is router, do internet check
                        handler.removeCallbacksAndMessages(null)
                        // The delay runs on the looper of the thread that created the service; the
                        // check, its connects and its sleeps between retries run on a thread of
                        // their own, so that looper is never held.
                        handler.postDelayed({
                            thread { checkInternetConnection() }
                        }, INTERNET_CHECK_DELAY)
                    }
                }
                else {
                    // Disconnected: SSID, type, internet flag and battery level are cleared.
                    setDisconnectedState()
                }
            }
        }
    }
}
