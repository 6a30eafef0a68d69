/*
 * Button that styles itself from the app-wide theme. It reads a type, a font asset name and a text
 * color resource from the CustomTextView attributes, applies the font and a themed text color, and
 * then draws a rounded background whose fill, stroke and text colors come from the theme. Touch
 * handling redraws that background on press, move and release. The theme is captured once in init,
 * so the background colors follow the theme that was current at construction.
 */
package com.dorravex.customviews.basicviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.nortevia.dorravex.R;

public class CustomButton extends Button {

    private String fontName = "";
    /**
     * type 0 selects the filled style and any other value the bordered style. txtColorId holds a
     * color resource id and is 0 when the attribute is absent.
     */
    private int txtColorId, type;
    private AppTheme appTheme;
    private ApplicationData appData;
    private Context context;

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomButton(Context context) {
        super(context);
        init(context, null);
    }

    public CustomButton(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        init(context, attributeSet);
    }

    private void init(final Context context, final AttributeSet attributeSet) {
        this.context = context;
        if (attributeSet != null) {
            TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.CustomTextView);
            int n = ta.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = ta.getIndex(i);

                // styleable indices: 0 = type, 1 = font, 2 = text color
                switch (attr) {
                    case 0:
                        type = ta.getInt(attr, 0);
                        break;
                    case 1:
                        fontName = ta.getString(attr);
                        break;
                    case 2:
                        // getResourceId returns the referenced id, not a resolved color, so
                        // setTextColor can match it against the known theme resources.
                        txtColorId = ta.getResourceId(attr, ContextCompat.getColor(context, R.color.normaltextcolor_theme_light));
                        break;
                }
            }

            ta.recycle();
        }

        appData = ApplicationData.getSharedInstance();
        appTheme = appData.getAppTheme();

        // setBGR runs last and sets the text color again from the button theme, so that is the
        // text color that shows.
        setCustomFont(context, fontName);
        setTextColor(context, txtColorId);
        setBGR(false);
    }

    /**
     * Sets the custom font.
     *
     * @param ctx  the ctx
     * @param font the font
     */
    public boolean setCustomFont(Context ctx, String font) {
        String tempFont = font;
        // A null or empty name falls back to the default font asset named by font_normal.
        if ((tempFont == null) || (tempFont.length() <= 0)) {
            tempFont = ctx.getString(R.string.font_normal);
        }

        Typeface tf = null;
        // createFromAsset throws when the asset cannot be opened. The method returns true only
        // when the requested face loads and is applied.
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), tempFont);
        } catch (Exception catchException) {
            tf = Typeface.createFromAsset(ctx.getAssets(), ctx.getString(R.string.font_normal));
            return false;
        }

        setTypeface(tf);
        return true;
    }

    private void setTextColor(Context context, int colorId) {
        AppTheme currentAppTheme = ApplicationData.getSharedInstance().getAppTheme();
        // 9999 marks "no match" for the switch below. A positive id matching none of the six
        // cases, such as some other color resource, gets the cell current text color.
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
        if (txtColor == 9999 && colorId > 0) {
            txtColor = currentAppTheme.getCellCurrentTextColor();
        }

        setTextColor(txtColor);
    }

    private void setBGR(boolean selected) {
        // Each branch picks a drawable and three colors; below, txtColor becomes the shape fill
        // and bgrColor the text color. A filled button at rest has the button background color as
        // fill, the button text color as text and a transparent stroke; pressed, it swaps fill and
        // text and strokes in the background color. A bordered button at rest has the text color
        // as fill and the background color as text and stroke; pressed, all three are inverted.
        int resId = -1, bgrColor = -1, txtColor = -1, strokeColor = -1;
        if (type == 0) {
            //Default Type is Filled Button
            if (selected) {
                resId = R.drawable.btn_filled_rounded_selected;
                bgrColor = appTheme.getBtnBGRColor();
                txtColor = appTheme.getBtnTxtColor();
                strokeColor = appTheme.getBtnBGRColor();
            } else {
                resId = R.drawable.btn_filled_rounded;
                bgrColor = appTheme.getBtnTxtColor();
                txtColor = appTheme.getBtnBGRColor();
                strokeColor = ContextCompat.getColor(context, R.color.transparent);
            }
        } else {
            if (selected) {
                resId = R.drawable.btn_border_rounded_selected;
                bgrColor = appTheme.getBtnTxtColor();
                txtColor = appTheme.getBtnBGRColor();
                strokeColor = appTheme.getBtnTxtColor();
            } else {
                resId = R.drawable.btn_border_rounded;
                bgrColor = appTheme.getBtnBGRColor();
                txtColor = appTheme.getBtnTxtColor();
                strokeColor = appTheme.getBtnBGRColor();
            }

        }

        AppDebugLog.println("In setBGR : " + type + " : " + selected + " : " + getText().toString() + " : " +
                appData.getResName(context, resId));

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            setBackgroundDrawable(ContextCompat.getDrawable(context, resId));
        } else {
            setBackground(ContextCompat.getDrawable(context, resId));
        }
        // mutate gives this button its own drawable state, so recoloring does not spread to other
        // views loaded from the same resource. The background must be a LayerDrawable with a
        // GradientDrawable layer of id shape_id, or the casts throw.
        GradientDrawable border = (GradientDrawable) ((LayerDrawable) getBackground().mutate()).findDrawableByLayerId(R.id.shape_id);
        border.setColor(txtColor);
        // Stroke width is the divider_height dimension converted to pixels and truncated.
        border.setStroke((int) getResources().getDimension(R.dimen.divider_height), strokeColor);
        setTextColor(bgrColor);
    }

    /**
     * Always returns true, so this view gets the whole gesture. Any move restores the unpressed
     * look, and the click fires on ACTION_UP wherever the finger is. A disabled button shows no
     * press and fires no click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each call reloads the drawable from resources and recolors it for the new state.
                setBGR(true);
                break;
            case MotionEvent.ACTION_MOVE:
                setBGR(false);
                break;
            case MotionEvent.ACTION_UP:
                setBGR(false);
                performClick();
                break;

        }
        return true;
    }
}
