/*
 * Runs a guided three-photo face capture (front, left, right) and then opens the questionnaire. A
 * CameraView frame processor sends each preview frame to an ML Kit face detector. When the first
 * face's landmarks pass the current step's position checks, a countdown dialog appears and a
 * handler message takes the picture three seconds later; any failing frame cancels it. Each
 * picture is written to the current step's path, the camera closes, and the user approves or
 * retakes; approving the front image also starts the cloud pre-analysis chain (token, batch id,
 * FFA request) in a background coroutine. currentCaptureStep is the shared state: its ordinal
 * indexes the path and guideline lists, and OK advances it to the completed step.
 */
package com.dratavo.code.ffaanalysis

import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.dratavo.code.R
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.cloud.CloudAnalysisManager
import com.dratavo.code.extensions.setSafeOnClickListener
import com.dratavo.code.models.Constants
import com.dratavo.code.models.FacialAngle
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.CameraUtil
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.jniimagepro.FFAmasking.JNIFFAMaskingImageProCW
import com.dratavo.util.JUtility
import com.dratavo.util.ResponseCallback
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions
import com.google.firebase.ml.vision.face.FirebaseVisionFaceLandmark
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.frame.Frame
import com.otaliastudios.cameraview.frame.FrameProcessor
import com.otaliastudios.cameraview.size.AspectRatio
import kotlinx.android.synthetic.main.ffa_camera_activity.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import timber.log.Timber
import java.io.File

class CameraActivity : NetworkConnectionActivity() {


    /**
     * Flags on the base class, set before any lifecycle callback runs; with forceLockedOrientation
     * false the code below handles both isPortrait cases for picture size, device orientation and
     * cropping.
     */
    init {
        isAnalysisActivity = true
        forceLockedOrientation = false
    }

    /**
     * True while a countdown is pending; it stops later passing frames from showing the dialog
     * again and queuing a second capture message. setupUi, setupLayout and cancelCapture reset it.
     */
    private var captureStarted = false
    /**
     * Rebuilt by setCountDown on every resume; detectface shows it and hideCountdownDialog
     * dismisses it.
     */
    private lateinit var countDown: Dialog
    /**
     * Pixel margin between eye and ear x positions used by the pose checks in detectface; setupUi
     * sets it to 100 for every capture step.
     */
    private var earEyeMargin=50

    /**
     * View pixels per upright image pixel, recomputed for each frame with a face and read by
     * toViewPoint.
     */
    private var cameraPreviewScaleY = 0f
    private var cameraPreviewScaleX = 0f


    /**
     * The pose checks need eye, ear and mouth-bottom points, hence all landmarks; classification
     * is not used.
     */
    private val options = FirebaseVisionFaceDetectorOptions.Builder()
            .setPerformanceMode(FirebaseVisionFaceDetectorOptions.ACCURATE)
            .setLandmarkMode(FirebaseVisionFaceDetectorOptions.ALL_LANDMARKS)
            .setClassificationMode(FirebaseVisionFaceDetectorOptions.NO_CLASSIFICATIONS)
            .enableTracking()
            .build()

    private val detector = FirebaseVision.getInstance().getVisionFaceDetector(options)

    /**
     * Steps in capture order; ordinals 0 to 2 index imagePathList and foregroundImageList, and
     * ordinal 3 marks the end.
     */
    private enum class CaptureStep {
        STEP_1_CAPTURE_FIRST_IMAGE,
        STEP_2_CAPTURE_SECOND_IMAGE,
        STEP_3_CAPTURE_THIRD_IMAGE,
        STEP_4_CAPTURE_COMPLETED,
        ;

        // Moves forward by ordinal, e.g. STEP_2 (ordinal 1) gives STEP_3; on STEP_4 there is no
        // ordinal 4, so fromOrdinal throws.
        fun getNextStep(): CaptureStep {
            val nextStep = fromOrdinal(this.ordinal + 1)
            Timber.d("return=$nextStep")
            return nextStep
        }

