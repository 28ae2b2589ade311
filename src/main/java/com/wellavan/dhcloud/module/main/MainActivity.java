/*
 * Runs the app's main screen: it builds one page per bottom-menu entry of the supplier passed in
 * the launch intent, shows one page at a time, and passes network replies and user actions on to
 * those pages. Each request started here is given messageHandler, whose dispatchMessage switches
 * on msg.what and calls back into the activity only while its weak reference still reaches it.
 * onCreate registers for EventBus events and the token broadcast, builds the tabs and queues a
 * version check. onResume retries push registration, checks the session and asks for unread
 * messages. The upgrade path compares versions, downloads the package on a worker thread with
 * progress messages, and installs it only when its length and signing certificates match.
 */
package com.wellavan.dhcloud.module.main;

import app.network.BaseResponse;
import app.network.HttpClient;
import app.network.HttpRequestManager;
import app.network.JsonRequestManager;

import app.util.AppUtils;
import app.util.DebugLog;
import app.util.PrintHelper;
import app.util.ProtocolNavigator;
import app.util.UiHandler;
import app.util.VirtAppChecker;

import app.core.CachePaths;

import storage.AppContextHolder;
import app.model.ValueHolder;

import login.request.SelectSupplierRequest;
import login.request.SessionCheckRequest;
import login.request.VersionCheckRequest;

import app.request.AvailableProductRequest;
import app.request.MenuIdRequest;
import app.request.UnreadMessageRequest;
import app.request.WaitSignTotalRequest;

import app.http.request.CertificationStatusRequest;
import app.http.request.GiftCardListRequest;
import app.http.request.MyScoreRequest;
import app.http.request.PersonCertiStatusRequest;
import app.http.request.SignInRequest;
import app.http.request.SignStatusRequest;

import app.push.request.RegisterRequest;

import app.bridge.result.MobileEvent;
import app.bridge.result.QrCodeValue;
import app.bridge.result.SupplierHolder;

import ralrenor.util.Logger;
import ralrenor.util.RomDetector;

import pushsdk.PushCallback;
import pushsdk.PushMessage;
import app.push.PushRegistry;
import pushsdk.PushStatus;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.common.view.MessageDialog;
import com.wellavan.dhcloud.module.h5.DialogH5ContentActivity;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.LoginActivity;
import com.wellavan.dhcloud.module.login.SelectSupplierActivity;
import com.wellavan.dhcloud.module.login.bean.BottomMenuInfo;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpGetPopUpInfoResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;
import com.wellavan.dhcloud.module.main.bean.AssetItem;
import com.wellavan.dhcloud.module.main.bean.BannerItem;
import com.wellavan.dhcloud.module.main.bean.HotProductItem;
import com.wellavan.dhcloud.module.main.bean.MjPromotionItem;
import com.wellavan.dhcloud.module.main.bean.MzPromotionItem;
import com.wellavan.dhcloud.module.main.bean.NoticeItem;
import com.wellavan.dhcloud.module.main.bean.OnTabSelectListener;
import com.wellavan.dhcloud.module.main.bean.TabEntity;
import com.wellavan.dhcloud.module.main.bean.TjPromotionItem;
import com.wellavan.dhcloud.module.main.bean.ZhPromotionItem;
import com.wellavan.dhcloud.module.main.fragment.CartFragment;
import com.wellavan.dhcloud.module.main.fragment.GoodsFragment;
import com.wellavan.dhcloud.module.main.fragment.H5BridgeFragment;
import com.wellavan.dhcloud.module.main.fragment.MainPageFragment;
import com.wellavan.dhcloud.module.main.fragment.MineFragment;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetBannerResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetRelStrategyResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpSaveUserFieldResponse;
import com.wellavan.dhcloud.module.main.view.CommonTabLayout;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCertificationResponse;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCountDmsOrderResponse;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCountOrderResponse;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpMyscoreInfo;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpPersonCertiResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.Response;

/**
 * Main screen holding the bottom tabs built from the selected supplier's menu. Network replies for
 * this screen arrive through messageHandler.
 */
public class MainActivity extends BaseActivity {
    /**
     * Bottom tab bar. Its tab data is tabEntities, so tab position i in the bar is the page at
     * position i of tabFragments.
     */
    CommonTabLayout tabLayout;
    /**
     * The four fixed pages are assigned only by setupTabs, and only when the supplier's menu holds
     * the matching fixed menu ID ("-1" to "-4"), so each may stay null; the methods below test
     * them for null before use.
     */
    private MainPageFragment mainPageFragment;
    private GoodsFragment sortFragment;
    private CartFragment shoppingCartFragment;
    private MineFragment mineFragment;
    /**
     * Starts as the "supplier_info" intent extra and is replaced by applySelectedSupplier; while
     * it is null, setupTabs builds nothing.
     */
    private SelectedSupplier selectedSupplier;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * after launch always toasts.
     */
    private long lastBackPressTime;
    /**
     * Created in initData and handed to every request this screen starts, so each reply is routed
     * through MessageHandler.dispatchMessage.
     */
    public MessageHandler messageHandler;
    private MessageDialog upgradeDialog;
    private MessageDialog logoutDialog;
    private MessageDialog cameraPermissionDialog;
    /**
     * The "messageId" intent extra; when it is not empty, onCreate opens that message's detail
     * page.
     */
    private String messageId;
    RelativeLayout couponLayout;
    RelativeLayout popAdvertLayout;
    ImageView popAdvertImage;
    /**
     * Sent with each SignInRequest and replaced by a new random value when a non-null sign-in
     * reply (what 39) arrives, so repeated taps before the reply carry the same ID.
     */
    private String requestUuid = UUID.randomUUID().toString();
    /**
     * A scanned code containing this marker is treated as a login token; the text after the marker
     * is the token.
     */
    private String qrLoginPrefix = "QRCODE_LOGIN:";


    /**
     * tabEntities and tabFragments are filled in step by setupTabs, one entry each per tab that
     * gets a page. A menu entry with an unknown ID and an empty url gets no page and appears in
     * neither list.
     */
    private ArrayList tabEntities = new ArrayList<>();
    private ArrayList<Fragment> tabFragments = new ArrayList<>();
    /**
     * Holds "menuId:name" pairs joined by commas for every menu entry, e.g. "-1:Home,-4:Mine".
     * applySelectedSupplier builds the same string for a new supplier and rebuilds the tabs when
     * the two differ.
     */
    private StringBuffer tabKeysBuffer = new StringBuffer();

    /**
     * Index of the shown tab. setupTabs sets it to the home entry's position, and tab selection
     * and backToHome update it.
     */
    private int currentTabIndex = 0;
    /**
     * Set to true only when a non-forced upgrade starts on its own over Wi-Fi. While true, the
     * download posts no progress messages and a failure shows no toast.
     */
    private boolean downloadOnWifi = false;
    /**
     * The "cachelogin" intent extra. While true, onResume skips requestSession and always sends a
     * session check; a valid token reply (what 3) sets it back to false.
     */
    private boolean cacheLogin = false;

