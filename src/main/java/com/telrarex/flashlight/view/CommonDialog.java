package com.telrarex.flashlight.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telrarex.flashlight.soslight.R;

/**
 * Title, message and up to two buttons. A button shows once it is set; a click runs its listener,
 * then dismisses the dialog.
 */
public class CommonDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    public CommonDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android throws if a window feature is requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_dialog);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        positiveButton = findViewById(R.id.ok_btn);
        negativeButton = findViewById(R.id.cancel_btn);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setMessage(int messageId) {
        messageView.setText(messageId);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /**
     * A textId of 0 gives the default OK text.
     */
    public void setPositiveButton(int textId, View.OnClickListener listener) {
        bindButton(positiveButton, textId == 0 ? R.string.common_ok : textId, listener);
    }

    /**
     * A textId of 0 gives the default Cancel text.
     */
    public void setNegativeButton(int textId, View.OnClickListener listener) {
        bindButton(negativeButton, textId == 0 ? R.string.common_cancel : textId, listener);
    }

    /**
     * 0 focuses the positive button, 1 the negative one.
     */
    public void setDefaultButton(int which) {
        (which == 1 ? negativeButton : positiveButton).requestFocus();
    }

    /**
     * Binding again replaces the earlier click listener and text.
     */
    private void bindButton(Button button, int textId, final View.OnClickListener listener) {
        button.setText(textId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the click then only dismisses.
                if (listener != null) {
                    listener.onClick(v);
                }
                // Dismisses after the listener returns, so the listener can still read the
                // dialog's views.
                dismiss();
            }
        });
    }
}
