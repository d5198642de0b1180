/*
 * Extension properties for a Fragment's radar chart view, its container layout and six category
 * buttons. Each read searches the fragment's current view through view!!, so it throws
 * NullPointerException while the fragment has no view, before onCreateView or after onDestroyView.
 */
package kotlinx.android.synthetic.main.cndp_radar_chart_fragment

import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.dratavo.code.R
import com.dratavo.code.analysisresult.radarchart.CndpRadarChartView

val Fragment.graphLayout: LinearLayout get() = view!!.findViewById(R.id.graphLayout)
val Fragment.radarChartView: CndpRadarChartView get() = view!!.findViewById(R.id.radarChartView)
val Fragment.btnSensitivity: Button get() = view!!.findViewById(R.id.btnSensitivity)
val Fragment.btnDarkCircle: Button get() = view!!.findViewById(R.id.btnDarkCircle)
val Fragment.btnPore: Button get() = view!!.findViewById(R.id.btnPore)
val Fragment.btnSpot: Button get() = view!!.findViewById(R.id.btnSpot)
val Fragment.btnWrinkle: Button get() = view!!.findViewById(R.id.btnWrinkle)
val Fragment.btnImpurity: Button get() = view!!.findViewById(R.id.btnImpurity)
