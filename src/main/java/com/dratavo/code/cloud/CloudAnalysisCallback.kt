/*
 * Tracks one cloud skin analysis session and turns the cloud replies into stored results and
 * broadcast intents. Replies arrive through three paths: the CloudAnalysisManager callbacks, the
 * CWCloudAnalysisListener callbacks, and the FFA result callbacks. Each successful reply is
 * parsed, saved as an AnalysisEntryTable row for the current batch, and its diagnosis type is
 * marked as received in statusMap. resetStatus must run first to set the types expected for the
 * app mode. After that, every updateStatus call checks whether the FFA and overall completion
 * broadcasts are due, and each one is sent at most once per session. Any error flag ends the
 * session with a failed broadcast.
 */
package com.dratavo.code.cloud

import android.content.ContextWrapper
import android.content.Intent
import android.widget.Toast
import com.dratavo.code.DratavoApplication
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.AnalysisEntryTable
import com.dratavo.code.models.AlgorithmType
import com.dratavo.code.models.AppMode
import com.dratavo.code.models.CapturedZoneCode
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.FacialAngle
import com.dratavo.code.models.LedInfo
import com.dratavo.code.utils.FileNameGenerator
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.Util
import com.dratavo.jniimagepro.FFAmasking.JNIFFAMaskingImageProCW
import com.dratavo.sdk.skin.cloud.CWCloudAnalysisListener
import java.io.File
import java.util.concurrent.Executors
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * A singleton wrapping the application context, so it can send broadcasts and show toasts without
 * an Activity; its state lasts across sessions until resetStatus clears it.
 */
object CloudAnalysisCallback : ContextWrapper(DratavoApplication.appContext()), CloudAnalysisManager.CloudAnalysisCallback, CWCloudAnalysisListener {
    /**
     * These action strings are used as plain Intent actions with no extras; receivers tell the
     * outcome apart only by the action.
     */
    const val CLOUD_ANALYSIS_SUCCESS = "CLOUD_ANALYSIS_SUCCESS"
    const val CLOUD_ANALYSIS_FAILED = "CLOUD_ANALYSIS_FAILED"
    const val CLOUD_FFA_SUCCESS = "CLOUD_FFA_SUCCESS"
    const val CLOUD_FFA_FAILED = "CLOUD_FFA_FAILED"
    const val CLOUD_SENSITIVITY_COMPLETED = "CLOUD_SENSITIVITY_COMPLETED"

    /**
     * Holds one callback per diagnosis type. A second call for the same type replaces the earlier
     * entry, and resetStatus empties the map.
     */
    private val cndpCallbackMap = mutableMapOf<DiagnosisType, CndpAnalysisCallback>()
    /**
     * Keys are the diagnosis types expected this session, and a value turns true once a reply for
     * that type, success or error, is recorded. The map starts empty, so before resetStatus runs,
     * the completion check already returns true.
     */
    private var statusMap = mutableMapOf<DiagnosisType, Boolean>()
    /**
     * The three error flags only ever turn true until the next reset, and any one of them makes
     * the overall completion check pass.
     */
    private var isPreAnalysisInError = false
    private var isFFAInError = false
    private var isProfessionalAnalysisInError = false
    /**
     * These once-only guards stop a later reply from sending a completion broadcast a second time
     * in the same session.
     */
    private var isFfaCompletedSent = false
    private var isCloudSensitivityCompletedSent = false
    private var isCloudAnalysisCompletedSent = false

    /**
     * Registers the new callback under its type, logs every registered entry, and returns the
     * callback to the caller.
     */
    fun createCndpAnalysisCallback(diagnosisType: DiagnosisType): CndpAnalysisCallback {
        val callback = CndpAnalysisCallback(diagnosisType)
        cndpCallbackMap[diagnosisType] = callback

        var logMessage = """
                    diagnosisType=$diagnosisType
                    List of callback map entries:
                """.trimIndent()
        for ((diagnosisType, callback) in cndpCallbackMap) {
            logMessage += "diagnosisType=$diagnosisType, callback=$callback\n"
        }
        Timber.d(logMessage)
        return callback
    }

