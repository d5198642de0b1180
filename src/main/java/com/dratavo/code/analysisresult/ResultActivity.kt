/*
 * Shows one stored skin-analysis batch as a summary screen and sends its scores to a server.
 * onInit wires the widgets and asks ResultViewModel for the batch. For each batch it emits, the
 * code computes the data and fills the radar chart, image pager and progress list. Unless the
 * screen was opened from history, it also collects diagnosis values per mode. Each upload goes
 * from addDiagnosisValueList to addHeaderBodyParam (token on an IO coroutine), then
 * setParameterHeader and setParameterBody, then setupObservers, which adds or updates a server
 * record and then saves it. State is shared with SharedData (batch, customer, weather, app mode),
 * while the token, request maps and per-mode record ids live in fields reused across these calls.
 */
package com.dratavo.code.analysisresult

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.dratavo.code.R
import com.dratavo.code.analysisresult.pager.ImagePagerActivity
import com.dratavo.code.analysisresult.pager.ImagePagerAdapter
import com.dratavo.code.analysisresult.progressbar.ProgressBarResultListAdapter
import com.dratavo.code.analysisresult.radarchart.CndpRadarChartView
import com.dratavo.code.analysisresult.radarchart.RadarChartView
import com.dratavo.code.api.ApiHelper
import com.dratavo.code.api.RetrofitBuilder
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.dialog.NotifyDoctorDialog
import com.dratavo.code.models.AnalysisGroup
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.AppMode
import com.dratavo.code.models.CMASkinAnalysisDataResponse
import com.dratavo.code.models.CNDPSkinAnalysisDataResponse
import com.dratavo.code.models.Constants
import com.dratavo.code.models.DiagnosisValue
import com.dratavo.code.models.FFAPSkinAnalysisDataResponse
import com.dratavo.code.models.ProductType
import com.dratavo.code.models.Status
import com.dratavo.code.models.ViewModelFactory
import com.dratavo.code.product.pager.ProductPagerActivity
import com.dratavo.code.utils.DateTimeUtil
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.Util
import com.google.gson.Gson

import de.hdodenhof.circleimageview.CircleImageView

import info.hoang8f.android.segmented.SegmentedGroup

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Response

import timber.log.Timber

class ResultActivity : BaseActivity() {
    /**
     * Created in onInit. It supplies the batch LiveData and every add, update and save request, so
     * it must exist before the observer, shareResults or any upload runs.
     */
    internal lateinit var resultViewModel: ResultViewModel
    private lateinit var adapter: ImagePagerAdapter
    private lateinit var progressAdapter: ProgressBarResultListAdapter

    /**
     * Local id of the batch to show, read from EXTRA_BATCH_ID. It stays -1 when the extra is
     * missing and is passed as is to fetchData.
     */
    private var batchId: Long = -1L
    /**
     * Access token for the request headers. Empty means none has been fetched yet:
     * addHeaderBodyParam requests one only in that case, while saveAnalysisData always replaces
     * it.
     */
    private var token: String = ""
    private var hasSetLayoutView: Boolean = false
    /**
     * Server batch id, copied from the loaded batch's cloudId when not launched from history. It
     * is sent as batch_id in every header and stays -1 otherwise.
     */
    internal var cloudBatchId = -1
    /**
     * Server record ids per mode, this one and the next two. Each is 0 until an add request
     * succeeds. setupObservers sends an update when the id is above 0 and an add otherwise, and
     * addDiagnosisValueList copies the current id into each new DiagnosisValue.
     */
    private var analysisDataIdFFA = 0
    internal var analysisDataIdCMA = 0
    internal var analysisDataIdCNDP = 0

    /**
     * Chooses the chart layout and the upload branch. It is FFA until the first batch arrives,
     * then takes batchData.getAnalysisGroup(), and startProductActivity also reads it to pick the
     * product set.
     */
    private var analysisGroup = AnalysisGroup.FFA

    /**
     * Passed to every new ImagePagerAdapter. The sgImageType listener sets it to true for analyzed
     * images and false for captured ones.
     */
    private var isAnalyzeImage = false

    /**
     * Starts as whatever SharedData holds when the activity is constructed, so listeners that fire
     * before the first batch read that object. The observer replaces it with the computed batch.
     */
    private var analysisBatchData: AnalysisBatchData = SharedData.analysisBatchData

    /** Number of analysis entries in the loaded batch. */
    private var computedAnalysisDataCount = 0

    private var notifyDoctorDialog: NotifyDoctorDialog? = null

    /**
     * Request maps for the server calls. They are replaced with new HashMaps rather than cleared,
     * so a map already handed to the view model is not altered by the next setParameterHeader,
     * setParameterBody or saveFFAAnalysis; only setupObservers adds analysis_id to the current
     * body.
     */
    internal var paramHeader: MutableMap<String, Any?> = HashMap()
    internal var paramBody: MutableMap<String, Any> = HashMap()

    /** Diagnosis values sent to the server, per app mode. */
    private val diagnosisValueListFFA: MutableList<DiagnosisValue> = ArrayList<DiagnosisValue>()
    private val diagnosisValueListCMA: MutableList<DiagnosisValue> = ArrayList<DiagnosisValue>()
    private val diagnosisValueListCNDP: MutableList<DiagnosisValue> = ArrayList<DiagnosisValue>()

    /**
     * Read from EXTRA_LAUNCHED_FROM_HISTORY. When true, no diagnosis values are collected, nothing
     * is uploaded and the waiting spinner in onInit is not shown.
     */
    private var isLaunchedFromHistory = false

    /**
     * Handles the two cloud-analysis actions registered in onInit. Success is only logged, failure
     * hides the loading dialog shown while waiting for the professional result, and any other
     * action falls through the when unhandled.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: ""
            Timber.d("action=$action")
            when (action) {
                "CLOUD_ANALYSIS_SUCCESS" -> {
                    Timber.d("CLOUD_ANALYSIS_SUCCESS  = $action")
                }
                "CLOUD_ANALYSIS_FAILED" -> {
                    Timber.d("action=$action")
                    hideLoadingDialog()
                }
            }
        }
    }

    /**
     * Wires the listeners first, then starts loading, so all drawing and uploads wait for the
     * batch observer. The image pager has no adapter until the first batch arrives.
     */
    override fun onInit() {
        findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.result_summary)

