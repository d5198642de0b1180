package kotlinx.android.synthetic.main.startup_activity

import android.app.Activity
import android.widget.ImageView
import com.dratavo.code.R

// Stand-in for the Kotlin Android Extensions accessors of layout startup_activity (the compiler plugin cannot run here).

val Activity.imgLogo: ImageView get() = findViewById(R.id.imgLogo)
