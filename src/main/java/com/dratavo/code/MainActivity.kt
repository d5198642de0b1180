package com.dratavo.code

import android.content.Intent
import android.widget.Button
import com.dratavo.code.analysishistory.AnalysisHistoryActivity
import com.dratavo.code.ffaanalysis.FfaActivity
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.settings.SettingsActivity
import com.dratavo.code.utils.SharedPref

/**
 * Home screen: starts an analysis, the analysis history or the settings. Every analysis begins
 * with the full-face captures (after the guideline while it is shown); the questionnaire then
 * continues with CMA or CNDP according to the selected device.
 */
class MainActivity : NetworkConnectionActivity() {

    init {
        isMainActivity = true
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.main_activity
    }

    override fun onInit() {
        super.onInit()

        findViewById<Button>(R.id.btnStartAnalysis).setOnClickListener {
            if (SharedPref.showFfaGuideline) {
                startActivity(Intent(this, FfaActivity::class.java))
            } else {
                startActivity(Intent(this, com.dratavo.code.ffaanalysis.CameraActivity::class.java))
            }
        }
        findViewById<Button>(R.id.btnAnalysisHistory).setOnClickListener {
            startActivity(Intent(this, AnalysisHistoryActivity::class.java))
        }
        findViewById<Button>(R.id.btnSettings).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
    }
}
