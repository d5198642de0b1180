/*
 * Formats threetenbp LocalDateTime values as strings without separators, such as "090507" for
 * 9:05:07. HH is 24-hour, and getCurrentDate uses the device's current clock and zone.
 */
package com.dratavo.code.utils

import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

object DateTimeUtil {
    fun localDateTimeToDateStrNoSep(localDateTime: LocalDateTime): String {
        return localDateTime.format(DateTimeFormatter.ofPattern("yyyyMMdd"))
    }

    fun localDateTimeToTimeStrNoSep(localDateTime: LocalDateTime): String {
        return localDateTime.format(DateTimeFormatter.ofPattern("HHmmss"))
    }

    fun getCurrentDate(pattern: String): String {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern))
    }
}
