/*
 * Shows a static help screen for the scanner, opened from CaptureActivity's help text, whose only
 * behavior is a back button that closes it.
 */
package com.wellavan.dhcloud.module.thirdpart.zbar;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;

public class CaptureHelpActivity extends BaseActivity{

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_capture_help;
    }

    @Override
    public void initView() {
        ((ImageView) findViewById(R.id.iv_back_menu_help)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CaptureActivity does not finish when it opens this screen, so closing it returns
                // to the scanner.
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
