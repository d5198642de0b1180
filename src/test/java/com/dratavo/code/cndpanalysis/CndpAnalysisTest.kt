/*
 * Drives the CNDP handset flow: @Before registers a customer and the handset by optic number
 * through QrScannerActivity, joins the phone to the handset's Wi-Fi, sets the picture the handset
 * sends and begins a batch with an FFA front photo. Each test opens CameraActivity with start. It
 * waits with Phone.until for the handset's mode, fires its capture button through press and moves
 * on with next. After the last step the phone returns to the router, and the licence check shows
 * its message. The tests then follow the flow with behindTheLicenceCheck and check the stored
 * entries, the recorded cloud requests and ResultActivity.
 */
package com.dratavo.code.cndpanalysis

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.dratavo.code.AppTest
import com.dratavo.code.behindTheLicenceCheck
import com.dratavo.code.R
import com.dratavo.code.analysisresult.ResultActivity
import com.dratavo.code.customui.QrScannerActivity
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.ffaanalysis.AnalysisViewModel
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.FacialAngle
import com.dratavo.code.network.Phone
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.skin.ConstantsFactory
import com.dratavo.sdk.skin.helper.PreferenceHandler
import com.dratavo.ti.sdk.android.JHandsetConfiguration
import com.dratavo.ti.sdk.android.JStreamPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandIns
import java.io.File

