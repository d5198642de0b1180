package com.dratavo.code.analysishistory

import android.graphics.Bitmap
import android.graphics.Color
import com.dratavo.code.AppLauncher
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.ffaanalysis.AnalysisViewModel
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.FacialAngle
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

// SCRATCH (jhist, not committed): seeds batches as the analysis code stores them, then runs the launcher.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class JhistScratchRun {
    private fun picture(path: String, color: Int) {
        File(path).parentFile!!.mkdirs()
        val b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        File(path).outputStream().use { b.compress(Bitmap.CompressFormat.JPEG, 80, it) }
    }

    @Test
    fun run() {
        val vm = AnalysisViewModel()
        SharedPref.loggedInCustomerId = 1
        val types = listOf(DiagnosisType.FFA_PORE, DiagnosisType.FFA_WRINKLE, DiagnosisType.FFA_DARK_CIRCLE, DiagnosisType.FFA_SPOT)
        for ((i, scores) in listOf(listOf(30, 40, 50, 60), listOf(20, 35, 45, 70)).withIndex()) {
            vm.createAnalysisBatch()
            SharedData.analysisBatch.date = SharedData.analysisBatch.date.minusDays(7L * (1 - i))
            SharedData.analysisBatch.cloudId = 500 + i
            vm.updateAnalysisBatch(SharedData.analysisBatch)
            types.zip(scores).forEach { (t, s) ->
                val original = FileNameGenerator(t).getImageFilePath()
                val analyzed = FileNameGenerator(t, s).getFFAImageFilePath(FacialAngle.FRONT)
                picture(original, Color.rgb(200, 150, 120))
                picture(analyzed, Color.rgb(200, 40 + s, 40))
                AppDatabase.getInstance()!!.analysisEntryDao().insert(AnalysisEntryTable(batchId = SharedData.analysisBatch.id!!,
                    type = t.id, rawValue = s, level = s, imageFilePath = original, analyzedImagePath = analyzed))
            }
        }
        vm.createAnalysisBatch() // cancelled: never got a cloud id
        println("seeded batches: " + AppDatabase.getInstance()!!.analysisBatchDao().getByBatchId(3L)?.analysisBatch)
        SharedPref.logoutCustomer()
        File("/tmp/jhist-pic.jpg").let { f ->
            val b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(30, 120, 200)) }
            f.outputStream().use { b.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        }
        AppLauncher().run()
    }
}
