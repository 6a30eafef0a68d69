/*
 * Shows a column label with two sort arrows, one of which can be highlighted in the theme's
 * primary color to show the current sort direction. Every constructor calls init, which sets
 * defaults, reads XML attributes, inflates the layout and applies gravity, then calls setView.
 * setView updates the label and tag and leaves the arrow colouring to setSortView. Callers change
 * the highlighted arrow with setSortView and read the stored order back with getSortOrder.
 */
package com.dorravex.customviews.offerings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.nortevia.dorravex.R;

public class CustomSortView extends LinearLayout {
    private int sortOrder, type, viewTag, gravity;
    private String label;
    private Context context;
    private LinearLayout view, arrowContainer;
    private TextView txtLabel;
    private AppTheme appTheme;

    public CustomSortView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomSortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // These defaults apply when the matching attribute is absent: centered gravity, order 1
        // (no arrow highlighted) and an empty label.
        gravity = Gravity.CENTER;
        sortOrder = 1;
        label = "";
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSortView);
        int count = a.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);

            // Attribute indices within R.styleable.CustomSortView
            switch (attr) {
                case 0:
                    label = a.getString(attr);
                    break;
                case 1:
                    sortOrder = a.getInt(attr, 1);
                    break;
                case 2:
                    type = a.getInt(attr, 1);
                    break;
                case 3:
                    gravity = a.getInt(attr, Gravity.CENTER);
                    break;
                case 4:
                    viewTag = a.getInt(attr, 1);
                    break;
            }
        }
        a.recycle();
        // The theme is fetched once here and reused by every later setSortView call.
        appTheme = ApplicationData.getSharedInstance().getAppTheme();
        // inflate attaches the layout to this view and returns this view itself, so the cast to
        // LinearLayout holds because this class is one.
        view = (LinearLayout) inflate(context, R.layout.view_custom_sort, this);
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        arrowContainer = view.findViewById(R.id.arrowContainer);
        txtLabel = view.findViewById(R.id.txtLbl);
        // Type 2 shows only the label, without sort arrows
        if (type == 2) {
            arrowContainer.setVisibility(View.GONE);
        }
        // The same gravity goes to the container and to the label text so both line up together.
        view.setGravity(gravity);
        txtLabel.setGravity(gravity);
        setView(label, sortOrder, viewTag);
    }

    public void setView(String lbl, int order, int viewTag) {
        label = lbl;
        sortOrder = order;
        this.viewTag = viewTag;
        txtLabel.setText(lbl);
        setSortView(sortOrder);
    }

    /**
     * Both arrows are first reset to light gray so any earlier highlight is cleared. Order 2 then
     * colours arrow1 and order 3 colours arrow2, while 1 or any other value leaves both gray.
     * Example: setSortView(3) after setSortView(2) turns arrow1 back to gray and arrow2 to the
     * primary color.
     */
    public void setSortView(int order) {
        sortOrder = order;
        // The arrows are looked up on each call; they still exist for type 2, where only their
        // container is hidden.
        ImageView arrow1 = view.findViewById(R.id.arrow1);
        ImageView arrow2 = view.findViewById(R.id.arrow2);
        arrow1.setColorFilter(ContextCompat.getColor(context, R.color.light_gray), PorterDuff.Mode.SRC_ATOP);
        arrow2.setColorFilter(ContextCompat.getColor(context, R.color.light_gray), PorterDuff.Mode.SRC_ATOP);
        switch (sortOrder) {
            case 2:
                arrow1.setColorFilter(appTheme.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);
                arrow2.setColorFilter(ContextCompat.getColor(context, R.color.light_gray), PorterDuff.Mode.SRC_ATOP);
                break;
            case 3:
                arrow1.setColorFilter(ContextCompat.getColor(context, R.color.light_gray), PorterDuff.Mode.SRC_ATOP);
                arrow2.setColorFilter(appTheme.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);
                break;
        }
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
