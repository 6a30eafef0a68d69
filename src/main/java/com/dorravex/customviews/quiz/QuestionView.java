/*
 * Inflates the quiz question layout into this LinearLayout and exposes its question text view. No
 * text or styling is applied here; callers set both through getTxtQuestion.
 */
package com.dorravex.customviews.quiz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorravex.customviews.basicviews.CustomTextView;
import com.nortevia.dorravex.R;

public class QuestionView extends LinearLayout {
    private View view;
    private Context context;
    private CustomTextView txtQuestion;

    public QuestionView(Context context) {
        super(context);
        init(context,null);
    }

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public QuestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        view= inflate(getContext(), R.layout.view_quiz_question, this);
        txtQuestion= view.findViewById(R.id.txtQuestion);
    }

    /**
     * Returns the live child view, so changes made to it show in this view directly.
     */
    public CustomTextView getTxtQuestion() {
        return txtQuestion;
    }
}
