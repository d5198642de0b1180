/*
 * Gives any Activity typed read-only properties for the views of the user profile layout. Each
 * getter calls findViewById with the matching R.id on every read, so nothing is cached and the
 * lookup uses whatever content view is set at that moment. They only make sense once
 * setContentView has installed that layout.
 */
package kotlinx.android.synthetic.main.user_profile_activity

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.dratavo.code.R

// Stand-in for the Kotlin Android Extensions accessors of layout user_profile_activity (the compiler plugin cannot run here).

val Activity.txtTitle: TextView get() = findViewById(R.id.txtTitle)
val Activity.txtFirstName: TextView get() = findViewById(R.id.txtFirstName)
val Activity.txtLastName: TextView get() = findViewById(R.id.txtLastName)
val Activity.txtEmail: TextView get() = findViewById(R.id.txtEmail)
val Activity.txtBirthDate: TextView get() = findViewById(R.id.txtBirthDate)
val Activity.txtGender: TextView get() = findViewById(R.id.txtGender)
val Activity.txtEthnicity: TextView get() = findViewById(R.id.txtEthnicity)
val Activity.txtSkinTone: TextView get() = findViewById(R.id.txtSkinTone)
/**
 * Typed as a plain View, not a TextView, so only View members can be used on it without a cast.
 */
val Activity.txtSkinColor: View get() = findViewById(R.id.txtSkinColor)
val Activity.imgProfile: ImageView get() = findViewById(R.id.imgProfile)
val Activity.btnUpdate: Button get() = findViewById(R.id.btnUpdate)
val Activity.btnChangePassword: Button get() = findViewById(R.id.btnChangePassword)
