/*
 * Paints an AppCompat Toolbar with the navigation bar color of the app-wide theme from the
 * ApplicationData singleton. init runs after the superclass constructor, so this color replaces
 * any background set in XML, and attributes are not read.
 */
package com.dorravex.customviews.basicviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;

public class CustomToolbar extends Toolbar {

    private AppTheme appTheme;

    public CustomToolbar(Context context) {
        super(context);
        init(context);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        appTheme = ApplicationData.getSharedInstance().getAppTheme();
        setBackgroundColor(appTheme.getNavigationBarColor());
    }
}
