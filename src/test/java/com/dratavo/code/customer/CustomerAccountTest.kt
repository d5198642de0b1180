/*
 * Drives the sign-up and login screens with the shared step helpers (signUp, logIn, awaitResult,
 * closeDialog) and checks three places after each flow: the customer map in StandIns.cloud, the
 * Room row read through the customer DAO, and the session kept in SharedPref and SharedData. Every
 * test starts logged out, so a session is expected only after a test's own logIn. A server result
 * is read from the dialog the request ends with, while a refused form is read from the latest
 * toast with no dialog showing.
 */
package com.dratavo.code.customer

import android.widget.EditText
import com.dratavo.code.AppTest
import com.dratavo.code.R
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandIns

/** J3 sign up, J4 log in, remember me and forgot password. */
class CustomerAccountTest : AppTest() {
    /**
     * A getter, so AppDatabase.getInstance() is asked again on every use, also after
     * clearAllTables; the !! fails the test at once if there is no database instance.
     */
    private val dao get() = AppDatabase.getInstance()!!.customerDao()
    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)
    /**
     * single throws unless exactly one CRM customer has this email, and the match is
     * case-sensitive, so callers pass the address as it was typed.
     */
    private fun crmCustomer(email: String) = StandIns.cloud.customers.values.single { it["email"] == email }

    /**
     * Runs before every test so that a session left by an earlier test cannot make a login
     * assertion pass.
     */
    @Before
    fun loggedOut() = SharedPref.logoutCustomer()

    @Test
    fun signUpMakesTheAccountTheCrmCustomerAndTheLocalRow() {
        // The email is typed mixed-case; the CRM lookup below uses that spelling, while the local
        // row is found only by its lowercased form.
        val screen = signUp("Ana.Sign@mail.example", "pw1234")
        assertEquals(text(R.string.registration_successful), awaitResult())
        val crm = crmCustomer("Ana.Sign@mail.example")
        // Sign-up alone fills the CRM name with the placeholder "FirstName".
        assertEquals("FirstName", crm["customer_name"])
        val row = dao.getCustomerByEmail("ana.sign@mail.example")!!
        // The local row points to the CRM record through cloudId, which holds the customer_id the
        // CRM assigned.
        assertEquals(crm["customer_id"], row.cloudId)
        // Signing up does not log in; the session stays empty until logIn.
        assertFalse(SharedPref.isCustomerLoggedIn)
        closeDialog()
        // Closing the success dialog finishes the sign-up screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun signUpRefusesABadEmailAnEmptyPasswordAndAMismatch() {
        // Each form is (email, password, confirmation) paired with the toast it must raise; the
        // last case shows that an empty confirmation counts as a mismatch, not as an empty field.
        val cases = listOf(
            Triple("not-an-email", "pw1234", "pw1234") to R.string.invalid_email,
            Triple("bad@mail.example", "", "") to R.string.fields_cant_be_empty_msg,
            Triple("bad@mail.example", "pw1234", "pw1235") to R.string.passwords_dont_match_msg,
            Triple("bad@mail.example", "pw1234", "") to R.string.passwords_dont_match_msg)
        for ((form, message) in cases) {
            signUp(form.first, form.second, form.third)
            assertEquals(text(message), ShadowToast.getTextOfLatestToast())
            // No result dialog opens, so the refusal happens before any request.
            assertNull(shownDialog())
        }
        // After all four cases the CRM has no customer with this address.
        assertTrue(StandIns.cloud.customers.values.none { it["email"] == "bad@mail.example" })
    }

    @Test
    fun logInFindsTheRowByLowercasedEmailKeepsTheSessionAndOpensTheEditScreen() {
        // signedUp closes its own success dialog, so the next dialog awaited is the login's.
        signedUp("Ben.Log@mail.example", "pw1234")
        val row = dao.getCustomerByEmail("ben.log@mail.example")!!
        // The upper-case spelling still logs in, because the row is looked up by the lowercased
        // address.
        val screen = logIn("BEN.LOG@mail.example", "pw1234", rememberMe = true)
        assertEquals(text(R.string.success), awaitResult())
        assertEquals(row.id, SharedPref.loggedInCustomerId)
        // keepLoggedIn follows the remember-me box; the next test shows it stays false when the
        // box is left unticked.
        assertTrue(SharedPref.keepLoggedIn)
        // After login SharedData.customer carries the CRM customer_id as well as the local row id.
        assertEquals(crmCustomer("Ben.Log@mail.example")["customer_id"], SharedData.customer.crmId)
        // The placeholder profile from the sign-up is incomplete
        closeDialog()
        // Robolectric's nextStartedActivity removes the intent it returns, so each start can be
        // checked only once.
        assertEquals(UserEditActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun logInMakesAMissingRowAndSendsACompleteProfileNowhere() {
        // A real CRM name makes the profile complete; wiping every local table then makes login
        // rebuild the row from the CRM record.
        signedUp("cid@mail.example", "pw1234")
        crmCustomer("cid@mail.example")["customer_name"] = "Cid"
        AppDatabase.getInstance()!!.clearAllTables()
        val screen = logIn("cid@mail.example", "pw1234")
        awaitResult()
        val row = dao.getCustomerByEmail("cid@mail.example")!!
        assertEquals(row.id, SharedPref.loggedInCustomerId)
        assertFalse(SharedPref.keepLoggedIn)
        // The rebuilt row takes its first name from the CRM, not from the sign-up placeholder.
        assertEquals("Cid", dao.getCustomerById(row.id!!)!!.firstName)
        closeDialog()
        // With a complete profile no screen is started once the dialog closes.
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun logInChecksTheFormAndShowsTheServerRefusal() {
        // An empty email, a value with no email form and an empty password must each be refused by
        // toast before any request is sent.
        for ((email, password, message) in listOf(
                Triple("", "pw", R.string.enter_user_id_msg),
                Triple("dee", "pw", R.string.invalid_user_id),
                Triple("dee@mail.example", "", R.string.enter_password_msg))) {
            logIn(email, password)
            assertEquals(text(message), ShadowToast.getTextOfLatestToast())
            assertNull(shownDialog())
        }
        // Only a known email with a wrong password reaches the server, whose refusal comes back as
        // error_4001 in the result dialog.
        signedUp("dee@mail.example", "pw1234")
        logIn("dee@mail.example", "wrong1")
        assertEquals(text(R.string.error_4001), awaitResult())
        assertFalse(SharedPref.isCustomerLoggedIn)
    }

    @Test
    fun forgotPasswordAsksTheLoginServer() {
        signedUp("eve@mail.example", "pw1234")
        val screen = open(UserLoginActivity::class.java)
        // Each pair is an address and whether it belongs to a signed-up customer; the known one is
        // typed with a capital, unlike at sign-up.
        for ((email, known) in listOf("Eve@mail.example" to true, "nobody@mail.example" to false)) {
            screen.tap(R.id.btnForgotPassword)
            val dialog = shownDialog()!!
            dialog.findViewById<EditText>(R.id.txtEmail).setText(email)
            dialog.tap(R.id.btnSubmit)
            if (known) {
                // A known address ends with no dialog showing and the latest one not a
                // MessageDialog; an unknown one ends in the error_4001 message.
                await { ShadowDialog.getShownDialogs().none { it.isShowing } }
                assertFalse(ShadowDialog.getLatestDialog() is MessageDialog)
            } else {
                assertEquals(text(R.string.error_4001), awaitResult())
            }
        }
    }
}
