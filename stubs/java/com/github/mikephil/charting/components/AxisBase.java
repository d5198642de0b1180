// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase (the library is
// not served by any registry): the settings an axis of the stand-in chart is drawn with.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawGridLines = true;
    protected ValueFormatter mValueFormatter = new ValueFormatter();
    protected int mLabelCount = 6;
    /** NaN means "taken from the data". */
    protected float mAxisMaximum = Float.NaN;
    protected float mAxisMinimum = Float.NaN;

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter == null ? new ValueFormatter() : formatter;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    /** Number of labels (and grid lines) from minimum to maximum, at least 2. */
    public void setLabelCount(int count) {
        mLabelCount = Math.max(2, count);
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }
}
