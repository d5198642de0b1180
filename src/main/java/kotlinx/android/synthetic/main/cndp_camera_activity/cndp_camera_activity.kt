/*
 * Extension properties for an Activity's handset camera screen. It has a JStreamPlayer where a
 * phone camera would be, four capture thumbnails with spacer views before the third and fourth,
 * and guideline, skip, retake and next buttons. Each getter calls findViewById on every read, so a
 * view is found by its id in whatever layout the Activity has set.
 */
package kotlinx.android.synthetic.main.cndp_camera_activity

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.dratavo.code.R
import com.dratavo.code.cmaanalysis.CameraFocusView
import com.dratavo.ti.sdk.android.JStreamPlayer

val Activity.txtTitle: TextView get() = findViewById(R.id.txtTitle)
/**
 * Typed as JStreamPlayer, so the activity can call setCallback, start, close and the request
 * methods on it directly.
 */
val Activity.jStreamPlayer: JStreamPlayer get() = findViewById(R.id.jStreamPlayer)
val Activity.cameraFocusView: CameraFocusView get() = findViewById(R.id.cameraFocusView)
val Activity.imgCountdown: ImageView get() = findViewById(R.id.imgCountdown)
val Activity.txtStep: TextView get() = findViewById(R.id.txtStep)
val Activity.txtInstruction: TextView get() = findViewById(R.id.txtInstruction)
val Activity.imgInstruction: ImageView get() = findViewById(R.id.imgInstruction)
val Activity.lottieInstruction: LottieAnimationView get() = findViewById(R.id.lottieInstruction)
val Activity.btnGuideline: Button get() = findViewById(R.id.btnGuideline)
val Activity.imgFirstCapture: ImageView get() = findViewById(R.id.imgFirstCapture)
val Activity.imgSecondCapture: ImageView get() = findViewById(R.id.imgSecondCapture)
val Activity.spaceThirdCapture: View get() = findViewById(R.id.spaceThirdCapture)
val Activity.imgThirdCapture: ImageView get() = findViewById(R.id.imgThirdCapture)
val Activity.spaceFourthCapture: View get() = findViewById(R.id.spaceFourthCapture)
val Activity.imgFourthCapture: ImageView get() = findViewById(R.id.imgFourthCapture)
val Activity.btnSkip: Button get() = findViewById(R.id.btnSkip)
val Activity.btnRetake: Button get() = findViewById(R.id.btnRetake)
val Activity.btnNext: Button get() = findViewById(R.id.btnNext)
