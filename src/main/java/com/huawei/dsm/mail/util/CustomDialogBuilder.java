/*
 * Wraps AlertDialog.Builder behind setters that return this for chaining, and adapts
 * View.OnClickListener callbacks to the dialog's button clicks through ButtonListener; show
 * attaches the dismiss listener before it shows the dialog.
 */
package com.huawei.dsm.mail.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Builds the app's dialogs: a title, a message or a custom view, and up to two buttons whose
 * View listeners get the clicked button; either button also closes the dialog.
 */
public class CustomDialogBuilder {

    private final AlertDialog.Builder mBuilder;

    public CustomDialogBuilder(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public CustomDialogBuilder setTitle(int titleId) {
        mBuilder.setTitle(titleId);
        return this;
    }

    public CustomDialogBuilder setMessage(int messageId) {
        mBuilder.setMessage(messageId);
        return this;
    }

    public CustomDialogBuilder setView(View view) {
        mBuilder.setView(view);
        return this;
    }

    public CustomDialogBuilder setPositiveButton(int textId, View.OnClickListener listener) {
        mBuilder.setPositiveButton(textId, new ButtonListener(listener));
        return this;
    }

    public CustomDialogBuilder setNegativeButton(int textId, View.OnClickListener listener) {
        mBuilder.setNegativeButton(textId, new ButtonListener(listener));
        return this;
    }

    public Dialog create() {
        return mBuilder.create();
    }

    public Dialog show(DialogInterface.OnDismissListener listener) {
        Dialog dialog = create();
        // Set before show so that any dismissal, by a button or by the back key, reaches the
        // listener.
        dialog.setOnDismissListener(listener);
        dialog.show();
        return dialog;
    }

    /**
     * The dialog passes which as its button constant, and getButton(which) turns it into that
     * Button, so the View listener gets the tapped button; a null listener leaves the button only
     * closing the dialog.
     */
    private static class ButtonListener implements DialogInterface.OnClickListener {

        private final View.OnClickListener mListener;

        ButtonListener(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mListener != null) {
                // The cast holds because the only dialogs here come from
                // AlertDialog.Builder.create.
                mListener.onClick(((AlertDialog) dialog).getButton(which));
            }
        }
    }
}