        companion object {
            /**
             * Linear search over values(); any ordinal outside 0 to 3 throws RuntimeException
             * rather than returning null.
             */
            fun fromOrdinal(ordinal: Int): CaptureStep {
                var foundStep: CaptureStep? = null
                for (step in values()) {
                    if (step.ordinal == ordinal) {
                        foundStep = step
                        break
                    }
                }
                if (foundStep == null) {
                    throw RuntimeException("Invalid ordinal=$ordinal")
                }
                return foundStep
            }
        }
    }

    /**
     * Changed only by prepareNextStep; read by the path and overlay getters and by the pose
     * checks.
     */
    private var currentCaptureStep = CaptureStep.STEP_1_CAPTURE_FIRST_IMAGE
    private var faceDetected: Boolean = false

    /**
     * Empty placeholders until onInit fills in the front, left and right paths in step order.
     */
    private var imagePathList = arrayListOf("", "", "")
    /**
     * Guideline overlays in the same front, left, right order as imagePathList.
     */
    private var foregroundImageList = arrayListOf(R.drawable.ffa_guideline_front, R.drawable.ffa_guideline_left, R.drawable.ffa_guildeline_right)
    /**
     * Set by the pre-analysis coroutine and sent with the FFA request; stays empty if no token was
     * obtained.
     */
    private var token = ""
    private lateinit var analysisViewModel: AnalysisViewModel

    /**
     * Path for the current step, e.g. STEP_2 reads index 1, the left image; only steps 1 to 3 are
     * valid, as index 3 is out of range.
     */
    private fun getCurrentImagePath(): String {
        val result = imagePathList[currentCaptureStep.ordinal]
        Timber.d("return=$result")
        return result
    }

    private fun getCurrentForegroundImage(): Int {
        val result = foregroundImageList[currentCaptureStep.ordinal]
        Timber.d("return=$result")
        return result
    }

