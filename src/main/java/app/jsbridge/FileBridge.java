/*
 * Registers two bridge handlers on the web view: previewFile fetches a file into the bridge temp
 * folder and opens it, and uploadFile sends a local file with extra form fields to a URL. Both
 * first pass BridgeAuth, then parse the JSON argument, then reply through the CallBack with an
 * errMsg shaped as name:ok or name:fail,reason. Network work runs on a new thread that asks the
 * activity to show its progress dialog. That thread posts its result as a Message to a Handler
 * made by the calling thread, which builds the reply and dismisses the dialog.
 */
package app.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.BridgeHandler;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.CallBack;

import app.core.CachePaths;
import audio.AudioPermission;
import app.network.HttpClient;
import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FileBridge {
    /**
     * Accepts only a bare name: no slash, backslash or NUL, and not . or ... Appending it to the
     * temp folder path therefore cannot point outside that folder.
     */
    private static boolean isPlainFileName(String name) {
        return !name.contains("/") && !name.contains("\\") && !name.contains("\0")
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * The captured activity opens files and shows and dismisses the progress dialog in every reply
     * path of both handlers.
     */
    public static void registerBridge(final BaseActivity activity, BridgeWebView bridgeWebView) {
        BridgeWebView webView = bridgeWebView;
        webView.registerHandler("previewFile", new BridgeHandler() {

            @Override
            public void handler(String data, CallBack callBack) {
                // A denied call has already been answered inside authPass, so the handler just
                // stops.
                if (!BridgeAuth.authPass("previewFile", callBack))
                    return;

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    final String url = jsonObject.optString("url");
                    // A missing size reads as 0, so a cached zero-length file counts as up to
                    // date.
                    long size = jsonObject.optLong("size");
                    String filename = jsonObject.optString("name");
                    // With no name given, the name is the last path segment of the URL, ignoring
                    // any query string.
                    if (TextUtils.isEmpty(filename)) {
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            if (url.contains("?")) {
                                filename = url.substring(url.lastIndexOf('/', url.indexOf('?')) + 1, url.indexOf('?'));
                            } else {
                                filename = url.substring(url.lastIndexOf('/') + 1);
                            }
                        } else {
                            // A local path without a slash is taken whole as the name; otherwise
                            // the part after the last slash is used, so /sdcard/a.doc gives a.doc.
                            if (!url.contains("/")) {
                                filename = url;
                            } else {
                                filename = url.substring(url.lastIndexOf('/') + 1);
                            }
                        }
                    }
                    if (TextUtils.isEmpty(filename)) {
                        if (callBack != null) {
                            JSONObject reply = new JSONObject();
                            try {
                                reply.put("errMsg", String.format("%s:%s", "previewFile", "fail,filename is empty"));
                            } catch (JSONException ignored) {
                            }
                            callBack.onCallBack(reply.toString());
                        }
                        return;
                    }
                    // A name from the page such as ../x is refused, because it would be joined
                    // directly to the temp folder path.
                    if (!isPlainFileName(filename)) {
                        if (callBack != null) {
                            JSONObject reply = new JSONObject();
                            try {
                                reply.put("errMsg", String.format("%s:%s", "previewFile", "fail,filename is error"));
                            } catch (JSONException ignored) {
                            }
                            callBack.onCallBack(reply.toString());
                        }
                        return;
                    }
                    // The temp folder is prepared before the file inside it is checked or written.
                    String tmpPath = CachePaths.jsBridgeTmpPath;
                    AudioPermission.createFolder(new File(tmpPath));
                    // The path is built by plain concatenation, so the file lands inside the
                    // folder only when jsBridgeTmpPath ends with a separator.
                    final String filePath = tmpPath + filename;
                    File file = new File(filePath);

                    // A cached copy whose length equals size is opened at once, with no download.
                    if (file.exists() && file.length() == size) {
                        AppUtils.openFileByAbsolutePath(activity, filePath);
                        if (callBack != null) {
                            JSONObject reply = new JSONObject();
                            try {
                                reply.put("errMsg", String.format("%s:%s", "previewFile", "ok"));
                            } catch (JSONException ignored) {
                            }
                            callBack.onCallBack(reply.toString());
                        }
                        return;
                    }

                    // Any URL that is not http or https is treated as a local absolute path and
                    // opened in place, with nothing copied. The reply reports whether opening
                    // succeeded.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        boolean opened = AppUtils.openFileByAbsolutePath(activity, url);
                        if (callBack != null) {
                            JSONObject reply = new JSONObject();
                            try {
                                reply.put("errMsg", String.format("%s:%s", "previewFile", opened ? "ok" : "fail"));
                            } catch (JSONException ignored) {
                            }
                            callBack.onCallBack(reply.toString());
                        }
                        return;
                    }

                    // Removing the old copy means a failed download leaves no earlier file at
                    // filePath for the Handler's exists check to find.
                    if (file.exists()) {
                        file.delete();
                    }

                    // Built on the thread running this handler, so its callback runs on that
                    // thread's looper. Message 111 carries the download outcome from the worker
                    // below.
                    final Handler mHan = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (msg.what == 111) {
                                // Opens the file only when the worker reported exactly ok and the
                                // file exists. Otherwise the reply is fail plus the worker's text,
                                // for example fail,null when the exception had no message.
                                if (new File(filePath).exists() && "ok".equals(String.valueOf(msg.obj))) {
                                    AppUtils.openFileByAbsolutePath(activity, filePath);
                                    if (callBack != null) {
                                        JSONObject reply = new JSONObject();
                                        try {
                                            reply.put("errMsg", String.format("%s:%s", "previewFile", "ok"));
                                        } catch (JSONException ignored) {
                                        }
                                        callBack.onCallBack(reply.toString());
                                    }
                                } else {
                                    if (callBack != null) {
                                        JSONObject reply = new JSONObject();
                                        try {
                                            reply.put("errMsg", String.format("%s:%s", "previewFile", "fail," + String.valueOf(msg.obj)));
                                        } catch (JSONException ignored) {
                                        }
                                        callBack.onCallBack(reply.toString());
                                    }
                                }
                                // Dismissed for both outcomes, matching the showProgressDialog the
                                // worker requested.
                                activity.dismissProgressDialog();
                            }
                            // Returning false tells Handler the message was not consumed, so
                            // Handler.handleMessage also runs for it.
                            return false;
                        }
                    });
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            // The dialog is shown through runOnUiThread because this code runs on
                            // the worker thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showProgressDialog("");
                                }
                            });
                            String ret;
                            InputStream im = null;
                            FileOutputStream os = null;
                            try {
                                // Streams the HTTP body into filePath in 4096-byte chunks. Append
                                // is false, so writing starts at the beginning of the file.
                                im = HttpClient.okHttpGetInputStream(url, null);
                                os = new FileOutputStream(new File(filePath), false);
                                byte[] bytes = new byte[4096];
                                int c;
                                while ((c = im.read(bytes)) != -1) {
                                    os.write(bytes, 0, c);
                                }
                                os.close();
                                im.close();
                                // ret becomes ok only after the whole body was copied and both
                                // streams closed without error.
                                ret = "ok";
                            } catch (Exception e) {
                                // Any failure in fetching, opening or copying puts the exception
                                // message in ret, and that message may be null.
                                ret = e.getMessage();
                            } finally {
                                // Closes again on every path. A second close of a closed stream
                                // does nothing, and any close error is dropped.
                                try {
                                    if (os != null) os.close();
                                } catch (Exception ignored) {
                                }
                                try {
                                    if (im != null) im.close();
                                } catch (Exception ignored) {
                                }
                            }
                            // Posted whether or not the download succeeded, so the Handler always
                            // dismisses the dialog and replies when a callback exists.
                            Message m = new Message();
                            m.what = 111;
                            m.obj = ret;
                            mHan.sendMessage(m);
                        }
                    }).start();

                } catch (JSONException e) {
                    // Reached only when data is not valid JSON; the reply carries the parser's
                    // message.
                    if (callBack != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("errMsg", String.format("%s:%s", "previewFile", "fail," + e.getMessage()));
                        } catch (JSONException ignored) {
                        }
                        callBack.onCallBack(jsonObject.toString());
                    }
                }
            }
        });

        // uploadFile expects url and filePath, plus an optional name and an optional formData
        // object whose entries become extra form fields.
        webView.registerHandler("uploadFile", new BridgeHandler() {
            @Override
            public void handler(String data, CallBack callBack) {
                if (!BridgeAuth.authPass("uploadFile", callBack))
                    return;

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.optString("url");
                    String filePath = jsonObject.optString("filePath");
                    // The file part is always sent under the field name uploadfile.
                    String fieldName = "uploadfile";
                    HashMap<String, String> dataKeys = new HashMap<>();
                    String name = jsonObject.optString("name");
                    // Each formData value is read with getString. A formData that is not a JSON
                    // object throws and ends in the fail reply at the bottom.
                    if (jsonObject.has("formData")) {
                        JSONObject keys = jsonObject.getJSONObject("formData");
                        Iterator<String> ks = keys.keys();
                        while (ks.hasNext()) {
                            String k = ks.next();
                            dataKeys.put(k, keys.getString(k));
                        }
                    }
                    if (TextUtils.isEmpty(url) || (!url.startsWith("http://") && !url.startsWith("https://")) || TextUtils.isEmpty(filePath)) {
                        if (callBack != null) {
                            JSONObject reply = new JSONObject();
                            try {
                                reply.put("errMsg", String.format("%s:%s", "uploadFile", "fail,url or filePath is error"));
                            } catch (JSONException ignored) {
                            }
                            callBack.onCallBack(reply.toString());
                        }
                        return;
                    }

                    // filePath is used exactly as the page gives it and must name an existing
                    // file.
                    File file = new File(filePath);
                    if (!file.exists()) {
                        if (callBack != null) {
                            JSONObject reply = new JSONObject();
                            try {
                                reply.put("errMsg", String.format("%s:%s", "uploadFile", "fail,file is not exists"));
                            } catch (JSONException ignored) {
                            }
                            callBack.onCallBack(reply.toString());
                        }
                        return;
                    }

                    // Runs on the looper of the thread that built it. Message 222 carries the raw
                    // server response text from the worker.
                    final Handler mHan = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (msg.what == 222) {
                                if (callBack != null) {
                                    try {
                                        JSONObject reply = new JSONObject();
                                        String result = String.valueOf(msg.obj);
                                        // An empty response gives a plain fail. The worker also
                                        // leaves the response empty after any exception.
                                        if (TextUtils.isEmpty(result)) {
                                            reply.put("errMsg", String.format("%s:%s", "uploadFile", "fail"));
                                        } else {
                                            JSONObject resultJson = new JSONObject(result);
                                            // Success is a JSON body whose code reads as 1,
                                            // whether string or number, since optString converts
                                            // it. Its data field is returned as a string, so
                                            // {"code":1,"data":"id7"} replies uploadFile:ok with
                                            // data id7.
                                            if ("1".equals(resultJson.optString("code"))) {
                                                reply.put("errMsg", String.format("%s:%s", "uploadFile", "ok"));
                                                reply.put("data", resultJson.optString("data"));
                                            } else {
                                                // Any other code yields fail, followed by the
                                                // server's message when it has one.
                                                String msgStr = resultJson.optString("message");
                                                if (TextUtils.isEmpty(msgStr)) {
                                                    reply.put("errMsg", String.format("%s:%s", "uploadFile", "fail"));
                                                } else {
                                                    reply.put("errMsg", String.format("%s:%s", "uploadFile", "fail," + msgStr));
                                                }
                                            }
                                        }
                                        callBack.onCallBack(reply.toString());
                                    } catch (JSONException e) {
                                        JSONObject reply = new JSONObject();
                                        try {
                                            reply.put("errMsg", String.format("%s:%s", "uploadFile", "fail"));
                                        } catch (JSONException ignored) {
                                        }
                                        callBack.onCallBack(reply.toString());
                                    }
                                }
                                // Dismissed even when callBack is null, since the worker requested
                                // the dialog regardless.
                                activity.dismissProgressDialog();
                            }
                            return false;
                        }
                    });
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.showProgressDialog("");
                                }
                            });
                            // Starts empty so that a thrown upload leaves an empty result, which
                            // the Handler treats as failure.
                            String result = "";
                            try {
                                HashMap<String, String> headerMap = new HashMap<>();
                                // Each upload sends the app's version name in the dh_client_ver
                                // header.
                                headerMap.put("dh_client_ver", AppUtils.getSoftwareVersionName());
                                // The uploaded file takes the page's name when given, else the
                                // file's own name; for example /sdcard/p.jpg is sent as p.jpg.
                                result = HttpClient.okHttpUploadFile(url, headerMap, dataKeys, fieldName, filePath, TextUtils.isEmpty(name) ? file.getName() : name);
                            } catch (Exception e) {
                            }
                            // Posted in every case, so the Handler always runs: it replies when a
                            // callback exists and dismisses the dialog.
                            Message m = new Message();
                            m.what = 222;
                            m.obj = result;
                            mHan.sendMessage(m);
                        }
                    }).start();
                } catch (JSONException e) {
                    if (callBack != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("errMsg", String.format("%s:%s", "uploadFile", "fail," + e.getMessage()));
                        } catch (JSONException ignored) {
                        }
                        callBack.onCallBack(jsonObject.toString());
                    }
                }
            }
        });
    }
}
