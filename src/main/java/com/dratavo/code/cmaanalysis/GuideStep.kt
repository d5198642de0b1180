package com.dratavo.code.cmaanalysis

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dratavo.code.R

/**
 * Entry names and ids mirror CmaStep (steps 2 to 6; hydration has its own pager guide). The
 * standard guide reads titleStringId, step1StringId, step2StringId and guide1ImageId; only
 * STEP_2_SEBUM fills step3StringId and guide2ImageId, which the sebum layout alone reads.
 */
enum class GuideStep(
    val id: Int,
    @StringRes val titleStringId: Int,
    @StringRes val step1StringId: Int,
    @StringRes val step2StringId: Int,
    @StringRes val step3StringId: Int,
    @DrawableRes val guide1ImageId: Int,
    @DrawableRes val guide2ImageId: Int
) {
    STEP_2_SEBUM(2, R.string.sebum_guide_title, R.string.sebum_guide_step1, R.string.sebum_guide_step2,
        R.string.sebum_guide_step3, R.drawable.sebum_paper_cheek, R.drawable.sebum_guide),
    STEP_3_PORE_IMPURITY_T_ZONE(3, R.string.t_zone_guide_title, R.string.guide_generic_step,
        R.string.cma_guide_step3, 0, R.drawable.tzone_guide_cma, 0),
    STEP_4_PORE_IMPURITY_U_ZONE(4, R.string.u_zone_guide_title, R.string.guide_generic_step,
        R.string.cma_guide_step4, 0, R.drawable.uzone_guide_cma, 0),
    STEP_5_WRINKLE_LEFT(5, R.string.wrinkle_guide_title, R.string.guide_generic_step,
        R.string.cma_guide_step5, 0, R.drawable.left_wrinkle_guide_cma, 0),
    STEP_6_WRINKLE_RIGHT(6, R.string.wrinkle_guide_title, R.string.guide_generic_step,
        R.string.cma_guide_step6, 0, R.drawable.right_wrinkle_guide_cma, 0);
}
