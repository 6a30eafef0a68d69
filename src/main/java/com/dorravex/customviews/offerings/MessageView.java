/*
 * Draws one chat message as a card with a name, selectable message text, a time and a pointer
 * arrow, colored from the app theme according to a message type. Every constructor calls init,
 * which reads XML attributes, inflates the layout, hides the delete button and calls setView.
 * setView stores the values, gets three theme colors from setColors, then rebuilds the layout
 * rules so the arrow and bubble sit on the left, or on the right for type 2. The delete button is
 * exposed so callers can show it and attach actions.
 */
package com.dorravex.customviews.offerings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.dorravex.data.AppTheme;
import com.dorravex.data.ApplicationData;
import com.nortevia.dorravex.R;

public class MessageView extends CardView {
    private String name, message, time;
    private int type;
    private Context context;
    private View view;
    private TextView txtName, txtMessage, txtTime;
    private LinearLayout detailContainer;
    private ImageView imgArrow, btnDelete;
    private int bgrColor, msgTxtColor, otherTxtColor;
    private AppTheme appTheme;

    public MessageView(Context context) {
        super(context);
        init(context, null);
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // These defaults apply when attributes are absent: type 3 with normal colors, and empty
        // strings.
        type = 3;
        name = "";
        message = "";
        time = "";
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MessageView);
        int count = a.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);

            // Attribute indices within R.styleable.MessageView
            switch (attr) {
                case 2:
                    name = a.getString(attr);
                    break;
                case 0:
                    message = a.getString(attr);
                    break;
                case 1:
                    type = a.getInt(attr, 3);
                    break;
                case 3:
                    time = a.getString(attr);
                    break;
            }
        }
        a.recycle();
        view = inflate(context, R.layout.view_message, this);
        // The theme is read once here and setColors depends on it, so setView can only run after
        // this line.
        appTheme = ApplicationData.getSharedInstance().getAppTheme();
        imgArrow = view.findViewById(R.id.imgArrow);
        detailContainer = view.findViewById(R.id.detailContainer);
        txtName = view.findViewById(R.id.txtName);
        txtMessage = view.findViewById(R.id.txtMessage);
        txtMessage.setTextIsSelectable(true);
        txtTime = view.findViewById(R.id.txtTime);
        btnDelete = view.findViewById(R.id.btnDelete);
        // The delete button starts hidden; it can be shown only through the reference returned by
        // getBtnDelete.
        btnDelete.setVisibility(View.GONE);
        setView(type, name, message, time);
    }

    // Type 1 is an admin message, 2 the user's own message, anything else a normal message
    private void setColors(int type) {
        switch (type) {
            case 3:
            default:
                bgrColor = appTheme.getChatNormalBackgroundColor();
                msgTxtColor = appTheme.getChatNormalTextColor();
                otherTxtColor = appTheme.getChatOtherTextColor();
                break;
            case 2:
                bgrColor = appTheme.getChatSelfBackgroundColor();
                msgTxtColor = appTheme.getChatSelfTextColor();
                // Self and admin messages use the self text color for the message and for the name
                // and time lines alike.
                otherTxtColor = appTheme.getChatSelfTextColor();
                break;
            case 1:
                bgrColor = appTheme.getChatAdminBackgroundColor();
                msgTxtColor = appTheme.getChatSelfTextColor();
                otherTxtColor = appTheme.getChatSelfTextColor();
                break;
        }
    }

    public void setView(int type, String name, String message, String time) {
        this.type = type;
        this.message = message;
        this.name = name;
        this.time = time;

        txtName.setText(name);
        txtMessage.setText(message);
        txtTime.setText(time);

        // Example: type 1 gives the admin background with the self text color on all three texts,
        // and keeps the left-side arrangement because only type 2 moves to the right.
        setColors(type);

        txtMessage.setTextColor(msgTxtColor);
        txtName.setTextColor(otherTxtColor);
        txtTime.setTextColor(otherTxtColor);

        // Every call first builds the left-side arrangement from scratch and clears the opposite
        // rules with a subject of 0, so a view reused for another type keeps no old rules or
        // margins.
        imgArrow.setRotation(180);
        imgArrow.setColorFilter(bgrColor, PorterDuff.Mode.SRC_ATOP);
        btnDelete.setColorFilter(msgTxtColor, PorterDuff.Mode.SRC_ATOP);
        RelativeLayout.LayoutParams arrowLayoutParams = (RelativeLayout.LayoutParams) imgArrow.getLayoutParams();
        arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        arrowLayoutParams.leftMargin = 0;
        arrowLayoutParams.rightMargin = (int) getResources().getDimension(R.dimen.msg_arrow_margin1);
        RelativeLayout.LayoutParams detailLayoutParams = (RelativeLayout.LayoutParams) detailContainer.getLayoutParams();
        detailLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.imgArrow);
        detailLayoutParams.addRule(RelativeLayout.LEFT_OF, 0);
        detailLayoutParams.rightMargin = (int) getResources().getDimension(R.dimen.very_large_margin);
        detailLayoutParams.leftMargin = 0;

        // Type 2 mirrors the arrangement: the arrow is unrotated at the right edge, the bubble
        // sits to its left, and the large margin moves to the left side.
        if (type == 2) {
            imgArrow.setRotation(0);
            detailLayoutParams.leftMargin = (int) getResources().getDimension(R.dimen.very_large_margin);
            detailLayoutParams.rightMargin = 0;
            arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            arrowLayoutParams.rightMargin = 0;
            arrowLayoutParams.leftMargin = (int) getResources().getDimension(R.dimen.msg_arrow_margin1);
            detailLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            detailLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.imgArrow);
        }
        ((GradientDrawable) ((LayerDrawable) detailContainer.getBackground().mutate())
                .findDrawableByLayerId(R.id.shape_id))
                .setColor(bgrColor);
        // The bubble background recolored just above must be a LayerDrawable holding a
        // GradientDrawable layer with id shape_id, or the casts throw. mutate gives this view its
        // own drawable state, so recoloring one message leaves others that share the drawable
        // unchanged. Setting the params back here makes the changed rules and margins take effect
        // in the next layout.
        imgArrow.setLayoutParams(arrowLayoutParams);
        detailContainer.setLayoutParams(detailLayoutParams);
    }

    public ImageView getBtnDelete() {
        return btnDelete;
    }
}
