/*
 * Checks the analysis history screen against batches written through the same view model and DAO
 * the app uses. storeBatch builds each batch for whichever customer is logged in just before the
 * call, backdates it, sets its cloud id, and writes one entry and two JPEG files per FFA type. The
 * first test follows the list into the result and compare screens. The second checks which batches
 * opening the screen deletes, and the third checks that the line chart's toggles keep their own
 * states.
 */
package com.dratavo.code.analysishistory

import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import com.dratavo.code.AppTest
import com.dratavo.code.R
import com.dratavo.code.analysishistory.compareimages.CompareImagesActivity
import com.dratavo.code.analysishistory.linechart.ResultLineChartActivity
import com.dratavo.code.analysisresult.ResultActivity
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.ffaanalysis.AnalysisViewModel
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.FacialAngle
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/**
 * The analysis history, on FFA batches stored as the analysis code stores them: AnalysisViewModel
 * makes the batch and saves the cloud batch id (set here, as the licence stand-in refuses to give
 * one), and the scores are inserted as CloudAnalysisCallback inserts the FFA results.
 */
class AnalysisHistoryTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val analysisViewModel = AnalysisViewModel()
    /**
     * Scores are zipped onto these types in this order, so listOf(30, 40, 50, 60) means pores 30,
     * wrinkles 40, dark circles 50 and spots 60.
     */
    private val ffaTypes = listOf(DiagnosisType.FFA_PORE, DiagnosisType.FFA_WRINKLE, DiagnosisType.FFA_DARK_CIRCLE, DiagnosisType.FFA_SPOT)

    /**
     * Writes a solid-colour 32 by 32 JPEG at path, making its folders first, so the compare screen
     * has a real file to decode.
     */
    private fun picture(path: String, rgb: Int) {
        File(path).parentFile!!.mkdirs()
        val image = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 32) for (y in 0 until 32) image.setRGB(x, y, rgb)
        ImageIO.write(image, "jpg", File(path))
    }

    /** A batch of the logged-in customer, [daysAgo] old; a null cloud id leaves it as a cancelled one. */
    private fun storeBatch(cloudId: Int?, daysAgo: Long, scores: List<Int>): Long {
        // createAnalysisBatch leaves the new batch in SharedData.analysisBatch, which is read
        // right after; that shared object is replaced on every call, so later date checks see the
        // last stored batch.
        analysisViewModel.createAnalysisBatch()
        val batch = SharedData.analysisBatch
        // Backdates before saving, so daysAgo 7 places the batch a week before one stored with 0.
        batch.date = batch.date.minusDays(daysAgo)
        // With a null cloudId, the batch keeps whatever createAnalysisBatch gave it, which the
        // second test shows the history screen deletes.
        cloudId?.let { batch.cloudId = it }
        analysisViewModel.updateAnalysisBatch(batch)
        // zip stops at the shorter list, so emptyList() stores a batch with no entries and no
        // pictures.
        ffaTypes.zip(scores).forEach { (type, score) ->
            val original = FileNameGenerator(type).getImageFilePath()
            val analyzed = FileNameGenerator(type, score).getFFAImageFilePath(FacialAngle.FRONT)
            picture(original, 0xD0A080)
            picture(analyzed, 0xC04030)
            // batch.id must be set by the saves above; the !! throws and ends the test otherwise.
            AppDatabase.getInstance()!!.analysisEntryDao().insert(AnalysisEntryTable(batchId = batch.id!!, type = type.id,
                rawValue = score, level = score, imageFilePath = original, analyzedImagePath = analyzed))
        }
        return batch.id!!
    }

    /**
     * Runs the main-looper tasks due within the next 100 ms of Robolectric's paused clock, so
     * posted list and dialog work takes place.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Counts rows with raw SQL rather than through the batch relation, so entries left behind
     * after their batch is deleted still show up.
     */
    private fun entryCount(batchId: Long): Int =
        AppDatabase.getInstance()!!.openHelper.readableDatabase
            .query("SELECT COUNT(*) FROM analysis_entry_table WHERE batchId = ?", arrayOf<Any>(batchId))
            .use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun historyListsTheBatchesAndOpensTheirResultAndImages() {
        // Customer 2's batch comes first so the list has to filter it out; customer 1 then gets a
        // week-old batch and a same-day one.
        SharedPref.loginCustomer(2L, true)
        storeBatch(300, 1, listOf(10, 10, 10, 10))
        SharedPref.loginCustomer(1L, true)
        val older = storeBatch(301, 7, listOf(30, 40, 50, 60))
        val newer = storeBatch(302, 0, listOf(45, 35, 20, 70))

        // setup() creates, starts, resumes and shows the screen; idle() lets the list's load reach
        // the RecyclerView.
        val history = Robolectric.buildActivity(AnalysisHistoryActivity::class.java).setup().get()
        idle()
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        // Only this customer's batches, newest first, with date and scores (lowest first)
        assertEquals(2, list.childCount)
        fun row(i: Int, id: Int) = list.getChildAt(i).findViewById<TextView>(id).text.toString()
        // Reads item i's measurement chips as "name score" strings, in layout order.
        fun chips(i: Int) = list.getChildAt(i).findViewById<LinearLayout>(R.id.clAnalsyisHistoryItem1)
            .findViewById<com.google.android.flexbox.FlexboxLayout>(R.id.flexMeasurements).let { flex ->
                (0 until flex.childCount).map { flex.getChildAt(it) }
                    .map { it.findViewById<TextView>(R.id.txtMeasurement).text.toString() + " " + it.findViewById<TextView>(R.id.txtScore).text }
            }
        // Row 0 is the newest batch and shows its local id, not its cloud id 302.
        assertEquals(newer.toString(), row(0, R.id.tvAnalysisBatchId))
        // SharedData.analysisBatch is still the last stored batch, newer, so its date is the one
        // row 0 must show.
        assertEquals(SharedData.analysisBatch.date.toLocalDate().toString(), row(0, R.id.tvAnalysisBatchDate))
        // Stored as pores 45, wrinkles 35, dark circles 20 and spots 70, they come back sorted 20,
        // 35, 45, 70.
        assertEquals(listOf("Dark circles 20", "Wrinkles 35", "Pores 45", "Spots 70"), chips(0))
        assertEquals(older.toString(), row(1, R.id.tvAnalysisBatchId))
        assertEquals(listOf("Pores 30", "Wrinkles 40", "Dark circles 50", "Spots 60"), chips(1))

        // Compare images with no row chosen: disabled, and its click shows the code's message
        val compareImages = history.findViewById<Button>(R.id.btnCompareImages)
        // performClick still runs the click listener on a disabled button, which is how the toast
        // is reached.
        assertFalse(compareImages.isEnabled)
        compareImages.performClick()
        assertEquals(app.getString(R.string.select_result_again), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(history).nextStartedActivity)

        // A row asks to open its result; OK opens the result screen of that batch
        list.getChildAt(1).performClick()
        // btnFirst is the confirming button of the dialog that the row click opened.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnFirst).performClick()
        val result = shadowOf(history).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        // The older batch sits in row 1; -1 is only the default for a missing extra.
        assertEquals(older, result.getLongExtra(ResultActivity.EXTRA_BATCH_ID, -1))
        assertTrue(result.getBooleanExtra(ResultActivity.EXTRA_LAUNCHED_FROM_HISTORY, false))

        // The chosen batch's images on the compare screen, one row per category
        assertTrue(compareImages.isEnabled)
        compareImages.performClick()
        val compare = shadowOf(history).nextStartedActivity
        assertEquals(CompareImagesActivity::class.java.name, compare.component!!.className)
        // Opening the compare screen also finishes the history screen.
        assertTrue(history.isFinishing)
        // Robolectric records a started intent without creating its activity, so the compare
        // screen is built from that intent by hand.
        val screen = Robolectric.buildActivity(CompareImagesActivity::class.java, compare).setup().get()
        val rows = screen.findViewById<LinearLayout>(R.id.llCompareImages)
        assertEquals(listOf("Pores", "Wrinkles", "Dark circles", "Spots"),
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.txtAnalysisType).text.toString() })
        // Pictures load in the background: poll for up to 20 s, idling the looper so finished
        // loads reach their views, then require all eight drawables (4 rows, 2 each).
        val end = System.currentTimeMillis() + 20_000
        val images = (0 until rows.childCount).flatMap { i ->
            listOf(R.id.imgOriginal, R.id.imgAnalyzed).map { rows.getChildAt(i).findViewById<ImageView>(it) }
        }
        while (images.any { it.drawable == null } && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
        images.forEach { assertNotNull(it.drawable) }
    }

    @Test
    fun openingHistoryRemovesBatchesThatNeverGotACloudId() {
        // This stores one batch with no cloud id, one with id 1, and one of customer 2 with no
        // entries, then logs customer 1 back in before the screen opens.
        SharedPref.loginCustomer(1L, true)
        val cancelled = storeBatch(null, 0, listOf(30, 40, 50, 60))
        // A failed batch-id request leaves the code's fallback id 1: that batch stays
        val failed = storeBatch(1, 0, listOf(30, 40, 50, 60))
        SharedPref.loginCustomer(2L, true)
        val otherCustomers = storeBatch(null, 0, emptyList())
        SharedPref.loginCustomer(1L, true)

        // Only opening the screen triggers the cleanup; nothing is deleted before this.
        Robolectric.buildActivity(AnalysisHistoryActivity::class.java).setup()
        idle()
        val dao = AppDatabase.getInstance()!!.analysisBatchDao()
        // The cancelled batch and its four entries are both gone.
        assertNull(dao.getByBatchId(cancelled))
        assertEquals(0, entryCount(cancelled))
        // Customer 2's batch is deleted too, although customer 1 is the one logged in: it never
        // got a cloud id either.
        assertNull(dao.getByBatchId(otherCustomers))
        // The batch with cloud id 1 keeps all four entries.
        assertEquals(4, dao.getByBatchId(failed)!!.analysisEntryList.size)
    }

    @Test
    fun lineChartCategoryButtonsShowTheirOwnCheckedState() {
        // Pressing pores and then spots leaves wrinkles unchecked, so each toggle holds its own
        // state.
        val chart = Robolectric.buildActivity(ResultLineChartActivity::class.java).setup().get()
        chart.findViewById<ToggleButton>(R.id.btnPores).performClick()
        chart.findViewById<ToggleButton>(R.id.btnSpots).performClick()
        assertEquals(listOf(true, true, false),
            listOf(R.id.btnPores, R.id.btnSpots, R.id.btnWrinkles).map { chart.findViewById<ToggleButton>(it).isChecked })
    }
}
