/*
 * Extension properties that look up this layout's title, pager and page indicator in an Activity;
 * each read calls findViewById anew, so nothing is cached.
 */
package kotlinx.android.synthetic.main.chart_pager_activity

import android.app.Activity
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dratavo.code.R
import com.dratavo.code.customui.pageindicator.CirclePageIndicator

val Activity.txtTitle: TextView get() = findViewById(R.id.txtTitle)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
val Activity.circlePageIndicator: CirclePageIndicator get() = findViewById(R.id.circlePageIndicator)
