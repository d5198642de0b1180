// Stand-in for MPAndroidChart's axis renderers (com.github.mikephil.charting.renderer.XAxisRenderer
// and YAxisRenderer; the library is not served by any registry). Draws one axis of the stand-in
// LineChart inside the chart's plot area: grid lines, the axis line, the zero line and the labels.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.Utils;

public class AxisRenderer {
    protected final AxisBase mAxis;
    /** True for a y axis: its grid lines run across the plot at y values. */
    protected final boolean mVertical;
    protected final RectF mGridClippingRect = new RectF();
    protected float mMin = 0f;
    protected float mMax = 1f;

    protected final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mAxisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mZeroLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AxisRenderer(AxisBase axis, boolean vertical) {
        mAxis = axis;
        mVertical = vertical;
        mGridPaint.setColor(Color.rgb(0xC0, 0xC0, 0xC0));
        mGridPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mAxisLinePaint.setColor(Color.GRAY);
        mAxisLinePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mZeroLinePaint.setColor(Color.DKGRAY);
        mZeroLinePaint.setStrokeWidth(Utils.convertDpToPixel(1.5f));
        mLabelPaint.setColor(Color.DKGRAY);
        mLabelPaint.setTextSize(Utils.convertDpToPixel(10f));
    }

    /** The plot area the axis draws in; empty until the chart has a size. */
    public RectF getGridClippingRect() {
        return mGridClippingRect;
    }

    /** Called by the chart with its plot area and the value range this axis spans. */
    public void setup(RectF contentRect, float min, float max) {
        mGridClippingRect.set(contentRect);
        mMin = min;
        mMax = max > min ? max : min + 1f;
    }

    public float getMin() {
        return mMin;
    }

    public float getMax() {
        return mMax;
    }

    /** Pixel position of a value along this axis. */
    public float toPixel(float value) {
        RectF r = mGridClippingRect;
        float f = (value - mMin) / (mMax - mMin);
        return mVertical ? r.bottom - f * r.height() : r.left + f * r.width();
    }

    private float labelValue(int index) {
        return mMin + index * (mMax - mMin) / (mAxis.getLabelCount() - 1);
    }

    public void renderGridLines(Canvas c) {
        if (!mAxis.isEnabled()) return;
        RectF r = mGridClippingRect;
        if (mAxis.isDrawGridLinesEnabled()) {
            for (int i = 0; i < mAxis.getLabelCount(); i++) {
                float p = toPixel(labelValue(i));
                if (mVertical) c.drawLine(r.left, p, r.right, p, mGridPaint);
                else c.drawLine(p, r.top, p, r.bottom, mGridPaint);
            }
        }
        if (mAxis instanceof YAxis && ((YAxis) mAxis).isDrawZeroLineEnabled() && mMin <= 0f && mMax >= 0f) {
            float p = toPixel(0f);
            c.drawLine(r.left, p, r.right, p, mZeroLinePaint);
        }
    }

    /** Left edge for a y axis, bottom edge for an x axis. */
    public void renderAxisLine(Canvas c) {
        if (!mAxis.isEnabled() || !mAxis.isDrawAxisLineEnabled()) return;
        RectF r = mGridClippingRect;
        if (mVertical) c.drawLine(r.left, r.top, r.left, r.bottom, mAxisLinePaint);
        else c.drawLine(r.left, r.bottom, r.right, r.bottom, mAxisLinePaint);
    }

    public void renderAxisLabels(Canvas c) {
        if (!mAxis.isEnabled()) return;
        RectF r = mGridClippingRect;
        float gap = Utils.convertDpToPixel(4f);
        for (int i = 0; i < mAxis.getLabelCount(); i++) {
            float value = labelValue(i);
            String text = mAxis.getValueFormatter().getFormattedValue(value);
            if (text == null || text.isEmpty()) continue;
            float p = toPixel(value);
            if (mVertical) {
                c.drawText(text, r.left - gap - mLabelPaint.measureText(text), p + mLabelPaint.getTextSize() / 3f, mLabelPaint);
            } else {
                c.drawText(text, p - mLabelPaint.measureText(text) / 2f, r.bottom + gap + mLabelPaint.getTextSize(), mLabelPaint);
            }
        }
    }

    /** Width a y axis needs for its widest label. */
    public float getRequiredLabelWidth() {
        if (!mAxis.isEnabled()) return 0f;
        float width = 0f;
        for (int i = 0; i < mAxis.getLabelCount(); i++) {
            String text = mAxis.getValueFormatter().getFormattedValue(labelValue(i));
            if (text != null) width = Math.max(width, mLabelPaint.measureText(text));
        }
        return width + Utils.convertDpToPixel(6f);
    }
}
