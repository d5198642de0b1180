/*
 * Lets the user edit their stored customer profile and send it to the CRM service. The activity
 * works on a copy of SharedData.customer, which the field inputs, pickers and dialogs change in
 * place. Submit reads the name fields and builds a RequestB2CCustomerInfo. Only after the server
 * reports success is the copy written back to SharedData and the local database. onInit must run
 * before the click handlers and onDestroy, because it creates the view model and both picker
 * dialogs.
 */
package com.dratavo.code.customer

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.Window
import android.widget.CheckBox
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.dratavo.code.R
import com.dratavo.code.customer.skincolor.SkinColorActivity
import com.dratavo.code.customui.DatePickerFragment
import com.dratavo.code.customui.PrivacyPolicyActivity
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.dialog.EthnicityDialog
import com.dratavo.code.dialog.LottieDialog
import com.dratavo.code.dialog.SkinColorDialog
import com.dratavo.code.models.EthnicityType
import com.dratavo.code.models.GenderType
import com.dratavo.code.models.SkinColorType
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.SharedData
import com.dratavo.sdk.crm.network.request.RequestB2CCustomerInfo
import com.dratavo.sdk.util.ResponseCallback

import kotlinx.android.synthetic.main.user_sign_up_edit_activity.*

import timber.log.Timber

class UserEditActivity : NetworkConnectionActivity() {
    companion object {
        /**
         * Request code matched in onActivityResult for results from SkinColorActivity, including
         * relaunches from the Retake button.
         */
        const val REQUEST_CODE_SKIN_COLOR: Int = 1001
    }

    private lateinit var viewModel: UserViewModel
    private lateinit var ethnicityDialog: EthnicityDialog
    private lateinit var skinColorDialog: SkinColorDialog

    /**
     * Working copy, so abandoned edits never reach SharedData.customer; it replaces the shared
     * instance only in onSuccess.
     */
    private var customer: CustomerTable = SharedData.customer.copy()
    /**
     * Holds the gender the checkboxes select; prepareCustomerData copies it into customer.gender,
     * so it is not saved until submit.
     */
    private var genderType: GenderType = GenderType.FEMALE

    override fun onGetContentViewResource(): Int {
        return R.layout.user_sign_up_edit_activity
    }

    override fun onInit() {
        super.onInit()

        txtTitle.text = resources.getString(R.string.user_profile)

        viewModel = ViewModelProvider(this).get(UserViewModel::class.java)

        // Runs before the click listeners are attached, so the form shows the stored values first;
        // it also sets genderType through genderClick.
        setupCustomerData()

        setupEthnicityDialog()
        setupSkinColorDialog()

        btnEthnicity.setOnClickListener { onClick(btnEthnicity) }
        btnBirthDate.setOnClickListener { onClick(btnBirthDate) }
        btnSkinColor.setOnClickListener { onClick(btnSkinColor) }
        btnSubmit.setOnClickListener { onClick(btnSubmit) }
        chkMale.setOnClickListener { genderClick(chkMale) }
        chkFemale.setOnClickListener { genderClick(chkFemale) }
        btnPolicy.setOnClickListener {
            val intent = Intent(this, PrivacyPolicyActivity::class.java)
            startActivity(intent)
        }
        // Submit is enabled only while the policy box is checked; unchecking it disables Submit
        // again.
        chkAgreePolicy.setOnCheckedChangeListener { _, checked ->
            btnSubmit.isEnabled = checked
        }

        btnCancel.setOnClickListener { finish() }
    }

    private fun setupCustomerData() {
        // Any gender other than MALE, including an unset one, selects the female box, matching the
        // FEMALE default of genderType.
        when(customer.genderType) {
            GenderType.FEMALE -> genderClick(chkFemale)
            GenderType.MALE -> genderClick(chkMale)
            else -> genderClick(chkFemale)
        }

        txtFirstName.setText(customer.firstName)
        txtLastName.setText(customer.lastName)

        if (customer.birthDate.isNotEmpty()) {
            btnBirthDate.text = customer.birthDate
        }

        if (customer.ethnicityType.isSet) {
            btnEthnicity.text = getString(SharedData.customer.ethnicityType.textId)
        }

        if (customer.skinColorType.isSet) {
            btnSkinColor.text = customer.skinColorType.code
        }
    }

