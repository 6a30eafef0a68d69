/*
 * List view that sets its divider from a color given in the CustomListView attributes. init reads
 * the divider and scroll bar colors as resolved color values and rebuilds the divider as a
 * ColorDrawable of the first. getColor maps the divider resource id to the theme's list divider
 * color.
 */
package com.dorravex.customviews.basicviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.nortevia.dorravex.R;

public class CustomListView extends ListView {

    private int dividerColorId, scrollBarColorId;
    private String fontName = "";

    public CustomListView(final Context context) {
        super(context);
        init(context, null);
    }

    public CustomListView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);

    }

    public CustomListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.CustomListView);
            int n = ta.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = ta.getIndex(i);
                // styleable indices: 0 = divider color, 1 = scroll bar color
                switch (attr) {
                    case 0:
                        // getColor resolves the attribute to an ARGB value, falling back to the
                        // light-theme divider color when the attribute is unset.
                        dividerColorId = ta.getColor(attr, ContextCompat.getColor(context, R.color.listview_divider_color_theme_light));
                        break;
                    case 1:
                        scrollBarColorId = ta.getColor(attr, ContextCompat.getColor(context, R.color.listview_divider_color_theme_light));
                        break;
                }
            }

            ta.recycle();

        }


        // Runs for every constructor. When no attributes are given the field is 0, which gives a
        // fully transparent divider.
        setDivider(new ColorDrawable(dividerColorId));
    }

    private int getColor(int colorId) {
        AppTheme currentAppTheme = ApplicationData.getSharedInstance().getAppTheme();
        // -1 is returned for any id other than the divider resource.
        int color = -1;
        switch (colorId) {
            case R.color.listview_divider_color_theme_light:
                color = currentAppTheme.getListViewDividerColor();
                break;
        }

        return color;
    }
}
