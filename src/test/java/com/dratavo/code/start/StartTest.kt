/*
 * Robolectric tests of how the app starts. They cover the launcher's permission request and folder
 * setup, the timing of the disclaimer and logo on the startup screen, the hand-off to the main and
 * settings screens, restoring the saved login and device when the application is created, and the
 * ACRA crash-report setup. Each test begins with the app folder deleted, so folder creation is
 * seen afresh. Screens are driven one at a time: the intent a screen started is read from its
 * shadow and used to build the next screen. The main looper's clock is advanced by hand, so timed
 * steps can be checked at chosen moments.
 */
package com.dratavo.code.start

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.dratavo.code.AppTest
import com.dratavo.code.DratavoApplication
import com.dratavo.code.LauncherSwitchActivity
import com.dratavo.code.MainActivity
import com.dratavo.code.R
import com.dratavo.code.StartupActivity
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.models.Constants
import com.dratavo.code.models.DeviceType
import com.dratavo.code.settings.SettingsActivity
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import org.acra.ACRA
import org.acra.config.ConfigUtils
import org.acra.config.CoreConfiguration
import org.acra.config.MailSenderConfiguration
import org.acra.config.ToastConfiguration
import org.acra.data.StringFormat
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
import java.time.Duration

class StartTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every folder the launcher must create and register with MediaStore; the first test checks
     * each one.
     */
    private val folders = listOf(Constants.APP_PATH, Constants.APP_TEMP_PATH, Constants.APP_SHARE_PATH, Constants.IMAGE_PATH,
        Constants.IMAGE_CLIENT_PATH, Constants.IMAGE_QUICK_PATH, Constants.IMAGE_PRODUCT_PATH)

    @Before
    fun freshStart() {
        // Removes APP_PATH and everything under it, including the .nomedia file the tests look
        // for.
        File(Constants.APP_PATH).deleteRecursively()
    }

    /** The next screen started, past the permission request itself. */
    private fun Activity.started(): Intent? = generateSequence { shadowOf(this).nextStartedActivity }
        .firstOrNull { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }

    /**
     * Advances the paused main looper's clock by millis and runs every task due by then; calls add
     * up, so idle(900) then idle(200) checks 1100 ms after the click.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun permissionsFoldersDisclaimerLogoThenMain() {
        // setup() runs create, start and resume, during which the launcher asks for its
        // permissions; the shadow keeps that last request.
        val launcher = Robolectric.buildActivity(LauncherSwitchActivity::class.java).setup().get()
        val request = shadowOf(launcher).lastRequestedPermission
        // Compared as sets, so the order of the request doesn't matter, but exactly these eight
        // must be asked and no others.
        assertEquals(setOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toSet())
        // Grants the permissions in the shadow application first, then delivers an all-granted
        // result as the system would after the dialog.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        assertTrue(launcher.isFinishing)
        folders.forEach { assertTrue(it, File(it).isDirectory) }
        assertTrue(File(Constants.APP_PATH, ".nomedia").exists())
        // The shadow resolver records each insert; only inserts into the external files table
        // count, and their DATA column holds the path of each registered folder.
        val registered = shadowOf(app.contentResolver).insertStatements
            .filter { it.uri == MediaStore.Files.getContentUri("external") }
            .map { it.contentValues.getAsString(MediaStore.Files.FileColumns.DATA) }
        // Absolute paths are compared as sets, so each listed folder must be registered under that
        // URI, in any order, and no other path.
        assertEquals(folders.map { File(it).absolutePath }.toSet(), registered.toSet())

        // started() skips the permission-request intent, so this is the first real screen the
        // launcher opened.
        val toStartup = launcher.started()!!
        assertEquals(StartupActivity::class.java.name, toStartup.component!!.className)
        val startup = Robolectric.buildActivity(StartupActivity::class.java, toStartup).setup().get()
        // The disclaimer is the latest dialog shown while StartupActivity was set up.
        val disclaimer = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.disclaimer), disclaimer.findViewById<TextView>(R.id.txtTitle).text)
        assertEquals(app.getString(R.string.disclaimer_content), disclaimer.findViewById<TextView>(R.id.txtMessage).text)
        val logo = startup.findViewById<ImageView>(R.id.imgLogo)
        // Five seconds pass with the dialog still open, so no timer may run before the button is
        // pressed.
        idle(5000)
        assertNull("nothing moves before OK", startup.started())

        // Pressing btnFirst dismisses the dialog and starts the timed steps checked below.
        disclaimer.findViewById<Button>(R.id.btnFirst).performClick()
        assertFalse(disclaimer.isShowing)
        // At 900 ms after the click the logo is still not visible; by 1100 ms it is, and no screen
        // has opened yet.
        idle(900)
        assertTrue(logo.visibility != View.VISIBLE)
        idle(200)
        assertEquals(View.VISIBLE, logo.visibility)
        assertNull(startup.started())
        // By 4100 ms after the click the startup screen has finished and opened MainActivity.
        idle(3000)
        assertTrue(startup.isFinishing)
        val toMain = startup.started()!!
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        main.findViewById<Button>(R.id.btnSettings).performClick()
        assertEquals(SettingsActivity::class.java.name, main.started()!!.component!!.className)
    }

    @Test
    fun launcherOpensByPermissionsAndDebugMode() {
        // One denied permission closes the app: nothing opens and no folder is made.
        val denied = Robolectric.buildActivity(LauncherSwitchActivity::class.java).setup().get()
        val request = shadowOf(denied).lastRequestedPermission
        // Only the sixth entry of the request is denied; all the others are granted.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { if (it == 5) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED })
        assertTrue(denied.isFinishing)
        assertNull(denied.started())
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast())
        assertFalse(File(Constants.APP_PATH).exists())

        // Permissions granted earlier: no request; the disclaimer screen, or the main screen in debug mode.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // With every permission already granted, this launch asks for nothing and goes straight
        // on, making the folders as in the first test.
        val granted = Robolectric.buildActivity(LauncherSwitchActivity::class.java).setup().get()
        assertNull(shadowOf(granted).lastRequestedPermission)
        assertEquals(StartupActivity::class.java.name, granted.started()!!.component!!.className)
        assertTrue(File(Constants.APP_PATH, ".nomedia").exists())
        // debugMode stays set for the rest of this test; the next launch then skips the disclaimer
        // screen.
        SharedPref.debugMode = true
        val debug = Robolectric.buildActivity(LauncherSwitchActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, debug.started()!!.component!!.className)
        assertTrue(debug.isFinishing)
    }

    @Test
    fun sessionKeptOrClearedAndDeviceRestoredAtStart() {
        // A customer row and a device row are inserted so the restore at start has rows to find.
        val db = AppDatabase.getInstance()!!
        val customerId = db.customerDao().insert(CustomerTable(email = "kept@mail.example"))
        val deviceId = db.deviceDao().insert(DeviceTable(deviceType = DeviceType.CMA, deviceId = "SN1"))

        // With the second argument true, the login survives the onCreate below; the selected
        // device points at the inserted row.
        SharedPref.loginCustomer(customerId, true)
        SharedPref.selectedDeviceId = deviceId
        // Re-running the application's onCreate repeats the start-up restore from SharedPref into
        // SharedData.
        app.onCreate()
        assertEquals("kept@mail.example", SharedData.customer.email)
        assertEquals(deviceId, SharedData.device.id)
        assertTrue(SharedData.appMode.isCma)

        // With false, onCreate clears the login; the device id one past the inserted row names no
        // row in this test.
        SharedPref.loginCustomer(customerId, false)
        SharedPref.selectedDeviceId = deviceId + 1
        app.onCreate()
        assertFalse(SharedPref.isCustomerLoggedIn)
        assertEquals(0L, SharedData.customer.id)
        assertFalse("a selection without its row is dropped", SharedPref.hasDeviceSelection())
        assertEquals(0L, SharedData.device.id)
    }

    @Test
    fun crashReporterShowsToastAndPreparesMail() {
        assertTrue(ACRA.isInitialised())
        val reporter = ACRA.getErrorReporter()
        assertTrue("ACRA catches crashes", Thread.getDefaultUncaughtExceptionHandler() === reporter)
        // reportExecutor and config are private ACRA fields read by reflection, so this check
        // depends on those field names.
        val executor = reporter.javaClass.getDeclaredField("reportExecutor").apply { isAccessible = true }.get(reporter)
        val config = executor.javaClass.getDeclaredField("config").apply { isAccessible = true }.get(executor) as CoreConfiguration
        assertEquals(com.dratavo.code.BuildConfig::class.java, config.buildConfigClass())
        assertEquals(StringFormat.JSON, config.reportFormat())

        val toast = ConfigUtils.getPluginConfiguration(config, ToastConfiguration::class.java)
        assertTrue(toast.enabled())
        assertEquals(app.getString(R.string.application_error), toast.text())
        assertEquals(android.widget.Toast.LENGTH_LONG, toast.length())

        val mail = ConfigUtils.getPluginConfiguration(config, MailSenderConfiguration::class.java)
        assertTrue(mail.enabled())
        // The recipients are held as one comma-joined string.
        assertEquals("dev1@mail.example,dev2@mail.example", mail.mailTo())
        assertTrue(mail.reportAsFile())
        assertEquals("MySkin crash log", mail.subject())
        assertTrue(mail.body()!!.contains("SCENARIO:"))
        assertTrue(app is DratavoApplication)
    }
}
