package com.dratavo.code.models

/**
 * One score of an upload to the cloud: parameterName is the request field it is sent as.
 */
class DiagnosisValue {
    var diagnosis: String = ""
    var diagnosisAnalysisId: Int = 0
    var diagnosisValue: Int = 0
    var parameterName: String = ""
}
