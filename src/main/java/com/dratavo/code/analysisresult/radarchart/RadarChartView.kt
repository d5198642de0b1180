package com.dratavo.code.analysisresult.radarchart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.sin

/**
 * Spider graph of the five CMA/FFA scores. Axes run clockwise from the top in setLevel's order;
 * the labels are separate buttons around the view in the layout. Nothing is drawn before setLevel.
 */
open class RadarChartView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var center = 0
    private var radius = 0
    private var values = IntArray(0)

    private val webPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.rgb(0xBD, 0xBD, 0xBD)
        strokeWidth = 2f
    }
    private val outerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.rgb(0x75, 0x75, 0x75)
        strokeWidth = 4f
    }
    private val valueFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.argb(0x66, 0x9B, 0xBB, 0x1C)
    }
    private val valueLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.rgb(0x9B, 0xBB, 0x1C)
        strokeWidth = 4f
    }

    /**
     * length is the chart centre (half the container width), thickLine the radius of the outer
     * line; each value (0..100) is the share of that radius on its axis.
     */
    fun setLevel(length: Int, thickLine: Int, darkCircle: Int, pore: Int, spot: Int, wrinkle: Int, impurity: Int) {
        setLevelValues(length, thickLine, darkCircle, pore, spot, wrinkle, impurity)
    }

    protected fun setLevelValues(length: Int, thickLine: Int, vararg levels: Int) {
        center = length
        radius = thickLine
        values = levels.map { it.coerceIn(0, 100) }.toIntArray()
        requestLayout()
        invalidate()
    }

    /** Square, so the centre given as half the width is also the vertical centre. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, width)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (values.size < 3 || radius <= 0) return

        // Web: five rings at 20% steps, the outer one bold, and a spoke per axis.
        for (ring in 1..WEB_RINGS) {
            canvas.drawPath(polygon(IntArray(values.size) { 100 * ring / WEB_RINGS }), if (ring == WEB_RINGS) outerPaint else webPaint)
        }
        for (axis in values.indices) {
            canvas.drawLine(center.toFloat(), center.toFloat(), pointX(axis, 100), pointY(axis, 100), webPaint)
        }

        // Value polygon.
        val valuePath = polygon(values)
        canvas.drawPath(valuePath, valueFillPaint)
        canvas.drawPath(valuePath, valueLinePaint)
    }

    private fun polygon(levels: IntArray): Path {
        val path = Path()
        levels.forEachIndexed { axis, level ->
            if (axis == 0) path.moveTo(pointX(axis, level), pointY(axis, level))
            else path.lineTo(pointX(axis, level), pointY(axis, level))
        }
        path.close()
        return path
    }

    private fun angle(axis: Int): Double = -Math.PI / 2 + 2 * Math.PI * axis / values.size

    private fun pointX(axis: Int, level: Int): Float = (center + radius * level / 100f * cos(angle(axis))).toFloat()

    private fun pointY(axis: Int, level: Int): Float = (center + radius * level / 100f * sin(angle(axis))).toFloat()

    companion object {
        private const val WEB_RINGS = 5
    }
}
