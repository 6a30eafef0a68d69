/*
 * Shows a question number in a text view whose background is a layered shape, styled from XML
 * attributes at inflation and by setters afterwards. init inflates the layout first because the
 * attribute loop applies the text size straight to the text view. The other values are collected
 * in fields and applied through setText, setFontColor and setBgrColor once the loop ends.
 * Attributes missing from XML leave their fields at null or 0, and those values are applied too.
 */
package com.dorravex.customviews.quiz;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortevia.dorravex.R;

public class QuestionCountView extends RelativeLayout {
    private View view;
    private TextView textIndex;

    private String textStr;
    private int fontColorId;
    private int bgrColorId;
    private float textSize;

    public QuestionCountView(Context context) {
        super(context);
        init(context,null);
    }

    public QuestionCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public QuestionCountView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        view= inflate(getContext(), R.layout.view_quiz_question_count, this);
        textIndex= view.findViewById(R.id.txtIndex);
        if(attrs!=null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QuestionCountView);
            final int N = a.getIndexCount();
            for(int i=0; i<N; i++) {
                int attr = a.getIndex(i);
                // indices follow the order of the QuestionCountView styleable attributes
                switch (attr) {
                    case 0:
                        textStr= a.getString(attr);
                        break;

                    case 1:
                        fontColorId= a.getColor(attr, ContextCompat.getColor(context,R.color.black));
                        break;

                    case 2:
                        textSize= a.getDimension(attr, getResources().getDimension(R.dimen.text_size));
                        textIndex.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        break;

                    case 3:
                        bgrColorId= a.getColor(attr, ContextCompat.getColor(context,R.color.remaining_color));
                        break;
                }
            }
            a.recycle();
        }
        setText(textStr);
        setFontColor(fontColorId);
        setBgrColor(bgrColorId);
    }

    public void setText(String textStr) {
        this.textStr= textStr;
        textIndex.setText(textStr);
    }

    public void setFontColor(int fontColorId) {
        this.fontColorId= fontColorId;
        textIndex.setTextColor(fontColorId);
    }

    public String getText() {
        return textIndex.getText().toString();
    }

    public void setBgrColor(int bgrColorId) {
        this.bgrColorId= bgrColorId;
        // Mutating first keeps the color change local to this view. The casts need the background
        // to be a LayerDrawable with a GradientDrawable under shape_id.
        LayerDrawable layerDrawable= (LayerDrawable) textIndex.getBackground().mutate();
        GradientDrawable shape =  (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_id);
        shape.setColor(this.bgrColorId);
    }

    /**
     * Gives width and height the same pixel value, so a size of 48 makes a 48 by 48 pixel box. The
     * cast expects txtIndex's layout params to be RelativeLayout.LayoutParams.
     */
    public void setSize(int size) {
        LayoutParams layoutParams= (LayoutParams) textIndex.getLayoutParams();
        layoutParams.width= size;
        layoutParams.height= size;
        textIndex.setLayoutParams(layoutParams);
    }
}