    /**
     * Must run before each session. It clears the flags and callbacks and rebuilds statusMap for
     * the current mode. For example, FREE and WAYSKIN expect only FFA_PORE, so one FFA reply
     * completes the session, while CNDP expects 12 types and CMA expects 11.
     */
    fun resetStatus() {
        Timber.d(" ")
        cndpCallbackMap.clear()
        isPreAnalysisInError = false
        isFFAInError = false
        isProfessionalAnalysisInError = false
        isFfaCompletedSent = false
        isCloudSensitivityCompletedSent = false
        isCloudAnalysisCompletedSent = false
        statusMap = when(SharedData.getAppMode()) {
            AppMode.FREE, AppMode.WAYSKIN -> {
                mutableMapOf(
                    DiagnosisType.FFA_PORE to false,
                )
            }
            AppMode.CMA -> {
                mutableMapOf(
                    DiagnosisType.FFA_PORE to false,
                    DiagnosisType.CMA_SEBUM_T to false,
                    DiagnosisType.CMA_SEBUM_U to false,
                    DiagnosisType.CMA_PORE_T to false,
                    DiagnosisType.CMA_PORE_U to false,
                    DiagnosisType.CMA_IMPURITY_T to false,
                    DiagnosisType.CMA_IMPURITY_U to false,
                    DiagnosisType.CMA_WRINKLE_LEFT_VSL to false,
                    DiagnosisType.CMA_WRINKLE_LEFT_UVL to false,
                    DiagnosisType.CMA_WRINKLE_RIGHT_VSL to false,
                    DiagnosisType.CMA_WRINKLE_RIGHT_UVL to false,
                )
            }
            AppMode.CNDP -> {
                mutableMapOf(
                    DiagnosisType.FFA_PORE to false,
                    DiagnosisType.CNDP_SEBUM_T to false,
                    DiagnosisType.CNDP_SEBUM_U to false,
                    DiagnosisType.CNDP_PORE_T to false,
                    DiagnosisType.CNDP_PORE_U to false,
                    DiagnosisType.CNDP_SPOT_T to false,
                    DiagnosisType.CNDP_SPOT_U to false,
                    DiagnosisType.CNDP_IMPURITY_T to false,
                    DiagnosisType.CNDP_IMPURITY_U to false,
                    DiagnosisType.CNDP_WRINKLE_LEFT_VSL to false,
                    DiagnosisType.CNDP_WRINKLE_RIGHT_VSL to false,
                    DiagnosisType.CNDP_SENSITIVITY_REDNESS_U to false,
                )
            }
        }
        printStatusMap()
    }

    /**
     * Sets the flag but sends nothing itself. The failed broadcasts go out on the next
     * updateStatus call, because this flag satisfies both completion checks.
     */
    fun setPreAnalysisError() {
        Timber.d(" ")
        isPreAnalysisInError = true
    }

    /**
     * Marks the sebum types as received so their missing replies do not hold back completion. It
     * must follow resetStatus, which would otherwise overwrite these entries, and in other modes
     * it changes nothing.
     */
    fun skipSebumAnalysis() {
        when(SharedData.getAppMode()) {
            AppMode.CMA -> {
                statusMap[DiagnosisType.CMA_SEBUM_T] = true
                statusMap[DiagnosisType.CMA_SEBUM_U] = true
            }

            AppMode.CNDP -> {
                statusMap[DiagnosisType.CNDP_SEBUM_T] = true
                statusMap[DiagnosisType.CNDP_SEBUM_U] = true
            }
            else -> {}
        }
    }

