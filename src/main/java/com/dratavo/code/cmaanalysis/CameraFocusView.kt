package com.dratavo.code.cmaanalysis

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * Overlay over the camera preview (cma_camera_activity, cndp_camera_activity): covers the preview
 * in the canvas colour and leaves a round window in the middle, where the skin is to be placed.
 */
class CameraFocusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val path = Path()

    fun setCanvassColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        path.reset()
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        path.addCircle(width / 2f, height / 2f, minOf(width, height) * 0.4f, Path.Direction.CW)
        canvas.drawPath(path, paint)
    }
}
