/*
 * Runs the guided capture screen for a multi-step skin measurement with a connected camera device,
 * then sends the captures to cloud analysis and opens the result screen. Two nested cursors drive
 * it: currentCndpStep picks the set of up to four diagnosis types on screen, and
 * currentCaptureStep walks STEP_1 to STEP_4 through them before STEP_5, the review state where
 * Retake or Next is offered. Captures start from the device button or, on autoCapture steps, from
 * a countdown on countHandler, and JStreamPlayer callbacks bring snapshot paths and moisture
 * readings back into the activity. After Next on the last step, requestCndpAnalysisAsBatch obtains
 * a batch id and then sends the FFA and per-diagnosis cloud requests, with CloudAnalysisCallback
 * registered to receive them; onCloudAnalysisComplete and onCloudSensitivityComplete finish the
 * flow. analysisRequestState keeps network callbacks and the Next button from sending the batch
 * twice.
 */
package com.dratavo.code.cndpanalysis

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dratavo.code.R
import com.dratavo.code.analysisresult.ResultActivity
import com.dratavo.code.analysisresult.ResultViewModel
import com.dratavo.code.api.ApiHelper
import com.dratavo.code.api.RetrofitBuilder
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.cloud.CloudAnalysisManager
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.ffaanalysis.AnalysisViewModel
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.CapturedZoneCode
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.LedInfo
import com.dratavo.code.models.ViewModelFactory
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.network.WifiStatus
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.Util
import com.dratavo.sdk.skin.cloud.CWCloudAnalysisAPI
import com.dratavo.sdk.skin.cloud.RequestCloudAnalysisParam
import com.dratavo.sdk.skin.cloud.RequestCloudSensitivityAnalysisParam
import com.dratavo.sdk.skin.image.CWImage
import com.dratavo.ti.sdk.android.JStreamPlayer
import com.dratavo.util.ResponseCallback

import java.io.File

import kotlinx.android.synthetic.main.cndp_camera_activity.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

import org.opencv.android.OpenCVLoader
import org.threeten.bp.format.DateTimeFormatter

import timber.log.Timber

/**
 * Implements JStreamCallback so the device stream reports connection, button presses, snapshots,
 * moisture and battery straight to this activity; the callbacks this flow doesn't act on only log.
 */
class CameraActivity : NetworkConnectionActivity(), JStreamPlayer.JStreamCallback {

    private lateinit var analysisViewModel: AnalysisViewModel
    private lateinit var resultViewModel: ResultViewModel

    /**
     * Outer cursor: which measurement step is on screen; set from the intent extra in
     * extractIntentExtras and advanced by prepareNextCndpStep.
     */
    private var currentCndpStep: CndpStep = CndpStep.firstStep
    /**
     * Inner cursor over the captures of currentCndpStep. STEP_5 is the review state with no
     * diagnosis, so currentImageView and currentDiagnosisType throw there and callers must check
     * isLastStep first.
     */
    private var currentCaptureStep: CaptureStep = CaptureStep.firstStep
    /**
     * Set true by onConnected; requestBatchID reads it to decide, in AP mode, whether a batch-id
     * success only hides the loading dialog.
     */
    private var isDeviceConnected = false
    /**
     * True while a snapshot request is pending, so further capture-button presses are ignored;
     * initCurrentCndpStep clears it, and being internal it can also be changed from elsewhere in
     * the module.
     */
    internal var isSnapshotInProgress = false

    /**
     * Indexed by the countdown number carried in the message, so that number must stay within
     * 0..5.
     */
    private val numberImageList = intArrayOf(R.drawable.number_0, R.drawable.number_1, R.drawable.number_2, R.drawable.number_3, R.drawable.number_4, R.drawable.number_5)

