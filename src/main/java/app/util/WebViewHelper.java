/*
 * Links a BridgeWebView page to native code in three ways: it intercepts the page's resource
 * loads, registers the JavaScript bridge handlers, and sets up the web view and its user agent.
 * interceptUrl serves images listed in the upload table and cached H5 script, style and SVG files
 * from local storage. It fills that cache in background threads, and each thread's file name stays
 * in the shared downloadingUrls set until the thread ends. registerBridge attaches the module
 * bridges and the inline handlers; each handler parses the page's JSON argument and answers
 * through its CallBack, often with a JSON object that has a "code" field. The pay and download
 * handlers do their slow work on a new thread and post the outcome back through a Handler before
 * replying.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.MimeTypeMap;
import com.tencent.smtt.sdk.WebSettings;
import com.unionpay.UPPayAssistEx;
import com.wellavan.dhcloud.DhCloudSdk;
import com.wellavan.dhcloud.CodeInfo;
import com.wellavan.dhcloud.PayResponse;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.SdkListener;
import com.wellavan.dhcloud.ShareInfo;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.BridgeHandler;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.CallBack;
import com.wellavan.dhcloud.jsbridge.DefaultBridgeHandler;
import com.wellavan.dhcloud.jsbridge.PrintBridge;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import app.core.CachePaths;
import app.db.UploadFile;
import app.db.UploadFileDao;
import app.jsbridge.ConfigBridge;
import app.jsbridge.DeviceBridge;
import app.jsbridge.FileBridge;
import app.jsbridge.ImageBridge;
import app.jsbridge.LocationBridge;
import app.jsbridge.ScanBridge;
import app.jsbridge.VoiceBridge;
import app.network.HttpClient;
import app.pay.PayResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, and the only shared state is the set of running cache downloads.
 */
public class WebViewHelper
{
    /**
     * Accessor for the shared set, used by each cache download thread to release its file name
     * when it ends.
     */
    static HashSet getDownloadingUrls() {
        return downloadingUrls;
    }

    // 正在下载中的文件名
    private static HashSet downloadingUrls = new HashSet();
    public WebViewHelper()
    {
    }

    /**
     * Reports whether filePath, once resolved, lies under baseDir; the file handlers call it
     * before they read or write page-supplied names in the temp folder.
     */
    private static boolean isInsideFolder(String baseDir, String filePath)
    {
        try
        {
            // Canonical paths resolve "." and ".." segments and symbolic links, so a name such as
            // "../x" is judged by where it really points.
            String basePath = new File(baseDir).getCanonicalPath();
            // The trailing separator keeps sibling folders from matching: with base "/a/tmp", the
            // path "/a/tmpx/f" would pass a bare prefix test but fails against "/a/tmp/". It also
            // means the base folder itself does not count as inside, because "/a/tmp" does not
            // start with "/a/tmp/".
            if (!basePath.endsWith(File.separator))
            {
                basePath = basePath + File.separator;
            }
            String targetPath = new File(filePath).getCanonicalPath();
            return targetPath.startsWith(basePath);
        }
        catch (IOException e)
        {
            // A path that cannot be resolved is treated as outside the folder.
            return false;
        }
    }

