/*
 * Sends one FFA or CMA skin analysis request to the cloud through CloudDataAsyncTask and passes
 * the reply to a CloudAnalysisCallback. A request method stores the mode, token and inputs in
 * fields and then starts a new task. The task is given this manager, and the
 * TalkDataAsyncTaskCallback hooks below supply the request map and receive the response or error
 * code. requestMode chooses both the parameter set and the pair of callback methods that is used.
 * setCallback must therefore come before any request, and a new request overwrites the fields of
 * one that is still running.
 */
package com.dratavo.code.cloud

import com.dratavo.code.DratavoApplication
import com.dratavo.code.R
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.FacialAngle
import com.dratavo.code.utils.DateTimeUtil
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.Util
import org.json.JSONException
import org.json.JSONObject
import org.threeten.bp.LocalDateTime
import timber.log.Timber

/** Manages all Cloud analysis
 * Currently the user can request FFA or CMA analysis on the cloud
 * CNDP analysis is handled by the cloud SDK (see CndpAnalysisCallback)
 * So more request mode can be added here if necessary. However, checking inside onTalkRequestJsonData() function is necessary when adding more request mode
 */
class CloudAnalysisManager : CloudDataAsyncTask.TalkDataAsyncTaskCallback {
    /**
     * Every result path dereferences this with !!, so a response or error that arrives before
     * setCallback throws.
     */
    private var cloudAnalysisCallback: CloudAnalysisCallback? = null
    /**
     * -1 means no request yet. With it, onTalkRequestJsonData returns an empty map and
     * callCallback does nothing.
     */
    private var requestMode = -1
    private var dataAsyncTask: CloudDataAsyncTask? = null
    private var isCanceled = false
    private var isErrorShow = false
    private var imagePath = ""
    /**
     * The FFA map also reads capturedZoneCode from this field, so it sends CMA_SEBUM_T's zone or
     * the zone of the last CMA request.
     */
    private var diagnosisType = DiagnosisType.CMA_SEBUM_T
    private val context = DratavoApplication.appContext()
    private var token = ""

    /**
     * Leaves imagePath and diagnosisType untouched, because the FFA map takes its image path from
     * FileNameGenerator.
     */
    fun requestFfaAnalysis(token: String) {
        Timber.d("token received")
        requestMode = REQUEST_MODE_FFA_ANALYSIS
        this.token = token
        // A new task is created for each request, and the previous task reference is replaced
        // without being cancelled.
        dataAsyncTask = CloudDataAsyncTask(this)
        dataAsyncTask!!.execute()
    }

    fun requestCmaSkinAnalysis(diagnosisType: DiagnosisType, imagePath: String, token: String) {
        Timber.d("diagnosisType=$diagnosisType, imagePath=$imagePath")
        requestMode = REQUEST_MODE_CMA_SKIN_ANALYSIS
        this.diagnosisType = diagnosisType
        this.imagePath = imagePath
        this.token = token
        dataAsyncTask = CloudDataAsyncTask(this)
        dataAsyncTask!!.execute()
    }

    fun setCallback(cloudAnalysisCallback: CloudAnalysisCallback) {
        this.cloudAnalysisCallback = cloudAnalysisCallback
    }

    override fun onTalkPreRequest() {}
    /**
     * Builds a fresh map on each call, reading customer, device and weather data from SharedData
     * at that moment. The "url" entry carries the endpoint alongside the parameters.
     */
    override fun onTalkRequestJsonData(): HashMap<String, Any> {
        val hash = HashMap<String, Any>()
        when (requestMode) {
            REQUEST_MODE_FFA_ANALYSIS -> {
                hash["url"] = "https://ffa.skin-cloud.example:3020/algorithm/requestFFAUnifiedAnalysisMask"
                hash["rest"] = 1
                hash["access_token"] = token
                hash["batch_id"] = SharedData.analysisBatch.cloudId
                hash["age"] = SharedData.customer.age
                hash["optic_number"] = SharedData.device.deviceId
                hash["customer_id"] = SharedData.customer.crmId
                hash["device_type"] = DeviceType.FFA.cloudId
                hash["date"] = DateTimeUtil.localDateTimeToDateStrNoSep(LocalDateTime.now())
                hash["time"] = DateTimeUtil.localDateTimeToTimeStrNoSep(LocalDateTime.now())
                hash["latitude"] = SharedData.weatherData.latitude
                hash["longitude"] = SharedData.weatherData.longitude
                // FFA sends genderType.cloudId, while the CMA branch sends customer.gender as it
                // is.
                hash["gender"] = SharedData.customer.genderType.cloudId
                hash["country_code"] = SharedData.customer.countryCode
                hash["led_info"] = "XX" // always "XX"
                hash["device_model_name"] = Util.getDeviceName()
                hash["os"] = "AND" + Util.osCode
                hash["temperature"] = SharedData.weatherData.temperature
                hash["humidity"] = SharedData.weatherData.humidity
                hash["uv_index"] = SharedData.weatherData.uvIndex
                // Unlike CMA, FFA substitutes SG1 when the customer's skin color is unset.
                hash["skin_color_group"] = SharedData.customer.skinColorType.getSG1IfUnset().cloudId
                hash["ethnicity"] = SharedData.customer.ethnicityType.cloudId
                hash["image"] = FileNameGenerator().getFFAImageFilePath(FacialAngle.FRONT) // always front angle for now
                hash["capture_zone_code"] = diagnosisType.capturedZoneCode.cloudId
            }
            REQUEST_MODE_CMA_SKIN_ANALYSIS -> {
                hash["url"] = "https://analysis.skin-cloud.example:3022/algorithm/requestCMASkinAnalysis"
                hash["rest"] = 1
                hash["access_token"] = token
                hash["batch_id"] = SharedData.analysisBatch.cloudId
                hash["optic_number"] = SharedData.device.deviceId
                hash["algorithm_id"] = diagnosisType.algorithmType.cloudId
                hash["customer_id"] = SharedData.customer.crmId
                hash["device_type"] = DeviceType.CMA.cloudId
                hash["date"] = DateTimeUtil.localDateTimeToDateStrNoSep(LocalDateTime.now())
                hash["time"] = DateTimeUtil.localDateTimeToTimeStrNoSep(LocalDateTime.now())
                hash["latitude"] = SharedData.weatherData.latitude
                hash["longitude"] = SharedData.weatherData.longitude
                hash["gender"] = SharedData.customer.gender
                hash["age"] = SharedData.customer.age
                hash["country_code"] = SharedData.customer.countryCode
                // CMA takes the LED code from the diagnosis type, while FFA always sends "XX".
                hash["led_info"] = diagnosisType.ledInfo.cloudId
                hash["device_model_name"] = Util.getDeviceName()
                hash["os"] = "AND" + Util.osCode
                hash["temperature"] = SharedData.weatherData.temperature
                hash["humidity"] = SharedData.weatherData.humidity
                hash["uv_index"] = SharedData.weatherData.uvIndex
                hash["capture_zone_code"] = diagnosisType.capturedZoneCode.cloudId
                hash["skin_color_group"] = SharedData.customer.skinColorType.cloudId
                hash["ethnicity"] = SharedData.customer.ethnicityType.cloudId
                hash["image"] = imagePath
            }
        }
        return hash
    }

