/*
 * Short-lived activity that routes an opened push notification to its detail screen and then
 * closes. It prefers a "msgId" intent extra; without one it reads the "i" query parameter of the
 * launch URI, and with neither it just finishes.
 */
package com.wellavan.dhcloud.module.push;

import android.net.Uri;
import android.text.TextUtils;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;

import ralrenor.util.Logger;
import push.PushDetailHelper;

public class OpenNewsActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_cmd;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // Any exception from reading the intent or jumping is caught and dropped, so the finish()
        // after the block still runs.
        try {
            String msgId = getIntent().getStringExtra("msgId");
            if (!TextUtils.isEmpty(msgId)) {
                PushDetailHelper.jumptoPushDetail(OpenNewsActivity.this, msgId);
            } else {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    Logger.i("pushnews==url: " + uri.toString());
                    String id = uri.getQueryParameter("i");
                    if (!TextUtils.isEmpty(id)) {
                        PushDetailHelper.jumptoPushDetail(OpenNewsActivity.this, id);
                    }
                }
            }
        } catch (Exception e) {

        }
        // Runs on every path that reaches it, including after a caught exception, so this screen
        // is never left open.
        finish();
    }
}
