/*
 * Drives the CMA measuring flow under Robolectric with a moisture sensor, a phone camera and a
 * cloud that records every analysis request, all reached through StandIns. Each test begins with
 * startCma, which registers a CMA device, opens a batch with cloud id 4711 and counts the FFA part
 * as answered. It then steps CmaActivity with tap, which clicks the view on a showing dialog if
 * there is one and then runs the main looper. Camera steps launch the started CameraActivity, take
 * two pictures through capture and hand its result back, until the last step starts ResultActivity
 * itself.
 */
package com.dratavo.code.cmaanalysis

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.dratavo.code.AppTest
import com.dratavo.code.R
import com.dratavo.code.analysisresult.ResultActivity
import com.dratavo.code.ble.BleConnectionActivity
import com.dratavo.code.ble.BleService
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.device.manager.DeviceViewModel
import com.dratavo.code.ffaanalysis.AnalysisViewModel
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.Constants
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.otaliastudios.cameraview.CameraView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.MoistureSensor
import standin.PhoneCamera
import standin.StandIns
import java.io.File
import java.time.Duration

/**
 * Native graphics makes Bitmap pixels and JPEG compression real, so the pictures from skin() carry
 * their colours into the analyses.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CmaAnalysisTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Tests set sensor.moisture just before the tap that measures, and read sensor.modes for the
     * mode switches the screens asked for.
     */
    private val sensor = StandIns.sensor

    @Test
    fun stepsWithSensorAndCapturesStoreEveryCmaAnalysisThenOpenTheResult() {
        // Only requests added after this count are checked, through drop(sent).
        val sent = StandIns.cloud.analyses.size
        val cma = startCma()
        tap(cma, R.id.btnGuideline)
        assertTrue(ShadowDialog.getLatestDialog() is GuidePagerDialog)
        ShadowDialog.getLatestDialog().dismiss()
        // The first OK leaves the intro for the moisture step; the two taps after it measure the
        // T-zone and then the U-zone.
        tap(cma, R.id.btnOk)
        sensor.moisture = 6400
        tap(cma, R.id.btnOk)
        sensor.moisture = 5200
        tap(cma, R.id.btnOk)
        tap(cma, R.id.btnOk) // Next: sebum
        var result: Intent? = null
        // Camera steps run from sebum to the last step, and each step's OK starts one
        // CameraActivity.
        for (step in CmaStep.STEP_2_SEBUM.id..CmaStep.lastStep.id) {
            tap(cma, R.id.btnOk)
            val started = shadowOf(cma).nextStartedActivity
            val camera = Robolectric.buildActivity(CameraActivity::class.java, started).setup().get()
            val picture = if (step == CmaStep.lastStep.id) darkerSkin else skin // the right eye's
            capture(camera, false, picture)
            // The countdown takes the second picture; a tap meanwhile takes none.
            if (CmaStep.fromId(step).autoCapture) assertFalse(camera.findViewById<View>(R.id.camera).isEnabled)
            // An auto-capture step's second picture waits out the countdown inside capture; other
            // steps take it by hand.
            capture(camera, CmaStep.fromId(step).autoCapture, picture)
            idleUntil { camera.findViewById<View>(R.id.btnNext).isEnabled }
            tap(camera, R.id.btnNext)
            idleUntil { camera.isFinishing }
            // Before the last step the camera's result intent is handed back so CmaActivity moves
            // on; on the last step the camera starts ResultActivity instead.
            if (step < CmaStep.lastStep.id) shadowOf(cma).receiveResult(started, Activity.RESULT_OK, shadowOf(camera).resultIntent)
            else result = shadowOf(camera).nextStartedActivity
        }

        // The full list is compared, so any change in when or how often a mode is set fails here.
        assertEquals(listOf(1, 1, 3, 3, 0, 2, 3, 0, 2, 3, 0, 2, 3, 0, 2, 3, 0), sensor.modes) // moisture, then LEDs per capture
        assertEquals(ResultActivity::class.java.name, result!!.component!!.className)
        val batchId = result.getLongExtra(ResultActivity.EXTRA_BATCH_ID, -1)
        val entries = AppDatabase.getInstance()!!.analysisBatchDao().getByBatchId(batchId)!!.analysisEntryList
        // cmaTypes is built from the enum names, so a new CMA_ type fails this check until the
        // flow stores it.
        assertEquals(cmaTypes, entries.map { it.diagnosisType }.toSet())
        // Hydration entries keep the order of measuring: the T-zone reading, then the U-zone
        // reading.
        assertEquals(listOf(6400, 5200), entries.filter { it.analysisType == AnalysisType.HYDRATION }.map { it.rawValue })
        val requests = StandIns.cloud.analyses.drop(sent)
        // Five camera steps, ids 2 to 6, with two captures each, give the 10 requests under the
        // batch's cloud id.
        assertEquals(10, requests.count { it["batch_id"] == "4711" && it["device_type"] == "5" })
        // Only entries that got a cloud analysis id are held to a level in 0..100 and a stored
        // analysed image.
        assertTrue(entries.filter { it.cloudAnalysisId > 0 }.all { it.level in 0..100 && it.analyzedImagePath.isNotEmpty() })
        // Scores follow the pictures: the darker skin at the right eye scores otherwise than the left.
        val wrinkles = entries.associate { it.diagnosisType to it.adjustedScore }
        assertTrue(wrinkles[DiagnosisType.CMA_WRINKLE_LEFT_VSL]!! - wrinkles[DiagnosisType.CMA_WRINKLE_RIGHT_VSL]!! > 10)
    }

    @Test
    fun moistureBelowOneIsDroppedAndTThenUAreStoredRawAndCorrectedForTheSensor() {
        val cma = startCma()
        // This tap reaches the measure step, where the button reads "Measure".
        tap(cma, R.id.btnOk)
        val button = cma.findViewById<Button>(R.id.btnOk)
        // A zero reading stores nothing, and the button stays on "Measure".
        sensor.moisture = 0 // not on the skin
        tap(cma, R.id.btnOk)
        assertTrue(entries().isEmpty())
        assertEquals("Measure", button.text)

        // Without its reference file, a reading is scored on the standard table; 7000 scores 26.
        sensor.moisture = 7000
        tap(cma, R.id.btnOk)
        // The sensor's own reference file (one value a line, for its address) maps 14000 onto 7000.
        val reference = File(Environment.getExternalStorageDirectory(), "system/PC${MoistureSensor.ADDRESS.replace(":", "")}_H.txt")
        reference.parentFile!!.mkdirs()
        reference.writeText(listOf(24358, 21064, 9958, 5844, 4798, 3332, 0).joinToString("\n"))
        sensor.moisture = 14000
        tap(cma, R.id.btnOk)
        // Both readings score 26: 7000 on the standard table, and 14000 through the reference
        // file, which maps it onto 7000.
        assertEquals(listOf(Triple(DiagnosisType.CMA_HYDRATION_T, 7000, 26), Triple(DiagnosisType.CMA_HYDRATION_U, 14000, 26)),
            entries().map { Triple(it.diagnosisType, it.rawValue, it.adjustedScore) })
        // After the U-zone reading the button turns to "Next".
        assertEquals("Next", button.text)
        tap(cma, R.id.btnOk)
        assertEquals(app.getString(R.string.step_2_optional), cma.findViewById<TextView>(R.id.txtStep).text)
    }

    @Test
    fun stepsGoInOrderWithTheirGuidesAndSebumAloneCanBeSkipped() {
        val cma = startCma()
        // Skip is hidden on the moisture step; the sebum step is the only one that shows it.
        assertEquals(View.GONE, cma.findViewById<View>(R.id.btnSkip).visibility)
        tap(cma, R.id.btnOk)
        // Three OK taps go through the moisture readings and on to the sebum step.
        repeat(3) { tap(cma, R.id.btnOk) }
        assertEquals(app.getString(R.string.sebum_guide_title), guideTitle(cma))
        tap(cma, R.id.btnSkip)
        assertEquals(app.getString(R.string.step_3), cma.findViewById<TextView>(R.id.txtStep).text)
        assertEquals(View.GONE, cma.findViewById<View>(R.id.btnSkip).visibility)
        assertEquals(app.getString(R.string.t_zone_guide_title), guideTitle(cma))
        // Skipped, sebum is no longer awaited: the other captures' analyses complete the CMA part.
        (cmaTypes - DiagnosisType.CMA_SEBUM_T - DiagnosisType.CMA_SEBUM_U).forEach { CloudAnalysisCallback.updateStatus(it, false) }
        assertTrue(CloudAnalysisCallback.isAllResponseReceivedOrProfAnalysisInError())

        tap(cma, R.id.btnOk)
        val started = shadowOf(cma).nextStartedActivity
        // The camera is asked for step 3, the step that follows sebum.
        assertEquals(3, started.getIntExtra(CameraActivity.EXTRA_CURRENT_CMA_STEP, -1))
        // A result for another request, or past the last step, leaves the step as it is.
        shadowOf(cma).receiveResult(started, Activity.RESULT_CANCELED, null)
        shadowOf(cma).receiveResult(started, Activity.RESULT_OK, Intent().putExtra(CameraActivity.EXTRA_NEXT_CMA_STEP, 7))
        assertEquals(app.getString(R.string.step_3), cma.findViewById<TextView>(R.id.txtStep).text)
        // Step 6 is accepted because it is not past the last step.
        shadowOf(cma).receiveResult(started, Activity.RESULT_OK, Intent().putExtra(CameraActivity.EXTRA_NEXT_CMA_STEP, 6))
        assertEquals(app.getString(R.string.step_6), cma.findViewById<TextView>(R.id.txtStep).text)
        tap(cma, R.id.btnOk)
        assertEquals(6, shadowOf(cma).nextStartedActivity.getIntExtra(CameraActivity.EXTRA_CURRENT_CMA_STEP, -1))
        // Tapping OK on the last step starts its camera and also finishes CmaActivity.
        assertTrue(cma.isFinishing)
    }

    @Test
    fun withoutAKnownSensorAScanListsItAndPickingItConnects() {
        // An empty bleId leaves the screen with no sensor address to connect to, so it scans.
        val cma = startCma(bleId = "")
        tap(cma, R.id.btnOk)
        tap(cma, R.id.btnOk) // not connected: steps on, nothing stored
        assertTrue(entries().isEmpty())
        // Advancing the clock by the scan period ends the scan, and the dialog then lists what it
        // found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BleConnectionActivity.BLE_SCAN_PERIOD))
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.deviceListView)
        assertEquals(MoistureSensor.NAME, list.adapter.getView(0, null, list).findViewById<TextView>(R.id.name).text)
        list.performItemClick(null, 0, 0)
        // Picking the device stores its address as the paired sensor once it connects.
        idleUntil { SharedPref.cmaPairedMacAddress == MoistureSensor.ADDRESS }
        sensor.moisture = 5000
        tap(cma, R.id.btnOk)
        // The T-zone step was passed while unconnected, so this reading is stored only as the
        // U-zone entry.
        assertEquals(listOf(DiagnosisType.CMA_HYDRATION_U), entries().map { it.diagnosisType })
    }

    /** A CMA device selected, a batch begun and given its cloud id (behind the licence check), the FFA part in. */
    private fun startCma(bleId: String = MoistureSensor.ADDRESS): CmaActivity {
        File(Constants.IMAGE_QUICK_PATH).mkdirs() // as the launcher screen does
        // With no stored address, the connection depends on the device's bleId alone.
        SharedPref.cmaPairedMacAddress = "" // no sensor met before
        shadowOf(app).grantPermissions(*BleConnectionActivity.BLE_PERMISSIONS)
        val service = Intent(app, BleService::class.java)
        val binder = Robolectric.buildService(BleService::class.java, service).create().get().onBind(service)
        // Binding to BleService through the app now returns this created service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, service.component, binder)
        DeviceViewModel().registerDevice(DeviceTable(deviceType = DeviceType.CMA, deviceId = "CMA0001", bleId = bleId))
        AnalysisViewModel().createAnalysisBatch()
        SharedData.analysisBatch.cloudId = 4711
        CloudAnalysisCallback.resetStatus()
        // Marking FFA_PORE as answered counts the FFA part as received.
        CloudAnalysisCallback.updateStatus(DiagnosisType.FFA_PORE, false)
        CmaActivity.initialize()
        // Running the main looper after setup lets the screen's startup work finish before the
        // first tap.
        return Robolectric.buildActivity(CmaActivity::class.java).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun capture(camera: CameraActivity, auto: Boolean, picture: File = skin) {
        val view = camera.findViewById<CameraView>(R.id.camera)
        val sent = StandIns.cloud.analyses.size
        // The screen fetches its token in the background as it opens; a user's first shot comes after it
        val token = CameraActivity::class.java.getDeclaredField("token").apply { isAccessible = true }
        // An auto capture advances the clock 3 seconds for the countdown; a manual one waits until
        // the camera view is enabled and the token is set.
        if (auto) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) else idleUntil { view.isEnabled && token.get(camera) != "" }
        PhoneCamera.take(view, picture)
        // Each capture adds exactly one analysis request, and this wait returns once it arrives.
        idleUntil { StandIns.cloud.analyses.size > sent }
    }

    /**
     * Both pictures are built lazily, once per test instance, and shared by every capture that
     * uses them.
     */
    private val skin: File by lazy { skin(Color.rgb(120, 80, 70), Color.rgb(225, 180, 155)) }
    private val darkerSkin: File by lazy { skin(Color.rgb(60, 35, 30), Color.rgb(140, 95, 70)) }

    private fun skin(dot: Int, ground: Int): File {
        val bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888)
        // A pixel is a dot when (7x + 13y) is a multiple of 97; for example (0,0) is a dot and
        // (1,0) is not, so about 790 of the 76,800 pixels are dots.
        for (x in 0 until 240) for (y in 0 until 320) bitmap.setPixel(x, y, if ((x * 7 + y * 13) % 97 == 0) dot else ground)
        // The picture is written to a temp file as a JPEG at quality 90.
        return File.createTempFile("skin", ".jpg").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
    }

    private fun guideTitle(cma: CmaActivity): CharSequence {
        tap(cma, R.id.btnGuideline)
        // The title view can still be found after the dialog is dismissed.
        return ShadowDialog.getLatestDialog().run { dismiss(); findViewById<TextView>(R.id.txtTitle).text }
    }

    /**
     * These are the current batch's stored entries, read fresh from the database on each call.
     */
    private fun entries() = AppDatabase.getInstance()!!.analysisBatchDao().getByBatchId(SharedData.analysisBatch.id!!)!!.analysisEntryList

    private fun tap(activity: Activity, id: Int) {
        (ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById(id) ?: activity.findViewById<View>(id)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * This holds every diagnosis type whose name starts with CMA_.
     */
    private val cmaTypes = DiagnosisType.values().filter { it.name.startsWith("CMA_") }.toSet()
}
