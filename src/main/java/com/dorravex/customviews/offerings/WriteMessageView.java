/*
 * Provides a message input box with a send button that is shown only while the box holds text.
 * init inflates the layout and installs a text watcher that toggles the button. Callers get the
 * input and the button through the getters to read the text and handle sending.
 */
package com.dorravex.customviews.offerings;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.nortevia.dorravex.R;

public class WriteMessageView extends CardView {

    private Context context;
    private View view;
    private EditText txtMessage;
    private ImageView btnSend;

    public WriteMessageView(Context context) {
        super(context);
        init(context, null);
    }

    public WriteMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WriteMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        view = inflate(context, R.layout.view_write_message, this);
        txtMessage = view.findViewById(R.id.txtMessage);
        btnSend = view.findViewById(R.id.btnSend);

        // The watcher reacts only after an edit, so before the first edit the button's visibility
        // comes from the layout.
        txtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: deleting the last character gives length 0 and hides the button; typing
                // one character shows it again.
                if (s.length() <= 0) {
                    btnSend.setVisibility(GONE);
                } else {
                    btnSend.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public ImageView getBtnSend() {
        return btnSend;
    }

    public EditText getTxtMessage() {
        return txtMessage;
    }
}
