/*
 * Extension properties giving an Activity typed access to the camera screen's views. These are the
 * CameraView, a focus overlay, countdown, step and instruction views, a Lottie animation, two
 * capture thumbnails and a next button. Each getter runs findViewById on every read and caches
 * nothing; the same names exist in other layouts' packages, so the import chooses the layout.
 */
package kotlinx.android.synthetic.main.cma_camera_activity

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.dratavo.code.R
import com.dratavo.code.cmaanalysis.CameraFocusView
import com.otaliastudios.cameraview.CameraView

val Activity.txtTitle: TextView get() = findViewById(R.id.txtTitle)
val Activity.camera: CameraView get() = findViewById(R.id.camera)
val Activity.cameraFocusView: CameraFocusView get() = findViewById(R.id.cameraFocusView)
val Activity.imgCountdown: ImageView get() = findViewById(R.id.imgCountdown)
val Activity.txtStep: TextView get() = findViewById(R.id.txtStep)
val Activity.txtInstruction: TextView get() = findViewById(R.id.txtInstruction)
val Activity.imgInstruction: ImageView get() = findViewById(R.id.imgInstruction)
val Activity.lottieInstruction: LottieAnimationView get() = findViewById(R.id.lottieInstruction)
val Activity.imgFirstCapture: ImageView get() = findViewById(R.id.imgFirstCapture)
val Activity.imgSecondCapture: ImageView get() = findViewById(R.id.imgSecondCapture)
val Activity.btnNext: Button get() = findViewById(R.id.btnNext)
