/*
 * Holds the guide dialog contents for the four capture steps, using the same ids 1 to 4 as
 * CndpStep. Only the sebum entry fills the second and third step texts and the second image. The
 * other entries pass 0 there, which the dialog's standard layout never reads.
 */
package com.dratavo.code.cndpanalysis

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dratavo.code.R

enum class GuideStep constructor(val id: Int, @StringRes val titleStringId: Int,
                                 @StringRes val step1StringId: Int, @StringRes val step2StringId: Int, @StringRes val step3StringId: Int,
                                 @field:DrawableRes val guide1ImageId: Int, @field:DrawableRes val guide2ImageId: Int) {

	STEP_1_SEBUM(1, R.string.sebum_guide_title, R.string.sebum_guide_step1, R.string.sebum_guide_step2,
		R.string.sebum_guide_step3, R.drawable.sebum_paper_cheek, R.drawable.sebum_paper_capture_cndp),
	STEP_2_PORE_SPOT_IMPURITY_T_ZONE(2, R.string.t_zone_guide_title, R.string.guide_generic_step, 0, 0,
		R.drawable.cndp_guide_step_2, 0),
	STEP_3_PORE_SPOT_IMPURITY_U_ZONE(3, R.string.u_zone_guide_title, R.string.guide_generic_step, 0, 0,
		R.drawable.cndp_guide_step_3, 0),
	STEP_4_WRINKLE(4, R.string.wrinkle_guide_title, R.string.guide_generic_step, 0, 0,
		R.drawable.cndp_guide_step_4, 0);

	companion object {

		/**
		 * Linear scan over the four entries. An id with no entry, such as 0 or 5, throws instead
		 * of returning null.
		 */
		fun fromId(id: Int): GuideStep {
			for (type in GuideStep.values()) {
				if (type.id == id) {
					return type
				}
			}
			throw RuntimeException("Invalid id=$id")
		}
	}
}
