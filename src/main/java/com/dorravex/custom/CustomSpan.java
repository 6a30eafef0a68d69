/*
 * Text span that moves its text off the baseline by a fraction of the font's ascent, applied both
 * when measuring and when drawing so layout matches what is painted.
 */
package com.dorravex.custom;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomSpan extends android.text.style.MetricAffectingSpan {

    /**
     * ascent() is negative, so a positive ratio raises the text: with an ascent of -20 px and 0.3,
     * baselineShift gets -6.
     */
    double ratio = 0.3d;
    public CustomSpan() {

    }

    public CustomSpan(double ratio) {
        this.ratio = ratio;
    }
    @Override
    public void updateDrawState(TextPaint tp) {
        tp.baselineShift += (int) (tp.ascent() * ratio);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        tp.baselineShift+= (int) (tp.ascent() * ratio);
    }
}