    /**
     * Synchronized because FFA results call it from a background executor thread. NONE is not
     * stored in the map; callers use it when a reply cannot be tied to a type. A type that was not
     * expected is added as true, which does not affect completion, since only false values block
     * it.
     */
    @Synchronized
    fun updateStatus(diagnosisType: DiagnosisType, _isError: Boolean) {
        Timber.d("diagnosisType=$diagnosisType, _isError=$_isError")
        if (diagnosisType != DiagnosisType.NONE) {
            statusMap[diagnosisType] = true
        }
        if (_isError) {
            // An FFA error sets the FFA flag. Every other error, including those reported as NONE,
            // counts as a professional analysis error.
            if (diagnosisType == DiagnosisType.FFA_PORE) {
                isFFAInError = true
            } else {
                isProfessionalAnalysisInError = true
            }
        }
        printStatusMap()
        sendConditionalBroadcast()
    }

    /**
     * The FFA check runs first, so when both checks pass in the same call, the FFA broadcast comes
     * before the overall one. Example: in FREE mode a successful FFA_PORE update sends
     * CLOUD_FFA_SUCCESS and then CLOUD_ANALYSIS_SUCCESS.
     */
    private fun sendConditionalBroadcast() {
        if (!isFfaCompletedSent && isFFAResponseReceived()) {
            // A professional analysis error does not affect the FFA outcome; only the pre-analysis
            // and FFA flags do.
            val action = if(!isPreAnalysisInError && !isFFAInError) CLOUD_FFA_SUCCESS else CLOUD_FFA_FAILED
            sendBroadcast(action)
            isFfaCompletedSent = true
        }
        // Because any error flag satisfies this check, the first error ends the session with
        // CLOUD_ANALYSIS_FAILED, and later replies are still stored but send nothing.
        if (!isCloudAnalysisCompletedSent && isAllResponseReceivedOrProfAnalysisInError()) {
            val action = if(!isPreAnalysisInError && !isFFAInError && !isProfessionalAnalysisInError) CLOUD_ANALYSIS_SUCCESS else CLOUD_ANALYSIS_FAILED
            // CNDP: with the sensitivity entries in, the combined sensitivity request can go. It is
            // sent only now, so its reply (an algorithm with no diagnosis type) cannot end the
            // session early.
            if (action == CLOUD_ANALYSIS_SUCCESS && SharedData.getAppMode() == AppMode.CNDP &&
                !isCloudSensitivityCompletedSent && isAllSensitivityResponseReceived()) {
                // This is reached only on success, when every status entry is already true, so in
                // CNDP mode this broadcast always comes right before CLOUD_ANALYSIS_SUCCESS.
                sendBroadcast(CLOUD_SENSITIVITY_COMPLETED)
                isCloudSensitivityCompletedSent = true
            }
            sendBroadcast(action)
            isCloudAnalysisCompletedSent = true
        }
    }

    /**
     * Wraps the action in an Intent with no component or extras. The inner call resolves to
     * ContextWrapper.sendBroadcast(Intent) by overload.
     */
    private fun sendBroadcast(action: String) {
        val intent = Intent(action)
        Timber.d("action=$action")
        sendBroadcast(intent)
    }

    /**
     * Returns true when no status value is false or any error flag is set. Example: in CMA mode
     * with 10 of 11 entries true and no errors, it returns false.
     */
    fun isAllResponseReceivedOrProfAnalysisInError(): Boolean {
        val statusMapFiltered = statusMap.filter {
            (_, isReceived) -> !isReceived
        }
        val isAllResponseReceived = statusMapFiltered.isEmpty()
        val isAllResponseReceivedOrProfAnalysisInError = isAllResponseReceived ||
            isPreAnalysisInError || isFFAInError || isProfessionalAnalysisInError

        Timber.d("""
                    isAllResponseReceived=$isAllResponseReceived
                    isProfessionalAnalysisInError=$isProfessionalAnalysisInError
                    isAllResponseReceivedOrProfAnalysisInError=$isAllResponseReceivedOrProfAnalysisInError
                """.trimIndent())
        return isAllResponseReceivedOrProfAnalysisInError
    }

