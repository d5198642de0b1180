package com.dratavo.code.models

/**
 * Health band of a score 0..100. Progress bars grow with better health, radar charts with the
 * need for care.
 */
interface SkinHealth {
    val stringId: Int
    val isCareNeeded: Boolean
    val colorId: Int
    val circleStrokeId: Int

    fun getProgressBarValue(value: Int): Int

    fun getRadarChartValue(value: Int): Int

    fun getLowToLowMappedValue(value: Int): Int {
        return value
    }

    fun getLowToHighMappedValue(value: Int): Int {
        return 100 - value
    }

    // The middle of the scale is the best value, so both ends map high.
    fun getMidToLowMappedValue(value: Int): Int {
        return Math.abs(value - 50) * 2
    }

    fun getLowToLowMappedRadarValue(value: Int): Int {
        return value
    }
}
