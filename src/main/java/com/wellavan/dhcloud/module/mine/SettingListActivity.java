/*
 * The settings menu. It opens screens for language, password reset, account reset, log upload and
 * time zone, and offers a cache wipe. Password and account reset load web pages whose URL joins
 * the server address, a fixed route, the user's mobile number and `isFromApp=1`. The wipe asks
 * first, then deletes web databases, web cache folders, cookies, web storage and two app cache
 * paths, and finally shows a dialog whose only button exits the app.
 */
package com.wellavan.dhcloud.module.mine;

import app.core.AppManager;
import app.core.CachePaths;

import app.util.AppUtils;
import app.util.FileUtils;
import app.util.ProtocolNavigator;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebStorage;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.MessageDialog;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import java.io.File;

public class SettingListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;

    /** 语言设置行 **/
    private LinearLayout languageRow;

    /** 重设密码行 **/
    private LinearLayout resetPasswordRow;

    /** 重设账号行 **/
    private LinearLayout resetAccountRow;

    /** 上传日志 **/
    private LinearLayout uploadLogRow;

    /** 清除缓存 **/
    private LinearLayout clearCacheRow;
    /** 清除缓存询问框 **/
    private MessageDialog clearCacheDialog;
    /** 数据清除成功，退出程序提示框 **/
    private MessageDialog exitDialog;

    /** 时区设置 **/
    private LinearLayout timezoneRow;

    @Override
    public void initData() {

    }

    /**
     * 控件
     **/
    @Override
    public void initView() {
        backButton = (ImageView) findViewById(R.id.iv_toolbar_back);
        // Each row is wired to this activity's `onClick`.
        backButton.setOnClickListener(this);

        languageRow = (LinearLayout) findViewById(R.id.row_setting_list_language);
        languageRow.setOnClickListener(this);

        resetPasswordRow = (LinearLayout) findViewById(R.id.row_setting_list_reset_password);
        resetPasswordRow.setOnClickListener(this);

        resetAccountRow = (LinearLayout) findViewById(R.id.row_setting_list_reset_account);
        resetAccountRow.setOnClickListener(this);

        uploadLogRow = (LinearLayout) findViewById(R.id.row_setting_list_upload_log);
        uploadLogRow.setOnClickListener(this);

        clearCacheRow = (LinearLayout) findViewById(R.id.row_setting_list_clear_cache);
        clearCacheRow.setOnClickListener(this);

        timezoneRow = (LinearLayout) findViewById(R.id.row_setting_list_timezone_setting);
        timezoneRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each navigation branch starts its screen with the same slide-in animation pair. The
        // clear-cache row only opens a confirmation dialog.
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.row_setting_list_language:
                // 选择语言页面
                intent = new Intent(SettingListActivity.this, LanguageSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_normal);

                break;
            case R.id.row_setting_list_reset_password:
                // 重设密码
                intent = new Intent(SettingListActivity.this, H5ContentActivity.class);
                intent.putExtra("url", AppUtils.getServerUrl()+"/h5fw/#/_react_/loginReset/" + AppUtils.getMobile() + "?isFromApp=1");
                startActivity(intent);
                overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_normal);
                break;

            case R.id.row_setting_list_reset_account:
                // 重设账号
                intent = new Intent(SettingListActivity.this, H5ContentActivity.class);
                // Builds the same URL shape as password reset, but with the `resetAccount` route.
                intent.putExtra("url", AppUtils.getServerUrl()+"/h5fw/#/_react_/resetAccount/" + AppUtils.getMobile() + "?isFromApp=1");
                startActivity(intent);
                overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_normal);
                break;

            case R.id.row_setting_list_upload_log:
                // 上传日志
                intent = new Intent(SettingListActivity.this, UploadLogActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_normal);
                break;

            case R.id.row_setting_list_clear_cache:
                // 清除缓存
                showClearCacheDialog();
                break;

            case R.id.row_setting_list_timezone_setting:
                // 时区设置
                ProtocolNavigator.toSetTimezone(SettingListActivity.this);
                break;

                default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dh365_setting_list;
    }

    /**
     * 询问是否清除数据
     */
    private void showClearCacheDialog() {
        // The confirmation dialog has no title. Button 1 clears the data and then dismisses, and
        // button 2 only dismisses.
        clearCacheDialog = new MessageDialog(SettingListActivity.this, "", getString(R.string.dh365_hs_me_clear_cache), MessageDialog.DOUBLE_BUTTON, new MessageDialog.ButtonClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.msg_dialog_btn1:
                        clearAppData();
                        clearCacheDialog.dismiss();
                        break;
                    case R.id.msg_dialog_btn2:
                        clearCacheDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

        clearCacheDialog.setTwoOkText(getString(R.string.dh365_hs_fw_clear));
        clearCacheDialog.setTwoCancelText(getString(R.string.dh365_hs_fw_cancel));
        clearCacheDialog.show();
    }

    /**
     * 清除数据
     */
    private void clearAppData() {
        try {
            // Removes the two named web databases from the app's database storage. An exception is
            // only printed, and the folder cleanup below still runs.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Points at the web cache under internal files and the web view cache under the cache
        // directory. Their paths are printed to stdout.
        File appCacheDir = new File(getFilesDir().getAbsolutePath() + "/webcache");
        System.out.println("appCacheDir path=" + appCacheDir.getAbsolutePath());

        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");

        System.out.println("webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

        // Returns the app's private `webview` directory and creates it if missing, so the `exists`
        // check below normally holds and the folder is deleted.
        File webviewDatabaseDir = getDir("webview", Context.MODE_PRIVATE);
        System.out.println("app_webviewDir path=" + webviewDatabaseDir.getAbsolutePath());
        //删除webview 缓存目录
        if (webviewCacheDir.exists()) {
            // Each folder is deleted only if present, so a missing folder is skipped without
            // error.
            FileUtils.deleteFolder(webviewCacheDir);
        }
        //删除webcache 缓存目录
        if (appCacheDir.exists()) {
            FileUtils.deleteFolder(appCacheDir);
        }
        //删除webview数据库
        if (webviewDatabaseDir.exists()) {
            FileUtils.deleteFolder(webviewDatabaseDir);
        }

        /**
         * 回调为空，移除所有cookie信息
         */
        CookieManager.getInstance().removeAllCookies(null);

        // Also removes the app's own auto-cache and temp folders, and then all web storage data.
        File autoCachePath = new File(CachePaths.autoCachePath);
        if (autoCachePath.exists()) {
            FileUtils.deleteFolder(autoCachePath);
        }

        File tempPath = new File(CachePaths.tempPath);
        if (tempPath.exists()) {
            FileUtils.deleteFolder(tempPath);
        }

        WebStorage.getInstance().deleteAllData();

        // Once everything is cleared, a single-button dialog appears. Its button,
        // `msg_dialog_btn3`, dismisses it and exits the app through `AppManager`, so the app
        // restarts without the removed data.
        exitDialog = new MessageDialog(SettingListActivity.this, "", getString(R.string.dh365_hs_msg_exit_cache), MessageDialog.SINGLE_BUTTON, new  MessageDialog.ButtonClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.msg_dialog_btn3:
                        exitDialog.dismiss();
                        AppManager.getAppManager().appExit(SettingListActivity.this, false);
                        break;
                    default:
                        break;
                }
            }

        });
        exitDialog.show();
    }

}
