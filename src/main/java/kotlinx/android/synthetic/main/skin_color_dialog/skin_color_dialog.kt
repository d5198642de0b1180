package kotlinx.android.synthetic.main.skin_color_dialog

import android.app.Dialog
import android.widget.Button
import com.dratavo.code.R

// Stand-in for the Kotlin Android Extensions accessors of layout skin_color_dialog (the compiler plugin cannot run here).

val Dialog.btnSG1: Button get() = findViewById(R.id.btnSG1)
val Dialog.btnSG2: Button get() = findViewById(R.id.btnSG2)
val Dialog.btnSG3: Button get() = findViewById(R.id.btnSG3)
val Dialog.btnSG4: Button get() = findViewById(R.id.btnSG4)
val Dialog.btnSG5: Button get() = findViewById(R.id.btnSG5)
val Dialog.btnSG6: Button get() = findViewById(R.id.btnSG6)
val Dialog.btnCancel: Button get() = findViewById(R.id.btnCancel)
