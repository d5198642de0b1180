package com.dratavo.code.database.tables

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dratavo.code.models.EthnicityType
import com.dratavo.code.models.GenderType
import com.dratavo.code.models.SkinColorType
import org.threeten.bp.LocalDate
import org.threeten.bp.Period
import org.threeten.bp.format.DateTimeParseException
import java.util.Locale

/**
 * A customer of this device. gender, ethnicity and skinColor hold the ids of their types;
 * birthDate is "yyyy-MM-dd" or empty; age 0 is unknown. cloudId is the login account, crmId the
 * CRM customer.
 */
@Entity(tableName = "customer_table")
data class CustomerTable(
    @PrimaryKey(autoGenerate = true) var id: Long? = null,
    var firstName: String = "",
    var lastName: String = "",
    var telephone: String = "",
    var birthDate: String = "",
    var email: String = "",
    var gender: Int = GenderType.NONE.id,
    var ethnicity: Int = EthnicityType.NONE.id,
    var skinColor: Int = SkinColorType.NONE.id,
    var address: String = "",
    var city: String = "",
    var country: String = "",
    var notes: String = "",
    var age: Int = 0,
    var cloudId: Int = 0,
    var crmId: Int = 0
) {
    val genderType: GenderType
        get() = GenderType.fromId(gender)

    val ethnicityType: EthnicityType
        get() = EthnicityType.fromId(ethnicity)

    val skinColorType: SkinColorType
        get() = SkinColorType.fromId(skinColor)

    val countryCode: String
        get() = Locale.getDefault().country

    // File names use "XX" for an unknown field.
    val ageString: String
        get() = if (age > 0) age.toString() else "XX"

    val emailAddress: String
        get() = if (email.isNotEmpty()) email else "XX"

    fun setAge() {
        age = try {
            if (birthDate.isEmpty()) 0 else Period.between(LocalDate.parse(birthDate), LocalDate.now()).years
        } catch (e: DateTimeParseException) {
            0
        }
    }

    fun getAge30IfUnset(): Int {
        return if (age > 0) age else 30
    }
}
