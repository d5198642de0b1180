/*
 * Extension properties for the device setup screen's views in an Activity: a title, connect and
 * remove buttons, the device type text, a device image and a details layout, each looked up by
 * findViewById on every read.
 */
package kotlinx.android.synthetic.main.device_setup_activity

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dratavo.code.R

val Activity.txtTitle: TextView get() = findViewById(R.id.txtTitle)
val Activity.btnDeviceConnection: Button get() = findViewById(R.id.btnDeviceConnection)
val Activity.btnRemoveDevice: Button get() = findViewById(R.id.btnRemoveDevice)
val Activity.txtDeviceType: TextView get() = findViewById(R.id.txtDeviceType)
val Activity.imgDevice: ImageView get() = findViewById(R.id.imgDevice)
val Activity.layoutDeviceDetails: LinearLayout get() = findViewById(R.id.layoutDeviceDetails)
