// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (the library is
// not served by any registry). The stand-in chart draws no description text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
