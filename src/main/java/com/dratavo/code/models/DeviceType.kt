/*
 * Lists the supported devices with their local id, cloud id, app mode and scanning drawable. FFA
 * has drawable 0, meaning none. The companion parses QR codes and CNDP serial or optic numbers,
 * and classifies Wi-Fi SSIDs. CND and CDP share a mode and drawable and are told apart only by
 * number prefixes.
 */
package com.dratavo.code.models

import com.dratavo.code.R
import java.util.Arrays

enum class DeviceType(val id: Int, val cloudId: Int, val appMode: AppMode, val scanningImageId: Int) {

    FFA(1, 7, AppMode.FREE,0),
    WAYSKIN(2, 0, AppMode.WAYSKIN,R.drawable.wayskin_device),
    CMA(3, 5, AppMode.CMA,R.drawable.cma_device),
    CND(4, 3, AppMode.CNDP,R.drawable.cndp_device),
    CDP(5, 1, AppMode.CNDP,R.drawable.cndp_device);

    companion object {
        /**
         * For example, "SN:CND1,ON:D2,SSID:CID-9" yields the groups CND1, D2, SSID and CID-9; the
         * last group keeps any commas.
         */
        const val QR_CODE_PATTERN = "SN:([^,]*),ON:([^,]*),(BTID|SSID):(.*)"

        val cndpSsidPrefixList = listOf("CID", "CDP", "BLUETWIN")

        // Names of all values, taken from "[A, B, C]" without the brackets
        val valuesList: List<String> = Regex("^.|.$")
            .replace(Arrays.toString(values()), "")
            .split(", ")

        /**
         * Unlike AnalysisType.fromId, an unknown id throws here.
         */
        fun fromId(id: Int): DeviceType {
            return values().firstOrNull { it.id == id }
                ?: throw RuntimeException("Invalid id=$id")
        }

        /**
         * The prefix check is case-sensitive, and anything else, including an empty string, counts
         * as CDP.
         */
        fun fromCndpSerialNumber(value: String): DeviceType {
            val cndDeviceName = "CND"

            if (value.startsWith(cndDeviceName)) {
                return CND
            }

            return CDP
        }

        /**
         * An empty optic number yields CND.
         */
        fun fromCndpOpticNumber(value: String): DeviceType {
            val cdpOpticPrefix = "D"

            if (value.startsWith(cdpOpticPrefix)) {
                return CDP
            }

            return CND
        }

        /**
         * Returns true for an empty string, since all() holds vacuously.
         */
        fun isValidCndpOpticNumber(opticNumber: String): Boolean {
            return opticNumber.all { it.isLetterOrDigit() }
        }

        fun isSsidCndpDevice(ssid: String): Boolean {
            // This catches Android's "<unknown ssid>" placeholder, checked case-insensitively.
            if (ssid.contains("UNKNOWN", true)) {
                return false
            }

            return cndpSsidPrefixList.any { ssid.contains(it, true) }
        }

        fun isSsidRouterDevice(ssid: String): Boolean {
            // Excludes empty and unknown SSIDs as well as CNDP SSIDs, so an empty SSID is neither
            // a router nor a CNDP device.
            if (ssid.isNotEmpty() && !ssid.contains("UNKNOWN", true)  && cndpSsidPrefixList.none { ssid.contains(it, true) })  {
                return true
            }

            return false
        }

        /**
         * Android reports SSIDs in quotes; for example, "\"CID-01\"" becomes CID-01.
         */
        fun getCleanSsidName(ssid: String): String {
            if (ssid.contains("UNKNOWN", true)) {
                return ""
            }

            return ssid.trim().replace("\"", "")
        }
    }
}
