/*
 * Signs a customer in from a window sized like a dialog and offers a password-reset request.
 * onClick checks the email and password, then loginUser calls dratavoLoginApi; on success
 * requestCustomerInfo fetches the CRM record for dratavoLoginApi.accountID. That record is copied
 * into SharedData.customer, stored in AppDatabase and recorded in SharedPref, and a success dialog
 * finishes the activity. The email field is shared by the login form and the reset dialog, so
 * forgotPassword sends whichever value was written last. Each request shows the loading dialog
 * first, and every error path hides it and shows an error dialog on the UI thread.
 */
package com.dratavo.code.customer

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.util.DisplayMetrics
import android.util.Patterns
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.models.EthnicityType
import com.dratavo.code.models.GenderType
import com.dratavo.code.models.SkinColorType
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import com.dratavo.sdk.crm.network.model.CustomerInfo
import com.dratavo.sdk.login.network.model.UserAccount
import com.dratavo.sdk.util.ResponseCallback

import kotlinx.android.synthetic.main.user_login_activity.*

import timber.log.Timber

class UserLoginActivity : BaseActivity() {
    private lateinit var viewModel: UserViewModel

    /**
     * Written by the login submit and by the reset dialog's submit; read later by forgotPassword
     * and by getExistingOrAddNewCustomer, so it must hold the address the request was made with.
     */
    private var email = ""
    private var password = ""

    override fun onGetContentViewResource(): Int {
        return R.layout.user_login_activity
    }

