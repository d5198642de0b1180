/*
 * Asks whether this is a first analysis and collects a free-text message for the doctor. The Yes
 * and No boxes are wired so that checking either one unchecks the other and enables Send. Send
 * passes the choice and the message to the Listener and then closes the dialog, while Cancel just
 * closes it.
 */
package com.dratavo.code.dialog

import android.content.Context
import android.os.Bundle

import com.dratavo.code.R
import kotlinx.android.synthetic.main.notify_doctor_dialog.*

class NotifyDoctorDialog(context: Context, private val listener: Listener) : BaseDialog(context) {

    override fun getLayoutId(): Int = R.layout.notify_doctor_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Yes and No exclude each other; picking either one enables sending
        btnSend.isEnabled = false
        cb_yes.setOnCheckedChangeListener { buttonView, isChecked -> 
            if (isChecked) {
                btnSend.isEnabled = true
                // Unchecking the other box fires its listener with isChecked false, which does
                // nothing. Once enabled, Send stays enabled.
                cb_no.isChecked = false
            }
        }
        cb_no.setOnCheckedChangeListener{ buttonView, isChecked ->
            if (isChecked) {
                btnSend.isEnabled = true
                cb_yes.isChecked = false
            }
        }
        btnSend.setOnClickListener {
            // Checking Yes gives true and checking No gives false.
            val isFirstAnalysis = cb_yes.isChecked
            listener.onSend(isFirstAnalysis, etMessage.text.toString())
            dismiss()
        }
        btnCancel.setOnClickListener {
            dismiss()
        }

    }

    // Receives the result only on Send. Cancel closes the dialog without calling it.
    interface Listener {
        fun onSend(isFirstAnalysis: Boolean, message: String)
    }

}
