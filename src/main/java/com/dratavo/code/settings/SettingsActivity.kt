/*
 * Shows the settings menu and routes each button to another screen, an external web page or a
 * dialog, usually closing this screen afterwards. Login state and device selection come from
 * SharedPref, so the device setup button can lead to a login message, a no-device dialog or
 * DeviceSetupActivity. One SharedPref flag both hides the guideline button and is set by clicking
 * it.
 */
package com.dratavo.code.settings

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dratavo.code.R
import com.dratavo.code.customer.UserLoginActivity
import com.dratavo.code.customer.UserProfileActivity
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.customui.QrScannerActivity
import com.dratavo.code.device.setup.DeviceSetupActivity
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.settings.professionaldevices.ProfessionalDevicesActivity
import com.dratavo.code.utils.SharedPref

class SettingsActivity : BaseActivity() {

    override fun onGetContentViewResource(): Int {
        return R.layout.settings_activity
    }

    override fun onInit() {
        val txtTitle = findViewById<TextView>(R.id.txtTitle)
        txtTitle.text = resources.getString(R.string.settings)

        setOnClickListeners()

        val btnShowFfaGuideline = findViewById<Button>(R.id.btnShowFfaGuideline)
        // The visibility is inverted against the flag: the button stays visible while
        // showFfaGuideline is false. Its click handler sets the flag to true, so once used, the
        // button is hidden the next time this screen is initialised.
        btnShowFfaGuideline.visibility = if (SharedPref.showFfaGuideline) View.GONE else View.VISIBLE
    }

    private fun setOnClickListeners() {
        findViewById<Button>(R.id.btnDeviceSetup).setOnClickListener {
            // Device setup is gated twice: login comes first, then a device selection, and only
            // when both hold does DeviceSetupActivity open.
            if (!SharedPref.isCustomerLoggedIn) {
                val loginMessage = getString(R.string.login_to_activate)
                // Dismissing the message closes this screen as well, rather than returning to the
                // menu.
                showMessageDialog(loginMessage,
                    onClickListener = {
                        finish()
                    })

            } else {
                if (SharedPref.hasDeviceSelection()) {
                    val intentSetup = Intent(this@SettingsActivity, DeviceSetupActivity::class.java)
                    startActivity(intentSetup)
                    finish()
                } else {
                    showNoDeviceFoundDialog()
                }
            }
        }

        findViewById<Button>(R.id.btnLanguage).setOnClickListener {
            startActivity(Intent(this@SettingsActivity, LanguageActivity::class.java))
            finish()
        }

        // The same button opens the profile for a logged-in customer and the login screen
        // otherwise; both branches share the finish() below.
        findViewById<Button>(R.id.btnUserProfile).setOnClickListener {
            if (SharedPref.isCustomerLoggedIn) {
                startActivity(Intent(this@SettingsActivity, UserProfileActivity::class.java))
            } else {
                startActivity(Intent(this@SettingsActivity, UserLoginActivity::class.java))
            }
            finish()
        }

        findViewById<Button>(R.id.btnProfessionalDevices).setOnClickListener {
            startActivity(Intent(this@SettingsActivity, ProfessionalDevicesActivity::class.java))
            finish()
        }

        findViewById<Button>(R.id.btnUpgrade).setOnClickListener {
            // The contact page opens in whichever app handles ACTION_VIEW for this URL, and this
            // screen is then closed.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/contact-us"))
            startActivity(intent)
            finish()
        }

        findViewById<Button>(R.id.btnShowFfaGuideline).setOnClickListener {
            SharedPref.showFfaGuideline = true
            finish()
        }
    }

    /**
     * Both dialog choices end this screen: the first button opens the QR scanner and then
     * finishes, while the second button only finishes. MessageDialog receives the message before
     * the title.
     */
    private fun showNoDeviceFoundDialog() {
        val title = getString(R.string.device_setup)
        val message = getString(R.string.no_device_found)
        val positiveText = getString(R.string.input_device)
        val negativeText = getString(R.string.cancel)
        val positiveListener = View.OnClickListener {
            startActivity(Intent(this@SettingsActivity, QrScannerActivity::class.java))
            finish()
        }
        val negativeListener = View.OnClickListener {
            finish()
        }
        MessageDialog(
            this,
            message,
            title,
            firstButtonText = positiveText,
            secondButtonText = negativeText,
            firstButtonOnClickListener = positiveListener,
            secondButtonOnClickListener = negativeListener
        ).show()
    }

}
