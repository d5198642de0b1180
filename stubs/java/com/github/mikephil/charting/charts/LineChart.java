// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (the library is not
// served by any registry). Holds the data and settings it is given and draws them plainly: the left
// y axis with grid lines and labels, the x axis, one polyline with point circles per data set, and
// an optional one-row legend. No touch, zoom or animation of its own.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.AxisRenderer;
import com.github.mikephil.charting.utils.Utils;

public class LineChart extends View {
    protected LineData mData = null;
    protected Description mDescription;
    protected Legend mLegend;
    protected XAxis mXAxis;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected AxisRenderer mAxisRendererLeft;
    protected AxisRenderer mAxisRendererRight;
    protected AxisRenderer mXAxisRenderer;

    private boolean mDrawGridBackground = false;
    private boolean mDrawBorders = false;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    private float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    private float mVisibleXRangeMinimum = 0f;
    private float mVisibleXRangeMaximum = 0f;

    private final RectF mContentRect = new RectF();
    private Paint mLinePaint;
    private Paint mFillPaint;
    private Paint mTextPaint;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Creates the components; subclasses configure them after calling super.init(). */
    protected void init() {
        setWillNotDraw(false);
        mDescription = new Description();
        mLegend = new Legend();
        mXAxis = new XAxis();
        mAxisLeft = new YAxis();
        mAxisRight = new YAxis();
        mAxisRendererLeft = new AxisRenderer(mAxisLeft, true);
        mAxisRendererRight = new AxisRenderer(mAxisRight, true);
        mXAxisRenderer = new AxisRenderer(mXAxis, false);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFillPaint.setStyle(Paint.Style.FILL);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(Utils.convertDpToPixel(10f));
    }

    public Description getDescription() { return mDescription; }

    public Legend getLegend() { return mLegend; }

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public LineData getData() { return mData; }

    public void setData(LineData data) {
        mData = data;
        calculateOffsets();
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }

    public void setDrawBorders(boolean enabled) { mDrawBorders = enabled; }

    /** Extra space around the plot area, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = Utils.convertDpToPixel(left);
        mExtraTop = Utils.convertDpToPixel(top);
        mExtraRight = Utils.convertDpToPixel(right);
        mExtraBottom = Utils.convertDpToPixel(bottom);
    }

    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }

    public boolean isTouchEnabled() { return mTouchEnabled; }

    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }

    public boolean isDragEnabled() { return mDragEnabled; }

    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }

    public boolean isScaleEnabled() { return mScaleEnabled; }

    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }

    public boolean isPinchZoomEnabled() { return mPinchZoom; }

    /** The stand-in keeps no touch or highlight state, so there is nothing to reset. */
    public void resetTracking() {
    }

