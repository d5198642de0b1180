/*
 * Screen where the user sees the handset's connection state and switches it between device mode
 * and AP mode, built on NetworkConnectionActivity and using DeviceConfiguration for the changes.
 * setupLayout redraws the controls from SharedData, SharedPref and WifiStatus. It reruns on init,
 * on resume, on network changes and after each mode outcome, so the radios settle back on the
 * stored mode once a switch finishes. Going to AP mode is asynchronous: a loading dialog is shown,
 * and the DeviceConfiguration callbacks below close it. Going back to device mode is a synchronous
 * call handled inside the click.
 */
package com.dratavo.code.device.setup

import android.content.Intent
import android.graphics.BitmapFactory
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import com.dratavo.code.R
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.network.WifiStatus
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import timber.log.Timber

class DeviceConnectionActivity : NetworkConnectionActivity(), DeviceConfiguration.DeviceConfigurationCallback {
    init {
        isAnalysisActivity = true
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.device_connection_activity
    }

    override fun onInit() {
        super.onInit()

        findViewById<TextView>(R.id.txtTitle).text = getString(R.string.device_connection)
        findViewById<ImageView>(R.id.imgHome).visibility = View.GONE
        setupLayout()
        setupButtonListeners()
    }

    /**
     * Redraws because the AP radio, the device icon and the mobile-data box all depend on the
     * current Wi-Fi and data state.
     */
    override fun onNetworkStateChanged() {
        Timber.d(" ")
        setupLayout()
    }

    /**
     * Reads but never writes SharedData or SharedPref, so the callers above can rerun it at any
     * time.
     */
    private fun setupLayout() {
        Timber.d(" ")
        findViewById<RadioButton>(R.id.btnDeviceMode).isChecked = !SharedData.device.apMode
        findViewById<RadioButton>(R.id.btnApMode).isChecked = SharedData.device.apMode
        // AP mode can be chosen only while the phone is on the device's SSID with both a router
        // SSID and a password saved; once in AP mode, the radio stays enabled. For example, with
        // apMode false, the phone on the device SSID, and the SSID saved but the password empty,
        // the radio is disabled.
        findViewById<RadioButton>(R.id.btnApMode).isEnabled = (WifiStatus.isSsidConnected(SharedData.device.ssid)
                && SharedPref.routerWifiSsid.isNotEmpty()
                && SharedPref.routerWifiPassword.isNotEmpty()) || SharedData.device.apMode

        findViewById<TextView>(R.id.txtDeviceSsid).text = SharedData.device.ssid
        findViewById<ImageView>(R.id.imgConnectedDevice).setImageBitmap(
                BitmapFactory.decodeResource(resources, WifiIcon.CNDP_DEVICE_MODE.getIcon(WifiStatus.isSsidConnected(SharedData.device.ssid))))
        findViewById<TextView>(R.id.txtApSsid).text = SharedPref.routerWifiSsid
        // Outside AP mode, the access point always shows the disconnected drawable. In AP mode,
        // the icon follows isConnected().
        findViewById<ImageView>(R.id.imgAccessPoint).setImageBitmap(
                BitmapFactory.decodeResource(resources, when(SharedData.device.apMode) {
                    true -> WifiIcon.CNDP_AP_MODE.getIcon(isConnected())
                    false -> R.drawable.wifi_disconnected
                }))

        // Tapping the access point, which opens accessPointDialog, works only outside AP mode and
        // with mobile data off.
        findViewById<ImageView>(R.id.imgAccessPoint).isEnabled = !SharedData.device.apMode && !WifiStatus.isMobileDataEnabled()
        findViewById<TextView>(R.id.txtApNotice).visibility = when(SharedData.device.apMode) {
            true -> View.VISIBLE
            false -> View.GONE
        }
        
        // The listener set below on an earlier pass is taken off first, so showing the state does
        // not act as a tap.
        findViewById<CheckBox>(R.id.chkMobileData).setOnCheckedChangeListener(null)
        findViewById<CheckBox>(R.id.chkMobileData).isChecked = WifiStatus.isMobileDataEnabled()
        findViewById<LinearLayout>(R.id.layoutMobileData).visibility = when(SharedData.device.apMode) {
            true -> View.GONE
            else -> View.VISIBLE
        }

        // Checking the box only opens the system wireless settings, and unchecking does nothing
        // here. The box's state is taken from WifiStatus again on the next setupLayout pass.
        findViewById<CheckBox>(R.id.chkMobileData).setOnCheckedChangeListener { _, checked ->
            if (checked) {
                startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
            }
        }
    }

