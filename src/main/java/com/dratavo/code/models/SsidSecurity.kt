package com.dratavo.code.models

/**
 * Wi-Fi security of the router the CNDP handset joins; cloudId is the handset's code for it
 * (WPA/WPA2 is 3).
 */
enum class SsidSecurity(val cloudId: Int) {
    WAP_WAP2(3)
}
