/*
 * Shows a full-screen, dimmed popup with two configurable buttons and a cancel button, and plays
 * an enter animation on its content whenever one of the show methods runs. Callers fill the
 * buttons through addButton and may register a DismissListener. dismiss notifies that listener,
 * plays the exit animation, and closes the real window only after the animation's duration has
 * passed. dismissImmediately closes at once and skips both steps. The show and hide animations
 * both act on the one inflated content view.
 */
package com.wellavan.dhcloud.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ActionPopupWindow extends PopupWindow {

	private TextView firstButton;
	private TextView secondButton;
	private TextView cancelButton;
	private View contentView;

	private Animation showAnimation;
	private Animation hideAnimation;

	/**
	 * Public and read on every click, so assigning a different listener later changes what both
	 * buttons call without calling addButton again.
	 */
	public ButtonListener listener;
	private DismissListener dismissListener;

	public ActionPopupWindow(Context context) {
		super(context);
		showAnimation = AnimationUtils.loadAnimation(context, com.wellavan.dhcloud.R.anim.popup_enter);
		hideAnimation = AnimationUtils.loadAnimation(context, com.wellavan.dhcloud.R.anim.popup_exit);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(2131492892, null);
		firstButton = (TextView) contentView.findViewById(2131296387);
		secondButton = (TextView) contentView.findViewById(2131296388);
		cancelButton = (TextView) contentView.findViewById(2131296407);

		setContentView(contentView);
		// Both dimensions fill the parent, so the translucent black background (alpha 0x33) covers
		// the whole screen behind the content.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x33000000));
		// Releasing a touch below the top edge of one child view dismisses the popup. For example,
		// with that child's top at 600 px, a release at y 700 closes it and a release at y 500
		// does not. Returning true consumes every touch here.
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = contentView.findViewById(2131296340).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						dismiss();
					}
				}
				return true;
			}
		});

		// Goes through the overridden dismiss, so Cancel also notifies the DismissListener and
		// plays the exit animation.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActionPopupWindow.this.dismiss();
			}
		});
	}

	/**
	 * buttonValue must hold at least two labels: index 0 labels the first button and index 1 the
	 * second. Each call replaces the stored listener and both click handlers.
	 */
	public void addButton(String[] buttonValue, ButtonListener listener) {
		this.listener = listener;
		firstButton.setText(buttonValue[0]);
		firstButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionPopupWindow.this.listener.firstBtnOnClick();

			}
		});
		secondButton.setText(buttonValue[1]);
		secondButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionPopupWindow.this.listener.secondBtnOnClick();

			}
		});
	}

	private void playShowAnimation() {
		if (contentView != null) {
			contentView.clearAnimation();
			contentView.startAnimation(showAnimation);

			// Once the enter animation's duration has elapsed, toggling GONE and then VISIBLE
			// leaves the view visible and requests a fresh layout of it.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					contentView.setVisibility(View.GONE);
					contentView.setVisibility(View.VISIBLE);
				}
			}, showAnimation.getDuration());
		}

	}

	@Override
	public void dismiss() {
		if (dismissListener != null) {
			dismissListener.cancle();
		}
		hideAnim();
	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		playShowAnimation();
	}

	/**
	 * 真正关闭
	 */
	private void dismissWindow() {
		super.dismiss();
	}

	public void dismissImmediately() {
		super.dismiss();
	}

	/**
	 * view隐藏动画
	 */
	public void hideAnim() {
		if (contentView != null) {
			contentView.clearAnimation();
			contentView.startAnimation(hideAnimation);
			// The close is posted with a delay equal to the exit animation's duration, so
			// super.dismiss runs only after the animation has had time to play.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dismissWindow();
				}
			}, hideAnimation.getDuration());
		}
	}

	public void setDismissListener(DismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	public interface DismissListener {
		public void cancle();
	}

	public interface ButtonListener {
		public void firstBtnOnClick();

		public void secondBtnOnClick();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		playShowAnimation();
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		playShowAnimation();
	}
}
