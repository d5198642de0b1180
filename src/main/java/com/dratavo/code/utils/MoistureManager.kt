/*
 * Turns a score for one of four modes into a localized description, or into a care-needed flag, by
 * comparing it with thresholds from the asset levelInt.dat. That asset is parsed as JSON that maps
 * each mode name to an integer array. Both public methods reread and parse the asset on every
 * call. Only indices 1 to 4 of the array are used as band limits, so it needs at least five
 * entries. HYDRATION runs in reverse: low values map to the higher-numbered text and to care being
 * needed.
 */
package com.dratavo.code.utils

import com.dratavo.code.DratavoApplication
import com.dratavo.code.R
import org.json.JSONException
import org.json.JSONObject

object MoistureManager {
    /**
     * Taken once, when the object is first used, from the application.
     */
    private val context = DratavoApplication.appContext()


    /**
     * Finds the first band whose limit is above value. With thresholds [0,20,40,60,80], a wrinkle
     * value of 45 is not below 20 or 40 but is below 60, so it gives wrinkles_3. A value of zero
     * or less leaves the result empty for every mode.
     */
    fun getDiagnosisScoreDescription(mode: String, value:Int): String {
        val levels = getStandardLevel(mode)
        var result = ""
        when (mode) {
            "WRINKLE" -> {
                // levels!! throws if the mode has no array in the asset. An array shorter than
                // five entries throws when index 4 is reached.
                if(value > 0){
                    if(value < levels!![1]) result = context.resources.getString(R.string.wrinkles_1)
                    else if(value < levels[2]) result = context.resources.getString(R.string.wrinkles_2)
                    else if(value < levels[3]) result = context.resources.getString(R.string.wrinkles_3)
                    else if(value < levels[4]) result = context.resources.getString(R.string.wrinkles_4)
                    else result = context.resources.getString(R.string.wrinkles_5)
                }
            }
            "PORE" -> {
                if(value > 0){
                    if(value < levels!![1]) result = context.resources.getString(R.string.pores_1)
                    else if(value < levels[2]) result = context.resources.getString(R.string.pores_2)
                    else if(value < levels[3]) result = context.resources.getString(R.string.pores_3)
                    else if(value < levels[4]) result = context.resources.getString(R.string.pores_4)
                    else result = context.resources.getString(R.string.pores_5)
                }
            }
            "IMPURITY" -> {
                if(value > 0){
                    if(value < levels!![1]) result = context.resources.getString(R.string.impurity_1)
                    else if(value < levels[2]) result = context.resources.getString(R.string.impurity_2)
                    else if(value < levels[3]) result = context.resources.getString(R.string.impurity_3)
                    else if(value < levels[4]) result = context.resources.getString(R.string.impurity_4)
                    else result = context.resources.getString(R.string.impurity_5)
                }
            }
            "HYDRATION" -> {
                if(value > 0){
                    // The bands are reversed compared with the other modes: the lowest band gets
                    // hydration_5 and values at or above levels[4] get hydration_1.
                    if(value < levels!![1]) result = context.resources.getString(R.string.hydration_5)
                    else if(value < levels[2]) result = context.resources.getString(R.string.hydration_4)
                    else if(value < levels[3]) result = context.resources.getString(R.string.hydration_3)
                    else if(value < levels[4]) result = context.resources.getString(R.string.hydration_2)
                    else result = context.resources.getString(R.string.hydration_1)
                }
            }

            else -> throw RuntimeException("Invalid value=$mode")
        }
        return result
    }

    /**
     * For WRINKLE, PORE and IMPURITY, care is needed once value reaches levels[2]. With levels[2]
     * = 40, a value of 39 gives false and 40 gives true. A value of zero or less always gives
     * false.
     */
    fun isCareNeeded(mode: String, value:Int): Boolean {
        val levels = getStandardLevel(mode)
        var result = false
        when (mode) {
            "WRINKLE" -> {
                if(value > 0){
                    if(value < levels!![1]) result = false
                    else if(value < levels[2]) result = false
                    else if(value < levels[3]) result = true
                    else if(value < levels[4]) result = true
                    else result = true
                }
            }
            "PORE" -> {
                if(value > 0){
                    if(value < levels!![1]) result = false
                    else if(value < levels[2]) result = false
                    else if(value < levels[3]) result = true
                    else if(value < levels[4]) result = true
                    else result = true
                }
            }
            "IMPURITY" -> {
                if(value > 0){
                    if(value < levels!![1]) result = false
                    else if(value < levels[2]) result = false
                    else if(value < levels[3]) result = true
                    else if(value < levels[4]) result = true
                    else result = true
                }
            }
            "HYDRATION" -> {
                if(value > 0){
                    // Reversed for HYDRATION: values below levels[2] need care and values from
                    // levels[2] upward do not.
                    if(value < levels!![1]) result = true
                    else if(value < levels[2]) result = true
                    else if(value < levels[3]) result = false
                    else if(value < levels[4]) result = false
                    else result = false
                }
            }

            else -> throw RuntimeException("Invalid value=$mode")
        }
        return result
    }

    private fun getStandardLevel(mode: String): IntArray? {
        var result: IntArray? = null

        // use closes the reader even if reading fails. Reading the whole asset happens on every
        // lookup.
        val fileString = context.resources.assets.open("levelInt.dat")
            .bufferedReader().use { it.readText() }
        var jsonObject = JSONObject()
        // An empty asset leaves an empty object, so getJSONArray throws below and the method
        // returns null.
        if (fileString.isNotEmpty()) {
            jsonObject = JSONObject(fileString)
        }

        try {
            val scoring = jsonObject.getJSONArray(mode)
            result = IntArray(scoring.length())
            for (i in 0 until scoring.length())
                result[i] = scoring.getInt(i)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return result
    }


}