    /**
     * Only status 200 counts as success, and the whole response object goes to the callback. For
     * any other status a message is built. For example, status 500 with msg "x" and log "y" gives
     * "Error: 500: x. y". Because optString gives "" for missing keys, a bare 500 gives "Error:
     * 500: . ".
     */
    override fun onTalkRequestContents(contents: String) {
        Timber.d("contents=$contents")
        try {
            val jsonObject = JSONObject(contents)
            val status = jsonObject.getInt("status")
            if (status == 200) {
                when (requestMode) {
                    REQUEST_MODE_FFA_ANALYSIS -> cloudAnalysisCallback!!.onRequestFfaAnalysisSuccess(jsonObject)
                    REQUEST_MODE_CMA_SKIN_ANALYSIS -> cloudAnalysisCallback!!.onRequestCmaSkinAnalysisSuccess(jsonObject)
                }
            } else {
                callCallback("Error: " + status + ": " + jsonObject.optString("msg") + ". " + jsonObject.optString("log"))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            callCallback(e.message!!)
        }
    }

    /**
     * Only logs and resets isErrorShow; the callback is not notified here.
     */
    override fun onTalkRequestErrorContents(contents: String?) {
        Timber.d("contents=$contents")
        isErrorShow = false
    }

    override fun onTalkRequestError(code: Int) {
        Timber.d("code=$code")
        isCanceled = true
        // The error is forwarded to the callback while isErrorShow is false.
        if (!isErrorShow) {
            val message = getErrorMessage(code)
            callCallback(message)
        }
    }

    // Maps the request task's error codes to a user-facing message
    private fun getErrorMessage(code: Int): String {
        // Fallback for codes not listed below; for example, code 7 gives "Error code=7".
        var message = "Error code=" + code
        when (code) {
            // Only the not-connected case uses a localized string resource.
            CloudDataAsyncTask.ERROR_NOT_CONNECTED -> message = context.getString(R.string.not_connected_msg)
            CloudDataAsyncTask.ERROR_CANCELED -> message = "Canceled, code=" + code
            CloudDataAsyncTask.ERROR_BAD_REQUEST -> message = "Bad Request, code=" + code
            CloudDataAsyncTask.ERROR_SERVER -> message = "Server Error, code=" + code
        }
        return message
    }

    /**
     * When requestMode is still -1, no branch matches and the message is dropped.
     */
    private fun callCallback(message: String) {
        when (requestMode) {
            REQUEST_MODE_FFA_ANALYSIS -> cloudAnalysisCallback!!.onRequestFfaAnalysisError(message)
            REQUEST_MODE_CMA_SKIN_ANALYSIS -> cloudAnalysisCallback!!.onRequestCmaSkinAnalysisError(message)
        }
    }

    override fun onTalkCancelRequest() {
        cancelRequestData()
    }

    private fun cancelRequestData() {
        isCanceled = true
        // cancel(true) is called only on a task that is not already cancelled. Clearing the
        // reference afterwards makes a repeat call a no-op.
        if (dataAsyncTask != null && !dataAsyncTask!!.isCancelled) {
            dataAsyncTask!!.cancel(true)
        }
        dataAsyncTask = null
    }

    /**
     * Each request mode has its own success and error pair. The success methods receive the full
     * response JSON, including "status".
     */
    interface CloudAnalysisCallback {
        fun onRequestFfaAnalysisSuccess(obj: JSONObject)
        fun onRequestFfaAnalysisError(message: String)
        fun onRequestCmaSkinAnalysisSuccess(obj: JSONObject)
        fun onRequestCmaSkinAnalysisError(message: String)
    }

    companion object {
        /**
         * These values only tell the two request kinds apart and are not sent to the server.
         */
        private const val REQUEST_MODE_FFA_ANALYSIS = 1000
        private const val REQUEST_MODE_CMA_SKIN_ANALYSIS = 1001
    }
}
