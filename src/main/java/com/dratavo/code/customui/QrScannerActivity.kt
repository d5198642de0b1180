/*
 * Matches the typed code against DeviceType.QR_CODE_PATTERN and branches on its id type. A BTID
 * code is registered at once as a CMA device. Any other code needs a valid CNDP optic number; it
 * is held in pendingDevice and registered only when DeviceConfiguration reports success through
 * the callback. Registering stores the device through DeviceViewModel, opens DeviceSetupActivity
 * and finishes this screen.
 */
package com.dratavo.code.customui

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.dratavo.code.R
import com.dratavo.code.database.tables.DeviceTable
import com.dratavo.code.device.manager.DeviceViewModel
import com.dratavo.code.device.setup.DeviceConfiguration
import com.dratavo.code.device.setup.DeviceSetupActivity
import com.dratavo.code.models.DeviceType

/**
 * Registers a device from the text of its QR code ("SN:..,ON:..,BTID:.." or "SN:..,ON:..,SSID:..")
 * or from a typed optic number. A CNDP handset is set up through DeviceConfiguration first
 * (calibration files); the device is then saved, selected and shown on the setup screen.
 */
class QrScannerActivity : BaseActivity(), DeviceConfiguration.DeviceConfigurationCallback {
    private lateinit var viewModel: DeviceViewModel
    /**
     * Holds the CNDP device between the start of handset setup and its success callback; it stays
     * null for BTID codes and for codes rejected before setup.
     */
    private var pendingDevice: DeviceTable? = null

    override fun onGetContentViewResource(): Int {
        return R.layout.qr_scanner_activity
    }

    override fun onInit() {
        findViewById<TextView>(R.id.txtTitle).text = getString(R.string.input_device)
        viewModel = ViewModelProviders.of(this).get(DeviceViewModel::class.java)

        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            onCodeEntered(findViewById<EditText>(R.id.txtOpticNumber).text.toString().trim())
        }
    }

    private fun onCodeEntered(code: String) {
        // Without a full match every group falls back to empty and the whole typed text becomes
        // the optic number, so a bare optic number is also accepted.
        val match = Regex(DeviceType.QR_CODE_PATTERN).matchEntire(code)
        val serialNumber = match?.groupValues?.get(1) ?: ""
        // The SDK stores the calibration files under the upper-case optic number.
        val opticNumber = (match?.groupValues?.get(2) ?: code).uppercase()
        val idType = match?.groupValues?.get(3) ?: ""
        val idValue = match?.groupValues?.get(4) ?: ""

        // A Bluetooth id marks a CMA device; its serial number doubles as the device id, and no
        // handset setup runs.
        if (idType == "BTID") {
            registerDevice(DeviceTable(0L).apply {
                deviceType = DeviceType.CMA
                deviceId = serialNumber
                this.serialNumber = serialNumber
                this.opticNumber = opticNumber
                bleId = idValue
            })
            return
        }

        // Codes that matched with SSID and codes that did not match at all both reach this check.
        if (opticNumber.isEmpty() || !DeviceType.isValidCndpOpticNumber(opticNumber)) {
            Toast.makeText(this, R.string.ui_invalid_optic_number, Toast.LENGTH_LONG).show()
            return
        }
        pendingDevice = DeviceTable(0L).apply {
            // The type comes from the serial number when the code carried one, otherwise from the
            // optic number alone.
            deviceType = if (serialNumber.isEmpty()) DeviceType.fromCndpOpticNumber(opticNumber)
            else DeviceType.fromCndpSerialNumber(serialNumber)
            deviceId = opticNumber
            this.serialNumber = serialNumber
            this.opticNumber = opticNumber
            ssid = idValue
        }
        showLoadingDialog()
        DeviceConfiguration.setupHandset(this, opticNumber)
    }

    private fun registerDevice(device: DeviceTable) {
        viewModel.registerDevice(device)
        startActivity(Intent(this, DeviceSetupActivity::class.java))
        finish()
    }

    override fun onSetupHandsetSuccess() {
        // The setup callbacks are posted to the main thread before they touch the dialog or start
        // an activity.
        runOnUiThread {
            hideLoadingDialog()
            pendingDevice?.let { registerDevice(it) }
        }
    }

    override fun onSetupHandsetError(errorCode: Int) {
        runOnUiThread {
            hideLoadingDialog()
            showErrorCodeDialog(errorCode)
        }
    }

    override fun onSetupHandsetApModeSuccess() {
    }

    override fun onSetupHandsetApModeError(errorCode: Int) {
    }
}
