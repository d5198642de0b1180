package com.dratavo.code.models

import com.dratavo.code.R

/**
 * Ethnicity of a customer, stored as id; id and cloudId are the same number. code goes into file
 * names and cwImageSkinScalpColor into the CNDP capture data.
 */
enum class EthnicityType(val id: Int, val cloudId: Int, val code: String, val textId: Int, val cwImageSkinScalpColor: Int) {
    NONE(0, 0, "XX", 0, 0),
    SE_ASIAN(1, 1, "SA", R.string.ethnicity_se_asian, 1),
    ASIAN_EAST(2, 2, "EA", R.string.ethnicity_asian_east, 2),
    CAUCASIAN(3, 3, "CA", R.string.ethnicity_caucasian, 3),
    DARK_SKIN(4, 4, "DS", R.string.ethnicity_dark_skin, 4),
    HISPANIC(5, 5, "HI", R.string.ethnicity_hispanic, 5),
    MIDDLE_EAST(6, 6, "ME", R.string.ethnicity_middle_east, 6),
    SOUTH_ASIAN(7, 7, "SO", R.string.ethnicity_south_asian, 7);

    val isSet: Boolean
        get() = this != NONE

    fun getAsianEastIfUnset(): EthnicityType {
        return if (isSet) this else ASIAN_EAST
    }

    companion object {
        fun fromId(id: Int): EthnicityType {
            return values().firstOrNull { it.id == id } ?: NONE
        }

        fun fromCloudId(cloudId: Int): EthnicityType {
            return values().firstOrNull { it.cloudId == cloudId } ?: NONE
        }
    }
}
