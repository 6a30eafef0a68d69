/*
 * Compound view that inflates a loading layout into itself and keeps references to its progress
 * bar and label text view, so callers can show, hide or relabel them. All three constructors pass
 * through the same setup.
 */
package com.dorravex.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortevia.dorravex.R;

public class CustomLoadingView extends LinearLayout {

    private Context context;
    private View view;
    private String lbl;
    private ProgressBar progress;
    private TextView txtLoading;

    public CustomLoadingView(final Context context) {
        super(context);
        init(context, null);
    }

    public CustomLoadingView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public CustomLoadingView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attributeSet)
    {
        this.context = context;
        lbl = "";

        // Passing this as the root attaches the layout's children directly to this LinearLayout.
        // The returned view is this layout itself, so the lookups below search the inflated
        // children.
        view = inflate(context, R.layout.view_loading, this);

        progress = view.findViewById(R.id.progress);
        txtLoading = view.findViewById(R.id.txtLoading);
    }

    /********************************Getters & Setters********************************/

    public ProgressBar getProgress() {
        return progress;
    }

    /**
     * Only replaces the stored reference; the view already placed in the layout is not swapped or
     * removed.
     */
    public void setProgress(ProgressBar progress) {
        this.progress = progress;
    }

    public TextView getTxtLoading() {
        return txtLoading;
    }

    public void setTxtLoading(TextView txtLoading) {
        this.txtLoading = txtLoading;
    }

    /********************************Getters & Setters********************************/
}
