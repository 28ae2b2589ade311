/*
 * Shows a full-width popup at the bottom of the activity window, holding one wheel that
 * WheelTimePicker builds over names and starts at startIndex. Only the OK and cancel buttons
 * report to listener, and both close the popup first. Closing the popup any other way reports
 * nothing.
 */
package com.wellavan.dhcloud.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellavan.dhcloud.R;

import java.util.ArrayList;

/**
 * A bottom popup with one wheel (WheelTimePicker's change wheel) to pick one of names. OK answers
 * listener.ChangerWheelSelect with the picked position, cancel answers ChangerWheelCancel; both
 * with the tag given to showPopwindow, and close the popup.
 */
public class WheelPopup {

	public WheelPopupListener listener;

	private final Activity activity;
	private final ArrayList<String> names;

	public WheelPopup(Activity activity, ArrayList<String> names) {
		this.activity = activity;
		this.names = names;
	}

	public void showPopwindow(String title, final String tag, int startIndex) {
		View view = LayoutInflater.from(activity).inflate(R.layout.loan_wheel_popup, null);
		final WheelTimePicker picker = new WheelTimePicker(view);
		picker.displayWidth = activity.getResources().getDisplayMetrics().widthPixels;
		picker.initChange(names, startIndex);
		((TextView) view.findViewById(R.id.wheelTitle)).setText(title);
		final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The background drawable, together with the focusable flag, lets the PopupWindow close on
		// an outside touch or back press.
		popup.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		view.findViewById(R.id.wheelOkButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// listener is read at click time, so it may be assigned after showPopwindow; with
				// none set, the buttons just close the popup.
				if (listener != null) {
					listener.ChangerWheelSelect(picker.getChangePosition(), tag);
				}
			}
		});
		view.findViewById(R.id.wheelCancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				if (listener != null) {
					listener.ChangerWheelCancel(tag);
				}
			}
		});
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
}
