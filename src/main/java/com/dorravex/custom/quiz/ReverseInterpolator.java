/*
 * Plays an animation backwards by mapping each progress value t to 1 − t.
 */
package com.dorravex.custom.quiz;

import android.view.animation.Interpolator;

public class ReverseInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return Math.abs(input - 1f);
    }
}