        // receive cloud analysis result broadcasts
        val filter = IntentFilter()
        filter.addAction("CLOUD_ANALYSIS_SUCCESS")
        filter.addAction("CLOUD_ANALYSIS_FAILED")
        // Paired with unregisterReceiver in onDestroy, so the receiver stays active for the
        // activity's whole life.
        registerReceiver(broadcastReceiver, filter)

        // Both extras are read before the observer is attached, because the observer branches on
        // isLaunchedFromHistory.
        batchId = intent.getLongExtra(EXTRA_BATCH_ID, -1)
        isLaunchedFromHistory = intent.getBooleanExtra(EXTRA_LAUNCHED_FROM_HISTORY, false)
        Timber.d("batchId == $batchId")

        // Kept hidden until setupProgressBarAdapter makes it visible after the first batch is
        // drawn.
        findViewById<NestedScrollView>(R.id.layoutResultNew).visibility = View.INVISIBLE

        // Every touch is consumed, so swiping is off and the page changes only when code sets
        // currentItem.
        findViewById<ViewPager>(R.id.viewPager).setOnTouchListener { _, _ ->
            return@setOnTouchListener true // Disable touch
        }

        // Captured Image / Analyzed Image
        findViewById<RadioGroup>(R.id.sgImageType).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                // A new adapter is built for the chosen image kind, on the same page. Checking sebum
                // then moves the pager to the sebum entry through the diagnosis-type listener, if
                // sebum was not already checked.
                R.id.rbCapturedImage -> {
                    isAnalyzeImage = false
                    setupViewPagerAdapter()
                    findViewById<RadioButton>(R.id.rbSebum).isChecked = true //default to sebum
                }
                R.id.rbAnalyzedImage -> {
                    isAnalyzeImage = true
                    setupViewPagerAdapter()
                    findViewById<RadioButton>(R.id.rbSebum).isChecked = true //default to sebum
                }
            }
        }

        // The factory wraps the Retrofit API service in ApiHelper, and the view model's add,
        // update and save calls go through it.
        val factory = ViewModelFactory(ApiHelper(RetrofitBuilder.apiService))
        resultViewModel = ViewModelProvider(this, factory).get(ResultViewModel::class.java)

        // Moves the pager to the first entry of the chosen analysis type in
        // computedImageBasedAnalysisEntryList, which comes from the same batch the adapter is
        // built from. When no entry matches, firstOrNull yields null and indexOf gives -1 (the
        // list holding no null), so -1 is requested.
        findViewById<SegmentedGroup>(R.id.sgDiagnosisType).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbDarkCircle -> {
                    val list = analysisBatchData.computedImageBasedAnalysisEntryList
                    findViewById<ViewPager>(R.id.viewPager).currentItem = list.indexOf(list.firstOrNull {
                        it.analysisType == AnalysisType.DARK_CIRCLE
                    })
                }
                R.id.rbImpurity -> {
                    val list = analysisBatchData.computedImageBasedAnalysisEntryList
                    findViewById<ViewPager>(R.id.viewPager).currentItem = list.indexOf(list.firstOrNull {
                        it.analysisType == AnalysisType.IMPURITY
                    })
                }
                R.id.rbPores -> {
                    val list = analysisBatchData.computedImageBasedAnalysisEntryList
                    findViewById<ViewPager>(R.id.viewPager).currentItem = list.indexOf(list.firstOrNull {
                        it.analysisType == AnalysisType.PORE
                    })
                }
                R.id.rbSebum -> {
                    val list = analysisBatchData.computedImageBasedAnalysisEntryList
                    findViewById<ViewPager>(R.id.viewPager).currentItem = list.indexOf(list.firstOrNull {
                        it.analysisType == AnalysisType.SEBUM
                    })
                }
                R.id.rbSpot -> {
                    val list = analysisBatchData.computedImageBasedAnalysisEntryList
                    findViewById<ViewPager>(R.id.viewPager).currentItem = list.indexOf(list.firstOrNull {
                        it.analysisType == AnalysisType.SPOT
                    })
                }
                R.id.rbWrinkles -> {
                    findViewById<RadioButton>(R.id.rbWrinkles).isChecked = true // Wrinkles
                    val list = analysisBatchData.computedImageBasedAnalysisEntryList
                    findViewById<ViewPager>(R.id.viewPager).currentItem = list.indexOf(list.firstOrNull {
                        it.analysisType == AnalysisType.WRINKLE
                    })
                }
            }
        }

        // The greeting uses the customer kept in SharedData, not data from the batch.
        findViewById<TextView>(R.id.tv_name_results).text = "Hi, ${SharedData.customer.firstName}"

        // The fetch starts before observing. LiveData hands its latest value to an observer once
        // it is attached, so a batch loaded in between still reaches the callback.
        resultViewModel.fetchData(batchId)
        // Runs for every batch the view model emits. Each run recomputes the batch and redraws the
        // screen, and unless launched from history it refreshes the diagnosis lists and starts a
        // new upload for each mode involved.
        resultViewModel.data.observe(this) { batchData ->
            Timber.d("batchId=${SharedData.analysisBatchData.analysisBatch.id}, " +
                    "cloudBatchId=${SharedData.analysisBatchData.analysisBatch.cloudId}, " +
                    "frontImagePath=${SharedData.analysisBatchData.analysisBatch.frontImagePath}")
            // SharedData is updated before compute(), and both references then point at the same
            // object. As a result, compute() also fills the lists that setupProgressBarAdapter and
            // shareResults later read through SharedData.
            SharedData.analysisBatchData = batchData
            analysisGroup = batchData.getAnalysisGroup()
            // Profile Image
            Glide.with(this).load(batchData.analysisBatch.frontImagePath)
                .into(findViewById<CircleImageView>(R.id.imgProfile))

            batchData.compute()
            analysisBatchData = batchData

            // Combination Type
            findViewById<TextView>(R.id.tv_combination).setText(resources.getString(batchData.sebum.skinHealth.stringId))

            Timber.d("DIAGNOSIS_DARK_CIRCLE = " + analysisBatchData.darkCircleFFA)
            Timber.d("DIAGNOSIS_WRINKLES = " + analysisBatchData.wrinkleFFA)
            Timber.d("DIAGNOSIS_PORES = " + analysisBatchData.poreFFA)

            // The FREE values and upload run for every group when not launched from history. A CMA
            // or CNDP batch therefore triggers two uploads, FREE here and its own mode below. On
            // repeated runs, existing list entries are updated in place instead of being added
            // again.
            if (!isLaunchedFromHistory) {
                addDiagnosisValueList(DIAGNOSIS_DARK_CIRCLE, analysisBatchData.darkCircleFFA.adjustedScore, AppMode.FREE)
                addDiagnosisValueList(DIAGNOSIS_WRINKLES, analysisBatchData.wrinkleFFA.adjustedScore, AppMode.FREE)
                addDiagnosisValueList(DIAGNOSIS_PORES, analysisBatchData.poreFFA.adjustedScore, AppMode.FREE)
                addDiagnosisValueList(DIAGNOSIS_SPOTS, analysisBatchData.spotFFA.adjustedScore, AppMode.FREE)
                cloudBatchId = batchData.analysisBatch.cloudId
                addHeaderBodyParam(cloudBatchId, AppMode.FREE)
            }

            // Spider Graph Data
            when (analysisGroup) {
                // CMA and FFA share the five-value RadarChartView and the label buttons without a
                // suffix. CMA shows the sebum block and also uploads moisture, sebum and impurity
                // values.
                AnalysisGroup.CMA -> {
                    setLabelColors()
                    setLabelOnClickListeners()
                    findViewById<ConstraintLayout>(R.id.graphWrapperCNDP).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.graphWrapperCMA).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.cc_without_sebum).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cc_with_sebum).visibility = View.VISIBLE

                    // post defers the chart setup, so the width is read from the laid-out view
                    // rather than inside this callback.
                    findViewById<LinearLayout>(R.id.graphLayoutCMA).post {
                        // Half the layout width is used as the chart radius. For example, a width
                        // of 801 gives 801 / 2 = 400 (integer division), then 400.0; inset is 4.0
                        // and thickLine is 396.
                        val radius = (findViewById<LinearLayout>(R.id.graphLayoutCMA).width / 2).toFloat()
                        val inset = radius / TO_REVERSE_RADAR_POINTS
                        findViewById<RadarChartView>(R.id.radarChartViewCMA).setLevel(
                            length = radius.toInt(), thickLine = (radius - inset).toInt(),
                            darkCircle = analysisBatchData.darkCircle.radarChartValue,
                            pore = analysisBatchData.pore.radarChartValue,
                            spot = analysisBatchData.spot.radarChartValue,
                            wrinkle = analysisBatchData.wrinkle.radarChartValue,
                            impurity = analysisBatchData.impurity.radarChartValue
                        )
                    }

                    // CMA sends the mode-specific wrinkle and pore scores (wrinkleCMA, poreCMA)
                    // along with the shared hydration, sebum and impurity scores.
                    if (!isLaunchedFromHistory) {
                        addDiagnosisValueList(DIAGNOSIS_MOISTURE_T, analysisBatchData.hydrationT.adjustedScore, AppMode.CMA)
                        addDiagnosisValueList(DIAGNOSIS_MOISTURE_U, analysisBatchData.hydrationU.adjustedScore, AppMode.CMA)
                        addDiagnosisValueList(DIAGNOSIS_SEBUM_T, analysisBatchData.sebumT.adjustedScore, AppMode.CMA)
                        addDiagnosisValueList(DIAGNOSIS_SEBUM_U, analysisBatchData.sebumU.adjustedScore, AppMode.CMA)
                        addDiagnosisValueList(DIAGNOSIS_IMPURITIES, analysisBatchData.impurity.adjustedScore, AppMode.CMA)
                        addDiagnosisValueList(DIAGNOSIS_WRINKLES, analysisBatchData.wrinkleCMA.adjustedScore, AppMode.CMA)
                        addDiagnosisValueList(DIAGNOSIS_PORES, analysisBatchData.poreCMA.adjustedScore, AppMode.CMA)
                        cloudBatchId = batchData.analysisBatch.cloudId
                        addHeaderBodyParam(cloudBatchId, AppMode.CMA)
                    }
                }
                // CNDP uses its own six-value chart with sensitivity, its own label buttons ending
                // in CNDP, and always shows the sebum block.
                AnalysisGroup.CNDP -> {
                    setLabelColorsCNDP()
                    setLabelOnClickListenersCNDP()
                    findViewById<ConstraintLayout>(R.id.graphWrapperCNDP).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.graphWrapperCMA).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cc_without_sebum).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cc_with_sebum).visibility = View.VISIBLE

                    findViewById<LinearLayout>(R.id.graphLayoutCNDP).post {
                        // Same radius and one-percent inset rule as the CMA chart.
                        val radius = (findViewById<LinearLayout>(R.id.graphLayoutCNDP).width / 2).toFloat()
                        val inset = radius / TO_REVERSE_RADAR_POINTS
                        findViewById<CndpRadarChartView>(R.id.radarChartViewCNDP).setLevel(
                            length = radius.toInt(), thickLine = (radius - inset).toInt(),
                            sensitivity = analysisBatchData.sensitivity.radarChartValue,
                            darkCircle = analysisBatchData.darkCircle.radarChartValue,
                            spot = analysisBatchData.spot.radarChartValue,
                            wrinkle = analysisBatchData.wrinkle.radarChartValue,
                            pore = analysisBatchData.pore.radarChartValue,
                            impurity = analysisBatchData.impurity.radarChartValue
                        )
                    }

                    // CNDP sends nine values: the seven CMA kinds plus sensitivity and spots.
                    // Wrinkle, pore and spot use the CNDP-specific scores.
                    if (!isLaunchedFromHistory) {
                        addDiagnosisValueList(DIAGNOSIS_MOISTURE_T, analysisBatchData.hydrationT.adjustedScore, AppMode.CNDP)
                        addDiagnosisValueList(DIAGNOSIS_MOISTURE_U, analysisBatchData.hydrationU.adjustedScore, AppMode.CNDP)
                        addDiagnosisValueList(DIAGNOSIS_SEBUM_T, analysisBatchData.sebumT.adjustedScore, AppMode.CNDP)
                        addDiagnosisValueList(DIAGNOSIS_SEBUM_U, analysisBatchData.sebumU.adjustedScore, AppMode.CNDP)
                        addDiagnosisValueList(DIAGNOSIS_IMPURITIES, analysisBatchData.impurity.adjustedScore, AppMode.CNDP)
                        addDiagnosisValueList(DIAGNOSIS_WRINKLES, analysisBatchData.wrinkleCNDP.adjustedScore, AppMode.CNDP)
                        addDiagnosisValueList(DIAGNOSIS_PORES, analysisBatchData.poreCNDP.adjustedScore, AppMode.CNDP)
                        addDiagnosisValueList(DIAGNOSIS_SENSITIVITY, analysisBatchData.sensitivity.adjustedScore, AppMode.CNDP)
                        addDiagnosisValueList(DIAGNOSIS_SPOTS, analysisBatchData.spotCNDP.adjustedScore, AppMode.CNDP)
                        cloudBatchId = batchData.analysisBatch.cloudId
                        addHeaderBodyParam(cloudBatchId, AppMode.CNDP)
                    }
                }
                // FFA draws on the CMA chart views and shows the block without sebum. Its only
                // upload is the FREE one started above.
                AnalysisGroup.FFA -> {
                    setLabelColors()
                    setLabelOnClickListeners()
                    findViewById<ConstraintLayout>(R.id.graphWrapperCNDP).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.graphWrapperCMA).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.cc_without_sebum).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.cc_with_sebum).visibility = View.GONE

                    findViewById<LinearLayout>(R.id.graphLayoutCMA).post {
                        val radius = (findViewById<LinearLayout>(R.id.graphLayoutCMA).width / 2).toFloat()
                        val inset = radius / TO_REVERSE_RADAR_POINTS
                        findViewById<RadarChartView>(R.id.radarChartViewCMA).setLevel(
                            length = radius.toInt(), thickLine = (radius - inset).toInt(),
                            darkCircle = analysisBatchData.darkCircle.radarChartValue,
                            pore = analysisBatchData.pore.radarChartValue,
                            spot = analysisBatchData.spot.radarChartValue,
                            wrinkle = analysisBatchData.wrinkle.radarChartValue,
                            impurity = analysisBatchData.impurity.radarChartValue
                        )
                    }
                }
                else -> {}
            }

            // Both adapters are built after compute() and the SharedData update, because both read
            // the computed lists. setupProgressBarAdapter also reveals the summary.
            setupViewPagerAdapter()
            setupProgressBarAdapter()

            findViewById<TextView>(R.id.tv_skin_health_score).text = batchData.overallScore.toString()

            // Set last, so onClick stays inert until a batch has been drawn, and stays inert when
            // the batch has no entries.
            computedAnalysisDataCount = batchData.analysisEntryList.size
        }

        // Each tap starts a new coroutine on the main dispatcher that runs shareResultsFlow.
        findViewById<Button>(R.id.btnShareResults).setOnClickListener {
            CoroutineScope(Dispatchers.Main).launch {
                shareResultsFlow()
            }
        }

        findViewById<Button>(R.id.btnNotifyDoctor).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnNotifyDoctor).setOnClickListener {
            showNotifyDoctorDialog()
        }

        // display spinner if analysis are not ready and still waiting professional app analysis result
        if (!isLaunchedFromHistory && SharedData.appMode.isProfessional) {
            // Shown only for a fresh professional-mode analysis whose cloud results are neither
            // all received nor in error. A CLOUD_ANALYSIS_FAILED broadcast or an upload callback
            // hides it.
            if (!CloudAnalysisCallback.isAllResponseReceivedOrProfAnalysisInError()) {
                showLoadingDialog()
            }
        }
    }

    /**
     * Unregisters the receiver before the superclass teardown, matching the registration in
     * onInit.
     */
    override fun onDestroy() {
        unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    /**
     * Opens ImagePagerActivity for the analysis type of the tapped button, passing only type.id
     * and not the batch. It returns at once until the observer has stored a non-zero entry count,
     * and any id not listed maps to NONE and launches nothing.
     */
    fun onClick(view: View) {
        Timber.d("computedAnalysisDataCount=$computedAnalysisDataCount")
        if (computedAnalysisDataCount == 0) return

        val type = when (view.id) {
            R.id.btnDarkCircle -> AnalysisType.DARK_CIRCLE
            R.id.btnHydration -> AnalysisType.HYDRATION
            R.id.btnImpurities -> AnalysisType.IMPURITY
            R.id.btnPores -> AnalysisType.PORE
            R.id.btnSebum -> AnalysisType.SEBUM
            R.id.btnSensitivity -> AnalysisType.SENSITIVITY
            R.id.btnSpots -> AnalysisType.SPOT
            R.id.btnWrinkles -> AnalysisType.WRINKLE
            else -> AnalysisType.NONE
        }

        if (type != AnalysisType.NONE) {
            val intent = Intent(this, ImagePagerActivity::class.java)
            intent.putExtra(ImagePagerActivity.EXTRA_ANALYSIS_TYPE, type.id)
            startActivity(intent)
        }
    }

    /** Saves a capture of the summary to the local storage and collects the image Uris to share.
     */
    internal fun shareResults(): ArrayList<Uri> {
        Timber.d(" ")

        // Each share writes into a new folder named by the current date and time in the
        // yyyyMMdd_HHmmss pattern, so listFiles below picks up this share's capture.
        val pathName = Constants.APP_SHARE_PATH + File.separator + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val path = File(pathName)
        path.mkdirs()

        // Capture top view and save as a bitmap file.
        try {
            // Any failure while capturing or writing is logged, and the share goes on without the
            // summary image.
            val view = findViewById<NestedScrollView>(R.id.layoutResultNew)
            val bitmap = Util.getBitmapFromViewScroll(view)
            val bitmapFile = File(path.path + File.separator + "summary.jpg")
            val stream = FileOutputStream(bitmapFile)
            // 100 is the top of the 0 to 100 JPEG quality scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
        } catch (e: Exception) {
            Timber.e(e)
            // continue to next
        }

        val imageUriList = ArrayList<Uri>()

        // add summary.jpg captured above to the list
        path.listFiles()?.forEach {
            // Every file in the folder is shared through FileProvider. The authority must match a
            // provider declared for the app whose paths cover APP_SHARE_PATH, or getUriForFile
            // throws.
            val imageUri = FileProvider.getUriForFile(this, "com.dratavo.home.myskin.dermconcept.fileprovider", it)
            Timber.d("absolutePath=${it.absolutePath}")
            Timber.d("imageUri=$imageUri")
            imageUriList.add(imageUri)
        }

        // Requires a loaded batch: the !! throws if the view model has not emitted yet, as does
        // the !! on analysisBatch.id below.
        val batchData = resultViewModel.data.value!!

        // add front images to the list
        batchData.facialImagePaths.forEach {
            if (!it.isNullOrEmpty()) {
                // A file that does not decode is skipped.
                val bitmap = BitmapFactory.decodeFile(it) ?: return@forEach
                // The bitmap is recycled right after getImageUri returns, so getImageUri must be
                // done with it by then.
                val imageUri = Util.getImageUri(this, bitmap)
                bitmap.recycle()
                Timber.d("imagePath=$it")
                Timber.d("imageUri=$imageUri")
                imageUriList.add(imageUri)
            }
        }

        // add question answer images to the list
        val questionResult = resultViewModel.fetchQuestionnaireResult(SharedData.analysisBatchData.analysisBatch.id!!.toInt())
        // Without a questionnaire result no answer images are added. With one, the answer images
        // that decode are appended in order six to ten.
        if (questionResult != null) {
            decodeQuestionResultImage(questionResult.ffaAnswerSixPath)?.let { imageUriList.add(it) }
            decodeQuestionResultImage(questionResult.ffaAnswerSevenPath)?.let { imageUriList.add(it) }
            decodeQuestionResultImage(questionResult.ffaAnswerEightPath)?.let { imageUriList.add(it) }
            decodeQuestionResultImage(questionResult.ffaAnswerNinePath)?.let { imageUriList.add(it) }
            decodeQuestionResultImage(questionResult.ffaAnswerTenPath)?.let { imageUriList.add(it) }
        }

        // add analyzed images to the list
        batchData.computedAnalysisEntryList.forEach { computedAnalysisEntry ->
            Timber.d("analysisType=${computedAnalysisEntry.analysisType}")
            // For each computed entry, its non-empty analyzed image paths are turned into URLs by
            // Constants.getImageUrl and loaded at original size. The Uris follow entry order, then
            // path order.
            batchData.getAnalyzedImageList(computedAnalysisEntry.analysisType)
                .filter { it.isNotEmpty() }
                .forEach { path ->
                    val folderPath = Constants.getImageUrl(path)

                    Timber.d("imagePath=$folderPath")

                    // Glide's get() blocks the calling thread until the load ends and is not
                    // allowed on the main thread. A failed load or conversion is logged, and only
                    // that image is dropped.
                    try {
                        // Get a bitmap from the URL.
                        val bitmap = Glide.with(this)
                            .asBitmap()
                            .load(folderPath)
                            .submit(
                                Target.SIZE_ORIGINAL, /* width= */
                                Target.SIZE_ORIGINAL /* height= */
                            ).get()

                        // Get an image Uri of the bitmap.
                        val imageUri = Util.getImageUri(this, bitmap)
                        Timber.d("imageUri=$imageUri")
                        imageUriList.add(imageUri)
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }
        }
        // The list holds, in order: the summary capture, the facial images, the questionnaire
        // answers, then the analyzed images.
        return imageUriList
    }

    /**
     * Downloads and decodes an image synchronously. An IOException from the URL, connection or
     * stream gives null, as does a stream BitmapFactory cannot decode. The network call blocks, so
     * it must run off the main thread.
     */
    fun getBitmapFromURL(src: String?): Bitmap? {
        return try {
            val url = URL(src)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            BitmapFactory.decodeStream(input)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Decodes a questionnaire answer image file and returns an image Uri for it, or null when the
     * path is empty or does not decode.
     */
    private fun decodeQuestionResultImage(path: String?): Uri? {
        var bitmap = BitmapFactory.decodeFile(path) ?: return null
        val imageUri = Util.getImageUri(this, bitmap)
        // Recycled once the Uri exists, as with the facial images in shareResults.
        bitmap.recycle()
        Timber.d("imageUri=$imageUri")
        return imageUri
    }

    /**
     * A new dialog with a new NotifyDoctorListener is built and shown on every tap.
     */
    private fun showNotifyDoctorDialog() {
        NotifyDoctorDialog(this, NotifyDoctorListener()).show()
    }

    /**
     * Creates (or renews) the view pager adapter.
     */
    private fun setupViewPagerAdapter() {
        // A new adapter is created each time so that the change in isAnalyzeImage takes effect.
        // The pager stays on its page, so it keeps matching the checked diagnosis type.
        adapter = ImagePagerAdapter(this, analysisBatchData, isAnalyzeImage)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // The current page is read before the adapters are swapped and requested again afterwards,
        // e.g. a pager on page 3 asks for page 3 under the new adapter.
        val currentItem = viewPager.currentItem
        viewPager.adapter = adapter
        viewPager.currentItem = currentItem
    }

    /**
     * Create an adapter for progress bars.
     */
    private fun setupProgressBarAdapter() {
        // Reads the computed list through SharedData, so it must run after the observer has stored
        // and computed the batch.
        progressAdapter = ProgressBarResultListAdapter(this)

        val listView = findViewById<ListView>(R.id.lv_progress_result)
        listView.setAdapter(progressAdapter)
        progressAdapter.setData(SharedData.analysisBatchData.computedNoSebumAnalysisEntryList)

        Util.setListViewHeightBasedOnChildren(listView)

        findViewById<NestedScrollView>(R.id.layoutResultNew).visibility = View.VISIBLE
    }

    /**
     * Turns each of the five result labels red when its score's skinHealth needs care. Nothing
     * here sets a label back to another color, so a label once turned red stays red on later runs.
     */
    private fun setLabelColors() {
        if (analysisBatchData.darkCircle.skinHealth.isCareNeeded) {
            findViewById<Button>(R.id.btnDarkCircleResult).setTextColor(Color.RED)
        }

        if (analysisBatchData.pore.skinHealth.isCareNeeded) {
            findViewById<Button>(R.id.btnPoreResult).setTextColor(Color.RED)
        }

        if (analysisBatchData.spot.skinHealth.isCareNeeded) {
            findViewById<Button>(R.id.btnSpotResult).setTextColor(Color.RED)
        }

        if (analysisBatchData.wrinkle.skinHealth.isCareNeeded) {
            findViewById<Button>(R.id.btnWrinkleResult).setTextColor(Color.RED)
        }

        if (analysisBatchData.impurity.skinHealth.isCareNeeded) {
            findViewById<Button>(R.id.btnImpurityResult).setTextColor(Color.RED)
        }
    }
    /**
     * Same rule for the six CNDP labels, adding sensitivity.
     */
    private fun setLabelColorsCNDP() {
        if (analysisBatchData.darkCircle.skinHealth.isCareNeeded) {
            findViewById<Button>(R.id.btnDarkCircleCNDP).setTextColor(Color.RED)
        }

        if (analysisBatchData.pore.skinHealth.isCareNeeded) {
            findViewById<Button>(R.id.btnPoreCNDP).setTextColor(Color.RED)
        }

        if (analysisBatchData.spot.skinHealth.isCareNeeded) {
            findViewById<Button>(R.id.btnSpotCNDP).setTextColor(Color.RED)
        }

        if (analysisBatchData.wrinkle.skinHealth.isCareNeeded) {
            findViewById<Button>(R.id.btnWrinkleCNDP).setTextColor(Color.RED)
        }

        if (analysisBatchData.impurity.skinHealth.isCareNeeded) {
            findViewById<Button>(R.id.btnImpurityCNDP).setTextColor(Color.RED)
        }

        if (analysisBatchData.sensitivity.skinHealth.isCareNeeded) {
            findViewById<Button>(R.id.btnSensitivityCNDP).setTextColor(Color.RED)
        }
    }


    /**
     * Creates a click listener for each product button to go to the product page
     */
    private fun setLabelOnClickListeners() {
        findViewById<Button>(R.id.btnDarkCircleResult).setOnClickListener {
            startProductActivity(ProductType.DARK_CIRCLE)
        }

        findViewById<Button>(R.id.btnPoreResult).setOnClickListener {
            startProductActivity(ProductType.PORE)
        }

        findViewById<Button>(R.id.btnSpotResult).setOnClickListener {
            startProductActivity(ProductType.SPOT)
        }

        findViewById<Button>(R.id.btnWrinkleResult).setOnClickListener {
            startProductActivity(ProductType.WRINKLE)
        }

        findViewById<Button>(R.id.btnImpurityResult).setOnClickListener {
            startProductActivity(ProductType.IMPURITY)
        }
    }

    /**
     * CNDP counterpart of setLabelOnClickListeners with a sixth button for sensitivity. Both sets
     * go through startProductActivity, which picks the product group.
     */
    private fun setLabelOnClickListenersCNDP() {
        findViewById<Button>(R.id.btnDarkCircleCNDP).setOnClickListener {
            startProductActivity(ProductType.DARK_CIRCLE)
        }

        findViewById<Button>(R.id.btnPoreCNDP).setOnClickListener {
            startProductActivity(ProductType.PORE)
        }

        findViewById<Button>(R.id.btnSpotCNDP).setOnClickListener {
            startProductActivity(ProductType.SPOT)
        }

        findViewById<Button>(R.id.btnWrinkleCNDP).setOnClickListener {
            startProductActivity(ProductType.WRINKLE)
        }

        findViewById<Button>(R.id.btnImpurityCNDP).setOnClickListener {
            startProductActivity(ProductType.IMPURITY)
        }

        findViewById<Button>(R.id.btnSensitivityCNDP).setOnClickListener {
            startProductActivity(ProductType.SENSITIVITY)
        }
    }

    private fun startProductActivity(productType: ProductType) {
        val intent = Intent(this, ProductPagerActivity::class.java)
        // CNDP labels open the CNDP product set; CMA and FFA results share the CMA set.
        intent.putExtra("EXTRA_ANALYSIS_GROUP", if (analysisGroup == AnalysisGroup.CNDP) AnalysisGroup.CNDP.id else AnalysisGroup.CMA.id)
        // The product type travels as its id under a literal extra key, next to the group id
        // above.
        intent.putExtra("EXTRA_SELECTED_PRODUCT_TYPE", productType.id)
        startActivity(intent)
    }

    /**
     * Add parameter header for retrofit call service method.
     *
     * @param token
     * @param batchID
     */
    internal fun setParameterHeader(token: String, batchID: Int) { // paramHeader
        // A new map on each call. For example, token "t" and batch 42 give {access_token=t,
        // batch_id=42}.
        paramHeader = HashMap()
        paramHeader["access_token"] = token
        paramHeader["batch_id"] = batchID
    }

    /**
     * This method will pass the parameter into body value for add and update the score to the server.
     */
    private fun setParameterBody(appMode: AppMode) {
        // Starts empty on each call. A mode other than CMA, CNDP and FREE keeps the empty list, so
        // its body stays empty.
        paramBody = HashMap()
        var diagnosisValueList: List<DiagnosisValue> = ArrayList<DiagnosisValue>()
        when (appMode) {
            AppMode.CMA -> diagnosisValueList = diagnosisValueListCMA
            AppMode.CNDP -> diagnosisValueList = diagnosisValueListCNDP
            AppMode.FREE -> diagnosisValueList = diagnosisValueListFFA
            else -> {}
        }
        Timber.d("diagnosisValueList = " + Gson().toJson(diagnosisValueList))
        for (item in diagnosisValueList) {
            // Negative scores are left out, and each mode copies only the parameter names it
            // accepts. CMA has no spots_value or sensitivity_value; CNDP accepts both, and FREE
            // accepts only pores, wrinkles, dark circles and spots.
            if (item.diagnosisValue >= 0) {
                when (appMode) {
                    AppMode.CMA -> {
                        if ((item.parameterName == "moisture_t_value") ||
                            (item.parameterName == "moisture_u_value") ||
                            (item.parameterName == "sebum_u_value") ||
                            (item.parameterName == "sebum_t_value") ||
                            (item.parameterName == "pores_value") ||
                            (item.parameterName == "wrinkles_value") ||
                            (item.parameterName == "impurities_value")) {
                                paramBody[item.parameterName] = item.diagnosisValue
                        }
                    }
                    AppMode.CNDP -> {
                        if ((item.parameterName == "moisture_t_value") ||
                            (item.parameterName == "moisture_u_value") ||
                            (item.parameterName == "sebum_u_value") ||
                            (item.parameterName == "sebum_t_value") ||
                            (item.parameterName == "pores_value") ||
                            (item.parameterName == "wrinkles_value") ||
                            (item.parameterName == "impurities_value") ||
                            (item.parameterName == "spots_value") ||
                            (item.parameterName == "sensitivity_value")) {
                                paramBody[item.parameterName] = item.diagnosisValue
                        }
                    }
                    AppMode.FREE -> {
                        if ((item.parameterName == "pores_value") ||
                            (item.parameterName == "wrinkles_value") ||
                            (item.parameterName == "dark_circles_value") ||
                            (item.parameterName == "spots_value")) {
                                paramBody[item.parameterName] = item.diagnosisValue
                        }
                    }
                    else -> {}
                }
            }

            // fall back to 1 when weather data is missing
            var temperature = if (SharedData.weatherData.temperature <= 0) 1.0 else SharedData.weatherData.temperature
            var humidity = if (SharedData.weatherData.humidity <= 0) 1.0 else SharedData.weatherData.humidity
            var uvIndex = if (SharedData.weatherData.uvIndex < 1) 1 else SharedData.weatherData.uvIndex
            // These shared fields are written inside the loop, once per list item, so an empty
            // list leaves them out of the body. Weather falls back to 1: temperature -2.0 becomes
            // 1.0 and a uvIndex of 0 becomes 1, while 23.5 and 5 pass through unchanged.
            paramBody["customer_id"] = SharedData.customer.crmId
            paramBody["date"] = DateTimeUtil.getCurrentDate("yyyyMMdd")
            paramBody["time"] = DateTimeUtil.getCurrentDate("HHmmss")
            paramBody["temperature"] = temperature
            paramBody["humidity"] = humidity
            paramBody["uv_index"] = uvIndex
            paramBody["comments"] = ""
        }
    }

    /**
     * Keeps one DiagnosisValue per diagnosis string in the mode's list. The return inside forEach
     * is a non-local return from the whole method, so an existing entry only gets its value
     * changed. A new entry gets a parameterName equal to the diagnosis string for the ten listed
     * types; other strings get no parameterName here. Any exception is caught and dropped.
     */
    fun addDiagnosisValueList(diagnosisType: String, valueResult: Int, appMode: AppMode) {
        try {
            Timber.d("addDiagnosisValueList:" + diagnosisType + ", value: " + valueResult)
            // update the value if the diagnosis is already in the list
            when (appMode) {
                AppMode.CNDP -> {
                    diagnosisValueListCNDP.forEach { item ->
                        if (item.diagnosis == diagnosisType) {
                            item.diagnosisValue = valueResult
                            return
                        }
                    }
                }
                AppMode.CMA -> {
                    diagnosisValueListCMA.forEach { item ->
                        if (item.diagnosis == diagnosisType) {
                            item.diagnosisValue = valueResult
                            return
                        }
                    }
                }
                AppMode.FREE -> {
                    diagnosisValueListFFA.forEach { item ->
                        if (item.diagnosis == diagnosisType) {
                            item.diagnosisValue = valueResult
                            return
                        }
                    }
                }
                else -> {}
            }
            val diagnosisValue = DiagnosisValue()
            diagnosisValue.diagnosis = diagnosisType
            // Any mode other than CMA or CNDP takes analysisDataIdFFA. The id is copied once, so
            // later changes to the record id do not reach entries already in the list.
            diagnosisValue.diagnosisAnalysisId = if (appMode == AppMode.CMA) analysisDataIdCMA else if (appMode == AppMode.CNDP) analysisDataIdCNDP else analysisDataIdFFA
            diagnosisValue.diagnosisValue = valueResult
            Timber.d("addDiagnosisValueListfalse:" + diagnosisType + ", value: " + valueResult)

            when (diagnosisType) {
                DIAGNOSIS_SENSITIVITY -> diagnosisValue.parameterName = "sensitivity_value"
                DIAGNOSIS_DARK_CIRCLE -> diagnosisValue.parameterName = "dark_circles_value"
                DIAGNOSIS_PORES -> diagnosisValue.parameterName = "pores_value"
                DIAGNOSIS_SPOTS -> diagnosisValue.parameterName = "spots_value"
                DIAGNOSIS_IMPURITIES -> diagnosisValue.parameterName = "impurities_value"
                DIAGNOSIS_WRINKLES -> diagnosisValue.parameterName = "wrinkles_value"
                DIAGNOSIS_MOISTURE_T -> diagnosisValue.parameterName = "moisture_t_value"
                DIAGNOSIS_MOISTURE_U -> diagnosisValue.parameterName = "moisture_u_value"
                DIAGNOSIS_SEBUM_U -> diagnosisValue.parameterName = "sebum_u_value"
                DIAGNOSIS_SEBUM_T -> diagnosisValue.parameterName = "sebum_t_value"
                else -> {}
            }
            Timber.d("addDiagnosisValueList_addfalse:" + Gson().toJson(diagnosisValue))
            // For modes other than CNDP, CMA and FREE the entry is built but stored nowhere.
            when (appMode) {
                AppMode.CNDP -> diagnosisValueListCNDP.add(diagnosisValue)
                AppMode.CMA -> diagnosisValueListCMA.add(diagnosisValue)
                AppMode.FREE -> diagnosisValueListFFA.add(diagnosisValue)
                else -> {}
            }
        }catch (e: Exception){

        }
    }

    /**
     * Fetches a token on an IO coroutine only when none is cached, then builds both maps and
     * starts the request on the main thread, where LiveData.observe must be called. The body is
     * built from the mode's list as it stands at that moment.
     */
    private fun addHeaderBodyParam(batchID: Int, appMode: AppMode) {
        Timber.d("appMode = " + appMode)

        CoroutineScope(Dispatchers.IO).launch {
            if (TextUtils.isEmpty(token)) {
                token = requestToken()
            }

            withContext(Dispatchers.Main) {
                setParameterHeader(token, batchID)
                setParameterBody(appMode)
                setupObservers(appMode)
            }
        }
    }

    /**
     * Chooses add or update for each mode from the stored record id, and update also sends
     * analysis_id in the body. On success, CNDP and CMA continue with saveAnalysisData and FREE
     * with saveFFAAnalysis. LOADING shows the dialog and ERROR hides it, with a toast in every
     * case except the CNDP update.
     */
    private fun setupObservers(appMode: AppMode) {
        Timber.d("analysisDataIdFFA = " + analysisDataIdFFA)
        Timber.d("analysisDataIdCMA = " + analysisDataIdCMA)
        Timber.d("analysisDataIdCNDP = " + analysisDataIdCNDP)

        if (appMode == AppMode.CNDP) {
            if (analysisDataIdCNDP > 0) {
                paramBody["analysis_id"] = analysisDataIdCNDP
                resultViewModel.updateCNDPSkinAnalysisData(paramHeader, paramBody)
                    .observe(this) { result ->
                        result?.let { resource ->
                            when (resource.status) {
                                Status.SUCCESS -> {
                                    hideLoadingDialog()
                                    saveAnalysisData()
                                }
                                Status.ERROR -> {
                                    hideLoadingDialog()
                                }
                                Status.LOADING -> showLoadingDialog(true)
                            }
                        }
                    }

            } else {
                resultViewModel.addCNDPSkinAnalysisData(paramHeader, paramBody)
                    .observe(this) { result ->
                        result?.let { resource ->
                            when (resource.status) {
                                Status.SUCCESS -> {
                                    hideLoadingDialog()
                                    // A null response or body gives 0, so the next upload for this
                                    // mode adds again instead of updating.
                                    analysisDataIdCNDP = ((resource.data as Response<*>?)?.body() as CNDPSkinAnalysisDataResponse?)
                                        ?.body?.analysis_id ?: 0
                                    saveAnalysisData()
                                }
                                Status.ERROR -> {
                                    hideLoadingDialog()
                                    Toast.makeText(this, resource.message, Toast.LENGTH_LONG).show()
                                }
                                Status.LOADING -> showLoadingDialog(true)
                            }
                        }
                    }
            }
        } else if (appMode == AppMode.CMA) {
            if (analysisDataIdCMA > 0) {
                paramBody["analysis_id"] = analysisDataIdCMA
                resultViewModel.updateCMASkinAnalysisData(paramHeader, paramBody)
                    .observe(this) { result ->
                        result?.let { resource ->
                            when (resource.status) {
                                Status.SUCCESS -> {
                                    hideLoadingDialog()
                                    saveAnalysisData()
                                }
                                Status.ERROR -> {
                                    hideLoadingDialog()
                                    Toast.makeText(this, resource.message, Toast.LENGTH_LONG).show()
                                }
                                Status.LOADING -> showLoadingDialog(true)
                            }
                        }
                    }

            } else {
                resultViewModel.addCMASkinAnalysisData(paramHeader, paramBody)
                    .observe(this) { result ->
                        result?.let { resource ->
                            when (resource.status) {
                                Status.SUCCESS -> {
                                    hideLoadingDialog()
                                    analysisDataIdCMA = ((resource.data as Response<*>?)?.body() as CMASkinAnalysisDataResponse?)
                                        ?.body?.analysis_id ?: 0
                                    saveAnalysisData()
                                }
                                Status.ERROR -> {
                                    hideLoadingDialog()
                                    Toast.makeText(this, resource.message, Toast.LENGTH_LONG).show()
                                }
                                Status.LOADING -> showLoadingDialog(true)
                            }
                        }
                    }
            }
        } else if (appMode == AppMode.FREE) {
            if (analysisDataIdFFA > 0) {
                paramBody["analysis_id"] = analysisDataIdFFA
                resultViewModel.updateFFAAnalysisData(paramHeader, paramBody)
                    .observe(this) { result ->
                        result?.let { resource ->
                            when (resource.status) {
                                Status.SUCCESS -> {
                                    hideLoadingDialog()
                                    saveFFAAnalysis()
                                }
                                Status.ERROR -> {
                                    hideLoadingDialog()
                                    Toast.makeText(this, resource.message, Toast.LENGTH_LONG).show()
                                }
                                Status.LOADING -> showLoadingDialog(true)
                            }
                        }
                    }
            } else {
                resultViewModel.addFFAAnalysisData(paramHeader, paramBody)
                    .observe(this) { result ->
                        result?.let { resource ->
                            when (resource.status) {
                                Status.SUCCESS -> {
                                    hideLoadingDialog()
                                    // The stored id makes later FREE uploads go to update, and
                                    // saveFFAAnalysis sends it as analysis_id.
                                    analysisDataIdFFA = ((resource.data as Response<*>?)?.body() as FFAPSkinAnalysisDataResponse?)
                                        ?.body?.analysis_id ?: 0
                                    saveFFAAnalysis()
                                }
                                Status.ERROR -> {
                                    hideLoadingDialog()
                                    Toast.makeText(this, resource.message, Toast.LENGTH_LONG).show()
                                }
                                Status.LOADING -> showLoadingDialog(true)
                            }
                        }
                    }
            }
        }
    }

    /**
     * Requests a fresh token in the background, then saves the analysis data on the main thread.
     */
    private fun saveAnalysisData() {
        // Unlike addHeaderBodyParam, this requests a new token every time and overwrites the
        // cached one. The save body holds only the mode's analysis id (saveAnalysisDataFlow).
        CoroutineScope(Dispatchers.IO).launch {
            val accessToken = requestToken()
            withContext(Dispatchers.Main) {
                // The token is stored on the main thread, so later addHeaderBodyParam and
                // saveFFAAnalysis calls reuse it.
                token = accessToken
                saveAnalysisDataFlow(token)
            }
        }
    }

    /**
     * save analysis data to server
     */
    internal fun saveFFAAnalysis() {
        // Uses the cached token as is, unlike saveAnalysisData. The body holds only the FREE
        // record id, which is 0 if the add response carried no body.
        setParameterHeader(token, cloudBatchId)
        paramBody = HashMap()
        paramBody["analysis_id"] = analysisDataIdFFA

        resultViewModel.saveFFAAnalysisData(paramHeader, paramBody).observe(this) { result ->
            result?.let { resource ->
                when (resource.status) {
                    Status.SUCCESS -> {
                        hideLoadingDialog()
                    }
                    Status.ERROR -> {
                        hideLoadingDialog()
                    }
                    Status.LOADING -> {
                        showLoadingDialog(true)
                    }
                }
            }
        }
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.results_activity_new
    }

    companion object {
        /**
         * Divisor for the radar inset, so thickLine ends up at about 99% of the radius, e.g. 250.0
         * - 2.5 = 247.5, which becomes 247.
         */
        const val TO_REVERSE_RADAR_POINTS = 100
        /**
         * Intent extra keys read in onInit.
         */
        const val EXTRA_BATCH_ID = "EXTRA_BATCH_ID"
        const val EXTRA_LAUNCHED_FROM_HISTORY = "EXTRA_LAUNCHED_FROM_HISTORY"
        /**
         * Diagnosis keys, each equal to the server parameter name that addDiagnosisValueList
         * assigns. The same string therefore keys both the lists and the request body.
         */
        const val DIAGNOSIS_DARK_CIRCLE = "dark_circles_value"
        const val DIAGNOSIS_IMPURITIES = "impurities_value"
        const val DIAGNOSIS_KERATIN = "keratin_value"
        const val DIAGNOSIS_MOISTURE_T = "moisture_t_value"
        const val DIAGNOSIS_MOISTURE_U = "moisture_u_value"
        const val DIAGNOSIS_PORES = "pores_value"
        const val DIAGNOSIS_SEBUM_T = "sebum_t_value"
        const val DIAGNOSIS_SEBUM_U = "sebum_u_value"
        const val DIAGNOSIS_SENSITIVITY = "sensitivity_value"
        const val DIAGNOSIS_SPOTS = "spots_value"
        const val DIAGNOSIS_WRINKLES = "wrinkles_value"
    }
}
