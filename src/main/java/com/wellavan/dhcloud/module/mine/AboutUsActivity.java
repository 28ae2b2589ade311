/*
 * Shows the About screen: the app version, whether a newer version is on offer, protocol links, a
 * hotline popup and a mail chooser. Tapping the check-update row compares the offered version with
 * the installed one and, after the user confirms, starts `downloadRunnable` on a new thread. That
 * thread streams the package into the external cache, posts percent progress to `ProgressHandler`,
 * and always ends in `installApk`. `installApk` installs only a file whose length matches and
 * whose package name and signatures match this app; otherwise it deletes the file and signals
 * failure.
 */
package com.wellavan.dhcloud.module.mine;

import app.network.HttpClient;

import app.util.AppUtils;
import app.util.DebugLog;
import app.util.PermissionUtils;
import app.util.ProtocolNavigator;

import android.content.Context;
import android.net.Uri;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.Response;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    /** 版本号 **/
    private TextView versionText;
    /** 检测版本更新按钮 **/
    private RelativeLayout checkUpdateRow;
    /** 是否有新版本的提示框 **/
    private MessageDialog upgradeDialog;
    /** 更新提示文字 **/
    private TextView upgradeStatusText;
    /** 更新额外显示 **/
    private TextView upgradeHintView;
    /** 最后一次检测更新时间，防止用户多次点击检测更新 **/
    private long lastCheckTime;
    /** 进度监听实例 **/
    private ProgressHandler progressHandler;
    /**
     * Carries download progress and failure messages from the worker thread to the activity. It
     * holds the activity only weakly, so a pending message does not keep a closed screen alive.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference activityRef;

        private ProgressHandler(AboutUsActivity instance) {
            activityRef = new WeakReference(instance);
        }

        /**
         * If the activity has been collected, the message is dropped. A `DOWNLOADING` message puts
         * its `arg1` percent into the progress dialog. A `DOWNLOAD_FAILED` message closes the
         * dialog and shows a network-error toast.
         */
        @Override
        public void dispatchMessage(Message msg) {
            AboutUsActivity instance = (AboutUsActivity) activityRef.get();
            if (instance == null) {
                return;
            }

            switch (msg.what) {
                case DOWNLOADING:
                    instance.refreshProgressDialog(instance.getString(R.string.dh365_hs_msg_downloading) + msg.arg1 + "%");
                    break;
                case DOWNLOAD_FAILED:
                    instance.dismissProgressDialog();
                    Toast.makeText(instance, instance.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    // 显示联系我们
    private PopupWindow popupWindow = null;


    /** 协议与联系方式行 **/
    private RelativeLayout useProtocolRow;
    private RelativeLayout privacyProtocolRow;
    private RelativeLayout hotlineRow;
    private RelativeLayout emailRow;

    /** 版本号点击次数 **/
    private int versionTapCount = 0;

    @Override
    public void initData() {
        // The handler must exist before any download starts, because both the download thread and
        // `installApk` post to it.
        progressHandler = new ProgressHandler(this);
    }

    /**
     * 控件
     */
    @Override
    public void initView() {

        findViewById(R.id.iv_about_back).setOnClickListener(this);
        findViewById(R.id.btn_about_logo).setOnClickListener(this);

        // 版本号
        versionText = (TextView) findViewById(R.id.tv_about_version);
        // Shows the label, three spaces, "V" and the version name, for example "... V2.1.0".
        versionText.setText(this.getString(R.string.dh365_hs_me_appversion) + "   V" + AppUtils.getSoftwareVersionName());

        // 检查更新
        checkUpdateRow = (RelativeLayout) findViewById(R.id.row_about_checkupgrade);
        checkUpdateRow.setOnClickListener(this);

        // 更新状态
        upgradeStatusText = (TextView) findViewById(R.id.tv_about_upgrade);
        upgradeHintView = (TextView) findViewById(R.id.img_about_upgrade_mark);

        // 用户协议
        useProtocolRow = (RelativeLayout) findViewById(R.id.row_about_use_protocol);
        useProtocolRow.setOnClickListener(this);

        // 隐私协议
        privacyProtocolRow = (RelativeLayout) findViewById(R.id.row_about_privacy_protocol);
        privacyProtocolRow.setOnClickListener(this);

        // 客服热线
        hotlineRow = (RelativeLayout) findViewById(R.id.row_about_hotline);
        hotlineRow.setOnClickListener(this);

        // 投诉建议邮箱
        emailRow = (RelativeLayout) findViewById(R.id.row_about_email);
        emailRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Routes each tappable view by id. Unknown ids fall through to `default` and do nothing.
        switch (view.getId()) {
            case R.id.row_about_checkupgrade:

                // 检测更新
                checkForUpgrade();

                break;
            case R.id.btn_about_logo:

                // 点击10次，弹出版本号
                versionTapCount++;
                // Every tenth logo tap shows the numeric version code and resets the counter, so
                // 20 taps show it twice.
                if (versionTapCount == 10) {
                    Toast.makeText(this, String.valueOf(AppUtils.getSoftwareVersionCode()), Toast.LENGTH_SHORT).show();
                    versionTapCount = 0;
                }

                break;
            case R.id.row_about_use_protocol:

                // 用户注册协议
                ProtocolNavigator.goUseProtocol(this);
                break;

            case R.id.row_about_privacy_protocol:
                // 隐私声明
                ProtocolNavigator.goPrivacyProtocol(this);
                break;

            case R.id.row_about_hotline:
                // 拨打热线
                showContactPopup(this.getString(R.string.dh365_hs_me_service_phone_num));
                break;

            // Opens a chooser of apps that handle a `mailto:` address built from the configured
            // email string.
            case R.id.row_about_email:
                // 打开邮箱
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + getString(R.string.dh365_hs_me_email))), getString(R.string.about_send_email)));
                break;
            case R.id.iv_about_back:

                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 布局
     */
    @Override
    public int getLayoutId() {
        return R.layout.dh365_about_us;
    }

    /**
     * 检测更新
     */
    private void checkForUpgrade() {
        // 防止用户多次点击
        if ((System.currentTimeMillis() - lastCheckTime) < 2000) {
            // Taps within 2000 ms of the previous tap are ignored and also move the window
            // forward. For taps at 0, 1500 and 3000 ms, only the first runs, since the third is
            // just 1500 ms after the second.
            lastCheckTime = System.currentTimeMillis();
            return;
        }
        lastCheckTime = System.currentTimeMillis();

        String updateVersion = AppUtils.getHintVersion();
        String currentVersion = AppUtils.getSoftwareVersionName();
        // An upgrade is offered only when a hint version exists and `compareVersion` ranks it
        // above the installed name. An empty hint or an equal or older one gives the "no need to
        // upgrade" toast.
        if (!TextUtils.isEmpty(updateVersion) && AppUtils.compareVersion(updateVersion, currentVersion) > 0) {
            String title = String.format(getString(R.string.dh365_hs_msg_upgrade_notice), updateVersion);

            // The dialog body is the upgrade message plus a trailing newline. Button 1 confirms
            // the upgrade and button 2 cancels.
            upgradeDialog = new MessageDialog(this, title, AppUtils.getUpgradeMessage() + "\n", MessageDialog.DOUBLE_BUTTON, new MessageDialog.ButtonClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.msg_dialog_btn1:
                            // 进行升级
                            upgradeDialog.dismiss();

                            // The download thread is started before the progress dialog is shown.
                            // Progress messages reach the dialog only through the handler, after
                            // this click returns.
                            startDownload();

                            showProgressDialog(getString(R.string.dh365_hs_msg_downloading));
                            break;
                        case R.id.msg_dialog_btn2:
                            upgradeDialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });

            // Sets the cancel button colour, turns on the header image, then sets the confirm
            // button colour and the labels for both buttons.
            upgradeDialog.setButtonContentColor(Color.parseColor("#666666"), R.id.msg_dialog_btn2);
            upgradeDialog.showHeadImage(true);

            upgradeDialog.setButtonContentColor(Color.parseColor("#EB464A"), R.id.msg_dialog_btn1);
            upgradeDialog.setTwoOkText(getString(R.string.dh365_hs_msg_action_upgrade));
            upgradeDialog.setTwoCancelText(getString(R.string.dh365_hs_msg_action_cancel));

            upgradeDialog.show();
        } else {
            Toast.makeText(this, getString(R.string.dh365_hs_msg_no_need_upgrade), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after `initView` has bound `upgradeStatusText` and `upgradeHintView`, since
        // `refreshUpgradeHint` writes to both.
        refreshUpgradeHint();
    }

    /**
     * 下载的进度
     */
    private static final int DOWNLOADING = 0x1001;
    /**
     * 下载失败
     */
    private static final int DOWNLOAD_FAILED = 0x1002;
    /**
     * 下载线程
     */
    Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {

            InputStream is = null;
            FileOutputStream fos = null;
            Response response = null;

            // Copies in 4096-byte chunks. `total` stays 0 unless a 200 response arrives, and
            // `installApk` relies on that value.
            byte[] buf = new byte[4096];
            int len = 0;

            int total = 0;

            // The saved file name is the hint version followed by the last URL segment. For
            // example, "2.1.0" and ".../app.apk" give "2.1.0app.apk", so packages for different
            // versions do not collide.
            String updateUrl = AppUtils.getHintUrl();

            // 文件名带上版本号
            String packageName = AppUtils.getHintVersion() + updateUrl.substring(updateUrl.lastIndexOf("/") + 1);

        // 保存到外部缓存目录
        String localPath = BaseApplication.getAppContext().getExternalCacheDir().getPath() + "/download/";
        // The package lives under `download` in the app's external cache directory.
        String downloadPath = localPath + "/" + packageName;

        // 文件夹
        File root = new File(localPath);
        // Creates the folder and any missing parents. The return value is not checked, and a
        // failed write later ends in the catch block.
        if (!root.exists()) {
            root.mkdirs();
        }

        try {
            response = HttpClient.okHttpGetResponse(updateUrl);
            if (response.code() == 200) {
                // `contentLength` is -1 when the server sends no length. That value survives the
                // cast and is replaced after the copy.
                total = (int) response.body().contentLength();
                File file = new File(downloadPath);
                // A file already of the expected length is kept. Because the `return` is inside
                // `try`, `finally` still runs and passes that file to `installApk`. Any other file
                // of that name is deleted first.
                if (!(file.exists() && file.length() == total)) {
                    file.delete();
                } else {
                    // 已经存在了，不需要重复下载，在finally中安装
                    return;
                }

                is = response.body().byteStream();
                // Opens with append set to false, so each run writes the file from the start.
                fos = new FileOutputStream(new File(downloadPath), false);

                // 写入文件
                int i = 0;
                // Each chunk posts one progress message, so the handler sees many updates per
                // second on a fast link.
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    i += len;

                    // 当前进度
                    Message msg = progressHandler.obtainMessage();
                    msg.what = DOWNLOADING;
                    // Widened to long before multiplying so large files do not overflow int:
                    // 30,000,000 bytes × 100 is beyond Integer.MAX_VALUE. For example, 2,048 of
                    // 8,192 bytes gives 25. An unknown length (-1) shows 0.
                    msg.arg1 = total > 0 ? (int) ((long) i * 100 / total) : 0;
                    progressHandler.sendMessage(msg);
                }
                // a package sent without its length is whole once the stream ends
                if (total < 0) {
                    total = i;
                }

                // Closing here and again in `finally` is harmless, because closing an already
                // closed stream has no effect.
                fos.close();
                is.close();
            } else {
                // With a non-200 status, `total` stays 0. `installApk` then fails for a missing
                // file and deletes any non-empty file at the path.
                DebugLog.debugErrorMsg("upgrade download fail");
            }
        } catch (Exception e) {
            // After any exception a partial file may remain. Its length will not equal `total`, so
            // `installApk` deletes it and signals failure.
            e.printStackTrace();
        } finally {

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Releases the response, then hands off to `installApk`. That call runs on every path
            // out of `try`, including the early return and exceptions.
            if (response != null) {
                response.close();
            }

            // 安装
            installApk(total, downloadPath);
        }
    }
};

    /**
     * 安装Apk
     * @param total  软件的总长度
     * @param downloadPath   安装包的全路径
     */
    private void installApk(final int total, final String downloadPath) {

        // 检查是否下载完整
        File file = new File(downloadPath);
        // No file at the path means nothing was written, so failure is signalled.
        if (!file.exists()) {
            progressHandler.sendEmptyMessage(DOWNLOAD_FAILED);
            return;
        }

        // 安装（长度一致，且包名与签名与当前应用相同）
        if (file.length() == total && isSignedLikeThisApp(downloadPath)) {
            // Installs only when the file length equals `total` and the package name and
            // signatures match this app. The installer is given the full file path.
            AppUtils.installPackage(AboutUsActivity.this, downloadPath);

            // 消除进度条
            dismissProgressDialog();
        } else {
            // 删除安装包
            file.delete();
            // A mismatched file is removed, so the next attempt downloads it again instead of
            // skipping it.
            progressHandler.sendEmptyMessage(DOWNLOAD_FAILED);
        }
    }

    /**
     * 安装包的包名与签名是否与当前应用一致
     * @param apkPath 安装包的全路径
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            // Reads the package name and signing certificates straight from the file without
            // installing it. A null result means the file could not be parsed.
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)
                    || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
                return false;
            }
            // Reads the signatures of the installed copy of this app for comparison.
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            // Compares the signatures as sets, so order and duplicates are ignored, but every
            // certificate must appear on both sides.
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            // Any lookup error counts as a mismatch, and the caller then deletes the package.
            return false;
        }
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // With no download URL, no thread is started.
        if (TextUtils.isEmpty(AppUtils.getHintUrl())) {
            return;
        }
        // Each confirmed upgrade starts a new thread running the same `Runnable`.
        new Thread(downloadRunnable).start();
    }

    /**
     * 检查软件是否有新版本
     */
    private void refreshUpgradeHint() {
        String updateVersion = AppUtils.getHintVersion();
        String currentVersion = AppUtils.getSoftwareVersionName();
        // When a newer version is offered, shows "has upgrade", "latest version", the version and
        // "!" and reveals the hint mark. Otherwise it shows the current version name and hides the
        // mark.
        if (!TextUtils.isEmpty(updateVersion) && AppUtils.compareVersion(updateVersion, currentVersion) > 0) {
            currentVersion = getString(R.string.dh365_hs_msg_has_upgrade) + getString(R.string.dh365_hs_msg_latest_version) + updateVersion + "!";
            upgradeStatusText.setText(currentVersion + "");
            upgradeHintView.setVisibility(View.VISIBLE);
        } else {
            upgradeStatusText.setText(currentVersion);
            upgradeHintView.setVisibility(View.GONE);
        }
    }


    private void showContactPopup(final String phoneNumber) {
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.dh365_popup_window_service_contact_us, null);
        // Each call builds a new full-screen, focusable popup and replaces the stored reference
        // that the button handlers dismiss.
        popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        popupWindow.setSoftInputMode(mode);
        // Anchors the popup to `ll_main`, centred horizontally at the bottom.
        popupWindow.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        Button call_button = (Button) popupView.findViewById(R.id.server_view_button1);
        // Each button is wired only if the inflated layout contains it.
        if (call_button != null) {

            call_button.setText(getString(R.string.dh365_hs_ale_phone) + ": " + phoneNumber);
            call_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    //拨打电话权限判断
                    PermissionUtils.judgeCallPermission(AboutUsActivity.this, phoneNumber);

                    // The popup closes right after the call-permission check is handed the number.
                    popupWindow.dismiss();
                }
            });
        }

        Button cancel_button = (Button) popupView.findViewById(R.id.serverViewCancelBtn);
        if (cancel_button != null) {

            cancel_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }
    }
}
