/*
 * Wraps an AppCompat AlertDialog whose buttons are created without listeners and are wired only
 * after show(). Each wired click closes the dialog first, unless the yes button was set to stay
 * open, and then calls the caller's View listener. The setters must therefore run before show().
 */
package com.bradevex.credit.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;

/**
 * An alert with a message and a yes and a no button, each running its listener.
 */
public class BAlertDialog {
    private final AlertDialog mDialog;
    private View.OnClickListener mYesListener, mNoListener;
    private boolean mYesKeepsOpen;

    public BAlertDialog(Context context, boolean cancelable) {
        mDialog = new AlertDialog.Builder(context).create();
        mDialog.setCancelable(cancelable);
    }

    /**
     * isHtml: the message is HTML.
     */
    public void setMessage(String message, boolean isHtml) {
        mDialog.setMessage(isHtml ? Html.fromHtml(message) : message);
    }

    /**
     * keepOpen: the dialog stays up after the click.
     */
    public void setYesButton(String text, View.OnClickListener listener, boolean keepOpen) {
        // The null DialogInterface listener still makes the button appear, and the View listener
        // is attached later in wire; that later listener replaces the dialog's own click handling,
        // which would otherwise always dismiss.
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
        mYesListener = listener;
        mYesKeepsOpen = keepOpen;
    }

    public void setNoButton(String text, View.OnClickListener listener) {
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, (DialogInterface.OnClickListener) null);
        mNoListener = listener;
    }

    public void show() {
        mDialog.show();
        // getButton gives no view before show(), so wiring has to follow it; listeners set after
        // show() are never wired.
        wire(DialogInterface.BUTTON_POSITIVE, mYesListener, mYesKeepsOpen);
        wire(DialogInterface.BUTTON_NEGATIVE, mNoListener, false);
    }

    private void wire(int which, final View.OnClickListener listener, final boolean keepOpen) {
        // With no listener, the button keeps the dialog's default handling, which closes it.
        if (listener == null) {
            return;
        }
        mDialog.getButton(which).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!keepOpen) {
                    mDialog.dismiss();
                }
                listener.onClick(v);
            }
        });
    }
}
