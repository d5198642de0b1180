/*
 * Shows the instruction dialog for one guided step. It loads a step-specific body layout into the
 * shared guide_dialog frame. onCreate picks the body by step: the sebum guide has two images and
 * three lines of text; every other step uses a standard body with one image and two lines. Both
 * bodies are filled from the GuideStep's string and image ids. The close button dismisses the
 * dialog.
 */
package com.dratavo.code.cmaanalysis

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
    private val layoutId = R.layout.guide_dialog
    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only STEP_2_SEBUM uses the richer body; every other GuideStep falls back to the standard
        // one.
        when (guideStep) {
            GuideStep.STEP_2_SEBUM -> {
                setupSebumLayout()
            }

            else -> {
                setupStandardLayout()
            }
        }

        findViewById<Button>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
    }

    private fun setupSebumLayout() {
        var view = LayoutInflater.from(context).inflate(R.layout.guide_layout_sebum, null)

        // Found in the dialog's own layout. The remaining views are found in the freshly inflated
        // body, which is not yet attached.
        var linearBody = findViewById<LinearLayout>(
            com.dratavo.home.myskin.dermconcept.R.id.linearBody)
        var imageView = view.findViewById<ImageView>(
            com.dratavo.home.myskin.dermconcept.R.id.imageView)
        var imageView1 = view.findViewById<ImageView>(
            R.id.imageView1)
        var txtTitle = view.findViewById<TextView>(
            com.dratavo.home.myskin.dermconcept.R.id.txtTitle)
        var txtStep = view.findViewById<TextView>(
            com.dratavo.home.myskin.dermconcept.R.id.txtStep)
        var txtStep1 = view.findViewById<TextView>(
            R.id.txtStep1)
        var txtStep2 = view.findViewById<TextView>(
            R.id.txtStep2)

        txtTitle.text = context.getString(guideStep.titleStringId)
        txtStep.text = context.getString(guideStep.step1StringId)
        txtStep1.text = context.getString(guideStep.step2StringId)
        txtStep2.text = context.getString(guideStep.step3StringId)
        imageView.setImageResource(guideStep.guide1ImageId)
        imageView1.setImageResource(guideStep.guide2ImageId)
        // Clearing first leaves the inflated body as the container's only child.
        linearBody.removeAllViews()
        linearBody.addView(view)
    }

    private fun setupStandardLayout() {
        var view = LayoutInflater.from(context).inflate(R.layout.guide_layout_cma, null)

        // Same container lookup as the sebum body. Here only the title, two step texts and the
        // first image are filled, so step3StringId and guide2ImageId go unused.
        var linearBody = findViewById<LinearLayout>(
            com.dratavo.home.myskin.dermconcept.R.id.linearBody)
        var imageView = view.findViewById<ImageView>(
            com.dratavo.home.myskin.dermconcept.R.id.imageView)
        var txtTitle = view.findViewById<TextView>(
            com.dratavo.home.myskin.dermconcept.R.id.txtTitle)
        var txtStep = view.findViewById<TextView>(
            com.dratavo.home.myskin.dermconcept.R.id.txtStep)
        var txtStep1 = view.findViewById<TextView>(
            R.id.txtStep1)

        txtTitle.text = context.getString(guideStep.titleStringId)
        txtStep.text = context.getString(guideStep.step1StringId)
        txtStep1.text = context.getString(guideStep.step2StringId)
        imageView.setImageResource(guideStep.guide1ImageId)
        linearBody.removeAllViews()
        linearBody.addView(view)
    }
}
