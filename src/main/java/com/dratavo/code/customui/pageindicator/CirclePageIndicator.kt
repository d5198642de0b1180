/*
 * Draws a centred row of outlined circles, sized from the screen density, and fills the one at
 * currentPage. setViewPager moves the page-change listener from any old pager to the new one, and
 * onPageSelected then keeps currentPage in step. The page count is read from the pager's adapter
 * on every measure and draw, so a pager with no adapter draws nothing.
 */
package com.dratavo.code.customui.pageindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * One circle per page of the bound ViewPager, the current page's circle filled. setViewPager can be
 * called again to follow a new pager or adapter.
 */
class CirclePageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    private var viewPager: ViewPager? = null
    private var currentPage = 0
    /**
     * The radius is 4 dp in pixels; at density 2 it is 8 px, which gives a stroke of about 2.67 px
     * and circle centres 24 px apart.
     */
    private val radius = 4f * resources.displayMetrics.density
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.DKGRAY
    }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = radius / 3
        color = Color.GRAY
    }

    fun setViewPager(view: ViewPager) {
        // Unregistering from the old pager stops its page changes from moving this indicator after
        // a rebind.
        viewPager?.removeOnPageChangeListener(this)
        viewPager = view
        view.addOnPageChangeListener(this)
        currentPage = view.currentItem
        requestLayout()
        invalidate()
    }

    private fun pageCount(): Int = viewPager?.adapter?.count ?: 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each page takes three radii and one more radius is added, so three pages at an 8 px
        // radius need 80 px plus padding.
        val width = (paddingLeft + paddingRight + pageCount() * radius * 3 + radius).toInt()
        val height = (paddingTop + paddingBottom + radius * 2 + strokePaint.strokeWidth * 2).toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = pageCount()
        if (count == 0) {
            return
        }
        val spacing = radius * 3
        // The row spans spacing times count and is centred, each circle half a spacing into its
        // slot: width 100, radius 8 and three pages give startX = (100 - 72) / 2 + 12 = 26, so the
        // centres fall at 26, 50 and 74.
        val startX = (width - spacing * count) / 2f + spacing / 2f
        val centerY = height / 2f
        for (i in 0 until count) {
            val x = startX + i * spacing
            canvas.drawCircle(x, centerY, radius, strokePaint)
            if (i == currentPage) {
                canvas.drawCircle(x, centerY, radius, fillPaint)
            }
        }
    }

    override fun onPageSelected(position: Int) {
        currentPage = position
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
