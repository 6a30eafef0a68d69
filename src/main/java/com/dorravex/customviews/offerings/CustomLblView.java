/*
 * Shows two labels and an optional divider image, set either from XML attributes or later through
 * setView. Every constructor calls init, which reads the styled attributes, inflates the layout
 * into this view and then passes the values to setView. setView applies the text, colors and
 * divider visibility. The getters expose the inflated children so callers can adjust them
 * directly.
 */
package com.dorravex.customviews.offerings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorravex.customviews.basicviews.CustomTextView;
import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.nortevia.dorravex.R;

public class CustomLblView extends LinearLayout {
    private String lbl1Str, lbl2Str;
    private boolean isDivider;
    private int lblTxtColor;
    private Context context;
    private View view;
    private TextView txtLbl1;
    private CustomTextView txtLbl2;
    private ImageView imgDivider;

    public CustomLblView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomLblView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomLblView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        lbl1Str = "";
        if (attrs != null) {
            // Only attributes actually set in XML are visited through getIndexCount and getIndex,
            // so any absent attribute keeps its field value: isDivider false, lbl2Str null,
            // lblTxtColor 0.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomLblView);
            int count = a.getIndexCount();
            for (int i = 0; i < count; ++i) {
                int attr = a.getIndex(i);
                // Attribute indices within R.styleable.CustomLblView
                switch (attr) {
                    case 0:
                        isDivider = a.getBoolean(attr, true);
                        break;
                    case 1:
                        lbl1Str = a.getString(attr);
                        break;
                    case 2:
                        lbl2Str = a.getString(attr);
                        break;
                    case 3:
                        lblTxtColor = a.getColor(attr, ContextCompat.getColor(context, R.color.cellcurrenttextcolor_theme_light));
                        break;
                }
            }
            // recycle hands the TypedArray back to the framework, so it must not be read after
            // this point.
            a.recycle();
        }
        // inflate with this as the root attaches the layout's children to this view and returns
        // this view, so the findViewById calls below search the new children.
        view = inflate(context, R.layout.view_custom_lbl, this);
        imgDivider = view.findViewById(R.id.imgDivider);
        txtLbl1 = view.findViewById(R.id.txtLbl1);
        txtLbl2 = view.findViewById(R.id.txtLbl2);
        // setView writes into the three child views, so it can only run after they have been
        // looked up.
        setView(isDivider, lbl1Str, lbl2Str, lblTxtColor);
    }

    /**
     * Stores the values and redraws; callable at any time after construction to replace what XML
     * set.
     */
    public void setView(boolean isDivider, String lbl1, String lbl2, int textColor) {
        this.isDivider = isDivider;
        lbl1Str = lbl1;
        lbl2Str = lbl2;
        lblTxtColor = textColor;
        AppTheme appTheme = ApplicationData.getSharedInstance().getAppTheme();
        // The first label always takes the theme's normal cell text color and ignores textColor;
        // only the second label and the divider use textColor.
        txtLbl1.setTextColor(appTheme.getCellNormalTextColor());
        txtLbl2.setTextColor(textColor);
        txtLbl1.setText(lbl1Str);
        txtLbl2.setText(lbl2Str);
        // SRC_ATOP tints only the divider's opaque pixels with textColor and keeps its transparent
        // areas, so the divider matches the second label.
        imgDivider.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        if (isDivider) {
            imgDivider.setVisibility(View.VISIBLE);
        } else {
            imgDivider.setVisibility(View.GONE);
        }
    }

    public ImageView getImgDivider() {
        return imgDivider;
    }

    public TextView getTxtLbl1() {
        return txtLbl1;
    }

    public CustomTextView getTxtLbl2() {
        return txtLbl2;
    }
}
