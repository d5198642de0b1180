/*
 * Extension properties for an image pager screen: a title, a ViewPager with its circle page
 * indicator, and buttons for the overall result and product recommendations. Each read calls
 * findViewById again, and nothing is held between reads.
 */
package kotlinx.android.synthetic.main.image_pager_activity

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.dratavo.code.R
import com.dratavo.code.customui.pageindicator.CirclePageIndicator

val Activity.txtTitle: TextView get() = findViewById(R.id.txtTitle)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
val Activity.circlePageIndicator: CirclePageIndicator get() = findViewById(R.id.circlePageIndicator)
val Activity.btnOverallResult: Button get() = findViewById(R.id.btnOverallResult)
val Activity.btnProductRecommendation: Button get() = findViewById(R.id.btnProductRecommendation)
