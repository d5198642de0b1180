/*
 * Animates a left-to-right reveal of an MPAndroidChart line chart. After the base class draws, a
 * rectangle in the background colour covers the plot from startX to the right edge. A one-second
 * linear animator then slides startX rightwards, uncovering the lines. The left-axis grid is
 * redrawn over the cover so it stays visible, and setData clears the animator so the next onDraw
 * starts a fresh reveal.
 */
package com.dratavo.code.analysishistory.linechart

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.dratavo.code.R
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.utils.Utils

class ResultLineChart : LineChart {

    /**
     * Pixel padding around the cover so circles drawn on the plot edges are hidden too; it uses
     * the same radius createLineDataSet gives the circles.
     */
    private val circleRadius = Utils.convertDpToPixel(CIRCLE_RADIUS)
    private var startX = 0f
    /**
     * Null means no reveal has run for the current data; onDraw starts one and keeps it here so it
     * runs only once.
     */
    private var animator: ValueAnimator? = null
    private lateinit var paint: Paint

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * The cover paint takes the chart background colour, so the covered area looks empty.
     */
    override fun init() {
        super.init()
        val color = ContextCompat.getColor(context, R.color.chartBackground)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = color
        paint.style = Paint.Style.FILL

        // Chart configuration.
        setBackgroundColor(color)
        setDrawGridBackground(false)
        description.isEnabled = false
        setDrawBorders(false)
        setExtraOffsets(16f, 8f, 16f, 32f)

        // Y axis configuration.
        axisRight.isEnabled = false
        axisRight.setDrawAxisLine(false)
        axisRight.setDrawGridLines(false)
        axisLeft.setDrawAxisLine(true)
        axisLeft.setDrawGridLines(true)

        // X Axis configuration.
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawGridLines(false)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return ""
            }
        }

        // Left axis.
        axisLeft.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                val valueInt = value.toInt()
                if (valueInt >= 0) {
                    if (valueInt.toFloat() == value) {
                        return valueInt.toString() + ""
                    }
                    return super.getFormattedValue(value)
                }
                return ""
            }
        }
        // Disable touch.
        setTouchEnabled(false)
        setDragEnabled(false)
        setScaleEnabled(false)
        setPinchZoom(false)
    }

    override fun setData(data: LineData?) {
        resetTracking()
        super.setData(data)
        animator?.cancel()
        animator = null
        // The cover starts one circle radius left of the grid, so the whole plot is hidden until
        // the reveal runs.
        startX = (mAxisRendererLeft.gridClippingRect.left - circleRadius)
        adjustChart()
    }

    private fun adjustChart() {
        invalidate()
        legend.let {
            it.isEnabled = false
            it.verticalAlignment = Legend.LegendVerticalAlignment.TOP
            it.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
            it.orientation = Legend.LegendOrientation.HORIZONTAL
            it.setDrawInside(false)
            it.yOffset = 10f
        }
        var maxYValue = data.yMax
        // Adds headroom of one eleventh of the data span, truncated to an integer: yMax 50 and
        // yMin 6 give 50 + 4 = 54. A top of 1 or less falls back to 10.
        maxYValue += ((maxYValue - data.yMin) / 11).toInt()
        if (maxYValue <= 1) {
            maxYValue = 10f
        }
        axisLeft.setLabelCount(11)
        axisLeft.axisMaximum = maxYValue
        axisLeft.axisMinimum = -1f

        val xMax = data.xMax
        setVisibleXRange(0f, xMax)
    }

    override fun onDraw(canvas: Canvas) {
        // The zero line is off while the base draws the data and on for the grid redraw below, so
        // it appears only above the cover.
        axisLeft.setDrawZeroLine(false)
        super.onDraw(canvas)
        val endX = mXAxisRenderer.gridClippingRect.right + circleRadius
        if (startX != endX) {
            canvas.drawRect(
                startX, (mAxisRendererLeft.gridClippingRect.top - circleRadius),
                endX, (mAxisRendererLeft.gridClippingRect.bottom + circleRadius), paint
            )
        }

        if (animator == null) {
            startAnimation(mAxisRendererLeft.gridClippingRect.left - circleRadius, endX)
        }
        axisLeft.setDrawZeroLine(true)
        mAxisRendererLeft.renderGridLines(canvas)
    }

    private fun startAnimation(startX: Float, endX: Float) {
        val animator = ValueAnimator.ofFloat(startX, endX)
        animator.interpolator = Easing.Linear
        animator.duration = 1000
        animator.addUpdateListener {
            this.startX = it.animatedValue as Float
            // Each frame moves the cover's left edge and schedules a redraw 15 ms later.
            postInvalidateDelayed(15)
        }
        animator.start()
        this.animator = animator
    }

    companion object {
        private const val CIRCLE_RADIUS = 4f

        /**
         * The circle hole uses the line colour, so points show as solid dots.
         */
        fun createLineDataSet(entries: ArrayList<Entry>, label: String, color: Int): LineDataSet {
            return LineDataSet(entries, label).also {
                it.lineWidth = 2.5f
                it.circleRadius = CIRCLE_RADIUS
                it.color = color
                it.setCircleColor(color)
                it.circleHoleColor = color
            }
        }
    }
}
