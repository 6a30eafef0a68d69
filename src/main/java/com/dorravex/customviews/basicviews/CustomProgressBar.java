/*
 * Tints the indeterminate spinner with the list divider color from the app-wide theme that the
 * ApplicationData singleton holds. Each constructor calls init after the superclass has built the
 * view, and attrs is passed in but never read.
 */
package com.dorravex.customviews.basicviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;

public class CustomProgressBar extends ProgressBar {

    private AppTheme appTheme;

    public CustomProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        appTheme = ApplicationData.getSharedInstance().getAppTheme();
        // MULTIPLY multiplies each drawable pixel by the theme color, so the drawable's own
        // shading stays visible under the tint.
        getIndeterminateDrawable()
                .setColorFilter(appTheme
                        .getListViewDividerColor(),
                        PorterDuff.Mode.MULTIPLY);
    }
}
