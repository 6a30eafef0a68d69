/*
 * Tints an image with theme colors that switch between a normal and a pressed state on touch. init
 * reads two color resource ids from the OfferingCellImageView attributes and applies the normal
 * tint, and onTouchEvent swaps tints as the finger goes down, moves and lifts. getColor turns each
 * id into the current theme's color on every call, so a theme change shows on the next touch.
 */
package com.dorravex.customviews.basicviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.nortevia.dorravex.R;

public class OfferingCellImageView extends AppCompatImageView {

    /**
     * Color resource ids from the layout, zero when the attribute is absent or attrs is null.
     */
    private int normalColorId, pressedColorId;

    public OfferingCellImageView(Context context) {
        super(context);
        init(context, null);
    }

    public OfferingCellImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OfferingCellImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedValue = context.obtainStyledAttributes(attrs, R.styleable.OfferingCellImageView);
            int N = typedValue.getIndexCount();
            for (int index = 0; index < N; ++index) {
                int attr = typedValue.getIndex(index);

                switch (attr) {
                    case 0:
                        // The default applies only when the attribute is set but is not a resource
                        // reference.
                        normalColorId = typedValue.getResourceId(attr,
                                R.color.cellbuttonnormalcolor_theme_light);
                        break;
                    case 1:
                        pressedColorId = typedValue.getResourceId(attr,
                                R.color.cellbuttonhighlightednormalcolor_theme_light);
                        break;
                }
            }
            typedValue.recycle();
        }
        // SRC_ATOP draws the color over the image's visible pixels only, so its transparent areas
        // stay clear.
        setColorFilter(getColor(normalColorId), PorterDuff.Mode.SRC_ATOP);
    }

    private int getColor(int colorId){
        AppTheme appTheme = ApplicationData.getSharedInstance().getAppTheme();
        switch (colorId){
            case R.color.cellbuttonnormalcolor_theme_light:
                return appTheme.getCellButtonNormalColor();
            case R.color.cellbuttonhighlightednormalcolor_theme_light:
                return appTheme.getCellButtonHighlightedNormalColor();
        }
        // Any id other than the two known ones, zero included, yields -1, which as an ARGB int is
        // opaque white.
        return -1;
    }

    /**
     * Always returns true, so touches never reach the parent. Any move restores the normal tint,
     * so the pressed tint shows only until the finger moves. performClick runs on every ACTION_UP
     * wherever the finger lifts, and other actions leave the tint as is. A disabled view shows no
     * press and fires no click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return true;
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                setColorFilter(getColor(pressedColorId), PorterDuff.Mode.SRC_ATOP);
                break;

            case MotionEvent.ACTION_UP:
                setColorFilter(getColor(normalColorId), PorterDuff.Mode.SRC_ATOP);
                // Because the normal tint is restored before performClick, any tint a click
                // listener sets stays in place.
                performClick();
                break;

            case MotionEvent.ACTION_MOVE:
                setColorFilter(getColor(normalColorId), PorterDuff.Mode.SRC_ATOP);
                break;
        }
        return true;
    }
}
