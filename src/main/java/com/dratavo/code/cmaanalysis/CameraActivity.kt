/*
 * Runs a two-picture capture sequence for one CMA step, then lets the user move on. Once the BLE
 * service connects, the LED is set for the first diagnosis type and a tap takes the picture. Each
 * picture is saved, cropped by the native routine, shown in its thumbnail, sent for cloud
 * analysis, and then the capture step advances. The second picture gets its own LED mode and is
 * taken either by a 3-to-0 countdown on countHandler or by a tap. currentCaptureStep selects the
 * image path, thumbnail and diagnosis type, so it may only advance after the current picture has
 * been processed.
 */
package com.dratavo.code.cmaanalysis

import android.content.ContentResolver
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Message
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dratavo.code.R
import com.dratavo.code.analysisresult.ResultActivity
import com.dratavo.code.ble.BleConnectionActivity
import com.dratavo.code.ble.BleMode
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.cloud.CloudAnalysisManager
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.models.CapturedZoneCode
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.utils.CameraUtil
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.jniimagepro.CMAMasking.CMAJNIImageProCW
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.size.AspectRatio
import java.io.File
import kotlinx.android.synthetic.main.cma_camera_activity.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import timber.log.Timber

/**
 * The BLE and cloud hooks overridden below drive the sequence, and capturing only starts at
 * onBleServiceConnected.
 */
class CameraActivity : BleConnectionActivity() {
    companion object {
        /**
         * The current step arrives as an int id under this key, and the next step's id goes back
         * under EXTRA_NEXT_CMA_STEP with RESULT_OK.
         */
        const val EXTRA_CURRENT_CMA_STEP = "EXTRA_CURRENT_CMA_STEP"
        const val EXTRA_NEXT_CMA_STEP = "EXTRA_NEXT_CMA_STEP"

        /**
         * Message codes handled by countHandler.
         */
        const val MESSAGE_COUNTDOWN_TIMER = 0
        const val MESSAGE_CAPTURE_IMAGE = 1
    }

    init {
        // Rotation is allowed here, so initCamera reads isPortrait() to choose the picture size
        // and orientation handling.
        forceLockedOrientation = false
    }

