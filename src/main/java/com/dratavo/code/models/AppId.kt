/*
 * Integer identifiers for application variants, held as compile-time constants numbered 40 through
 * 47.
 */
package com.dratavo.code.models

object AppId {
    const val DERMOPICO_SKIN: Int = 40
    const val DERMOPICO_HAIR: Int = 41
    const val MYSKINCHOICE: Int = 42
    const val DERMOBELLA_SKIN_2_CLOUD_DRATAVO: Int = 43
    const val DERMOBELLA_SKIN_CLOUD: Int = 44
    const val DERMOCHOICE: Int = 45
    const val DRATAVO_SKIN_ANALYZER_2: Int = 46
    const val MIDESELF : Int  = 47
}
