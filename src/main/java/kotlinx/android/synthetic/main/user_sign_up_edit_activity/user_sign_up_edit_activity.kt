/*
 * Gives any Activity typed properties for the views of the sign-up and edit layout, each looked up
 * by id through findViewById on every read. txtTitle, txtFirstName and txtLastName share their
 * names with the profile layout's properties but differ in type (EditText here), so the imported
 * package decides which getter and type a screen gets.
 */
package kotlinx.android.synthetic.main.user_sign_up_edit_activity

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dratavo.code.R

// Stand-in for the Kotlin Android Extensions accessors of layout user_sign_up_edit_activity (the compiler plugin cannot run here).

val Activity.txtTitle: TextView get() = findViewById(R.id.txtTitle)
val Activity.txtFirstName: EditText get() = findViewById(R.id.txtFirstName)
val Activity.txtLastName: EditText get() = findViewById(R.id.txtLastName)
/**
 * chkMale and chkFemale are two separate CheckBoxes, not a radio group, so nothing here keeps them
 * exclusive.
 */
val Activity.chkMale: CheckBox get() = findViewById(R.id.chkMale)
val Activity.chkFemale: CheckBox get() = findViewById(R.id.chkFemale)
val Activity.btnBirthDate: Button get() = findViewById(R.id.btnBirthDate)
val Activity.btnEthnicity: Button get() = findViewById(R.id.btnEthnicity)
val Activity.btnSkinColor: Button get() = findViewById(R.id.btnSkinColor)
val Activity.btnPolicy: Button get() = findViewById(R.id.btnPolicy)
val Activity.chkAgreePolicy: CheckBox get() = findViewById(R.id.chkAgreePolicy)
val Activity.btnSubmit: Button get() = findViewById(R.id.btnSubmit)
val Activity.btnCancel: Button get() = findViewById(R.id.btnCancel)
