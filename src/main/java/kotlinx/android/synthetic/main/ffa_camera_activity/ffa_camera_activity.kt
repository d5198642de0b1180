/*
 * Extension properties for a capture screen: a CameraView, a preview ImageView, capture, ok and
 * retake buttons, and two layout views typed as plain View. Every read repeats findViewById, and
 * nothing is cached.
 */
package kotlinx.android.synthetic.main.ffa_camera_activity

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.dratavo.code.R
import com.otaliastudios.cameraview.CameraView

val Activity.camera: CameraView get() = findViewById(R.id.camera)
val Activity.imageView: ImageView get() = findViewById(R.id.imageView)
val Activity.btnCapture: Button get() = findViewById(R.id.btnCapture)
val Activity.btnOk: Button get() = findViewById(R.id.btnOk)
val Activity.btnRetake: Button get() = findViewById(R.id.btnRetake)
val Activity.layoutCaptureButton: View get() = findViewById(R.id.layoutCaptureButton)
val Activity.layoutApproveButtons: View get() = findViewById(R.id.layoutApproveButtons)
