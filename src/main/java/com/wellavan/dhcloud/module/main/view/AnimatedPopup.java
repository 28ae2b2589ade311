/*
 * Wraps a caller's view in a PopupWindow whose entry and exit play view animations chosen by
 * AnimType. Construction records the screen height, loads the matching in/out animation pair and
 * inflates the matching frame layout. It then places the content view in that frame's container
 * and keeps the container's original margins as a base for later offsets. showAsDropDown shows the
 * window and starts the in-animation on the content view. Every dismissal, whether from dismiss(),
 * a tap on the frame or an outside touch, goes through the inner window subclass, which plays the
 * out-animation and closes the window once its duration has elapsed.
 */
package com.wellavan.dhcloud.module.main.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.wellavan.dhcloud.R;

public class AnimatedPopup {

    private Animation inAnimation;
    private Animation outAnimation;
    private Context context;

    private View contentView;
    /**
     * Shared with the inner subclass, whose dismiss override reads this field to decide whether to
     * animate.
     */
    private AnimatedPopupWindow popupWindow;
    private LinearLayout container;

    private int width;
    private int height;
    /**
     * -1 marks that no color was given and selects the default background in setupPopup.
     */
    private int backgroundColor;
    /**
     * Margins read from the inflated container at setup; setMargin and isHideTopModelBottomMargin
     * compute from these rather than from the current layout params.
     */
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    /**
     * Read once at construction from getRealMetrics, which reports the whole display including
     * system bar areas, so it can exceed the app window height.
     */
    private int screenHeight; // 屏幕高度

    public AnimatedPopup(Context context, View contentView, int width, int height, AnimType type) {
        // Passes -1 as the background color, which setupPopup turns into the default background.
        init(context, contentView, width, height, -1, type);
    }

    public AnimatedPopup(Context context, View contentView, int width, int height, int backgroundColor, AnimType type) {
        init(context, contentView, width, height, backgroundColor, type);
    }

    /**
     * 初始化UI
     */
    private void init(Context context, View contentView, int width, int height, int backgroundColor, AnimType type) {
        this.context = context;
        this.contentView = contentView;
        this.width = width;
        this.height = height;
        this.backgroundColor = backgroundColor;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        screenHeight = metrics.heightPixels;

        // Animations load before the popup is built because both steps read the context set above;
        // a null type makes either switch throw NullPointerException.
        loadAnimations(type);
        setupPopup(type);
    }

    /**
     * 加载动画
     */
    private void loadAnimations(AnimType type) {
        // Each AnimType value maps to one in/out pair; both are later run on contentView, not on
        // the window itself.
        switch (type) {
            case TYPE_LEFT:
                inAnimation = AnimationUtils.loadAnimation(context, R.anim.ak_slide_in_left);
                outAnimation = AnimationUtils.loadAnimation(context, R.anim.ak_slide_out_left);
                break;
            case TYPE_RIGHT:
                inAnimation = AnimationUtils.loadAnimation(context, R.anim.ak_slide_in_right);
                outAnimation = AnimationUtils.loadAnimation(context, R.anim.ak_slide_out_right);
                break;
            case TYPE_CENTER:
                inAnimation = AnimationUtils.loadAnimation(context, R.anim.ak_scale_in_center);
                outAnimation = AnimationUtils.loadAnimation(context, R.anim.ak_scale_out_center);
                break;
            case TYPE_BOTTOM:
                inAnimation = AnimationUtils.loadAnimation(context, R.anim.ak_slide_in_bottom);
                outAnimation = AnimationUtils.loadAnimation(context, R.anim.ak_slide_out_bottom);
                break;
            case TYPE_TOP:
                inAnimation = AnimationUtils.loadAnimation(context, R.anim.ak_slide_in_top);
                outAnimation = AnimationUtils.loadAnimation(context, R.anim.ak_slide_out_top);
                break;
        }
    }

