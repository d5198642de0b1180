// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.Utils (the library is not served
// by any registry). Only the dp conversion the app uses.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public class Utils {

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
