package com.dratavo.code.customer

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dratavo.code.R
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.dialog.MessageDialog
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What a user does on the customer screens, as the tests of this package repeat it. */

fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done], while the stand-in servers answer on OkHttp's threads. */
fun await(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
        idle()
    }
}

fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

/** The text of the success, failure or message dialog that a request ends with. */
fun awaitResult(): String {
    await { shownDialog().let { it is LottieDialog || it is MessageDialog } }
    return shownDialog()!!.findViewById<TextView>(R.id.txtMessage).text.toString()
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.tap(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

fun Dialog.tap(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

fun signUp(email: String, password: String, confirm: String = password): UserSignupActivity =
    open(UserSignupActivity::class.java).apply {
        type(R.id.txtUserEmail, email)
        type(R.id.txtNewPassword, password)
        type(R.id.txtConfirmPassword, confirm)
        tap(R.id.btnSubmit)
    }

fun logIn(email: String, password: String, rememberMe: Boolean = false): UserLoginActivity =
    open(UserLoginActivity::class.java).apply {
        type(R.id.txtEmail, email)
        type(R.id.txtPassword, password)
        if (rememberMe) tap(R.id.chkRememberMe)
        tap(R.id.btnSubmit)
    }

fun closeDialog() {
    shownDialog()!!.dismiss()
    idle()
}

/** Signs up, confirmed by the success dialog, which is then closed. */
fun signedUp(email: String, password: String) {
    signUp(email, password)
    awaitResult()
    closeDialog()
}

/** Signs up and logs in, each confirmed by its success dialog, which is then closed. */
fun signUpAndLogIn(email: String, password: String): UserLoginActivity {
    signedUp(email, password)
    return logIn(email, password).also {
        awaitResult()
        closeDialog()
    }
}