    /**
     * Created while the activity is constructed, so the no-argument Handler uses the main thread's
     * looper. Starting from 3 it shows 3, 2, 1 and 0 at 0, 500, 1000 and 1500 ms, then takes the
     * picture at 2000 ms.
     */
    var countHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            Timber.d("msg.what=" + msg.what)
            when (msg.what) {
                MESSAGE_COUNTDOWN_TIMER -> {
                    // obj must be an Int index into numberImageList (0..5).
                    val currentCountdownValue = msg.obj as Int
                    imgCountdown.visibility = View.VISIBLE
                    imgCountdown.setBackgroundResource(numberImageList[currentCountdownValue])
                    val fadeInOutAnimation = AnimationUtils.loadAnimation(
                        this@CameraActivity,
                        R.anim.intro_fade_in_out
                    )
                    imgCountdown.startAnimation(fadeInOutAnimation)

                    // continue the countdown timer sequence
                    val newCountdownValue = currentCountdownValue - 1
                    if (newCountdownValue >= 0) {
                        val message = Message()
                        message.what = MESSAGE_COUNTDOWN_TIMER
                        message.obj = newCountdownValue
                        sendMessageDelayed(message, 500)
                    } else {
                        // start capturing the 2nd image
                        imgCountdown.visibility = View.GONE
                        imgCountdown.clearAnimation()
                        sendEmptyMessageDelayed(MESSAGE_CAPTURE_IMAGE, 500)
                    }
                }
                MESSAGE_CAPTURE_IMAGE -> {
                    // This fires whether or not the camera is enabled, because auto-capture never
                    // enables it.
                    camera.takePicture()
                }
            }
        }
    }

    /**
     * Holds executeBleWrite's result: true means an LED write is pending and
     * onReceiveBleWriteComplete resumes the sequence.
     */
    private var isWaitingForBleWriteComplete = false

    /**
     * Stays at this value only when the intent has no extras at all.
     */
    private var currentCMAStep = CmaStep.STEP_2_SEBUM

    private var currentCaptureStep = CaptureStep.STEP_1_CAPTURE_FIRST_IMAGE
    /**
     * Holds one path per capture picture, indexed by CaptureStep ordinal 0 or 1. STEP_3 (ordinal
     * 2) has no slot.
     */
    private var imagePathList = arrayListOf("", "")
    /**
     * Filled in the background from onInit and read by requestCMAAnalysis when a picture is sent.
     */
    private var token = ""

    override fun onInit() {
        Timber.d(" ")
        super.onInit()

        initCamera()
        // Taps do nothing until the BLE service connects and the LED is ready.
        camera.isEnabled = false
        cameraFocusView.setCanvassColor(Color.WHITE)

        extractIntentExtras()

        // Fetched alongside UI setup; nothing awaits this job.
        GlobalScope.async {
            token = requestToken()
        }
        initUI()

        currentCaptureStep = CaptureStep.STEP_1_CAPTURE_FIRST_IMAGE

        updateUI()

        // On the last CMA step, Next shows the loading dialog, and navigation waits for
        // onCloudAnalysisComplete unless the analyses are already done. Otherwise the next step id goes back to the caller and this
        // screen closes.
        btnNext.setOnClickListener {
            Timber.d(" ")
            if (currentCMAStep == CmaStep.lastStep) {
                showLoadingDialog()
                // The completion broadcast may already have gone out (every response in, or an
                // earlier error), to an earlier step's screen.
                if (CloudAnalysisCallback.isAllResponseReceivedOrProfAnalysisInError()) {
                    onCloudAnalysisComplete()
                }
            } else {
                // move to next CMA step
                currentCMAStep = currentCMAStep.nextStep
                Timber.d("currentCMAStep=" + currentCMAStep)

                // store the next CMA step
                setResult(RESULT_OK, Intent().putExtra(EXTRA_NEXT_CMA_STEP, currentCMAStep.id))
                // setResult must come before finish so the caller receives the next step id.
                finish()
            }
        }
    }

    /**
     * Also called directly from the Next button when all responses are already in. On earlier
     * steps it only hides the dialog, and the !! throws if the batch has no id.
     */
    override fun onCloudAnalysisComplete() {
        Timber.d("currentCMAStep=onCloudAnalysisComplete")
        hideLoadingDialog()

        if (currentCMAStep == CmaStep.lastStep) {
            val intent = Intent(this, ResultActivity::class.java)
            intent.putExtra(ResultActivity.EXTRA_BATCH_ID, SharedData.analysisBatch.id!!)
            startActivity(intent)
            finish()
        }
    }

    private fun extractIntentExtras() {
        Timber.d(" ")
        intent.extras?.let {
            // If extras exist without this key, -1 is passed to CmaStep.fromId.
            currentCMAStep = CmaStep.fromId(it.getInt(EXTRA_CURRENT_CMA_STEP, -1))
        }
    }

    private fun initUI() {
        Timber.d(" ")
        txtTitle.text = resources.getString(currentCMAStep.titleStringId)
        txtStep.text = resources.getString(currentCMAStep.stepStringId)
        txtInstruction.text = resources.getString(currentCMAStep.instructionStringId)
        // An empty animation name keeps the static guide image; otherwise the Lottie view replaces
        // it.
        if (currentCMAStep.lottieImage.isEmpty()) {
            imgInstruction.setImageResource(currentCMAStep.guideImageId)
        } else {
            imgInstruction.visibility = View.GONE
            lottieInstruction.visibility = View.VISIBLE
            lottieInstruction.setAnimation(currentCMAStep.lottieImage)
            lottieInstruction.playAnimation()
        }
    }

    /**
     * Only valid during the two capture steps; prepareNextStep must not run before processing has
     * used this.
     */
    private fun getCurrentImageView(): ImageView {
        return when (currentCaptureStep) {
            CaptureStep.STEP_1_CAPTURE_FIRST_IMAGE -> {
                imgFirstCapture
            }
            CaptureStep.STEP_2_CAPTURE_SECOND_IMAGE -> {
                imgSecondCapture
            }
            else -> {
                throw RuntimeException("Invalid value=" + currentCaptureStep)
            }
        }
    }

    private fun getCurrentImagePath(): String {
        // The ordinal is the list index, so calling this in STEP_3 would index past the two slots.
        return imagePathList[currentCaptureStep.ordinal].apply {
            Timber.d("return=" + this)
        }
    }

    private fun setCurrentImagePath(imagePath: String) {
        Timber.d("imagePath=" + imagePath)
        imagePathList[currentCaptureStep.ordinal] = imagePath
    }

    /**
     * The first picture uses the step's first diagnosis type, the second its second; STEP_3
     * throws.
     */
    private fun getCurrentDiagnosisType(): DiagnosisType {
        return when (currentCaptureStep) {
            CaptureStep.STEP_1_CAPTURE_FIRST_IMAGE -> {
                currentCMAStep.firstDiagnosisType
            }
            CaptureStep.STEP_2_CAPTURE_SECOND_IMAGE -> {
                currentCMAStep.secondDiagnosisType
            }
            else -> throw RuntimeException("Invalid value=" + currentCaptureStep)
        }.apply {
            Timber.d("return=" + this)
        }
    }

    /**
     * Applies the state for currentCaptureStep: reset and wait for BLE, set the LED and then
     * capture, or finish and turn the LED off.
     */
    private fun updateUI() {
        Timber.d("currentCaptureStep=" + currentCaptureStep)
        when (currentCaptureStep) {
            CaptureStep.STEP_1_CAPTURE_FIRST_IMAGE -> {
                btnNext.isEnabled = false
                // Both thumbnails start grey until their pictures are shown.
                imgFirstCapture.setImageDrawable(ColorDrawable(this.resources.getColor(R.color.GREY)))
                imgSecondCapture.setImageDrawable(ColorDrawable(this.resources.getColor(R.color.GREY)))
                if (getCurrentDiagnosisType().analysisType == AnalysisType.SEBUM) {
                    setSebumLottieInstruction()
                }
                Timber.d("Waiting for steps to start at onBleServiceConnected()")
            }
            CaptureStep.STEP_2_CAPTURE_SECOND_IMAGE -> {
                // Switches the LED to the second diagnosis type's mode before the second capture
                // can start.
                isWaitingForBleWriteComplete = executeBleWrite(getCurrentDiagnosisType().ledInfo.bleMode)
                if (getCurrentDiagnosisType().analysisType == AnalysisType.SEBUM) {
                    setSebumLottieInstruction()
                }

                if(!isWaitingForBleWriteComplete){
                    if(currentCMAStep.autoCapture){
                        startCountdownTimer()
                        Timber.d("Waiting for 2nd image to be taken at onPictureTaken().")
                    } else {
                        camera.isEnabled = true
                        Timber.d("Waiting for user to capture 2nd image at onSingleTapConfirmed().")
                    }
                } else {
                    Timber.d("Waiting for BLE LED to be ready for 1st image at onReceiveBleWriteComplete().")
                }
            }
            // The write result is ignored here; if a write completes, onReceiveBleWriteComplete
            // only logs for this step.
            CaptureStep.STEP_3_CAPTURE_COMPLETED -> {
                camera.isEnabled = false
                btnNext.isEnabled = true
                executeBleWrite(BleMode.MODE_OFF)
                Timber.d("Waiting for user to press Next button.")
            }
        }
    }

    /**
     * Replaces the animation set in initUI with the zone for the current diagnosis type; any zone
     * other than T or U throws.
     */
    private fun setSebumLottieInstruction() {
        Timber.d(" ")
        when (getCurrentDiagnosisType().capturedZoneCode) {
            CapturedZoneCode.T_ZONE -> {
                lottieInstruction.setAnimation("guide_cma_sebum_tzone.json")
            }
            CapturedZoneCode.U_ZONE -> {
                lottieInstruction.setAnimation("guide_cma_sebum_uzone.json")
            }
            else -> throw RuntimeException("Invalid value=" + getCurrentDiagnosisType().capturedZoneCode)
        }
        lottieInstruction.playAnimation()
    }

    private fun startCountdownTimer() {
        Timber.d(" ")
        // Starting at 3 gives four digits (3, 2, 1, 0) before the capture.
        val firstMessage = Message()
        firstMessage.what = MESSAGE_COUNTDOWN_TIMER
        firstMessage.obj = 3
        countHandler.sendMessage(firstMessage)
    }

    private fun initCamera() {
        Timber.d(" ")
        camera.setLifecycleOwner(this);

        //set zoom value
        camera.zoom = .3f             //0~1

        //set image size
        camera.setUseDeviceOrientation(!isPortrait())
        if (isPortrait()) {
            // Portrait asks for 1440x1920 at 3:4 and landscape for 1920x1440 at 4:3; CameraUtil
            // picks the supported size.
            camera.setPictureSize(CameraUtil.getOptimalPictureSize(1440, 1920, AspectRatio.of(3, 4)))
        } else {
            camera.setPictureSize(CameraUtil.getOptimalPictureSize(1920, 1440, AspectRatio.of(4, 3)))
        }

        camera.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(pictureResult: PictureResult) {
                Timber.d(" ")
                super.onPictureTaken(pictureResult)
                // No tap captures again until the next step enables the camera.
                camera.isEnabled = false
                val ratio = AspectRatio.of(pictureResult.size)
                Timber.d("pictureResult size: " + pictureResult.size + ", ratio: " + ratio)

                // Posting defers the save to the handler's thread, after this callback returns.
                val handler = Handler()
                handler.post {
                    // The file path comes from the current diagnosis type and is stored in the
                    // list slot that the later steps read back.
                    setCurrentImagePath(FileNameGenerator(getCurrentDiagnosisType()).getImageFilePath())

                    // processImage runs only once the JPEG has been written to that path.
                    pictureResult.toFile(File(getCurrentImagePath())) {
                        processImage(contentResolver)
                    }
                }
            }
        })

        //touch camera view
        camera.setOnTouchListener(object : View.OnTouchListener {
            // The detector separates a confirmed single tap from a double tap, so only single taps
            // capture.
            private val gestureDetector = GestureDetector(
                this@CameraActivity,
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                        // manual capture is only allowed while the camera is enabled
                        if (camera.isEnabled) {
                            camera.takePicture()
                        }
                        return true
                    }
                }
            )

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                gestureDetector.onTouchEvent(event)
                // Every touch is consumed, so the camera view does not handle the touches itself.
                return true
            }
        })
    }

    /**
     * Cropping overwrites the saved file before display and upload, so both use the cropped image.
     * prepareNextStep comes last because it changes currentCaptureStep, which the path and
     * diagnosis accessors read.
     */
    private fun processImage(contentResolver: ContentResolver) {
        Timber.d(" ")
        cropImage()
        runOnUiThread {
            displayImage()
        }

        requestCMAAnalysis()

        runOnUiThread {
            prepareNextStep()
        }
    }

    private fun cropImage() {
        Timber.d(" ")
        // The crop goes to a sibling file and is then copied over the original with overwrite on,
        // keeping one path per picture.
        val croppedPath = getCurrentImagePath() + ".cropped.jpg"

        CMAJNIImageProCW().getSkinROIJni(getCurrentImagePath(), croppedPath, 0.0114583, 15.0)

        File(croppedPath).copyTo(File(getCurrentImagePath()), true)
    }

    /**
     * Memory and disk caches are skipped, so the thumbnail is decoded from the file as it now is
     * on disk.
     */
    private fun displayImage() {
        Timber.d(" ")
        // show the captured image
        Glide
            .with(applicationContext)
            .load(getCurrentImagePath())
            .apply(RequestOptions.skipMemoryCacheOf(true))
            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
            .into(getCurrentImageView())
    }

    /**
     * A new manager is created for each picture, but each one reports to the shared
     * CloudAnalysisCallback that the Next button checks.
     */
    private fun requestCMAAnalysis() {
        Timber.d(" ")
        with(CloudAnalysisManager()) {
            setCallback(CloudAnalysisCallback)
            requestCmaSkinAnalysis(getCurrentDiagnosisType(), getCurrentImagePath(), token)
        }
    }

    private fun prepareNextStep() {
        Timber.d(" ")
        // move to next capture step
        currentCaptureStep = currentCaptureStep.getNextStep()

        updateUI()
    }

    /**
     * Starts the sequence: if no LED write is pending the camera is enabled at once, otherwise it
     * waits for the write to finish.
     */
    override fun onBleServiceConnected() {
        Timber.d(" ")
        // start image capturing sequence
        isWaitingForBleWriteComplete = executeBleWrite(getCurrentDiagnosisType().ledInfo.bleMode)

        if (!isWaitingForBleWriteComplete) {
            camera.isEnabled = true
            Timber.d("Waiting for user to capture 1st image at onSingleTapConfirmed().")
        } else {
            Timber.d("Waiting for BLE LED to be ready for 1st image at onReceiveBleWriteComplete().")
        }
    }

    /**
     * Resumes whichever capture step was waiting on the LED write.
     */
    override fun onReceiveBleWriteComplete() {
        Timber.d("currentCaptureStep=" + currentCaptureStep)
        isWaitingForBleWriteComplete = false
        when (currentCaptureStep) {
            CaptureStep.STEP_1_CAPTURE_FIRST_IMAGE -> {
                camera.isEnabled = true
                Timber.d("Waiting for user to capture 1st image at onSingleTapConfirmed().")
            }
            CaptureStep.STEP_2_CAPTURE_SECOND_IMAGE -> {
                if(currentCMAStep.autoCapture){
                    startCountdownTimer()
                    Timber.d("Waiting for 2nd image to be taken at onPictureTaken().")
                } else {
                    camera.isEnabled = true
                    Timber.d("Waiting for user to capture 2nd image at onSingleTapConfirmed().")
                }
            }
            CaptureStep.STEP_3_CAPTURE_COMPLETED -> {
                Timber.d("LED now turned off.")
            }
        }
    }

    /**
     * These are the GATT broadcast actions this screen subscribes to.
     */
    override fun getGattIntentFilter(): IntentFilter {
        Timber.d(" ")
        val intentFilter = IntentFilter()
        intentFilter.addAction("ACTION_GATT_CONNECTED")
        intentFilter.addAction("ACTION_GATT_DISCONNECTED")
        intentFilter.addAction("ACTION_CHARACTERISTIC_WRITE_COMPLETE")
        intentFilter.addAction("ACTION_CHARACTERISTIC_WRITE_ERROR")
        intentFilter.addAction("ACTION_BATTERY_LEVEL_CHANGED")
        intentFilter.addAction("ACTION_MOISTURE_DATA_AVAILABLE")
        return intentFilter
    }

    override fun onStop() {
        Timber.d(" ")
        camera.close()
        super.onStop()
    }

    override fun onDestroy() {
        Timber.d(" ")
        // A countdown still running must not reach the camera of the closed screen.
        countHandler.removeCallbacksAndMessages(null)
        camera.close()
        super.onDestroy()
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.cma_camera_activity
    }

    /**
     * The index equals the digit shown; the countdown uses 0 to 3.
     */
    private val numberImageList = intArrayOf(
        R.drawable.number_0,
        R.drawable.number_1,
        R.drawable.number_2,
        R.drawable.number_3,
        R.drawable.number_4,
        R.drawable.number_5
    )

    /**
     * The declaration order matters, because ordinal indexes imagePathList and drives getNextStep.
     */
    private enum class CaptureStep {
        STEP_1_CAPTURE_FIRST_IMAGE,
        STEP_2_CAPTURE_SECOND_IMAGE,
        STEP_3_CAPTURE_COMPLETED;

        fun getNextStep(): CaptureStep {
            return fromOrdinal(this.ordinal + 1).apply {
                Timber.d("return=" + this)
            }
        }

        companion object {
            fun fromOrdinal(ordinal: Int): CaptureStep {
                // Any ordinal outside 0..2 throws instead of returning null.
                return values().firstOrNull { it.ordinal == ordinal }
                    ?: throw RuntimeException("Invalid ordinal=" + ordinal)
            }
        }
    }
}
