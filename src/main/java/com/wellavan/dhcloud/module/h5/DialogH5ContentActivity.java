/*
 * Shows the H5 bridge as a bottom-sheet-style dialog over a translucent dark backdrop. Its content
 * height comes from the "height" extra, and a close button shows only when "showClose" is "true".
 * Back is swallowed, so the close button or a call to finish is the only way out, and each exit
 * plays the alpha animations.
 */
package com.wellavan.dhcloud.module.h5;

import app.util.AppUtils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.wellavan.dhcloud.R;

public class DialogH5ContentActivity extends BaseH5ContentActivity {
    public LinearLayout getContentlay() {
        return (LinearLayout) findViewById(R.id.h5_content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.h5_content_dialog;
    }

    public void onCreate(Bundle savedInstanceState) {
        // The window background is set before super.onCreate builds the views. Dimming is set to 0
        // because the semi-transparent background already darkens what lies behind.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4d000000")));
        getWindow().setDimAmount(0f);
        super.onCreate(savedInstanceState);
        View view = findViewById(R.id.btn_close);
        view.setOnClickListener(v -> onCloseClick(v));
        String showClose = getIntent().getStringExtra("showClose");
        // Only the exact string "true" shows the button. A missing extra or any other text hides
        // it.
        if("true".equals(showClose)) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        String heightArg = getIntent().getStringExtra("height");
        int height = AppUtils.parseToInt(heightArg, 0);
        // A missing, unparseable or non-positive height falls back to half the screen height. A
        // positive value is treated as dp and converted to pixels.
        if(height <= 0) height = AppUtils.getScreenHeight_() / 2;
        else height = AppUtils.dip2px(this, height);
        LinearLayout linear = getContentlay();

        // Changes the existing layout params of the h5_content container in place.
        linear.getLayoutParams().height = height;
    }

    private void onCloseClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void finish() {
        super.finish();
        // The exit transition is applied right after finish so that the dialog fades out.
        overridePendingTransition(R.anim.dialog_h5_content_in_alpha, R.anim.dialog_h5_content_out_alpha);
    }
}
