package com.dratavo.code.analysisresult

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dratavo.code.AppTest
import com.dratavo.code.R
import com.dratavo.code.analysisresult.pager.ChartPagerActivity
import com.dratavo.code.analysisresult.pager.ImagePagerActivity
import com.dratavo.code.analysisresult.radarchart.RadarChartView
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.cloud.CloudAnalysisManager
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.dialog.NotifyDoctorDialog
import com.dratavo.code.ffaanalysis.AnalysisViewModel
import com.dratavo.code.models.AnalysisGroup
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.FacialAngle
import com.dratavo.code.models.LedInfo
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandIns
import timber.log.Timber
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/**
 * The result screen, sharing and notifying the doctor, on a batch the app stores from an analysis.
 * The licence stand-in refuses the batch id, so the batch is built as the program does behind that
 * check: its cloud id set, then the FFA (and CMA) cloud analyses of a generated picture fetched from
 * the server stand-in and stored by CloudAnalysisCallback. The screen opens as its callers open it.
 */
class ResultActivityTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    /** A plain-coloured JPEG made with java.awt, so it holds real pixels in any graphics mode. */
    private fun picture(path: String, rgb: Int) {
        File(path).parentFile!!.mkdirs()
        val image = BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 48) for (y in 0 until 48) image.setRGB(x, y, rgb)
        ImageIO.write(image, "jpg", File(path))
    }

    /**
     * The FFA camera and questionnaire steps (and for CMA the moisture and capture steps) as the
     * program stores them once the batch has its cloud id. Returns the local batch id.
     */
    private fun storeBatch(device: DeviceType): Long {
        SharedData.device = DeviceTable(deviceType = device)
        SharedData.customer = CustomerTable(id = 1, firstName = "Ana", crmId = 77)
        val model = AnalysisViewModel()
        model.createAnalysisBatch()
        CloudAnalysisCallback.resetStatus()
        SharedData.analysisBatch.cloudId = 4321
        val batch = SharedData.analysisBatch.apply {
            frontImagePath = FileNameGenerator().getFFAImageFilePath(FacialAngle.FRONT)
            leftImagePath = FileNameGenerator().getFFAImageFilePath(FacialAngle.LEFT)
            rightImagePath = FileNameGenerator().getFFAImageFilePath(FacialAngle.RIGHT)
            questionnaireScore = 13
        }
        model.updateAnalysisBatch(batch)
        // pores read the green mean, wrinkles the blue, dark circles the red (stand-in's rule)
        picture(batch.frontImagePath, 0x6699CC)
        picture(batch.leftImagePath, 0x808080)
        picture(batch.rightImagePath, 0x808080)
        val answers = (6..10).map { "${File(batch.frontImagePath).parent}/answer_$it.jpg".also { p -> picture(p, 0x336699) } }
        model.insertAnswersResult(batch.id!!.toInt(), answers[0], answers[1], answers[2], answers[3], answers[4])

        val token = ResultActivity().requestToken()
        CloudAnalysisManager().apply { setCallback(CloudAnalysisCallback); requestFfaAnalysis(token) }
        if (device == DeviceType.CMA) {
            model.createAnalysisEntry(DiagnosisType.CMA_HYDRATION_T, 40, 40, "", -1)
            model.createAnalysisEntry(DiagnosisType.CMA_HYDRATION_U, 60, 60, "", -1)
            // the device's captures (each lit by an LED), all of the same picture here
            for (type in AnalysisGroup.CMA.diagnosisList.filter { it.ledInfo != LedInfo.NONE }) {
                CloudAnalysisManager().apply { setCallback(CloudAnalysisCallback); requestCmaSkinAnalysis(type, batch.frontImagePath, token) }
            }
        }
        idleUntil("the cloud analyses") { CloudAnalysisCallback.isAllResponseReceivedOrProfAnalysisInError() }
        assertTrue(AppDatabase.getInstance()!!.analysisBatchDao().getByBatchId(batch.id!!)!!.isAnalysisComplete)
        return batch.id!!
    }

    private fun openResult(batchId: Long): ResultActivity {
        val intent = Intent(app, ResultActivity::class.java).putExtra("EXTRA_BATCH_ID", batchId)
        val activity = Robolectric.buildActivity(ResultActivity::class.java, intent).setup().get()
        idleUntil("the result layout") { activity.findViewById<View>(R.id.layoutResultNew).visibility == View.VISIBLE }
        return activity
    }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun resultScreenShowsScoresChartsImagesAndUploadsThem() {
        val batchId = storeBatch(DeviceType.CMA)
        val activity = openResult(batchId)
        val data = AppDatabase.getInstance()!!.analysisBatchDao().getByBatchId(batchId)!!.apply { compute() }

        assertEquals("Hi, Ana", activity.findViewById<TextView>(R.id.tv_name_results).text.toString())
        assertEquals(data.overallScore.toString(), activity.findViewById<TextView>(R.id.tv_skin_health_score).text.toString())
        assertEquals(app.getString(data.sebum.skinHealth.stringId), activity.findViewById<TextView>(R.id.tv_combination).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.graphWrapperCMA).visibility)
        assertEquals(data.computedNoSebumAnalysisEntryList.size, activity.findViewById<ListView>(R.id.lv_progress_result).adapter.count)
        assertEquals(data.computedImageBasedAnalysisEntryList.size, activity.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)

        // FFA and CMA scores: added, then saved, on the server under the batch's cloud id
        idleUntil("the score uploads") { StandIns.cloud.uploads.values.count { it["path"].toString().startsWith("/analysis/save") } == 2 }
        val ffa = StandIns.cloud.uploads.values.single { it["path"] == "/analysis/saveFFAAnalysisData" }
        val cma = StandIns.cloud.uploads.values.single { it["path"] == "/analysis/saveCMASkinAnalysisData" }
        assertEquals(data.poreFFA.adjustedScore.toString(), ffa["pores_value"])
        assertEquals(data.poreCMA.adjustedScore.toString(), cma["pores_value"])
        assertEquals(listOf("4321", "4321", "77", "1.0"), listOf(ffa["batch_id"], cma["batch_id"], cma["customer_id"], cma["temperature"]))
        assertFalse(ffa.containsKey("sebum_t_value") || cma.containsKey("dark_circles_value"))

        // a type opens its page of the individual results; its image enlarges with the type's name
        activity.findViewById<View>(R.id.cc_with_sebum).findViewById<View>(R.id.btnPores).performClick()
        val pager = next(activity, ImagePagerActivity::class.java)
        val pages = pager.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(AnalysisType.PORE, data.computedImageBasedAnalysisEntryList[pages.currentItem].analysisType)
        val page = (0 until pages.childCount).map { pages.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.txtAnalysisType).text == app.getString(R.string.pores) }
        // its second image, the CMA T-zone's analysed one, is fetched from the server into its view
        val image = page.findViewById<ViewPager>(R.id.viewPagerImages).getChildAt(1)
        idleUntil("the server-hosted analysed image") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) // Picasso hands loaded images on in timed batches
            image.findViewById<ImageView>(R.id.photoViewAnalyzed).drawable != null
        }
        image.findViewById<View>(R.id.imgIconEnlargement).performClick()
        assertEquals(app.getString(R.string.pores), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtTitleImage).text.toString())
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.imgPhoto).drawable)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnCloseImage).performClick()

        // professional results: line chart, progress bars, radar
        pager.findViewById<Button>(R.id.btnOverallResult).performClick()
        val charts = next(pager, ChartPagerActivity::class.java)
        val chartPages = charts.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(3, chartPages.adapter!!.count)
        assertEquals(data.sebumT.adjustedScore.toString(), charts.findViewById<TextView>(R.id.txtSebumScoreTzone).text.toString())
        chartPages.currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(charts.findViewById<RadarChartView>(R.id.radarChartView))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a file that is gone decodes to null, as on a phone
    fun shareWritesSummaryPhotosAnswersAndAnalysedImages() {
        val batchId = storeBatch(DeviceType.FFA)
        val activity = openResult(batchId)
        fun share(): List<Uri> {
            activity.findViewById<Button>(R.id.btnShareResults).performClick()
            var chooser: Intent? = null
            idleUntil("the share chooser") { chooser = shadowOf(activity).nextStartedActivity; chooser != null }
            assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
            val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
            return send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        }
        val uris = share()
        // summary + front, left, right photos + five answers + four analysed FFA images
        assertEquals(13, uris.size)
        assertTrue(uris[0].toString().endsWith("summary.jpg"))
        for (uri in uris) assertTrue("$uri is empty", app.contentResolver.openInputStream(uri)!!.use { input -> input.read() } >= 0)

        // a photo and an answer image whose files are gone are left out; the rest are shared
        val batch = AppDatabase.getInstance()!!.analysisBatchDao().getByBatchId(batchId)!!.analysisBatch
        File(batch.leftImagePath).delete()
        File("${File(batch.frontImagePath).parent}/answer_7.jpg").delete()
        assertEquals(11, share().size)
    }

    @Test
    fun notifyDoctorHandsTheChoiceAndMessageToItsListener() {
        val logged = ArrayList<String>()
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logged.add(message) }
        })
        try {
            val activity = openResult(storeBatch(DeviceType.FFA))
            activity.findViewById<Button>(R.id.btnNotifyDoctor).performClick()
            val dialog = ShadowDialog.getLatestDialog() as NotifyDoctorDialog
            val send = dialog.findViewById<Button>(R.id.btnSend)
            assertFalse(send.isEnabled)
            dialog.findViewById<CheckBox>(R.id.cb_yes).isChecked = true
            dialog.findViewById<CheckBox>(R.id.cb_no).isChecked = true
            assertFalse(dialog.findViewById<CheckBox>(R.id.cb_yes).isChecked)
            dialog.findViewById<EditText>(R.id.etMessage).setText("Red patches since May")
            send.performClick()
            assertFalse(dialog.isShowing)
            assertTrue(logged.contains("NotifyDoctorDialog = false\n Message = Red patches since May"))
        } finally {
            Timber.uprootAll()
        }
    }
}
