/*
 * Grades a 0 to 100 skin health reading where low values are best, from EXCELLENT at 0 to 20 down
 * to VERY_POOR at 81 to 100. Each grade holds a label, a care-needed flag, a color and a stroke
 * drawable. The progress bar value and the radar chart value come from different mapping helpers.
 */
package com.dratavo.code.models

import com.dratavo.code.R

enum class SkinHealthStartsExcellent(override val stringId: Int,
                                     override val isCareNeeded: Boolean,
                                     override val colorId: Int,
                                     override val circleStrokeId: Int): SkinHealth {
    EXCELLENT(R.string.skin_health_1, false, R.color.colorPrimary, R.drawable.button_circle_green_stroke),
    GOOD(R.string.skin_health_2, false, R.color.colorPrimary, R.drawable.button_circle_green_stroke),
    /**
     * MODERATE is shown in orange but does not count as needing care. Only POOR and VERY_POOR are
     * flagged.
     */
    MODERATE(R.string.skin_health_3, false, R.color.ORANGE, R.drawable.button_circle_orange_stroke),
    POOR(R.string.skin_health_4, true, R.color.ORANGE, R.drawable.button_circle_orange_stroke),
    VERY_POOR(R.string.skin_health_5, true, R.color.RED, R.drawable.button_circle_red_stroke);

    override fun getProgressBarValue(value: Int): Int
    {
        return getLowToHighMappedValue(value)
    }

    override fun getRadarChartValue(value: Int): Int
    {
        return getLowToLowMappedRadarValue(value)
    }

    /**
     * For example, 55 falls in 51..80 and gives POOR. Values outside 0..100 throw.
     */
    companion object {
        // use this to map value to enum
        fun fromInt(n: Int): SkinHealthStartsExcellent = when(n) {
            in 0..20    -> EXCELLENT
            in 21..30   -> GOOD
            in 31..50   -> MODERATE
            in 51..80   -> POOR
            in 81..100  -> VERY_POOR
            else        -> throw RuntimeException("Invalid value=$n")
        }
    }
}
