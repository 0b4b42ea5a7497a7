/*
 * Cubic ease-in-out, slow at both ends and 0.5 at the middle: 0.25 maps to 0.0625 and 0.75 to
 * 0.9375.
 */
package com.telrotro.www.widget;

import android.animation.TimeInterpolator;

public class EaseInOutCubicInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float x) {
        x = x * 2;

        if (x < 1) {
            return 0.5f * x * x * x;
        }

        x = x - 2;
        return 0.5f * (x * x * x + 2);
    }
}
