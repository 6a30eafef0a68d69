// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here: own code, written from the
// app's callers, holding only what they use.
package com.github.mikephil.charting.data;

/**
 * One slice of a pie: its value and its name.
 */
public class PieEntry {

    private final float value;
    private final String label;

    public PieEntry(float value, String label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
