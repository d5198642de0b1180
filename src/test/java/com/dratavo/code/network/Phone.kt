package com.dratavo.code.network

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowScanResult
import sun.misc.Unsafe
import java.lang.reflect.Modifier
import java.time.Duration

/**
 * The phone around the app (start command and tests), as a device has it: a router's and the handset's
 * Wi-Fi networks in range, mobile data off, and a (sticky) network-state broadcast whenever the joined
 * Wi-Fi network changes, as the system sends it.
 */
object Phone {
    const val ROUTER = "HomeWiFi"
    const val HANDSET = "CDP_HANDSET"
    private val app get() = RuntimeEnvironment.getApplication()
    val wifi: WifiManager get() = app.getSystemService(WifiManager::class.java)
    private var joined = ""

    fun setUp() {
        shadowOf(wifi).setScanResults(listOf(
            ShadowScanResult.newInstance(ROUTER, "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
            ShadowScanResult.newInstance(HANDSET, "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40, 2412)))
        Settings.Global.putInt(app.contentResolver, "mobile_data", 0)
        joined = ssid()
        rebindWifiStatus()
    }

    /** WifiStatus keeps the services of the application it first met, but each test has a new one. */
    private fun rebindWifiStatus() {
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        for (f in WifiStatus::class.java.declaredFields.filter { Modifier.isStatic(it.modifiers) && it.name != "INSTANCE" }) {
            val value = if (f.type.isInstance(app)) app else app.getSystemService(f.type)
            @Suppress("DEPRECATION") unsafe.putObject(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f), value)
        }
    }

    fun ssid(): String = wifi.connectionInfo.ssid.replace("\"", "")

    /** Broadcasts a change of the joined network; true if there was one. */
    fun report(): Boolean {
        if (ssid() == joined) return false
        joined = ssid()
        for (state in listOf(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.DetailedState.CONNECTED)) {
            val connected = state == NetworkInfo.DetailedState.CONNECTED
            val info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, connected)
            app.sendStickyBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info))
            shadowOf(Looper.getMainLooper()).idle()
        }
        return true
    }

    /** Joins a network from outside the app, as from the system's Wi-Fi settings. */
    fun join(ssid: String) {
        wifi.enableNetwork(wifi.addNetwork(WifiConfiguration().apply { SSID = "\"$ssid\"" }), true)
        wifi.reconnect()
        report()
    }

    /** The app's Wi-Fi service, bound as on a device (tests; the start command binds every service). */
    fun bindWifiService(): WifiService {
        val intent = Intent(app, WifiService::class.java)
        val service = Robolectric.buildService(WifiService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.onBind(intent))
        return service
    }

    /** Runs the main looper and its clock until done() holds (background work included), reporting network changes. */
    fun until(seconds: Int = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            report()
        }
    }
}
