/*
 * Applies a font from the app's assets and a theme-mapped text color to a text view. init reads an
 * optional font asset path and a color resource id from the CustomTextView attributes. It then
 * always calls setCustomFont and setTextColor(Context, int), so both run even without attributes.
 * Both methods are public, so callers can re-apply a font or a color after construction, and each
 * color lookup reads the current theme from the ApplicationData singleton.
 */
package com.dorravex.customviews.basicviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.nortevia.dorravex.R;

public class CustomTextView extends AppCompatTextView {

    /**
     * Asset path of the font; the empty default makes setCustomFont fall back to the path in the
     * font_normal string resource.
     */
    private String fontName = "";
    /**
     * Color resource id from the layout, zero when unset; zero still yields the theme's normal
     * text color.
     */
    private int txtColorId;

    public CustomTextView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedValue = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            int N = typedValue.getIndexCount();
            for (int index = 0; index < N; ++index) {
                int attr = typedValue.getIndex(index);

                switch (attr) {
                    case 1:
                        // getString can return null, and setCustomFont treats null like an empty
                        // path.
                        fontName = typedValue.getString(attr);
                        break;
                    case 2:
                        txtColorId = typedValue.getResourceId(attr,
                                ContextCompat.getColor(context, R.color.normaltextcolor_theme_light));
                        break;
                }
            }
            typedValue.recycle();
        }
        // Because these calls run after the superclass constructor, they replace any typeface or
        // textColor given in XML.
        setCustomFont(context, fontName);
        setTextColor(context, txtColorId);
    }

    /**
     * Loads the typeface by asset path and always returns true. A null or empty path, or one whose
     * load throws, falls back to the font_normal path. If that fallback throws too, the exception
     * leaves the method and no typeface is set.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        if(asset == null || asset.length() <= 0){
            asset = ctx.getString(R.string.font_normal);
        }

        Typeface typeFace;
        try {
            typeFace = Typeface.createFromAsset(ctx.getAssets(), asset);
        }
        catch (Exception e) {
            typeFace = Typeface.createFromAsset(ctx.getAssets(), ctx.getString(R.string.font_normal));
        }

        setTypeface(typeFace);
        return true;
    }

    /**
     * Overloads TextView.setTextColor(int) and ends by calling it with the resolved color.
     * Example: R.color.answer_txt_color_light resolves to appTheme.getAnswerTXTColor(), and an
     * unlisted positive id resolves to the resource's own color.
     */
    public void setTextColor(Context context, int txtColorId) {
        AppTheme appTheme = ApplicationData.getSharedInstance().getAppTheme();
        // 9999 marks a color id that has no themed counterpart
        int color = 9999;
        switch (txtColorId){
            case R.color.headertextcolor_theme_light:
                color = appTheme.getHeaderTextColor();
                break;
            case R.color.normaltextcolor_theme_light:
                color = appTheme.getNormalTextColor();
                break;
            case R.color.accent_color_theme_light:
                color = appTheme.getAccentColor();
                break;
            case R.color.color_primary_theme_light:
                color = appTheme.getColorPrimary();
                break;
            case R.color.color_primary_dark_theme_light:
                color = appTheme.getColorPrimaryDark();
                break;
            case R.color.btn_txt_color_theme_light:
                color = appTheme.getBtnTxtColor();
                break;
            case R.color.chatselftextcolor_theme_light:
                color = appTheme.getChatSelfTextColor();
                break;
            case R.color.cellcurrenttextcolor_theme_light:
                color = appTheme.getCellCurrentTextColor();
                break;
            case R.color.cellnormaltextcolor_theme_light:
                color = appTheme.getCellNormalTextColor();
                break;
            case R.color.question_txt_color_light:
                color = appTheme.getQuestionTXTColor();
                break;
            case R.color.answer_txt_color_light:
                color = appTheme.getAnswerTXTColor();
                break;
            case R.color.navigation_bar_title_color_theme_light:
                color = appTheme.getNavigationBarTitleColor();
                break;
        }

        // A zero id skips the resource lookup and takes the theme's normal text color.
        if(color == 9999 && txtColorId > 0){
            color = ContextCompat.getColor(context, txtColorId);
        } else if(color == 9999){
            color = appTheme.getNormalTextColor();
        }

        setTextColor(color);
    }
}
