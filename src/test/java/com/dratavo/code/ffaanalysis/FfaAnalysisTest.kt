/*
 * Runs the face analysis end to end: drawn face pictures are fed to CameraActivity through
 * PhoneCamera, cloud replies come from StandIns.cloud, and the outcome is read from Room and from
 * ResultActivity. Captures move the camera through its steps, each confirmed with OK after the
 * double-tap guard, then into QuestionnaireActivity and on to the result screen. The batch in
 * SharedData is shared by these screens, and CloudAnalysisCallback holds the FFA status that
 * decides when the questionnaire may move on. The other tests check the questionnaire's scoring
 * and saved images, the licence refusal, and the countdown dialog when the screen is left.
 */
package com.dratavo.code.ffaanalysis

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dratavo.code.AppTest
import com.dratavo.code.R
import com.dratavo.code.analysisresult.ResultActivity
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.cloud.CloudAnalysisManager
import com.dratavo.code.customer.UserViewModel
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.models.Constants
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.PhoneCamera
import standin.StandIns
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread

/**
 * Native graphics mode makes Bitmap drawing and JPEG compression produce real pixels, which face()
 * and the saved images rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FfaAnalysisTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun capturesAnalysedBehindTheLicenceCheckOpenTheResultWithTheirScores() {
        val camera = startCamera()
        // The first capture, with the nose in the middle of the face.
        capture(camera, face(0.5f))
        // Behind the licence check (its stand-in always refuses), as the program goes on after the batch id.
        var token = ""
        // requestToken is called off the main thread and joined before the test goes on.
        thread { token = camera.requestToken() }.join()
        // The batch gets a cloud id and is saved before the analysis is requested, as the program
        // does once it has a batch id.
        SharedData.analysisBatch.cloudId = 4711
        AnalysisViewModel().updateAnalysisBatch(SharedData.analysisBatch)
        CloudAnalysisManager().apply { setCallback(CloudAnalysisCallback) }.requestFfaAnalysis(token)
        // The broadcast of CLOUD_FFA_SUCCESS marks that the analysis results have arrived.
        idleUntil { shadowOf(app).broadcastIntents.any { it.action == CloudAnalysisCallback.CLOUD_FFA_SUCCESS } }

        // Confirming the first capture starts the licence check, whose refusal sets the batch's
        // cloudId to 1, as the licence test also shows.
        tapOk(camera)
        idleUntil { SharedData.analysisBatch.cloudId == 1 } // the refusal that follows
        // Two more captures, with the nose off-centre to either side, complete the camera steps
        // before the questionnaire.
        capture(camera, face(0.35f))
        tapOk(camera)
        capture(camera, face(0.65f))
        tapOk(camera)
        val questionnaire = next(camera, QuestionnaireActivity::class.java)
        // Answer 1 to every question; for questions one to five it is worth 4 points each, the 20
        // used below.
        repeat(7) { questionnaire.findViewById<View>(R.id.txtAnswer1).performClick() }
        questionnaire.findViewById<View>(R.id.btnNext).performClick()
        repeat(2) { questionnaire.findViewById<View>(R.id.txtAnswer1).performClick() }

        // The questionnaire's last answer starts ResultActivity, built here from that intent.
        val result = Robolectric.buildActivity(ResultActivity::class.java, next(questionnaire)).setup().get()
        val batchId = result.intent.getLongExtra(ResultActivity.EXTRA_BATCH_ID, -1)
        val data = AppDatabase.getInstance()!!.analysisBatchDao().getByBatchId(batchId)!!
        assertEquals(setOf(DiagnosisType.FFA_PORE, DiagnosisType.FFA_WRINKLE, DiagnosisType.FFA_SPOT, DiagnosisType.FFA_DARK_CIRCLE),
            data.analysisEntryList.map { it.diagnosisType }.toSet())
        // Every entry keeps a non-empty mask, analysed image and source image file.
        assertTrue(data.analysisEntryList.all { File(it.maskFilePath).length() > 0 && File(it.analyzedImagePath).length() > 0 && File(it.imageFilePath).length() > 0 })
        assertTrue(File(data.analysisBatch.frontImagePath).length() > 0 && File(data.analysisBatch.rightImagePath).length() > 0)
        // FFA: 100 less the mean score, weighted 0.8, plus the questionnaire's 5 x 4 points, weighted 0.2.
        val expected = ((100 - data.analysisEntryList.sumOf { it.adjustedScore } / 4) * 0.8 + 20 * 0.2).toInt()
        val score = result.findViewById<TextView>(R.id.tv_skin_health_score)
        // The score view fills in later, so it is waited for; a mean score of 39, say, gives (100
        // - 39) x 0.8 + 4 = 52.8, shown as 52 after toInt.
        idleUntil { score.text.toString() == expected.toString() }
    }

    @Test
    fun questionnaireScoresQuestionsOneToFiveKeepsSixToTenAndWaitsForTheFfaResult() {
        // A logged-in customer whose email has an underscore
        SharedPref.loginCustomer(UserViewModel().getExistingOrAddNewCustomer("jo_ann@example.com", 7), false)
        // createAnalysisBatch sets up SharedData.analysisBatch, which the questionnaire saves into
        // and the test reloads by its id.
        AnalysisViewModel().createAnalysisBatch()
        // Resetting the status leaves the FFA result pending, which keeps the questionnaire
        // waiting at the end.
        CloudAnalysisCallback.resetStatus()
        val questionnaire = Robolectric.buildActivity(QuestionnaireActivity::class.java).setup().get()
        fun tap(id: Int) = questionnaire.findViewById<View>(id).performClick()
        listOf(R.id.txtAnswer1, R.id.txtAnswer2, R.id.txtAnswer3, R.id.txtAnswer1, R.id.txtAnswer2, // 4+2+1+4+2
            R.id.txtAnswer1, R.id.txtAnswer1, R.id.btnNext, R.id.txtAnswer1, R.id.txtAnswer1).forEach { tap(it) }

        val batch = AppDatabase.getInstance()!!.analysisBatchDao().getByBatchId(SharedData.analysisBatch.id!!)!!.analysisBatch
        // 13 is 4+2+1+4+2 from the first five answers; the taps after them add nothing to the
        // score.
        assertEquals(13, batch.questionnaireScore)
        val answers = AppDatabase.getInstance()!!.additionalQuestionsDao().getAnswersByBatchId(batch.id!!.toInt())!!
        val shots = listOf(answers.ffaAnswerSixPath, answers.ffaAnswerSevenPath, answers.ffaAnswerEightPath,
            answers.ffaAnswerNinePath, answers.ffaAnswerTenPath)
        // Each of questions six to ten leaves a non-empty picture named after its number, from
        // _question_6.jpg to _question_10.jpg.
        assertTrue(shots.withIndex().all { (i, path) -> path.endsWith("_question_${i + 6}.jpg") && File(path).length() > 0 })
        // The email stays one field of the image names, so the later fields keep their places
        assertEquals(listOf("jo-ann@example.com", "XX"), File(batch.frontImagePath).name.split("_").subList(6, 8))

        // The FFA result is still out: it waits, and goes on to the result once it ends, failed or not.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        // No screen is started while the FFA status is still open.
        assertEquals(null, shadowOf(questionnaire).nextStartedActivity)
        // Reporting a status for FFA_PORE releases the wait, and the result screen is started for
        // this batch.
        CloudAnalysisCallback.updateStatus(DiagnosisType.FFA_PORE, true)
        assertEquals(batch.id, next(questionnaire).getLongExtra(ResultActivity.EXTRA_BATCH_ID, -1))
    }

    @Test
    fun licenceRefusalShowsItsCodeAndEndsTheFfaAnalysisUnsent() {
        val camera = startCamera()
        capture(camera, face(0.5f))
        // The count of analyses the CRM has so far, to show that the refusal sends none.
        val sent = StandIns.cloud.analyses.size
        tapOk(camera)
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtMessage).text.toString()
        // The dialog text must carry the code 94333; the message is passed along so that a failure
        // prints it.
        assertTrue(message, message.contains("94333"))
        // The refusal leaves cloudId 1 on the batch.
        assertEquals(1, SharedData.analysisBatch.cloudId)
        // The FFA response counts as received, so nothing waits on it any more.
        assertTrue(CloudAnalysisCallback.isFFAResponseReceived())
        assertEquals(sent, StandIns.cloud.analyses.size)
    }

    @Test
    @Config(qualifiers = "w800dp-h1200dp") // wide enough for the front step's eye-to-ear margin
    fun leavingDuringTheCountdownEndsItsDialog() {
        // The capture folder must exist before the screen starts.
        File(Constants.IMAGE_QUICK_PATH).mkdirs()
        val screen = Robolectric.buildActivity(CameraActivity::class.java).setup()
        PhoneCamera.take(screen.get().findViewById<CameraView>(R.id.camera), face(0.5f))
        shadowOf(Looper.getMainLooper()).idle()
        val countdown = ShadowDialog.getLatestDialog()
        assertTrue(countdown.isShowing)
        // The screen is left and brought back mid-countdown; after four more seconds the countdown
        // dialog must not be showing.
        screen.pause().stop().restart().start().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertFalse(countdown.isShowing)
    }

    private fun startCamera(): CameraActivity {
        File(Constants.IMAGE_QUICK_PATH).mkdirs() // as the launcher screen does
        return Robolectric.buildActivity(CameraActivity::class.java).setup().get()
    }

    /** A face (light oval on a dark ground) with its nose at the given share of the width. */
    private fun face(nose: Float): File {
        // A 360 by 480 picture: a skin-coloured oval from x 75 to 285 on a dark blue ground.
        val bitmap = Bitmap.createBitmap(360, 480, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(40, 60, 90))
        canvas.drawOval(75f, 100f, 285f, 380f, Paint().apply { color = Color.rgb(230, 190, 160) })
        // The darker nose oval is 40 px wide and centred at nose x 360, so 0.5 puts it at x 180,
        // the middle of the face.
        canvas.drawOval(360 * nose - 20, 210f, 360 * nose + 20, 290f, Paint().apply { color = Color.rgb(180, 140, 110) })
        // Saved as a JPEG at quality 90 in a temp file, which PhoneCamera then gives the camera
        // view as the taken picture.
        return File.createTempFile("face", ".jpg").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
    }

    private fun capture(camera: CameraActivity, picture: File) {
        PhoneCamera.take(camera.findViewById<CameraView>(R.id.camera), picture)
        // Waits until the OK button shows for this picture.
        idleUntil { camera.findViewById<View>(R.id.btnOk).isShown }
    }

    private fun tapOk(camera: CameraActivity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)) // past the double-tap guard
        camera.findViewById<View>(R.id.btnOk).performClick()
        // Idling after the click runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Runs pending main-looper work, then takes the next started intent; the !! fails the test if
     * no screen was started.
     */
    private fun next(activity: Activity): Intent {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity!!
    }

    /**
     * Also asserts that the started screen is cls before building it from that intent.
     */
    private fun <T : Activity> next(activity: Activity, cls: Class<T>): T =
        Robolectric.buildActivity(cls, next(activity).also { assertEquals(cls.name, it.component!!.className) }).setup().get()
}
