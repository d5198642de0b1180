/*
 * Sorts a 0 to 100 sebum reading into five bands, from very dry to very oily. Each band carries a
 * label string, a care-needed flag, a color and a circle stroke drawable. fromInt picks the band,
 * and the two value methods pass the raw reading to shared mapping helpers.
 */
package com.dratavo.code.models

import com.dratavo.code.R

enum class SkinHealthForSebum(override val stringId: Int,
                              override val isCareNeeded: Boolean,
                              override val colorId: Int,
                              override val circleStrokeId: Int): SkinHealth {
    VERY_DRY(R.string.skin_type_1, true, R.color.RED, R.drawable.button_circle_red_stroke),
    DRY(R.string.skin_type_2, true, R.color.ORANGE, R.drawable.button_circle_orange_stroke),
    /**
     * MODERATE is the only band that needs no care, so both the dry and the oily extremes are
     * flagged.
     */
    MODERATE(R.string.skin_type_3, false, R.color.colorPrimary, R.drawable.button_circle_green_stroke),
    OILY(R.string.skin_type_4, true, R.color.ORANGE, R.drawable.button_circle_orange_stroke),
    VERY_OILY(R.string.skin_type_5, true, R.color.RED, R.drawable.button_circle_red_stroke);

    override fun getProgressBarValue(value: Int): Int
    {
        return getLowToLowMappedValue(value)
    }

    override fun getRadarChartValue(value: Int): Int
    {
        return getMidToLowMappedValue(value)
    }

    /**
     * The ranges in fromInt are inclusive, so 30 gives DRY and 31 gives MODERATE. Negative values
     * and values above 100 throw.
     */
    companion object {
        // use this to map value to enum
        fun fromInt(n: Int): SkinHealthForSebum = when(n) {
            in 0..20    -> VERY_DRY
            in 21..30   -> DRY
            in 31..50   -> MODERATE
            in 51..80   -> OILY
            in 81..100  -> VERY_OILY
            else        -> throw RuntimeException("Invalid value=$n")
        }
    }
}
