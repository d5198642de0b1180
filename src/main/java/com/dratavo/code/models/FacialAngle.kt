package com.dratavo.code.models

/**
 * Angle of a full-face capture. text is the suffix of the capture's file name.
 */
enum class FacialAngle(val text: String) {
    FRONT("F"),
    LEFT("L"),
    RIGHT("R")
}
