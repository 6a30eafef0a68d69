// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here: own code, written from the
// app's callers, holding only what they use.
package com.github.mikephil.charting.components;

/**
 * A caption drawn in the chart's lower right corner; nothing is drawn when it is empty.
 */
public class Description {

    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