    /**
     * 设置POPUP的样式
     */
    private void setupPopup(AnimType type) {
        // Stays null only if no case matches; all five enum values are covered, so the frame is
        // always inflated.
        View view = null;
        switch (type) {
            case TYPE_LEFT:
                view = View.inflate(context, R.layout.ak_popup_content_left, null);
                break;
            case TYPE_RIGHT:
                view = View.inflate(context, R.layout.ak_popup_content_right, null);
                break;
            case TYPE_CENTER:
                view = View.inflate(context, R.layout.ak_popup_content_center, null);
                break;
            case TYPE_BOTTOM:
                view = View.inflate(context, R.layout.ak_popup_content_bottom, null);
                break;
            case TYPE_TOP:
                view = View.inflate(context, R.layout.ak_popup_content_top, null);
                break;
        }

        // Each frame layout must hold a LinearLayout with id container whose layout params are
        // RelativeLayout.LayoutParams, or these casts throw ClassCastException.
        container = (LinearLayout) view.findViewById(R.id.container);
        // Base margins are saved once so later offsets add to the layout's own values instead of
        // stacking on earlier offsets.
        marginLeft = ((RelativeLayout.LayoutParams) container.getLayoutParams()).leftMargin;
        marginTop = ((RelativeLayout.LayoutParams) container.getLayoutParams()).topMargin;
        marginRight = ((RelativeLayout.LayoutParams) container.getLayoutParams()).rightMargin;
        marginBottom = ((RelativeLayout.LayoutParams) container.getLayoutParams()).bottomMargin;

        container.addView(contentView);
        // The frame, not contentView, becomes the window content, so width and height size the
        // whole frame.
        popupWindow = new AnimatedPopupWindow(view, width, height);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // With a background drawable set below, an outside touch makes the window dismiss itself,
        // which goes through the animated override.
        popupWindow.setOutsideTouchable(true);
        // Style 0 turns off window transition animations, so only the view animations run.
        popupWindow.setAnimationStyle(0);

        // -1 is also the int value of opaque white, so white passed to the constructor gets the
        // default color; setBackgroundColor can apply it afterwards.
        if (backgroundColor == -1) {
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4d000000")));
        } else {
            popupWindow.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }

        // 使popup不被软键盘遮挡
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // Taps that reach the outer frame first hide any soft keyboard on that window, then start
        // the animated dismiss.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                dismiss();
            }
        });
    }

    /**
     * 重写隐藏方法，以适应动画消失效果
     */
    private class AnimatedPopupWindow extends PopupWindow {
        /**
         * Lets the anonymous Runnable below reach this window, since this inside it means the
         * Runnable.
         */
        AnimatedPopupWindow self = this;
        public AnimatedPopupWindow(View contentView, int width, int height) {
            super(contentView, width, height);
        }

        /**
         * Gives the delayed Runnable access to PopupWindow.dismiss, skipping the animated
         * override.
         */
        private void superDismiss() {
            super.dismiss();
        };

        @Override
        public void dismiss() {
            // A window that is not showing, or has no out-animation or content view, is left as it
            // is.
            if (popupWindow != null && popupWindow.isShowing() && outAnimation != null && contentView != null) {
                // Clearing first cancels a running in-animation so the out-animation starts
                // cleanly.
                contentView.clearAnimation();
                contentView.startAnimation(outAnimation);
                // The Handler binds to the calling thread's Looper, so dismiss must run on a
                // thread that has one, normally the UI thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Hidden before closing; showAsDropDown makes it visible again on the next
                        // show.
                        contentView.setVisibility(View.GONE);
                        self.superDismiss();
                    }
                }, outAnimation.getDuration());
            }
        }
    }

    /**
     * 关闭POPUP
     */
    public void dismiss() {
        // Delegates to the animated override.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /**
     * 设置内容区域下边距是否隐藏
     * @param isHide
     */
    public void isHideTopModelBottomMargin(boolean isHide) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // The new margin takes effect on the container's next layout pass.
        lp.bottomMargin = isHide ? 0 : marginBottom;
    }

    /**
     * 判断POPUP是否正常显示
     * @return
     */
    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * 设置背景色
     *
     * @param bgcolor
     */
    public void setBackgroundColor(int bgcolor) {
        // Replaces whatever background the constructor chose, including the -1 default.
        popupWindow.setBackgroundDrawable(new ColorDrawable(bgcolor));
    }

    /**
     * 设置键盘输入模式
     *
     * @param mode
     */
    public void setInputMethodMode(int mode) {
        if (popupWindow != null) {
            popupWindow.setInputMethodMode(mode);
        }
    }

    /**
     * Offsets add to the base margins from the layout, so calls do not accumulate: with a base
     * left margin of 10, setMargin(5, ...) gives 15 every time.
     */
    public void setMargin(int left, int top, int right, int bottom) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        lp.leftMargin = marginLeft + left;
        lp.topMargin = marginTop + top;
        lp.rightMargin = marginRight + right;
        lp.bottomMargin = marginBottom + bottom;
    }

    public void setPopupWindowStatusListener(PopupStatusListener listener){}

    /**
     * @param mode
     */
    public void setSoftInputMode(int mode) {
        if (popupWindow != null)
            popupWindow.setSoftInputMode(mode);
    }

    /**
     * 显示POPUP
     *
     * @param parent
     */
    public void showAsDropDown(View parent) {
        showAsDropDown(parent, 0, 0);
    }

    /**
     * 显示POPUP
     *
     * @param anchor 目标view
     * @param xOff   x偏移量
     * @param yOff   y偏移量
     */
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            // On API 24 and later the height is recomputed before each show as the distance from
            // the anchor's visible bottom to the display bottom, e.g. 1920 - 200 = 1720 px; older
            // versions keep the constructor height.
            if (Build.VERSION.SDK_INT >= 24) {
                Rect rect = new Rect();
                anchor.getGlobalVisibleRect(rect);
                int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                popupWindow.setHeight(h);
                popupWindow.showAsDropDown(anchor, xOff, yOff);
            } else {
                popupWindow.showAsDropDown(anchor, xOff, yOff);
            }
            // Undoes the GONE set by the last animated dismiss, then plays the entry animation.
            contentView.setVisibility(View.VISIBLE);
            contentView.startAnimation(inAnimation);
        }
    }

    /**
     * 弹窗状态监听接口
     */
    public interface PopupStatusListener {
    }

    /**
     * 弹出类型枚举
     */
    public enum AnimType {
        TYPE_LEFT,
        TYPE_TOP,
        TYPE_RIGHT,
        TYPE_BOTTOM,
        TYPE_CENTER
    }
}
