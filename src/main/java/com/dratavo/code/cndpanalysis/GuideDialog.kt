/*
 * Dialog that shows the capture guide for one GuideStep. It builds one of two bodies and places it
 * inside the dialog's linearBody container. The sebum step gets a richer body with three step
 * texts and two images. Every other step gets a standard body with one step text and one image.
 * The close button dismisses the dialog whichever body is shown.
 */
package com.dratavo.code.cndpanalysis

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dratavo.code.R
import com.dratavo.code.dialog.BaseDialog

class GuideDialog(context: Context, private val guideStep: GuideStep) : BaseDialog(context) {

	override fun getLayoutId(): Int = R.layout.guide_dialog

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Only the sebum step reads step2StringId, step3StringId and guide2ImageId. The other
		// steps carry 0 in those fields, so they must use the standard layout.
		when (guideStep) {
			GuideStep.STEP_1_SEBUM -> setupSebumLayout()
			else -> setupStandardLayout()
		}

		findViewById<Button>(R.id.btnClose).setOnClickListener { dismiss() }
	}

	private fun setupSebumLayout() {
		val view = LayoutInflater.from(context).inflate(R.layout.guide_layout_sebum, null)

		val lImgGuide1 = view.findViewById<ImageView>(R.id.imageView)
		val lImgGuide2 = view.findViewById<ImageView>(R.id.imageView1)

		val lTxtTitle = view.findViewById<TextView>(R.id.txtTitle)
		val lTxtStep = view.findViewById<TextView>(R.id.txtStep)
		val lTxtStep1 = view.findViewById<TextView>(R.id.txtStep1)
		val lTxtStep2 = view.findViewById<TextView>(R.id.txtStep2)


		lTxtTitle.text = context.getString(guideStep.titleStringId)
		// The views are offset by one: txtStep shows step 1, txtStep1 shows step 2 and txtStep2
		// shows step 3.
		lTxtStep.text = context.getString(guideStep.step1StringId)
		lTxtStep1.text = context.getString(guideStep.step2StringId)
		lTxtStep2.text = context.getString(guideStep.step3StringId)


		lImgGuide1.setImageResource(guideStep.guide1ImageId)
		lImgGuide2.setImageResource(guideStep.guide2ImageId)

		// linearBody is looked up on the dialog, not on the inflated view. Clearing it first keeps
		// a single guide body inside.
		findViewById<LinearLayout>(R.id.linearBody).removeAllViews()
		findViewById<LinearLayout>(R.id.linearBody).addView(view)
	}

	private fun setupStandardLayout() {
		val view = LayoutInflater.from(context).inflate(R.layout.guide_layout_cndp, null)

		val lImgGuide1 = view.findViewById<ImageView>(R.id.imageView)

		val lTxtTitle = view.findViewById<TextView>(R.id.txtTitle)
		val lTxtStep = view.findViewById<TextView>(R.id.txtStep)


		lTxtTitle.text = context.getString(guideStep.titleStringId)
		lTxtStep.text = context.getString(guideStep.step1StringId)

		lImgGuide1.setImageResource(guideStep.guide1ImageId)

		findViewById<LinearLayout>(R.id.linearBody).removeAllViews()
		findViewById<LinearLayout>(R.id.linearBody).addView(view)
	}
}
