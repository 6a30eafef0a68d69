/*
 * Styles a Material TabLayout from the app-wide theme. init first reads four color resource ids
 * from the CustomTabLayout layout attributes into fields. It then sets the background, indicator
 * and tab text colors from the theme held by the ApplicationData singleton.
 */
package com.dorravex.customviews.basicviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.nortevia.dorravex.R;

public class CustomTabLayout extends TabLayout {

    /**
     * Color resource ids from the layout, zero when the matching attribute is absent or attrs is
     * null.
     */
    private int indicatorColorId, selectedTextColorId, normalTextColorId;
    private int tabBGRColorId;

    public CustomTabLayout(Context context) {
        super(context);
        init(context, null);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Indices 0 to 3 follow the attribute order of the CustomTabLayout styleable; the
            // TypedArray is recycled after the loop because it comes from a shared pool.
            TypedArray typedValue = context.obtainStyledAttributes(attrs, R.styleable.CustomTabLayout);
            int N = typedValue.getIndexCount();
            for (int index = 0; index < N; ++index) {
                int attr = typedValue.getIndex(index);

                switch (attr) {
                    case 0:
                        indicatorColorId = typedValue.getResourceId(attr, ContextCompat.getColor(context, R.color.selectedtextcolor_theme_light));
                        break;
                    case 1:
                        normalTextColorId = typedValue.getResourceId(attr, ContextCompat.getColor(context, R.color.normaltextcolor_theme_light));
                        break;
                    case 2:
                        selectedTextColorId = typedValue.getResourceId(attr, ContextCompat.getColor(context, R.color.selectedtextcolor_theme_light));
                        break;
                    case 3:
                        tabBGRColorId = typedValue.getResourceId(attr, ContextCompat.getColor(context, R.color.normalbackgroundcolor_theme_light));
                        break;
                }
            }

            typedValue.recycle();
        }

        // The theme colors are applied whether or not attrs is null, and after the superclass
        // constructor, so tab text, indicator and background colors given to the superclass in XML
        // are overwritten.
        AppTheme appTheme = ApplicationData.getSharedInstance().getAppTheme();
        setBackgroundColor(appTheme.getNormalBackgroundColor());
        setSelectedTabIndicatorColor(appTheme.getSelectedTextColor());
        // The selected tab text and the indicator share the theme's selected text color.
        setTabTextColors(appTheme.getNormalTextColor(), appTheme.getSelectedTextColor());
    }
}
