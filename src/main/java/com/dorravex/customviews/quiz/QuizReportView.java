/*
 * Shows a pair of labels taken from XML attributes. init reads both strings, then inflates the
 * layout and fills the two text views. The first label is set once at construction; only the
 * second can change later, through setView.
 */
package com.dorravex.customviews.quiz;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevia.dorravex.R;

public class QuizReportView extends LinearLayout {
    private View view;
    private Context context;
    private String lbl1Str;
    private String lbl2Str;
    private TextView txtLbl1;
    private TextView txtLbl2;

    public QuizReportView(Context context) {
        super(context);
        init(context,null);
    }

    public QuizReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public QuizReportView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    /**
     * Attributes are read into fields before inflating because the text views do not exist yet. A
     * label absent from XML stays null and is passed to setText as is.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QuizReportView);
        final int N = a.getIndexCount();
        for(int i=0; i<N; i++) {
            int attr = a.getIndex(i);
            // indices follow the order of the QuizReportView styleable attributes
            switch (attr) {
                case 0:
                    lbl1Str= a.getString(attr);
                    break;

                case 1:
                    lbl2Str= a.getString(attr);
                    break;
            }
        }
        a.recycle();
        view= inflate(getContext(), R.layout.view_quiz_report, this);
        txtLbl1= view.findViewById(R.id.lbl1);
        txtLbl2= view.findViewById(R.id.lbl2);
        txtLbl1.setText(lbl1Str);
        setView(lbl2Str);
    }

    /**
     * Stores the value so that the field always matches what the second label shows.
     */
    public void setView(String lbl2Str) {
        this.lbl2Str = lbl2Str;
        txtLbl2.setText(lbl2Str);
    }
}
