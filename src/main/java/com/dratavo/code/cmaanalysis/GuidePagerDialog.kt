/*
 * Builds a dialog whose layout BaseDialog takes from getLayoutId, then wires the pager, its
 * indicator and the close button in onCreate.
 */
package com.dratavo.code.cmaanalysis

import android.content.Context
import android.os.Bundle
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.dratavo.code.R
import com.dratavo.code.customui.pageindicator.CirclePageIndicator
import com.dratavo.code.dialog.BaseDialog

/**
 * The hydration guide of CMA step 1: the T-zone and U-zone pages of GuidePagerAdapter, with a
 * page indicator.
 */
class GuidePagerDialog(context: Context) : BaseDialog(context) {

    override fun getLayoutId(): Int = R.layout.guide_pager_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = GuidePagerAdapter(context)
        // The indicator reads the page count from this pager's adapter whenever it measures and
        // draws, so the adapter is set first and the first layout already counts its pages.
        findViewById<CirclePageIndicator>(R.id.pageIndicator).setViewPager(viewPager)

        findViewById<Button>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
    }
}
