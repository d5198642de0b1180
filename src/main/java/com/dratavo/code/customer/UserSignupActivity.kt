/*
 * Runs customer sign-up in a window sized as a centred panel. It validates the email and the two
 * password fields, then chains two requests: a login-server signup, then a CRM customer
 * registration that uses the new account id. The email and password properties carry the submitted
 * values from the click handler into both asynchronous steps. A local customer row is inserted
 * only after both requests succeed, and closing the success dialog finishes the activity.
 */
package com.dratavo.code.customer

import android.content.DialogInterface
import android.content.res.Configuration
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.DisplayMetrics
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.models.EthnicityType
import com.dratavo.code.models.GenderType
import com.dratavo.code.models.SkinColorType
import com.dratavo.sdk.crm.network.request.RequestB2CCustomerInfo
import com.dratavo.sdk.login.network.model.UserAccount
import com.dratavo.sdk.login.network.request.RequestLoginInfo
import com.dratavo.sdk.util.LicenseID
import com.dratavo.sdk.util.ResponseCallback
import timber.log.Timber

class UserSignupActivity : BaseActivity(){

    /**
     * Assigned in onInit; used only after CRM registration succeeds, to insert the local customer
     * row.
     */
    private lateinit var viewModel: UserViewModel

    /**
     * Set only once every check passes, so the request builders and addNewCustomer all see the
     * same submitted email.
     */
    private var email = ""
    private var password = ""

    override fun onInit() {
        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        // The window takes 90% of the display width (1080 px gives 972). Height is 75% in portrait
        // (1920 px gives 1440) and full height in landscape.
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        var configuration:Configuration =resources.getConfiguration()
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setLayout((width*.90).toInt(), height)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            // Touches outside the window do not finish the activity, so a stray tap cannot drop
            // typed input.
            setFinishOnTouchOutside(false)
        }else{
            window.setLayout((width*.90).toInt(), (height*.75).toInt())
            window.setBackgroundDrawableResource(android.R.color.transparent)
            setFinishOnTouchOutside(false)
        }

       findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            // The checks run in order: email, then empty fields, then matching passwords. Only the
            // first failing check shows its toast, and no request is sent.
            val validEmail: Boolean =isValidEmail(findViewById<EditText>(R.id.txtUserEmail).text)
                if (!validEmail) {
                    Toast.makeText(
                        applicationContext,
                        R.string.invalid_email,
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (findViewById<EditText>(R.id.txtNewPassword).getText().length == 0 &&
                    findViewById<EditText>(R.id.txtConfirmPassword).getText().length == 0
                ) {
                    Toast.makeText(this, R.string.fields_cant_be_empty_msg, Toast.LENGTH_LONG).show()
                } else if (findViewById<EditText>(R.id.txtNewPassword).getText()
                        .toString() != findViewById<EditText>(R.id.txtConfirmPassword).getText().toString()
                ) {
                    Toast.makeText(
                        this,
                        R.string.passwords_dont_match_msg,
                        Toast.LENGTH_LONG
                    ).show()
                } else {

                    // The values are copied into properties before the request because the
                    // builders read these fields, not the views.
                    email = findViewById<EditText>(R.id.txtUserEmail).getText().toString()
                    password = findViewById<EditText>(R.id.txtNewPassword).text.toString()
                    onUserRegisterByOKHttp()
                }
            }
         // Each checkbox passes itself so onPasswordView can pick the matching password field by
         // view id.
         findViewById<CheckBox>(R.id.chkNewPassword).setOnClickListener {
            onPasswordView(findViewById<CheckBox>(R.id.chkNewPassword))
        }
         findViewById<CheckBox>(R.id.chkConfirmPassword).setOnClickListener {
            onPasswordView(findViewById<CheckBox>(R.id.chkConfirmPassword))
        }


        findViewById<Button>(R.id.btnCancel).setOnClickListener  {
            finish()
        }

    }

    override fun onGetContentViewResource(): Int = R.layout.user_signup_activity

    /**
     * This needs email and password to be set first, which the submit handler does just before
     * calling it.
     */
    private fun onUserRegisterByOKHttp() {
        val requestLoginInfo = RequestLoginInfo
            .builder()
            .email(email)
            .password(password)
            .build()
        onRequestSignup(requestLoginInfo)
    }

