package kotlinx.android.synthetic.main.notify_doctor_dialog

import android.app.Dialog
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.dratavo.code.R

// Stand-in for the Kotlin Android Extensions accessors of layout notify_doctor_dialog (the compiler plugin cannot run here).

val Dialog.cb_yes: CheckBox get() = findViewById(R.id.cb_yes)
val Dialog.cb_no: CheckBox get() = findViewById(R.id.cb_no)
val Dialog.etMessage: EditText get() = findViewById(R.id.etMessage)
val Dialog.btnSend: Button get() = findViewById(R.id.btnSend)
val Dialog.btnCancel: Button get() = findViewById(R.id.btnCancel)
