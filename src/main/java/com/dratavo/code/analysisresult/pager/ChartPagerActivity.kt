/*
 * Shows the professional results title and a three-page chart pager built by ChartPagerAdapter,
 * with the circle indicator attached to the pager once its adapter is set.
 */
package com.dratavo.code.analysisresult.pager

import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import kotlinx.android.synthetic.main.chart_pager_activity.*

class ChartPagerActivity : BaseActivity() {

    override fun onGetContentViewResource(): Int {
        return R.layout.chart_pager_activity
    }

    override fun onInit() {
        txtTitle.text = resources.getString(R.string.professional_results)
        // Set the pager with an adapter
        viewPager.adapter = ChartPagerAdapter(supportFragmentManager)
        circlePageIndicator.setViewPager(viewPager)
    }
}
