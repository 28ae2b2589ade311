/*
 * Draws a transparent rectangle with a coloured 4 px stroke, centred on a given point, and hides
 * it after a delay. startFocus shows a white frame for up to 3.5 s. onFocusSuccess or
 * onFocusFailed recolours the frame and replaces the pending hide with a 1 s one.
 */
package com.wellavan.dhcloud.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The focus frame of the camera screen: shown at the tapped point while focusing, green on
 * success and red on failure, then hidden.
 */
public class FocusImageView extends ImageView {
    private final GradientDrawable frame = new GradientDrawable();

    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frame.setColor(Color.TRANSPARENT);
        setImageDrawable(frame);
        setVisibility(GONE);
    }

    public void startFocus(Point point) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // A fixed positive size from the layout params is preferred, because getWidth() is 0 until
        // the view has been laid out.
        int w = lp != null && lp.width > 0 ? lp.width : getWidth();
        int h = lp != null && lp.height > 0 ? lp.height : getHeight();
        setX(point.x - w / 2f);
        setY(point.y - h / 2f);
        frame.setStroke(4, Color.WHITE);
        // Cancels any earlier hide so that one left over from a previous focus doesn't cut this
        // one short.
        removeCallbacks(hide);
        setVisibility(VISIBLE);
        postDelayed(hide, 3500);
    }

    public void onFocusSuccess() {
        frame.setStroke(4, Color.GREEN);
        removeCallbacks(hide);
        postDelayed(hide, 1000);
    }

    public void onFocusFailed() {
        frame.setStroke(4, Color.RED);
        removeCallbacks(hide);
        postDelayed(hide, 1000);
    }

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };
}
