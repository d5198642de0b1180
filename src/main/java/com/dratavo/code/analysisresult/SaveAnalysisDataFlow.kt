/*
 * Saves the current analysis according to the app mode. CMA and CNDP each build a header from the
 * token and cloudBatchId and a body holding that mode's analysis id. Each then observes the view
 * model's save call, showing the loading dialog while loading and hiding it on success or error.
 * FREE mode delegates to saveFFAAnalysis, and any other mode does nothing.
 */
package com.dratavo.code.analysisresult

import androidx.lifecycle.Observer
import com.dratavo.code.models.AppMode
import com.dratavo.code.models.Resource
import com.dratavo.code.models.Status
import com.dratavo.code.utils.SharedData

internal suspend fun ResultActivity.saveAnalysisDataFlow(token: String) {

    when (SharedData.getAppMode()) {
        AppMode.CMA -> {
            setParameterHeader(token, cloudBatchId)
            // A fresh map replaces any earlier body, so analysis_id is its only entry.
            paramBody = HashMap()
            paramBody["analysis_id"] = analysisDataIdCMA

            // The observer is tied to the activity's lifecycle, and only the resource status is
            // used here; a null resource is ignored.
            resultViewModel.saveCMASkinAnalysisData(paramHeader, paramBody).observe(this, Observer<Resource> { resource ->
                if (resource != null) {
                    // Show or hide the loading dialog by request status.
                    when (resource.status) {
                        Status.SUCCESS -> {
                            hideLoadingDialog()
                        }
                        Status.ERROR -> {
                            hideLoadingDialog()
                        }
                        Status.LOADING -> {
                            showLoadingDialog(true)
                        }
                        else -> {
                        }
                    }
                }
            })
        }
        AppMode.CNDP -> {
            setParameterHeader(token, cloudBatchId)
            paramBody = HashMap()
            paramBody["analysis_id"] = analysisDataIdCNDP

            // Same status handling as the CMA branch, but for the CNDP save call.
            resultViewModel.saveCNDPSkinAnalysisData(paramHeader, paramBody).observe(this, Observer<Resource> { resource ->
                if (resource != null) {
                    // Show or hide the loading dialog by request status.
                    when (resource.status) {
                        Status.SUCCESS -> {
                            hideLoadingDialog()
                        }
                        Status.ERROR -> {
                            hideLoadingDialog()
                        }
                        Status.LOADING -> {
                            showLoadingDialog(true)
                        }
                        else -> {
                        }
                    }
                }
            })
        }
        AppMode.FREE -> {
            saveFFAAnalysis()
        }
        else -> {
        }
    }
}
