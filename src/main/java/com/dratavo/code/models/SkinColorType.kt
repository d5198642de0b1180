package com.dratavo.code.models

import com.dratavo.code.R

/**
 * Skin colour group SG1 (lightest) to SG6 (darkest), stored as id; id and cloudId are the same
 * number. resourceId is the colour shown for the group.
 */
enum class SkinColorType(val id: Int, val cloudId: Int, val code: String, val resourceId: Int) {
    NONE(0, 0, "SGXX", 0),
    SG1(1, 1, "SG1", R.color.sg1),
    SG2(2, 2, "SG2", R.color.sg2),
    SG3(3, 3, "SG3", R.color.sg3),
    SG4(4, 4, "SG4", R.color.sg4),
    SG5(5, 5, "SG5", R.color.sg5),
    SG6(6, 6, "SG6", R.color.sg6);

    val isSet: Boolean
        get() = this != NONE

    fun getSG1IfUnset(): SkinColorType {
        return if (isSet) this else SG1
    }

    companion object {
        fun fromId(id: Int): SkinColorType {
            return values().firstOrNull { it.id == id } ?: NONE
        }

        fun fromCloudId(cloudId: Int): SkinColorType {
            return values().firstOrNull { it.cloudId == cloudId } ?: NONE
        }
    }
}