    fun isFFAResponseReceived(): Boolean {
        // A missing FFA_PORE key reads as null, which is not true, so it counts as not received.
        val isFfaResponseReceived = statusMap[DiagnosisType.FFA_PORE] == true
        val isFfaResponseReceivedOrInError = isFfaResponseReceived ||
                isPreAnalysisInError || isFFAInError

        Timber.d("""
                    isFfaResponseReceived=$isFfaResponseReceived
                    isFfaResponseReceivedOrInError=$isFfaResponseReceivedOrInError
                """.trimIndent())
        return isFfaResponseReceivedOrInError
    }

    /**
     * Looks only at map keys that are also in the sensitivity list. Listed types absent from the
     * map are ignored, so in modes without sensitivity entries the result is true.
     */
    private fun isAllSensitivityResponseReceived(): Boolean {
        val statusMapFiltered = statusMap.filter {
                (diagnosisType, _) -> diagnosisType in DiagnosisType.sensitivityList
        }.filter {
            (_, isReceived) -> !isReceived
        }
        val isResponseReceived = statusMapFiltered.isEmpty()
        Timber.d("return=$isResponseReceived")
        return isResponseReceived
    }

    /**
     * Used for logging only; it builds the flags and each map entry into one debug message.
     */
    private fun printStatusMap() {
        var logMessage = """
                    isPreAnalysisInError=$isPreAnalysisInError
                    isFFAInError=$isFFAInError
                    isProfessionalAnalysisInError=$isProfessionalAnalysisInError
                    List of status map entries:
                """.trimIndent()
        for ((diagnosisType, isReceived) in statusMap) {
            logMessage += "diagnosisType=$diagnosisType, isReceived=$isReceived\n"
        }
        Timber.d(logMessage)
    }

    /**
     * The cloud ids for algorithm, capture zone and LED are mapped to a CMA diagnosis type, the
     * entry is stored with the cloud image URL as analyzedImagePath, and that type is marked
     * received. A non-200 status, an unmapped type or a missing JSON field is reported as a NONE
     * error, which ends the session as failed.
     */
    override fun onRequestCmaSkinAnalysisSuccess(jsonObject: JSONObject) {
        Timber.d("jsonObject=$jsonObject")
        try {
            val status = jsonObject.getInt("status")
            Timber.d("status=$status")
            if (status == 200) {
                val body = jsonObject.getJSONObject("body")
                val analysisId = body.getInt("analysis_id")
                val algorithmId = body.getInt("algorithm_id")
                val algorithmType = AlgorithmType.fromCloudId(algorithmId)
                val capturedZoneCodeId = body.getInt("capture_zone_code")
                val capturedZoneCode = CapturedZoneCode.fromCloudId(capturedZoneCodeId)
                val ledInfoId = body.getInt("led_info")
                val ledInfo = LedInfo.fromCloudId(ledInfoId)
                Timber.d("analysisId=$analysisId")
                Timber.d("algorithmId=$algorithmId, algorithmType=$algorithmType")
                Timber.d("capturedZoneCodeId=$capturedZoneCodeId, capturedZoneCode=$capturedZoneCode")
                Timber.d("ledInfoId=$ledInfoId, ledInfo=$ledInfo")
                val diagnosisType = algorithmType.getCMADiagnosisType(capturedZoneCode, ledInfo)
                Timber.d("diagnosisType=$diagnosisType")

                if (diagnosisType != DiagnosisType.NONE) {
                    val values = body.getJSONObject("values")
                    val rawValue = values.getInt("raw_value")
                    val level = values.getInt("level")
                    Timber.d("rawValue=$rawValue")
                    Timber.d("level=$level")

                    val analyzedImage = body.getJSONObject("analyzed_image")
                    val url = analyzedImage.getString("url")
                    Timber.d("url=$url")

                    // If no database instance exists, nothing is stored but the status is still
                    // updated. The current batch must have an id, because the !! on it throws
                    // NullPointerException, which the JSONException handler does not catch.
                    AppDatabase.getInstance()?.analysisEntryDao()?.apply {
                        val entry = AnalysisEntryTable(
                            batchId = SharedData.analysisBatch.id!!,
                            type = diagnosisType.id,
                            rawValue = rawValue,
                            level = level,
                            imageFilePath = FileNameGenerator(diagnosisType).getImageFilePath(),
                            analyzedImagePath = url,
                            cloudAnalysisId = analysisId,
                        )
                        insert(entry)
                    }

                    updateStatus(diagnosisType, false)
                } else {
                    updateStatus(DiagnosisType.NONE, true)
                    Timber.e("Invalid diagnosisType=$diagnosisType")
                }
            } else {
                updateStatus(DiagnosisType.NONE, true)
                Timber.e("jsonObject=$jsonObject")
            }
        } catch (e: JSONException) {
            updateStatus(DiagnosisType.NONE, true)
            Timber.e(e)
        }
    }

