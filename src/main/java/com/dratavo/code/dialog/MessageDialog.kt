/*
 * Builds a notice dialog from constructor strings: a title, an optional subtitle, the message and
 * up to three buttons. All views are filled and wired in onCreate, so values are read only when
 * the dialog is first created. Every button dismisses the dialog and then calls its optional
 * listener, so a null listener just closes it. For example, MessageDialog(ctx, "Saved") shows the
 * notice title, the message and a single ok button.
 */
package com.dratavo.code.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.dratavo.code.R

/**
 * A null or empty string means the value was not given. Title falls back to the notice string and the
 * first button to the ok string. The subtitle, second button and third button are hidden when
 * empty, so the first button is always shown.
 */
class MessageDialog(context: Context, private val message: String,
                    private var title: String? = "",
                    private var subTitle: String? = "",
                    private var firstButtonText: String? = "",
                    private val secondButtonText: String? = "",
                    private val thirdButtonText: String? = "",
                    private val firstButtonOnClickListener: View.OnClickListener? = null,
                    private val secondButtonOnClickListener: View.OnClickListener? = null,
                    private val thirdButtonOnClickListener: View.OnClickListener? = null): BaseDialog(context) {

    private val layoutId: Int = R.layout.message_dialog

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // title and firstButtonText are vars so their fallbacks can be stored here before being
        // written to the views below.
        if (title.isNullOrEmpty()) {
            title = context.resources.getString(R.string.notice)
        }
        if (subTitle.isNullOrEmpty()) {
            findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
        }
        if (firstButtonText.isNullOrEmpty()) {
            firstButtonText = context.resources.getString(R.string.ok)
        }

        findViewById<TextView>(R.id.txtTitle).text = title
        findViewById<TextView>(R.id.txtSubTitle).text = subTitle
        findViewById<TextView>(R.id.txtMessage).text = message
        findViewById<Button>(R.id.btnFirst).text = firstButtonText
        findViewById<Button>(R.id.btnSecond).text = secondButtonText
        findViewById<Button>(R.id.btnThird).text = thirdButtonText

        // The texts are set before these checks, so a hidden button still holds its (empty) text,
        // and the first button is never hidden.
        if (secondButtonText.isNullOrEmpty()) {
            findViewById<Button>(R.id.btnSecond).visibility = View.GONE
        }
        if (thirdButtonText.isNullOrEmpty()) {
            findViewById<Button>(R.id.btnThird).visibility = View.GONE
        }

        // Dismissal comes before the callback on each button, so the callback runs with this
        // dialog already closing.
        findViewById<Button>(R.id.btnFirst).setOnClickListener {
            dismiss()
            firstButtonOnClickListener?.onClick(it)
        }
        findViewById<Button>(R.id.btnSecond).setOnClickListener {
            dismiss()
            secondButtonOnClickListener?.onClick(it)
        }
        findViewById<Button>(R.id.btnThird).setOnClickListener {
            dismiss()
            thirdButtonOnClickListener?.onClick(it)
        }
    }
}
