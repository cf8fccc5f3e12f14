/*
 * Shows a dialog without a title, with an OK button and a Cancel button, and passes each click to
 * the listener given to setListener.
 */
package com.example.bbqtemperature.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import qlnet.com.smartbbqmeter.R;

/**
 * Asks to confirm removing the paired thermometer; the listener gets the answer.
 */
public class ConfirmDialog extends Dialog {

    /**
     * The listener must be set before either button is clicked, because both click handlers call
     * it without a null check.
     */
    private ConfirmListener listener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView; the framework rejects it
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        findViewById(R.id.confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not dismiss itself, so closing it is left to the listener.
                listener.onConfirm();
            }
        });
        findViewById(R.id.confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the button clicks: onConfirm for OK, onCancel for Cancel.
     */
    public interface ConfirmListener {
        void onCancel();

        void onConfirm();
    }
}
