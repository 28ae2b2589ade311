/*
 * Static helpers shared by several screens, built mainly around Bluetooth printing and menu
 * navigation. printInfo stores the text to print and lazily creates one Handler and one
 * BluetoothPrinter, both kept in DHApplication. It then branches on whether the device supports
 * Bluetooth, whether Bluetooth is on, and the printer state. Printer events arrive on the shared
 * Handler and go to connectListener when one is set, otherwise to toasts, and some failures open
 * the toPrintSetting dialog. processClickMenuItem sends a menu item to a submenu, a version
 * notice, a script, a camera-permission request or a web page, with the page's query pairs copied
 * into Intent extras. The remaining methods normalise strings, save bitmaps, hash files, look for
 * an su binary, parse JSON and doubles, and format location times and addresses.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.print.BluetoothPrinter;
import com.wellavan.dhcloud.common.print.PrintSettingActivity;
import com.wellavan.dhcloud.common.view.MessageDialog;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;
import com.wellavan.dhcloud.module.main.SecondMenuActivity;

import storage.AppContextHolder;
import app.view.ScriptRunner;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/** 处理定位 */
public class PrintHelper {
    /**
     * Set by processClickMenuItem and dismissed by its dialogs' button listeners. Each new notice
     * replaces the reference, so a listener always dismisses the most recently created dialog.
     */
    private static MessageDialog pendingDialog = null;// 菜单提示弹出框
    /**
     * When non-null, this listener takes priority over toasts in every Handler branch. It stays
     * set until setOnPrintConnectedListener replaces it, possibly with null.
     */
    public static PrintConnectListener connectListener = null;
    /**
     * Every printInfo call overwrites this, even with null or empty text. The Handler reads it
     * when a connected-state message arrives without msg.obj, and it is not cleared after sending.
     */
    private static String pendingPrintContent = null;// 最近一次请求打印的内容
    /**
     * Shared by toPrintSetting so that a second call made while the dialog is showing does not
     * stack another dialog.
     */
    public static MessageDialog dialog = null;// 蓝牙设置跳转弹出框

    static MessageDialog getPendingDialog() {
        return pendingDialog;
    }

    /**
     * 检查字符串是否为null
     */
    public static String checkNull(String string) {
        // TextUtils.isEmpty treats null as empty, so null, "" and the literal text "null" all give
        // "". Other text is returned untrimmed, so " " stays " ".
        return TextUtils.isEmpty(string) || "null".equals(string) ? "" : string;
    }

    /**
     * Same rule as the String overload, comparing and returning the value's toString form.
     */
    public static String checkNull(CharSequence string) {
        return TextUtils.isEmpty(string) || "null".equals(string.toString()) ? "" : string.toString();
    }

    /**
     * Catches any object whose toString is empty or "null". A String argument still resolves to
     * the more specific String overload.
     */
    public static String checkNull(Object string) {
        return (string == null || TextUtils.isEmpty(string.toString()) || "null".equals(string.toString())) ? "" : string.toString();
    }

