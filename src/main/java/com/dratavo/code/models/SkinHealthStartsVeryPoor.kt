/*
 * Grades a 0 to 100 skin health reading where high values are best, the reverse of
 * SkinHealthStartsExcellent. It reuses the same label, color and drawable for each grade. Unlike
 * that enum, it uses low-to-low mapping for the progress bar and low-to-high mapping for the radar
 * chart.
 */
package com.dratavo.code.models

import com.dratavo.code.R

enum class SkinHealthStartsVeryPoor(override val stringId: Int,
                                     override val isCareNeeded: Boolean,
                                     override val colorId: Int,
                                     override val circleStrokeId: Int): SkinHealth {
    VERY_POOR(R.string.skin_health_5, true, R.color.RED, R.drawable.button_circle_red_stroke),
    POOR(R.string.skin_health_4, true, R.color.ORANGE, R.drawable.button_circle_orange_stroke),
    /**
     * As in the other grading, MODERATE is orange but is not flagged as needing care.
     */
    MODERATE(R.string.skin_health_3, false, R.color.ORANGE, R.drawable.button_circle_orange_stroke),
    GOOD(R.string.skin_health_2, false, R.color.colorPrimary, R.drawable.button_circle_green_stroke),
    EXCELLENT(R.string.skin_health_1, false, R.color.colorPrimary, R.drawable.button_circle_green_stroke);

    override fun getProgressBarValue(value: Int): Int
    {
        return getLowToLowMappedValue(value)
    }

    override fun getRadarChartValue(value: Int): Int
    {
        return getLowToHighMappedValue(value)
    }

    /**
     * For example, 85 falls in 81..100 and gives EXCELLENT. Values outside 0..100 throw.
     */
    companion object {
        // use this to map value to enum
        fun fromInt(n: Int): SkinHealthStartsVeryPoor = when(n) {
            in 0..20    -> VERY_POOR
            in 21..30   -> POOR
            in 31..50   -> MODERATE
            in 51..80   -> GOOD
            in 81..100  -> EXCELLENT
            else        -> throw RuntimeException("Invalid value=$n")
        }
    }
}
