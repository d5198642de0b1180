/*
 * Implements the dialog's send callback by only logging the first-analysis flag and message at
 * debug level.
 */
package com.dratavo.code.analysisresult

import com.dratavo.code.dialog.NotifyDoctorDialog
import timber.log.Timber

class NotifyDoctorListener : NotifyDoctorDialog.Listener {

    override fun onSend(isFirstAnalysis: Boolean, message: String) {
        Timber.d("NotifyDoctorDialog = $isFirstAnalysis\n Message = $message")
    }
}
