/*
 * Shows the instruction screen for one CNDP capture step and lets the user skip, read a guide or
 * go on to the camera. onInit gets the view model, reads the step id from the launching intent,
 * then builds the layout. That order matters because setupLayout reads currentCndpStep. The title,
 * step text, instruction and animation or image all come from the current CndpStep. Skipping the
 * sebum step advances the step and rebuilds the screen in place. OK hands the step id to
 * CameraActivity and closes this screen.
 */
package com.dratavo.code.cndpanalysis

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.dratavo.code.R
import com.dratavo.code.cloud.CloudAnalysisCallback
import com.dratavo.code.ffaanalysis.AnalysisViewModel
import com.dratavo.code.network.NetworkConnectionActivity
import timber.log.Timber

class CndpActivity : NetworkConnectionActivity() {

	private lateinit var analysisViewModel : AnalysisViewModel
	/**
	 * Overwritten from the intent extra in onInit and advanced by the skip button; every layout
	 * value is read from it.
	 */
	private var currentCndpStep : CndpStep = CndpStep.firstStep

	init {
		isAnalysisActivity = true
	}

	override fun onInit() {
		super.onInit()

		analysisViewModel = ViewModelProvider(this)[AnalysisViewModel::class.java]

		extractIntentExtras()

		setupLayout()
	}

	private fun extractIntentExtras() {
		Timber.d(" ")
		intent.extras?.apply {
			// A missing extra falls back to step 1, but an unknown id such as 5 makes fromId
			// throw.
			val lCurrentStepId = getInt(EXTRA_CURRENT_CNDP_STEP, CndpStep.firstStep.id)
			currentCndpStep = CndpStep.fromId(lCurrentStepId)
		}
	}

	override fun onGetContentViewResource(): Int {
		return R.layout.cma_cndp_activity
	}

	/**
	 * Safe to call again after a skip. The body is freshly inflated and swapped into layoutTop,
	 * and all listeners are reassigned for the new step.
	 */
	private fun setupLayout() {
		val lButtonOk = findViewById<Button>(R.id.btnOk)
		lButtonOk.text = resources.getString(R.string.ok)

		val lIncludeHeader = findViewById<View>(R.id.header)
		val lTxtTitle = lIncludeHeader.findViewById<TextView>(R.id.txtTitle)


		val lLayoutTop = LayoutInflater.from(this).inflate(R.layout.non_hydration_layout, null)
		val lTxtStep = lLayoutTop.findViewById<TextView>(R.id.txtStep)
		val lLottieInstruction = lLayoutTop.findViewById<LottieAnimationView>(R.id.lottieInstruction)
		val lImgInstruction = lLayoutTop.findViewById<ImageView>(R.id.imgInstruction)
		val lTxtInstruction = lLayoutTop.findViewById<TextView>(R.id.txtInstruction)
		val lBtnGuideline = lLayoutTop.findViewById<Button>(R.id.btnGuideline)

		lTxtStep.text = resources.getString(currentCndpStep.stepStringId)
		lTxtInstruction.text = resources.getString(currentCndpStep.instructionStringId)

		// An empty animation name selects the static guide image instead. Every current CndpStep
		// names a JSON file, so all of them take the animation branch.
		if (currentCndpStep.lottieFileName.isEmpty()) {
			lLottieInstruction.visibility = View.GONE
			lImgInstruction.visibility = View.VISIBLE
			lImgInstruction.setImageResource(currentCndpStep.guideImageId)

		} else {
			lImgInstruction.visibility = View.GONE
			lLottieInstruction.visibility = View.VISIBLE
			lLottieInstruction.setAnimation(currentCndpStep.lottieFileName)
			lLottieInstruction.playAnimation()
		}

		lTxtTitle.text = resources.getString(currentCndpStep.titleStringId)

		// Only the sebum step can be skipped. The button is hidden on every other step, including
		// the rebuild that follows a skip.
		if (currentCndpStep == CndpStep.STEP_1_SEBUM) {
			findViewById<Button>(R.id.btnSkip).visibility = View.VISIBLE
			findViewById<Button>(R.id.btnSkip).setOnClickListener {
				CloudAnalysisCallback.skipSebumAnalysis()
				// From STEP_1_SEBUM this yields STEP_2_PORE_SPOT_IMPURITY_T_ZONE, id 1 + 1 = 2,
				// before the screen is rebuilt.
				currentCndpStep = currentCndpStep.getNextStep()
				setupLayout()
			}
		} else {
			findViewById<Button>(R.id.btnSkip).visibility = View.GONE
		}

		lBtnGuideline.setOnClickListener {
			// Maps each CndpStep to the GuideStep of the same name. The pairs share ids 1 to 4,
			// and the when covers all four steps.
			when (currentCndpStep) {
				CndpStep.STEP_1_SEBUM -> GuideDialog(this, GuideStep.STEP_1_SEBUM).show()
				CndpStep.STEP_2_PORE_SPOT_IMPURITY_T_ZONE -> GuideDialog(this, GuideStep.STEP_2_PORE_SPOT_IMPURITY_T_ZONE).show()
				CndpStep.STEP_3_PORE_SPOT_IMPURITY_U_ZONE -> GuideDialog(this, GuideStep.STEP_3_PORE_SPOT_IMPURITY_U_ZONE).show()
				CndpStep.STEP_4_WRINKLE -> GuideDialog(this, GuideStep.STEP_4_WRINKLE).show()
			}
		}

		lButtonOk.setOnClickListener {
			// Replaces the activity's own intent property; the step id travels as the same extra
			// key this screen reads.
			intent = Intent(this, CameraActivity::class.java)
			intent.putExtra(EXTRA_CURRENT_CNDP_STEP, currentCndpStep.id)
			// The request code is the step id, 1 to 4.
			startActivityForResult(intent, currentCndpStep.id)
			finish()
		}

		val lLayoutTopContainer = findViewById<NestedScrollView>(R.id.layoutTop)
		// Clears the previous body so a rebuild after a skip does not stack layouts.
		lLayoutTopContainer.removeAllViews()
		lLayoutTopContainer.addView(lLayoutTop)
	}

	companion object {

		const val EXTRA_CURRENT_CNDP_STEP = "EXTRA_CURRENT_CNDP_STEP"
	}
}
