/*
 * Builds underscore-joined file names and paths that describe one capture: subject and
 * demographics from SharedData.customer, locale, device, the date and time of the current analysis
 * batch, and diagnosis settings. The primary constructor fills the customer fields in init. The
 * DiagnosisType constructor runs init first and then sets the LED, algorithm, zone, product and
 * result fields. Any field nobody sets keeps its "XX"-style placeholder, so the name always has
 * the same number of fields. The path methods put directoryPath, which depends on login state, in
 * front of getFileName and add an extension.
 */
package com.dratavo.code.utils

import android.os.Build
import com.dratavo.code.models.Constants
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.FacialAngle
import org.threeten.bp.format.DateTimeFormatter
import timber.log.Timber
import java.io.File
import java.util.Locale

class FileNameGenerator() {
    private var subjectId: String = "XX"
    private var gender: String = "XX"
    private var age: String = "XX"
    private var skinColor: String = "SGXX"
    private var ethnicity: String = "XX"
    /**
     * Property initializers run in declaration order before init, so location, deviceId and the
     * model name are fixed when the object is built.
     */
    private val location: String = getLocation()
    private var email: String = "XX"
    private val companyName: String = "XX"
    /**
     * Comes from the analysis batch date, not the clock. Every name from one instance therefore
     * shares the same eight-digit date and six-digit time.
     */
    private val currentDate: String = SharedData.analysisBatch.date.format(DateTimeFormatter.ofPattern("yyyyMMdd"))
    private val currentTime: String = SharedData.analysisBatch.date.format(DateTimeFormatter.ofPattern("HHmmss"))
    private var capturedZoneCode: String = "XX"
    private val deviceId: String = getDeviceId()
    private var ledInfo: String = "XX"
    private var algorithm: String = "XXVXX"
    private var productCode: String = "XX"
    private val deviceModelName: String = getAndroidDeviceModelName()
    private val operatingSystemCode: String = "And"
    private val moistureResult: String = "MTXX_MUXX_MLXX"
    private var finalResult: String = "FRXX"
    private val aiResult: String = "ARXX"


    /**
     * Location, email and device id swap "_" for "-" so they cannot split into extra fields.
     */
    private val SEPARATOR = "_"
    /**
     * Set only in init. Logged-in customers get the client folder, everyone else the quick folder.
     */
    val directoryPath: String

    init {
        // Only subjectId depends on login. The other customer fields are copied even for the
        // placeholder customer.
        subjectId = if (SharedPref.isCustomerLoggedIn) SharedData.customer.id.toString() else subjectId
        gender = SharedData.customer.genderType.code
        ethnicity = SharedData.customer.ethnicityType.code
        skinColor = SharedData.customer.skinColorType.code
        age = SharedData.customer.ageString
        email = SharedData.customer.emailAddress.replace("_", "-")

        directoryPath = if (SharedPref.isCustomerLoggedIn) Constants.IMAGE_CLIENT_PATH else Constants.IMAGE_QUICK_PATH
    }

    @JvmOverloads
    constructor(diagnosisType: DiagnosisType, result: Int = -1) : this() {
        ledInfo = diagnosisType.ledInfo.code
        // The modality name with a fixed "V01" suffix fills the algorithm field.
        algorithm = diagnosisType.algorithmType.modalityName + "V01"
        capturedZoneCode = diagnosisType.capturedZoneCode.code
        // Uses the enum constant name of the selected device's type.
        productCode = SharedData.device.deviceType.name
        if (result != -1) {
            finalResult = "FR$result"
        }
    }

    private fun getLocation(): String {
        // A locale printing as "en_US" becomes "EN-US". An empty locale string falls through to
        // "XX".
        val value = Locale.getDefault().toString().replace("_", "-").uppercase(Locale.ROOT)
        if (value.isNotEmpty()) {
            return value
        }
        return "XX"
    }

