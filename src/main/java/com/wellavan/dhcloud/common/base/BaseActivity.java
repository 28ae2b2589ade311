/*
 * Base class for the app's activities. It wraps the base context with the chosen locale, sets the
 * subclass layout, registers the activity with AppManager and opens a Realm for the activity's
 * lifetime, then calls initData and then initView. It also supplies a progress-dialog helper, a
 * weak-reference message handler and license calls on resume and pause. A Resources override pins
 * the configuration to defaults, so the system font scale does not change the layout. Instance
 * fields hold bridge callbacks and page data; the static ones are shared by all activities.
 */
package com.wellavan.dhcloud.common.base;

import app.core.AppManager;
import storage.AppContextHolder;
import app.util.AppUtils;
import app.util.LocaleContextWrapper;

import location.LocationManager;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.wellavan.dhcloud.common.view.ProgressDialogFragment;
import com.wellavan.dhcloud.jsbridge.CallBack;
import com.wellavan.dhcloud.license.LicenseGuard;
import com.wellavan.dhcloud.module.h5.view.H5BridgeLay;

import io.realm.Realm;

import java.lang.ref.WeakReference;

/**
 * Description: activity base class
 */
public abstract class BaseActivity extends AppCompatActivity {
    private Realm keyValueRealm;
    protected ProgressDialogFragment progressDialog;
    protected Context context;

    public H5BridgeLay h5Bridge;

    public CallBack jsBridgeAux;
    public CallBack jsBridgeExtra;
    public CallBack jsBridgeMain;
    public CallBack jsBridgeHelper;
    public CallBack jsBridgeInternal;
    public String pageUrl;
    public String pageTitle;
    public static boolean sIsTokenExpired;
    public static boolean sNeedRefresh = true;
    public static String sLastToken;
    public static String sLastUrl;
    public static String sPendingValue = "";
    public static boolean sIsLoading;
    public static boolean sIsRegistered;
    public static String sLastError = "";
    /** Home page: false opens the native MainActivity, true the H5 home (isMerp "true" picks the merp one). */
    public static boolean useH5Main;
    public static String isMerp;
    public LocationManager locationManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Must run before wrap, which reads the AppUtils.locale value that this call sets.
        AppUtils.setLanguage();
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, AppUtils.locale));
    }

    /**
     * 获取布局，用于Activity创建时候加载布局
     *
     * @return int
     */
    public abstract int getLayoutId();

    /**
     * 具体的初始化工作
     */
    public abstract void initData();

    /**
     * 具体的view控件初始化工作
     */
    public abstract void initView();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initData and initView, so subclasses can look up views in
        // either.
        setContentView(getLayoutId());
        context = this;
        // Registered here so AppManager.currentActivity can return it; onDestroy removes it again.
        AppManager.getAppManager().addActivity(this);
        // This Realm stays open until onDestroy closes it, and getmKeyValueRealm returns this same
        // instance.
        keyValueRealm = Realm.getInstance(AppContextHolder.realmConfig);
        initData();
        initView();
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(String message) {
        // The dialog fragment is created on first use and reused on later calls.
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.getInstance();
        }
        // If the dialog is already shown, only its text changes and no second show is attempted.
        if (progressDialog.isAdded()) {
            progressDialog.refreshMessage(message);//可以更新显示的消息，直接return
            return;
        }
        progressDialog.setMessage(message);
        // A failure to show is printed and swallowed, so no dialog appears and no exception
        // reaches the caller.
        try {
            progressDialog.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgressDialog() {
        try {
            // Dismisses only while the dialog is visible; if no dialog was ever shown, nothing
            // happens.
            if (progressDialog != null && progressDialog.isVisible()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshProgressDialog(String message) {
        // Needs showProgressDialog to have run first, since progressDialog is only created there.
        progressDialog.refreshMessage(message);
    }

    public void handleMessage(Message msg) {
    }

    public static class ActivityHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep a finished activity from being collected;
         * once it has been collected, the message is dropped.
         */
        private WeakReference activityRef;

        public ActivityHandler(BaseActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        public void handleMessage(Message msg) {
            BaseActivity act = (BaseActivity) this.activityRef.get();
            if (act == null) {
                return;
            }
            act.handleMessage(msg);
        }
    }

    public ActivityHandler handler;
    /**
     * handler stays null until this method is called.
     */
    public void initializeHandler() {
        this.handler = new ActivityHandler(this);
    }

    protected void onResume() {
        super.onResume();
        LicenseGuard.enforce(this);
    }

    protected void onPause() {
        super.onPause();
        LicenseGuard.pause(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        // Closed after removal from AppManager and before super.onDestroy; the instance from
        // getmKeyValueRealm cannot be used after this.
        keyValueRealm.close();
        super.onDestroy();
    }

    public Realm getmKeyValueRealm() {
        return keyValueRealm;
    }
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Each call applies a fresh default Configuration, whose fontScale is 1, to the shared
        // Resources, which overrides the user's font-size setting.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * 防止系统字体修改对APP显示造成影响
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The reset in getResources is needed only for a non-default font scale, and it runs
        // before super handles the new configuration.
        if (newConfig.fontScale != 1) {//非默认值
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }
}