    /**
     * Counts as a professional analysis error for the session, and the raw message is also shown
     * to the user.
     */
    override fun onRequestCmaSkinAnalysisError(message: String) {
        Timber.d("message=$message")
        updateStatus(DiagnosisType.NONE, true)

        showToastMessage(message)
    }

    /**
     * All four result objects are read before any work is queued, so a missing one throws
     * JSONException and marks FFA as failed with nothing processed. The method returns at once
     * while the queued tasks run on the executor thread.
     */
    override fun onRequestFfaAnalysisSuccess(jsonObject: JSONObject) {
        Timber.d("jsonObject=$jsonObject")
        try {
            val status = jsonObject.getInt("status")
            if (status == 200) {

                val body = jsonObject.getJSONObject("body")
                val analysisData = body.getJSONObject("analysis_data")
                val spots = analysisData.getJSONObject("spots")
                val pores = analysisData.getJSONObject("pores")
                val darkcircles = analysisData.getJSONObject("darkcircles")
                val wrinkles = analysisData.getJSONObject("wrinkles")

                // Results are processed one after another; the FFA status is set once all are done
                val executorService = Executors.newSingleThreadExecutor()
                // Each task is run through submit, so an exception thrown in processResult is kept
                // in a discarded Future. The next task still runs, and FFA_PORE is still reported
                // as a success.
                executorService.submit { processResult(pores) }
                executorService.submit { processResult(wrinkles) }
                executorService.submit { processResult(darkcircles) }
                executorService.submit { processResult(spots) }
                executorService.submit { updateStatus(DiagnosisType.FFA_PORE, false) }
                // Shutdown lets the queued tasks finish but accepts no more, so the executor
                // thread ends after the status update.
                executorService.shutdown()
            } else {
                updateStatus(DiagnosisType.FFA_PORE, true)
                Timber.e("jsonObject=$jsonObject")
            }

        } catch (e: JSONException) {
            updateStatus(DiagnosisType.FFA_PORE, true)
            Timber.e(e)
        }
    }

