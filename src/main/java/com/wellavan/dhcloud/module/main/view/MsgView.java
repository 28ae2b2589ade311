/*
 * Draws a rounded badge by keeping one GradientDrawable as the view's background: the constructors
 * set centred white text, the fill and the corner radius, and setStrokeWidth later adds a white
 * outline to that same drawable.
 */
package com.wellavan.dhcloud.module.main.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A round red badge with white text and an optional white stroke.
 */
public class MsgView extends TextView {
    private final GradientDrawable background = new GradientDrawable();

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        background.setColor(Color.parseColor("#eb464a"));
        // A 100 px radius makes the ends fully round for any badge up to 200 px tall.
        background.setCornerRadius(100f);
        setBackground(background);
    }

    public void setStrokeWidth(int strokeWidth) {
        background.setStroke(strokeWidth, Color.WHITE);
    }
}
