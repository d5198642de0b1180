// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData (the library is not
// served by any registry): the data sets one chart shows, with their x and y bounds.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> mDataSets;

    public LineData(List<ILineDataSet> dataSets) {
        mDataSets = dataSets == null ? new ArrayList<ILineDataSet>() : dataSets;
    }

    public List<ILineDataSet> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public void setDrawValues(boolean enabled) {
        for (ILineDataSet set : mDataSets) {
            set.setDrawValues(enabled);
        }
    }

    /** Largest y of all entries; 0 when there are none. */
    public float getYMax() {
        return bound(false, true);
    }

    /** Smallest y of all entries; 0 when there are none. */
    public float getYMin() {
        return bound(false, false);
    }

    public float getXMax() {
        return bound(true, true);
    }

    public float getXMin() {
        return bound(true, false);
    }

    private float bound(boolean x, boolean max) {
        boolean found = false;
        float result = 0f;
        for (ILineDataSet set : mDataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float v = x ? e.getX() : e.getY();
                if (!found || (max ? v > result : v < result)) {
                    result = v;
                    found = true;
                }
            }
        }
        return result;
    }
}