    /**
     * Reads the analysis id, algorithm id, mask URL and score, then maps the algorithm to an FFA
     * diagnosis type. It downloads the mask and has native code draw it over the front photo to
     * make the analyzed image, then stores an entry. The score is saved as both rawValue and
     * level.
     */
    private fun processResult(jsonObject: JSONObject) {
        Timber.d("jsonObject=$jsonObject")
        var entryId: Long? = null
        // Both paths start empty, so if path generation fails, the stored entry keeps empty paths.
        var maskFilePath  = ""
        var analyzedImagePath = ""
        // Built without a diagnosis type, this is the captured front photo. It is the native input
        // and is stored as imageFilePath.
        val frontImagePath = FileNameGenerator().getFFAImageFilePath(FacialAngle.FRONT)
        // These reads sit outside the try, so a missing field throws JSONException out of this
        // method and nothing is stored.
        val analysisId = jsonObject.getInt("analysis_id")
        val algorithmId = jsonObject.getInt("algorithm_id")
        val url = jsonObject.getJSONObject("mask").getString("url")
        val value = jsonObject.getJSONObject("values").getInt("score")
        Timber.d("algorithmId=$algorithmId")
        Timber.d("url=$url")
        Timber.d("value=$value")
        val algorithmType = AlgorithmType.fromCloudId(algorithmId)
        Timber.d("algorithmType=$algorithmType")
        val diagnosisType = algorithmType.ffaDiagnosisType
        Timber.d("diagnosisType=$diagnosisType")

        if (diagnosisType != DiagnosisType.NONE) {
            try {
                val fileNameGenerator = FileNameGenerator(
                    diagnosisType = diagnosisType,
                    result = value
                )
                analyzedImagePath = fileNameGenerator.getFFAImageFilePath(FacialAngle.FRONT)
                maskFilePath = fileNameGenerator.getFFAMaskFilePath(FacialAngle.FRONT)
                Util.saveUrl(maskFilePath, url)
                val jniFFAMasking = JNIFFAMaskingImageProCW()

                Timber.d("maskFilePath=$maskFilePath")
                Timber.d("frontImagePath=$frontImagePath")
                Timber.d("analyzedImagePath=$analyzedImagePath")
                Timber.d("maskFilePath.length=" + File(maskFilePath).length())
                Timber.d("frontImagePath.length=" + File(frontImagePath).length())
                Timber.d("analyzedImagePath.length=" + File(analyzedImagePath).length())
                // Wrinkle, spot and dark circle have their own native routines, and any other
                // type, such as pores, uses readMaskJni. Each routine reads the front image and
                // the mask and writes analyzedImagePath.
                when(diagnosisType) {
                    DiagnosisType.FFA_WRINKLE -> {
                        Timber.d("RMME 1")
                        jniFFAMasking.readMaskFFAWrinklesJni(frontImagePath,maskFilePath,analyzedImagePath)
                    }
                    DiagnosisType.FFA_SPOT -> {
                        Timber.d("RMME 3")
                        jniFFAMasking.readMaskFFASpotsJni(frontImagePath,maskFilePath,analyzedImagePath)
                    }
                    DiagnosisType.FFA_DARK_CIRCLE -> {
                        Timber.d("RMME 2")
                        jniFFAMasking.readMaskFFADarkCircleJni(frontImagePath,maskFilePath,analyzedImagePath)
                    }
                    else -> {
                        Timber.d("RMME 4")
                        jniFFAMasking.readMaskJni(frontImagePath, maskFilePath, analyzedImagePath)
                    }
                }
            } catch (e: Exception) {
                Timber.e(e)
            } finally {
                // The entry is stored even when the mask could not be processed
                AppDatabase.getInstance()?.analysisEntryDao()?.apply {
                    val entry = AnalysisEntryTable(
                        batchId = SharedData.analysisBatch.id!!,
                        type = diagnosisType.id,
                        rawValue = value,
                        level = value,
                        imageFilePath = frontImagePath,
                        analyzedImagePath = analyzedImagePath,
                        maskFilePath = maskFilePath,
                        cloudAnalysisId = analysisId,
                    )
                    entryId = insert(entry)
                }
                // If the database or its DAO is null, insert never runs and this throws
                // NullPointerException inside the executor task.
                entryId!!
            }
        } else {
            // An unmapped algorithm is only logged; no entry is stored and no status changes for
            // it.
            Timber.e("Invalid diagnosisType=$diagnosisType, jsonObject=$jsonObject")
        }
    }


    /**
     * Setting the FFA flag passes both checks, so this sends CLOUD_FFA_FAILED and then
     * CLOUD_ANALYSIS_FAILED unless they were already sent.
     */
    override fun onRequestFfaAnalysisError(message: String) {
        Timber.d("message=$message")
        updateStatus(DiagnosisType.FFA_PORE, true)
        showToastMessage(message)
    }

