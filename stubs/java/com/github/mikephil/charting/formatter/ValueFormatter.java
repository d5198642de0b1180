// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.ValueFormatter (the library
// is not served by any registry). Turns an axis value into its label text.
package com.github.mikephil.charting.formatter;

public class ValueFormatter {

    /** One decimal place, e.g. 2.25 gives "2.3". */
    public String getFormattedValue(float value) {
        return String.format(java.util.Locale.US, "%.1f", value);
    }
}
