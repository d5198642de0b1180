package com.dratavo.code.customui

import android.widget.TextView
import com.dratavo.code.R

/**
 * Shows the privacy policy text that the profile form asks the user to agree to.
 */
class PrivacyPolicyActivity : BaseActivity() {

    override fun onGetContentViewResource(): Int {
        return R.layout.privacy_policy_activity
    }

    override fun onInit() {
        findViewById<TextView>(R.id.txtTitle).text = getString(R.string.ui_privacy_policy)
    }
}
