package com.wellavan.dhcloud.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.wellavan.dhcloud.R;

/**
 * Shown in place of a page when the network is down; a tap retries (the owner sets the listener).
 */
public class NoNetView extends TextView {

    public NoNetView(Context context) {
        this(context, null);
    }

    public NoNetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText(R.string.no_net_retry);
    }
}
