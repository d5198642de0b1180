/*
 * Checks the profile screen, its password dialog and the edit screen for a customer made by
 * signUpAndLogIn, whose sign-up stores a placeholder profile (first name "FirstName", birth date
 * 2000-01-01, female, skin tone SG3). Input goes through the step helpers and the dialogs the
 * buttons open, and each server result is read from the dialog awaitResult waits for. Every change
 * is then checked where it lands: in the StandIns.cloud customer map, in the Room row of the
 * logged-in customer, and on the profile screen once it is handed the edit screen's result.
 */
package com.dratavo.code.customer

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dratavo.code.AppTest
import com.dratavo.code.R
import com.dratavo.code.customui.PrivacyPolicyActivity
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.utils.SharedPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandIns

/** J5 profile and password, J6 edit profile. */
class CustomerProfileTest : AppTest() {
    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)
    /**
     * Matches the email exactly and fails unless exactly one CRM customer has it.
     */
    private fun crmCustomer(email: String) = StandIns.cloud.customers.values.single { it["email"] == email }
    private fun Activity.shown(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Opens the dialog from the profile screen, fills its three fields and submits; confirm
     * defaults to new, so a matching pair is the usual case.
     */
    private fun changePassword(profile: UserProfileActivity, current: String, new: String, confirm: String = new) {
        profile.tap(R.id.btnChangePassword)
        val dialog = shownDialog()!!
        dialog.findViewById<EditText>(R.id.txtPassword).setText(current)
        dialog.findViewById<EditText>(R.id.txtNewPassword).setText(new)
        dialog.findViewById<EditText>(R.id.txtConfirmPassword).setText(confirm)
        dialog.tap(R.id.btnSave)
    }

    @Test
    fun profileShowsTheCustomerAndChangesThePassword() {
        signUpAndLogIn("Fay@mail.example", "pw1234")
        val profile = open(UserProfileActivity::class.java)
        // The email shows lowercased although it was typed as "Fay@"; the other fields are the
        // placeholders sign-up stores.
        assertEquals("fay@mail.example", profile.shown(R.id.txtEmail))
        assertEquals("FirstName", profile.shown(R.id.txtFirstName))
        assertEquals("2000-01-01", profile.shown(R.id.txtBirthDate))
        assertEquals(text(R.string.female), profile.shown(R.id.txtGender))
        assertEquals("SG3", profile.shown(R.id.txtSkinTone))
        changePassword(profile, "pw1234", "pw5678")
        assertEquals(text(R.string.data_save_success), awaitResult())
        // The change is proven only by a fresh login with the new password succeeding.
        logIn("fay@mail.example", "pw5678")
        assertEquals(text(R.string.success), awaitResult())
    }

    @Test
    fun changePasswordNeedsAllFieldsMatchingAndTheCurrentPassword() {
        signUpAndLogIn("gus@mail.example", "pw1234")
        val profile = open(UserProfileActivity::class.java)
        // An empty current password and a confirmation that differs both raise
        // passwords_dont_match_msg, and the dialog stays open.
        for ((current, new, confirm) in listOf(Triple("", "pw5678", "pw5678"), Triple("pw1234", "pw5678", "pw5679"))) {
            changePassword(profile, current, new, confirm)
            assertEquals(text(R.string.passwords_dont_match_msg), ShadowToast.getTextOfLatestToast())
            // Closing the dialog lets the next changePassword open a new one through the button.
            closeDialog()
        }
        // A complete, matching form reaches the server, and a wrong current password comes back as
        // error_2.
        changePassword(profile, "wrong1", "pw5678")
        assertEquals(text(R.string.error_2), awaitResult())
    }

    @Test
    fun editSendsTheProfileToTheCrmStoresItAndReturnsToTheProfile() {
        signUpAndLogIn("hal@mail.example", "pw1234")
        val profile = open(UserProfileActivity::class.java)
        profile.tap(R.id.btnUpdate)
        // The profile starts the edit screen for a result; the same intent opens it here so that
        // the result can be fed back to the profile at the end.
        val request = shadowOf(profile).nextStartedActivityForResult.intent
        val edit = open(UserEditActivity::class.java, request)
        edit.type(R.id.txtFirstName, "Hal")
        edit.type(R.id.txtLastName, "Moor")
        edit.tap(R.id.chkMale)
        edit.tap(R.id.btnEthnicity)
        shownDialog()!!.tap(R.id.btnCaucasian)
        edit.tap(R.id.btnSkinColor)
        shownDialog()!!.tap(R.id.btnSG5)
        edit.tap(R.id.btnBirthDate)
        // The picker lives in the DialogFragment tagged "datePicker"; its months count from 0, so
        // (1990, 2, 7) is stored as 1990-03-07.
        val picker = (edit.supportFragmentManager.findFragmentByTag("datePicker") as DialogFragment).dialog as DatePickerDialog
        picker.updateDate(1990, 2, 7)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        edit.tap(R.id.chkAgreePolicy)
        edit.tap(R.id.btnSubmit)
        assertEquals(text(R.string.success), awaitResult())

        val crm = crmCustomer("hal@mail.example")
        // The CRM receives the choices as codes: the test expects male as gender 1, Caucasian as
        // ethnicity_id 3 and SG5 as skin_color_group_id 5.
        assertEquals(listOf("Hal", "Moor", 1, "1990-03-07", 3, 5),
            listOf("customer_name", "surname", "gender", "birth", "ethnicity_id", "skin_color_group_id").map { crm[it] })
        // The age is worked out from the birth date, so only a lower bound stays true as the years
        // pass.
        assertTrue(crm["age"] as Int >= 35)
        val row = AppDatabase.getInstance()!!.customerDao().getCustomerById(SharedPref.loggedInCustomerId)!!
        // The Room row of the logged-in customer holds the same names and codes.
        assertEquals(listOf("Hal", "Moor", 1, 3, 5), listOf(row.firstName, row.lastName, row.gender, row.ethnicity, row.skinColor))

        closeDialog()
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // Robolectric does not deliver the result by itself, so it is handed to the profile, which
        // then shows labels for the stored codes.
        shadowOf(profile).receiveResult(request, Activity.RESULT_OK, Intent())
        assertEquals(listOf("Hal", "Moor", "1990-03-07", text(R.string.male), text(R.string.ethnicity_caucasian), "SG5"),
            listOf(R.id.txtFirstName, R.id.txtLastName, R.id.txtBirthDate, R.id.txtGender, R.id.txtEthnicity, R.id.txtSkinTone).map { profile.shown(it) })
    }

    @Test
    fun editNeedsTheNamesAndTheAgreedPolicy() {
        signUpAndLogIn("ida@mail.example", "pw1234")
        val edit = open(UserEditActivity::class.java)
        // Submit starts disabled and is enabled by ticking the policy box below.
        assertFalse(edit.findViewById<TextView>(R.id.btnSubmit).isEnabled)
        edit.tap(R.id.btnPolicy)
        assertEquals(PrivacyPolicyActivity::class.java.name, shadowOf(edit).nextStartedActivity.component!!.className)
        edit.tap(R.id.chkAgreePolicy)
        // Each pair leaves one name empty, and either is refused by the same toast with no dialog
        // opening.
        for ((first, last) in listOf("" to "Lund", "Ida" to "")) {
            edit.type(R.id.txtFirstName, first)
            edit.type(R.id.txtLastName, last)
            edit.tap(R.id.btnSubmit)
            assertEquals(text(R.string.fields_cant_be_empty_msg), ShadowToast.getTextOfLatestToast())
            assertNull(shownDialog())
        }
        // The CRM still holds the sign-up placeholder, so no refused edit was sent.
        assertEquals("FirstName", crmCustomer("ida@mail.example")["customer_name"])
    }
}
