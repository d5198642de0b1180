/*
 * Runs the handset connection flows through the real screens under Robolectric. Phone supplies the
 * router and handset networks in range, and sends the network-change broadcasts. Before each test,
 * freshPhone clears the device selection, sets up Phone and binds WifiService. Each test then
 * starts with nothing selected and a turn-on request pending. The helpers register a handset, read
 * its row back from the database, and read the message of the dialog on screen. Tests tap views
 * and then call Phone.until, which runs the looper and reports Wi-Fi changes until a condition
 * holds, so the asserts see the state those broadcasts produced.
 */
package com.dratavo.code.network

import android.app.Activity
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import com.dratavo.code.AppTest
import com.dratavo.code.MainActivity
import com.dratavo.code.R
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.device.manager.DeviceViewModel
import com.dratavo.code.device.setup.DeviceConnectionActivity
import com.dratavo.code.device.setup.DeviceSetupActivity
import com.dratavo.code.models.DeviceType
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.ti.sdk.android.JHandsetConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandIns
import java.io.File
import java.time.Duration

/**
 * Each test builds a fresh screen and depends on the shared state that freshPhone resets.
 */
class DeviceConnectionTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set in freshPhone; tests read its currentSsid and isInternetConnected after the phone
     * changes networks.
     */
    private lateinit var wifiService: WifiService

    @Before
    fun freshPhone() {
        SharedData.clearDeviceSelection()
        // Reset to true for every test: the second test expects the turn-on prompt, while the
        // first switches it off.
        SharedData.shouldRequestDeviceTurnOn = true
        // Robolectric gives each test a new application, so the SDK is handed this one before any
        // screen is built.
        JHandsetConfiguration.getInstance().setContext(app)
        Phone.setUp()
        wifiService = Phone.bindWifiService()
        // Cleared so that the router credentials asserted in the AP-mode test can only come from
        // that test's own switch.
        StandIns.handset.routerSsid = null
    }

    /** A registered handset (calibration files stored), selected, in device mode. */
    private fun handset(ssid: String) {
        // Writes the two calibration files named after device id "D1", so that registerDevice sees
        // the handset as having them stored.
        for (suffix in listOf("_s", "_w")) File(app.filesDir, "D1$suffix.cho").writeText("1 2 3")
        // Registers the handset and, as the KDoc above says, selects it; the second test passes an
        // empty ssid so its network has to be found by scan.
        DeviceViewModel().registerDevice(DeviceTable(0L).apply {
            deviceType = DeviceType.CDP; deviceId = "D1"; opticNumber = "D1"; this.ssid = ssid
        })
    }

    /**
     * Reads the row again on each call, so the asserts check what was persisted rather than an
     * in-memory copy; it throws if nothing is selected.
     */
    private fun stored() = AppDatabase.getInstance()!!.deviceDao().getById(SharedPref.selectedDeviceId)!!

    /**
     * Null when there is no dialog or the latest one is no longer showing, so the text of a
     * dismissed dialog is never matched.
     */
    private fun message(): CharSequence? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.txtMessage)?.text

    private fun Activity.tap(id: Int) {
        // Idling the main looper after the click runs any work the click posted before the next
        // assert.
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun apModeHandsRouterToHandsetThenPhoneJoinsRouterWithInternetAndDeviceModeReturns() {
        handset(Phone.HANDSET)
        SharedPref.routerWifiSsid = Phone.ROUTER
        SharedPref.routerWifiPassword = "router-pass"
        // False so the screen goes straight to the mode switch without asking to turn the handset
        // on first.
        SharedData.shouldRequestDeviceTurnOn = false
        // The phone starts on the handset's network, joined as if from system settings, with the
        // broadcast already sent.
        Phone.join(Phone.HANDSET)
        val screen = Robolectric.buildActivity(DeviceConnectionActivity::class.java).setup().get()
        val apMode = screen.findViewById<RadioButton>(R.id.btnApMode)
        assertTrue(apMode.isEnabled)

        // Handset out of reach: the switch fails and device mode stays.
        val port = System.getProperty("dratavo.handset.port")
        // The first attempt must fail, and the old value is restored in finally so later tests
        // reach the handset again.
        System.setProperty("dratavo.handset.port", "1")
        try {
            screen.tap(R.id.btnApMode)
            Phone.until { ShadowToast.getTextOfLatestToast()?.contains("errorCode=51000") == true }
        } finally {
            System.setProperty("dratavo.handset.port", port)
        }
        // The failed switch leaves both the shared device state and the radio button in device
        // mode.
        assertFalse(SharedData.device.apMode)
        assertTrue(screen.findViewById<RadioButton>(R.id.btnDeviceMode).isChecked)

        // Same tap with the handset reachable; this time the phone is expected to move to the
        // router.
        screen.tap(R.id.btnApMode)
        Phone.until { Phone.ssid() == Phone.ROUTER }
        // The router credentials the handset received are the ones saved in SharedPref above.
        assertEquals(Phone.ROUTER, StandIns.handset.routerSsid)
        assertEquals("router-pass", StandIns.handset.routerPassword)
        assertTrue(stored().apMode)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.txtApNotice).visibility)
        Phone.until { wifiService.isInternetConnected }

        // apMode is cleared in the database at once, before the hard-reset dialog is answered;
        // confirming it sends the phone back to the handset.
        screen.tap(R.id.btnDeviceMode)
        assertFalse(stored().apMode)
        assertEquals(screen.getString(R.string.hard_reset_cndp_device), message())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnFirst).performClick()
        Phone.until { Phone.ssid() == Phone.HANDSET }
        // Phone.until may stop before it has broadcast the last change; report sends it if it is
        // still pending and otherwise does nothing.
        Phone.report()
        // On the handset's network: its SSID, and no internet left over from the router
        assertEquals(Phone.HANDSET, wifiService.currentSsid)
        assertFalse(wifiService.isInternetConnected)
    }

    @Test
    fun routerIsAskedThenDeviceWifiIsFoundByScanAndJoined() {
        handset("")
        // No router has been saved yet, so setup opens the access-point dialog first.
        Robolectric.buildActivity(DeviceSetupActivity::class.java).setup()
        val accessPoint = ShadowDialog.getLatestDialog() as AccessPointDialog
        // Saving empty fields only shows a toast; the dialog stays open and nothing is stored.
        accessPoint.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(app.getString(R.string.fields_cant_be_empty_msg), ShadowToast.getTextOfLatestToast())
        assertTrue(accessPoint.isShowing)
        assertEquals("", SharedPref.routerWifiSsid)
        accessPoint.findViewById<EditText>(R.id.txtSsid).setText(Phone.ROUTER)
        accessPoint.findViewById<EditText>(R.id.txtPassword).setText("router-pass")
        accessPoint.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(Phone.ROUTER to "router-pass", SharedPref.routerWifiSsid to SharedPref.routerWifiPassword)
        assertFalse(accessPoint.isShowing)

        // First the handset is to be turned on; then the scan lists the handset's network only.
        assertEquals(app.getString(R.string.turn_on_cndp_device), message())
        // Confirms the handset is on, which starts the scan for its network.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnFirst).performClick()
        Phone.until { ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.deviceListView)?.isShown == true }
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.deviceListView)
        // Phone.setUp puts two networks in range, the router and the handset, but the list holds
        // one entry.
        assertEquals(1, list.adapter.count)
        // Picking that entry joins the handset's network and stores its SSID on the device row.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        Phone.until { Phone.ssid() == Phone.HANDSET }
        assertEquals(Phone.HANDSET, stored().ssid)
    }

    @Test
    fun routerConnectionAsksForWhatIsMissing() {
        // Each tap on the Wi-Fi state icon meets the next unmet condition, in order: location,
        // Wi-Fi, mobile data, router range, internet.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        location.setLocationEnabled(false)
        main.tap(R.id.imgWifiConnectionState)
        assertEquals(main.getString(R.string.enable_location), message())
        location.setLocationEnabled(true)
        Phone.wifi.isWifiEnabled = false
        main.tap(R.id.imgWifiConnectionState)
        assertEquals(main.getString(R.string.enable_wifi), message())
        // Dismissed so that message() does not keep reporting this dialog in the steps below.
        ShadowDialog.getLatestDialog().dismiss()
        Phone.wifi.isWifiEnabled = true

        // Mobile data on: the router is not tried.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimState(TelephonyManager.SIM_STATE_READY)
        // A ready SIM and mobile_data set to 1 together count as mobile data on; no dialog appears
        // in that case.
        Settings.Global.putInt(app.contentResolver, "mobile_data", 1)
        main.tap(R.id.imgWifiConnectionState)
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
        Settings.Global.putInt(app.contentResolver, "mobile_data", 0)

        // A saved router not in range: its SSID and password are asked again.
        SharedPref.routerWifiSsid = "Elsewhere"
        SharedPref.routerWifiPassword = "pw"
        main.tap(R.id.imgWifiConnectionState)
        Phone.until { ShadowDialog.getLatestDialog() is AccessPointDialog }

        // In range but no internet behind it: told after the retries.
        SharedPref.routerWifiSsid = Phone.ROUTER
        val port = System.getProperty("internetcheck.port")
        // The internet check is made to fail against port 1, and the old value is put back in
        // finally.
        System.setProperty("internetcheck.port", "1")
        try {
            main.tap(R.id.imgWifiConnectionState)
            Phone.until { Phone.ssid() == Phone.ROUTER }
            Phone.report()
            // The check and its retries run off the main thread: the screen is not held while they go on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            // Four seconds of main-looper time have passed and the broadcast has still not come,
            // which shows the retries are not driven by the main looper's clock.
            assertFalse(shadowOf(app).broadcastIntents.any { it.action == WifiService.STATE_WIFI_CONNECTED_BUT_NO_INTERNET })
            Phone.until { shadowOf(app).broadcastIntents.any { it.action == WifiService.STATE_WIFI_CONNECTED_BUT_NO_INTERNET } }
        } finally {
            System.setProperty("internetcheck.port", port)
        }
        // The phone stays on the router, with no internet, after the failure has been reported.
        assertEquals(Phone.ROUTER, Phone.ssid())
        assertFalse(wifiService.isInternetConnected)
    }
}