    private fun onRequestSignup(requestLoginInfo: RequestLoginInfo?) {
        Timber.d("email=$email")
        // The loading dialog is hidden only in the error path here. On success it stays up and
        // onRequestRegisterCustomer shows it again.
        showLoadingDialog()
        dratavoLoginApi.requestSignup(object : ResponseCallback<Any?> {
            // Failure is routed to onError so both paths hide the loading dialog and show the
            // error dialog the same way.
            override fun onFailure(result: Any?) {
                Timber.d("result=$result")
                onError(result)
            }

            override fun onError(result: Any?) {
                Timber.d("result=$result")
                // The dialogs are changed inside runOnUiThread so they run on the main thread,
                // whatever thread the callback arrives on.
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }

            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")
                // The cast expects a non-null UserAccount; any other result throws here.
                val userAccount = result as UserAccount
                Timber.d("userAccount.account_id=" + userAccount.account_id)
                Timber.d("userAccount.email=" + userAccount.email)
                Timber.d("dratavoLoginApi.accountID=" + dratavoLoginApi.accountID)
                // The profile combines the login server's account id and the email returned by
                // signup with fixed values for every other field.
                val requestB2CCustomerInfo = RequestB2CCustomerInfo
                    .builder()
                    .loginserver_id(dratavoLoginApi.accountID)
                    .license_version_id(LicenseID.PROFESSIONAL.value)
                    .customer_name("FirstName")
                    .surname("LastName")
                    .phone("010")
                    .email(userAccount.email)
                    .gender(GenderType.FEMALE.cloudId)
                    .age(30)
                    .birth("2000-01-01")
                    .ethnicity_id(EthnicityType.ASIAN_EAST.cloudId)
                    .skin_color_group_id(SkinColorType.SG3.cloudId)
                    .address("address")
                    .city("city")
                    .state("state")
                    .notes("notes")
                    .build()
                // The CRM API is initialised with the same account id before the registration
                // request below is sent.
                dratavoCrmApi.initialize(this@UserSignupActivity, dratavoLoginApi.accountID);

                onRequestRegisterCustomer(requestB2CCustomerInfo)
            }

            override fun onDidStart() {}
        },requestLoginInfo)
    }


    private fun onRequestRegisterCustomer(requestCustomerInfo: RequestB2CCustomerInfo) {
        showLoadingDialog()
        dratavoCrmApi.requestB2CRegisterCustomer(object : ResponseCallback<Any?> {
            override fun onFailure(result: Any?) {
                Timber.d("result=$result")
                onError(result)
            }

            override fun onError(result: Any?) {
                Timber.d("result=$result")
                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }

            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")
                // The CRM result is cast to Int and stored as the local row's cloudId, with empty
                // first and last names.
                val customerId = result as Int
                viewModel.addNewCustomer("", "", email, customerId)
                runOnUiThread {
                    hideLoadingDialog()
                    val lottieDialog = LottieDialog(
                        this@UserSignupActivity,
                        getString(R.string.registration_successful),
                        true
                    )
                    // Dismissing the success dialog finishes the activity, which ends the sign-up
                    // flow.
                    lottieDialog.setOnDismissListener(DialogInterface.OnDismissListener {
                        finish()
                    })
                    // The dialog is not shown if the activity is already finishing, since it would
                    // attach to a closing window.
                    if (!isFinishing) {
                        lottieDialog.show()
                    }
                }
            }

            override fun onDidStart() {}
        },requestCustomerInfo)
    }


    /**
     * isEmpty is true for null or zero length, and the short-circuit keeps the pattern matcher
     * from running on those inputs.
     */
    private  fun isValidEmail(target: CharSequence?): Boolean {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    /**
     * A checked box shows the password as plain text; an unchecked box masks it again with
     * PasswordTransformationMethod.
     */
    private fun onPasswordView(view: View) {
        when (view.id) {
            com.dratavo.home.myskin.dermconcept.R.id.chkNewPassword -> {
                if (findViewById<CheckBox>(R.id.chkNewPassword).isChecked) {
                    findViewById<EditText>(R.id.txtNewPassword).setTransformationMethod(null)
                } else {
                    findViewById<EditText>(R.id.txtNewPassword).setTransformationMethod(PasswordTransformationMethod())
                }
                // The cursor is put back at the end of the text after the display mode changes.
                findViewById<EditText>(R.id.txtNewPassword).setSelection(findViewById<EditText>(R.id.txtNewPassword).getText().length)
            }
            com.dratavo.home.myskin.dermconcept.R.id.chkConfirmPassword -> {
                if (findViewById<CheckBox>(R.id.chkConfirmPassword).isChecked) {
                    findViewById<EditText>(R.id.txtConfirmPassword).setTransformationMethod(null)
                } else {
                    findViewById<EditText>(R.id.txtConfirmPassword).setTransformationMethod(PasswordTransformationMethod())
                }
                findViewById<EditText>(R.id.txtConfirmPassword).setSelection(findViewById<EditText>(R.id.txtConfirmPassword).getText().length)
            }
        }
    }
}
