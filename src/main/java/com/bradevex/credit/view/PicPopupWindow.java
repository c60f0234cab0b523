/*
 * A full-width popup offering take-photo, pick-photo and cancel actions for choosing an image. The
 * caller's listener handles both photo items and must tell them apart by view id. Cancel simply
 * dismisses the popup.
 */
package com.bradevex.credit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradevex.credit.R;

public class PicPopupWindow extends PopupWindow {

	public PicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent because the popup, not a view tree, hosts the content.
		View mMenuView = inflater.inflate(R.layout.popup_window_selext_pic, null);

		TextView takePhotoTv = (TextView) mMenuView.findViewById(R.id.popup_window_select_pic_capture_tv);
		TextView selectPhotoTv = (TextView) mMenuView.findViewById(R.id.popup_window_select_pic_select_tv);
		TextView cancelTv = (TextView) mMenuView.findViewById(R.id.popup_window_select_pic_cancel_tv);

		cancelTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		takePhotoTv.setOnClickListener(itemsOnClick);
		selectPhotoTv.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup receive key events such as back while it is shown.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.popup_window_bottom_anim);
		// Translucent black (ARGB, alpha 0xB0) set as the popup's background.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);
	}
	


}
