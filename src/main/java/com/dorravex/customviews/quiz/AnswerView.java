/*
 * Builds one quiz answer row by inflating a layout that holds a card, an answer text and a
 * divider, then styles it from XML attributes. Each constructor goes through init, which reads the
 * attributes into fields and then applies them through the same public setters that callers use
 * later. Each setter stores its value and applies it to the child view at once. The background
 * color goes to two places: the card and a shape layer inside the text view's background.
 */
package com.dorravex.customviews.quiz;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.dorravex.custom.AppDebugLog;
import com.dorravex.customviews.basicviews.CustomTextView;
import com.nortevia.dorravex.R;

public class AnswerView extends RelativeLayout {
    private View view;
    private CustomTextView textAnswer;
    private ImageView divider;
    private CardView cardView;
    private Context context;

    private String textStr;
    private int fontColorId;
    private String fontName;
    private int bgrColorId;
    private float textSize;

    public AnswerView(Context context) {
        super(context);
        init(context,null);
    }

    public AnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public AnswerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    /**
     * Only attributes written in XML show up among the indices. Any left out keep Java defaults
     * (null text and font name, color 0), and the setters below still apply those values.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        view= inflate(getContext(), R.layout.view_quiz_answer, this);
        cardView= view.findViewById(R.id.cardView);
        textAnswer= view.findViewById(R.id.answer);
        divider= view.findViewById(R.id.divider);
        if(attrs!=null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnswerView);
            final int N = a.getIndexCount();
            for(int i=0; i<N; i++) {
                int attr = a.getIndex(i);
                // indices follow the order of the AnswerView styleable attributes
                switch (attr) {
                    case 0:
                        bgrColorId= a.getColor(attr, ContextCompat.getColor(context, R.color.answer_bgr_color_light));
                        break;

                    case 1:
                        textStr= a.getString(attr);
                        break;

                    case 2:
                        fontColorId= a.getColor(attr, ContextCompat.getColor(context, R.color.answer_txt_color_light));
                        break;

                    case 3:
                        fontName= a.getString(attr);
                        break;

                    case 4:
                        textSize= a.getDimension(attr, getResources().getDimension(R.dimen.text_size));
                        // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX
                        // to avoid scaling it a second time.
                        textAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        break;
                }
            }
            a.recycle();
        }
        divider.setVisibility(GONE);
        textAnswer.setVisibility(VISIBLE);
        setText(textStr);
        setFontColor(fontColorId);
        setFontType(fontName);
        setBgrColor(bgrColorId);
    }

    public String getText() {
        return textAnswer.getText().toString();
    }

    public void setText(String textStr) {
        this.textStr= textStr;
        textAnswer.setText(textStr);
    }

    public ImageView getDivider() {
        return divider;
    }

    public void setFontColor(int fontColorId) {
        this.fontColorId= fontColorId;
        textAnswer.setTextColor(fontColorId);
    }

    public void setFontType(String fontName) {
        this.fontName= fontName;
        Typeface type = null;
        // A failing load is logged, type stays null, and that null is still passed to setTypeface.
        try {
            type = Typeface.createFromAsset(context.getAssets(), this.fontName);
        } catch(Exception e) {
            AppDebugLog.println("Could not get typeface: "+e.getMessage());
        }
        textAnswer.setTypeface(type);
    }

    public void setBgrColor(int bgrColorId) {
        this.bgrColorId= bgrColorId;
        cardView.setCardBackgroundColor(bgrColorId);
        // mutate gives this view its own drawable state, so the recolor does not reach other views
        // built from the same background resource. The casts require the background to be a
        // LayerDrawable whose shape_id layer is a GradientDrawable.
        LayerDrawable layerDrawable= (LayerDrawable) textAnswer.getBackground().mutate();
        GradientDrawable shape =  (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_id);
        shape.setColor(this.bgrColorId);
    }

    /**
     * An int argument selects this overload and sets the card's elevation; a float argument still
     * reaches the inherited View.setElevation.
     */
    public void setElevation(int sizeInPx) {
        cardView.setCardElevation(sizeInPx);
    }

    public CustomTextView getTextAnswer() {
        return textAnswer;
    }
}
