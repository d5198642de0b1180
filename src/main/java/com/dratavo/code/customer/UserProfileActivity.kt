/*
 * Shows the signed-in customer's profile, read from SharedData, and lets the user open an edit
 * screen, change the password in a dialog, or pick a photo for the profile image. onInit fills the
 * fields through setupLayout and wires up the buttons. The edit screen and the image picker both
 * report back through onActivityResult, which uses the two request codes to either re-read
 * SharedData or decode the chosen image into imgProfile. The password dialog checks its three
 * fields locally. changePassword then sends the request and shows the outcome on the UI thread,
 * with a loading dialog shown in between.
 */
package com.dratavo.code.customer

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.Window
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.utils.SharedData
import com.dratavo.sdk.util.ResponseCallback
import kotlinx.android.synthetic.main.user_profile_activity.*
import timber.log.Timber
import com.dratavo.home.myskin.dermconcept.R as DermR

class UserProfileActivity  : BaseActivity() {

    /**
     * The two request codes must stay distinct, because onActivityResult chooses its branch by
     * matching requestCode against them.
     */
    companion object {
        const val REQUEST_CODE_SELECT_PROFILE_PICTURE = 1001
        const val REQUEST_CODE_UPDATE_USER_INFORMATION = 1002
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.user_profile_activity
    }

