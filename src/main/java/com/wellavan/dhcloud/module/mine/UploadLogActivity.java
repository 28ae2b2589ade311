/*
 * Lets the user upload the app's log file and reports the outcome in a dialog. The back button
 * closes the screen. The upload button opens a cancel/upload confirm dialog; confirming shows a
 * progress dialog and starts a worker thread that queues a LogUploadRequest built from
 * AppUtils.getLogPath() and uploadHandler. The request answers through uploadHandler: on what 22
 * it closes the progress dialog and shows a one-button dialog saying success or failure. The
 * single dialog field is shared, holding the confirm dialog first and the result dialog after.
 */
package com.wellavan.dhcloud.module.mine;

import app.util.AppUtils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.MessageDialog;

import app.http.request.LogUploadRequest;
import app.network.HttpRequestManager;

public class UploadLogActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;//返回按钮
    private TextView uploadButton;//上传日志按钮
    /**
     * Holds whichever dialog is current; the button listeners dismiss through this field, so
     * reassigning it changes which dialog their dismiss() closes.
     */
    private MessageDialog dialog;

    @Override
    public int getLayoutId() {
        return R.layout.module_mine_uploadlog_layout;
    }

    @Override
    public void initView() {
        backButton = (ImageView) findViewById(R.id.iv_mine_uploadlog_back);
        backButton.setOnClickListener(this);
        uploadButton = (TextView) findViewById(R.id.tv_mine_uploadlog);
        uploadButton.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mine_uploadlog_back:
                finish();
                break;
            case R.id.tv_mine_uploadlog:
                showUploadDialog();
                break;

        }
    }

    /**
     * msg_dialog_btn1 dismisses the dialog and then starts the upload, while msg_dialog_btn2 only
     * dismisses it; any other view id does nothing.
     */
    private void showUploadDialog() {
        dialog = new MessageDialog(UploadLogActivity.this,
                "", getString(R.string.uploadlog_tips),
                MessageDialog.DOUBLE_BUTTON,
                new MessageDialog.ButtonClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.msg_dialog_btn2:
                                dialog.dismiss();
                                break;
                            case R.id.msg_dialog_btn1:
                                dialog.dismiss();
                                upload();
                                break;
                        }
                    }
                });
        // The two button captions are set after construction but before show(), so the dialog
        // first appears already labelled.
        dialog.setTwoCancelText(getString(R.string.cancel));
        dialog.setTwoOkText(getString(R.string.upload));
        dialog.show();
    }

    /**
     * The progress dialog opens on the calling (UI) thread and stays up until uploadHandler
     * receives what 22.
     */
    private void upload() {
        showProgressDialog("");
        // The request is built and queued off the main thread, and its result comes back through
        // uploadHandler.
        new Thread() {
            public void run() {
                Looper.prepare();
                String logPath = AppUtils.getLogPath();
                LogUploadRequest logUploadRequest = new LogUploadRequest(uploadHandler, logPath);
                HttpRequestManager.getInstance().addRequest(logUploadRequest);
            }
        }.start();
    }


    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper and handleMessage runs on the UI thread, where touching dialogs is
     * allowed.
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only what 22 is acted on; every other code falls to default and is ignored.
                case 22: // 上传日志
                    dismissProgressDialog();
                    // Replaces the confirm dialog in the shared field, so the btn3 listener below
                    // dismisses this result dialog.
                    dialog =  new MessageDialog(UploadLogActivity.this,
                            "",
                            getString(R.string.uploadlog_personinfo),
                            MessageDialog.SINGLE_BUTTON,
                            new MessageDialog.ButtonClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.msg_dialog_btn3:
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            });
                    // msg.obj must be a String or null; any other type throws ClassCastException
                    // here.
                    String result = (String) msg.obj;
                    // Calling equals on the literal also covers a null result, so null or any text
                    // other than "1", for example "0", shows the failure message.
                    if("1".equals(result)){
                        dialog.setMessage(getString(R.string.uploadlog_success));
                    }else {
                        dialog.setMessage(getString(R.string.uploadlog_fail));
                    }
                    dialog.show();
                    break;
                default:
                    break;
            }
        }
    };

}
