/*
 * Pairs each numeric error id with a string resource id, and fromId turns an id back into its
 * constant, falling back to NONE when no constant has that id.
 */
package com.dratavo.code.utils

import com.dratavo.code.R

enum class ErrorCode(val id: Int, val stringId: Int) {

    /**
     * NONE has 0 for both ids. fromId also returns it for any unknown id, for example 9999.
     */
    NONE(0, 0),

    CHECK_ID_PASSWORD(4001,R.string.error_4001),
    ERROR_TOKEN_INFO(4010,R.string.error_4010),
    USED_EMAIL(12001,R.string.error_12001),
    UNCONFIRMED_EMAIL(12004,R.string.confirm_email),
    INVALID_ACCESS_TOKEN(40014,R.string.error_40014),
    MISSING_FIELDS(1010,R.string.error_1010),
    /**
     * Shares its message resource with USED_EMAIL even though its numeric id differs.
     */
    DUPLICATE_EMAIL(1006,R.string.error_12001),
    NULL_NAME(30001,R.string.error_30001),
    NULL_PHONE(30002,R.string.error_30002),
    NULL_POSITION(30003,R.string.error_30003),


    INCORRECT_INFO_PASSWORD(2, R.string.error_2),
    OPTIC_NUMBER_IN_USE(4, R.string.error_4),
    INCORRECT_APP_ID(5, R.string.error_5),

    TOKEN_EXPIRED(-101,R.string.error_neg101),
    PRODUCT_NOT_EXIST(-200,R.string.error_neg200),
    PRODUCT_BLOCK(-201,R.string.error_neg201),
    APP_ID_NOT_MATCH(-202,R.string.error_neg202),
    EXPIRED_LICENSE_PERIOD(-203,R.string.error_neg203);


    companion object {
        /**
         * Does a linear scan over all constants. All ids are distinct, so at most one constant can
         * match.
         */
        fun fromId(id: Int): ErrorCode =
            values().firstOrNull { it.id == id } ?: NONE
    }
}
