/*
 * Gives a RelativeLayout a background color chosen by a layout attribute and then swapped for the
 * matching color of the current app theme. init reads the attribute's color resource id into
 * bgrColorId, and setBGRColor maps that id to a theme getter. Ids the theme does not cover fall
 * back to the resource's own color. The color is resolved once, at construction, because
 * setBGRColor is private and only init calls it.
 */
package com.dorravex.customviews.basicviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.nortevia.dorravex.R;

public class CustomRelativeLayout extends RelativeLayout {

    /**
     * Color resource id from the layout's BasicView attribute; stays zero when the attribute is
     * absent or attrs is null.
     */
    private int bgrColorId;

    public CustomRelativeLayout(Context context) {
        super(context);
        init(context, null);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The TypedArray comes from a pool and must be recycled once read, which happens after
            // the loop.
            TypedArray typedValue = context.obtainStyledAttributes(attrs, R.styleable.BasicView);
            int N = typedValue.getIndexCount();
            for (int index = 0; index < N; ++index) {
                int attr = typedValue.getIndex(index);

                switch (attr) {
                    // Index 0 is the first attribute of the BasicView styleable; getIndex reports
                    // only the indices the layout actually set.
                    case 0:
                        bgrColorId = typedValue.getResourceId(attr, ContextCompat.getColor(context, R.color.normalbackgroundcolor_theme_light));
                        break;
                }
            }
            typedValue.recycle();
        }
        // Skipped when no id was set, such as when attrs is null, so the declared background
        // stays.
        if (bgrColorId != 0) {
            setBGRColor(context, bgrColorId);
        }
    }

    private void setBGRColor(Context context, int bgrColorId) {
        AppTheme appTheme = ApplicationData.getSharedInstance().getAppTheme();
        // 9999 marks a color id that has no themed counterpart
        int color = 9999;
        // Example: an id of R.color.tablebackgroundcolor_theme_light yields
        // appTheme.getTableBackgroundColor(), so a layout that names the light-theme color still
        // gets the active theme's color.
        switch (bgrColorId){
            case R.color.btn_bgr_color_theme_light:
                color = appTheme.getBtnBGRColor();
                break;
            case R.color.color_primary_theme_light:
                color = appTheme.getColorPrimary();
                break;
            case R.color.normalbackgroundcolor_theme_light:
                color = appTheme.getNormalBackgroundColor();
                break;
            case R.color.selectedbackgroundcolor_theme_light:
                color = appTheme.getSelectedBackgroundColor();
                break;
            case R.color.calendarcellbackgroundcolor_theme_light:
                color = appTheme.getCalendarCellBackgroundColor();
                break;
            case R.color.calendarcellselectedbackgroundcolor_theme_light:
                color = appTheme.getCalendarCellSelectedBackgroundColor();
                break;
            case R.color.calendarcelltodaybackgroundcolor_theme_light:
                color = appTheme.getCalendarCellTodayBackgroundColor();
                break;
            case R.color.tablebackgroundcolor_theme_light:
                color = appTheme.getTableBackgroundColor();
                break;
            case R.color.cellbackgroundcolor_theme_light:
                color = appTheme.getCellBackgroundColor();
                break;
            case R.color.answer_bgr_color_light:
                color = appTheme.getAnswerBGRColor();
                break;
        }

        // Any other positive id, such as a color the theme has no getter for, is shown as the
        // resource itself defines it.
        if(color == 9999 && bgrColorId > 0){
            color = ContextCompat.getColor(context, bgrColorId);
        }
        setBackgroundColor(color);
    }
}
