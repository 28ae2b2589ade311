/*
 * Shows the text from the message extra with an OK button that closes the screen and then exits
 * the app; back presses are swallowed, so OK is the only way out.
 */
package com.wellavan.dhcloud.module.main;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;

/**
 * 强制退出说明页面
 */
public class ForceExitActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_force_exit;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        TextView messageText = findViewById(R.id.tv_message);
        messageText.setText(getIntent().getStringExtra("message"));
        findViewById(R.id.tv_ok).setOnClickListener(this::exitApp);
    }

    private void exitApp(View view) {
        finish();
        // The exit is queued 100 ms after finish, on a Handler bound to the calling thread's
        // looper.
        new Handler().postDelayed(new ForceExitTask(this),100);
    }

    @Override
    public void onBackPressed() {
    }
}
