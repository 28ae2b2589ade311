/*
 * Fills a ViewFlipper with one single-line TextView per notice and lets the flipper cycle through
 * them every 3 s with a 500 ms upward slide. startWithParams calls clear first, so each call stops
 * flipping and replaces the previous lines. It starts flipping again only when there are at least
 * two lines. Taps go through the listener field, which is read at click time, so the listener may
 * be set before or after the lines are built.
 */
package com.wellavan.dhcloud.module.thirdpart.marqueeview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.wellavan.dhcloud.module.main.bean.NoticeItem;

import java.util.List;

/**
 * Shows notices one line at a time, flipping upwards every few seconds. Each line's tag is its
 * Notice, and a tap reports the line's position and view.
 */
public class MarqueeView extends ViewFlipper {

    public interface OnItemClickListener {
        void onItemClick(int position, View textView);
    }

    private OnItemClickListener onItemClickListener;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        // The offsets are fractions of the view's own height. The incoming line slides from 1 (one
        // height below) to 0, and the outgoing one from 0 to -1, so text moves upward.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void startWithParams(List<NoticeItem.Notice> notices) {
        clear();
        for (int i = 0; i < notices.size(); i++) {
            // The index is copied into a final local so that each click listener reports its own
            // position.
            final int position = i;
            TextView textView = new TextView(getContext());
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setTextSize(13);
            textView.setText(notices.get(i).getTitle());
            textView.setTag(notices.get(i));
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, v);
                    }
                }
            });
            addView(textView);
        }
        // A single line stays still, and an empty list leaves the view empty and not flipping.
        if (notices.size() > 1) {
            startFlipping();
        }
    }

    public void clear() {
        stopFlipping();
        removeAllViews();
    }
}