    /**
     * Push callbacks passed to PushRegistry.register in onResume. Apart from onRegister they only
     * write to the log.
     */
    PushCallback pushCallback = new PushCallback() {
        @Override
        public void onMessage(Context context, PushMessage pushMessage) {
            Logger.i("onMessage: " + pushMessage.toString());
        }

        @Override
        public void onMessageClicked(Context context, PushMessage pushMessage) {
            Logger.i("MessageClicked: " + pushMessage.toString());
        }

        @Override
        public void onMessageThrough(Context context, PushMessage pushMessage) {
            Logger.i("onMessageThrough:" + pushMessage.toString());
        }

        @Override
        public void onPaused(Context context) {
            Logger.i("onPaused");
        }

        @Override
        public void onRegister(Context ctx, int errorcode, String registerId) {
            Logger.i("onRegister errorcode:" + errorcode + ";  registerID:" + registerId + " romtype: " + RomDetector.romtype());
            // Only a successful registration is reported to the server, with the ROM number and
            // the registration ID. The reply comes back through messageHandler.
            if (errorcode == PushStatus.SUCCESS) {
                RegisterRequest request = new RegisterRequest(messageHandler, String.valueOf(RomDetector.rom(ctx)), registerId);
                HttpRequestManager.getInstance().addRequest(request);
            }
        }

        @Override
        public void onResume(Context context) {
            Logger.i("onResume");
        }

        @Override
        public void onUnRegister(Context ctx) {
            Logger.i("onUnRegister  romtype: " + RomDetector.romtype());
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
        Intent i = getIntent();
        selectedSupplier = (SelectedSupplier) i.getSerializableExtra("supplier_info");
        cacheLogin = i.getBooleanExtra("cachelogin", false);
        // A cached login clears DHApplication.skipNextTokenCheck; any other launch leaves it
        // unchanged.
        if (cacheLogin) DHApplication.skipNextTokenCheck = false;
        messageId = i.getStringExtra("messageId");
        // The handler holds this activity weakly, so requests that are still pending do not keep a
        // finished screen alive.
        messageHandler = new MessageHandler(this);
    }

    @Override
    public void initView() {
        tabLayout = findViewById(R.id.tla_bottom_tabs);
        couponLayout = findViewById(R.id.coupon_layout);
        // Tapping the coupon image hides the coupon layer first, then opens the coupon page
        // through ProtocolNavigator.
        findViewById(R.id.coupon_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponLayout.setVisibility(View.GONE);
                ProtocolNavigator.takeCoupon(MainActivity.this);
            }
        });
        // The close button only hides the coupon layer. Nothing is stored, so setCouponCount
        // decides whether it shows again.
        findViewById(R.id.close_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponLayout.setVisibility(View.GONE);
            }
        });
        popAdvertLayout = findViewById(R.id.advert_layout);
        popAdvertImage = findViewById(R.id.advert_img);

        // Closing the advert only hides it; setPopAdvert shows it again the next time a banner
        // reply carries a pop-up advert.
        findViewById(R.id.close_advert_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popAdvertLayout.setVisibility(View.GONE);
            }
        });

        // Built with an empty message. A failed token check (what 3) sets the message before
        // showing it, and its single button dismisses it and returns to login through
        // AppUtils.backToLogin.
        logoutDialog = new MessageDialog(MainActivity.this, "", MessageDialog.SINGLE_BUTTON, new MessageDialog.ButtonClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.msg_dialog_btn3:
                        logoutDialog.dismiss();
                        AppUtils.backToLogin();
                        break;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 由窗口绘制系统栏背景
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 布局延伸到状态栏下
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // 设置透明状态栏
        getWindow().setStatusBarColor(0);
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister calls in onDestroy. Without them, the
        // subscriber and receiver would keep a reference to this screen after it is destroyed.
        EventBus.getDefault().register(this);
        registerBoradcastReceiver();
        // Resets the stored "login_errorcount" value to 0L each time the main screen is created.
        AppContextHolder.setKeyValue("login_errorcount", 0L);
        // The tabs are built before the version check is queued and before the message detail
        // opens, so the home page exists when those results arrive.
        setupTabs(savedInstanceState);
        VersionCheckRequest request = new VersionCheckRequest(messageHandler);
        HttpRequestManager.getInstance().addRequest(request);
        if (!TextUtils.isEmpty(messageId))
            gotoMsgDetail();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterBoradcastReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 2 seconds leave the app. For example, presses at 10 000 ms and
        // 11 500 ms differ by 1 500, so the second press sends the HOME intent. Presses at 10 000
        // ms and 12 500 ms differ by 2 500, so the second press shows the toast again and becomes
        // the new reference time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long newBackPressTime = System.currentTimeMillis();
            if (newBackPressTime - lastBackPressTime > 2 * 1000) {
                Toast.makeText(this, getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
                lastBackPressTime = newBackPressTime;
            } else {
                // The second press brings the launcher to the front instead of finishing; the
                // activity stays in its task.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
            // Returning true consumes the back key, so the default handling that would finish the
            // activity never runs.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Receives a newly chosen supplier. While sIsTokenExpired is false, it is applied with a full
     * refresh and the home page asks for pop-up info with "0". Otherwise the supplier goes to
     * AppUtils.judgeJumpMain, which decides where to go.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SupplierHolder supplier) {
        if (!sIsTokenExpired) {
            applySelectedSupplier(supplier.getSelectedSupplier(), true);
            // 弹出信息
            if (mainPageFragment != null) {
                mainPageFragment.reqPopUpInfo("0");
            }

        } else {
            AppUtils.judgeJumpMain(this, "", supplier.getSelectedSupplier(), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // sNeedRefresh is a one-time flag. It is cleared before the check starts, and
        // VirtAppChecker runs on its own thread so it does not block the UI thread.
        if (sNeedRefresh) {
            sNeedRefresh = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    VirtAppChecker.getInstance().judgeVirt(MainActivity.this);
                }
            }).start();
        }

        // Push registration is retried on every resume until DHApplication.networkAvailable is
        // true. That flag is set when the server accepts the registration (what 32 with code "0").
        // A disable_push resource of "true" skips registration entirely.
        if (!DHApplication.networkAvailable && !"true".equals(getString(R.string.disable_push))) {
            PushRegistry.register(this, true, CachePaths.logPath, "true".equals(getString(R.string.disable_push)), pushCallback);
        }

        // A normal login asks for the product session here. A cached login waits until the token
        // reply (what 3) confirms it, then calls requestSession.
        if (!cacheLogin) {
            requestSession();
        }

        // Session check timing, with 43 200 000 ms being 12 hours. If lastCheck is 0 (never
        // stored), the time is only recorded and no check is sent. If the last check was 13 hours
        // ago, 46 800 000 > 43 200 000, so the time is updated and a check is queued. A cached
        // login always checks.
        long lastCheck = AppUtils.getLastSessionCheck();
        long now = System.currentTimeMillis();
        // 缓存登录或距上次检查超过12小时时重新校验
        if (cacheLogin || (lastCheck != 0 && now - lastCheck > 43200000L)) {
            AppUtils.setLastSessionCheck(now);
            SessionCheckRequest sessionRequest = new SessionCheckRequest(messageHandler);
            HttpRequestManager.getInstance().addRequest(sessionRequest);
        } else if (lastCheck == 0) {
            AppUtils.setLastSessionCheck(now);
        }

        // Unread messages are requested on every resume, so the home page's unread marker follows
        // changes made on other screens.
        UnreadMessageRequest msgRequest = new UnreadMessageRequest(messageHandler);
        HttpRequestManager.getInstance().addRequest(msgRequest);
    }

    /**
     * Shows msg in a one-button dialog whose button only dismisses it. It reuses the
     * cameraPermissionDialog field, so it replaces whichever dialog that field held.
     */
    public void alertError(String msg) {
        cameraPermissionDialog = new MessageDialog(MainActivity.this, "", msg, MessageDialog.SINGLE_BUTTON, new MessageDialog.ButtonClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.msg_dialog_btn3:
                        cameraPermissionDialog.dismiss();
                        break;
                }
            }
        });
        cameraPermissionDialog.show();
    }

    /**
     * download apk
     */
    Runnable downloadRunnable = new Runnable() {
        // Runs on the thread that startDownload creates. Whatever happens (success, a non-200
        // status, or an exception), the finally block calls installApk, which decides from the
        // file on disk whether to install or to post 516.
        @Override
        public void run() {
            int fileSize = 0;
            int bufferSize = 1024 * 4;
            int downSize = 0;
            InputStream inStream = null;
            FileOutputStream fos = null;
            String url = AppUtils.getClientUrl();
            // The file name is the server version followed by the last segment of the URL. For
            // example, version "2.3.0" and a URL ending in "/app.apk" give "2.3.0app.apk", so
            // packages for different versions do not share a file.
            String fileName = AppUtils.getClientVersion() + url.substring(url.lastIndexOf("/") + 1);
            String saveDir = BaseApplication.getAppContext().getExternalCacheDir().getPath() + "/download/";
            File file = new File(saveDir);
            // The download folder under the external cache directory is created on first use;
            // mkdirs also creates missing parent folders.
            if (!file.exists()) {
                file.mkdirs();
            }
            String filePath = saveDir + "/" + fileName;
            try {
                //使用okhttp进行网络请求
                Response response = HttpClient.okHttpGetResponse(url);
                // Only an HTTP 200 reply is read. Any other status closes the response and leaves
                // fileSize at 0, which installApk then rejects.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    //使用response获取资源长度、输入流
                    fileSize = (int) response.body().contentLength();
                    File newfile = new File(filePath);
                    // A leftover file whose length equals the advertised length counts as already
                    // downloaded, so the download is skipped and finally installs it. A file of
                    // any other length is deleted and downloaded again. With a length of -1, a
                    // leftover file never matches.
                    if (newfile.exists()) {
                        long ffsize = newfile.length();
                        if (ffsize == fileSize) {
                            // 已完整下载，由finally安装
                            response.close();
                            return;
                        } else {
                            newfile.delete();
                        }
                    }
                    inStream = response.body().byteStream();
                    //写入到文件（注意文件保存路径的后面一定要加上文件的名称）
                    fos = new FileOutputStream(new File(filePath), false);
                    // Reads and writes in 4 KB chunks. downSize counts the bytes written so far,
                    // for the progress figure and for the unknown-length case.
                    byte[] by = new byte[bufferSize];
                    int len = -1;
                    while ((len = inStream.read(by)) != -1) {
                        fos.write(by, 0, len);
                        downSize += len;
                        if (!downloadOnWifi) {
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 515;
                            // Progress is a whole percentage of the advertised length, e.g. 2048
                            // of 8192 bytes gives 25. It is posted only when the user chose the
                            // download, so a silent Wi-Fi download sends no progress. An unknown
                            // length (-1) shows 0.
                            msg.arg1 = fileSize > 0 ? (int) ((long) downSize * 100 / fileSize) : 0;
                            messageHandler.sendMessage(msg);
                        }
                    }
                    // a package sent without its length is whole once the stream ends
                    if (fileSize < 0) {
                        fileSize = downSize;
                    }
                    //关闭输入流
                    fos.close();
                    fos = null;
                    inStream.close();
                    inStream = null;
                } else {
                    response.close();
                    DebugLog.debugErrorMsg("upgrade download fail");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // installApk runs even after an exception, so every download attempt ends either
                // in an install or in a 516 failure message.
                installApk(fileSize, filePath);
            }
        }
    };

    /**
     * Called from the download thread's finally block. The package is installed only if the file
     * exists, its length equals fileSize, and its signing certificates match this app's. For
     * example, a failed response leaves fileSize at 0 while a leftover file is longer, so the file
     * is deleted and 516 is sent.
     */
    private void installApk(int fileSize, String filePath) {
        File apkFile = new File(filePath);
        if (apkFile.exists()) {
            if (apkFile.length() != fileSize || !hasSameSignature(filePath)) {
                apkFile.delete();
                messageHandler.sendEmptyMessage(516);
            } else {
                AppUtils.installPackage(MainActivity.this, filePath);
                dismissProgressDialog();
                // In this file, only the forced-upgrade branch of checkUpgrade sets sessionReady.
                // In that case the process exits 500 ms after the installer is started.
                if (DHApplication.sessionReady) {
                    UiHandler uiHandler = new UiHandler();
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.exit(0);
                        }
                    }, 500);
                }
            }
        } else {
            messageHandler.sendEmptyMessage(516);
        }
    }

    /**
     * Compares the signing certificates of the downloaded archive with those of the installed app.
     * Arrays.equals requires the same count, the same order and equal entries. An archive with no
     * readable signatures, or a lookup failure for this app, gives false.
     */
    private boolean hasSameSignature(String filePath) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo selfInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] selfSignatures = selfInfo.signatures;
            return selfSignatures != null && Arrays.equals(archiveInfo.signatures, selfSignatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Does nothing when the server version is empty or AppUtils.compareVersion returns 0 or less.
     * Only a positive comparison leads to one of three paths: a forced dialog, a silent download
     * on Wi-Fi, or an optional dialog.
     */
    private void checkUpgrade() {
        String serverVersion = AppUtils.getClientVersion();
        String localVersion = AppUtils.getSoftwareVersionName();
        int compareRes = 0;
        if (!TextUtils.isEmpty(serverVersion)) {
            compareRes = AppUtils.compareVersion(serverVersion, localVersion);
            if (compareRes > 0) {
                String msg = String.format(getString(R.string.app_upgrade_msg), serverVersion);
                // A forced upgrade shows a one-button dialog with no cancel option. It marks
                // sessionReady so that installApk exits the process after the installer starts.
                if (AppUtils.isForce()) {
                    DHApplication.sessionReady = true;
                    upgradeDialog = new MessageDialog(MainActivity.this, msg, AppUtils.getUpgradeMessage() + "\n", MessageDialog.SINGLE_BUTTON, new MessageDialog.ButtonClickListener() {
                        @Override
                        public void onClick(View v) {
                            upgradeDialog.dismiss();
                            startDownload();
                            showProgressDialog(getString(R.string.progress_message_download));
                        }
                    });
                    upgradeDialog.showHeadImage(true);
                    upgradeDialog.setOneOkTextColor(Color.parseColor("#EB464A"));
                    upgradeDialog.setOneOkText(getString(R.string.base_upgrade_ok));
                    upgradeDialog.show();
                } else {
                    // On Wi-Fi, a non-forced upgrade downloads with no dialog. downloadOnWifi
                    // stays true, so no progress or failure message is shown to the user.
                    if (AppUtils.isWifiConnected(MainActivity.this)) {
                        downloadOnWifi = true;
                        startDownload();
                    } else {
                        upgradeDialog = new MessageDialog(MainActivity.this, msg, AppUtils.getUpgradeMessage() + "\n", MessageDialog.DOUBLE_BUTTON, new MessageDialog.ButtonClickListener() {
                            @Override
                            public void onClick(View v) {
                                // btn1 starts the download with a progress dialog, and btn2 only
                                // closes the dialog. downloadOnWifi stays false on this path, so
                                // progress is posted as 515 messages.
                                switch (v.getId()) {
                                    case R.id.msg_dialog_btn1:
                                        upgradeDialog.dismiss();
                                        startDownload();
                                        showProgressDialog(getString(R.string.progress_message_download));
                                        break;
                                    case R.id.msg_dialog_btn2:
                                        upgradeDialog.dismiss();
                                        break;
                                }
                            }
                        });
                        upgradeDialog.setButtonContentColor(Color.parseColor("#666666"), R.id.msg_dialog_btn2);
                        upgradeDialog.showHeadImage(true);
                        upgradeDialog.setButtonContentColor(Color.parseColor("#EB464A"), R.id.msg_dialog_btn1);
                        upgradeDialog.setTwoOkText(getString(R.string.base_upgrade_ok));
                        upgradeDialog.setTwoCancelText(getString(R.string.base_upgrade_cancel));
                        upgradeDialog.show();
                    }
                }
            }
        }
    }

    private void startDownload() {
        String url = AppUtils.getClientUrl();
        // An empty client URL starts no thread and posts no message.
        if (TextUtils.isEmpty(url)) return;
        Thread downloadThread = new Thread(downloadRunnable);
        downloadThread.start();
    }

    /**
     * 首页tab 初始化
     * @param savedInstanceState
     */
    private void setupTabs(@Nullable Bundle savedInstanceState) {
        // With no supplier, nothing is cleared or rebuilt, and the tab bar keeps whatever it had.
        if (selectedSupplier == null) return;
        tabFragments.clear();
        tabEntities.clear();
        tabKeysBuffer.setLength(0);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Every fragment the manager holds is queued for removal in the same transaction that adds
        // the new set, so a rebuild does not stack old pages. A restored fragment found by tag
        // below is removed and added again within that transaction.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragmentTransaction.remove(fragment);
                }
            }
        }
        ArrayList<BottomMenuInfo> tabsData = selectedSupplier.getBottomNavigationMenu();


        // 初始化供应商信息和cache登陆信息 等到他们集中存在于fragment的bundle中
        Bundle bundle = new Bundle();
        bundle.putSerializable("supplier_info", selectedSupplier);
        bundle.putSerializable("cachelogin", cacheLogin);
        boolean formLogin = getIntent().getBooleanExtra("fromLogin", false);
        bundle.putSerializable("fromLogin", formLogin);

        // 初始化不同的tab页
        for (int i = 0; i < tabsData.size(); i++) {
            BottomMenuInfo tabItem = tabsData.get(i);
            // index records the entry's position in the menu list, counting entries that get no
            // page.
            tabItem.index = i;
            // Builds the comparison key in the same format applySelectedSupplier uses. The last
            // entry gets no trailing comma, e.g. "-1:Home,-2:Sort".
            tabKeysBuffer.append(tabItem.menuId).append(":").append(tabItem.name);
            if (i != tabsData.size() - 1) {
                tabKeysBuffer.append(",");
            }
            if ("-1".equals(tabItem.menuId)) {
                //首页
                if (savedInstanceState != null) {
                    // When the activity is being restored, the existing fragment is looked up by
                    // tag so its state is kept. A new one is made only when none is found or the
                    // field is still null.
                    mainPageFragment = (MainPageFragment) getSupportFragmentManager().findFragmentByTag("mainPageFragment");
                }
                if (mainPageFragment == null) {
                    mainPageFragment = new MainPageFragment();
                    mainPageFragment.setArguments(bundle);
                }
                fragmentTransaction.add(R.id.fl_container, mainPageFragment, "mainPageFragment");
                // The home entry's position becomes the starting tab. If the menu has no "-1"
                // entry, currentTabIndex keeps its earlier value, which is 0 on first creation.
                currentTabIndex = i;
                tabFragments.add(mainPageFragment);
                tabEntities.add(new TabEntity(tabItem.name, R.drawable.home_checked, R.drawable.home_unchecked));
            } else if ("-2".equals(tabItem.menuId)) {
                //分类页
                if (savedInstanceState != null) {
                    sortFragment = (GoodsFragment) getSupportFragmentManager().findFragmentByTag("sortFragment");
                }
                if (sortFragment == null) {
                    sortFragment = new GoodsFragment();
                }
                fragmentTransaction.add(R.id.fl_container, sortFragment, "sortFragment");
                tabFragments.add(sortFragment);
                tabEntities.add(new TabEntity(tabItem.name, R.drawable.sort_checked, R.drawable.sort_unchecked));
            } else if ("-3".equals(tabItem.menuId)) {
                //购物车页
                if (savedInstanceState != null) {
                    shoppingCartFragment = (CartFragment) getSupportFragmentManager().findFragmentByTag("shoppingCartFragment");
                }
                if (shoppingCartFragment == null) {
                    shoppingCartFragment = new CartFragment();

                }
                fragmentTransaction.add(R.id.fl_container, shoppingCartFragment, "shoppingCartFragment");
                tabFragments.add(shoppingCartFragment);
                tabEntities.add(new TabEntity(tabItem.name, R.drawable.cart_checked, R.drawable.cart_unchecked));
            } else if ("-4".equals(tabItem.menuId)) {
                //我的页
                if (savedInstanceState != null) {
                    mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag("mineFragment");
                }

                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    mineFragment.setArguments(bundle);
                }
                fragmentTransaction.add(R.id.fl_container, mineFragment, "mineFragment");
                tabFragments.add(mineFragment);
                tabEntities.add(new TabEntity(tabItem.name, R.drawable.mine_checked, R.drawable.mine_unchecked));
            } else {
                if (!TextUtils.isEmpty(tabItem.url)) {
                    String tempUrl = tabItem.url;
                    // Each H5 tab gets its own copy of the intent as its arguments, so every tab
                    // loads its own url.
                    Intent tabIntent = new Intent(getIntent());
                    // An "h5face:" url has its 7-character prefix removed, e.g. "h5face:/vue/face"
                    // becomes "/vue/face". Without camera permission, a dialog is shown whose
                    // button requests CAMERA with request code 51. The tab is built either way.
                    if (tempUrl.startsWith("h5face:")) {
                        // 如果为人脸识别功能，则判断是否有摄像头权限
                        if (ContextCompat.checkSelfPermission(context,
                                Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            cameraPermissionDialog = new MessageDialog(context, context.getString(R.string.face_connoperate_title), context.getString(R.string.face_connoperate_text), MessageDialog.SINGLE_BUTTON, new MessageDialog.ButtonClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.msg_dialog_btn3:
                                            cameraPermissionDialog.dismiss();
                                            ActivityCompat.requestPermissions((BaseActivity) context,
                                                    new String[]{Manifest.permission.CAMERA},
                                                    51);
                                            break;
                                    }

                                }
                            });
                            cameraPermissionDialog.show();
                        }
                        tempUrl = tempUrl.substring(7);
                        // 标记为腾讯H5人脸识别
                        tabIntent.putExtra("tencenth5face", "1");
                    }

                    // PrintHelper.processOtherParams receives the relative url and the tab's
                    // intent before the server URL is put in front of it.
                    PrintHelper.processOtherParams(tempUrl, tabIntent);
                    tabIntent.putExtra("url", AppUtils.getServerUrl() + tempUrl);
                    H5BridgeFragment h5ContentFragment = new H5BridgeFragment();
                    h5ContentFragment.setArguments(tabIntent.getExtras());
                    fragmentTransaction.add(R.id.fl_container, h5ContentFragment, "h5ContentFragment_" + i);
                    tabFragments.add(h5ContentFragment);
                    // The two launcher drawables are placeholders passed to TabEntity; this tab's
                    // real icons come from the menu's selectedIcon and icon fields.
                    TabEntity te = new TabEntity(tabItem.name, R.drawable.ic_launcher, R.drawable.ic_launcher_foreground) ;
                    te.selectedUrl = tabItem.selectedIcon;
                    te.unSelectedUrl = tabItem.icon;
                    tabEntities.add(te);
                }
            }
        }
        // commitAllowingStateLoss does not throw when the state is already saved. This matters
        // because applySelectedSupplier can rebuild the tabs from a network reply.
        fragmentTransaction.commitAllowingStateLoss();
        // The page is shown first, then the bar gets its data and is moved to the same index, so
        // the bar and the visible page agree.
        showTab(currentTabIndex);
        setupTabLayout();
        tabLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        tabLayout.setCurrentTab(currentTabIndex);

    }

    /**
     * 显示首页tab中的某一个tab
     * @param tabIndex
     */
    private void showTab(int tabIndex) {
        // An index past the last page is ignored. With no pages, size minus 1 is -1, so every
        // index returns early.
        if (tabIndex > tabFragments.size() - 1) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Only the chosen page is shown. The others are hidden but stay added, so their views and
        // state survive tab switches.
        for (int index = 0; index < tabFragments.size(); index++) {
            if (index == tabIndex) {
                fragmentTransaction.show(tabFragments.get(index));
            } else {
                fragmentTransaction.hide(tabFragments.get(index));
            }
        }
        fragmentTransaction.commitAllowingStateLoss();
        // tab切换后刷新数据
        if (tabFragments.get(tabIndex) instanceof GoodsFragment) {
            ((GoodsFragment) tabFragments.get(tabIndex)).reload();
        } else if (tabFragments.get(tabIndex) instanceof CartFragment) {
            ((CartFragment) tabFragments.get(tabIndex)).reload();
        } else if (tabFragments.get(tabIndex) instanceof MineFragment) {
            ((MineFragment) tabFragments.get(tabIndex)).refreshCount();
            // Each selection of the Mine tab sends these requests again. Their replies arrive on
            // messageHandler.
            reqMyScore();
            reqMyQiandaoState();
            reqMyGiftCard();
            reqMyState();
            reqCountOrder();
            reqWaitSignTotalNum();
            ((MineFragment) tabFragments.get(tabIndex)).refreshWaitStatus();
        } else if (tabFragments.get(tabIndex) instanceof H5BridgeFragment) {
            ((H5BridgeFragment) tabFragments.get(tabIndex)).processOnResume(true);
        }
    }

    /**
     * 设置首页的Tab
     */
    private void setupTabLayout() {
        // Text and icon styling is fixed here. The listener stores the new position before showing
        // its page, so currentTabIndex always names the visible tab; reselecting a tab does
        // nothing.
        tabLayout.setTabData(tabEntities);
        tabLayout.setTextSelectColor(Color.parseColor("#eb464a"));
        tabLayout.setTextUnselectColor(Color.parseColor("#666666"));
        tabLayout.setTextsize(10);
        tabLayout.setIconWidth(25);
        tabLayout.setIconHeight(25);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                currentTabIndex = position;
                showTab(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * A relative detail URL is joined to the server URL, and an http or https URL is used as it
     * is. An empty URL opens nothing, but the advert is still hidden and the MenuIdRequest with
     * the banner ID and pop type is still sent.
     */
    private void openBannerDetail(BannerItem banner, View view) {
        Intent intent = new Intent(context, H5ContentActivity.class);
        String urlString = PrintHelper.checkNull(banner.getUrlDetail());
        if (!TextUtils.isEmpty(urlString)) {
            boolean isAbsolute = urlString.startsWith("http://") || urlString.startsWith("https://");
            if (!isAbsolute) {
                intent.putExtra("url", AppUtils.getServerUrl() + urlString);
            } else {
                intent.putExtra("url", urlString);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.anim_scale_enter, R.anim.anim_none);
        }
        popAdvertLayout.setVisibility(View.GONE);
        MenuIdRequest request = new MenuIdRequest(messageHandler, banner.getId(), banner.getPop_type());
        JsonRequestManager.getInstance().addRequest(request);
    }

    /**
     * Despite its name, this sends an AvailableProductRequest. It is called from onResume for
     * normal logins, and from the token reply once a cached login is confirmed.
     */
    private void requestSession() {
        AvailableProductRequest sessionRequest = new AvailableProductRequest(messageHandler);
        HttpRequestManager.getInstance().addRequest(sessionRequest);
    }


    /**
     * The field is assigned before the null check, so a null supplier clears it and nothing else
     * changes. Clearing "dhcloud_coupon_date" lets setCouponCount show the coupon layer again on
     * the same day for the new supplier.
     */
    private void applySelectedSupplier(SelectedSupplier newSupplier, boolean refresh) {
        this.selectedSupplier = newSupplier;
        if (this.selectedSupplier != null) {
            AppUtils.setTenantId(selectedSupplier.getTenantId());
            AppUtils.setTenantUid(selectedSupplier.getTenantUid());
            AppContextHolder.setKeyValue("dhcloud_coupon_date", "");

            // Builds the same "menuId:name" key as setupTabs. Equal strings mean the same menu IDs
            // and names in the same order, and then the tabs are kept.
            StringBuffer keysBuffer = new StringBuffer();
            for (int i = 0; i < selectedSupplier.getBottomNavigationMenu().size(); i++) {
                keysBuffer.append(selectedSupplier.getBottomNavigationMenu().get(i).menuId);
                keysBuffer.append(":");
                keysBuffer.append(selectedSupplier.getBottomNavigationMenu().get(i).name);
                if (i != selectedSupplier.getBottomNavigationMenu().size() - 1) {
                    keysBuffer.append(",");
                }
            }

            if (!tabKeysBuffer.toString().equals(keysBuffer.toString())) {
                try {
                    // Passing null skips the tag lookups, but the four fixed page fields that are
                    // already set are reused rather than recreated; only H5 pages are always new.
                    // Any exception from the rebuild is swallowed.
                    setupTabs(null);
                } catch (Exception ex) {

                }
            }
            // With refresh set, each fixed page that exists is told to reload for the new
            // supplier, whether or not the tabs were rebuilt.
            if (refresh) {

                if (mainPageFragment != null) {
                    mainPageFragment.selectNewSupplier(this.selectedSupplier);
                }

                if (sortFragment != null) {
                    sortFragment.loadUrlBySelectNewSupplier();
                }
                if (shoppingCartFragment != null) {
                    shoppingCartFragment.loadUrlBySelectNewSupplier();
                }
                if (mineFragment != null) {
                    mineFragment.selectNewSupplier(selectedSupplier);
                }
            }
        }
    }

    public void addHotProductInfo(HotProductItem info) {
        if (mainPageFragment != null) {
            mainPageFragment.addHotProductsList(info);
        }
    }

    //回首页
    public void backToHome(boolean refresh) {
        // Moves to the first page that is a MainPageFragment. If there is none, currentTabIndex is
        // unchanged and that tab is shown again. With refresh set, the home page also reloads.
        for (int i = 0; i < tabFragments.size(); i++) {
            if (tabFragments.get(i) instanceof MainPageFragment) {
                currentTabIndex = i;
                break;
            }
        }
        showTab(currentTabIndex);

        tabLayout.setCurrentTab(currentTabIndex);
        if (refresh) {
            if (mainPageFragment != null) {
                mainPageFragment.toRefresh();
            }

        }
    }

    /**
     * The cache is cleared before the login screen opens, and finish removes this screen so back
     * does not return to it.
     */
    public void gotoLogin() {
        AppUtils.clearCache();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public void gotoMsgDetail() {
        Intent intent = new Intent(MainActivity.this, H5ContentActivity.class);
        // The t parameter is the current time in milliseconds, so each opening of a message builds
        // a different URL.
        String url = AppUtils.getServerUrl() + "/vue/message/messageDetail?isFromApp=1&id=" + messageId + "&t=" + (new Date().getTime());
        intent.putExtra("url", url);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_scale_enter, R.anim.anim_none);
    }

    /**
     * Nothing happens for null data or an empty URL. A relative URL is joined to the server URL,
     * its query parameters are copied into the intent by AppUtils.putUrlParamsToIntent, and the
     * full URL is added as "url".
     */
    public void handlePopUpInfo(HttpGetPopUpInfoResponse.Data data) {
        if (data != null && !TextUtils.isEmpty(data.getUrl())) {
            String url = data.getUrl();
            Intent intent = new Intent(this, DialogH5ContentActivity.class);
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = AppUtils.getServerUrl() + url;
            }
            //将url中的参数放入intent
            AppUtils.putUrlParamsToIntent(intent, url);
            intent.putExtra("url", url);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_scale_enter, R.anim.anim_none);

        }
    }

    /**
     * Returns false when there is no home page.
     */
    public boolean isHotProductFirstPage() {
        return mainPageFragment == null ? false : mainPageFragment.isHotProductFirstPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each of the request codes 20, 23 and 21 triggers one refresh on the home page, and 22
        // sends a session check. Other codes get only the default handling.
        if (requestCode == 20) {
            if (mainPageFragment != null) {
                mainPageFragment.reqWaitSendCountList();
            }
        } else if (requestCode == 23) {
            if (mainPageFragment != null) {
                mainPageFragment.reqWaitReceiveCountList();
            }
        } else if (requestCode == 21) {
            if (mainPageFragment != null) {
                mainPageFragment.reqCoupon();
            }
        } else if (requestCode == 22) {
            SessionCheckRequest sessionRequest = new SessionCheckRequest(messageHandler);
            HttpRequestManager.getInstance().addRequest(sessionRequest);
        }
    }

    //注册再接收通知
    public void registerBoradcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("dhcloud_token_modify");
        // On API 34 and above, registerReceiver takes an export flag for broadcasts that are not
        // from the system; RECEIVER_EXPORTED is passed there. Older levels use the two-argument
        // form.
        if (Build.VERSION.SDK_INT > 33) {
            registerReceiver(tokenModifyReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(tokenModifyReceiver, filter);
        }
    }

    /**
     * token修改广播接收者
     */
    private BroadcastReceiver tokenModifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //收到token修改广播后通知相关页面
            if (intent.getAction().equals("dhcloud_token_modify")) {

                if (null != sortFragment)
                    sortFragment.modifyToken();
                if (null != shoppingCartFragment)
                    shoppingCartFragment.modifyToken();

            }
        }
    };

    public void unregisterBoradcastReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that and any other exception are swallowed here.
        try {
            unregisterReceiver(tokenModifyReceiver);
        } catch (Exception ex) {

        }
    }

    public void queryProducts(String searchQuery) {
        if (mainPageFragment != null) {
            mainPageFragment.queryProducts(searchQuery);
        }
    }

    public void reqCountOrder() {
        if (mineFragment != null) {
            mineFragment.reqCountOrder();
        }
    }

    /**
     * The supplier is read from the home page rather than from selectedSupplier, so without a home
     * page no sign-in status request is sent.
     */
    public void reqMyQiandaoState() {
        if (mainPageFragment != null) {
            SelectedSupplier curSupplier = mainPageFragment.getSelectSupplierData();
            SignStatusRequest signStatus = new SignStatusRequest(messageHandler, curSupplier.getCustomId());
            HttpRequestManager.getInstance().addRequest(signStatus);
        }
    }

    public void reqMyGiftCard() {
        if (mainPageFragment != null) {
            SelectedSupplier curSupplier = mainPageFragment.getSelectSupplierData();
            // Sends the gift card request with the home page's custom, supplier and tenant IDs
            // through the JSON request queue; it is skipped when there is no home page.
            GiftCardListRequest giftCardListRequest = new GiftCardListRequest(messageHandler, curSupplier.getCustomId(), curSupplier.getSupplierId(), curSupplier.getTenantId());
            JsonRequestManager.getInstance().addRequest(giftCardListRequest);
        }
    }

    /**
     * Runs only when the Mine page exists. For each of the two menu IDs looked up in
     * SelectedSupplier.allMenusMap, a menu holding the "VIEW" operation makes its entry visible
     * and, if the home page exists, queries that status. Otherwise the entry is hidden, and
     * menuInfo may be null at that point.
     */
    public void reqMyState() {
        if (mineFragment != null) {
            MenuInfo menuInfo = SelectedSupplier.allMenusMap.get("8888811583329188999");
            if (menuInfo != null && menuInfo.getOps().contains("VIEW")) {
                mineFragment.setCompanycertShow(true, menuInfo);
                if (mainPageFragment != null) {
                    SelectedSupplier curSupplier = mainPageFragment.getSelectSupplierData();
                    CertificationStatusRequest asset = new CertificationStatusRequest(messageHandler, curSupplier.getCustomId(), curSupplier.getTenantUid());
                    HttpRequestManager.getInstance().addRequest(asset);
                }
            } else {
                mineFragment.setCompanycertShow(false, menuInfo);
            }

            menuInfo = SelectedSupplier.allMenusMap.get("8888811583329199888");
            if (menuInfo != null && menuInfo.getOps().contains("VIEW")) {
                mineFragment.setPertcertMenuShow(true, menuInfo);
                if (mainPageFragment != null) {
                    SelectedSupplier curSupplier = mainPageFragment.getSelectSupplierData();
                    PersonCertiStatusRequest perrequest = new PersonCertiStatusRequest(messageHandler, curSupplier.getTenantUid());
                    HttpRequestManager.getInstance().addRequest(perrequest);
                }
            } else {
                mineFragment.setPertcertMenuShow(false, menuInfo);
            }
        }
    }

    /**
     * Unlike the other Mine requests, this one has no page check and is always sent.
     */
    public void reqWaitSignTotalNum() {
        WaitSignTotalRequest reqWaitSign = new WaitSignTotalRequest(messageHandler);
        JsonRequestManager.getInstance().addRequest(reqWaitSign);
    }

    public void reqMyScore() {
        // 查询积分信息
        MyScoreRequest myscore = new MyScoreRequest(messageHandler);
        HttpRequestManager.getInstance().addRequest(myscore);
    }

    /**
     * Sends a sign-in request with the current requestUuid. It is skipped without a home page,
     * since the supplier IDs come from that page.
     */
    public void toQinadao() {
        if (mainPageFragment != null) {
            SelectedSupplier curSupplier = mainPageFragment.getSelectSupplierData();
            SignInRequest signIN = new SignInRequest(messageHandler, curSupplier.getCustomId(), curSupplier.getSupplierId(), requestUuid);
            HttpRequestManager.getInstance().addRequest(signIN);
        }
    }


    public void setWaitSendCount(int waitreceiveCount) {
        //加载待发货订单
        if (mainPageFragment != null) {
            mainPageFragment.setWaitSendCount(waitreceiveCount);
        }
    }

    public void setWaitReceiveCount(int waitreceiveCount) {
        //加载待收货订单
        if (mainPageFragment != null) {
            mainPageFragment.setWaitReceiveCount(waitreceiveCount);
        }
    }

    /**
     * The stored value is the day of the year as a string, e.g. "45", so the coupon layer is
     * decided at most once per day. When the count is above 0, that day is saved, the image is
     * loaded and the layer is shown. A count of 0 or less hides the layer and saves nothing, so
     * later calls that day check again.
     */
    public void setCouponCount(ValueHolder data) {
        String date = AppContextHolder.getKeyValue("dhcloud_coupon_date", "");
        String nowDate = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        if (!nowDate.equals(date)) {
            if (data.getlValue() > 0) {
                //保存当天提醒
                AppContextHolder.setKeyValue("dhcloud_coupon_date", String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
                //显示优惠券领取广告
                String showImage = data.getsValue();
                if (!TextUtils.isEmpty(showImage)) {
                    // A relative image path is joined to the image base URL with exactly one
                    // slash: "/c.png" and "c.png" both become the base plus "/c.png".
                    if (!showImage.startsWith("http://") && !showImage.startsWith("https://")) {
                        if (showImage.startsWith("/")) {
                            showImage = AppUtils.getImageUrl() + showImage;
                        } else {
                            showImage = AppUtils.getImageUrl() + "/" + showImage;
                        }
                    }
                    ImageView iv = findViewById(R.id.coupon_image);
                    GlideHelper.with(context).load(showImage).error(ContextCompat.getDrawable(context, R.drawable.ic_broken_image)).centerCrop().into(iv);
                }
                couponLayout.setVisibility(View.VISIBLE);
            } else {
                couponLayout.setVisibility(View.GONE);
            }
        }
        // The count goes to the home page on every call, even when the daily coupon check was
        // skipped.
        if (mainPageFragment != null) {
            mainPageFragment.setCouponCount(data.getlValue());
        }
    }

    /**
     * This and the setters below pass reply data to the home page, and drop it when no home page
     * exists.
     */
    public void setAssetList(ArrayList<AssetItem> data) {
        if (mainPageFragment != null) {
            mainPageFragment.setAssetList(data);
        }
    }

    public void setAssetVal(String value) {
        if (mainPageFragment != null) {
            mainPageFragment.setAssetVal(value);
        }
    }

    public void setTjPromotions(TjPromotionItem data) {
        if (mainPageFragment != null) {
            mainPageFragment.setTjPromotions(data);
        }
    }

    public void setMjPromotions(MjPromotionItem data) {
        if (mainPageFragment != null) {
            mainPageFragment.setMjPromotions(data);
        }
    }

    public void setMzPromotions(MzPromotionItem data) {
        if (mainPageFragment != null) {
            mainPageFragment.setMzPromotions(data);
        }
    }

    public void setZhPromotions(ZhPromotionItem data) {
        if (mainPageFragment != null) {
            mainPageFragment.setZhPromotions(data);
        }
    }

    public void setHotProductInfo(HotProductItem data) {
        if (mainPageFragment != null) {
            mainPageFragment.setHotProductsList(data);

        }
    }

    public void setShopWindowInfo(ArrayList<HotProductItem.Product> data) {
        if (mainPageFragment != null) {
            mainPageFragment.setShopWindowList(data);
        }
    }

    public void setRelStrategyInfo(HttpGetRelStrategyResponse.RelStrategyInfo info) {
        if (mainPageFragment != null) {
            mainPageFragment.setRelStrategyInfo(info);
        }
    }

    public void saveUserFieldBack(HttpSaveUserFieldResponse response) {
        if (mainPageFragment != null) {
            mainPageFragment.saveUserFieldBack(response);
        }
    }

    /**
     * The pop-up advert is considered only when a home page exists, because it is set inside the
     * same check.
     */
    public void setBannerInfo(HttpGetBannerResponse.BannerInfo bannerInfo) {
        if (mainPageFragment != null) {
            mainPageFragment.setBannerInfo(bannerInfo);
            setPopAdvert(bannerInfo.getPopAdvert());

        }
    }

    public void setMenusInfo(ArrayList<MenuInfo> menuInfoList) {
        if (mainPageFragment != null) {
            mainPageFragment.setMenusInfo(menuInfoList);
        }
    }

    public void setPopAdvert(BannerItem popAdvert) {
        // An advert is shown only when can_pop is "1" and the detail URL is not empty; anything
        // else hides the layer. The cover is center-cropped, then given rounded corners with a
        // radius of 16 pixels.
        if (popAdvert != null && "1".equals(popAdvert.getCan_pop()) && !TextUtils.isEmpty(popAdvert.getUrlDetail())) {
            RequestOptions options = new RequestOptions()
                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(16));

            String image = popAdvert.getCover();
            if (!TextUtils.isEmpty(image) && (image.startsWith("http://") || image.startsWith("https://"))) {
                // An absolute cover is used as it is.
            } else if (!TextUtils.isEmpty(image) && image.startsWith("/")) {
                image = AppUtils.getImageUrl() + image;
            } else {
                //后面拼图片地址时候加上斜杠
                image = AppUtils.getImageUrl() + "/" + image;
            }
            Glide.with(this).load(image).apply(options).into(popAdvertImage);
            // The listener captures this advert, so a tap opens the detail of the advert most
            // recently set.
            popAdvertImage.setOnClickListener((view) -> {
                openBannerDetail(popAdvert, view);
            });
            popAdvertLayout.setVisibility(View.VISIBLE);

        } else {
            popAdvertLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Ends the home page's pull-to-refresh state when that page exists.
     */
    public void setRefreshEnd() {
        if (mainPageFragment != null) {
            mainPageFragment.setRefreshEnd();
        }
    }

    public void setNoticeList(NoticeItem data) {
        if (mainPageFragment != null) {
            mainPageFragment.setNoticeList(data);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MobileEvent mobileEvent) {
        // A mobile number change event only refreshes the Mine page, if it exists.
        if (mineFragment != null) {
            mineFragment.refreshMobile();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(QrCodeValue qrCodeValue) {
        // Scans are dropped when there is no home page. The login marker may appear anywhere in
        // the text; the token is everything after its first occurrence, e.g. "QRCODE_LOGIN:abc"
        // gives "abc". Any other text is opened as an H5 scan.
        if (mainPageFragment == null) return;

        String qrCodeStr = qrCodeValue.getQrCode();
        if (qrCodeStr.contains(qrLoginPrefix)) {
            String token = qrCodeStr.substring(qrCodeStr.indexOf(qrLoginPrefix) + qrLoginPrefix.length());
            mainPageFragment.gotoScanLoginConfirm(token);
        } else {
            mainPageFragment.gotoScanH5(qrCodeStr);
        }
    }

    /**
     * A static class with a weak reference, so queued messages do not keep a destroyed activity in
     * memory. The no-argument Handler constructor binds it to the looper of the thread that
     * creates it.
     */
    public static class MessageHandler extends Handler {
        private WeakReference activityRef;

        private MessageHandler(MainActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        /**
         * dispatchMessage is replaced without calling super, so Runnables posted to this handler
         * are not run and handleMessage is never reached. Every message is routed by its what
         * value alone, and it is dropped once the activity has been collected.
         */
        @Override
        public void dispatchMessage(Message msg) {
            MainActivity activity = (MainActivity) this.activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 3: {
                        HttpLoginResponse response = (HttpLoginResponse) msg.obj;
                        if (response != null) {
                            // For code "1": a success with a selected supplier clears a cached
                            // login, requests the session, and asks to select that supplier again.
                            // A success without a supplier goes to login. A failure goes to login
                            // unless the login is cached. Any other code shows the logout dialog,
                            // but only when the reply carries a message.
                            if ("1".equals(response.getCode())) {
                                //access_token 有效，重新调已选供应商
                                if (response.isSuccess()) {
                                    if (response.getData() != null && response.getData().getSelectedSupplier() != null) {
                                        //本地缓存登陆时设置cache为false，token有效后继续
                                        if (activity.cacheLogin) {
                                            activity.cacheLogin = false;
                                            activity.requestSession();
                                        }
                                        SelectedSupplier supplier = response.getData().getSelectedSupplier();
                                        SelectSupplierRequest request = new SelectSupplierRequest(activity.messageHandler, supplier.getCustomId(), supplier.getSupplierId(), supplier.getTenantId(), supplier.getType());
                                        HttpRequestManager.getInstance().addRequest(request);
                                    } else {
                                        //无已选供应商 回到登陆页
                                        activity.gotoLogin();
                                    }
                                } else {
                                    if (!activity.cacheLogin) {
                                        activity.gotoLogin();
                                    }
                                }
                            } else {
                                //校验失败，弹出重新登陆
                                String message = response.getMessage();
                                if (!TextUtils.isEmpty(message)) {
                                    activity.logoutDialog.setMessage(message);
                                    activity.logoutDialog.show();
                                }
                            }

                        }
                        break;
                    }
                    case 5: {
                        // 获取当前的已选供应商
                        HttpSelectSupplierResponse response = (HttpSelectSupplierResponse) msg.obj;
                        if (response != null && response.getData() != null) {
                            // The supplier in the reply is applied; whether the pages reload is
                            // decided by AppUtils.isMenuNeedRefresh.
                            activity.applySelectedSupplier(response.getData(), AppUtils.isMenuNeedRefresh());
                        } else {
                            DebugLog.debugErrorMsg("MainActivity SELECT_SUPPLIER_EVENT fail");
                        }
                        break;
                    }
                    case 18: {
                        // 获得未读消息数
                        Integer msgCount = (Integer) msg.obj;
                        if (msgCount != null && activity.mainPageFragment != null) {
                            // A count above 0 shows the home page's unread marker, and 0 or less
                            // hides it.
                            if (msgCount > 0) {
                                activity.mainPageFragment.setUnreadMsgShow(true);
                            } else {
                                activity.mainPageFragment.setUnreadMsgShow(false);
                            }
                        }
                        break;
                    }
                    case 13: {
                        // A message with what 13 carries no data; checkUpgrade reads the versions
                        // from AppUtils.
                        activity.checkUpgrade();
                        break;
                    }
                    case 14: {
                        // 获取订单数量
                        HttpCountOrderResponse response = (HttpCountOrderResponse) msg.obj;
                        if (response != null && response.getData() != null) {
                            if (activity.mineFragment != null) {
                                // Order counts go to the Mine page only when it exists; a reply
                                // without data is only logged.
                                activity.mineFragment.refreshCountOrder(response.getData());
                            }
                        } else {
                            DebugLog.debugErrorMsg("MainActivity COUNT_ORDER_EVENT fail");
                        }
                        break;
                    }
                    case 46: {
                        // 获取订单数量
                        HttpCountDmsOrderResponse countDmsOrderResponse = (HttpCountDmsOrderResponse) msg.obj;
                        if (countDmsOrderResponse != null && countDmsOrderResponse.getData() != null) {
                            if (activity.mineFragment != null) {
                                activity.mineFragment.refreshCountDmsOrder(countDmsOrderResponse.getData());
                            }
                        } else {
                            DebugLog.debugErrorMsg("MainActivity COUNT_DMSORDER_EVENT fail");
                        }
                        break;
                    }
                    case 44: {
                        // 查询待我签名的未办, 回调
                        Integer Wxnums = (Integer) msg.obj;
                        // Counts of 0 or more are passed to the Mine page.
                        if (Wxnums >= 0) {
                            if (activity.mineFragment != null) {
                                activity.mineFragment.refreshWaitSignNum(Wxnums);
                            }
                        }
                        break;
                    }
                    case 25: {
                        // 客户认证状态查询 回调
                        HttpCertificationResponse certificationResponse = (HttpCertificationResponse) msg.obj;
                        if (certificationResponse != null && certificationResponse.getData() != null) {
                            if (activity.mineFragment != null) {
                                // Cases 25 and 34 both call refreshState, and the data type of
                                // each reply selects which overload runs.
                                activity.mineFragment.refreshState(certificationResponse.getData());
                            }
                        }
                        break;
                    }
                    case 34: {
                        // 客户个人认证状态查询 回调
                        HttpPersonCertiResponse personResponse = (HttpPersonCertiResponse) msg.obj;
                        if (personResponse != null && personResponse.getData() != null) {
                            if (activity.mineFragment != null) {
                                activity.mineFragment.refreshState(personResponse.getData());
                            }
                        }
                        break;
                    }
                    case 37: {
                        // 查询购物卡
                        boolean have = (boolean) msg.obj;
                        if (have) {
                            if (activity.mineFragment != null) {
                                activity.mineFragment.refreshGiftcard(true);
                            }
                        } else {
                            if (activity.mineFragment != null) {
                                activity.mineFragment.refreshGiftcard(false);
                            }
                        }
                        break;
                    }
                    // 检查签到
                    case 38: {
                        // 查询会员签到
                        String zhuangtai = (String) msg.obj;
                        if (zhuangtai != null) {
                            if (activity.mineFragment != null) {
                                activity.mineFragment.refreshQiandaoState(zhuangtai);
                            }
                        }
                        break;
                    }
                    case 39: {
                        // 签到
                        BaseResponse signInResponse = (BaseResponse) msg.obj;
                        if (signInResponse != null) {
                            // Any non-null sign-in reply gets a new request ID for the next
                            // attempt. Code "1" with a Mine page marks the user as signed in.
                            // Otherwise, including code "1" with no Mine page, the reply's message
                            // is shown as a toast when it is not empty.
                            activity.requestUuid = UUID.randomUUID().toString();
                            if ("1".equals(signInResponse.getCode()) && activity.mineFragment != null) {
                                activity.mineFragment.refreshQiandaoState("1");

                            } else {
                                if (!TextUtils.isEmpty(signInResponse.getMessage())) {
                                    Toast.makeText(activity, signInResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                        break;
                    }
                    case 24: {
                        // 查询我的积分
                        HttpMyscoreInfo myscorInfo = (HttpMyscoreInfo) msg.obj;
                        if (myscorInfo != null) {
                            // Only a reply with code "1" updates the score on the Mine page.
                            if ("1".equals(myscorInfo.getCode())) {
                                if (activity.mineFragment != null) {
                                    activity.mineFragment.refreshScore(myscorInfo);
                                }
                            }
                        }
                        break;
                    }
                    case 32: {
                        // 推送注册是否成功
                        BaseResponse regresponse = (BaseResponse) msg.obj;
                        // Code "0" sets networkAvailable, which stops onResume from registering
                        // for push again.
                        if (regresponse != null && "0".equals(regresponse.getCode())) {
                            Logger.i("to send register req suc");
                            DHApplication.networkAvailable = true;
                        } else {
                            Logger.i("to send register req fail:" + ((regresponse != null) ? regresponse.getMessage() : ""));
                        }
                        break;
                    }
                    case 515: {
                        // The progress text is the download string followed by arg1 and "%", e.g.
                        // the download string plus "25%".
                        activity.refreshProgressDialog(activity.getString(R.string.progress_message_download) + msg.arg1 + "%");
                        break;
                    }
                    case 516: {
                        // The upgrade download failed: the progress dialog closes, and a download
                        // that the user saw gets the network error.
                        activity.dismissProgressDialog();
                        if (!activity.downloadOnWifi) {
                            Toast.makeText(activity, activity.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    case 41: {
                        String response2 = (String) msg.obj;
                        // Only the string "false" opens this dialog. Its button leaves for
                        // supplier selection, either through the KSF path or
                        // SelectSupplierActivity with FROM_MAIN_EXPIRES, then finishes this
                        // screen.
                        if ("false".equals(response2)) {
                            activity.cameraPermissionDialog = new MessageDialog(activity, "", activity.getString(R.string.request_permissions),
                                    MessageDialog.SINGLE_BUTTON, new MessageDialog.ButtonClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.msg_dialog_btn3:
                                            activity.cameraPermissionDialog.dismiss();
                                            if (AppUtils.isKSFapp()) {
                                                AppUtils.toKSFSelectSupplier(activity, "1");
                                            } else {
                                                Intent intent = new Intent(activity, SelectSupplierActivity.class);
                                                intent.putExtra("from", SelectSupplierActivity.FROM_MAIN_EXPIRES);
                                                activity.startActivity(intent);
                                                activity.overridePendingTransition(R.anim.anim_scale_enter, R.anim.anim_none);
                                            }
                                            activity.finish();
                                            break;
                                    }
                                }
                            });
                            // show is skipped while the activity is finishing.
                            if (!activity.isFinishing() && !activity.cameraPermissionDialog.isShowing()) {
                                activity.cameraPermissionDialog.show();
                            }
                        }
                        break;
                    }
                    default:
                        break;

                }
            }
        }
    }
}
