/*
 * Offers six skin color buttons and a Cancel button, and reports the outcome to a Listener. All
 * six buttons share one click handler, which maps the clicked view's id to a SkinColorType. Each
 * click dismisses the dialog before it calls the listener, so the listener runs with the dialog
 * already closed.
 */
package com.dratavo.code.dialog

import android.content.Context
import android.os.Bundle
import android.view.View

import com.dratavo.code.R
import com.dratavo.code.models.SkinColorType
import kotlinx.android.synthetic.main.skin_color_dialog.*

class SkinColorDialog(context: Context, private val listener: Listener) : BaseDialog(context) {

    override fun getLayoutId(): Int = R.layout.skin_color_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Shared by all six buttons. An id outside the six, such as R.id.btnCancel, would map to
        // NONE.
        val onSkinColorClick = { view: View ->
            val skinColorType = when (view.id) {
                R.id.btnSG1 -> SkinColorType.SG1
                R.id.btnSG2 -> SkinColorType.SG2
                R.id.btnSG3 -> SkinColorType.SG3
                R.id.btnSG4 -> SkinColorType.SG4
                R.id.btnSG5 -> SkinColorType.SG5
                R.id.btnSG6 -> SkinColorType.SG6
                else -> SkinColorType.NONE
            }
            dismiss()
            listener.onItemSelected(skinColorType)
        }

        // Cancel reports onCancel instead of onItemSelected, so a cancel is never mistaken for a
        // selection of NONE.
        btnCancel.setOnClickListener {
            dismiss()
            listener.onCancel()
        }

        // The lambda receives the clicked view as it, and its id chooses the type. For example,
        // tapping btnSG3 yields SG3.
        btnSG1.setOnClickListener { onSkinColorClick(it) }
        btnSG2.setOnClickListener { onSkinColorClick(it) }
        btnSG3.setOnClickListener { onSkinColorClick(it) }
        btnSG4.setOnClickListener { onSkinColorClick(it) }
        btnSG5.setOnClickListener { onSkinColorClick(it) }
        btnSG6.setOnClickListener { onSkinColorClick(it) }
    }

    interface Listener {
        fun onCancel()
        fun onItemSelected(skinColorType: SkinColorType)
    }

}
