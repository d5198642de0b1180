/*
 * Shows the selected device's type, picture and identifiers for the stored app mode, and lets the
 * user open the connection screen or remove the device. onInit sets the title, gets the
 * DeviceViewModel, wires the buttons, then fills the layout from SharedData. Removing runs in a
 * fixed order: clear the device (plus the handset system file in CNDP mode), call
 * connectToNetwork, then show a success dialog whose dismissal closes the activity.
 */
package com.dratavo.code.device.setup

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.dratavo.code.R
import com.dratavo.code.device.manager.DeviceViewModel
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.models.AppMode
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.SharedData
import com.dratavo.ti.sdk.android.JHandsetConfiguration

import kotlinx.android.synthetic.main.device_setup_activity.*

import timber.log.Timber

class DeviceSetupActivity: NetworkConnectionActivity() {
    private lateinit var viewModel: DeviceViewModel

    init {
        isAnalysisActivity = true
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.device_setup_activity
    }

    override fun onInit() {
        super.onInit()
        txtTitle.text = getString(R.string.device_setup)
        // Assigned before the buttons are wired, because the remove handler reaches
        // disconnectDevice, which reads this lateinit field and would throw if it were unset.
        viewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)

        setupButtonListeners()
        setupLayoutData()
    }

    override fun onNetworkStateChanged() {
        setMustUseCndpWifi()
    }

    //--------------------------------------------------------------------------------------
    //region Click listeners

    private fun setupButtonListeners() {
        btnDeviceConnection.setOnClickListener {
            startActivity(Intent(this, DeviceConnectionActivity::class.java))
        }

        btnRemoveDevice.setOnClickListener {
            // The activity does not finish here but only when the success dialog is dismissed, so
            // the disconnect and network steps run while it is still open.
            disconnectDevice()
            connectToNetwork()
            showDisconnectionSuccessDialog()
        }
    }

    //endregion Click listeners --------------------------------------------------------------------
    //region Other methods

    private fun setupLayoutData() {
        Timber.d("current appMode=${SharedData.getAppMode()}")
        when (SharedData.getAppMode()) {
            AppMode.CMA -> {
                txtDeviceType.text = resources.getString(R.string.dermopico)
                imgDevice.setImageResource(R.drawable.dermopico_device)

                // Inflated with no parent, so the root's layout params from the XML are not
                // applied and the view gets default params when addView attaches it.
                val viewCma = LayoutInflater.from(this).inflate(R.layout.device_setup_cma_layout, null)
                val txtSerialNumber = viewCma.findViewById<TextView>(R.id.txtSerialNumber)
                val txtBleId = viewCma.findViewById<TextView>(R.id.txtBleId)

                txtSerialNumber.text = SharedData.device.deviceId
                txtBleId.text = SharedData.device.bleId

                // Clearing first means a second call replaces the details block instead of
                // stacking another one under it.
                layoutDeviceDetails.removeAllViews()
                layoutDeviceDetails.addView(viewCma)
            }
            AppMode.CNDP -> {
                txtDeviceType.text = resources.getString(R.string.dermosmart)
                imgDevice.setImageResource(R.drawable.dermosmart_device)
                // Only CNDP mode shows the connection button; other modes keep whatever visibility
                // the layout gives it.
                btnDeviceConnection.visibility = View.VISIBLE

                val viewCndp = LayoutInflater.from(this).inflate(R.layout.device_setup_cndp_layout, null)
                val txtOpticNumber = viewCndp.findViewById<TextView>(R.id.txtOpticNumber)
                val txtSerialNumber = viewCndp.findViewById<TextView>(R.id.txtSerialNumber)

                txtOpticNumber.text = SharedData.device.deviceId
                txtSerialNumber.text = SharedData.device.serialNumber

                layoutDeviceDetails.removeAllViews()
                layoutDeviceDetails.addView(viewCndp)

                // When CNDP is already connected, the connection screen opens at once on top of
                // this one, so the user lands there straight from setup.
                if (isConnected()) {
                    startActivity(Intent(this, DeviceConnectionActivity::class.java))
                }
            }
            else -> {}
        }
    }

    private fun disconnectDevice() {
        // The system file is cleared only in CNDP mode and only if it exists, while the selection
        // is cleared in every mode.
        if (SharedData.getAppMode().isCndp) {
            val handsetConfig = JHandsetConfiguration.getInstance()
            handsetConfig.setContext(this)
            if (handsetConfig.isExistSystemFile(SharedData.device.opticNumber)) {
                handsetConfig.clearSystemFile(SharedData.device.opticNumber)
            }
        }
        viewModel.clearDeviceSelection()
    }

    private fun showDisconnectionSuccessDialog() {
        val dialog = LottieDialog(this, getString(R.string.successfully_disconnected), true)
        // A dismiss listener fires on every kind of dismissal, including back or outside-touch
        // cancel, so any way of closing the dialog also finishes the activity.
        dialog.setOnDismissListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    //endregion Other methods ----------------------------------------------------------------------
}
