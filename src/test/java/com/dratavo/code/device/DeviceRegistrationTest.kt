/*
 * Registers handsets through the scanner screen's code field and follows each registration to the
 * files it writes, the DeviceTable row, SharedData and the device setup screen. Before every test
 * the device selection is cleared and Phone is set up, and Phone.until waits while codes that need
 * the handset are handled. The enter helper opens a fresh scanner, submits a code and returns the
 * intent of the screen it started, or null when none was started, so a refusal is read from the
 * toast or from the latest showing dialog. Codes cover typed optic numbers, bad ones, lower case
 * and QR strings with fields.
 */
package com.dratavo.code.device

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dratavo.code.AppTest
import com.dratavo.code.R
import com.dratavo.code.customui.QrScannerActivity
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.device.setup.DeviceSetupActivity
import com.dratavo.code.models.AppMode
import com.dratavo.code.models.DeviceType
import com.dratavo.code.network.Phone
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.ti.sdk.android.JHandsetConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

class DeviceRegistrationTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshPhone() {
        // Clears the selected device and gives the SDK configuration singleton the application
        // context before Phone.setUp, so every test starts with no device chosen.
        SharedData.clearDeviceSelection()
        JHandsetConfiguration.getInstance().setContext(app)
        Phone.setUp()
    }

    /** Types a code on the device input screen and waits for the screen it opens (null: none opened). */
    private fun enter(code: String, waitForHandset: Boolean = true): Intent? {
        val scanner = Robolectric.buildActivity(QrScannerActivity::class.java).setup().get()
        scanner.findViewById<EditText>(R.id.txtOpticNumber).setText(code)
        scanner.findViewById<View>(R.id.btnSubmit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Without this wait a code that needs the handset would return before any screen or error
        // dialog appeared; peekNextStartedActivity leaves the intent in place for the read below.
        if (waitForHandset) Phone.until { shadowOf(scanner).peekNextStartedActivity() != null || message() != null }
        // This read removes the started intent, so it is read once per entry.
        return shadowOf(scanner).nextStartedActivity
    }

    /**
     * The message view's text of the latest dialog, only while that dialog shows; null when none
     * is up.
     */
    private fun message(): CharSequence? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.txtMessage)?.text

    /**
     * The row for the device id SharedPref marks as selected, or null when there is none.
     */
    private fun stored(): DeviceTable? = AppDatabase.getInstance()!!.deviceDao().getById(SharedPref.selectedDeviceId)

    private fun file(name: String) = File(app.filesDir, name)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun typedOpticNumberRegistersHandsetAndSetupScreenShowsAndRemovesIt() {
        val next = enter("D1234567")!!
        assertEquals(DeviceSetupActivity::class.java.name, next.component!!.className)
        // The handset's calibration files are stored under the optic number, the system file names it.
        for ((remote, local) in listOf("" to "_s", "_wb" to "_w", "_set.txt" to "_set", "_H.txt" to "_m")) {
            // Each local file must hold the same text as the handset's: the bare name becomes _s,
            // _wb becomes _w, _set.txt becomes _set and _H.txt becomes _m, each ending in .cho.
            assertEquals(URL("http://127.0.0.1:7080/D1234567$remote").readText(), file("D1234567$local.cho").readText())
        }
        assertEquals("D1234567", file("system").readText())
        assertEquals("D1234567", stored()!!.opticNumber)
        assertEquals(DeviceType.CDP, SharedData.device.deviceType)

        val setup = Robolectric.buildActivity(DeviceSetupActivity::class.java, next).setup().get()
        assertEquals(setup.getString(R.string.dermosmart), setup.text(R.id.txtDeviceType))
        assertEquals("D1234567", setup.text(R.id.txtOpticNumber))
        // The connection button is visible for this registered device.
        assertEquals(View.VISIBLE, setup.findViewById<View>(R.id.btnDeviceConnection).visibility)

        // Removing the device clears the selection, drops the app to AppMode.FREE, deletes the
        // calibration files and confirms with a message dialog.
        setup.findViewById<View>(R.id.btnRemoveDevice).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(SharedPref.hasDeviceSelection())
        assertEquals(AppMode.FREE, SharedData.getAppMode())
        assertFalse(file("D1234567_w.cho").exists() || file("D1234567_s.cho").exists())
        assertEquals(setup.getString(R.string.successfully_disconnected), message())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The setup screen finishes only after OK on that message is pressed.
        assertTrue(setup.isFinishing)
    }

    @Test
    fun opticNumbersTheHandsetCannotTakeRegisterNothing() {
        // Not letters and digits: refused on the spot.
        assertNull(enter("AB-12", waitForHandset = false))
        assertEquals(app.getString(R.string.ui_invalid_optic_number), ShadowToast.getTextOfLatestToast())
        // No calibration files for it on the handset: the SDK's error code is shown.
        assertNull(enter("Q"))
        // The message joins the error_code label and the code 90301 that the test expects.
        assertEquals("${app.getString(R.string.error_code)}: 90301", message())
        assertFalse(SharedPref.hasDeviceSelection())
        // A failed registration leaves no selection and writes no system file.
        assertFalse(file("system").exists())
    }

    @Test
    fun lowerCaseOpticNumberIsTheUpperCaseOneAndKnownAfterwards() {
        assertTrue(enter("c7654321") != null)
        // The typed code is upper-cased before it is stored and used.
        assertEquals("C7654321", SharedData.device.opticNumber)
        assertEquals(DeviceType.CND, SharedData.device.deviceType)
        // The SDK now finds a system file for the number, which is what lets the second entry
        // below skip the handset.
        assertTrue(JHandsetConfiguration.getInstance().isExistSystemFile(SharedData.device.opticNumber))
        // Entered again: its files are there, so it is switched to at once, without the handset.
        assertTrue(enter("C7654321", waitForHandset = false) != null)
    }

    @Test
    fun qrCodesRegisterCmaWithoutHandsetAndCndpWithSerialAndWifi() {
        // QR codes carry comma-separated fields; the BTID value AA:BB:CC still shows whole on the
        // setup screen below, inner colons included.
        val cma = enter("SN:P100,ON:X9,BTID:AA:BB:CC", waitForHandset = false)!!
        assertEquals(DeviceType.CMA, stored()!!.deviceType)
        // A CMA code fetches no calibration files, so none exist for X9.
        assertFalse(file("X9_s.cho").exists())
        val setup = Robolectric.buildActivity(DeviceSetupActivity::class.java, cma).setup().get()
        assertEquals(setup.getString(R.string.dermopico), setup.text(R.id.txtDeviceType))
        assertEquals("P100", setup.text(R.id.txtSerialNumber))
        assertEquals("AA:BB:CC", setup.text(R.id.txtBleId))

        // This code needs the handset, so enter waits for it as it does for a typed number.
        enter("SN:CND900,ON:FA12,SSID:${Phone.HANDSET}")!!
        with(stored()!!) {
            assertEquals(DeviceType.CND, deviceType)
            assertEquals("CND900", serialNumber)
            assertEquals(Phone.HANDSET, ssid)
        }
        // The calibration files are named by the ON value FA12, not by the serial number.
        assertTrue(file("FA12_m.cho").exists())
    }
}