    /**
     * Uses the application context, so the toast needs no Activity and stays up for the long
     * duration.
     */
    private fun showToastMessage(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * Only logs; no session state changes here.
     */
    override fun onCloudAnalysisPreRequest() {
        Timber.d(" ")
    }

    /**
     * Every error code is treated the same way: as a NONE professional error, which ends the
     * session as failed.
     */
    override fun onCloudAnalysisResponseError(errorCode: Int) {
        Timber.d("errorCode=$errorCode")
        updateStatus(DiagnosisType.NONE, true)
    }

    /**
     * The status, function and msg fields are read first, even on success, so a reply missing any
     * of them is reported as an error. The CNDP diagnosis type comes from the same three cloud ids
     * as the CMA path.
     */
    override fun onCloudAnalysisResponseValue(data: String?) {
        Timber.d("data=$data")

        try {
            val response = JSONObject(data)
            val status = response.getInt("status")
            val function = response.getString("function")
            val msg = response.getString("msg")
            Timber.d("status=$status")

            if (status == 200) {
                val body = response.getJSONObject("body")
                val analysisId = body.getInt("analysis_id")
                val algorithmId = body.getInt("algorithm_id")
                val algorithmType = AlgorithmType.fromCloudId(algorithmId)
                val capturedZoneCodeId = body.getInt("capture_zone_code")
                val capturedZoneCode = CapturedZoneCode.fromCloudId(capturedZoneCodeId)
                val ledInfoId = body.getInt("led_info")
                val ledInfo = LedInfo.fromCloudId(ledInfoId)
                Timber.d("analysisId=$analysisId")
                Timber.d("algorithmId=$algorithmId, algorithmType=$algorithmType")
                Timber.d("capturedZoneCodeId=$capturedZoneCodeId, capturedZoneCode=$capturedZoneCode")
                Timber.d("ledInfoId=$ledInfoId, ledInfo=$ledInfo")
                val diagnosisType = algorithmType.getCndpDiagnosisType(capturedZoneCode, ledInfo)
                Timber.d("diagnosisType=$diagnosisType")

                if (diagnosisType != DiagnosisType.NONE) {
                    val values = body.getJSONObject("values")
                    val level = values.getInt("level")
                    // raw_value may be absent, for example in a level-only result, and then 0 is
                    // stored.
                    val rawValue = if(values.has("raw_value")) values.getInt("raw_value") else 0
                    Timber.d("rawValue=$rawValue")
                    Timber.d("level=$level")

                    // Without outputFilePath, the entry is stored with an empty analyzedImagePath.
                    val url = if(body.has("outputFilePath")) {
                        body.getJSONObject("outputFilePath").getString("url")
                    } else {
                        ""
                    }
                    Timber.d("url=$url")

                    AppDatabase.getInstance()?.analysisEntryDao()?.apply {
                        val entry = AnalysisEntryTable(
                            batchId = SharedData.analysisBatch.id!!,
                            type = diagnosisType.id,
                            rawValue = rawValue,
                            level = level,
                            imageFilePath = FileNameGenerator(diagnosisType).getImageFilePath(),
                            analyzedImagePath = url,
                            cloudAnalysisId = analysisId,
                        )
                        insert(entry)
                    }

                    updateStatus(diagnosisType, false)
                } else {
                    updateStatus(DiagnosisType.NONE, true)
                    Timber.e("Invalid diagnosisType=$diagnosisType")
                }
            } else {
                // The status is updated before reading "error". If that field is missing, the
                // catch reports a second NONE error, which sends nothing more because the
                // completion broadcasts are already marked sent.
                updateStatus(DiagnosisType.NONE, true)
                val error = response.getString("error")
                showToastMessage("function=$function\nmsg=$msg\nerror=$error")
            }
        } catch (e : JSONException) {
            updateStatus(DiagnosisType.NONE, true)
            Timber.e(e)
        }
    }

    /**
     * A cancel only logs; it neither changes the status map nor sends a broadcast.
     */
    override fun onCloudAnalysisCancelRequest() {
        Timber.d(" ")
    }
}
