package com.wellavan.dhcloud.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Buy-and-get-free promotion banner: the same cards as the full-discount one (MjBanner).
 */
public class MzBanner extends MjBanner {

    public MzBanner(Context context) {
        super(context);
    }

    public MzBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
