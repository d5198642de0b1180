/*
 * Plots a T-zone marker and a U-zone marker on a chart drawn from a background bitmap, with
 * moisture on the horizontal axis and oil on the vertical. setValue stores the four scores and
 * converts the chart's fixed corners, given in bitmap pixels, into view pixels. onDraw reads those
 * derived fields to place each marker and, when both of a marker's scores are positive, to draw
 * dashed arrows back to the axes. Markers need setValue first, since scores start at -1 and the
 * unit steps at 0.
 */
package com.dratavo.code.analysisresult.linechart

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.View

import com.dratavo.code.R

class GraphShineView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val bmpT1: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.t_point_1)
    private val bmpT2: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.t_point_2)
    private val bmpU1: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.u_point_1)
    private val bmpU2: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.u_point_2)

    private val paintBG: Paint
    private val paintArrow: Paint
    private val paintLine: Paint
    private var mWidth = 0
    private var mHeight = 0

    /**
     * Scores start at -1, which onDraw treats as absent; a zone's marker is skipped while both of
     * its scores are negative.
     */
    private var mMoistT = -1
    private var mMoistU = -1
    private var mOilT = -1
    private var mOilU = -1

    /**
     * Chart corners in background-bitmap pixels: mLeftBot is the axis origin at bottom-left,
     * mRightTop the top-right corner; setValue resets and rescales both.
     */
    private val mLeftBot = intArrayOf(58, 341)
    private val mRightTop = intArrayOf(403, 28)
    private var mUnitX = 0f
    private var mUnitY = 0f
    private var mScaleX = 1f
    private var mScaleY = 1f
    private var mSumX = 346f
    private var mSumY = 311f
    private var mBorderPad = 26f
    var mBG_WIDTH = -1f
    var mBG_HEIGHT = -1f

    fun setWidthValue(width: Float, height: Float) {
        mBG_WIDTH = width
        mBG_HEIGHT = height
    }

    private var bmpBG: Bitmap? = BitmapFactory.decodeResource(resources, R.drawable.dm_pico_1280x800_graph)

    /**
     * Reads layoutParams, so the view must already have them; every derived field is reset to its
     * base value before scaling, so repeated calls do not compound.
     */
    fun setValue(moistT: Int, moistU: Int, oilT: Int, oilU: Int) {
        mMoistT = moistT
        mMoistU = moistU
        mOilT = oilT
        mOilU = oilU

        mWidth = layoutParams.width
        mHeight = layoutParams.height

        // X origin adjusted for the view width relative to a 500px reference
        mLeftBot[0] = (58 / (mWidth / 500f)).toInt()
        mLeftBot[1] = 341
        mRightTop[0] = 403
        mRightTop[1] = 28
        mScaleX = 1f
        mScaleY = 1f
        // Axis spans in bitmap pixels, e.g. a 1000px wide view gives mLeftBot[0] = 58 / 2 = 29, so
        // mSumX = 403 - 29 = 374, while mSumY = 341 - 28 = 313.
        mSumX = mRightTop[0] - mLeftBot[0].toFloat()
        mSumY = mLeftBot[1] - mRightTop[1].toFloat()
        mUnitX = 0f
        mUnitY = 0f
        mBorderPad = 26f

        // Ratio from bitmap pixels to view pixels, applied below to corners, spans and border
        // padding.
        mScaleX = mWidth / bmpBG!!.width.toFloat()
        mScaleY = mHeight / bmpBG!!.height.toFloat()
        Log.d("TEST", "mWidth: $mWidth")
        Log.d("TEST", "mHeight: $mHeight")
        Log.d("TEST", "bmpBG.getWidth(): " + bmpBG!!.width)
        Log.d("TEST", "bmpBG.getHeight(): " + bmpBG!!.height)
        Log.d("TEST", "mBG_WIDTH: $mBG_WIDTH")
        Log.d("TEST", "mBG_HEIGHT: $mBG_HEIGHT")
        Log.d("TEST", "mScaleY: $mScaleY")
        Log.d("TEST", "mScaleX: $mScaleX")
        mLeftBot[0] = (mLeftBot[0] * mScaleX).toInt()
        mLeftBot[1] = (mLeftBot[1] * mScaleY).toInt()

        mRightTop[0] = (mRightTop[0] * mScaleX).toInt()
        mRightTop[1] = (mRightTop[1] * mScaleY).toInt()
        mSumX = mSumX * mScaleX
        mSumY = mSumY * mScaleY
        // One score point is a hundredth of the scaled span, so a score of 100 reaches the far
        // corner.
        mUnitX = mSumX / 100f
        mUnitY = mSumY / 100f
        mBorderPad = mBorderPad * mScaleX
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        mWidth = layoutParams.width
        mHeight = layoutParams.height
        if (bmpBG != null) {
            val rcBGFrom = Rect(0, 0, bmpBG!!.width, bmpBG!!.height)
            val rcBGTo = Rect(0, 0, mWidth, mHeight)
            canvas.drawBitmap(bmpBG!!, rcBGFrom, rcBGTo, paintBG)
        }

        // T Point
        if (mMoistT >= 0 || mOilT >= 0) {
            // Negative halves are clamped to 0 in the fields themselves, so the marker sits on an
            // axis and later draws keep the clamped value.
            mMoistT = if (mMoistT >= 0) mMoistT else 0
            mOilT = if (mOilT >= 0) mOilT else 0
            val pointX = (mLeftBot[0] + mMoistT * mUnitX).toInt()
            // Screen y grows downward, so oil is subtracted: at scale 1, oil 0 gives 28 + 313 =
            // 341, the bottom corner, and oil 100 gives 28.
            val pointY = (mRightTop[1] + (mSumY - mOilT * mUnitY)).toInt()
            val rcTFrom = Rect(0, 0, bmpT2.width, bmpT2.height)
            // Markers wider than twice the padding shrink to that width minus 4, e.g. padding 26
            // draws a 60px image at 48px; the destination is a square centred on the point.
            val t2PointWidth = if (bmpT2.width > mBorderPad * 2.0f) (mBorderPad * 2.0f - 4.0f).toInt() else bmpT2.width
            val rcTTo = Rect(pointX - t2PointWidth / 2,
                pointY - t2PointWidth / 2,
                pointX - t2PointWidth / 2 + t2PointWidth,
                pointY - t2PointWidth / 2 + t2PointWidth)

            // Rotating by 180 sends the first arrow left to the oil axis and by 90 sends the
            // second down to the moisture axis, each as long as the marker's distance from that
            // axis.
            if (mMoistT > 0 && mOilT > 0) {
                drawLineArrow(canvas, Color.rgb(0xF8, 0xB1, 0x19),
                    pointX.toFloat(), pointY.toFloat(),
                    mMoistT * mUnitX, 180)
                drawLineArrow(canvas, Color.rgb(0xF8, 0xB1, 0x19),
                    pointX.toFloat(), pointY.toFloat(),
                    mOilT * mUnitY, 90)
            }
            canvas.drawBitmap(bmpT2, rcTFrom, rcTTo, paintBG)
        }

        // U Point
        if (mMoistU >= 0 || mOilU >= 0) {
            mMoistU = if (mMoistU >= 0) mMoistU else 0
            mOilU = if (mOilU >= 0) mOilU else 0
            val pointX = (mLeftBot[0] + mMoistU * mUnitX).toInt()
            val pointY = (mRightTop[1] + (mSumY - mOilU * mUnitY)).toInt()
            val rcUFrom = Rect(0, 0, bmpU1.width, bmpU1.height)
            val u1PointWidth = if (bmpU1.width > mBorderPad * 2) (mBorderPad * 2 - 4).toInt() else bmpU1.width
            val rcUTo = Rect(pointX - u1PointWidth / 2,
                pointY - u1PointWidth / 2,
                pointX - u1PointWidth / 2 + u1PointWidth,
                pointY - u1PointWidth / 2 + u1PointWidth)
            if (mMoistU > 0 && mOilU > 0) {
                drawLineArrow(canvas, Color.rgb(0x9B, 0xBB, 0x1C),
                    pointX.toFloat(), pointY.toFloat(),
                    mMoistU * mUnitX, 180)
                drawLineArrow(canvas, Color.rgb(0x9B, 0xBB, 0x1C),
                    pointX.toFloat(), pointY.toFloat(),
                    mOilU * mUnitY, 90)
            }

            canvas.drawBitmap(bmpU1, rcUFrom, rcUTo, paintBG)
        }
    }

    /**
     * Builds shaft and head along +x from (x, y), then rotates both about (x, y); the shaft stops
     * 15px short so the 15px-long, 8px-wide head ends exactly at length.
     */
    private fun drawLineArrow(canvas: Canvas, color: Int, x: Float, y: Float, length: Float, angle: Int) {
        // Draw Line
        canvas.save()
        paintLine.color = color
        val points = floatArrayOf(x, y, x + length - 15, y)
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat(), x, y)
        matrix.mapPoints(points)
        canvas.drawLines(points, paintLine)

        // Draw Arrow
        paintArrow.color = color
        val arrow = floatArrayOf(
            x + length - 15, y - 4,
            x + length, y,
            x + length - 15, y + 4)
        matrix.reset()
        matrix.postRotate(angle.toFloat(), x, y)
        matrix.mapPoints(arrow)
        val arrowPath = Path()
        arrowPath.moveTo(arrow[0], arrow[1])
        arrowPath.lineTo(arrow[2], arrow[3])
        arrowPath.lineTo(arrow[4], arrow[5])
        arrowPath.close()
        canvas.drawPath(arrowPath, paintArrow)
        canvas.restore()
    }

    init {
        paintBG = Paint()
        paintBG.isAntiAlias = true
        paintBG.isFilterBitmap = true
        paintBG.isDither = true
        paintArrow = Paint()
        paintArrow.isAntiAlias = true
        paintArrow.style = Paint.Style.FILL_AND_STROKE
        paintLine = Paint()
        paintLine.isAntiAlias = true
        paintLine.style = Paint.Style.FILL
        paintLine.strokeWidth = 3f
        // Dashes of 3px on and 2px off for the arrow shafts; heads use the filled paintArrow.
        paintLine.pathEffect = DashPathEffect(floatArrayOf(3f, 2f), 0f)
    }
}
