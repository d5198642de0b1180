/*
 * Drives a six-step skin analysis screen. It shows each step's instructions and guide dialog, and
 * launches a camera screen for the photo steps. It runs a two-reading moisture measurement over
 * Bluetooth LE for the hydration step. The current step lives in the companion object and outlives
 * any one activity instance. Each stage change swaps the content of the top scroll view:
 * setupLayout for a CmaStep, setupHydrationLayout for the hydration sub-flow. The sub-flow
 * advances through currentHydrationStep, either from OK presses or from moisture readings
 * delivered to onReceiveBleMoistureData. Camera results come back in onActivityResult, which picks
 * the next CmaStep and rebuilds the layout.
 */
package com.dratavo.code.cmaanalysis

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.IntentFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.dratavo.code.R
import com.dratavo.code.ble.BleConnectionActivity
import com.dratavo.code.ble.BleMode
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.cmaanalysis.CmaStep.*
import com.dratavo.code.cmaanalysis.CmaStep.Companion.fromId
import com.dratavo.code.cmaanalysis.CmaStep.Companion.lastStep
import com.dratavo.code.ffaanalysis.AnalysisViewModel
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.utils.JUtils
import timber.log.Timber

class CmaActivity : BleConnectionActivity() {
    private lateinit var analysisViewModel: AnalysisViewModel
    /**
     * Sub-state inside STEP_1_HYDRATION. It is advanced by OK presses when no BLE link exists, or
     * by onReceiveBleMoistureData when one does. Nothing here resets it, so only a new activity
     * instance starts again at the T zone.
     */
    private var currentHydrationStep = HydrationStep.STEP_1_CAPTURE_T_ZONE

    override fun onInit() {
        super.onInit()

        analysisViewModel = ViewModelProvider(this).get(AnalysisViewModel::class.java)

        setupLayout()
        scanForDevice()
    }

    private fun setupLayout() {
        // Restores the OK label, because setupHydrationLayout changes it to "measure" and then
        // "next" and this method runs again when hydration ends.
        findViewById<Button>(R.id.btnOk).text = resources.getString(R.string.ok)

        val txtTitle = findViewById<View>(R.id.header)
            .findViewById<TextView>(com.dratavo.home.myskin.dermconcept.R.id.txtTitle)

        // Inflated fresh on every call; the scroll view's old content is replaced at the end of
        // this method, so views from the previous step are discarded.
        val view = LayoutInflater.from(this).inflate(R.layout.non_hydration_layout, null)
        val txtStep = view.findViewById<TextView>(com.dratavo.home.myskin.dermconcept.R.id.txtStep)
        val imgInstruction = view.findViewById<ImageView>(com.dratavo.home.myskin.dermconcept.R.id.imgInstruction)
        val lottieInstruction = view.findViewById<LottieAnimationView>(com.dratavo.home.myskin.dermconcept.R.id.lottieInstruction)
        val txtInstruction = view.findViewById<TextView>(com.dratavo.home.myskin.dermconcept.R.id.txtInstruction)
        val btnGuideline = view.findViewById<Button>(com.dratavo.home.myskin.dermconcept.R.id.btnGuideline)

        txtStep.text = resources.getString(currentCMAStep.stepStringId)
        txtInstruction.text = resources.getString(currentCMAStep.instructionStringId)

        // An empty asset name selects the static drawable. Every step declared in CmaStep has a
        // non-empty Lottie name, so the animation branch is the one taken.
        if (currentCMAStep.lottieImage.isEmpty()) {
            lottieInstruction.visibility = View.GONE
            imgInstruction.visibility = View.VISIBLE
            imgInstruction.setImageResource(currentCMAStep.guideImageId)
        } else {
            imgInstruction.visibility = View.GONE
            lottieInstruction.visibility = View.VISIBLE
            lottieInstruction.setAnimation(currentCMAStep.lottieImage)
            lottieInstruction.playAnimation()
        }

        // Only the sebum step can be skipped. Skipping notifies CloudAnalysisCallback, moves to
        // step 3 and rebuilds, which hides this button again.
        if (currentCMAStep == STEP_2_SEBUM) {
            findViewById<Button>(R.id.btnSkip).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnSkip).setOnClickListener {
                CloudAnalysisCallback.skipSebumAnalysis()
                currentCMAStep = currentCMAStep.nextStep
                setupLayout()
            }
        } else {
            findViewById<Button>(R.id.btnSkip).visibility = View.GONE
        }

        txtTitle.text = resources.getString(currentCMAStep.titleStringId)

