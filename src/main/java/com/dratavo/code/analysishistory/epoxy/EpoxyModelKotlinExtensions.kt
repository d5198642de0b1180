/*
 * Creates an AnalysisHistoryModel_, applies the caller's setter block, and adds the model to this
 * controller.
 */
package com.dratavo.code.analysishistory.epoxy

import com.airbnb.epoxy.EpoxyController

inline fun EpoxyController.analysisHistory(modelInitializer: AnalysisHistoryModelBuilder.() -> Unit) {
    AnalysisHistoryModel_()
            .apply(modelInitializer)
            .addTo(this)
}
