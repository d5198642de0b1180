/*
 * Supplies the three fixed chart pages: line chart, progress bar, and a radar chart whose variant
 * depends on the shared batch's analysis group.
 */
package com.dratavo.code.analysisresult.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.dratavo.code.analysisresult.linechart.LineChartFragment
import com.dratavo.code.analysisresult.progressbar.ProgressBarFragment
import com.dratavo.code.analysisresult.radarchart.CndpRadarChartFragment
import com.dratavo.code.analysisresult.radarchart.RadarChartFragment
import com.dratavo.code.models.AnalysisGroup
import com.dratavo.code.utils.SharedData

class ChartPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager) {

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for a position, so the
     * group check below runs when page 2 is first created.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> LineChartFragment()
            1 -> ProgressBarFragment()
            2 -> {
                if (SharedData.analysisBatchData.getAnalysisGroup() == AnalysisGroup.CNDP) {
                    CndpRadarChartFragment()
                } else {
                    RadarChartFragment()
                }
            }
            else -> LineChartFragment()
        }
    }

    /**
     * Fixed at three, matching positions 0 to 2 in getItem.
     */
    override fun getCount(): Int {
        return 3
    }
}