        // Listeners are set again on every rebuild; setOnClickListener replaces the previous one,
        // and the when reads currentCMAStep at click time.
        btnGuideline.setOnClickListener {
            when (currentCMAStep) {
                STEP_1_HYDRATION -> {
                    GuidePagerDialog(this).show()
                }

                STEP_2_SEBUM -> {
                    GuideDialog(this, GuideStep.STEP_2_SEBUM).show()
                }

                STEP_3_PORE_IMPURITY_T_ZONE -> {
                    GuideDialog(this, GuideStep.STEP_3_PORE_IMPURITY_T_ZONE).show()
                }

                STEP_4_PORE_IMPURITY_U_ZONE -> {
                    GuideDialog(this, GuideStep.STEP_4_PORE_IMPURITY_U_ZONE).show()
                }

                STEP_5_WRINKLE_LEFT -> {
                    GuideDialog(this, GuideStep.STEP_5_WRINKLE_LEFT).show()
                }

                STEP_6_WRINKLE_RIGHT -> {
                    GuideDialog(this, GuideStep.STEP_6_WRINKLE_RIGHT).show()
                }

                else -> {}
            }
        }

        // For the camera steps, the step id is both the intent extra and the request code;
        // onActivityResult only accepts a result whose request code equals the current step id.
        findViewById<Button>(R.id.btnOk).setOnClickListener {
            when (currentCMAStep) {
                STEP_1_HYDRATION -> {
                    setupHydrationLayout()
                }

                STEP_2_SEBUM -> {
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra(CameraActivity.EXTRA_CURRENT_CMA_STEP, currentCMAStep.id)
                    startActivityForResult(intent, currentCMAStep.id)

                    // On the final step this screen finishes right after launching the camera, so
                    // it does not wait for that capture's result.
                    if (currentCMAStep == lastStep) {
                        finish()
                    }
                }

                STEP_3_PORE_IMPURITY_T_ZONE -> {
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra(CameraActivity.EXTRA_CURRENT_CMA_STEP, currentCMAStep.id)
                    startActivityForResult(intent, currentCMAStep.id)

                    if (currentCMAStep == lastStep) {
                        finish()
                    }
                }

                STEP_4_PORE_IMPURITY_U_ZONE -> {
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra(CameraActivity.EXTRA_CURRENT_CMA_STEP, currentCMAStep.id)
                    startActivityForResult(intent, currentCMAStep.id)

                    if (currentCMAStep == lastStep) {
                        finish()
                    }
                }

                STEP_5_WRINKLE_LEFT -> {
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra(CameraActivity.EXTRA_CURRENT_CMA_STEP, currentCMAStep.id)
                    startActivityForResult(intent, currentCMAStep.id)

                    if (currentCMAStep == lastStep) {
                        finish()
                    }
                }

                STEP_6_WRINKLE_RIGHT -> {
                    val intent = Intent(this, CameraActivity::class.java)
                    intent.putExtra(CameraActivity.EXTRA_CURRENT_CMA_STEP, currentCMAStep.id)
                    startActivityForResult(intent, currentCMAStep.id)

                    if (currentCMAStep == lastStep) {
                        finish()
                    }
                }

                else -> {

                }
            }
        }

