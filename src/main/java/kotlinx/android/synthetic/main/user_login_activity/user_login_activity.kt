package kotlinx.android.synthetic.main.user_login_activity

import android.app.Activity
import android.widget.CheckBox
import android.widget.EditText
import com.dratavo.code.R

// Stand-in for the Kotlin Android Extensions accessors of layout user_login_activity (the compiler plugin cannot run here).

val Activity.txtEmail: EditText get() = findViewById(R.id.txtEmail)
val Activity.txtPassword: EditText get() = findViewById(R.id.txtPassword)
val Activity.chkPassword: CheckBox get() = findViewById(R.id.chkPassword)
val Activity.chkRememberMe: CheckBox get() = findViewById(R.id.chkRememberMe)
