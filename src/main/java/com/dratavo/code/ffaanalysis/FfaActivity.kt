/*
 * Shows the full facial analysis intro screen. The start button saves whether to show the
 * guideline again, opens CameraActivity and closes this screen.
 */
package com.dratavo.code.ffaanalysis

import android.content.Intent

import com.dratavo.code.R
import com.dratavo.code.extensions.setSafeOnClickListener
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.SharedPref
import kotlinx.android.synthetic.main.ffa_activity.*

class FfaActivity : NetworkConnectionActivity() {

    init {
        // Runs at construction, before the base class calls onInit.
        isAnalysisActivity = true
    }

    override fun onInit() {
        super.onInit()
        txtTitle.text = resources.getString(R.string.full_facial_analysis)
        btnStartAnalysis.setSafeOnClickListener {
            // Disabling the button blocks further taps before finish takes effect.
            btnStartAnalysis.isEnabled = false
            // The guideline keeps showing unless the hide box is checked.
            SharedPref.showFfaGuideline = !chkHideInFuture.isChecked
            startActivity(Intent(this, CameraActivity::class.java))
            // Finishing removes this screen, so going back from the camera skips it.
            finish()
        }
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.ffa_activity
    }


}