/**
 * Native graphics is needed for centre(), which draws the live view into a Bitmap and reads a real
 * pixel, and for jpeg().
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CndpAnalysisTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    /** A logged-in customer, a CNDP handset registered by its optic number, the phone on its Wi-Fi, a batch begun after the FFA photos. */
    @Before
    fun handsetRegisteredAndJoined() {
        // Clearing the device selection makes each test start without an earlier device.
        SharedData.clearDeviceSelection()
        JHandsetConfiguration.getInstance().setContext(app)
        Phone.setUp()
        Phone.bindWifiService()
        // These router credentials are the network the phone rejoins after the last step, and the
        // first test checks Phone.ssid() against them.
        SharedPref.routerWifiSsid = Phone.ROUTER
        SharedPref.routerWifiPassword = "router-pass"
        SharedData.customer = CustomerTable(email = "nd@mail.example", cloudId = 7, crmId = 7)
        // insert returns the new row id, which is written back to the shared customer and saved as
        // the logged-in customer.
        SharedData.customer.id = AppDatabase.getInstance()!!.customerDao().insert(SharedData.customer)
        SharedPref.loggedInCustomerId = SharedData.customer.id!!
        val scanner = Robolectric.buildActivity(QrScannerActivity::class.java).setup().get()
        scanner.findViewById<EditText>(R.id.txtOpticNumber).setText("D1234567")
        scanner.findViewById<View>(R.id.btnSubmit).performClick()
        // Registration by optic number is done once the scanner starts its next screen.
        Phone.until { shadowOf(scanner).nextStartedActivity != null }
        Phone.join(Phone.HANDSET)
        // The handset sends this red picture until a test swaps it.
        StandIns.handset.picture = jpeg(File(app.cacheDir, "skin.jpg"), Color.rgb(200, 40, 40))
        StandIns.handset.cameraMode = "OFF"
        AnalysisViewModel().createAnalysisBatch()
        // The front FFA photo must exist on disk, so its folder is created first.
        jpeg(File(FileNameGenerator().getFFAImageFilePath(FacialAngle.FRONT)).apply { parentFile!!.mkdirs() }, Color.rgb(230, 190, 160))
        CloudAnalysisCallback.resetStatus()
    }

    @Test
    fun capturesOfEveryModeAreAnalysedBehindTheLicenceCheckAndTheResultShowsCndpScores() {
        val camera = start()
        // The live view shows the handset's frames.
        val player = camera.findViewById<JStreamPlayer>(R.id.jStreamPlayer)
        // The live view counts as showing the handset's frames once its centre pixel reads as the
        // red picture.
        Phone.until { centre(player) == Color.rgb(200, 40, 40) }

        // Sebum takes two captures, T-zone then U-zone, and review is open at once.
        press(camera, "SKIN_SEBUM", DiagnosisType.CNDP_SEBUM_T, DiagnosisType.CNDP_SEBUM_U)
        assertTrue(review(camera))
        next(camera)
        // One press starts the pore step: hydration is read, then three captures follow by
        // countdown.
        press(camera, "SKIN_PORE") // hydration, then pores, spots and impurities by countdown
        Phone.until { review(camera) }
        next(camera)
        // Only the U-zone pore step sees the lighter picture, and the score gap checked later
        // comes from it.
        StandIns.handset.picture = jpeg(File(app.cacheDir, "lighter.jpg"), Color.rgb(230, 170, 150)) // the U-zone's skin
        press(camera, "SKIN_PORE")
        Phone.until { review(camera) }
        next(camera)
        press(camera, "SKIN_WRINKLES", DiagnosisType.CNDP_WRINKLE_LEFT_VSL, DiagnosisType.CNDP_WRINKLE_RIGHT_VSL)
        // captures holds every CNDP type except hydration and sensitivity, meaning the types taken
        // as pictures.
        val captures = DiagnosisType.values().filter { it.name.startsWith("CNDP") && it.analysisType.let { t -> !t.isHydration() && t != AnalysisType.SENSITIVITY } }
        // Each capture leaves both a CPG file and an image file that are not empty.
        assertTrue(captures.all { File(FileNameGenerator(it).getCpgFilePath()).length() > 0 && File(FileNameGenerator(it).getImageFilePath()).length() > 0 })

        // Last Next: the LED goes off, the phone joins the router, and the batch id is refused by the licence check.
        next(camera)
        Phone.until { message() != null }
        assertEquals("OFF", StandIns.handset.cameraMode)
        assertEquals(Phone.ROUTER, Phone.ssid())
        // The refusal dialog's message is checked as exact text.
        assertEquals("94333", message())

        // Behind the check, as the program goes on after the batch id.
        assertNotNull(behindTheLicenceCheck(camera))
        // The cloud id is read after the check, so it is the value the rest of the flow sends.
        val batchId = SharedData.analysisBatch.cloudId
        Phone.until { shadowOf(camera).peekNextStartedActivity() != null }
        val intent = shadowOf(camera).nextStartedActivity
        val entries = AppDatabase.getInstance()!!.analysisBatchDao().getByBatchId(intent.getLongExtra("EXTRA_BATCH_ID", -1))!!.analysisEntryList
        // Besides the pictures, both hydration readings and the U-zone redness entry must be
        // stored.
        assertTrue((captures + DiagnosisType.CNDP_HYDRATION_T + DiagnosisType.CNDP_HYDRATION_U + DiagnosisType.CNDP_SENSITIVITY_REDNESS_U)
            .all { type -> entries.any { it.diagnosisType == type } })
        assertTrue(entries.filter { it.diagnosisType in captures }.all { it.cloudAnalysisId > 0 && it.level in 0..100 })
        // Scores follow the pictures: the U-zone's lighter skin scores otherwise than the T-zone's.
        val scores = entries.associate { it.diagnosisType to it.adjustedScore }
        // The U-zone pore score must exceed the T-zone one by more than 10 points.
        assertTrue(scores[DiagnosisType.CNDP_PORE_U]!! - scores[DiagnosisType.CNDP_PORE_T]!! > 10)
        assertEquals(StandIns.handset.moisture, entries.first { it.diagnosisType == DiagnosisType.CNDP_HYDRATION_T }.rawValue)
        // The last request with algorithm_id 8 must carry the batch's cloud id.
        assertEquals(batchId, StandIns.cloud.analyses.last { it["algorithm_id"] == "8" }["batch_id"]!!.toInt())
        // The list is locked while searching it, since requests may still arrive during the wait.
        Phone.until { synchronized(StandIns.cloud.analyses) { StandIns.cloud.analyses.any { it.containsKey("redness_value") } } }
        assertNotNull(StandIns.cloud.analyses.last { it.containsKey("redness_value") }["scaling_value"])

        val result = Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
        // The wait lasts until the result list's adapter exists and has rows.
        Phone.until { result.findViewById<ListView>(R.id.lv_progress_result).adapter?.count ?: 0 > 0 }
        val rows = result.findViewById<ListView>(R.id.lv_progress_result).adapter
        val shown = (0 until rows.count).map { (rows.getItem(it) as AnalysisEntryTable).diagnosisType.analysisType }
        assertTrue(shown.containsAll(listOf(AnalysisType.SENSITIVITY, AnalysisType.PORE, AnalysisType.SPOT, AnalysisType.WRINKLE, AnalysisType.IMPURITY)))
        // The CNDP sensitivity button shows once the batch holds CNDP results.
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.btnSensitivityCNDP).visibility)
    }

    @Test
    fun stepsSkipRetakeAndIgnoreAPressDuringTheCountdown() {
        val camera = start()
        // Sebum may be skipped: its entries count as done and the T-zone step follows.
        camera.findViewById<View>(R.id.btnSkip).performClick()
        // Skipping sebum counts its entries as done and moves straight to step 2.
        assertEquals(camera.getString(R.string.step_2), camera.findViewById<TextView>(R.id.txtStep).text)
        // Hydration reading first, stored with the handset's value; a press during the countdown that follows is ignored.
        StandIns.handset.moisture = 37
        press(camera, "SKIN_PORE")
        // The hydration entry is stored before the countdown captures begin.
        Phone.until { AppDatabase.getInstance()!!.analysisBatchDao().getByBatchId(SharedData.analysisBatch.id!!)!!.analysisEntryList.isNotEmpty() }
        // This press falls inside the countdown, so it takes no extra picture and no extra
        // reading.
        StandIns.handset.press("capture")
        Phone.until { review(camera) }
        val entries = AppDatabase.getInstance()!!.analysisBatchDao().getByBatchId(SharedData.analysisBatch.id!!)!!.analysisEntryList
        // A single entry with 37 shows the extra press added no reading.
        assertEquals(listOf(37), entries.filter { it.diagnosisType == DiagnosisType.CNDP_HYDRATION_T }.map { it.rawValue })
        for (type in listOf(DiagnosisType.CNDP_PORE_T, DiagnosisType.CNDP_SPOT_T, DiagnosisType.CNDP_IMPURITY_T)) {
            assertTrue(type.name, File(FileNameGenerator(type).getCpgFilePath()).length() > 0)
        }
        // Retake starts the step again; at review the device button acts as Next.
        camera.findViewById<View>(R.id.btnRetake).performClick()
        // Retake disables Next until the step is captured again.
        assertFalse(camera.findViewById<View>(R.id.btnNext).isEnabled)
        press(camera, "SKIN_PORE")
        Phone.until { review(camera) }
        // At review the handset's button acts as Next and moves the screen to step 3.
        StandIns.handset.press("capture")
        Phone.until { camera.findViewById<TextView>(R.id.txtStep).text == camera.getString(R.string.step_3) }
    }

    @Test
    fun licenceRefusalOffersRetryAndAnUnactivatedHandsetEndsTheScreen() {
        // Starting at the wrinkle step makes its Next the last one, which leads straight to the
        // licence check.
        val camera = start(CndpStep.STEP_4_WRINKLE)
        assertEquals(camera.getString(R.string.wrinkles_analysis), camera.findViewById<TextView>(R.id.txtTitle).text)
        press(camera, "SKIN_WRINKLES", DiagnosisType.CNDP_WRINKLE_LEFT_VSL, DiagnosisType.CNDP_WRINKLE_RIGHT_VSL)
        next(camera)
        Phone.until { message() != null }
        // After the refusal the batch's cloud id is 1.
        assertEquals(1, SharedData.analysisBatch.cloudId)
        val sent = StandIns.cloud.analyses.size
        // Retry on the router asks for the batch id again, and is refused again: nothing is analysed.
        val first = ShadowDialog.getLatestDialog()
        // btnSecond is the retry button, which asks for the batch id again on the router.
        first.findViewById<TextView>(R.id.btnSecond).performClick()
        // The wait is for a new dialog with the same message, not the first one still open.
        Phone.until { ShadowDialog.getLatestDialog() !== first && message() == "94333" }
        assertEquals(sent, StandIns.cloud.analyses.size)
        // No screen is started, so the flow never reaches the result.
        assertTrue(shadowOf(camera).nextStartedActivity == null)

        // The handset refuses a phone that has no optic number registered with it.
        PreferenceHandler.setStrPreferences(app, ConstantsFactory.PrefConstants.PREF_OPTIC_NUMBER, "")
        val other = start()
        Phone.until { message() == app.getString(R.string.no_device_activated) }
        // btnFirst on that dialog finishes the screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnFirst).performClick()
        assertTrue(other.isFinishing)
    }

    private fun start(step: CndpStep? = null): CameraActivity {
        // The step extra is added only when a step is given; without it the screen starts at its
        // first step.
        val intent = Intent(app, CameraActivity::class.java).apply { step?.let { putExtra(CameraActivity.EXTRA_CURRENT_CNDP_STEP, it.id) } }
        return Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()
    }

    /** Presses the handset's capture button once it is in the mode: once per capture given, waiting for each (or once). */
    private fun press(camera: CameraActivity, mode: String, vararg captures: DiagnosisType) {
        // The press waits until the handset is in the mode and no dialog is open.
        Phone.until { StandIns.handset.cameraMode == mode && ShadowDialog.getLatestDialog()?.isShowing != true }
        // With no captures given, one press is made and nothing is waited for.
        if (captures.isEmpty()) StandIns.handset.press("capture")
        for (type in captures) {
            StandIns.handset.press("capture")
            // The next press waits until this capture's CPG file is written and no snapshot is
            // running.
            Phone.until { File(FileNameGenerator(type).getCpgFilePath()).length() > 0 && !camera.isSnapshotInProgress }
        }
    }

    /**
     * Review is open exactly when Next is enabled.
     */
    private fun review(camera: CameraActivity) = camera.findViewById<View>(R.id.btnNext).isEnabled

    private fun next(camera: CameraActivity) = camera.findViewById<View>(R.id.btnNext).performClick()

    /**
     * The message is the text of a showing dialog, or null when none is open.
     */
    private fun message(): String? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.txtMessage)?.text?.toString()

    private fun centre(view: View): Int {
        // Each size is raised to at least 1, because Bitmap.createBitmap rejects a zero width or
        // height before layout.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val c = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
        // JPEG: near the colour is the colour
        return if (Math.abs(Color.red(c) - 200) < 16 && Math.abs(Color.green(c) - 40) < 16 && Math.abs(Color.blue(c) - 40) < 16) Color.rgb(200, 40, 40) else c
    }

    private fun jpeg(file: File, colour: Int): File {
        // The file is a 64 by 48 JPEG of one colour at quality 90.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }
            .compress(Bitmap.CompressFormat.JPEG, 90, file.outputStream())
        return file
    }
}
