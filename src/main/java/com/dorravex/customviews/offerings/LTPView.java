/*
 * Shows a price and, optionally, a formatted result line, both in one text color. Every
 * constructor calls init, which reads XML attributes, inflates the layout and passes the values to
 * setView. Callers can call setView again or style the two text views through the getters.
 */
package com.dorravex.customviews.offerings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortevia.dorravex.R;

import java.util.Locale;

public class LTPView extends LinearLayout {
    private Context context;
    private String price, result;
    private int textColor;
    private boolean isResult;
    private View view;
    private TextView txtPriceStr, txtResultStr;

    public LTPView(Context context) {
        super(context);
        init(context, null);
    }

    public LTPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LTPView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Attributes not set in XML leave isResult false, price and result null and textColor 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LTPView);
        int count = a.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);
            // Attribute indices within R.styleable.LTPView
            switch (attr) {
                case 0:
                    isResult = a.getBoolean(attr, true);
                    break;
                case 2:
                    price = a.getString(attr);
                    break;
                case 1:
                    textColor = a.getColor(attr, ContextCompat.getColor(context, R.color.black));
                    break;
                case 3:
                    result = a.getString(attr);
                    break;
            }
        }
        a.recycle();
        view = inflate(context, R.layout.view_ltp, this);
        txtPriceStr = view.findViewById(R.id.txtPrice);
        txtResultStr = view.findViewById(R.id.txtResult);
        setView(isResult, price, result, textColor);
    }

    /**
     * Replaces all four stored values at once, so a caller changing one part must pass the current
     * values of the others.
     */
    public void setView(boolean isResult, String price, String result, int textColor) {
        this.isResult = isResult;
        this.result = result;
        this.price = price;
        this.textColor = textColor;
        // The price and result texts share the single color passed in.
        txtResultStr.setTextColor(textColor);
        txtPriceStr.setTextColor(textColor);
        // The result is placed into the format_stock_tip_result string using the device's default
        // locale; this runs whether or not the line is shown.
        txtResultStr.setText(String.format(Locale.getDefault(), context.getString(R.string.format_stock_tip_result), result));
        txtPriceStr.setText(price);
        // GONE rather than INVISIBLE, so a hidden result line takes up no space.
        if (isResult) {
            txtResultStr.setVisibility(View.VISIBLE);
        } else {
            txtResultStr.setVisibility(View.GONE);
        }
    }

    public TextView getTxtPriceStr() {
        return txtPriceStr;
    }

    public TextView getTxtResultStr() {
        return txtResultStr;
    }
}
