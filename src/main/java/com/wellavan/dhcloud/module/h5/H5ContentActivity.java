/*
 * Opens the H5 bridge full screen. When the "navigationStyle" extra is "custom", it first makes
 * the window draw edge to edge under a transparent status bar. The "navigationBarTextStyle" extra
 * chooses dark or light status-bar icons. The window flags are set before super.onCreate builds
 * the bridge.
 */
package com.wellavan.dhcloud.module.h5;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.wellavan.dhcloud.R;

public class H5ContentActivity extends BaseH5ContentActivity {
    public LinearLayout getContentlay() {
        return (LinearLayout) findViewById(R.id.h5_content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.h5_content;
    }

    public void onCreate(Bundle savedInstanceState) {
        String navigationStyle = getIntent().getStringExtra("navigationStyle");
        String navigationBarTextStyle = getIntent().getStringExtra("navigationBarTextStyle");
        // Any other navigationStyle, or none, leaves the theme's default window as it is.
        if ("custom".equals(navigationStyle)) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // "black" adds SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which draws dark icons for light
            // content. "white" or any other value keeps only the fullscreen layout flag already
            // set, which gives light icons.
            if ("black".equals(navigationBarTextStyle)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }else if ("white".equals(navigationBarTextStyle)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        super.onCreate(savedInstanceState);
    }
}
