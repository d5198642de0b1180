/*
 * Maps each analysis id to a display string resource and a product category. Several ids share a
 * category: the three sensitivity subtypes reuse SENSITIVITY's string and product type. fromId
 * turns a stored or received id back into a value.
 */
package com.dratavo.code.models

import com.dratavo.code.R

enum class AnalysisType(val id: Int, val stringId: Int, val productType: ProductType) {

    NONE(0, 0, ProductType.HYDRATION),
    HYDRATION(1, R.string.hydration, ProductType.HYDRATION),
    SEBUM(2, R.string.sebum, ProductType.SEBUM),
    PORE(3, R.string.pores, ProductType.PORE),
    WRINKLE(4, R.string.wrinkles, ProductType.WRINKLE),
    DARK_CIRCLE(5, R.string.dark_circles, ProductType.DARK_CIRCLE),
    SPOT(6, R.string.spots, ProductType.SPOT),
    IMPURITY(7, R.string.impurities, ProductType.IMPURITY),
    SENSITIVITY(8, R.string.sensitivity, ProductType.SENSITIVITY),
    /**
     * Declared before ids 9 and 10 although its id is 11; fromId matches on id, so declaration
     * order does not affect lookup.
     */
    SENSITIVITY_SCAB(11, R.string.sensitivity, ProductType.SENSITIVITY),
    SENSITIVITY_REDNESS(9, R.string.sensitivity, ProductType.SENSITIVITY),
    SENSITIVITY_SCALING(10, R.string.sensitivity, ProductType.SENSITIVITY);

    fun isHydration(): Boolean {
        return listOf(HYDRATION).contains(this)
    }

    fun isSebum(): Boolean {
        return listOf(SEBUM).contains(this)
    }

    companion object {
        fun fromId(id: Int): AnalysisType {
            // Unknown ids fall back to NONE instead of failing, e.g. fromId(12) returns NONE,
            // unlike DeviceType.fromId, which throws.
            return values().firstOrNull { it.id == id }
                ?: NONE
        }
    }
}