    /**
     * Routes the button clicks set up in onInit by view id; ids not listed here do nothing.
     */
    fun onClick(view: View) {
        when(view.id) {
            R.id.btnBirthDate -> showBirthDateDialog()
            R.id.btnEthnicity -> showDialog(ethnicityDialog)
            R.id.btnSkinColor -> showDialog(skinColorDialog)
            R.id.btnSubmit -> {
                // Submit only checks that both names are non-empty; whitespace-only names pass,
                // and the other fields are sent as they are.
                if (txtFirstName.text.isNotEmpty() && txtLastName.text.isNotEmpty()) {
                    prepareCustomerData()
                }
                else {
                    Toast.makeText(this, R.string.fields_cant_be_empty_msg,
                        Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun setupEthnicityDialog() {
        ethnicityDialog = EthnicityDialog(this, object : EthnicityDialog.Listener {
            override fun onItemSelected(ethnicityType: EthnicityType) {
                // The choice changes only the working copy; nothing is persisted until a
                // successful update.
                customer.ethnicity = ethnicityType.id
                btnEthnicity.text = getString(ethnicityType.textId)
            }

            override fun onCancel() {}
        })
    }

    private fun setupSkinColorDialog() {
        skinColorDialog = SkinColorDialog(this, object : SkinColorDialog.Listener {
            override fun onItemSelected(skinColorType: SkinColorType) {
                customer.skinColor = skinColorType.id
                // The label is read back through SkinColorType.fromId from the stored id, the same
                // way onActivityResult sets it.
                btnSkinColor.text = SkinColorType.fromId(customer.skinColor).code
            }

            override fun onCancel() {}
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_SKIN_COLOR -> {
                if (resultCode == RESULT_OK) {
                    // RESULT_OK assumes the intent is present; if it lacks the extra, the id
                    // becomes 0.
                    customer.skinColor = data!!.getIntExtra("SkinColorId", 0)
                    btnSkinColor.text = SkinColorType.fromId(customer.skinColor).code

                    // The result dialog reads customer.skinColorType, so the new id must be stored
                    // first.
                    showSkinColorResultDialog();
                }
            }
        }
    }

    /**
     * Makes the two checkboxes act like radio buttons: both are cleared, then the clicked one is
     * checked. The view must be a CheckBox, and a view with another id leaves genderType
     * unchanged.
     */
    fun genderClick(view: View) {
        chkMale.isChecked = false
        chkFemale.isChecked = false
        (view as CheckBox).isChecked = true

        when(view.getId()) {
            R.id.chkFemale -> {
                genderType = GenderType.FEMALE
            }
            R.id.chkMale -> {
                genderType = GenderType.MALE
            }
        }
    }

    private fun showBirthDateDialog() {
        val datePicker = DatePickerFragment(customer.birthDate,
            object : DatePickerFragment.Listener {
            override fun onDateSet(year: Int, month: Int, day: Int) {
                Timber.d("year=" + year + ", month=" + month + ", day=" + day)
                // The month and day are zero-padded to two digits, so year 1990, month 3, day 7
                // gives "1990-03-07". The same string is passed to the picker the next time it
                // opens.
                val monthStr = String.format("%02d", month)
                val dayStr = String.format("%02d", day)
                customer.birthDate = "$year-$monthStr-$dayStr"
                btnBirthDate.text = customer.birthDate
            }
        })
        datePicker.show(supportFragmentManager, "datePicker")
    }

    private fun prepareCustomerData() {
        customer.firstName = txtFirstName.text.toString()
        customer.lastName = txtLastName.text.toString()
        // Age is recomputed from the current birthDate before the request is built, so the age
        // sent matches any newly picked date.
        customer.setAge()
        customer.gender = genderType.id

        val customerInfo = RequestB2CCustomerInfo.builder()
            .customer_id(customer.crmId)
            .customer_name(customer.firstName)
            .surname(customer.lastName)
            .email(customer.email)
            .gender(genderType.cloudId)
            .birth(customer.birthDate)
            .age(customer.getAge30IfUnset())
            .ethnicity_id(customer.ethnicityType.cloudId)
            .skin_color_group_id(customer.skinColorType.cloudId)
            .phone("")
            .address("")
            .city("")
            .state("")
            .notes("")
            .build()

        updateCustomer(customerInfo)
    }

    private fun updateCustomer(customerInfo: RequestB2CCustomerInfo) {
        // The loading dialog is hidden only in onSuccess or onError, and onFailure leads to
        // onError.
        showLoadingDialog()

        dratavoCrmApi.requestB2CUpdateCustomer(


            object : ResponseCallback<Any> {
                override fun onDidStart() {

                }

                override fun onSuccess(result: Any?) {
                    Timber.d("result=" + result)
                    // A fresh copy is published, so later edits to the working copy do not leak
                    // into the shared customer. The database update then stores that same shared
                    // object.
                    SharedData.customer = customer.copy()
                    AppDatabase.getInstance()?.customerDao()?.update(SharedData.customer)
                    // Dialog and view work is posted to the UI thread, because the callback is not
                    // assumed to run on it.
                    runOnUiThread {
                        hideLoadingDialog()
                        showCustomerUpdateSuccessDialog(getString(R.string.success))
                    }
                }

                override fun onFailure(result: Any?) {
                    Timber.d("result=" + result)
                    // Failure and error share one path: log, hide the loading dialog, show the
                    // error dialog.
                    onError(result)
                }

                override fun onError(result: Any?) {
                    Timber.d("result=" + result);
                    runOnUiThread {
                        hideLoadingDialog()
                        showErrorCodeDialog(result)
                    }
                }
            }, customerInfo)
    }

    private fun showCustomerUpdateSuccessDialog(message: String) {
        val dialog = LottieDialog(this, message, true)

        // The dialog reports RESULT_OK to the caller and closes this screen only when it is
        // dismissed.
        dialog.setOnDismissListener { _ ->
            dialog.dismiss()
            setResult(RESULT_OK, Intent())
            finish() }

        dialog.show()
    }

    private fun showSkinColorResultDialog() {
        val layout = layoutInflater.inflate(R.layout.skin_color_result_dialog, null)
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout);
        // With touch-outside and back both disabled, the dialog can only be closed with Done or
        // Retake.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()

        // This runs after show(), so the content view is attached when findViewById looks up the
        // child views.
        dialog.findViewById<View>(R.id.txtSkinColor)
            .setBackgroundResource(customer.skinColorType.resourceId)

        dialog.findViewById<View>(R.id.btnDone).setOnClickListener { dialog.dismiss() }

        // Retake starts the skin-color flow again with the same request code, so a new OK result
        // shows this dialog once more.
        dialog.findViewById<View>(R.id.btnRetake).setOnClickListener {
            val intent = Intent(this, SkinColorActivity::class.java)
            startActivityForResult(intent, REQUEST_CODE_SKIN_COLOR)
            dialog.dismiss() }
    }

    override fun onDestroy() {
        // Both dialogs are created in onInit; these calls assume it has run.
        ethnicityDialog.dismiss()
        skinColorDialog.dismiss()

        super.onDestroy()
    }
}
