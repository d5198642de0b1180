package com.dratavo.code.cndpanalysis

import android.os.AsyncTask
import com.dratavo.code.utils.SharedData
import timber.log.Timber
import java.io.File

/**
 * Takes over once the handset has saved a snapshot: path is the .cpg it wrote, next to the .jpg
 * of the same name. When both are on disk, the capture is shown, sent to the cloud in AP mode (in
 * device mode the whole batch is sent after the last step) and the next capture step begins.
 * Either way a new snapshot may be taken again.
 */
@Suppress("DEPRECATION")
class PathSnapshotTask(private val path: String, private val activity: CameraActivity) :
    AsyncTask<Void, Void, Boolean>() {

    override fun doInBackground(vararg params: Void?): Boolean {
        val cpgFile = File(path)
        val jpgFile = File(cpgFile.parentFile, cpgFile.nameWithoutExtension + ".jpg")
        val result = cpgFile.length() > 0 && jpgFile.length() > 0
        Timber.d("cpg=$cpgFile, jpg=$jpgFile, return=$result")
        return result
    }

    override fun onPostExecute(snapshotSaved: Boolean) {
        activity.isSnapshotInProgress = false
        if (!snapshotSaved || activity.isFinishing) {
            return
        }
        activity.displayImage()
        if (SharedData.isCndpApMode()) {
            activity.requestCndpAnalysis(activity.currentDiagnosisType)
        }
        activity.prepareNextCaptureStep()
    }
}