    /** At most maxXRange x units are shown, starting at the smallest x. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        mVisibleXRangeMinimum = minXRange;
        mVisibleXRangeMaximum = maxXRange;
        calculateOffsets();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateOffsets();
    }

    /** Lays out the plot area and hands each axis renderer its area and value range. */
    protected void calculateOffsets() {
        float yMin = mData == null ? 0f : mData.getYMin();
        float yMax = mData == null ? 1f : mData.getYMax();
        if (!Float.isNaN(mAxisLeft.getAxisMinimum())) yMin = mAxisLeft.getAxisMinimum();
        if (!Float.isNaN(mAxisLeft.getAxisMaximum())) yMax = mAxisLeft.getAxisMaximum();
        float xMin = mData == null ? 0f : mData.getXMin();
        float xMax = mData == null ? 1f : mData.getXMax();
        if (mVisibleXRangeMaximum > 0f && xMax - xMin > mVisibleXRangeMaximum) {
            xMax = xMin + mVisibleXRangeMaximum;
        }
        if (xMax - xMin < mVisibleXRangeMinimum) {
            xMax = xMin + mVisibleXRangeMinimum;
        }
        // The left labels' width depends on the range, so the range is set once before measuring.
        mAxisRendererLeft.setup(mContentRect, yMin, yMax);
        float textHeight = mTextPaint.getTextSize();
        float legendHeight = mLegend.isEnabled() && !mLegend.isDrawInsideEnabled() ? textHeight * 2f : 0f;
        float left = getPaddingLeft() + mExtraLeft + mAxisRendererLeft.getRequiredLabelWidth();
        float top = getPaddingTop() + mExtraTop
                + (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP ? legendHeight : 0f);
        float right = getWidth() - getPaddingRight() - mExtraRight;
        float bottom = getHeight() - getPaddingBottom() - mExtraBottom - (mXAxis.isEnabled() ? textHeight * 1.5f : 0f)
                - (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP ? 0f : legendHeight);
        if (right < left) right = left;
        if (bottom < top) bottom = top;
        mContentRect.set(left, top, right, bottom);
        mAxisRendererLeft.setup(mContentRect, yMin, yMax);
        // The right axis is laid out here but onDraw never renders it, unlike MPAndroidChart,
        // which draws the right axis line and labels whenever that axis is enabled, as it is by
        // default.
        mAxisRendererRight.setup(mContentRect, yMin, yMax);
        mXAxisRenderer.setup(mContentRect, xMin, xMax);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        calculateOffsets();
        if (mDrawGridBackground) {
            mFillPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContentRect, mFillPaint);
        }
        mXAxisRenderer.renderGridLines(canvas);
        mAxisRendererLeft.renderGridLines(canvas);
        mXAxisRenderer.renderAxisLine(canvas);
        mAxisRendererLeft.renderAxisLine(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);
        if (mData != null) {
            canvas.save();
            float pad = Utils.convertDpToPixel(8f);
            canvas.clipRect(mContentRect.left - pad, mContentRect.top - pad, mContentRect.right + pad, mContentRect.bottom + pad);
            for (ILineDataSet set : mData.getDataSets()) {
                drawDataSet(canvas, set);
            }
            canvas.restore();
        }
        if (mDrawBorders) {
            mLinePaint.setColor(Color.BLACK);
            mLinePaint.setStrokeWidth(Utils.convertDpToPixel(1f));
            canvas.drawRect(mContentRect, mLinePaint);
        }
        drawLegend(canvas);
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        if (set.getEntryCount() == 0) return;
        Path path = new Path();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float px = mXAxisRenderer.toPixel(e.getX());
            float py = mAxisRendererLeft.toPixel(e.getY());
            if (i == 0) path.moveTo(px, py);
            else path.lineTo(px, py);
        }
        mLinePaint.setColor(set.getColor());
        mLinePaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
        canvas.drawPath(path, mLinePaint);
        float radius = Utils.convertDpToPixel(set.getCircleRadius());
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float px = mXAxisRenderer.toPixel(e.getX());
            float py = mAxisRendererLeft.toPixel(e.getY());
            mFillPaint.setColor(set.getCircleColor());
            canvas.drawCircle(px, py, radius, mFillPaint);
            mFillPaint.setColor(set.getCircleHoleColor());
            canvas.drawCircle(px, py, radius / 2f, mFillPaint);
            if (set.isDrawValuesEnabled()) {
                String text = String.valueOf(e.getY());
                canvas.drawText(text, px - mTextPaint.measureText(text) / 2f, py - radius - 2f, mTextPaint);
            }
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled() || mData == null) return;
        float size = mTextPaint.getTextSize();
        // The legend always starts at the plot's left edge in one row: horizontal alignment and
        // orientation are ignored, and CENTER is placed like BOTTOM, whereas MPAndroidChart
        // positions the legend by those settings.
        float x = mContentRect.left;
        float y = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? getPaddingTop() + mExtraTop + size + mLegend.getYOffset()
                : getHeight() - getPaddingBottom() - mExtraBottom - mLegend.getYOffset();
        for (ILineDataSet set : mData.getDataSets()) {
            String label = set.getLabel() == null ? "" : set.getLabel();
            mFillPaint.setColor(set.getColor());
            canvas.drawRect(x, y - size, x + size, y, mFillPaint);
            x += size * 1.5f;
            canvas.drawText(label, x, y, mTextPaint);
            x += mTextPaint.measureText(label) + size;
        }
    }
}
