/*
 * Linear layout whose background color comes from the app theme. A color resource id read from the
 * BasicView attribute is mapped to the matching theme color, so a layout can name a light-theme
 * resource and get the current theme's value instead.
 */
package com.dorravex.customviews.basicviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.nortevia.dorravex.R;

public class CustomLinearLayout extends LinearLayout {

    /**
     * Resource id from the background attribute; it stays 0 when the attribute is missing or no
     * attribute set is given.
     */
    private int bgrColorId;

    public CustomLinearLayout(final Context context) {
        super(context);
        init(context, null);
    }

    public CustomLinearLayout(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public CustomLinearLayout(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        init(context, attributeSet);
    }

    private void init(final Context context, final AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.BasicView);
            int n = ta.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = ta.getIndex(i);
                // styleable index 0 = background color
                switch (attr) {
                    case 0:
                        // getResourceId keeps the id itself so setBGRColor can compare it against
                        // the theme resources.
                        bgrColorId = ta.getResourceId(attr, ContextCompat.getColor(context, R.color.normalbackgroundcolor_theme_light));
                        break;
                }
            }
            ta.recycle();
        }

        setBGRColor(context, bgrColorId);
    }

    private void setBGRColor(Context context, int colorId) {
        AppTheme currentAppTheme = ApplicationData.getSharedInstance().getAppTheme();
        // 9999 marks that no theme mapping applied.
        int bgrColor = 9999;
        switch (colorId) {
            case R.color.color_primary_theme_light:
                bgrColor = currentAppTheme.getColorPrimary();
                break;
            case R.color.normalbackgroundcolor_theme_light:
                bgrColor = currentAppTheme.getNormalBackgroundColor();
                break;
            case R.color.cellbackgroundcolor_theme_light:
                bgrColor = currentAppTheme.getCellBackgroundColor();
                break;
            case R.color.btn_bgr_color_theme_light:
                bgrColor = currentAppTheme.getBtnBGRColor();
                break;
            case R.color.tablebackgroundcolor_theme_light:
                bgrColor = currentAppTheme.getTableBackgroundColor();
                break;
            case R.color.livesubscriptionheader_bgr_color_light:
                bgrColor = currentAppTheme.getLiveSubscriptionHeaderBGRColor();
                break;
        }

        // There are three outcomes. An id in the switch uses the theme color. An unmapped positive
        // id, such as any other color resource, is resolved directly from resources. An id of 0
        // leaves the background untouched, so the one from the XML or the default stays.
        if (bgrColor == 9999 && colorId > 0) {
            setBackgroundColor(ContextCompat.getColor(context, colorId));
        } else if (bgrColor != 9999) {
            setBackgroundColor(bgrColor);
        }
    }

}