    /**
     * 提取文件名称
     * */
    public static String getFileNameFromUrl(String url)
    {
        // Empty or null input yields null.
        if (TextUtils.isEmpty(url))
        {
            return null;
        }
        // The query string is cut first so that its slashes and values do not end up in the name.
        int index = url.indexOf("?");
        if (index != -1) {
            url = url.substring(0, index);
        }
        int slashIndex = url.lastIndexOf("/");

        if (slashIndex != -1 && slashIndex != url.length() - 1)
        {
            return url.substring(slashIndex + 1);
        }
        return null;
    }
    /**
     * Serves an uploaded image to the web view from the file recorded for its id in the upload
     * table, or returns null so that the view loads the URL itself.
     */
    public static WebResourceResponse interceptRes(String url)
    {
        // The check ignores case, but the id is taken from the text after the prefix's length, so
        // the prefix is expected at the very start of the URL.
        if (url.toLowerCase().contains("localresource://imageid"))
        {
            String imageName = url.substring("localresource://imageid".length(), url.length());
            String imageId = "";

            if (!TextUtils.isEmpty(imageName)) {
                // Only the last extension is cut: "42.big.png" gives the id "42.big", and a name
                // without a dot is used whole.
                if (imageName.contains(".")) {
                    imageId = imageName.substring(0, imageName.lastIndexOf("."));
                } else  {
                    imageId = imageName;
                }
            }
            // An empty id is still looked up; a missing row or an empty stored path leads to the
            // null return.
            UploadFile uploadFile = UploadFileDao.getUploadFileItem(imageId);
            String path = "";

            if (uploadFile != null && !TextUtils.isEmpty(uploadFile.getFilePath()))
            {
                path = uploadFile.getFilePath();
            }
            if (!TextUtils.isEmpty(path))
            {
                File file = new File(path);
                String fileName = file.getName();
                try{
                    int index = fileName.lastIndexOf(".");
                    // A stored file with no extension is not served at all, since no MIME type can
                    // be chosen for it.
                    if (index != -1 )
                    {
                        String extensionName = fileName.substring(index + 1);
                        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                        String mime = mimeTypeMap.getMimeTypeFromExtension(extensionName);
                        // Unknown extensions fall back to the wildcard type.
                        if (mime == null)
                        {
                            mime = "*/*";
                        }

                        // The table can point at a file that has since been removed; null then
                        // lets the normal load go ahead.
                        if (!new File(path).exists())
                        {
                            return null;
                        }

                        // The open stream is handed to the web view, which reads it after this
                        // method returns.
                        WebResourceResponse response = new WebResourceResponse(mime,
                                "utf-8", new FileInputStream(path));
                        return response;
                    }
                }catch (Exception e)
                {
                    // Any failure here, such as the file vanishing between the check and the open,
                    // ends in the null return below.
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    /**
     * Decides, for each resource the page requests, whether to answer from local storage; a null
     * return lets the web view fetch the URL over the network as usual.
     */
    public static WebResourceResponse interceptUrl(final Activity context, final String url)
    {

        // Image ids go to interceptRes, which makes the same case-insensitive test.
        if (url.toLowerCase().contains("localresource://imageid"))
        {
            return interceptRes(url);
        }
        else if (url.contains("/cloud/h5/") || url.contains("/qince/h5/") || url.contains("/dinghuo/h5/") || url.contains("/open/js/")){
            // Only URLs that contain one of the four path fragments above reach this branch and
            // the offline cache; all others go straight to the network.
            try{
                final String fileName = getFileNameFromUrl(url);
                // The cache folder is created on first use, and the file name is joined to its
                // path by plain concatenation, with no separator added.
                String path = CachePaths.jsBridgeH5OfflinePath;

                File fileDir = new File(path);
                if (!fileDir.exists()){
                    fileDir.mkdirs();
                }
                final File file = new File(path + fileName);
                // A cached copy wins over the network, so the page sees a new version only after
                // the cached file is replaced.
                if (file.exists()){
                    InputStream inputStream = new FileInputStream(file);
                    // With no dot, lastIndexOf gives -1 and the whole name is used as the
                    // extension; the map then usually returns null and the wildcard type is used.
                    String extensionName = fileName.substring(fileName.lastIndexOf(".") + 1);
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String mime = mimeTypeMap.getMimeTypeFromExtension(extensionName);
                    if (mime == null)
                    {
                        mime = "*/*";
                    }
                    WebResourceResponse response = new WebResourceResponse(mime,
                            "UTF-8", inputStream);
                    return response;
                }else {
                    //手机无缓存文件，访问服务器下载
                    if (fileName != null && (fileName.endsWith(".css") || fileName.endsWith(".js")|| fileName.endsWith(".svg"))){
                        // On a cache miss this request still goes to the network, while a
                        // background copy is fetched so that later loads find it cached; only
                        // names ending in .css, .js or .svg are fetched. A name already in the set
                        // is being fetched by another thread, so no second thread starts.
                        if (downloadingUrls.contains(fileName)){
                            System.out.println("jsmatchtest " + fileName + " is downloading");
                            return null;
                        }
                        // The name is marked before the thread starts, so a request that arrives
                        // in the meantime sees it.
                        downloadingUrls.add(fileName);
                        // The download goes to a temporary file named by the URL's MD5, so a
                        // partly written file never appears under the real name that the cache
                        // check looks for.
                        final File tmpFile = new File(path + AppUtils.md5(url));
                        Thread downloadThread = new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    // The helper returns both the body stream and the server's
                                    // digest under "originmd5"; the file is kept only when its own
                                    // MD5 matches that digest.
                                    HashMap<String, Object> resultMap = HttpClient.okHttpGetFileInputStream(url, null);
                                    InputStream inputStream = (InputStream) resultMap.get("inputStream");
                                    String originmd5 = (String) resultMap.get("originmd5");
                                    // false truncates any temporary file left over from an earlier
                                    // attempt.
                                    FileOutputStream fs = new FileOutputStream(tmpFile,false);
                                    byte[] buffer = new byte[4096];
                                    while (true) {
                                        int readnum = inputStream.read(buffer); // 读入到缓冲区
                                        if (readnum == -1){
                                            break;
                                        }
                                        fs.write(buffer,0,readnum);
                                    }
                                    fs.close();
                                    inputStream.close();
                                    String filemd5 = PrintHelper.getFileMD5(tmpFile);
                                    // A mismatch or a missing digest leaves the temporary file in
                                    // place and the cache entry absent, so the next request for
                                    // the file tries again.
                                    if (filemd5 != null && filemd5.equals(originmd5)){
                                        //md5校验成功
                                        long start = System.currentTimeMillis();
                                        // renameTo can fail, for example across file systems, so
                                        // the fallback copies the temporary file and then deletes
                                        // it.
                                        boolean is_rename=tmpFile.renameTo(file);
                                        if(!is_rename)
                                        {
                                            System.out.println("jsmatchtest rename fail:" + fileName);
                                            FileUtils.copyFile(tmpFile.getPath(), file.getPath());
                                            FileUtils.deleteFile(tmpFile.getPath());
                                        }
                                        // start is taken after the digest check, so the logged
                                        // time covers only moving the file into place.
                                        System.out.println("jsmatchtest filemd5:" + filemd5.substring(0, 8) + " name:" + fileName + " success time=" + (System.currentTimeMillis() - start));
                                    }else {
                                        System.out.println("jsmatchtest filemd5:" + filemd5 + "originmd5:" + originmd5 + " url:" + url);
                                    }
                                }catch (Exception e){
                                }finally {
                                    // Removal happens in finally, so a failed download does not
                                    // block later attempts for the same name.
                                    getDownloadingUrls().remove(fileName);
                                }
                            }
                        };
                        downloadThread.start();
                    }else{
                        System.out.println("jsmatchtest not match rule:" + url);
                    }
                }
            }catch (Exception e)
            {
                // Errors here also end in the null return, which leaves the load to the network.
                e.printStackTrace();
            }
        }

        return null;
    }
    /**
     * Attaches the native functions the page can call: the module bridges first, then the handlers
     * defined inline below, which keep a reference to the activity for intents, screen checks and
     * the pay SDKs.
     */
    public static void registerBridge(final BaseActivity activity, BridgeWebView webView)
    {
        ConfigBridge.registerBridge(activity, webView);
        DeviceBridge.registerBridge(activity, webView);
        ScanBridge.registerBridge(activity, webView);
        LocationBridge.registerBridge(activity, webView);
        ImageBridge.registerBridge(activity, webView);
        FileBridge.registerBridge(activity, webView);
        PrintBridge.registerBridge(activity, webView);
        VoiceBridge.registerBridge(activity, webView);

        webView.registerHandler("getLoginInfo", new BridgeHandler()
        {

            @Override
            public void handler(String data, final CallBack function)
            {
                // If lastScheme is not valid JSON, the raw value is sent back unchanged, because
                // lastScheme is replaced only after every edit has succeeded.
                String lastScheme = DHApplication.lastScheme;
                try{
                    JSONObject jsonObject = new JSONObject(DHApplication.lastScheme);
                    JSONObject selectedSupplierJsonObject = jsonObject.optJSONObject("selectedSupplier");
                    if (selectedSupplierJsonObject != null){

                        // sysParms and menuInfo under selectedSupplier are replaced with empty
                        // arrays in the copy sent to the page; the stored string is not changed.
                        selectedSupplierJsonObject.put("sysParms", new JSONArray());
                        selectedSupplierJsonObject.put("menuInfo", new JSONArray());
                    }
                    // userField is added at the top level of the object.
                    jsonObject.put("userField", AppUtils.getUserField());
                    lastScheme = jsonObject.toString();
                }catch (Exception e){

                }

                function.onCallBack(lastScheme);

            }
        });

        //判断当前是不是主页面
        webView.registerHandler("isHomePage", new BridgeHandler()
        {
            @Override
            public void handler(String data, final CallBack function)
            {

                // The reply is {"result":"0"} inside the H5 content screen and {"result":"1"}
                // elsewhere; the empty string is sent only if building the JSON fails.
                String result = "";
                try
                {
                    JSONObject retJson = new JSONObject();
                    // 判断当前是否为H5ContentActivity
                    if (activity instanceof H5ContentActivity)
                    {
                        retJson.put("result", "0");
                    }
                    else
                    {
                        retJson.put("result", "1");
                    }
                    result = retJson.toString();
                }
                catch (JSONException e1)
                {
                    e1.printStackTrace();
                }

                function.onCallBack(result);

            }
        });

        webView.registerHandler("getNetworkType", new BridgeHandler()
        {
            @Override
            public void handler(String data, final CallBack function)
            {
                // The network type string is passed through as it is, not wrapped in JSON.
                String networkType = AppUtils.getNetworkType();
                function.onCallBack(networkType);
            }
        });

        webView.registerHandler("getIdentification", new BridgeHandler()
        {
            @Override
            public void handler(String data, final CallBack function)
            {
                // Replies with the package name under "result"; if building the JSON fails, no
                // reply is sent.
                try
                {
                    JSONObject retJson = new JSONObject();
                    retJson.put("result", AppUtils.getPackageName());
                    function.onCallBack(retJson.toString());
                }
                catch (JSONException e1)
                {
                }
            }
        });

        webView.registerHandler("getSystemParameter", new BridgeHandler()
        {
            @Override
            public void handler(String data, final CallBack function)
            {
                // Answers with the last host recorded by DHApplication as a plain string, or with
                // an empty string when none is set.
                if (!TextUtils.isEmpty(DHApplication.lastHost))
                {
                    function.onCallBack(DHApplication.lastHost);
                }
                else
                {
                    function.onCallBack("");
                }
            }
        });

        // 调用SDK的支付接口
        webView.registerHandler("slopenpay", new BridgeHandler()
        {
            @Override
            public void handler(String data, final CallBack function)
            {
                // data, 格式如下jSON：
                // {"appKey":"xxx",
                // "dealerCode":"xxx",
                // "linkManId":"xxx",
                // "orderId":"xxx",
                // "payAmount":"xxx"}
                JSONObject jsonObject = null;
                try
                {
                    // Invalid JSON is logged and no reply is sent.
                    jsonObject = new JSONObject(data);
                    String appKey = "";
                    String dealerCode = "";
                    String orderId = "";
                    String linkManId = "";
                    String payAmount = "";
                    // Fields that are missing or JSON null stay as empty strings.
                    if (!jsonObject.isNull("appKey"))
                    {
                        appKey = jsonObject.getString("appKey");
                    }
                    
                    if (!jsonObject.isNull("dealerCode"))
                    {
                        dealerCode = jsonObject.getString("dealerCode");
                    }
                    
                    if (!jsonObject.isNull("orderId"))
                    {
                        orderId = jsonObject.getString("orderId");
                    }

                    if (!jsonObject.isNull("payAmount"))
                    {
                        payAmount = jsonObject.getString("payAmount");
                    }

                    if (!jsonObject.isNull("linkManId"))
                    {
                        linkManId = jsonObject.getString("linkManId");
                    }
                    // An empty or non-numeric payAmount makes parseFloat throw
                    // NumberFormatException before openPay runs; it is caught below, and the page
                    // gets no reply. Example: "12.50" is passed as 12.5f.
                    DhCloudSdk.openPay(activity, appKey, dealerCode, orderId, Float.parseFloat(payAmount), new SdkListener()
                    {
                        
                        @Override
                        public void onShare(ShareInfo shareinfo)
                        {
                            // Share events are only logged; the page is not told about them.
                            System.out.println("==========code" + shareinfo.type);
                        }
                        
                        @Override
                        public void onResp(PayResponse payresp)
                        {
                            // Pay responses reach the page as an object with an empty "result",
                            // the response code under "code" and its text under "message".
                            System.out.println("==========code" + payresp.code+"=="+payresp.message);
                            try
                            {
                                JSONObject retJson = new JSONObject();
                                retJson.put("result", "");
                                retJson.put("code", payresp.code);
                                retJson.put("message", payresp.message);
                                function.onCallBack(retJson.toString());
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        
                        @Override
                        public void onCode(CodeInfo codeinfo)
                        {
                            // Code events are mapped differently: the event's code goes into
                            // "result", its value into "code", and the message stays empty.
                            System.out.println("==========code" + codeinfo.code+"=="+codeinfo.value);
                            try
                            {
                                JSONObject retJson = new JSONObject();
                                retJson.put("result", codeinfo.code);
                                retJson.put("code", codeinfo.value);
                                retJson.put("message", "");
                                function.onCallBack(retJson.toString());
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    
                }
                catch (JSONException | NumberFormatException e1)
                {
                    e1.printStackTrace();
                }
                
            }
            
        });

        // qmfpay 支付接口
        // 统一支付参数列表说明
        // "payChannel" 支付方式 "WXPay" 微信支付 "AliPay" 支付宝支付 "UPPay" 银联支付
        // "payData" 支付渠道所需要的json数据
        webView.registerHandler("qmfpay", new BridgeHandler()
        {
            
            @Override
            public void handler(String data, final CallBack function)
            {
                try
                {
                    // Invalid JSON in data goes to the outer catch, which replies with code -1 and
                    // "数据解析异常".
                    JSONObject jsonObject = new JSONObject(data);
                    // optString returns an empty string for a missing key, so a missing payChannel
                    // falls into the error branch below.
                    String payChannel = jsonObject.optString("payChannel");
                    String payData = jsonObject.optString("payData");

                    //银联钱包
                    if ("UPPay".equals(payChannel))
                    {
                        // The UPPay channel checks through isExistApp that its client package is
                        // installed; if it is not, the page gets code -1 with resultCode "1003",
                        // and the SDK is not started.
                        boolean isExistsUppayApp = AppUtils.isExistApp(activity, "com.unionpay");
                        if (!isExistsUppayApp){
                            if (function != null)
                            {
                                try{
                                JSONObject payresult = new JSONObject();
                                payresult.put("code", "-1");
                                payresult.put("message", "云闪付客户端未安装");
                                payresult.put("resultCode", "1003");
                                payresult.put("resultInfo", "{\"resultMsg\":\"支付客户端未安装\"}");
                                function.onCallBack(payresult.toString());
                                }
                                catch (JSONException e1)
                                {
                                e1.printStackTrace();
                                }
                            }
                            return;
                        }
                        String tn = "";
                        // Unparseable payData or a missing "tn" key is caught here and leaves tn
                        // empty, so the check below sends the parameter error rather than the
                        // general parse error. Example: payData "{}" makes getString throw, tn
                        // stays "", and the page gets "云闪付参数传递有误".
                        try{
                        JSONObject payDataObject = new JSONObject(payData);
                        tn = payDataObject.getString("tn");
                        }
                        catch (JSONException e1)
                        {
                        e1.printStackTrace();
                        }
                        if (TextUtils.isEmpty(tn))
                        {
                            if (function != null)
                            {
                                try{
                                JSONObject payresult = new JSONObject();
                                payresult.put("code", "-1");
                                payresult.put("message", "云闪付参数传递有误");
                                function.onCallBack(payresult.toString());
                                }
                                catch (JSONException e1)
                                {
                                e1.printStackTrace();
                                }
                            }
                            return;
                        }

                        // Starts the UPPay client with the transaction number; this handler sends
                        // no reply of its own afterwards.
                        UPPayAssistEx.startPay(activity, null, null, tn, "00");



                        return;
                    }

                    //微信钱包
                    else if ("WXPay".equals(payChannel))
                    {
                        // The two wallet channels are mapped to the channel codes that
                        // UnifyPayRequest carries, and both use the request built below.
                        payChannel = "01";
                    }
                    //支付宝钱包
                    else if ("AliPay".equals(payChannel))
                    {
                        payChannel = "02";
                    }
                    else {
                        // Any other channel value, including an empty one, gets code -1, and no
                        // payment starts.
                        if (function != null)
                        {
                            try
                            {
                                JSONObject payresult = new JSONObject();
                                payresult.put("code", "-1");
                                payresult.put("message", "支付渠道设置错误");
                                function.onCallBack(payresult.toString());

                            }
                            catch (JSONException e1)
                            {
                                e1.printStackTrace();
                            }
                        }
                        return;
                    }

                    UnifyPayPlugin upPay = UnifyPayPlugin.getInstance(activity);
                    UnifyPayRequest payRequest =new UnifyPayRequest();
                    payRequest.payChannel = payChannel;
                    payRequest.payData = payData;

                    // The listener is set before the request is sent, so that the result of this
                    // request is routed to this page's callback.
                    upPay.setListener(new UnifyPayListener()
                    {
                        
                        @Override
                        public void onResult(String resultCode, String resultInfo)
                        {
                            if (function != null)
                            {
                                try{
                                JSONObject payresult = new JSONObject();
                                // Only resultCode "0000" counts as success and gives code "0"; any
                                // other code gives code -1 with the result info appended to the
                                // message. Both raw values are passed back as well.
                                if ("0000".equals(resultCode))
                                {
                                    payresult.put("code", "0");
                                    payresult.put("message", "支付成功");
                                }
                                else
                                {
                                    payresult.put("code", "-1");
                                    payresult.put("message", "支付失败:" + resultInfo);
                                }
                                payresult.put("resultCode", resultCode);
                                payresult.put("resultInfo", resultInfo);
                                function.onCallBack(payresult.toString());
                                }
                                catch (JSONException e)
                                {
                                e.printStackTrace();
                                }
                            }

                        }
                    });
                    upPay.sendPayRequest(payRequest);
                }
                catch (JSONException e1)
                {
                    if (function != null)
                    {
                        try
                        {
                            JSONObject payresult = new JSONObject();
                            payresult.put("code", "-1");
                            payresult.put("message", "数据解析异常");
                            function.onCallBack(payresult.toString());

                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch (Exception e1)
                {
                    // Other runtime failures are only logged, and the page gets no reply.
                    e1.printStackTrace();
                }
            }
            
        });
        
        // 支付宝支付h5
        webView.registerHandler("alipay", new BridgeHandler()
        {
            
            @Override
            public void handler(String data, final CallBack function)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing orderInfo becomes an empty string and is still passed to PayTask.
                    final String orderInfo = jsonObject.optString("orderInfo");

                    // The Handler is tied to the looper of the thread running this bridge handler,
                    // so the pay result is processed there and not on the pay thread.
                    final Handler uiHandler = new Handler(new Handler.Callback()
                    {
                        
                        @Override
                        public boolean handleMessage(Message msg)
                        {
                            // 112 is the tag the pay thread puts on its message; other tags are
                            // ignored.
                            switch (msg.what)
                            {
                                case 112:
                                {
                                    @SuppressWarnings("unchecked")
                                    PayResult payResult = new PayResult((Map<String, String>)msg.obj);
                                    String resultInfo = payResult.getResult();
                                    
                                    String resultStatus = payResult.getResultStatus();

                                    if (function != null)
                                    {
                                        try{
                                        JSONObject payresult = new JSONObject();
                                        // Only resultStatus "9000" is reported as success (code
                                        // "0"); any other status, including null, gives code -1.
                                        if (TextUtils.equals(resultStatus, "9000"))
                                        {
                                        payresult.put("code", "0");
                                        payresult.put("message", "支付成功");
                                        }
                                        else
                                        {
                                        payresult.put("code", "-1");
                                        payresult.put("message", "支付失败");
                                        }
                                        function.onCallBack(payresult.toString());
                                        }
                                        catch (JSONException e)
                                        {
                                        e.printStackTrace();
                                        }
                                    }
                                        
                                        
                                   break;
                                }
                                
                                default:
                                    break;
                            }
                            // Returning false passes the message on to the Handler's own
                            // handleMessage, which does nothing here.
                            return false;
                        }
                    });
                    
                    Runnable payRunnable = new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            PayTask alipay = new PayTask(activity);
                            // payV2 blocks until the payment flow ends, which is why it runs on
                            // its own thread.
                            Map<String, String> result = alipay.payV2(orderInfo, true);

                            Message msg = new Message();
                            msg.what = 112;
                            msg.obj = result;
                            uiHandler.sendMessage(msg);
                        }
                    };
                    // 在子线程中发起支付
                    Thread payThread = new Thread(payRunnable);
                    // The bridge handler returns at once; the reply is sent later from
                    // handleMessage.
                    payThread.start();
                }
                catch (JSONException e)
                {
                    // Only a failure to parse the page's JSON lands here, and it gets code -1 with
                    // "数据解析异常".
                    if (function != null)
                    {
                        try
                        {
                            JSONObject payresult = new JSONObject();
                            payresult.put("code", "-1");
                            payresult.put("message", "数据解析异常");
                            function.onCallBack(payresult.toString());

                        }
                        catch (JSONException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                }
                
            }
        });

        // 分享
        webView.registerHandler("shareText", new BridgeHandler()
        {
            @Override
            public void handler(final String data, CallBack function)
            {
                try
                {
                    // A missing "text" key shares an empty string.
                    JSONObject jsonObject = new JSONObject(data);
                    String shareText = jsonObject.optString("text");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    intent.setType("text/plain");
                    // The page gets no callback, and invalid JSON is ignored without any reply.
                    activity.startActivity(Intent.createChooser(intent, "分享到"));
                }
                catch (JSONException e)
                {
                }
            }
        });

        webView.registerHandler("isExistsFile", new BridgeHandler()
        {

            @Override
            public void handler(String data, final CallBack function)
            {
                String fileName = "";

                try
                {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing fileName leaves the empty string, so filePath becomes the temp
                    // folder path itself.
                    fileName = jsonObject.getString("fileName");
                }
                catch (JSONException e1)
                {
                    e1.printStackTrace();
                }
                String filePath = CachePaths.tempPath + fileName;

                try
                {
                    JSONObject returnObj = new JSONObject();
                    // The existence test runs only for paths inside the temp folder, so a name
                    // like "../x" reports "0". With an empty name the folder itself does not count
                    // as inside, so the reply is also "0".
                    boolean exists = isInsideFolder(CachePaths.tempPath, filePath) && new File(filePath).exists();
                    returnObj.put("isExists", exists ? "1" : "0");
                    // The computed path and the name are echoed back whatever the result.
                    returnObj.put("filePath", filePath);
                    returnObj.put("fileName", fileName);
                    function.onCallBack(returnObj.toString());
                }
                catch (JSONException e1)
                {
                    e1.printStackTrace();
                }

            }
        });

        webView.registerHandler("downloadFile", new BridgeHandler()
        {
            @Override
            public void handler(final String data, final CallBack function)
            {
                String fileName = "";
                String size = "";
                String downloadUrl = "";

                try
                {
                    JSONObject jsonObject = new JSONObject(data);
                    // Keys are read in this order, so if one is missing, the keys after it keep
                    // their empty defaults.
                    fileName = jsonObject.getString("fileName");
                    downloadUrl = jsonObject.getString("downloadUrl");
                    size = jsonObject.getString("size");
                }
                catch (JSONException e1)
                {
                    e1.printStackTrace();
                }
                // The temp folder is created if needed, before any path check.
                String path = CachePaths.tempPath;

                File fileDir = new File(path);
                if (!fileDir.exists())
                {
                    fileDir.mkdirs();
                }
                final String url = downloadUrl;
                final String fileSize = size;
                final String filePath = path + fileName;
                // A name that resolves outside the temp folder, or cannot be resolved, gets an
                // immediate reply with code "0" and the computed path, and nothing is downloaded.
                if (!isInsideFolder(path, filePath))
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", "0");
                        jsonObject.put("filePath", filePath);
                        jsonObject.put("message", "");
                        function.onCallBack(jsonObject.toString());
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    return;
                }
                // This Handler belongs to the looper of the thread that runs this bridge handler,
                // and it receives tag 111 from the download thread below.
                final Handler finishHandler = new Handler(new Handler.Callback()
                {
                    
                    @Override
                    public boolean handleMessage(Message arg0)
                    {
                        switch (arg0.what)
                        {
                            case 111:
                            {
                                try
                                {
                                    String message = (String)arg0.obj;
                                    File file = new File(filePath);
                                    JSONObject jsonObject = new JSONObject();
                                    // Success needs the file on disk to match the declared size
                                    // exactly. An empty or unparseable size becomes -1, which no
                                    // file length equals, so the reply is then always "0".
                                    // Example: size "2048" with 2048 bytes written gives code "1".
                                    int filesize = AppUtils.parseToInt(fileSize, -1);
                                    if (file.exists() && file.length() == filesize)
                                    {
                                        jsonObject.put("code", "1");
                                    }
                                    else
                                    {
                                        jsonObject.put("code", "0");
                                    }
                                    jsonObject.put("filePath", filePath);
                                    // message is empty after a clean download and carries the
                                    // exception's message after a failure.
                                    jsonObject.put("message", message);
                                    function.onCallBack(jsonObject.toString());
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                                
                                break;
                            }
                            default:
                                break;
                        }
                        return false;
                    }
                });
                
                new Thread(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        String errorMsg = "";
                        try
                        {
                            // Any exception from the request or the copy skips the rest of the
                            // copy and is passed on as the error message; a partly written file
                            // may remain on disk.
                            InputStream inputStream = HttpClient.okHttpGetInputStream(url, null);
                            File file = new File(filePath);
                            // false truncates an existing file with this name, so a repeated
                            // download replaces it.
                            FileOutputStream fs = new FileOutputStream(file,false);
                            byte[] buffer = new byte[4096];
                            while (true)
                            {
                                int readnum = inputStream.read(buffer); // 读入到缓冲区
                                if (readnum == -1)
                                {
                                    break;
                                }
                                fs.write(buffer, 0, readnum);
                            }
                            fs.close();
                            inputStream.close();
                        }
                        catch (Exception e)
                        {
                            errorMsg = e.getMessage();
                        }
                        // The message is sent whether or not the download succeeded, so a failure
                        // is reported to the page rather than dropped.
                        Message message = new Message();
                        message.what = 111;
                        message.obj = errorMsg;
                        finishHandler.sendMessage(message);
                    }
                }).start();
            }
        });

        webView.registerHandler("openFile", new BridgeHandler()
        {

            @Override
            public void handler(final String data, final CallBack function)
            {
                String filePath = "";

                try
                {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing filePath leaves an empty string, for which exists() is false, and
                    // the reply is code "0".
                    filePath = jsonObject.getString("filePath");
                }
                catch (JSONException e1)
                {
                    e1.printStackTrace();
                }

                try
                {
                    File file = new File(filePath);
                    JSONObject jsonObject = new JSONObject();
                    // code "1" needs both an existing file and a true result from
                    // openFileByAbsolutePath; that method is not called when the file is missing.
                    if (file.exists() && AppUtils.openFileByAbsolutePath(activity, filePath))
                    {
                        jsonObject.put("code", "1");
                    }
                    else
                    {
                        jsonObject.put("code", "0");
                    }
                    jsonObject.put("message", "");
                    function.onCallBack(jsonObject.toString());
                }
                catch (JSONException e1)
                {
                    e1.printStackTrace();
                }
            }
        });
    }
    
    /**
     * Prepares a web view for the bridge pages: a default bridge handler, downloads passed to
     * other apps, zoom with a wide viewport, and an extended user agent.
     */
    public static void setWebviewSetting(final Activity activity, BridgeWebView webView)
    {
        // The default handler takes page calls that name no registered handler.
        webView.setDefaultHandler(new DefaultBridgeHandler());
        
        webView.setDownloadListener(new DownloadListener()
        {
            
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                // Downloads are not handled in the app; the URL goes out in an ACTION_VIEW intent
                // for another app to open.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });
        WebSettings webSettings = webView.getSettings();
        
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        
        // Each token is appended only if its name is not already in the user agent, so calling
        // this again on the same view does not repeat tokens.
        String userAgent = webSettings.getUserAgentString();
        StringBuffer sb = new StringBuffer();
        if (!userAgent.contains("DinghuoAppVersion"))
        {
            sb.append(" DinghuoAppVersion/" + AppUtils.getSoftwareVersionName());
        }
        if (!userAgent.contains("clientType"))
        {
            sb.append(" clientType/" + BaseApplication.getAppContext().getString(R.string.dinghuo_client_type_android));
        }
        if (!userAgent.contains("Language"))
        {
            sb.append(" Language/" + AppUtils.getLanguage());
        }
        // The setter is called only when something was added. Example: a user agent that has none
        // of the three names gains all three tokens, each as a space, the name, a slash and the
        // value.
        if (sb.length() > 0)
        {
            userAgent = userAgent + sb.toString();
            webSettings.setUserAgentString(userAgent);
        }
    }
}