    /**
     * Creates the analysis batch, clears the shared cloud status left by an earlier run, and
     * builds the three image paths.
     */
    override fun onInit() {
        Timber.d(" ")
        super.onInit()

        findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.full_facial_analysis)
        analysisViewModel = ViewModelProviders.of(this).get(AnalysisViewModel::class.java)
        analysisViewModel.createAnalysisBatch()
        CloudAnalysisCallback.resetStatus()
        imagePathList = arrayListOf(FileNameGenerator().getFFAImageFilePath(FacialAngle.FRONT),
                FileNameGenerator().getFFAImageFilePath(FacialAngle.LEFT),
                FileNameGenerator().getFFAImageFilePath(FacialAngle.RIGHT))
    }


    override fun onGetContentViewResource(): Int = R.layout.ffa_camera_activity

    /**
     * Every resume rebuilds the listeners, camera setup, capture layout and dialog, so coming back
     * restarts the current step in capture mode.
     */
    override fun onResume() {
        super.onResume()
        setupButtonListeners()
        initCamera()
        setupUi()
        setCountDown()
    }

    /**
     * Not cancelable, so only code ends the countdown: the handler's capture or a cancelled
     * detection.
     */
    private fun setCountDown() {
        countDown = Dialog(this)
        val view = layoutInflater.inflate(R.layout.countdown_dialog, null)
        countDown.setContentView(view)
        countDown.window?.setBackgroundDrawableResource(android.R.color.transparent)
        countDown.setCancelable(false)
    }

    private fun setupButtonListeners() {
        // Cancels any running countdown first, so the handler cannot fire a second takePicture.
        btnCapture.setSafeOnClickListener {
            btnCapture.isEnabled = false
            cancelAutoCapture()
            camera.takePicture()
            Timber.d("Waiting for image to be taken at onPictureTaken().")
        }

        // Approves the picture just taken. Cropping runs only in landscape. Only the front image
        // is swapped for the debug image and starts pre-analysis. Then the step advances.
        btnOk.setSafeOnClickListener {
            if (!isPortrait()) {
                cropImage()
            }
            if (currentCaptureStep == CaptureStep.STEP_1_CAPTURE_FIRST_IMAGE) {
                overwriteFrontImage()
                startPreAnalysis()
            }
            prepareNextStep()
        }

        // Stays on the same step; the next picture goes to the same path and replaces the rejected
        // one.
        btnRetake.setSafeOnClickListener {
            setupUi()
        }
    }

    /**
     * After the third image the activity opens the questionnaire and finishes, so STEP_4 never
     * indexes the lists.
     */
    private fun prepareNextStep() {
        Timber.d(" ")
        currentCaptureStep = currentCaptureStep.getNextStep()

        if (currentCaptureStep == CaptureStep.STEP_4_CAPTURE_COMPLETED) {
            startActivity(Intent(this, QuestionnaireActivity::class.java))
            finish()
        } else {
            setupUi()
        }
    }

    private fun setupUi() {
        Timber.d("currentCaptureStep=$currentCaptureStep")
        captureStarted = false
        setupLayout(true)

        when (currentCaptureStep) {
            CaptureStep.STEP_1_CAPTURE_FIRST_IMAGE,
            CaptureStep.STEP_2_CAPTURE_SECOND_IMAGE,
            CaptureStep.STEP_3_CAPTURE_THIRD_IMAGE -> {
                earEyeMargin= 100
                Timber.d("Waiting for user to press OK or Reset button.")
            }
            else -> {}
        }
    }

    /**
     * true opens the camera and shows the guideline and capture button; false closes the camera,
     * clears the overlay and shows OK/Retake for reviewing the saved picture.
     */
    private fun setupLayout(isCaptureMode: Boolean) {
        Timber.d(" ")
        if (isCaptureMode) {
            btnCapture.isEnabled = true
            camera.open()
            imageView.setBackgroundResource(getCurrentForegroundImage())
            layoutCaptureButton.visibility = View.VISIBLE
            layoutApproveButtons.visibility = View.GONE
            captureStarted = false

            // Re-adds the processor that onPictureTaken removes, so detection resumes for a retake
            // or the next step; removed first, as a resume adds it again without a picture taken.
            camera.removeFrameProcessor(frameProcessor)
            camera.addFrameProcessor(frameProcessor)
        } else {
            camera.close()
            imageView.setBackgroundResource(android.R.color.transparent)
            layoutCaptureButton.visibility = View.GONE
            layoutApproveButtons.visibility = View.VISIBLE
        }
    }

    private fun initCamera() {
        Timber.d("isPortrait=${isPortrait()}")

        camera.setLifecycleOwner(this)
        // Only in landscape is the device orientation applied to pictures.
        camera.useDeviceOrientation = !isPortrait()
        // CameraUtil is asked for a size near 1440x1920 at 3:4 in portrait, or 1920x1440 at 4:3 in
        // landscape.
        if (isPortrait()) {
            camera.setPictureSize(CameraUtil.getOptimalPictureSize(1440, 1920, AspectRatio.of(3, 4)))
        } else {
            camera.setPictureSize(CameraUtil.getOptimalPictureSize(1920, 1440, AspectRatio.of(4, 3)))
        }

        // initCamera runs on every resume: one listener only, or each picture is handled again.
        camera.clearCameraListeners()
        camera.addCameraListener(object : CameraListener() {
            override fun onCameraOpened(options: CameraOptions) {
                super.onCameraOpened(options)
            }

            override fun onPictureTaken(pictureResult: PictureResult) {
                Timber.d(" ")
                super.onPictureTaken(pictureResult)
                val ratio = AspectRatio.of(pictureResult.size)
                Timber.d("pictureResult size: ${pictureResult.size}, ratio: $ratio")
                // Posted through a handler on the callback's thread, so the file write and layout
                // switch run after this callback returns.
                Handler().post {
                    // Stops detection while the picture is reviewed, so no countdown can start;
                    // setupLayout(true) adds the processor back.
                    camera.removeFrameProcessor(frameProcessor)
                    // Writes to the current step's path, replacing any earlier take; the switch to
                    // the review layout waits until the write completes.
                    pictureResult.toFile(File(getCurrentImagePath())) {
                        Timber.d("Image Captured")
                        runOnUiThread {
                            setupLayout(false)
                        }
                    }
                }
            }
        })
    }

    /**
     * Landscape only: the native cropper writes a copy next to the picture, e.g. front.jpg to
     * front.jpg.cropped.jpg, and that copy then overwrites the original, so the step's path holds
     * the cropped image.
     */
    private fun cropImage() {
        Timber.d(" ")
        val outputPath = "${getCurrentImagePath()}.cropped.jpg"
        JNIFFAMaskingImageProCW().FFACropWideJni(getCurrentImagePath(), outputPath)
        File(outputPath).copyTo(File(getCurrentImagePath()), true)
    }

    /**
     * With debug mode on, the captured front picture is replaced by the fixed debug image before
     * pre-analysis starts.
     */
    private fun overwriteFrontImage() {
        Timber.d(" ")
        if (SharedPref.debugMode) {
            Timber.d("DEBUG_FFA_IMAGE_PATH=${Constants.DEBUG_FFA_FRONT_IMAGE_PATH}, frontImagePath=${getCurrentImagePath()}")
            File(Constants.DEBUG_FFA_FRONT_IMAGE_PATH).copyTo(File(getCurrentImagePath()), true)
        }

    }

    /**
     * Skipped entirely in CNDP device mode. A missing token or a failed batch request marks the
     * pre-analysis as an error in CloudAnalysisCallback.
     */
    private fun startPreAnalysis() {
        Timber.d(" ")
        if (!SharedData.isCndpDeviceMode()) {
            // GlobalScope is not tied to this activity, so the request chain keeps running after
            // finish() opens the questionnaire.
            GlobalScope.async {
                token = requestToken()
                if (token.isNotEmpty())
                    requestAnalysisBatchId()
                else {
                    CloudAnalysisCallback.setPreAnalysisError()
                }
            }
        }

        Timber.d("token=$token")
    }

    /**
     * Second stage of pre-analysis: on success the batch id becomes the batch's cloudId, the batch
     * is saved and the FFA request starts.
     */
    private fun requestAnalysisBatchId() {
        Timber.d(" ")
        dratavoBatchApi.onRequestBatchID(object : ResponseCallback<Any> {
            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")
                // The result must be an Int; any other type throws ClassCastException here.
                SharedData.analysisBatch.cloudId = result as Int
                analysisViewModel.updateAnalysisBatch(SharedData.analysisBatch)
                requestFfaAnalysis()
            }

            // A failure is handled exactly like an error.
            override fun onFailure(result: Any?) {
                Timber.d("result=$result")
                onError(result)
            }

            override fun onError(result: Any?) {
                Timber.d("result=$result")
                // On error the batch still gets cloud id 1 so it can be saved, and the dialog is
                // shown on the UI thread. Like a missing token, it ends the FFA analysis in error,
                // so the questionnaire does not wait for it.
                CloudAnalysisCallback.setPreAnalysisError()
                SharedData.analysisBatch.cloudId = 1
                analysisViewModel.updateAnalysisBatch(SharedData.analysisBatch)
                runOnUiThread {
                    showErrorCodeDialog(result)
                }
            }

            override fun onDidStart() {}
        })
        // Logs the app id from both the app's and the SDK's JUtility classes.
        Timber.d("JUtility = ${JUtility.getAppID(this@CameraActivity)}")
        Timber.d("JUtility_sdk = ${com.dratavo.sdk.util.JUtility.getAppID(this@CameraActivity)}")
    }

    /**
     * Final stage: hands the stored token to CloudAnalysisManager, which reports through the
     * CloudAnalysisCallback object reset in onInit.
     */
    private fun requestFfaAnalysis() {
        Timber.d(" ")
        // Checked again here, although startPreAnalysis already skips this mode.
        if (!SharedData.isCndpDeviceMode()) {
            val cloudAnalysisManager = CloudAnalysisManager()
            cloudAnalysisManager.setCallback(CloudAnalysisCallback)
            cloudAnalysisManager.requestFfaAnalysis(token)
        }
    }

    override fun onPause() {
        Timber.d(" ")
        // The countdown and its dialog end here; onResume builds a new dialog and detection starts
        // the countdown again.
        cancelAutoCapture()
        super.onPause()
    }

    /**
     * Closed on both stop and destroy; setupLayout(true) reopens it on the next resume.
     */
    override fun onStop() {
        Timber.d(" ")
        camera.close()
        super.onStop()
    }

    override fun onDestroy() {
        Timber.d(" ")
        camera.close()
        super.onDestroy()
    }


    /**
     * Runs detectface for each preview frame; exceptions are logged and dropped, so a failing
     * frame does not reach the camera's frame thread.
     */
    private val frameProcessor = FrameProcessor {
        try {
            detectface(it)
        } catch (e: Exception) {
            Timber.d("Error on Face Dection : $e")
        }
    }


    /**
     * Detects faces in one frame and applies the current step's pose checks; a pass starts the
     * countdown, while a failure or no face cancels it.
     */
    private fun detectface(it: Frame) {
        // ML Kit takes rotation in quarter turns, e.g. a frame rotation of 270 gives 3.
        val metadata = FirebaseVisionImageMetadata.Builder()
                .setFormat(it.format).setWidth(it.size.width)
                .setHeight(it.size.height)
                .setRotation(it.rotation / 90)
                .build()


        val rotation = it.rotation
        // At 90 or 270 the frame is sideways, so width and height are swapped to get the upright
        // size, e.g. a 1920x1080 frame at 90 gives width 1080 and height 1920.
        val rotationCompensation = if (rotation == 90 || rotation == 270) 1 else 0
        val width = if (rotationCompensation == 0) it.size.width else it.size.height
        val height = if (rotationCompensation == 0) it.size.height else it.size.width


        val image = FirebaseVisionImage.fromByteArray(it.getData(), metadata)

        // Tasks.await blocks the frame thread until detection finishes; the success listener runs
        // on the main thread, where it changes views.
        Tasks.await(detector.detectInImage(image)
                .addOnSuccessListener { faces ->
                    if (faces.size > 0) {
                        // Only the first face is used; any other faces in view are ignored.
                        val face = faces[0]

                        // Scale from upright image to view, e.g. a 1080-wide view over a width of
                        // 540 gives 2.0.
                        cameraPreviewScaleX = camera.width.toFloat() / width
                        cameraPreviewScaleY = camera.height.toFloat() / height

                        val mLeftEye = toViewPoint(face.getLandmark(FirebaseVisionFaceLandmark.LEFT_EYE), width)
                        val mRightEye = toViewPoint(face.getLandmark(FirebaseVisionFaceLandmark.RIGHT_EYE), width)
                        val mLeftEarPoint = toViewPoint(face.getLandmark(FirebaseVisionFaceLandmark.LEFT_EAR), width)
                        val mRightEarPoint = toViewPoint(face.getLandmark(FirebaseVisionFaceLandmark.RIGHT_EAR), width)
                        val mMouthBottomPoint = toViewPoint(face.getLandmark(FirebaseVisionFaceLandmark.MOUTH_BOTTOM), width)

                        if (currentCaptureStep == CaptureStep.STEP_1_CAPTURE_FIRST_IMAGE) {
                            // Front step: every landmark must be reported, the ears must lie inside
                            // the central half of the view, the mouth above the bottom quarter, the
                            // left eye at least earEyeMargin px left of the left ear point and the right
                            // eye at least earEyeMargin px right of the right ear point.
                            if (mLeftEarPoint == null || mRightEarPoint == null || mLeftEye == null ||
                                    mRightEye == null || mMouthBottomPoint == null ||
                                    mLeftEarPoint[0] < imageView.width / 4 ||
                                    mLeftEarPoint[1] < imageView.height / 4 ||
                                    mRightEarPoint[0] > (imageView.width * 3) / 4 ||
                                    mRightEarPoint[1] > (imageView.height * 3) / 4 ||
                                    mMouthBottomPoint[1] > (imageView.height * 3) / 4 ||
                                    mLeftEarPoint[0] - earEyeMargin < mLeftEye[0] ||
                                    (mRightEarPoint[0] + earEyeMargin > mRightEye[0])) {
                                cancelCapture()
                                return@addOnSuccessListener
                            }
                        } else if (currentCaptureStep == CaptureStep.STEP_2_CAPTURE_SECOND_IMAGE) {
                            // Left step: the left ear, left eye and mouth must be reported, the left
                            // eye must not be more than earEyeMargin px left of the left ear point, and the
                            // mouth must stay above the bottom quarter.
                            if (mLeftEarPoint == null || mLeftEye == null || mMouthBottomPoint == null ||
                                    (mLeftEarPoint[0] - earEyeMargin > mLeftEye[0]) ||
                                    mMouthBottomPoint[1] > (imageView.height * 3) / 4) {
                                cancelCapture()
                                return@addOnSuccessListener
                            }
                        } else if (currentCaptureStep == CaptureStep.STEP_3_CAPTURE_THIRD_IMAGE) {
                            // Right step: the right ear, right eye and mouth must be reported, the
                            // right eye must not be more than earEyeMargin px right of the right ear point,
                            // and the mouth must stay above the bottom quarter.
                            if (mRightEarPoint == null || mRightEye == null || mMouthBottomPoint == null ||
                                    mRightEarPoint[0] + earEyeMargin < mRightEye[0] ||
                                    mMouthBottomPoint[1] > (imageView.height * 3) / 4) {
                                cancelCapture()
                                return@addOnSuccessListener
                            }
                        }

                        // Pose accepted: the countdown starts only once per attempt, and any
                        // failing frame before it fires calls cancelCapture.
                        faceDetected = true
                        if (!captureStarted) {
                            btnCapture.isEnabled = false
                            countDown.show()
                            captureStarted = true

                            // handler takes the picture when message 0 arrives after 3000 ms.
                            handler.sendEmptyMessageDelayed(0, 3000)
                        }
                    } else {
                        // A frame with no face also cancels a running countdown.
                        cancelCapture()
                    }
                })
    }

    /**
     * Mirrors x across the frame width to match the preview, then scales to view pixels, e.g.
     * width 1080, x 300 and scale 1.0 gives 780. Gives null for a landmark the detector did not
     * report, such as the far ear of a side face.
     */
    private fun toViewPoint(landmark: FirebaseVisionFaceLandmark?, width: Int): Array<Float>? {
        val position = landmark?.position ?: return null
        val array = arrayOf(0F, 0F)
        array[0] = (width - position.x!!) * cameraPreviewScaleX
        array[1] = position.y!! * cameraPreviewScaleY
        return array
    }


    /**
     * Undoes a started countdown and gives manual capture back to the user.
     */
    private fun cancelCapture() {
        faceDetected = false
        btnCapture.isEnabled = true
        cancelAutoCapture()
        captureStarted = false
    }

    private fun cancelAutoCapture() {
        hideCountdownDialog()
        // A null token removes every pending message, including the delayed capture.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Called from detection, pause and the capture handler; once the activity is finishing the
     * dialog is left alone.
     */
    private fun hideCountdownDialog() {
        Timber.d("isShowing=${countDown.isShowing}")
        if (!isFinishing) {
            if(countDown.isShowing) {
                countDown.dismiss()
            }
        }
    }

    /**
     * Created with the activity on the main thread, so the delayed capture runs there;
     * cancelAutoCapture removes its messages.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Only message 0, sent by detectface, is acted on; the picture result arrives in
            // onPictureTaken.
            if (msg.what == 0) {
                camera.takePicture()
                hideCountdownDialog()
                Timber.d("Waiting for image to be taken at onPictureTaken().")
            }
        }
    }
}