    /**
     * 判断定位服务（GPS或网络）是否可用
     */
    public static boolean isLocServiceEnable(Context context) {
        // Returns true when either the GPS or the network provider is enabled. It says nothing
        // about whether location permission was granted.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    /**
     * 当前网络状态描述
     */
    public static String networkState() {
        // Returns a localised description string, not a boolean, so callers can show it directly.
        if (AppUtils.isNetworkAvailable(BaseApplication.getAppContext())) {
            return BaseApplication.getAppContext().getString(R.string.network_available);
        }
        return BaseApplication.getAppContext().getString(R.string.network_unavailable);
    }

    /**
     * The Handler reads the listener on each message, so setting it at any time affects later
     * events.
     */
    public static void setOnPrintConnectedListener(PrintConnectListener listener) {
        connectListener = listener;
    }

    /**
     * 通过蓝牙打印机打印内容
     */
    public static void printInfo(final Context context, final String content) {
        // Stored before any checks so the Handler can send it once an automatic connection,
        // started further down, reaches the connected state.
        pendingPrintContent = content;
        if (DHApplication.mainHandler == null) {
            // The handler is created only once and kept in DHApplication, so the context it
            // captures is that of the first call; the text to print comes from msg.obj or
            // pendingPrintContent.
            DHApplication.mainHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The what codes are handled as follows: 1 is a state change with the state in
                    // arg1, 5 is connection lost, 6 is connection failed, 7 is print success and 8
                    // is print error. Any other what value is ignored.
                    switch (msg.what) {
                        case 1: {
                            // 连接状态变化，arg1为连接状态
                            switch (msg.arg1) {
                                // States 0 and 1 are both reported as waiting for a connection.
                                case 0:
                                case 1:
                                    Log.d("蓝牙调试", "等待连接.....");
                                    if (connectListener != null) {
                                        connectListener.onConnectListen();
                                    }
                                    break;
                                case 2:
                                    Log.d("蓝牙调试", "正在连接.....");
                                    if (connectListener != null) {
                                        connectListener.onConnectting();
                                    }
                                    break;
                                case 3:
                                    // msg.obj is set when printInfo finds the printer already
                                    // connected. Otherwise the text of the latest printInfo call
                                    // is sent once the connection is made.
                                    if (msg.obj != null) {
                                        // The text is handed to the printer with the charset name
                                        // "GBK". msg.obj takes priority over pendingPrintContent,
                                        // so a direct send never falls back to older text.
                                        DHApplication.printManager.sendMessage(String.valueOf(msg.obj), "GBK");
                                    } else if (!TextUtils.isEmpty(pendingPrintContent)) {
                                        DHApplication.printManager.sendMessage(pendingPrintContent, "GBK");
                                    }
                                    Log.d("蓝牙调试", "已连接.....");
                                    if (connectListener != null) {
                                        connectListener.onConnectSuc();
                                    } else if (context != null && !((Activity) context).isFinishing()) {
                                        Toast.makeText(context, context.getString(R.string.connect_printer_device_suc), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                            }
                            break;
                        }
                        case 6: {
                            if (connectListener != null) {
                                connectListener.onConnectFailed();
                            } else if (context != null && !((Activity) context).isFinishing()) {
                                Toast.makeText(context, context.getString(R.string.connection_failed_try_again), Toast.LENGTH_SHORT).show();
                                // Without a listener, a failed connection also opens the
                                // device-reselect dialog, using the context captured when the
                                // Handler was created.
                                toPrintSetting(context);
                            }
                            break;
                        }
                        case 5: {
                            if (connectListener != null) {
                                connectListener.onConnectLost();
                            } else if (context != null && !((Activity) context).isFinishing()) {
                                Toast.makeText(context, context.getString(R.string.device_connection_lost), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        case 7: {
                            if (connectListener != null) {
                                connectListener.onPrintSuc();
                            } else if (context != null && !((Activity) context).isFinishing()) {
                                Toast.makeText(context, context.getString(R.string.print_ok), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        case 8: {
                            if (connectListener != null) {
                                connectListener.onPrintError();
                            } else if (context != null && !((Activity) context).isFinishing()) {
                                Toast.makeText(context, context.getString(R.string.print_error), Toast.LENGTH_SHORT).show();
                                // A print error without a listener is handled like a failed
                                // connection: a toast and then the reselect dialog.
                                toPrintSetting(context);
                            }
                            break;
                        }
                    }
                }
            };
        }
        // The printer is built with the application context and the shared Handler, so it outlives
        // the calling Activity and reports through that Handler.
        if (DHApplication.printManager == null) {
            DHApplication.printManager = new BluetoothPrinter(BaseApplication.getAppContext(), DHApplication.mainHandler);
        }

        // The branches are checked in order: no Bluetooth support, then connected (state 3), then
        // idle (0 or 1), then any other state with Bluetooth on, then Bluetooth off.
        if (!DHApplication.printManager.isAvailable()) {
            if (context != null && !((Activity) context).isFinishing()) {
                Toast.makeText(context, context.getString(R.string.device_not_support_bluetooth), Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (DHApplication.printManager.isBTopen() && DHApplication.printManager.getState() == 3) {// 设备已经连接
            if (!TextUtils.isEmpty(content)) {
                Message message = new Message();
                message.what = 1;
                message.arg1 = 3;
                message.obj = content;
                DHApplication.mainHandler.sendMessage(message);
                if (context != null && !((Activity) context).isFinishing()) {
                    Toast.makeText(context, context.getString(R.string.bluetooth_already_connected), Toast.LENGTH_SHORT).show();
                }
            }
            return;
        } else if (DHApplication.printManager.isBTopen() && (DHApplication.printManager.getState() == 0 || DHApplication.printManager
                .getState() == 1)) {// 设备未连接，尝试自动连接已配对设备
            // Empty by default. An empty address skips the lookup and leads straight to the
            // reselect dialog.
            String macAddress = AppContextHolder.getKeyValue("print_paired_address", "");
            BluetoothDevice blueDevice = null;
            if (!TextUtils.isEmpty(macAddress)) {
                blueDevice = DHApplication.printManager.getDevByMac(macAddress);
            }
            if (blueDevice == null) {
                toPrintSetting(context);
                return;
            }
            // Printing is not done here. It happens in the Handler when state 3 is reported, using
            // pendingPrintContent.
            DHApplication.printManager.connect(blueDevice);
            if (context != null && !((Activity) context).isFinishing()) {
                Toast.makeText(context, context.getString(R.string.auto_connect_device), Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (DHApplication.printManager.isBTopen()) {// 蓝牙已开启，处于其他连接状态
            toPrintSetting(context);
            return;
        } else { // 打开系统蓝牙的系统显示
            // In this branch the context is cast without a null check, so printInfo needs a
            // non-null Activity when Bluetooth is off. The enable request uses request code 0.
            Activity activity = (Activity) context;
            if (!activity.isFinishing() && !(activity instanceof PrintSettingActivity)) {
                // The enable request is sent only when PermissionUtils.judgeBluetoothPermission
                // returns true.
                if (PermissionUtils.judgeBluetoothPermission(activity)) {
                    Intent mBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // 请求开启蓝牙设备
                    activity.startActivityForResult(mBluetoothIntent, 0);
                }
            } else if (context != null && !((Activity) context).isFinishing()) {
                // isFinishing is checked again, so this toast appears only in a live
                // PrintSettingActivity.
                Toast.makeText(context, context.getString(R.string.please_open_the_bluetooth), Toast.LENGTH_SHORT).show();
            }
            return;
        }
    }

    /**
     * context must be an Activity, because both the button action and the show check cast it.
     */
    public static void toPrintSetting(final Context context) {
        // A new dialog is built only when none exists or the current one is not showing, for
        // example after it was dismissed.
        if (dialog == null || !dialog.isShowing()) {
            // 去连接设备
            dialog = new MessageDialog(context, "", context.getString(R.string.retry_select_device), MessageDialog.DOUBLE_BUTTON,
                    new MessageDialog.ButtonClickListener() {

                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.msg_dialog_btn1:
                                    // Opens device settings for a result with request code 10010
                                    // and the extra back=true. The result goes back to the calling
                                    // Activity.
                                    Intent intent = new Intent(context, PrintSettingActivity.class);
                                    intent.putExtra("back", true);
                                    ((Activity) context).startActivityForResult(intent, 10010);
                                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    dialog.dismiss();
                                    break;
                                case R.id.msg_dialog_btn2:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });
            // Sets the text of the first button, the one that opens settings.
            dialog.setButtonContent(context.getString(R.string.confirm), R.id.msg_dialog_btn1);
            Activity activity = (Activity) context;
            // Inside PrintSettingActivity, or when the Activity is finishing, the dialog is
            // created but not shown. Because it is not showing, the next call builds a fresh one.
            if (!activity.isFinishing() && !(activity instanceof PrintSettingActivity)) {
                dialog.show();
            }
        }
    }

    /**
     * Each method matches one Handler branch: onConnectListen for states 0 and 1, onConnectting
     * for state 2, onConnectSuc after the state-3 send, onConnectFailed for what 6, onConnectLost
     * for 5, onPrintSuc for 7 and onPrintError for 8.
     */
    public interface PrintConnectListener {
        public void onConnectListen();

        public void onConnectting();

        public void onConnectSuc();

        public void onConnectFailed();

        public void onConnectLost();

        public void onPrintError();

        public void onPrintSuc();
    }

    /** 处理点击菜单事件 */
    public static void processClickMenuItem(final Activity activity, MenuInfo item) {
        // 判断是否存在子菜单
        if (item.getChildren().size() > 0) {
            // An item with children only opens the submenu screen. Its own url, version limit and
            // click report are not handled.
            Intent intent = new Intent(activity, SecondMenuActivity.class);
            intent.putExtra("menus", item.getChildren());
            intent.putExtra("title", item.getName());
            activity.startActivity(intent);
            return;
        }
        // 判断最小版本号
        if (!TextUtils.isEmpty(item.getMinver())
                && AppUtils.compareVersion(AppUtils.getSoftwareVersionName(), item.getMinver()) < 0) {
            // A negative compareVersion result is taken to mean the installed version is below the
            // item's minver, so the page is blocked behind a one-button notice.
            String hintText = activity.getString(R.string.current_versions_not_support_this_function);
            pendingDialog = new MessageDialog(activity, activity.getString(R.string.hint_text), hintText,
                    MessageDialog.SINGLE_BUTTON, new MessageDialog.ButtonClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.msg_dialog_btn3:
                            pendingDialog.dismiss();
                            break;
                    }
                }
            });
            // Returns without reporting the click, because the menu was not opened.
            pendingDialog.show();
            return;
        }

        // The Intent is created before the url checks so the h5face branch can add its extra to
        // it.
        Intent intent = new Intent(activity, H5ContentActivity.class);
        // 添加url
        String url = item.getUrl();
        if (!TextUtils.isEmpty(url)) {
            // A script url runs through ScriptRunner instead of opening a page. It returns before
            // the click report at the end.
            if (url.startsWith("script:")) {
                String acroname = ScriptRunner.getCommandScript(url);
                ScriptRunner.callFunction(activity, acroname, item);
                return;
            } else if (url.startsWith("h5face:")) {
                // 人脸H5模块需要相机权限
                int cameraPersimmion = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                // Without camera permission, a notice is shown whose button requests CAMERA with
                // request code 51. The page is not opened, so the user must tap the menu item
                // again.
                if (cameraPersimmion != PackageManager.PERMISSION_GRANTED) {
                    pendingDialog = new MessageDialog(activity, activity.getString(R.string.hint_text), activity.getString(R.string.request_camera_permission),
                            MessageDialog.SINGLE_BUTTON, new MessageDialog.ButtonClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.msg_dialog_btn3:
                                    pendingDialog.dismiss();
                                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 51);
                                    break;
                            }
                        }
                    });
                    pendingDialog.show();
                    return;
                } else {
                    // 去掉h5face:
                    url = url.substring("h5face:".length());
                    // 带上tencenth5face参数
                    intent.putExtra("tencenth5face", "1");
                }
            }

            // 处理url中的其他参数
            processOtherParams(url, intent);

            // 添加时间戳参数t
            if (url.contains("?")) {
                // processOtherParams has already run, so the timestamp is not copied into the
                // extras. For example, page.html becomes page.html?t=<current millis>, and
                // page.html?a=1 becomes page.html?a=1&t=<millis>.
                url += "&t=" + new Date().getTime();
            } else {
                url += "?t=" + new Date().getTime();
            }
        }

        // When the url is empty, the page address is the server url alone, with no timestamp.
        intent.putExtra("url", AppUtils.getServerUrl() + url);

        // These two specific item ids open the page for a result with request codes 20 and 23. All
        // other items use a plain start.
        if ("9222293256293082599".equals(item.getId())) {
            activity.startActivityForResult(intent, 20);
        } else if ("7162592456020337038".equals(item.getId())) {
            activity.startActivityForResult(intent, 23);
        } else {
            activity.startActivity(intent);
        }
        // The slide animation applies to every page launch from this method.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        // 上传点击菜单事件
        AppUtils.sendMenuId(null, item.getId());
    }

    /** 处理url中的其他查询参数 */
    public static void processOtherParams(String url, Intent intent) {
        // Takes the text after the last '?'. With no '?', lastIndexOf returns -1 and the whole url
        // is treated as the query, so "a.html?x=1&y=2" gives extras x=1 and y=2.
        String query = url.substring(url.lastIndexOf("?") + 1);
        Map<String, String> map = new HashMap<String, String>();
        if (query != null && query.length() > 0) {
            String[] parameters = query.split("&");
            if (parameters != null && parameters.length > 0) {
                for (int i = 0; i < parameters.length; i++) {
                    // Values are not URL-decoded. "k=" gives one part and is skipped, and "k=a=b"
                    // keeps only "a". A repeated key keeps its last value.
                    String[] keyAndValue = parameters[i].split("=");
                    if (keyAndValue.length >= 2) {
                        map.put(keyAndValue[0], keyAndValue[1]);
                    }
                }
            }
        }

        // Every pair becomes a String extra, and an existing extra with the same key is
        // overwritten.
        if (!map.isEmpty()) {
            Set<java.util.Map.Entry<String, String>> pairs = map.entrySet();
            for (java.util.Map.Entry<String, String> entry : pairs) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Unlike checkNull, text containing only whitespace also counts as empty.
     */
    public static boolean isEmpty(String pStr) {
        if (pStr == null || pStr.length() == 0 || pStr.trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * 根据文件名后缀获取图片压缩格式
     */
    public static Bitmap.CompressFormat getFormat(String key) {
        // The suffix is matched after lower-casing, so ".JPG" and ".Png" are recognised. Suffixes
        // other than jpg, jpeg, png and webp give null.
        String suffix = key.toLowerCase();
        if (suffix.endsWith(".jpg") || suffix.endsWith("jpeg")) {
            return Bitmap.CompressFormat.JPEG;
        }

        if (suffix.endsWith(".png")) {
            return Bitmap.CompressFormat.PNG;
        }

        if (suffix.endsWith(".webp")) {
            return Bitmap.CompressFormat.WEBP;
        }

        return null;
    }

    /**
     * The compression format comes from the suffix of path.
     */
    public static boolean saveBitmap(Bitmap bitmap, int quality, String path) {
        boolean success = false;
        if (bitmap == null) {
            return false;
        }
        // A null file from FileUtils.createFile means nothing is written and false is returned.
        File file = FileUtils.createFile(path);
        if (file == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // The result of compress decides the return value once the stream has been flushed and
            // closed.
            success = bitmap.compress(getFormat(path), quality, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            // Any exception, including from flush or close, closes the stream and reports false.
            closeQuietly(fos);
            return false;
        }
        return success;
    }

    /**
     * Exceptions from close are swallowed, so cleanup in error paths cannot throw.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 是否root
     */
    public static boolean isRootSystem() {
        // Returns true when an executable su exists in a fixed system directory or in any
        // directory listed in PATH.
        if (hasSuInSystemDirs() || hasSuInPathDirs()) {
            return true;
        }
        return false;
    }

    private static List getPathDirectories() {
        // PATH entries are separated by ':'.
        String path = System.getenv("PATH");
        return Arrays.asList(path.split(":"));
    }


    private static boolean hasSuInSystemDirs() {
        // Each directory ends with '/', so plain string concatenation forms the file path.
        String[] paths = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        try {
            for (String path : paths) {
                File su = new File(path + "su");
                if (su.exists() && su.canExecute()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean hasSuInPathDirs() {
        List<String> paths = getPathDirectories();
        try {
            for (int i = 0; i < paths.size(); i++) {
                // The two-argument File constructor adds the separator, so PATH entries without a
                // trailing '/' still work.
                File su = new File(paths.get(i), "su");
                if (su.exists() && su.canExecute()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 计算file的md5
     * <p>
     *
     * @param file 文件
     */
    public static String getFileMD5(File file) {
        // Anything that is not a regular file, such as a missing path or a directory, returns
        // null.
        if (!file.isFile()) {
            return null;
        }
        StringBuilder md5 = new StringBuilder();
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // The file is read in 1024-byte chunks, so any file size can be hashed without loading
            // it all into memory.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(in);
            return null;
        }
        // A signum of 1 keeps the value non-negative. toString(16) drops leading zeros, and the
        // loop pads back to 32 hex digits, so a digest starting with byte 0x0a gives 31 digits and
        // one '0' is added.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        String digestStr = bigInt.toString(16);
        for (int i = 0; i < 32 - digestStr.length(); i++) {
            md5.append("0");
        }
        md5.append(digestStr);
        return md5.toString();
    }

    /**
     * 获取节点的字符串值，节点不存在时返回默认值
     */
    public static String optJSONObject(JSONObject json, String key, String defaultValue) throws JSONException {
        // isNull is true both for a missing key and for a JSON null, and both return defaultValue.
        // A null json also returns defaultValue.
        if (json == null || json.isNull(key)) {
            return defaultValue;
        }
        return json.getString(key);
    }

    /**
     * 将字符串解析为double，失败时返回默认值
     */
    public static double parseToDouble(String pStr, double defaultValue) {
        // null and "" return the default without trying to parse.
        if (pStr == null || pStr.length() == 0) {
            return defaultValue;
        }
        double d = defaultValue;
        try {
            // Surrounding whitespace is trimmed, so " 3.5 " gives 3.5, while "abc" keeps
            // defaultValue because the exception is ignored.
            d = Double.parseDouble(pStr.trim());
        } catch (Exception e) {
        }
        return d;
    }

    /**
     * 处理百度定位返回时间
     */
    public static String processBaiduTime(String recvTime) {
        String updateTime = recvTime;
        // Only strings shorter than the 19-character yyyy-MM-dd HH:mm:ss form are reformatted.
        // Parsing and formatting in GMT+8 zero-pads single-digit fields. Null, longer strings and
        // unparseable text are returned unchanged.
        if (recvTime != null && recvTime.length() < 19) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            try {
                Date date = sdf.parse(recvTime);
                long time = date.getTime();
                updateTime = sdf.format(time);
            } catch (ParseException e) {
            }
        }
        return updateTime;
    }

    /**
     * 百度定位返回地址，需做一些处理
     *
     * @param location
     */
    public static String processBaiduAddr(BDLocation location) {
        // 如果有就取值，没有就补空""
        String address = location.hasAddr() ? location.getAddrStr() : "";
        // getAddrStr can return null even when hasAddr is true, so it is normalised to "".
        address = address != null ? address : "";
        // 去掉"中国"前缀
        if (address.startsWith("中国")) {
            // Removes the two-character prefix "中国".
            address = address.substring(2);
        }
        // 拼接第一个有名称的POI
        List<Poi> pois = location.getPoiList();
        if (pois != null) {
            // Only the first POI with a non-null name is appended, followed by "附近". Without such
            // a POI, the address alone is returned.
            for (Poi p : pois) {
                if (p.getName() != null) {
                    return address + p.getName() + "附近";
                }
            }
        }
        return address;
    }

    public static String processGaodeAddr(AMapLocation location) {
        // Every occurrence of "靠近" is removed and "附近" is appended once at the end. A null address
        // becomes "".
        String address = location.getAddress();
        address = address != null ? address : "";
        if (address.contains("靠近")) {
            address = address.replace("靠近", "");
            address = address + "附近";
        }
        return address;
    }
}
