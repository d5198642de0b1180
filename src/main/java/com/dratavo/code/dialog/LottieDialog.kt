package com.dratavo.code.dialog

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.dratavo.code.R

/**
 * Shows the success or the failure animation with the message. OK, Back or a touch outside closes
 * it, and callers act in their dismiss listener.
 */
class LottieDialog(context: Context, private val message: String, private val isSuccess: Boolean) : BaseDialog(context) {

    override fun getLayoutId(): Int = R.layout.lottie_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val lottieView = findViewById<LottieAnimationView>(R.id.lottieView)
        lottieView.setAnimation(if (isSuccess) "lottie_success.json" else "lottie_failure.json")
        lottieView.playAnimation()
        findViewById<TextView>(R.id.txtMessage).text = message
        findViewById<Button>(R.id.btnOk).setOnClickListener { dismiss() }
    }
}
