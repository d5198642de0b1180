package com.dratavo.code.models

import com.dratavo.code.R

/**
 * Gender of a customer, stored as id; id and cloudId are the same number. code goes into file
 * names and cwImageGender into the CNDP capture data.
 */
enum class GenderType(val id: Int, val cloudId: Int, val code: String, val textId: Int, val cwImageGender: Int) {
    NONE(0, 0, "XX", 0, 0),
    MALE(1, 1, "M", R.string.male, 1),
    FEMALE(2, 2, "F", R.string.female, 2);

    val isSet: Boolean
        get() = this != NONE

    fun getFemaleIfUnset(): GenderType {
        return if (isSet) this else FEMALE
    }

    companion object {
        fun fromId(id: Int): GenderType {
            return values().firstOrNull { it.id == id } ?: NONE
        }

        fun fromCloudId(cloudId: Int): GenderType {
            return values().firstOrNull { it.cloudId == cloudId } ?: NONE
        }
    }
}
