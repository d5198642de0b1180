/*
 * Dialog for entering the router Wi-Fi SSID and password. When it opens, the fields are filled
 * from SharedPref, or with the SSID of the current router network when nothing is stored. Save
 * requires both fields, writes them to SharedPref, closes the dialog and then passes the click to
 * the caller's listener. Cancel only closes the dialog.
 */
package com.dratavo.code.network

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.dratavo.code.R
import com.dratavo.code.dialog.BaseDialog
import com.dratavo.code.utils.SharedPref
import timber.log.Timber

class AccessPointDialog(context: Context, private val saveButtonOnClickListener : View.OnClickListener): BaseDialog(context) {

    override fun getLayoutId(): Int = R.layout.access_point_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("")
        super.onCreate(savedInstanceState)

        setupLayout()
    }

    private fun setupLayout() {
        setSsidAndPassword()

        findViewById<Button>(R.id.btnSave).setOnClickListener {
            // Both fields must be non-empty. If either is empty, a toast is shown and nothing is
            // saved or dismissed.
            if (findViewById<EditText>(R.id.txtSsid).text.isEmpty() || findViewById<EditText>(R.id.txtPassword).text.isEmpty()) {
                Toast.makeText(context, R.string.fields_cant_be_empty_msg, Toast.LENGTH_LONG).show()
            } else {
                SharedPref.routerWifiSsid = findViewById<EditText>(R.id.txtSsid).text.toString()
                SharedPref.routerWifiPassword = findViewById<EditText>(R.id.txtPassword).text.toString()

                // The dialog is dismissed before the listener runs, and the new values are already
                // in SharedPref by then. The listener receives the Save button as its view.
                dismiss()
                saveButtonOnClickListener.onClick(it)
            }
        }

        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }
    }

    private fun setSsidAndPassword() {
        var ssid = ""
        var password = ""

        // A stored SSID takes priority and brings its stored password with it. The fallback fills
        // only the SSID and leaves the password blank.
        if (SharedPref.routerWifiSsid.isNotEmpty()) {
            ssid = SharedPref.routerWifiSsid
            password = SharedPref.routerWifiPassword
        } else {
            if (WifiStatus.isConnectedToRouterWifi()) {
                ssid = WifiStatus.getCurrentWifiSsid()
            }
        }

        findViewById<EditText>(R.id.txtSsid).setText(ssid)
        findViewById<EditText>(R.id.txtPassword).setText(password)
    }
}