    override fun onInit() {
        // Created before any request runs, because requestCustomerInfo's success path needs it to
        // resolve the local customer id.
        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        setWindowSize()
        setPasswordTransformation()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Sizes the activity window from the display: 95% of the width, and the full height in
     * landscape or 75% in portrait.
     */
    private fun setWindowSize() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels

        window.apply {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setLayout((width * .95).toInt(), (height))
            } else {
                // For a 1080x1920 portrait display this gives 1026x1440.
                setLayout((width * .95).toInt(), (height * .75).toInt())
            }
            // The transparent background lets the layout's own shape show instead of the default
            // window frame.
            setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    private fun setPasswordTransformation() {
        // Checked shows the password as plain text; unchecked masks it again.
        chkPassword.setOnClickListener {
            if (chkPassword.isChecked) {
                txtPassword.transformationMethod = null
            } else {
                txtPassword.transformationMethod = PasswordTransformationMethod()
            }
            // Changing the transformation method can move the cursor, so it is put back at the end
            // of the text.
            txtPassword.setSelection(txtPassword.text.length)
        }
    }

    fun onClick(view: View) {
        // The checks run in a fixed order: empty email, then malformed email, then empty password;
        // the first failure shows a toast and stops, and only a fully valid form reaches
        // loginUser.
        when (view.id) {
            R.id.btnSignUp -> {
                startActivity(Intent(this@UserLoginActivity, UserSignupActivity::class.java))
            }
            R.id.btnForgotPassword -> {
                showForgotPasswordDialog()
            }
            com.dratavo.home.myskin.dermconcept.R.id.btnSubmit -> {
                email = txtEmail.text.toString()
                password = txtPassword.text.toString()

                if (email.isEmpty()) {
                    Toast.makeText(this@UserLoginActivity, R.string.enter_user_id_msg, Toast.LENGTH_LONG).show()
                } else if (!isValidEmail(txtEmail.text)) {
                    Toast.makeText(applicationContext, R.string.invalid_user_id, Toast.LENGTH_SHORT).show()
                } else if (password.isEmpty()) {
                    Toast.makeText(this@UserLoginActivity, R.string.enter_password_msg, Toast.LENGTH_LONG).show()
                } else {
                    loginUser()
                }
            }
        }
    }

    private fun showForgotPasswordDialog() {
        // Inflated with no parent, so the dialog's content view takes the layout as its root.
        val layout = layoutInflater.inflate(R.layout.layout_forgot_password, null)
        val dialog = Dialog(this@UserLoginActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()

        // The dialog is dismissed after this handler in every case, whether it showed a validation
        // toast or started the reset request.
        dialog.findViewById<View>(com.dratavo.home.myskin.dermconcept.R.id.btnSubmit).setOnClickListener(View.OnClickListener {
            email = dialog.findViewById<EditText>(com.dratavo.home.myskin.dermconcept.R.id.txtEmail).text.toString()
            if (email.isEmpty()) {
                Toast.makeText(applicationContext, getString(R.string.enter_user_id_reset_msg), Toast.LENGTH_LONG).show()
            } else if (!isValidEmail(email)) {
                Toast.makeText(applicationContext, R.string.invalid_user_id, Toast.LENGTH_SHORT).show()
            } else {
                forgotPassword()
            }

            dialog.dismiss()
        })

        dialog.findViewById<View>(com.dratavo.home.myskin.dermconcept.R.id.btnCancel).setOnClickListener(View.OnClickListener {
            dialog.dismiss()
        })
    }

    /**
     * Sends the email and password stored by onClick; the callback is passed first and the
     * credentials after it.
     */
    private fun loginUser() {
        Timber.d(" ")

        showLoadingDialog()

        dratavoLoginApi.requestLogin(object : ResponseCallback<Any> {
            // Failure is routed through onError, so both failure paths hide the loading dialog and
            // show the error dialog.
            override fun onFailure(result: Any?) {
                Timber.d("result=$result")
                onError(result)
            }

            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")
                // The account is only logged; the id used afterwards is read from
                // dratavoLoginApi.accountID.
                val account = result as UserAccount?
                Timber.d("account_id=${account?.account_id}")
                Timber.d("email=${account?.email}")
                Timber.d("accountID=${dratavoLoginApi.accountID}")
                Timber.d("accountEmail=${dratavoLoginApi.accountEmail}")

                // The customer lookup runs only after a successful login, because it needs the
                // accountID that login sets.
                requestCustomerInfo()
            }

            override fun onError(result: Any?) {
                Timber.d("result=$result")

                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }

            override fun onDidStart() {
            }
        }, email, password)
    }

    /**
     * Requires dratavoLoginApi.accountID to be non-null; the !! in the request argument throws
     * otherwise.
     */
    private fun requestCustomerInfo() {
        Timber.d(" ")

        showLoadingDialog()

        dratavoCrmApi.requestB2CGetCustomer(object : ResponseCallback<Any> {

            override fun onDidStart() {
            }

            override fun onFailure(result: Any?) {
                Timber.d("result=$result")
                onError(result)
            }

            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")

                val customerInfo = result as CustomerInfo?
                Timber.d("customerInfo=$customerInfo")

                // Resolves the local customer id for this email and account through the view
                // model, which either finds an existing row or adds one.
                val customerId = viewModel.getExistingOrAddNewCustomer(email, dratavoLoginApi.accountID!!)

                // Records the signed-in customer, and whether to keep the login, from the Remember
                // Me box.
                SharedPref.loginCustomer(customerId, chkRememberMe.isChecked)
                Timber.d("customerId=%s, rememberMe=%s", customerId, chkRememberMe.isChecked)
                Timber.d("loggedInCustomerId=%s, keepLoggedIn=%s", SharedPref.loggedInCustomerId, SharedPref.keepLoggedIn)

                // customer_id!! makes a null result throw here, before any field of
                // SharedData.customer is written.
                Timber.d("""
                            customer_id=${customerInfo?.customer_id!!}
                            name=${customerInfo.customer_name}
                            surname=${customerInfo.surname}
                            phone=${customerInfo.phone}
                            birth=${customerInfo.birth}
                            ethnicity=${customerInfo.ethnicity_id}
                            gender=${customerInfo.gender}
                            skin_color_group=${customerInfo.skin_color_group_id}
                            address=${customerInfo.address}
                            city=${customerInfo.city}
                            state=${customerInfo.state}
                            notes=${customerInfo.notes}        
                            counselor_id=${customerInfo.counselor_id}        
                            program_code_id=${customerInfo.program_code_id}        
                            license_version_id=${customerInfo.license_version_id}        
                        """.trimIndent())

                // Update CRM customer id
                SharedData.customer.crmId = customerInfo.customer_id

                // Update general info
                SharedData.customer.firstName = customerInfo.customer_name ?: ""
                // Missing text fields become empty strings, so the local record never holds null
                // for them.
                SharedData.customer.lastName = customerInfo.surname ?: ""
                SharedData.customer.telephone = customerInfo.phone ?: ""
                SharedData.customer.birthDate = customerInfo.birth ?: ""
                // A cloud id of -1 gets a fixed default; any other value is mapped through
                // fromCloudId, so ethnicity -1 stores EthnicityType.ASIAN_EAST.id. The same rule
                // applies to gender and skin color below.
                SharedData.customer.ethnicity = if (customerInfo.ethnicity_id == -1) EthnicityType.ASIAN_EAST.id else EthnicityType.fromCloudId(customerInfo.ethnicity_id).id
                SharedData.customer.gender = if (customerInfo.gender == -1) GenderType.FEMALE.id else GenderType.fromCloudId(customerInfo.gender).id
                SharedData.customer.skinColor = if (customerInfo.skin_color_group_id == -1) SkinColorType.SG3.id else SkinColorType.fromCloudId(customerInfo.skin_color_group_id).id
                SharedData.customer.address = customerInfo.address ?: ""
                SharedData.customer.city = customerInfo.city ?: ""
                // The CRM state field is stored in the customer's country field.
                SharedData.customer.country = customerInfo.state ?: ""
                SharedData.customer.notes = customerInfo.notes ?: ""

                // Saves the updated customer locally; if getInstance or customerDao returns null,
                // the update is skipped.
                AppDatabase.getInstance()?.customerDao()?.update(SharedData.customer)

                runOnUiThread {
                    hideLoadingDialog()

                    val lottieDialog = LottieDialog(this@UserLoginActivity, getString(R.string.success), true)
                    // Runs when the success dialog closes, so any redirect to the edit screen
                    // happens only after the user has seen it.
                    lottieDialog.setOnDismissListener { dialog ->
                        // Empty or placeholder ("FirstName") name, or no ethnicity: let the user complete the profile
                        if (SharedData.customer.firstName.isEmpty() || SharedData.customer.firstName == "FirstName" || customerInfo.ethnicity_id == -1) {
                            startActivity(Intent(this@UserLoginActivity, UserEditActivity::class.java))
                        }
                        // The activity finishes in both cases, so going back from the edit screen
                        // does not return to the login form.
                        finish()
                    }
                    // Avoids showing a dialog on an activity that is already closing.
                    if (!isFinishing) {
                        lottieDialog.show()
                    }
                }
            }

            override fun onError(result: Any?) {
                Timber.d("result=$result")

                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }
        }, dratavoLoginApi.accountID!!)
    }