    override fun onInit() {

        txtTitle.text = resources.getString(R.string.user_profile)

        setupLayout()

        btnUpdate.setOnClickListener({ _ ->
            val intent = Intent(this@UserProfileActivity, UserEditActivity::class.java)
            // The edit screen is started for a result so that a RESULT_OK return calls setupLayout
            // again, which reads SharedData afresh.
            startActivityForResult(intent, REQUEST_CODE_UPDATE_USER_INFORMATION)
        })

        btnChangePassword.setOnClickListener({ _ ->
            showChangePasswordDialog()
        })

        imgProfile.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(intent, REQUEST_CODE_SELECT_PROFILE_PICTURE)
        }
    }

    /**
     * Every displayed value is read from SharedData.customer on each call, so calling it again
     * refreshes the screen. Gender and ethnicity show their localized text only when set and are
     * blank otherwise.
     */
    private fun setupLayout() {
        txtFirstName.text = SharedData.customer.firstName
        txtLastName.text = SharedData.customer.lastName
        txtEmail.text = SharedData.customer.email
        txtBirthDate.text = if(SharedData.customer.birthDate.isEmpty()) "" else SharedData.customer.birthDate
        txtGender.text = if(SharedData.customer.genderType.isSet) getString(SharedData.customer.genderType.textId) else ""
        txtEthnicity.text = if(SharedData.customer.ethnicityType.isSet) getString(SharedData.customer.ethnicityType.textId) else ""
        // When no skin colour is set, the skin tone views are cleared like the other unset fields.
        if(SharedData.customer.skinColorType.isSet) {
            txtSkinTone.text = SharedData.customer.skinColorType.code
            txtSkinColor.setBackgroundResource(SharedData.customer.skinColorType.resourceId)
        } else {
            txtSkinTone.text = ""
            txtSkinColor.background = null
        }
    }

    private fun showChangePasswordDialog() {
        val inflater = this@UserProfileActivity.layoutInflater
        val layout = inflater.inflate(R.layout.change_password_dialog, null)
        val dialog = Dialog(this@UserProfileActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        // The dialog cannot be cancelled, so it closes only through Cancel or a Save that passes
        // the checks.
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()

        // Each checkbox toggles masking of its own paired field. These ids come from DermR, not
        // from the app's R.
        dialog.findViewById<View>(DermR.id.chkPassword).setOnClickListener({ _ ->
            onPasswordView(DermR.id.chkPassword, DermR.id.txtPassword, dialog)
        })

        dialog.findViewById<View>(DermR.id.chkNewPassword).setOnClickListener({ _ ->
            onPasswordView(DermR.id.chkNewPassword, DermR.id.txtNewPassword, dialog)
        })

        dialog.findViewById<View>(DermR.id.chkConfirmPassword).setOnClickListener({ _ ->
            onPasswordView(DermR.id.chkConfirmPassword, DermR.id.txtConfirmPassword, dialog)
        })

        dialog.findViewById<View>(DermR.id.btnCancel).setOnClickListener({ _ ->
            dialog.dismiss()
        })

        dialog.findViewById<View>(DermR.id.btnSave).setOnClickListener({ _ ->
            val password = dialog.findViewById<EditText>(DermR.id.txtPassword)!!.text.toString()
            val newPassword = dialog.findViewById<EditText>(DermR.id.txtNewPassword)!!.text.toString()
            val confirmPassword = dialog.findViewById<EditText>(DermR.id.txtConfirmPassword)!!.text.toString()

            // All three fields must be non-empty, and the new and confirmation entries must match
            // exactly. For example, "abc" and "abd" fail. Any failure, including an empty field,
            // shows the same mismatch toast and keeps the dialog open. The current password is not
            // checked here; it is only passed on to the request.
            if(password.isNotEmpty() && newPassword.isNotEmpty() && confirmPassword.isNotEmpty() && newPassword == confirmPassword) {
                this@UserProfileActivity.changePassword(password, newPassword)
                dialog.dismiss()
            } else {
                Toast.makeText(this@UserProfileActivity, R.string.passwords_dont_match_msg, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * A checked box removes the transformation so the text shows plainly. An unchecked box masks
     * it again. setSelection then puts the cursor after the last character.
     */
    private fun onPasswordView(checkBoxResourceId:Int, editTextResourceId:Int, dialog:Dialog) {
        val checkBox = dialog.findViewById<CheckBox>(checkBoxResourceId)
        val editText = dialog.findViewById<EditText>(editTextResourceId)
        if(checkBox.isChecked) {
            editText.transformationMethod = null
        } else {
            editText.transformationMethod = PasswordTransformationMethod()
        }
        editText.setSelection(editText.text.length)
    }

    private fun changePassword(currentPassword:String, newPassword:String) {
        Timber.d(" ")

        // This loading dialog is hidden in both onSuccess and onError. onFailure forwards to
        // onError, so it hides the dialog too.
        showLoadingDialog()

        dratavoLoginApi.requestChangePassword(object : ResponseCallback<Any> {
            override fun onDidStart() {}

            override fun onFailure(result: Any?) {
                Timber.d("result=$result")

                onError(result)
            }

            override fun onSuccess(result: Any?) {
                Timber.d("result=$result")

                Timber.d("accountID=${dratavoLoginApi.accountID}")
                Timber.d("accountEmail=${dratavoLoginApi.accountEmail}")

                // Dialog changes are posted with runOnUiThread so that they run on the main
                // thread, whatever thread the callback arrives on.
                runOnUiThread {
                    hideLoadingDialog()

                    showSuccessDialog(getString(R.string.data_save_success))
                }
            }

            override fun onError(result: Any?) {
                Timber.d("result=$result")

                runOnUiThread {
                    hideLoadingDialog()

                    showErrorCodeDialog(result)
                }
            }

        }, currentPassword, newPassword)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Timber.d("requestCode=$requestCode, resultCode=$resultCode")

        // Cancelled results and a missing Intent are ignored, leaving the screen as it was.
        if(resultCode == Activity.RESULT_OK && data != null) {
            when(requestCode) {
                REQUEST_CODE_SELECT_PROFILE_PICTURE -> {
                    // The picked item's content URI is opened through the content resolver, and
                    // the stream is decoded into a bitmap that is only shown in imgProfile.
                    val imageUri:Uri = data.data!!;
                    val imageStream = contentResolver.openInputStream(imageUri)
                    val bitmap = BitmapFactory.decodeStream(imageStream)
                    imgProfile.setImageBitmap(bitmap);
                }
                REQUEST_CODE_UPDATE_USER_INFORMATION -> {
                    setupLayout()
                }
            }
        }
    }
}
