package com.dratavo.code.analysisresult.radarchart

import android.content.Context
import android.util.AttributeSet

/**
 * Spider graph of the six CNDP scores, axes clockwise from the top in setLevel's order.
 */
class CndpRadarChartView(context: Context, attrs: AttributeSet?) : RadarChartView(context, attrs) {

    fun setLevel(length: Int, thickLine: Int, sensitivity: Int, darkCircle: Int, spot: Int, wrinkle: Int, pore: Int, impurity: Int) {
        setLevelValues(length, thickLine, sensitivity, darkCircle, spot, wrinkle, pore, impurity)
    }
}