    /**
     * Acts only when the tap asks for the mode the device is not in; a tap on the mode already
     * stored does nothing.
     */
    fun onRadioButtonClicked(view: View) {
        Timber.d(" ")
        if (view is RadioButton) {
            val checked = view.isChecked
            when (view.id) {
                com.dratavo.home.myskin.dermconcept.R.id.btnDeviceMode -> {
                    if (checked && SharedData.device.apMode) {
                        // Without a saved router SSID, or if changeDeviceMode returns false,
                        // nothing is saved. The redraw below then puts the radio back on AP mode.
                        if (SharedPref.routerWifiSsid.isNotEmpty()) {
                            if (DeviceConfiguration.changeDeviceMode()) {
                                Toast.makeText(this,
                                    getString(R.string.success),
                                    Toast.LENGTH_SHORT)
                                    .show()

                                // After a successful switch, the mode is saved as not AP and the
                                // CNDP Wi-Fi is required again. The reconnect waits for the
                                // hard-reset dialog's action.
                                saveCndpWifiApMode(false)

                                setMustUseCndpWifi()

                                val message = getString(R.string.hard_reset_cndp_device)
                                showMessageDialog(message) { connectToNetwork() }
                            }
                        }

                        setupLayout()
                    }
                }
                com.dratavo.home.myskin.dermconcept.R.id.btnApMode -> {
                    if (checked && !SharedData.device.apMode) {
                        // The layout is not redrawn here, so the radio stays as tapped until one
                        // of the AP-mode callbacks redraws it and closes the dialog.
                        // DeviceConfiguration can call the error callback before
                        // setupHandsetApMode returns, for example with DEVICE_NOT_ACTIVATED, so
                        // the dialog may close within this call.
                        showLoadingDialog()

                        DeviceConfiguration.setupHandsetApMode(this)

                        Timber.d("Waiting for AP Mode switch to complete at onSetupHandsetApModeSuccess().")
                    }
                }
            }
        }
    }

    private fun setupButtonListeners() {
        Timber.d(" ")

        findViewById<ImageView>(R.id.imgConnectedDevice).setOnClickListener {
            connectToNetwork()
        }

        findViewById<ImageView>(R.id.imgAccessPoint).setOnClickListener {
            showDialog(accessPointDialog)
        }
    }

    override fun onResume() {
        Timber.d(" ")
        super.onResume()
        setupLayout()
    }

    /**
     * Only setupHandsetApMode is started from this screen, so these device-mode results have
     * nothing to handle here.
     */
    override fun onSetupHandsetSuccess() {
    }

    override fun onSetupHandsetError(errorCode: Int) {
    }
    
    override fun onSetupHandsetApModeSuccess() {
        Timber.d(" ")
        Toast.makeText(this,
            "${getString(R.string.successfully_connected)}\nSSID=${SharedPref.routerWifiSsid}\n",
            Toast.LENGTH_SHORT).show()

        // saveCndpWifiApMode(true) runs before setupLayout, which draws from
        // SharedData.device.apMode. The reconnect starts only after the loading dialog is hidden.
        saveCndpWifiApMode(true)

        setupLayout()

        hideLoadingDialog()

        connectToNetwork()
    }

    override fun onSetupHandsetApModeError(errorCode: Int) {
        // The toast carries either a local code from DeviceConfiguration or an SDK code, along
        // with the router SSID that was tried.
        Timber.d("errorCode=$errorCode")
        Toast.makeText(this,
            "${getString(R.string.failed_to_connect)}\nerrorCode=$errorCode\nSSID=${SharedPref.routerWifiSsid}\n",
            Toast.LENGTH_SHORT).show()

        // The radios go back to the stored mode, and the loading dialog shown for the switch goes.
        setupLayout()
        hideLoadingDialog()
    }
}