    private fun getDeviceId(): String {
        val value = SharedData.device.deviceId.replace("_", "-")
        if (value.isNotEmpty()) {
            return value
        }
        return "XX"
    }

    // This method returns a user-friendly model name
    private fun getAndroidDeviceModelName(): String {
        // If the model already begins with the manufacturer (ignoring case), the model is used
        // alone. Otherwise the two are joined with "-". Spaces are then removed: manufacturer
        // "abc" with model "x 10" gives "Abc-x10", and model "abc X1" gives "AbcX1".
        var output = ""
        val manufacturer: String = Build.MANUFACTURER
        var model = Build.MODEL
        if (model.lowercase(Locale.ROOT).startsWith(manufacturer.lowercase(Locale.ROOT))) {
            output = capitalize(model)
        } else {
            output = "${capitalize(manufacturer)}-$model"
        }
        output = capitalize(output)
        output = output.replace(" ", "")
        if (output.isNotEmpty()) {
            return output
        }
        return "XX"
    }

    private fun capitalize(s: String?): String {
        // Null or empty input gives "", which getAndroidDeviceModelName then replaces with "XX".
        if (s == null || s.isEmpty()) {
            return ""
        }
        val first: Char = s[0]
        // Changes only the first character and leaves the rest of the string as it was.
        return if (Character.isUpperCase(first)) {
            s
        } else {
            "" + Character.toUpperCase(first) + s.substring(1)
        }
    }

    fun getFileName(): String {
        // Logs every field at debug level on each call, including the calls made inside each path
        // method.
        Timber.d(
            """
                        subjectId=$subjectId
                        gender=$gender
                        age=$age
                        skinColor=$skinColor
                        ethnicity=$ethnicity
                        location=$location
                        email=$email
                        companyName=$companyName
                        capturedZoneCode=$capturedZoneCode
                        deviceId=$deviceId
                        ledInfo=$ledInfo
                        algorithm=$algorithm
                        productCode=$productCode
                        deviceModelName=$deviceModelName
                        operatingSystemCode=$operatingSystemCode
                        moistureResult=$moistureResult
                        finalResult=$finalResult
                        aiResult=$aiResult
                    """.trimIndent()
        )
        // Joins twenty fields in a fixed order with no trailing separator. Changing this order or
        // count changes the layout of every generated name.
        return subjectId + SEPARATOR +
                gender + SEPARATOR +
                age + SEPARATOR +
                skinColor + SEPARATOR +
                ethnicity + SEPARATOR +
                location + SEPARATOR +
                email + SEPARATOR +
                companyName + SEPARATOR +
                currentDate + SEPARATOR +
                currentTime + SEPARATOR +
                capturedZoneCode + SEPARATOR +
                deviceId + SEPARATOR +
                ledInfo + SEPARATOR +
                algorithm + SEPARATOR +
                productCode + SEPARATOR +
                deviceModelName + SEPARATOR +
                operatingSystemCode + SEPARATOR +
                moistureResult + SEPARATOR +
                finalResult + SEPARATOR +
                aiResult
    }

    fun getImageFileName(): String {
        return getFileName() + ".jpg"
    }

    fun getImageFilePath(): String {
        // directoryPath and the name are joined with the platform separator, and the name gets a
        // .jpg extension.
        return directoryPath + File.separator + getFileName() + ".jpg"
    }

    fun getCpgFilePath(): String {
        return directoryPath + File.separator + getFileName() + ".cpg"
    }

    fun getFFAImageFilePath(facialAngle: FacialAngle): String {
        // The angle text follows an extra "_". The image (.jpg) and the mask (.txt) for one angle
        // share the same base name.
        return directoryPath + File.separator + getFileName() + "_" + facialAngle.text + ".jpg"
    }

    fun getFFAMaskFilePath(facialAngle: FacialAngle): String {
        return directoryPath + File.separator + getFileName() + "_" + facialAngle.text + ".txt"
    }
}