    // what == 0: show the next countdown number; what == 1: countdown finished, take the snapshot
    @SuppressLint("HandlerLeak")
    var countHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            Timber.d("msg.what=${msg.what}")
            when (msg.what) {
                MESSAGE_COUNTDOWN_TIMER -> {
                    // Trace from startCountdownTimer's 3: images 3, 2 and 1 are shown 500 ms
                    // apart; the message carrying 0 sets image 0, decrements to -1 and takes the
                    // else branch in the same pass, hiding the view and scheduling the snapshot
                    // 500 ms later.
                    var i = msg.obj as Int
                    imgCountdown.visibility = View.VISIBLE
                    // Post-decrement: shows the image for the current value, then i holds the
                    // value for the next message.
                    imgCountdown.setBackgroundResource(numberImageList[i--])
                    val fadeInOutAnimation = AnimationUtils.loadAnimation(this@CameraActivity, R.anim.intro_fade_in_out)
                    imgCountdown.startAnimation(fadeInOutAnimation)

                    if (i >= 0) {
                        val message = Message()
                        message.what = MESSAGE_COUNTDOWN_TIMER
                        message.obj = i
                        sendMessageDelayed(message, 500L)
                    } else {
                        imgCountdown.visibility = View.GONE
                        imgCountdown.clearAnimation()

                        sendEmptyMessageDelayed(MESSAGE_CAPTURE_IMAGE, 500L)
                    }
                }
                MESSAGE_CAPTURE_IMAGE -> {
                    requestSnapshot()
                    Timber.d("Waiting for snapshot to be received at getPathSnapshot().")
                }
            }
        }
    }

    /**
     * Filled by requestToken inside requestBatchID and read by requestFfaAnalysis, so it only has
     * a value after a batch id has arrived.
     */
    private var token: String = ""
    /**
     * Tracks the cloud batch request; reset to NOT_STARTED on every CNDP step, and
     * onRouterWifiInternetDetected only sends when it is NOT_STARTED or FAILED.
     */
    private var analysisRequestState: AnalysisRequestState = AnalysisRequestState.NOT_STARTED

    /**
     * Set during construction, so the flag is already in place before the base activity's
     * lifecycle callbacks run.
     */
    init {
        isAnalysisActivity = true
    }

    override fun onInit() {
        Timber.d(" ")

        super.onInit()

        // Configures the shared cloud analysis singleton before any request: production server,
        // masking off. requestCndpAnalysis later sets its context and callback on each call.
        CWCloudAnalysisAPI.getInstance().initialize(this)
        CWCloudAnalysisAPI.getInstance().setServer(CWCloudAnalysisAPI.ServerType.PRODUCTION)
        CWCloudAnalysisAPI.getInstance().setMasking(false)

        analysisViewModel = ViewModelProvider(this).get(AnalysisViewModel::class.java)
        // ResultViewModel is built through the factory around an ApiHelper; here it is only used
        // to read batch data in onCloudSensitivityComplete.
        resultViewModel = ViewModelProvider(this, ViewModelFactory(ApiHelper(RetrofitBuilder.apiService))).get(ResultViewModel::class.java)

        cameraFocusView.setCanvassColor(ContextCompat.getColor(this, R.color.layoutBackground))

        btnGuideline.setOnClickListener {
            showGuideline()
        }

        btnSkip.setOnClickListener {
            // Skip is only shown on the sebum step at STEP_1; it tells the callback object that
            // sebum is skipped, then moves straight to the next CNDP step without any capture.
            CloudAnalysisCallback.skipSebumAnalysis()
            prepareNextCndpStep()
        }

        btnRetake.setOnClickListener {
            resetStep()
        }

        btnNext.setOnClickListener {
            onNextButtonClick()
        }

        // Order matters: the step from the intent must be read before initCurrentCndpStep builds
        // the UI from it.
        extractIntentExtras()
        initCurrentCndpStep()

        // In AP mode the batch id is fetched right away on a background coroutine instead of after
        // the last step; what happens with the result is decided in requestBatchID.
        if (SharedData.isCndpApMode()) {
            GlobalScope.async {
                requestBatchID()
            }
        }

        // Stays up until onConnected or a batch-id success hides it, depending on the mode.
        showLoadingDialog(true)
    }

    private fun initCurrentCndpStep() {
        // Starts every CNDP step fresh: first capture, no pending snapshot and a new request
        // state, then redraws the step and the capture UI.
        currentCaptureStep = CaptureStep.firstStep
        isSnapshotInProgress = false
        analysisRequestState = AnalysisRequestState.NOT_STARTED

        initUiForCurrentCndpStep()
        updateUiForCurrentCaptureStep()
    }

    /**
     * Reached from the Next button and from the device capture button at STEP_5; on the last CNDP
     * step it starts the cloud phase, otherwise it moves to the next CNDP step.
     */
    private fun onNextButtonClick() {
        Timber.d("currentCndpStep=$currentCndpStep, currentCaptureStep=$currentCaptureStep, mustUseCndpWifi=$mustUseCndpWifi")
        // Disabled at once so a double tap or a device button press can't run the step change or
        // batch request twice; updateUiForCurrentCaptureStep enables them again at STEP_5.
        btnRetake.isEnabled = false
        btnNext.isEnabled = false

        if (currentCndpStep.isLastStep) {
            // On the final step the device LED goes off, the device Wi-Fi is no longer required
            // and the battery indicator is zeroed before any network switch.
            jStreamPlayer.requestLEDOff()
            mustUseCndpWifi = false
            updateWifiIcon()
            updateDeviceBatteryLevel(0)

            if (SharedData.isCndpApMode()) {
                // AP mode already asked for the batch id during onInit, so Next here goes straight
                // to the completion check that opens the result screen.
                onCloudAnalysisComplete()
            } else {
                // Network choice in device mode: with mobile data on, a saved Wi-Fi configuration
                // is removed first when Wi-Fi is enabled and the batch is sent; on router Wi-Fi it
                // is sent directly; otherwise the router connection is requested and
                // onRouterWifiInternetDetected sends the batch once internet is seen.
                if (WifiStatus.isMobileDataEnabled()) {
                    if (wifiManager.isWifiEnabled) {
                        removeSavedWifiConfiguration()
                    }
                    requestCndpAnalysisAsBatch()
                    Timber.d("Waiting for cloud analysis to complete at onCloudAnalysisComplete().")

                } else if (WifiStatus.isConnectedToRouterWifi()) {
                    requestCndpAnalysisAsBatch()
                    Timber.d("Waiting for cloud analysis to complete at onCloudAnalysisComplete().")

                } else {
                    connectToRouterWifi()
                    Timber.d("Waiting for router wifi to be connected at onInternetConnected().")
                }
            }
        } else {
            prepareNextCndpStep()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.d("requestCode=$requestCode, resultCode=$resultCode")
        super.onActivityResult(requestCode, resultCode, data)

        // For the mobile-data request the batch is only sent when mobile data is on.
        if (requestCode == REQUEST_CODE_ENABLE_MOBILE_DATA) {
            // If the user comes back without mobile data turned on, nothing is sent here.
            if (WifiStatus.isMobileDataEnabled()) {
                requestCndpAnalysisAsBatch()
                Timber.d("Waiting for cloud analysis to complete at onCloudAnalysisComplete().")
            }
        }
    }

    override fun onRouterWifiInternetDetected() {
        super.onRouterWifiInternetDetected()

        Timber.d("mustUseCndpWifi=$mustUseCndpWifi, analysisRequestState=$analysisRequestState")
        // All three must hold: the device Wi-Fi is no longer required (cleared by the last Next),
        // the app is in device mode, and no batch request is running or done. STARTED and
        // COMPLETED block a resend on a second internet event, while FAILED lets a reconnect
        // retry.
        if (!mustUseCndpWifi
            && SharedData.isCndpDeviceMode()
            && analysisRequestState in mutableListOf(AnalysisRequestState.NOT_STARTED, AnalysisRequestState.FAILED)) {

            requestCndpAnalysisAsBatch()
            Timber.d("Waiting for cloud analysis to complete at onCloudAnalysisComplete().")
        }
    }

    override fun onCloudAnalysisComplete() {
        Timber.d("currentCndpStep=$currentCndpStep")
        // Both cursors must be at their last step, so a completion signal arriving mid-flow does
        // nothing; the !! makes a batch without a local id throw instead of opening the result
        // screen.
        if (currentCndpStep.isLastStep && currentCaptureStep.isLastStep) {
            hideLoadingDialog()

            val intent = Intent(this@CameraActivity, ResultActivity::class.java)
            intent.putExtra(ResultActivity.EXTRA_BATCH_ID, SharedData.analysisBatch.id!!)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Computes the batch scores locally and sends the scab, redness and scaling scores as one
     * sensitivity request; the !! calls throw if the batch has no local id or the view model
     * returns no data.
     */
    override fun onCloudSensitivityComplete() {
        Timber.d("currentCndpStep=$currentCndpStep")
        val analysisBatchData = resultViewModel.getAnalysisBatchData(SharedData.analysisBatch.id!!)!!
        // compute() must run before the adjustedScore reads below, which feed both the log and the
        // request.
        analysisBatchData.compute()

        Timber.d("""
                    batch_id=${SharedData.analysisBatch.cloudId}
                    customer_id=${SharedData.customer.cloudId}
                    latitude=${if (SharedData.weatherData.latitude == 0.0) 1.0 else SharedData.weatherData.latitude}
                    longitude=${if (SharedData.weatherData.longitude == 0.0) 1.0 else SharedData.weatherData.longitude}
                    temperature=${if (SharedData.weatherData.temperature == 0.0) 1.0 else SharedData.weatherData.temperature}
                    humidity=${if (SharedData.weatherData.humidity == 0.0) 1.0 else SharedData.weatherData.humidity}
                    uv_index=${if (SharedData.weatherData.uvIndex == 0) 1 else SharedData.weatherData.uvIndex}
                    skin_color_group=${SharedData.customer.skinColorType.getSG1IfUnset()}
                    optic_number=${SharedData.device.opticNumber}
                    device_type=${SharedData.device.deviceType.cloudId}
                    date=${SharedData.analysisBatch.date.format(DateTimeFormatter.ofPattern("yyyyMMdd"))}
                    time=${SharedData.analysisBatch.date.format(DateTimeFormatter.ofPattern("HHmmss"))}
                    gender=${SharedData.customer.genderType.getFemaleIfUnset().cloudId}
                    age=${SharedData.customer.getAge30IfUnset()}
                    country_code=${SharedData.customer.countryCode}
                    led_info=${LedInfo.VSL.cloudId}
                    device_model_name=${Util.getDeviceName()}
                    os=AND${Util.osCode}
                    capture_zone_code=${CapturedZoneCode.U_ZONE.cloudId}
                    ethnicity=${SharedData.customer.ethnicityType.getAsianEastIfUnset().cloudId}
                    scabs_value=${analysisBatchData.sensitivityScab.adjustedScore}
                    redness_value=${analysisBatchData.sensitivityRedness.adjustedScore}
                    itching_value=0
                    scaling_value=${analysisBatchData.sensitivityScaling.adjustedScore}
                """.trimIndent())

        // Weather values of exactly zero are sent as 1 instead, e.g. humidity 0.0 becomes 1.0
        // while 55.0 is sent as is. Unset customer fields fall back through the IfUnset getters,
        // itching is always 0, and date and time are the same batch date written as eight digits
        // year-month-day and six digits hour-minute-second.
        val cloudAnalysisParam = RequestCloudSensitivityAnalysisParam.builder()
            .batch_id(SharedData.analysisBatch.cloudId)
            .customer_id(SharedData.customer.cloudId)
            .latitude(if (SharedData.weatherData.latitude == 0.0) 1.0 else SharedData.weatherData.latitude)
            .longitude(if (SharedData.weatherData.longitude == 0.0) 1.0 else SharedData.weatherData.longitude)
            .temperature(if (SharedData.weatherData.temperature == 0.0) 1.0 else SharedData.weatherData.temperature)
            .humidity(if (SharedData.weatherData.humidity == 0.0) 1.0 else SharedData.weatherData.humidity)
            .uv_index(if (SharedData.weatherData.uvIndex == 0) 1 else SharedData.weatherData.uvIndex)
            .skin_color_group(SharedData.customer.skinColorType.getSG1IfUnset().cloudId)
            .optic_number(SharedData.device.opticNumber)
            .device_type(SharedData.device.deviceType.cloudId)
            .date(SharedData.analysisBatch.date.format(DateTimeFormatter.ofPattern("yyyyMMdd")))
            .time(SharedData.analysisBatch.date.format(DateTimeFormatter.ofPattern("HHmmss")))
            .gender(SharedData.customer.genderType.getFemaleIfUnset().cloudId)
            .age(SharedData.customer.getAge30IfUnset())
            .country_code(SharedData.customer.countryCode)
            .led_info(LedInfo.VSL.cloudId.toString())
            .device_model_name(Util.getDeviceName())
            .os("AND${Util.osCode}")
            .capture_zone_code(CapturedZoneCode.U_ZONE.cloudId)
            .ethnicity(SharedData.customer.ethnicityType.getAsianEastIfUnset().cloudId)
            .scabs_value(analysisBatchData.sensitivityScab.adjustedScore)
            .redness_value(analysisBatchData.sensitivityRedness.adjustedScore)
            .itching_value(0)
            .scaling_value(analysisBatchData.sensitivityScaling.adjustedScore)
            .build()
        // Fire-and-forget: the result is reported to whatever callback is registered on the
        // singleton, which requestCndpAnalysis sets to CloudAnalysisCallback.
        CWCloudAnalysisAPI.getInstance().skinCloudAnalysisSensitivity(cloudAnalysisParam)

        Timber.d("scab=${analysisBatchData.sensitivityScab.adjustedScore}, redness=${analysisBatchData.sensitivityRedness.adjustedScore}, scaling=${analysisBatchData.sensitivityScaling.adjustedScore}")
    }

    private fun extractIntentExtras() {
        Timber.d(" ")

        if (intent.extras != null) {
            // Falls back to the first step's id when the key is missing; with no extras at all the
            // field keeps its initial firstStep.
            currentCndpStep = CndpStep.fromId(intent.extras!!.getInt(EXTRA_CURRENT_CNDP_STEP, CndpStep.firstStep.id))
        }
    }

    /**
     * Steps with only two diagnoses hide the third and fourth thumbnails; prepareNextCaptureStep
     * also uses this to jump from STEP_2 to the review state.
     */
    private val hasThirdDiagnosis: Boolean
        get() =
            (currentCndpStep.diagnosisType3 != DiagnosisType.NONE)
                    .also { Timber.d("return=$it") }

    private val hasFourthDiagnosis: Boolean
        get() =
            (currentCndpStep.diagnosisType4 != DiagnosisType.NONE)
                    .also { Timber.d("return=$it") }

    private fun initUiForCurrentCndpStep() {
        Timber.d(" ")

        txtTitle.text = resources.getString(currentCndpStep.titleStringId)
        txtStep.text = resources.getString(currentCndpStep.stepStringId)
        txtInstruction.text = resources.getString(currentCndpStep.instructionStringId)

        // An empty Lottie file name means a static guide image; otherwise the image view is hidden
        // and the animation plays in its place.
        if (currentCndpStep.lottieFileName.isEmpty()) {
            imgInstruction.setImageResource(currentCndpStep.guideImageId)

        } else {
            imgInstruction.visibility = View.GONE
            lottieInstruction.visibility = View.VISIBLE
            lottieInstruction.setAnimation(currentCndpStep.lottieFileName)
            lottieInstruction.playAnimation()
        }

        spaceThirdCapture.visibility = if (hasThirdDiagnosis) View.VISIBLE else View.GONE
        imgThirdCapture.visibility = if (hasThirdDiagnosis) View.VISIBLE else View.GONE
        spaceFourthCapture.visibility = if (hasFourthDiagnosis) View.VISIBLE else View.GONE
        imgFourthCapture.visibility = if (hasFourthDiagnosis) View.VISIBLE else View.GONE
    }

    /**
     * Thumbnail for the capture in progress; there is none at STEP_5, so reading it there throws.
     */
    private val currentImageView: ImageView
        get() =
            when (currentCaptureStep) {
                CaptureStep.STEP_1 -> imgFirstCapture
                CaptureStep.STEP_2 -> imgSecondCapture
                CaptureStep.STEP_3 -> imgThirdCapture
                CaptureStep.STEP_4 -> imgFourthCapture
                else -> throw RuntimeException("Invalid value=$currentCaptureStep")
            }

    /**
     * Maps the capture cursor to the step's diagnosis slot; internal, so other code in the module
     * can read it. It throws at STEP_5, which is why callers test isLastStep before anything that
     * reads it.
     */
    internal val currentDiagnosisType: DiagnosisType
        get() =
            when (currentCaptureStep) {
                CaptureStep.STEP_1 -> currentCndpStep.diagnosisType1
                CaptureStep.STEP_2 -> currentCndpStep.diagnosisType2
                CaptureStep.STEP_3 -> currentCndpStep.diagnosisType3
                CaptureStep.STEP_4 -> currentCndpStep.diagnosisType4
                else -> throw RuntimeException("Invalid value=$currentCaptureStep")
            }.also { Timber.d("return=$it") }

    /**
     * Sets this activity as callback, then initialises and starts the stream; called from onResume
     * whenever the review step isn't showing.
     */
    private fun initJStreamPlayer() {
        jStreamPlayer.setCallback(this)
        jStreamPlayer.init(this)
        jStreamPlayer.start()
    }

    private fun updateUiForCurrentCaptureStep() {
        Timber.d(" ")

        // Skipped at STEP_5 because requestCameraMode reads currentDiagnosisType, which throws
        // there.
        if (!currentCaptureStep.isLastStep) {
            requestCameraMode()
        }

        when (currentCaptureStep) {
            CaptureStep.STEP_1 -> {
                // Skip is offered only on the first capture of the sebum step; every other state
                // shows Retake and Next instead.
                showSkipButton(currentCndpStep == CndpStep.STEP_1_SEBUM)
                btnRetake.isEnabled = false
                btnNext.isEnabled = false

                // Each return to STEP_1 (first entry, Retake, onResume) greys all four thumbnails
                // so earlier captures don't stay on screen.
                imgFirstCapture.setImageDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.GREY)))
                imgSecondCapture.setImageDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.GREY)))
                imgThirdCapture.setImageDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.GREY)))
                imgFourthCapture.setImageDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.GREY)))

                setLottieInstruction()
                Timber.d("Waiting for user to press CNDP device button at onPressCaptureButton()")
            }
            // The first capture is always started by the device button; later captures start a
            // countdown only on autoCapture steps, otherwise they also wait for the button.
            CaptureStep.STEP_2 -> {
                showSkipButton(false)
                setLottieInstruction()
                if (currentCndpStep.autoCapture) {
                    startCountdownTimer()
                    Timber.d("Waiting for countdown timer to finish at handleMessage().")
                }
            }
            // No Lottie update here, so the animation chosen at STEP_2 stays for the third and
            // fourth captures.
            CaptureStep.STEP_3,
            CaptureStep.STEP_4 -> {
                if (currentCndpStep.autoCapture) {
                    startCountdownTimer()
                    Timber.d("Waiting for countdown timer to finish at handleMessage().")
                }
            }
            // Review state: Retake returns to STEP_1 through resetStep, Next goes to
            // onNextButtonClick, and the LED is turned off while waiting.
            CaptureStep.STEP_5 -> {
                showSkipButton(false)
                btnRetake.isEnabled = true
                btnNext.isEnabled = true

                jStreamPlayer.requestLEDOff()
                Timber.d("Waiting for user to press Retake or Next button.")
            }
        }
    }

    /**
     * Toggles between Skip alone and the Retake/Next pair; they never show together.
     */
    private fun showSkipButton(showButton: Boolean = true) {
        if (showButton) {
            btnSkip.visibility = View.VISIBLE
            btnRetake.visibility = View.GONE
            btnNext.visibility = View.GONE

        } else {
            btnSkip.visibility = View.GONE
            btnRetake.visibility = View.VISIBLE
            btnNext.visibility = View.VISIBLE
        }
    }

    private fun setLottieInstruction() {
        Timber.d(" ")

        // Only sebum and wrinkle captures change the animation, choosing the file by captured
        // zone; an unexpected zone throws, and other analysis types keep the current animation.
        when (currentDiagnosisType.analysisType) {
            AnalysisType.SEBUM -> {
                when (currentDiagnosisType.capturedZoneCode) {
                    CapturedZoneCode.T_ZONE -> lottieInstruction.setAnimation("guide_cnd_sebum_tzone.json")
                    CapturedZoneCode.U_ZONE -> lottieInstruction.setAnimation("guide_cnd_sebum_uzone.json")
                    else -> throw RuntimeException("Invalid value=${currentDiagnosisType.capturedZoneCode}")
                }
                lottieInstruction.playAnimation()
            }
            AnalysisType.WRINKLE -> {
                when (currentDiagnosisType.capturedZoneCode) {
                    CapturedZoneCode.WRINKLE_LEFT -> lottieInstruction.setAnimation("guide_cnd_wrinkle_left.json")
                    CapturedZoneCode.WRINKLE_RIGHT -> lottieInstruction.setAnimation("guide_cnd_wrinkle_right.json")
                    else -> throw RuntimeException("Invalid value=${currentDiagnosisType.capturedZoneCode}")
                }
                lottieInstruction.playAnimation()
            }
            else -> {
            }
        }
    }

    /**
     * The countdown starts at 3, so with the 500 ms delays the snapshot is requested about 2 s
     * after this call.
     */
    private fun startCountdownTimer() {
        Timber.d(" ")

        val message = Message()
        message.what = MESSAGE_COUNTDOWN_TIMER
        message.obj = 3
        countHandler.sendMessage(message)
    }

    /**
     * Internal, so other code in the module can refresh the thumbnail for the capture in progress;
     * hydration has no photo, so a fixed drawable is shown instead.
     */
    internal fun displayImage() {
        Timber.d(" ")

        if (shouldRequestMoisture()) {
            currentImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.hydration))

        } else {
            val fileNameGenerator = FileNameGenerator(currentDiagnosisType)
            val imageFilePath = fileNameGenerator.getImageFilePath()

            // Memory and disk caching are both off, so every call decodes the file as it is now on
            // disk rather than an earlier decoded copy of the same path.
            Glide
                .with(applicationContext)
                .load(imageFilePath)
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(currentImageView)
        }
    }

    /**
     * Walks every diagnosis of every CNDP step, not just the current one, skipping NONE slots and
     * hydration, whose values getValueMoisture stores locally. E.g. a step with two used slots
     * adds two requests, plus any pore or spot follow-ups.
     */
    private fun requestCndpAnalysisOfAllCndpSteps() {
        Timber.d(" ")

        CndpStep.values().forEach { cndpStep ->
            mutableListOf(cndpStep.diagnosisType1, cndpStep.diagnosisType2, cndpStep.diagnosisType3, cndpStep.diagnosisType4).forEach { diagnosisType ->
                if (diagnosisType != DiagnosisType.NONE && !diagnosisType.analysisType.isHydration()) {
                    requestCndpAnalysis(diagnosisType)
                }
            }
        }
    }

    /**
     * Sends the diagnosis's own capture, then for pore and spot also sends the sensitivity
     * diagnoses of the same zone, each reusing the pore or spot capture file. E.g. a T-zone pore
     * capture yields one pore request plus one per VSL-based sensitivity type with the T zone.
     */
    internal fun requestCndpAnalysis(diagnosisType: DiagnosisType) {
        Timber.d("diagnosisType=$diagnosisType")
        val fileNameGenerator = FileNameGenerator(diagnosisType)
        requestCndpAnalysis(diagnosisType, fileNameGenerator.getCpgFilePath())

        when (diagnosisType.analysisType) {
            AnalysisType.PORE -> {
                val capturedZoneCode = diagnosisType.capturedZoneCode
                // Any zone other than T_ZONE takes the U-zone pore file.
                val poreDiagnosis = if (capturedZoneCode == CapturedZoneCode.T_ZONE) DiagnosisType.CNDP_PORE_T else DiagnosisType.CNDP_PORE_U

                DiagnosisType.getVslBasedSensitivityList()
                    .filter { it.capturedZoneCode == capturedZoneCode }
                    .forEach {
                        val fileNameGenerator1 = FileNameGenerator(poreDiagnosis)
                        requestCndpAnalysis(it, fileNameGenerator1.getCpgFilePath())
                    }
            }
            AnalysisType.SPOT -> {
                val capturedZoneCode = diagnosisType.capturedZoneCode
                val spotDiagnosis = if (capturedZoneCode == CapturedZoneCode.T_ZONE) DiagnosisType.CNDP_SPOT_T else DiagnosisType.CNDP_SPOT_U

                // Spot follow-ups use the XPL-based list instead of the VSL-based one, filtered by
                // zone the same way.
                DiagnosisType.getXplBasedSensitivityList()
                    .filter { it.capturedZoneCode == capturedZoneCode }
                    .forEach {
                        val fileNameGenerator1 = FileNameGenerator(spotDiagnosis)
                        requestCndpAnalysis(it, fileNameGenerator1.getCpgFilePath())
                    }
            }
            else -> {
            }
        }
    }

    /**
     * Context and callback are set on the singleton for every request, so all results are reported
     * to CloudAnalysisCallback.
     */
    private fun requestCndpAnalysis(diagnosisType: DiagnosisType, cpgFilePath: String) {
        Timber.d("diagnosisType=$diagnosisType, cpgFilePath=$cpgFilePath")

        CWCloudAnalysisAPI.getInstance().let { cwCloudAnalysisAPI ->
            cwCloudAnalysisAPI.setContext(applicationContext)
            cwCloudAnalysisAPI.setCWCloudAnalysisCallback(CloudAnalysisCallback)

            // Chooses the SDK entry point by analysis type; sensitivity uses the redness call, and
            // hydration or any other type throws.
            val analysisFunction =
                when (diagnosisType.analysisType) {
                    AnalysisType.SEBUM -> cwCloudAnalysisAPI::skinCloudAnalysisSebum
                    AnalysisType.WRINKLE -> cwCloudAnalysisAPI::skinCloudAnalysisWrinkles
                    AnalysisType.PORE -> cwCloudAnalysisAPI::skinCloudAnalysisPores
                    AnalysisType.SPOT -> cwCloudAnalysisAPI::skinCloudAnalysisSpots
                    AnalysisType.IMPURITY -> cwCloudAnalysisAPI::skinCloudAnalysisImpurity
                    AnalysisType.SENSITIVITY -> cwCloudAnalysisAPI::skinCloudAnalysisSensitivityREDNESS
                    else -> throw RuntimeException("Invalid analysisType=${diagnosisType.analysisType}")
                }
            Timber.d("analysisFunction=${analysisFunction.name}, diagnosisType=$diagnosisType, inputCPGPath=$cpgFilePath")

            val inputCPGFile = File(cpgFilePath)
            // A missing capture file is skipped silently: no request is sent and no callback
            // follows for that diagnosis.
            if (inputCPGFile.exists()) {
                Timber.d("""
                            inputCPGPath=$cpgFilePath
                            batch_id=${SharedData.analysisBatch.cloudId}
                            customer_id=${SharedData.customer.cloudId}
                            latitude=${if (SharedData.weatherData.latitude == 0.0) 1.0 else SharedData.weatherData.latitude}
                            longitude=${if (SharedData.weatherData.longitude == 0.0) 1.0 else SharedData.weatherData.longitude}
                            temperature=${if (SharedData.weatherData.temperature == 0.0) 1.0 else SharedData.weatherData.temperature}
                            humidity=${if (SharedData.weatherData.humidity == 0.0) 1.0 else SharedData.weatherData.humidity}
                            uv_index=${if (SharedData.weatherData.uvIndex == 0) 1 else SharedData.weatherData.uvIndex}
                            skin_color_group=${SharedData.customer.skinColorType.getSG1IfUnset()}
                        """.trimIndent())

                // Same zero-to-1 substitution for weather values as in the sensitivity request.
                val cloudAnalysisParam = RequestCloudAnalysisParam.builder()
                    .inputCPGPath(cpgFilePath)
                    .batch_id(SharedData.analysisBatch.cloudId)
                    .customer_id(SharedData.customer.cloudId)
                    .latitude(if (SharedData.weatherData.latitude == 0.0) 1.0 else SharedData.weatherData.latitude)
                    .longitude(if (SharedData.weatherData.longitude == 0.0) 1.0 else SharedData.weatherData.longitude)
                    .temperature(if (SharedData.weatherData.temperature == 0.0) 1.0 else SharedData.weatherData.temperature)
                    .humidity(if (SharedData.weatherData.humidity == 0.0) 1.0 else SharedData.weatherData.humidity)
                    .uv_index(if (SharedData.weatherData.uvIndex == 0) 1 else SharedData.weatherData.uvIndex)
                    .skin_color_group(SharedData.customer.skinColorType.getSG1IfUnset().cloudId)
                    .build()
                analysisFunction.invoke(cloudAnalysisParam)

                Timber.d("Waiting for each CNDP cloud analysis to be received at CloudAnalysisCallback::onAnalysisResponseValue().")
            }
        }
    }

    /**
     * E.g. a step with two diagnoses goes STEP_1, STEP_2, then straight to STEP_5; a step with
     * four goes STEP_1 through STEP_4, then STEP_5. Calling this at STEP_5 throws in nextStep.
     */
    internal fun prepareNextCaptureStep() {
        Timber.d(" ")

        currentCaptureStep =
            if ((currentCaptureStep == CaptureStep.STEP_2) && !hasThirdDiagnosis) {
                CaptureStep.lastStep
            } else {
                currentCaptureStep.nextStep
            }

        updateUiForCurrentCaptureStep()
    }

    /**
     * getNextStep decides the order of CNDP steps; the capture cursor and request state are then
     * reset for the new step.
     */
    private fun prepareNextCndpStep() {
        Timber.d(" ")
        currentCndpStep = currentCndpStep.getNextStep()
        initCurrentCndpStep()
    }

    /**
     * Only the capture cursor is reset; isSnapshotInProgress and analysisRequestState keep their
     * values.
     */
    private fun resetStep() {
        Timber.d("currentCaptureStep=$currentCaptureStep")
        currentCaptureStep = CaptureStep.firstStep
        updateUiForCurrentCaptureStep()
    }

    /**
     * Only the four named CNDP steps have a guide dialog; any other step does nothing.
     */
    private fun showGuideline() {
        when (currentCndpStep) {
            CndpStep.STEP_1_SEBUM -> GuideDialog(this, GuideStep.STEP_1_SEBUM).show()
            CndpStep.STEP_2_PORE_SPOT_IMPURITY_T_ZONE -> GuideDialog(this, GuideStep.STEP_2_PORE_SPOT_IMPURITY_T_ZONE).show()
            CndpStep.STEP_3_PORE_SPOT_IMPURITY_U_ZONE -> GuideDialog(this, GuideStep.STEP_3_PORE_SPOT_IMPURITY_U_ZONE).show()
            CndpStep.STEP_4_WRINKLE -> GuideDialog(this, GuideStep.STEP_4_WRINKLE).show()
            else -> {
            }
        }
    }

    /**
     * Tells the device which camera mode the next capture needs; hydration uses the pore mode, and
     * an unlisted type throws.
     */
    private fun requestCameraMode() {
        Timber.d("currentCaptureStep=$currentCaptureStep, currentDiagnosisType=$currentDiagnosisType, analysisType=${currentDiagnosisType.analysisType}")

        when (currentDiagnosisType.analysisType) {
            AnalysisType.SEBUM -> jStreamPlayer.requestCameraSebum()
            AnalysisType.WRINKLE -> jStreamPlayer.requestCameraWrinkles()
            AnalysisType.PORE -> jStreamPlayer.requestCameraPores()
            AnalysisType.SPOT -> jStreamPlayer.requestCameraSpots()
            AnalysisType.IMPURITY -> jStreamPlayer.requestCameraImpurity()
            AnalysisType.HYDRATION -> jStreamPlayer.requestCameraPores()
            else -> throw RuntimeException("Invalid analysisType=${currentDiagnosisType.analysisType}")
        }
    }

    /**
     * The state becomes STARTED before the coroutine runs, so an internet event arriving meanwhile
     * can't start a second batch through onRouterWifiInternetDetected.
     */
    private fun requestCndpAnalysisAsBatch() {
        Timber.d(" ")
        showLoadingDialog()

        Toast.makeText(applicationContext, R.string.processing_wait, Toast.LENGTH_SHORT).show()
        analysisRequestState = AnalysisRequestState.STARTED

        // The returned Deferred isn't kept; requestBatchID runs off the main thread and its
        // outcome arrives through the batch callback.
        GlobalScope.async {
            requestBatchID()
        }
    }

    private fun requestBatchID() {
        Timber.d(" ")

        // dratavoBatchApi comes from the base activity; the batch id arrives asynchronously in one
        // of the callbacks below.
        dratavoBatchApi.onRequestBatchID(object : ResponseCallback<Any> {
            override fun onDidStart() {
            }

            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")

                // The result is cast to Int, so any other type throws here; the id is saved to
                // SharedData and persisted through the view model.
                SharedData.analysisBatch.cloudId = result as Int
                analysisViewModel.updateAnalysisBatch(SharedData.analysisBatch)

                // In AP mode with the device connected only the loading dialog is hidden and
                // nothing is sent. Otherwise the token is fetched first because requestFfaAnalysis
                // reads it, then the FFA and all CNDP analyses are sent.
                if (SharedData.isCndpApMode() && isDeviceConnected) {
                    hideLoadingDialog()

                } else {
                    token = requestToken()
                    requestFfaAnalysis()
                    requestCndpAnalysisOfAllCndpSteps()
                    // COMPLETED means the requests were sent, not that results came back;
                    // completion is signalled through onCloudAnalysisComplete.
                    analysisRequestState = AnalysisRequestState.COMPLETED
                }
            }

            override fun onFailure(result: Any?) {
                Timber.d("result=$result")
                onError(result)
            }

            // On failure the batch keeps cloud id 1 and is persisted that way; FAILED lets
            // onRouterWifiInternetDetected or the retry dialog send again.
            override fun onError(result: Any?) {
                Timber.d("result=$result")
                analysisRequestState = AnalysisRequestState.FAILED

                SharedData.analysisBatch.cloudId = 1
                analysisViewModel.updateAnalysisBatch(SharedData.analysisBatch)

                // The dialog work is posted to the UI thread because this callback may not arrive
                // on it.
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorRetryDialog(result.toString())
                }
            }
        })

        Timber.d("Waiting for batch id to be received at onSuccess() or fail.")
    }

    /**
     * The one action passed re-sends the batch when on router Wi-Fi and otherwise calls
     * connectToNetwork; the dialog is kept in messageDialog before it is shown.
     */
    private fun showErrorRetryDialog(message: String) {
        messageDialog = MessageDialog(
            this,
            message, null, null,
            getString(R.string.ok),
            getString(R.string.retry),
            null,
            null,
            {
                if (WifiStatus.isConnectedToRouterWifi()) {
                    requestCndpAnalysisAsBatch()

                } else {
                    connectToNetwork()
                }
            },
            null
        )
        showDialog(messageDialog!!)
    }

    /**
     * Uses a new CloudAnalysisManager on each call, reporting to the same CloudAnalysisCallback as
     * the CNDP requests; token must already be filled by requestToken.
     */
    private fun requestFfaAnalysis() {
        CloudAnalysisManager().let {
            it.setCallback(CloudAnalysisCallback)
            it.requestFfaAnalysis(token)
        }
    }

    override fun onGetContentViewResource(): Int =
        R.layout.cndp_camera_activity

    override fun onStart() {
        Timber.d(" ")
        super.onStart()
    }

    override fun onResume() {
        Timber.d(" ")
        super.onResume()

        // Loads the OpenCV native library when the loader's initDebug succeeds; this happens on
        // every resume.
        if (OpenCVLoader.initDebug()) {
            System.loadLibrary("opencv_java4")
        }

        // At the review step the stream isn't restarted, so the captured thumbnails stay;
        // otherwise resuming restarts the current CNDP step from its first capture.
        if (!currentCaptureStep.isLastStep) {
            initJStreamPlayer()
            resetStep()
        }
    }

    override fun onPause() {
        Timber.d(" ")
        super.onPause()
        // The stream is closed on pause, stop and destroy alike, so it only runs between onResume
        // and the next onPause.
        jStreamPlayer.close()
    }

    override fun onStop() {
        Timber.d(" ")
        super.onStop()
        jStreamPlayer.close()
    }

    override fun onDestroy() {
        Timber.d(" ")
        super.onDestroy()
        jStreamPlayer.close()
    }

    /**
     * Moisture readings go straight to the local database rather than the cloud; the type id comes
     * from the zone of the current capture, and the raw value is also used as the adjusted score.
     */
    override fun getValueMoisture(moistureValue: Int) {
        Timber.d("moistureValue=$moistureValue")

        // With no database instance the insert is skipped without error.
        AppDatabase.getInstance()?.analysisEntryDao()?.apply {
            insert(AnalysisEntryTable(
                batchId = SharedData.analysisBatch.id!!,
                type = when (currentDiagnosisType.capturedZoneCode) {
                    CapturedZoneCode.T_ZONE -> DiagnosisType.CNDP_HYDRATION_T.id
                    CapturedZoneCode.U_ZONE -> DiagnosisType.CNDP_HYDRATION_U.id
                    else -> throw RuntimeException("Invalid value=${currentDiagnosisType.capturedZoneCode}")
                },
                rawValue = moistureValue,
                adjustedScore = moistureValue,
                cloudAnalysisId = SharedData.analysisBatch.cloudId
            ))
        }

        // Advances only if the current capture is still a hydration one; hiding the dialog undoes
        // the one shown by onPressCaptureButton.
        if (shouldRequestMoisture()) {
            hideLoadingDialog()
            displayImage()
            prepareNextCaptureStep()
        }
    }

    /**
     * Posted to the UI thread; dismissing the message finishes the activity.
     */
    override fun onDisconnectedByOTPLicense() {
        runOnUiThread {
            hideLoadingDialog()
            val message = getString(R.string.no_device_activated)
            showMessageDialog(message) { finish() }
        }
    }

    /**
     * In device mode the dialog goes away on connect; in AP mode only once the batch has a cloud
     * id, otherwise a later batch-id success hides it. The UI update then requests the camera mode
     * for the current capture.
     */
    override fun onConnected() {
        Timber.d(" ")
        isDeviceConnected = true

        if (SharedData.isCndpDeviceMode() ||
            (SharedData.isCndpApMode() && SharedData.analysisBatch.hasCloudId())
        ) {
            hideLoadingDialog()
        }

        updateUiForCurrentCaptureStep()
    }

    override fun onDisconnected() {
        Timber.d(" ")
    }

    override fun onPressModeButton() {
        Timber.d(" ")
    }

    override fun onPressCaptureButton() {
        Timber.d("currentCndpStep=$currentCndpStep, currentCaptureStep=$currentCaptureStep")
        // Branch order matters: the last-step check comes first because shouldRequestMoisture
        // reads currentDiagnosisType, which throws at STEP_5.
        when {
            currentCaptureStep.isLastStep -> {
                // Next is posted to the UI thread since it touches views and this callback comes
                // from the stream.
                runOnUiThread {
                    onNextButtonClick()
                }
            }
            // Hydration captures ask the device for a moisture value instead of a photo;
            // getValueMoisture continues the flow.
            shouldRequestMoisture() -> {
                Timber.d("requestMoistureValue")
                jStreamPlayer.requestMoistureValue()

                showLoadingDialog(true)
                Timber.d("Waiting for moisture value to be received at getValueMoisture().")
                Toast.makeText(applicationContext, R.string.processing_wait, Toast.LENGTH_SHORT).show()
            }
            (!currentCaptureStep.isFirstStep && (currentCaptureStep.isFirstStep || currentCndpStep.autoCapture)) || isSnapshotInProgress -> {
                Timber.d("Pressing capture button ignored.")
            }
            else -> {
                requestSnapshot()
                Timber.d("Waiting for snapshot to be received at getPathSnapshot().")
            }
        }
    }

    private fun requestSnapshot() {
        Timber.d("currentCndpStep=$currentCndpStep, currentCaptureStep=$currentCaptureStep")
        // Stops a countdown message that fires after the flow has already reached review.
        if (currentCaptureStep == CaptureStep.lastStep) {
            return
        }

        // Set before the request so button presses are ignored until the snapshot has been
        // handled.
        isSnapshotInProgress = true
        Timber.d("""
                    inputSubjectID=${SharedData.customer.cloudId}
                    inputGender=${SharedData.customer.genderType.getFemaleIfUnset().cwImageGender}
                    inputAge=${SharedData.customer.getAge30IfUnset()}
                    inputSkinColor=${SharedData.customer.ethnicityType.getAsianEastIfUnset().cwImageSkinScalpColor}
                    inputCaptureZoneCode=${currentDiagnosisType.capturedZoneCode.cloudId}
                """.trimIndent())

        // Capture metadata: customer id, gender, age and skin colour with the IfUnset fallbacks,
        // plus the zone of the current diagnosis; the file goes to the directory and name
        // FileNameGenerator gives for that diagnosis.
        CWImage().let {
            it.inputSubjectID(SharedData.customer.cloudId.toString())
            it.inputGender(SharedData.customer.genderType.getFemaleIfUnset().cwImageGender)
            it.inputAge(SharedData.customer.getAge30IfUnset())
            it.inputSkinColor(SharedData.customer.ethnicityType.getAsianEastIfUnset().cwImageSkinScalpColor)
            it.inputCaptureZoneCode(currentDiagnosisType.capturedZoneCode.cloudId)

            val fileNameGenerator = FileNameGenerator(currentDiagnosisType)
            jStreamPlayer.requestSnapshot(
                it,
                fileNameGenerator.directoryPath,
                fileNameGenerator.getFileName()
            )
        }
    }

    override fun onStatusSleep(i: Int) {
        Timber.d(" ")
    }

    override fun noticeLowBattery() {
        Timber.d(" ")
        Toast.makeText(this, R.string.charge_camera_msg, Toast.LENGTH_SHORT).show()
    }

    override fun noticeChargingBattery() {
        Timber.d(" ")
    }

    override fun getLevelBattery(batteryLevel: Int) {
        Timber.d("batteryLevel=$batteryLevel")
        updateDeviceBatteryLevel(batteryLevel)
    }

    override fun getLevelFocusLocation(i: Int) {
        Timber.d("i=$i")
    }

    /**
     * Hands the saved file path and this activity to PathSnapshotTask, which is started with
     * execute().
     */
    override fun getPathSnapshot(path: String) {
        Timber.d("path=$path")

        PathSnapshotTask(path, this)
            .execute()
    }

    /**
     * Reads currentDiagnosisType, so it throws at STEP_5 and must only be called before the review
     * state.
     */
    private fun shouldRequestMoisture(): Boolean {
        Timber.d("currentCndpStep=$currentCndpStep, currentDiagnosisType=$currentDiagnosisType")
        return currentDiagnosisType.analysisType.isHydration()
    }

    override fun getVersionFirmware(s: String) {
        Timber.d("s=$s")
    }

    override fun onErrorCode(i: Int) {
        Timber.d("i=$i")
    }

    override fun getCurrentSleepIntervalTime(i: Int) {
        Timber.d("i=$i")
    }

    override fun getNewSleepIntervalTime(i: Int) {
        Timber.d("i=$i")
    }

    override fun setStatusSleep(b: Boolean) {
        Timber.d("b=$b")
    }

    /**
     * The MESSAGE_ values are the what codes handled by countHandler.
     */
    companion object {
        const val EXTRA_CURRENT_CNDP_STEP = "EXTRA_CURRENT_CNDP_STEP"
        const val EXTRA_NEXT_CNDP_STEP = "EXTRA_NEXT_CNDP_STEP"
        const val MESSAGE_COUNTDOWN_TIMER = 0
        const val MESSAGE_CAPTURE_IMAGE = 1
    }

    /**
     * Four capture slots plus STEP_5, the review state; the order of the constants sets the
     * capture order through ordinal.
     */
    private enum class CaptureStep {
        STEP_1,
        STEP_2,
        STEP_3,
        STEP_4,
        STEP_5;

        /**
         * Ordinal plus one; there is no step after STEP_5, so reading it there throws.
         */
        val nextStep: CaptureStep
            get() =
                fromOrdinal(this.ordinal + 1)
                    .also { Timber.d("return=$it") }

        val isFirstStep: Boolean
            get() =
                this == firstStep

        val isLastStep: Boolean
            get() =
                this == lastStep

        companion object {
            val firstStep: CaptureStep
                get() = STEP_1

            val lastStep: CaptureStep
                get() = STEP_5

            /**
             * Linear search over the five constants; an out-of-range ordinal throws rather than
             * returning null.
             */
            fun fromOrdinal(ordinal: Int): CaptureStep =
                values()
                    .find { it.ordinal == ordinal }
                    ?: throw RuntimeException("Invalid ordinal=$ordinal")
        }
    }

    /**
     * Lifecycle of one batch request: NOT_STARTED at each CNDP step, STARTED when sent, then
     * COMPLETED once the analyses are dispatched, or FAILED when the batch id can't be obtained.
     */
    enum class AnalysisRequestState {
        NOT_STARTED,
        STARTED,
        FAILED,
        COMPLETED
    }
}
