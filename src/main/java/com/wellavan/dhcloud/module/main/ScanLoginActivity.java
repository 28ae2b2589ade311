/*
 * Confirms a QR-code login. The code arrives in the qrcode extra, and the confirm button sends it
 * in a QrScanLoginRequest through HttpRequestManager. The ScanLoginHandler given to that request
 * receives the result as message 11, toasts success or failure and closes the screen. Back and
 * cancel close it without sending anything. The handler must exist before confirm is tapped,
 * because the request is built with it.
 */
package com.wellavan.dhcloud.module.main;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.network.HttpRequestManager;
import app.request.QrScanLoginRequest;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpScanLoginResponse;

import java.lang.ref.WeakReference;

/**
 * Scan Code Login
 */
public class ScanLoginActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private Button confirmButton;
    private Button cancelButton;
    private TextView messageText;
    private ScanLoginHandler scanLoginHandler;

    private String qrCode;

    @Override
    public void initData() {
        scanLoginHandler = new ScanLoginHandler(this);
        // qrCode stays null if the extra is missing; it is passed to the request unchecked.
        qrCode = getIntent().getStringExtra("qrcode");
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        messageText = findViewById(R.id.tv_scan_msg);
        String messageStr = getString(R.string.scan_login_msg);
        messageText.setText(messageStr);
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_login;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_confirm:
                // Each tap builds and queues a new request; the button stays enabled, so repeated
                // taps send repeated requests.
                QrScanLoginRequest req=new QrScanLoginRequest(scanLoginHandler,qrCode);
                HttpRequestManager.getInstance().addRequest(req);
                break;
        }
    }

    /**
     * Static, and holding the activity only through a WeakReference, so a reply arriving after the
     * screen is gone neither keeps the activity alive nor touches it.
     */
    private static class ScanLoginHandler extends Handler {
        private WeakReference activityRef;

        private ScanLoginHandler(ScanLoginActivity activity) {
            activityRef = new WeakReference(activity);
        }

        /**
         * Overrides dispatchMessage itself, so every message sent to this handler is processed
         * here directly.
         */
        @Override
        public void dispatchMessage(Message msg) {
            ScanLoginActivity activity = (ScanLoginActivity)activityRef.get();
            if(null == activity){
                return;
            }
            switch (msg.what){
                // scan login result
                case 11:
                    // A null obj falls to the failure branch; an obj of any other type would throw
                    // ClassCastException here.
                    HttpScanLoginResponse resp = (HttpScanLoginResponse)msg.obj;
                    if(resp != null && resp.isSuccess()){
                        Toast.makeText(activity,
                                activity.getString(R.string.scan_success),
                                Toast.LENGTH_SHORT).show();
                        // Both outcomes close the screen; they differ only in the toast text.
                        activity.finish();
                    }else{
                        String msgText = activity.getString(R.string.scan_error);
                        Toast.makeText(activity,msgText,Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
