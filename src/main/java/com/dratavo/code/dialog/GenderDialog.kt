/*
 * Shows a male or female choice and reports it as a GenderType to the Listener, dismissing the
 * dialog before each callback. Cancel closes it and calls onCancel instead. It follows the same
 * layout-id hookup as the other BaseDialog pickers.
 */
package com.dratavo.code.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.dratavo.code.R
import com.dratavo.code.models.GenderType

class GenderDialog(context: Context, private val listener: Listener): BaseDialog(context) {
    private val layoutId: Int = R.layout.gender_dialog

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dismiss()
            listener.onCancel()
        }
        // Shared by both buttons and switched on view id; NONE comes back only for a view id with
        // no branch here.
        val onGenderClick: (View) -> Unit = {
            val selectedItem = when (it.id) {
                R.id.btnMale -> GenderType.MALE
                R.id.btnFemale -> GenderType.FEMALE
                else -> GenderType.NONE
            }
            dismiss()
            listener.onItemSelected(selectedItem)
        }
        findViewById<Button>(R.id.btnMale).setOnClickListener(onGenderClick)
        findViewById<Button>(R.id.btnFemale).setOnClickListener(onGenderClick)
    }

    interface Listener {
        fun onItemSelected(selectedItem: GenderType)
        fun onCancel()
    }
}
