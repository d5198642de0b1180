/*
 * Shows a picker of seven ethnicity buttons and reports the tapped one, as an EthnicityType, to
 * the Listener given at construction. Both a choice and Cancel dismiss the dialog first and then
 * call the listener, so the caller gets exactly one callback per close by button. BaseDialog
 * receives the layout through getLayoutId.
 */
package com.dratavo.code.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.dratavo.code.R
import com.dratavo.code.models.EthnicityType

class EthnicityDialog(context: Context, private val listener: Listener): BaseDialog(context) {
    private val layoutId: Int = R.layout.ethnicity_dialog

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dismiss()
            listener.onCancel()
        }
        // One handler serves all seven buttons and picks the value by view id, so adding a button
        // needs both a branch here and a setOnClickListener below; NONE is returned only if the
        // handler is attached to a view with an unmapped id.
        val onEthnicityClick: (View) -> Unit = {
            val selectedItem = when (it.id) {
                R.id.btnSEAsian -> EthnicityType.SE_ASIAN
                R.id.btnAsianEast -> EthnicityType.ASIAN_EAST
                R.id.btnCaucasian -> EthnicityType.CAUCASIAN
                R.id.btnDarkSkins -> EthnicityType.DARK_SKIN
                R.id.btnHispanic -> EthnicityType.HISPANIC
                R.id.btnMiddleEast -> EthnicityType.MIDDLE_EAST
                R.id.btnSouthAsian -> EthnicityType.SOUTH_ASIAN
                else -> EthnicityType.NONE
            }
            dismiss()
            listener.onItemSelected(selectedItem)
        }
        findViewById<Button>(R.id.btnSEAsian).setOnClickListener(onEthnicityClick)
        findViewById<Button>(R.id.btnAsianEast).setOnClickListener(onEthnicityClick)
        findViewById<Button>(R.id.btnCaucasian).setOnClickListener(onEthnicityClick)
        findViewById<Button>(R.id.btnDarkSkins).setOnClickListener(onEthnicityClick)
        findViewById<Button>(R.id.btnHispanic).setOnClickListener(onEthnicityClick)
        findViewById<Button>(R.id.btnMiddleEast).setOnClickListener(onEthnicityClick)
        findViewById<Button>(R.id.btnSouthAsian).setOnClickListener(onEthnicityClick)
    }

    /**
     * Callbacks run after the dialog is dismissed, so a receiver can open another dialog without
     * this one still showing.
     */
    interface Listener {
        fun onItemSelected(selectedItem: EthnicityType)
        fun onCancel()
    }
}
