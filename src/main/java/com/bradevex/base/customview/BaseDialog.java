/*
 * Builds the dialog from base_dialog in the constructor, keeps its five TextViews and sends every
 * button click to onClick. Callers fill the texts with setDefaultText, choose the two-button
 * layout with setOnlyTwoButton and supply callbacks with setBtnListener. onClick passes each click
 * to that listener together with this dialog.
 */
package com.bradevex.base.customview;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bradevex.base.R;

/**
 * A dialog with a title, a message and either two buttons (left, right) or a single one.
 */
public class BaseDialog extends Dialog implements View.OnClickListener {
    private final TextView title, message, leftBtn, rightBtn, singleBtn;
    /**
     * Starts as a no-op listener, so a click before setBtnListener does nothing instead of
     * failing.
     */
    private OnBtnClickListener mListener = new OnBtnClickListener();

    /**
     * Both methods are empty, so a subclass overrides only the buttons it cares about.
     */
    public static class OnBtnClickListener {
        public void leftClick(Dialog dialog, View view) {
        }

        public void rigntClick(Dialog dialog, View view) {
        }
    }

    public BaseDialog(Context context) {
        super(context);
        // Must come before setContentView, because a window feature can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_dialog);
        title = (TextView) findViewById(R.id.dialog_title);
        message = (TextView) findViewById(R.id.dialog_message);
        leftBtn = (TextView) findViewById(R.id.dialog_left);
        rightBtn = (TextView) findViewById(R.id.dialog_right);
        singleBtn = (TextView) findViewById(R.id.dialog_single);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        singleBtn.setOnClickListener(this);
    }

    /**
     * cancelable: whether Back closes the dialog.
     */
    public void setDefaultText(@StringRes int titleRes, String msg, @StringRes int left, @StringRes int right,
                               @StringRes int single, boolean cancelable) {
        // Each @StringRes argument must name a real string, since TextView.setText with an unknown
        // id throws Resources.NotFoundException.
        title.setText(titleRes);
        message.setText(msg);
        leftBtn.setText(left);
        rightBtn.setText(right);
        singleBtn.setText(single);
        setCancelable(cancelable);
    }

    public void setOnlyTwoButton() {
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
        // No shown method makes the single button visible again, so its visibility otherwise comes
        // from the layout.
        singleBtn.setVisibility(View.GONE);
    }

    public void setBtnListener(OnBtnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == leftBtn) {
            mListener.leftClick(this, v);
        } else {
            // The single button stands where the right one would.
            mListener.rigntClick(this, v);
        }
    }
}
