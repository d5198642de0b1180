/*
 * Holds the server host names, ports, REST endpoint strings and on-device storage paths. The
 * storage paths are computed once, when the object is first accessed, from the external storage
 * directory. hasServerUrl and getImageUrl decide whether an image path points at one of the
 * servers, and if so turn it into an https URL.
 */
package com.dratavo.code.models

import android.os.Environment
import java.io.File

object Constants {
    const val DOMAIN_NAME = "skincloud.example"
    private const val PROJECT_NAME = "MySkin-Choice-FFA"
    const val DATABASE_NAME = "myskin.db"

    // ---------------------------------------------------------------------------------------------
    // Application storage path
    // ---------------------------------------------------------------------------------------------

    private val EXTERNAL_STORAGE = Environment.getExternalStorageDirectory().path
    /**
     * Every path below nests under this root, e.g. IMAGE_QUICK_PATH is the root plus images/quick.
     */
    val APP_PATH = EXTERNAL_STORAGE + File.separator + PROJECT_NAME
    val APP_TEMP_PATH = APP_PATH + File.separator + "temp"
    val APP_SHARE_PATH = APP_TEMP_PATH + File.separator + "share"
    val IMAGE_PATH = APP_PATH + File.separator + "images"
    val IMAGE_QUICK_PATH = IMAGE_PATH + File.separator + "quick"
    val IMAGE_CLIENT_PATH = IMAGE_PATH + File.separator + "clients"
    val IMAGE_PRODUCT_PATH = IMAGE_PATH + File.separator + "products"


    // ----------------------- FOR FFA -----------------------

    // Server
    const val FFA_SERVER = "ffa.skincloud.example"
    const val CLOUD_SERVER = "analysis.skincloud.example"

    /**
     * Ports are kept as strings so they can be interpolated into the const endpoint URLs below,
     * which requires every part to be a compile-time constant.
     */
    private const val AUTH_PORT = "3333"
    private const val FFA_PORT = "3020"
    private const val CMA_PORT = "3022"

    const val REST_API_FFA_ANALYSIS = "http://$FFA_SERVER:$FFA_PORT/algorithm/requestFFAUnifiedAnalysisMask"
    const val REST_API_AUTHENTICATION = "http://$CLOUD_SERVER:$AUTH_PORT"
    const val REST_API_CMA_SKIN_ANALYSIS = "http://$CLOUD_SERVER:$CMA_PORT/algorithm/requestCMASkinAnalysis"


    /**
     * Matches any path containing the domain followed by a colon (a host with a port), or either
     * known host name anywhere in the string.
     */
    fun hasServerUrl(imagePath: String): Boolean {
        // A path on the domain with a port, or on one of the known servers
        return imagePath.contains("skincloud.example:") ||
            serverList.any { imagePath.contains(it) }
    }

    fun getImageUrl(imagePath: String): String {
        return if (hasServerUrl(imagePath)) {
            "https://$imagePath?size=300"
        } else {
            // Local file paths such as those under IMAGE_PATH are returned unchanged.
            imagePath
        }
    }

    /**
     * Object properties initialize in declaration order, so this must stay declared before any
     * initializer that calls hasServerUrl.
     */
    private val serverList = listOf(FFA_SERVER, CLOUD_SERVER)

    // ----------------------- FOR FFA -----------------------

    // ---------------------------------------------------------------------------------------------
    // FFA debugging data path
    // ---------------------------------------------------------------------------------------------
    val DEBUG_FFA_FRONT_IMAGE_PATH = "$EXTERNAL_STORAGE/Pictures/skincloud-debug/ffa-front.jpg"
    val DEBUG_FFA_MASK_IMAGE_PATH = "$EXTERNAL_STORAGE/Pictures/skincloud-debug/mask.txt"
}