    /**
     * Sends the email last stored by the reset dialog. Success only hides the loading dialog and
     * shows no message.
     */
    private fun forgotPassword() {
        Timber.d(" ")

        showLoadingDialog()

        dratavoLoginApi.requestFindPassword(object : ResponseCallback<Any> {

            override fun onDidStart() {
            }

            override fun onFailure(result: Any?) {
                Timber.d("result=$result")
                // Same as login: failure is handled by onError.
                onError(result)
            }

            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")
                Timber.d( "accountID=${dratavoLoginApi.accountID}")
                Timber.d("accountEmail=${dratavoLoginApi.accountEmail}")

                runOnUiThread {
                    hideLoadingDialog()
                }
            }

            override fun onError(result: Any?) {
                Timber.d("result=$result")

                runOnUiThread {
                    hideLoadingDialog()
                    showErrorCodeDialog(result)
                }
            }

        }, email)
    }

    private fun isValidEmail(target: CharSequence?): Boolean {
        return if (TextUtils.isEmpty(target)) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(target!!).matches()
        }
    }

    private fun hideKeyboard() {
        // When no view has focus, a new unattached View is passed instead of null, so a View is
        // always available to read windowToken from.
        hideKeyboard(this, currentFocus ?: View(this))
    }

    private fun hideKeyboard(context: Context, view: View) {
        val imm = context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The flag 0 hides the keyboard without extra conditions.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
