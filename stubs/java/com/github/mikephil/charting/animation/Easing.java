// Stand-in for MPAndroidChart's com.github.mikephil.charting.animation.Easing (the library is not
// served by any registry). Only the linear easing the app uses.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public interface EasingFunction extends TimeInterpolator {
    }

    /** Output equals input. */
    public static final EasingFunction Linear = new EasingFunction() {
        @Override
        public float getInterpolation(float input) {
            return input;
        }
    };
}
