/*
 * Defines the four CNDP capture steps in order, each holding its screen text, guide image,
 * animation file, auto-capture flag and up to four diagnosis types. Ids run 1 to 4 with no gaps,
 * and getNextStep relies on that by looking up id + 1. Unused diagnosis slots hold
 * DiagnosisType.NONE; only the sebum and wrinkle steps have them.
 */
package com.dratavo.code.cndpanalysis

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dratavo.code.R
import com.dratavo.code.models.DiagnosisType
import timber.log.Timber

enum class CndpStep constructor(val id: Int, @StringRes val titleStringId: Int,
                                @StringRes val stepStringId: Int, @StringRes val instructionStringId: Int,
                                @field:DrawableRes val guideImageId: Int, val lottieFileName: String,
                                val autoCapture: Boolean, val diagnosisType1: DiagnosisType, val diagnosisType2: DiagnosisType,
                                val diagnosisType3: DiagnosisType, val diagnosisType4: DiagnosisType) {

	/**
	 * The sebum step is the only one CndpActivity offers to skip, and its step text resource is
	 * the optional variant.
	 */
	STEP_1_SEBUM(1, R.string.sebum_analysis, R.string.step_1_optional, R.string.cndp_guide_step1, R.drawable.sebum_guide, "guide_cnd_sebum_page1.json",
		false, DiagnosisType.CNDP_SEBUM_T, DiagnosisType.CNDP_SEBUM_U, DiagnosisType.NONE, DiagnosisType.NONE),
	/**
	 * Auto-capture is on only for the two zone steps, 2 and 3.
	 */
	STEP_2_PORE_SPOT_IMPURITY_T_ZONE(2, R.string.t_zone_analysis, R.string.step_2, R.string.cndp_guide_step2, R.drawable.tzone_guide_cndp, "guide_cnd_tzone.json",
		true, DiagnosisType.CNDP_HYDRATION_T, DiagnosisType.CNDP_PORE_T, DiagnosisType.CNDP_SPOT_T, DiagnosisType.CNDP_IMPURITY_T),
	STEP_3_PORE_SPOT_IMPURITY_U_ZONE(3, R.string.u_zone_analysis, R.string.step_3, R.string.cndp_guide_step3, R.drawable.uzone_guide_cndp, "guide_cnd_uzone.json",
		true, DiagnosisType.CNDP_HYDRATION_U, DiagnosisType.CNDP_PORE_U, DiagnosisType.CNDP_SPOT_U, DiagnosisType.CNDP_IMPURITY_U),
	STEP_4_WRINKLE(4, R.string.wrinkles_analysis, R.string.step_4, R.string.cndp_guide_step4, R.drawable.wrinkle_guide_cndp, "guide_cnd_wrinkle_page1.json",
		false, DiagnosisType.CNDP_WRINKLE_LEFT_VSL, DiagnosisType.CNDP_WRINKLE_RIGHT_VSL, DiagnosisType.NONE, DiagnosisType.NONE);

	/**
	 * Has no next step for the last entry: STEP_4_WRINKLE looks up id 5, and fromId throws.
	 */
	fun getNextStep(): CndpStep {
		val returnValue = fromId(id + 1)
		Timber.d("return=$returnValue")
		return returnValue
	}

	/**
	 * Compares against the companion constants, so these follow firstStep and lastStep rather than
	 * the declaration order.
	 */
	val isFirstStep: Boolean
		get() = this == firstStep

	val isLastStep: Boolean
		get() = this == lastStep

	companion object {

		/**
		 * Linear scan over the four values. Any id outside 1 to 4, such as 0 or 5, ends in a
		 * RuntimeException rather than null.
		 */
		fun fromId(id: Int): CndpStep {
			for (type in CndpStep.values()) {
				if (type.id == id) {
					return type
				}
			}
			throw RuntimeException("Invalid id=$id")
		}

		val firstStep = STEP_1_SEBUM
		val lastStep = STEP_4_WRINKLE
	}
}
