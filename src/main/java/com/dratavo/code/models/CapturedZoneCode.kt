package com.dratavo.code.models

/**
 * Skin zone a capture was taken from. code goes into file names and cloudId into cloud requests.
 */
enum class CapturedZoneCode(val code: String, val cloudId: Int) {
    NONE("XX", 0),
    T_ZONE("TZ", 1),
    U_ZONE("UZ", 2),
    WRINKLE_LEFT("WL", 3),
    WRINKLE_RIGHT("WR", 4),
    FACE("FC", 5);

    companion object {
        fun fromCloudId(cloudId: Int): CapturedZoneCode {
            return values().firstOrNull { it.cloudId == cloudId } ?: NONE
        }
    }
}
