/*
 * Wraps a Dialog built from a transparent style, layout and background to show a loading
 * indicator. Touches outside never close it, while back-key cancelling follows the cancelable
 * flag.
 */
package com.bradevex.credit.view;

import android.app.Dialog;
import android.content.Context;

import com.bradevex.credit.R;

public class LoadingDialog {
	/**
	 * Defaults to true, which the one-argument constructor applies; setCancelable keeps this field
	 * and the dialog in step.
	 */
	boolean isCancelable = true;

	/* Dialog */
	private Dialog waitDialog = null;

	public LoadingDialog (Context context) {
		waitDialog = new Dialog(context, R.style.TransDialog);
		waitDialog.setContentView(R.layout.trans_dialog);
		waitDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_trans);
		waitDialog.setCancelable(isCancelable);
		waitDialog.setCanceledOnTouchOutside(false);
	}

	public LoadingDialog (Context context, boolean isCancelable) {
		this.isCancelable = isCancelable;
		waitDialog = new Dialog(context, R.style.TransDialog);
		waitDialog.setContentView(R.layout.trans_dialog);
		waitDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_trans);
		waitDialog.setCancelable(isCancelable);
		waitDialog.setCanceledOnTouchOutside(false);
	}

	public boolean isCancelable() {
		return isCancelable;
	}

	public void setCancelable(boolean isCancelable) {
		this.isCancelable = isCancelable;
		waitDialog.setCancelable(isCancelable);
	}

	/**
	 * Exceptions from the dialog, such as failing to attach its window, are printed and swallowed
	 * so the caller carries on; cancel and dismiss do the same.
	 */
	public void show() {
		try {
			waitDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancel() {
		try {
			waitDialog.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismiss() {
		try {
			waitDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTitle(String title) {
		waitDialog.setTitle(title);
	}
}