        // Clearing first keeps exactly one step view inside the scroll view.
        findViewById<NestedScrollView>(R.id.layoutTop).removeAllViews()
        findViewById<NestedScrollView>(R.id.layoutTop).addView(view)
    }

    /**
     * Replaces the step view with the hydration guide and rebinds OK, so three presses (or two
     * readings and one press) walk T zone, U zone, then completion.
     */
    private fun setupHydrationLayout() {
        val view = LayoutInflater.from(this).inflate(R.layout.hydration_layout, null)

        findViewById<Button>(R.id.btnOk).text = resources.getString(R.string.measure)
        findViewById<Button>(R.id.btnOk).setOnClickListener {
            when (currentHydrationStep) {
                HydrationStep.STEP_1_CAPTURE_T_ZONE -> {
                    // With a BLE link, the press only sends the MOISTURE command; the image and
                    // sub-step change later, when a reading arrives. Without a link, they change
                    // at once and no analysis entry is recorded.
                    if (isBleConnected()) {
                        executeBleWrite(BleMode.MOISTURE)
                    } else {
                        // Looked up through the activity, so this resolves to the hydration view
                        // added to layoutTop below.
                        findViewById<ImageView>(R.id.imgInstruction)
                            .setImageResource(R.drawable.hydration_guide_step1_2)
                        currentHydrationStep = currentHydrationStep.nextStep
                    }
                }

                HydrationStep.STEP_2_CAPTURE_U_ZONE -> {
                    if (isBleConnected()) {
                        executeBleWrite(BleMode.MOISTURE)
                    } else {
                        findViewById<ImageView>(R.id.imgInstruction)
                            .setImageResource(R.drawable.hydration_guide_step1_3)
                        currentHydrationStep = currentHydrationStep.nextStep
                        findViewById<Button>(R.id.btnOk).text = resources.getString(R.string.next)
                    }
                }

                // Leaves hydration for the next CmaStep (sebum). setupLayout then rebinds OK and
                // restores its label.
                HydrationStep.STEP_3_CAPTURE_COMPLETED -> {
                    currentCMAStep = currentCMAStep.nextStep
                    setupLayout()
                }
            }
        }

        findViewById<NestedScrollView>(R.id.layoutTop).removeAllViews()
        findViewById<NestedScrollView>(R.id.layoutTop).addView(view)
    }

    override fun onReceiveBleMoistureData(moistureData: Int) {
        //Update screen
        Timber.d("moistureData=$moistureData")

        // Zero or negative readings are dropped without advancing, so the same zone must be
        // measured again.
        if (moistureData < 1)
            return

        // Both the raw reading and its prepared form are stored in the analysis entry.
        val moistureValue = JUtils.getPreparedMoistureValue(this, moistureData)
        Timber.d("moistureValue=$moistureValue")

        // Example: a first valid reading in the T zone records CMA_HYDRATION_T and moves to the U
        // zone. A second reading records CMA_HYDRATION_U and relabels OK as "next". Readings after
        // completion fall into else and are ignored.
        when (currentHydrationStep) {
            HydrationStep.STEP_1_CAPTURE_T_ZONE -> {
                analysisViewModel.createAnalysisEntry(
                    DiagnosisType.CMA_HYDRATION_T,
                    moistureData,
                    moistureValue,
                    "",
                    -1
                )
                findViewById<ImageView>(R.id.imgInstruction)
                    .setImageResource(R.drawable.hydration_guide_step1_2)
                currentHydrationStep = currentHydrationStep.nextStep
            }

            HydrationStep.STEP_2_CAPTURE_U_ZONE -> {
                analysisViewModel.createAnalysisEntry(
                    DiagnosisType.CMA_HYDRATION_U,
                    moistureData,
                    moistureValue,
                    "",
                    -1
                )
                findViewById<ImageView>(R.id.imgInstruction)
                    .setImageResource(R.drawable.hydration_guide_step1_3)
                currentHydrationStep = currentHydrationStep.nextStep
                findViewById<Button>(R.id.btnOk).text = resources.getString(R.string.next)
            }

            else -> {

            }
        }
    }

    /**
     * Lists six broadcast actions: connection, disconnection, write completion and error, battery
     * level, and moisture data.
     */
    override fun getGattIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()

        intentFilter.addAction("ACTION_GATT_CONNECTED")
        intentFilter.addAction("ACTION_GATT_DISCONNECTED")
        intentFilter.addAction("ACTION_CHARACTERISTIC_WRITE_COMPLETE")
        intentFilter.addAction("ACTION_CHARACTERISTIC_WRITE_ERROR")
        intentFilter.addAction("ACTION_BATTERY_LEVEL_CHANGED")
        intentFilter.addAction("ACTION_MOISTURE_DATA_AVAILABLE")

        return intentFilter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results, and results for a request other than the current step, leave the
        // screen unchanged.
        if (requestCode == currentCMAStep.id && resultCode == RESULT_OK) {
            var nextStepId = data!!.getIntExtra(CameraActivity.EXTRA_NEXT_CMA_STEP, -1)
            // Ids above lastStep.id (6) are ignored. For example, step 3 returning 4 shows step
            // 4's instructions.
            if (nextStepId <= lastStep.id) {
                currentCMAStep = fromId(nextStepId)
                setupLayout()
            }
        }
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.cma_cndp_activity
    }

    /**
     * Sub-steps of the hydration measurement, ordered so that ordinal + 1 gives the following
     * sub-step.
     */
    private enum class HydrationStep {
        STEP_1_CAPTURE_T_ZONE,
        STEP_2_CAPTURE_U_ZONE,
        STEP_3_CAPTURE_COMPLETED;

        /**
         * Throws on STEP_3_CAPTURE_COMPLETED because ordinal 3 has no entry. The code above only
         * calls it from the first two sub-steps.
         */
        val nextStep: HydrationStep
            get() {
                var nextStep = fromOrdinal(this.ordinal + 1)
                Timber.d("return=$nextStep")
                return nextStep
            }

        companion object {
            /**
             * Linear scan over the three constants; any ordinal outside 0 to 2 throws.
             */
            fun fromOrdinal(ordinal: Int): HydrationStep {
                return values().firstOrNull { it.ordinal == ordinal }
                    ?: throw RuntimeException("Invalid ordinal=$ordinal")
            }
        }
    }

    companion object {
        /**
         * Static, so it is shared by all instances and kept after the activity finishes. onInit
         * does not reset it; a run restarts from hydration only after initialize() is called.
         */
        private var currentCMAStep = STEP_1_HYDRATION

        fun initialize() {
            currentCMAStep = STEP_1_HYDRATION
        }
    }
}
