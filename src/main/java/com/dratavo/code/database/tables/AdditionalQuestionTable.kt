package com.dratavo.code.database.tables

/**
 * Not a data class, so equals compares identity and no copy method exists.
 */
class AdditionalQuestionTable(
    val id : Long = 0,
    val batchId : Int = -1,
    val ffaAnswerSixPath : String = "",
    val ffaAnswerSevenPath : String = "",
    val ffaAnswerEightPath : String = "",
    val ffaAnswerNinePath : String = "",
    val ffaAnswerTenPath : String = ""
)
