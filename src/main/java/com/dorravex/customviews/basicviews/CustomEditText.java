/*
 * Edit text that applies a font asset and a theme text color taken from the CustomTextView
 * attributes, looking up the current app theme from the shared application data. It reads no type
 * attribute. It leaves its background alone until setBackground is called, which restyles only the
 * border stroke.
 */
package com.dorravex.customviews.basicviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.nortevia.dorravex.R;

public class CustomEditText extends AppCompatEditText {

    private String fontName = "";
    /**
     * Color resource id from the text color attribute. It is 0 when absent, which the color
     * mapping turns into the theme's normal text color.
     */
    private int txtColorId;
    /**
     * Captured at construction and read by setBackground, while setTextColor fetches the theme
     * again on each call.
     */
    private AppTheme appTheme;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomEditText(Context context) {
        super(context);
        init(context, null);
    }

    public CustomEditText(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        init(context, attributeSet);
    }

    private void init(final Context context, final AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.CustomTextView);
            int n = ta.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = ta.getIndex(i);

                // styleable indices: 1 = font, 2 = text color
                switch (attr) {
                    case 1:
                        fontName = ta.getString(attr);
                        break;
                    case 2:
                        txtColorId = ta.getResourceId(attr, ContextCompat.getColor(context, R.color.normaltextcolor_theme_light));
                        break;
                }
            }

            ta.recycle();
        }

        appTheme = ApplicationData.getSharedInstance().getAppTheme();

        setCustomFont(context, fontName);
        setTextColor(context, txtColorId);
    }

    /**
     * Sets the custom font.
     *
     * @param ctx  the ctx
     * @param font the font
     */
    public boolean setCustomFont(Context ctx, String font) {
        String tempFont = font;
        // Null or empty names use the default font asset.
        if ((tempFont == null) || (tempFont.length() <= 0)) {
            tempFont = ctx.getString(R.string.font_normal);
        }

        Typeface tf = null;
        try {
            // If the asset cannot be opened, the default font is loaded and applied instead and
            // false is returned. An exception while loading that default propagates out of the
            // catch.
            tf = Typeface.createFromAsset(ctx.getAssets(), tempFont);
        } catch (Exception catchException) {
            tf = Typeface.createFromAsset(ctx.getAssets(), ctx.getString(R.string.font_normal));
            setTypeface(tf);
            return false;
        }

        setTypeface(tf);
        return true;
    }

    private void setTextColor(Context context, int colorId) {
        AppTheme currentAppTheme = ApplicationData.getSharedInstance().getAppTheme();
        // 9999 only signals that no case matched. A layout passing the primary color resource gets
        // the theme's primary color, and one passing an unlisted color resource gets the cell
        // current text color.
        int txtColor = 9999;
        switch (colorId) {
            case R.color.color_primary_theme_light:
                txtColor = currentAppTheme.getColorPrimary();
                break;
            case R.color.chatselftextcolor_theme_light:
                txtColor = currentAppTheme.getChatSelfTextColor();
                break;
            case R.color.navigation_bar_title_color_theme_light:
                txtColor = currentAppTheme.getNavigationBarTitleColor();
                break;
            case R.color.normaltextcolor_theme_light:
                txtColor = currentAppTheme.getNormalTextColor();
                break;
            case R.color.cellnormaltextcolor_theme_light:
                txtColor = currentAppTheme.getCellNormalTextColor();
                break;
            case R.color.cellcurrenttextcolor_theme_light:
                txtColor = currentAppTheme.getCellCurrentTextColor();
                break;
        }
        // An unmatched positive resource id falls back to the theme's cell current text color;
        // any other unmatched value falls back to the theme's normal text color.
        if (txtColor == 9999) {
            txtColor = colorId > 0 ? currentAppTheme.getCellCurrentTextColor() : currentAppTheme.getNormalTextColor();
        }

        setTextColor(txtColor);
    }

    public void setBackground() {
        // Requires the current background to be a LayerDrawable holding a GradientDrawable layer
        // with id shape_id, or the casts throw. Only the stroke changes: its width comes from
        // divider_height and its color from the theme's list divider color.
        GradientDrawable border = (GradientDrawable) ((LayerDrawable) getBackground()).findDrawableByLayerId(R.id.shape_id);
        border.setStroke((int) getResources().getDimension(R.dimen.divider_height), appTheme.getListViewDividerColor());
    }

}
