/*
 * Shows a label beside a small icon whose shape comes from a date-type code and whose tint comes
 * from a record-type code. Every constructor calls init, which reads XML attributes, inflates the
 * layout and calls setView. setView can be called again later to redraw the view with new text and
 * codes.
 */
package com.dorravex.customviews.offerings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortevia.dorravex.R;

public class EventInfoView extends RelativeLayout {
    private String lbl;
    private int recordType, recordDateType;
    private Context context;
    private View view;
    private TextView txtLbl;
    private ImageView icon;

    public EventInfoView(Context context) {
        super(context);
        init(context, null);
    }

    public EventInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EventInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // If the attributes are absent, lbl stays empty and both codes stay 0, which setView maps
        // to the default tint and the circle icon.
        lbl = "";
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EventInfoView);
        int count = a.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);
            // Attribute indices within R.styleable.EventInfoView
            switch (attr) {
                case 0:
                    lbl = a.getString(attr);
                    break;
                case 1:
                    recordDateType = a.getInt(attr, 2);
                    break;
                case 2:
                    recordType = a.getInt(attr, -1);
            }
        }
        a.recycle();
        view = inflate(context, R.layout.view_event_info, this);
        icon = view.findViewById(R.id.icon);
        txtLbl = view.findViewById(R.id.txtLbl);
        setView(lbl, recordType, recordDateType);
    }

    public void setView(String lbl, int recordType, int recordDateType) {
        this.lbl = lbl;
        this.recordType = recordType;
        this.recordDateType = recordDateType;
        txtLbl.setText(lbl);
        // The tint starts at the generic event color and is replaced only for record types 1 to 6;
        // any other value, including the XML fallback of -1, keeps it.
        int colorId = R.color.calendar_event_icon_color;
        switch (recordType) {
            case 1:
                colorId = R.color.calendar_ipo_color;
                break;
            case 2:
                colorId = R.color.calendar_sme_ipo_color;
                break;
            case 3:
                colorId = R.color.calendar_ncd_bond_color;
                break;
            case 4:
                colorId = R.color.calendar_buyback_color;
                break;
            case 5:
                colorId = R.color.calendar_ofs_section_color;
                break;
            case 6:
                colorId = R.color.calendar_right_issues_color;
                break;
        }
        // Rotation is reset on every call because only date type 4 rotates the icon; without this
        // reset, a view redrawn from type 4 to another type would stay turned.
        icon.setRotation(0);
        // Date types 1 and 4 keep btn_play, with type 4 rotated -90 degrees. Types 3, 5 and 6 pick
        // their own drawables, and every other value, including the XML fallback of 2, falls to
        // btn_circle. Example: setView(s, 3, 4) shows btn_play turned a quarter turn
        // counterclockwise with the ncd bond tint.
        int iconId = R.drawable.btn_play;
        switch (recordDateType) {
            case 1:
                break;
            case 3:
                iconId = R.drawable.btn_stop;
                break;
            case 4:
                icon.setRotation(-90);
                break;
            case 5:
                iconId = R.drawable.btn_diamond;
                break;
            case 6:
                iconId = R.drawable.icon_oval;
                break;
            default:
                iconId = R.drawable.btn_circle;
                break;
        }
        icon.setImageResource(iconId);
        // The color resource is resolved only here and applied with SRC_ATOP, so the chosen
        // drawable keeps its shape and transparent areas.
        icon.setColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_ATOP);
    }
}
