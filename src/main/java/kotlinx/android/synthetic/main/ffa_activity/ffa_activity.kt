/*
 * Extension properties for this layout's title, start button and hide-in-future checkbox, each
 * found by findViewById on every read.
 */
package kotlinx.android.synthetic.main.ffa_activity

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.dratavo.code.R

val Activity.txtTitle: TextView get() = findViewById(R.id.txtTitle)
val Activity.btnStartAnalysis: Button get() = findViewById(R.id.btnStartAnalysis)
val Activity.chkHideInFuture: CheckBox get() = findViewById(R.id.chkHideInFuture)
