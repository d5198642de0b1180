/*
 * Defines the fixed sequence of six analysis steps and everything each one needs: the screen texts
 * and guide graphics, image labels, whether capture is automatic, and the two diagnosis types its
 * results are stored under. Ids run 1 to 6 in declaration order. Navigation depends on that:
 * nextStep looks up id + 1 through fromId, and lastStep marks where the sequence ends.
 */
package com.dratavo.code.cmaanalysis

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dratavo.code.R
import com.dratavo.code.models.DiagnosisType
import timber.log.Timber

/**
 * Label ids are 0 where a step has no left or right labels (steps 1, 3 and 4). autoCapture is true
 * only for the four camera steps 3 to 6. Hydration carries DiagnosisType.NONE for both types.
 */
enum class CmaStep(
    val id: Int,
    @StringRes val titleStringId: Int,
    @StringRes val stepStringId: Int,
    @StringRes val instructionStringId: Int,
    @DrawableRes val guideImageId: Int,
    val lottieImage: String,
    @StringRes val leftImageStringId: Int,
    @StringRes val rightImageStringId: Int,
    val autoCapture: Boolean,
    val firstDiagnosisType: DiagnosisType,
    val secondDiagnosisType: DiagnosisType
) {
    STEP_1_HYDRATION(
        1,
        R.string.hydration,
        R.string.step_1,
        R.string.cma_guide_step1,
        R.drawable.hydration_guide_cma,
        "guide_cma_hydration_page1.json",
        0,
        0,
        false,
        DiagnosisType.NONE,
        DiagnosisType.NONE
    ),
    STEP_2_SEBUM(
        2,
        R.string.sebum_analysis,
        R.string.step_2_optional,
        R.string.cma_guide_step2,
        R.drawable.sebum_guide,
        "guide_cma_sebum_page1.json",
        R.string.t_zone,
        R.string.u_zone,
        false,
        DiagnosisType.CMA_SEBUM_T,
        DiagnosisType.CMA_SEBUM_U
    ),
    STEP_3_PORE_IMPURITY_T_ZONE(
        3,
        R.string.pores_impurities_analysis,
        R.string.step_3,
        R.string.cma_guide_step3,
        R.drawable.tzone_guide_cma,
        "guide_cma_tzone.json",
        0,
        0,
        true,
        DiagnosisType.CMA_PORE_T,
        DiagnosisType.CMA_IMPURITY_T
    ),
    STEP_4_PORE_IMPURITY_U_ZONE(
        4,
        R.string.pores_impurities_analysis,
        R.string.step_4,
        R.string.cma_guide_step4,
        R.drawable.uzone_guide_cma,
        "guide_cma_uzone.json",
        0,
        0,
        true,
        DiagnosisType.CMA_PORE_U,
        DiagnosisType.CMA_IMPURITY_U
    ),
    STEP_5_WRINKLE_LEFT(
        5,
        R.string.wrinkles_analysis,
        R.string.step_5,
        R.string.cma_guide_step5,
        R.drawable.left_wrinkle_guide_cma,
        "guide_cma_left_wrinkle.json",
        R.string.left_wrinkle,
        R.string.left_wrinkle,
        true,
        DiagnosisType.CMA_WRINKLE_LEFT_VSL,
        DiagnosisType.CMA_WRINKLE_LEFT_UVL
    ),
    STEP_6_WRINKLE_RIGHT(
        6,
        R.string.wrinkles_analysis,
        R.string.step_6,
        R.string.cma_guide_step6,
        R.drawable.right_wrinkle_guide_cma,
        "guide_cma_right_wrinkle.json",
        R.string.right_wrinkle,
        R.string.right_wrinkle,
        true,
        DiagnosisType.CMA_WRINKLE_RIGHT_VSL,
        DiagnosisType.CMA_WRINKLE_RIGHT_UVL
    );

    /**
     * For example, STEP_3 (id 3) yields STEP_4. On STEP_6 it looks up id 7, which matches nothing
     * and throws.
     */
    val nextStep: CmaStep
        get() {
            var nextStep = fromId(this.id + 1)
            Timber.d("return=$nextStep")
            return nextStep
        }

    companion object {
        /**
         * Linear scan by id, not by ordinal; an unknown id throws rather than returning null.
         */
        fun fromId(id: Int): CmaStep {
            return values().firstOrNull { it.id == id }
                ?: throw RuntimeException("Invalid id=$id")
        }

        /**
         * Fixed to STEP_6_WRINKLE_RIGHT rather than derived from the values, so adding a step also
         * means updating this getter.
         */
        val lastStep : CmaStep
            get() = STEP_6_WRINKLE_RIGHT
    }
}
