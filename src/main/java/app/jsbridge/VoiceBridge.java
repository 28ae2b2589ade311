/*
 * Registers seven voice handlers on the bridge web view, covering recording, playback control,
 * upload and download, and each one first checks BridgeAuth.authPass with its own API name. Page
 * script refers to a clip by a localId, a file name resolved against CachePaths.jsBridgeTmpPath.
 * Two activity fields hold shared state. pageTitle carries the base name of the current recording
 * between startRecord, its timeout and stopRecord. pageUrl holds the path of the clip last
 * started, so playVoice can tell a resume from a fresh start. Upload and download run on worker
 * threads and report to a Handler keyed by a message code, which answers the page and closes the
 * progress dialog.
 */
package app.jsbridge;

import audio.AudioPermission;
import audio.AudioPlayer;
import audio.AudioRecorder;
import audio.RecordListener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.core.CachePaths;
import app.network.HttpClient;
import app.util.AppUtils;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.BridgeHandler;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.jsbridge.CallBack;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音js接口
 *
 */
public class VoiceBridge {
    
    /** 注册语音js接口*/
    public static void registerBridge(final BaseActivity activity, final BridgeWebView webView){
        
        /** 开始录音*/
        webView.registerHandler("startRecord", new BridgeHandler() {
            // Starts a recording. On success the page gets no direct reply; the result comes later
            // through stopRecord or the onVoiceRecordEnd event. Only failures are answered here.
            @Override
            public void handler(String data, final CallBack callBack) {
                
                // 安全权限控制
                if(BridgeAuth.authPass("startRecord", callBack)) {
                
                    // Permission is checked before the request is parsed; without it the answer is
                    // "startRecord:fail,no permission".
                    if(AudioPermission.judgeAudioPermission(activity)) {
        
                        try {
                            // 60 is the default duration, handed to parseToInt together with the
                            // page's "duration" string.
                            int duration = 60;
                            JSONObject js = new JSONObject(data);
                            duration = AppUtils.parseToInt(js.optString("duration"), duration);
                            // 取消录音
                            if (AudioRecorder.getInstance().getStatus() == AudioRecorder.RecordStatus.STATUS_START) {
                                // A recording still in progress is cancelled so a new one can be
                                // created; its name in pageTitle is overwritten just below.
                                AudioRecorder.getInstance().cancel();
                            }
                            // The base name is a 17-digit timestamp down to milliseconds followed
                            // by "_audio_2". The page later sees it with ".wav" appended as the
                            // localId.
                            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
                            // Stored on the activity because stopRecord and the timeout callback
                            // build the localId from this field.
                            activity.pageTitle = df.format(Calendar.getInstance().getTime()) + "_audio_2";
                            AudioRecorder.getInstance().createDefaultAudio(activity, activity.pageTitle, duration);
                            AudioRecorder.getInstance().startRecord(new RecordListener() {
                                
                                @Override
                                public void recordOfByte(byte[] arg0, int arg1, int arg2) {
                                }
                                
                                @Override
                                public void recordTimeOut() {
                                    
                                    // The event is posted to the UI thread before calling into the
                                    // web view.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            
                                            JSONObject params = new JSONObject();
                                            try {
                                                // Uses the same localId form that stopRecord
                                                // returns, so the page can treat either ending the
                                                // same way.
                                                params.put("localId", activity.pageTitle + ".wav");
                                                params.put("errMsg", "onVoiceRecordEnd:ok");
                                            }
                                            catch(JSONException e) {
                                            }
                                            // The page's reply to this event is ignored.
                                            webView.callHandler("onVoiceRecordEnd", params.toString(), new CallBack() {
                                                
                                                @Override
                                                public void onCallBack(String data) {
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                        catch(Exception e) {
                            
                            // Catches both a malformed request and any exception thrown by the
                            // recorder, reporting "startRecord:fail," followed by its message.
                            if(callBack != null) {
                                
                                JSONObject params = new JSONObject();
                                try {
                                    params.put("errMsg", "startRecord:fail," + e.getMessage());
                                }
                                catch(JSONException e2) {}
                                
                                callBack.onCallBack(params.toString());
                            }
                        }
                    }else {
                        
                        if(callBack != null) {
                            
                            JSONObject params = new JSONObject();
                            try {
                                params.put("errMsg", "startRecord:fail,no permission");
                            }
                            catch(JSONException e) {}
                            callBack.onCallBack(params.toString());
                        }
                    }
                    
                }
            }
        });
        
        /** 停止录音*/
        webView.registerHandler("stopRecord", new BridgeHandler() {
            // Stops the current recording and reports its localId, built from pageTitle. For
            // example, a base name T_audio_2 is reported as T_audio_2.wav.
            @Override
            public void handler(String data, final CallBack callBack) {
                
                // 安全权限控制
                if(BridgeAuth.authPass("stopRecord", callBack)) {
                    
                    try {
                        // The recorder is stopped before the reply is built, so the reported
                        // localId refers to the recording just ended.
                        AudioRecorder.getInstance().stopRecord();
                        JSONObject params = new JSONObject();
                        try {
                            params.put("localId", activity.pageTitle + ".wav");
                            params.put("errMsg", "stopRecord:ok");
                        }
                        catch(JSONException e2) {
                        }
                        callBack.onCallBack(params.toString());
                    }
                    catch(Exception e) {
                        if(callBack != null) {
                            
                            JSONObject params = new JSONObject();
                            try {
                                params.put("errMsg", "stopRecord:fail," + e.getMessage());
                            }
                            catch(JSONException e2) {}
                            
                            callBack.onCallBack(params.toString());
                        }
                    }
                }
            }
        });
        
        /** 播放语音*/
        webView.registerHandler("playVoice", new BridgeHandler() {
            // Plays a local clip named by localId, resuming it if it is the clip already started
            // and starting fresh otherwise.
            @Override
            public void handler(String data, final CallBack callBack) {
                
                // 安全权限控制
                if(BridgeAuth.authPass("playVoice", callBack)) {
                    
                    try {
                        JSONObject js = new JSONObject(data);
                        final String localId = js.optString("localId");
                        // localId is appended to the temp directory path as given, for example
                        // "x.wav" becomes jsBridgeTmpPath + "x.wav".
                        String filePath = CachePaths.jsBridgeTmpPath + localId;
                        File playFile = new File(filePath);
                        
                        // The path must exist and be a regular file; a directory or a missing file
                        // is answered with "playVoice:fail,localfile is not exist".
                        if(playFile.exists() && playFile.isFile()) {
                            
                            // 同一文件则继续播放，否则重新开始播放
                            if(filePath.equals(activity.pageUrl)) {
                                // Reached when pageUrl still equals this path, which is the case
                                // after pauseVoice, because completion and stopVoice both clear
                                // pageUrl.
                                AudioPlayer.getInstance().resumeMediaPlayer();
                            }else {
                                // pageUrl is recorded before playback starts so the next playVoice
                                // call for the same file resumes instead of restarting.
                                activity.pageUrl = filePath;
                                AudioPlayer.getInstance().startMediaPlayer(activity, filePath, false);
                                // The completion listener is attached after playback starts and
                                // only on a fresh start; a resumed clip relies on the listener set
                                // when it first started.
                                AudioPlayer.getInstance().setPlayMusicCompleteListener(new AudioPlayer.PlayCompleteListener() {
                                    
                                    @Override
                                    public void playMusicComplete(int arg0) {
                                        // Clearing pageUrl makes the next playVoice for this clip
                                        // start from the beginning rather than resume.
                                        activity.pageUrl = "";
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                
                                                JSONObject params = new JSONObject();
                                                try {
                                                    params.put("localId", localId);
                                                    params.put("errMsg", "onVoicePlayEnd:ok");
                                                }
                                                catch(JSONException e) {
                                                }
                                                webView.callHandler("onVoicePlayEnd", params.toString(), new CallBack() {
                                                    
                                                    @Override
                                                    public void onCallBack(String data) {
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                            
                            // "playVoice:ok" is sent as soon as playback starts or resumes, not
                            // when it ends; the end is reported through onVoicePlayEnd.
                            if(callBack != null) {
                                
                                JSONObject params = new JSONObject();
                                try {
                                    params.put("errMsg", "playVoice:ok");
                                }
                                catch(Exception e) {
                                }
                                callBack.onCallBack(params.toString());
                            }
                        }else {
                            if(callBack != null) {
                                
                                JSONObject params = new JSONObject();
                                try {
                                    params.put("errMsg", "playVoice:fail,localfile is not exist");
                                }
                                catch(JSONException e) {
                                }
                                callBack.onCallBack(params.toString());
                            }
                        }
                    }
                    catch(Exception e) {
                        if(callBack != null) {
                            
                            JSONObject params = new JSONObject();
                            try {
                                params.put("errMsg", "playVoice:fail," + e.getMessage());
                            }
                            catch(JSONException e2) {}
                            
                            callBack.onCallBack(params.toString());
                        }
                    }
                }
            }
        });
        
        /** 暂停播放*/
        webView.registerHandler("pauseVoice", new BridgeHandler() {
            // Pauses playback. pageUrl is left unchanged, so a later playVoice with the same
            // localId resumes from where it paused.
            @Override
            public void handler(String data, final CallBack callBack) {
                
                // 安全权限控制
                if(BridgeAuth.authPass("pauseVoice", callBack)) {
                    
                    try {
                        AudioPlayer.getInstance().pauseMediaPlayer();
                        
                        if(callBack != null) {
                            
                            JSONObject params = new JSONObject();
                            try {
                                params.put("errMsg", "pauseVoice:ok");
                            }
                            catch(Exception e) {
                            }
                            callBack.onCallBack(params.toString());
                        }
                    }
                    catch(Exception e) {
                        if(callBack != null) {
                            
                            JSONObject params = new JSONObject();
                            try {
                                params.put("errMsg", "pauseVoice:fail," + e.getMessage());
                            }
                            catch(JSONException e2) {}
                            
                            callBack.onCallBack(params.toString());
                        }
                    }
                }
            }
        });
        
        /** 停止播放*/
        webView.registerHandler("stopVoice", new BridgeHandler() {
            // Stops playback by releasing the player and clearing pageUrl, so the next playVoice
            // always starts from the beginning.
            @Override
            public void handler(String data, final CallBack callBack) {
                
                // 安全权限控制
                if(BridgeAuth.authPass("stopVoice", callBack)) {
                    
                    try {
                        AudioPlayer.getInstance().releaseMediaPlayer();
                        activity.pageUrl = "";
                        
                        if(callBack != null) {
                            
                            JSONObject params = new JSONObject();
                            try {
                                params.put("errMsg", "stopVoice:ok");
                            }
                            catch(Exception e) {
                            }
                            callBack.onCallBack(params.toString());
                        }
                    }
                    catch(Exception e) {
                        if(callBack != null) {
                            
                            JSONObject params = new JSONObject();
                            try {
                                params.put("errMsg", "stopVoice:fail," + e.getMessage());
                            }
                            catch(JSONException e2) {}
                            
                            callBack.onCallBack(params.toString());
                        }
                    }
                }
            }
        });
        
        /** 上传语音*/
        webView.registerHandler("uploadVoice", new BridgeHandler() {
            // Uploads a local clip as a multipart form to a page-supplied URL and answers with the
            // server's "data" field on success.
            @Override
            public void handler(String data, final CallBack callBack) {
                
                // 安全权限控制
                if(BridgeAuth.authPass("uploadVoice", callBack)) {
                    
                    try {
                        JSONObject js = new JSONObject(data);
                        final String url = js.optString("url");
                        final String localId = js.optString("localId");
                        final HashMap<String, String> formData = new HashMap<String, String>();
                        final String fileName = js.optString("name");
                        
                        // Each formData value is turned into a string with String.valueOf, so
                        // {"a":1,"b":true} is sent as "1" and "true". A formData value that is not
                        // an object makes getJSONObject throw, which is answered by the outer
                        // catch.
                        if(js.has("formData")) {
                            
                            JSONObject _fo = js.getJSONObject("formData");
                            Iterator<String> keyList = _fo.keys();
                            String key = "";
                            while(keyList.hasNext()) {
                                
                                key = keyList.next();
                                formData.put(key, String.valueOf(_fo.get(key)));
                            }
                        }
                        
                        if(TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))
                                || TextUtils.isEmpty(localId)) {
                            
                            if(callBack != null) {
                                
                                JSONObject params = new JSONObject();
                                try {
                                    params.put("errMsg", "uploadVoice:fail,url or filePath is error");
                                }
                                catch(JSONException e) {
                                }
                                callBack.onCallBack(params.toString());
                            }
                        }else {
                            final String filePath = CachePaths.jsBridgeTmpPath + localId;
                            File _file = new File(filePath);
                            // Besides existing, the file must resolve inside the temp directory. A
                            // localId such as "../other.wav" resolves outside it and is answered
                            // with "file is not exists".
                            if(_file.exists() && isInTmpDir(_file)) {
                                
                                final File file = _file;
                                // Bound to the Looper of the thread running this bridge handler;
                                // handleMessage runs there once the upload thread posts code 333.
                                final Handler handler = new Handler(new Handler.Callback() {
                                    
                                    @Override
                                    public boolean handleMessage(Message msg) {
                                        
                                        // 上传结束
                                        if(msg.what == 333) {
                                            
                                            if(callBack != null) {
                                                try {
                                                    
                                                    JSONObject result = new JSONObject();
                                                    String rslt = String.valueOf(msg.obj);
                                                    // An empty result means the upload threw, because
                                                    // out_String keeps its initial empty value.
                                                    if(TextUtils.isEmpty(rslt)) {
                                                        result.put("errMsg", "uploadVoice:fail");
                                                    }else {
                                                        JSONObject js = new JSONObject(rslt);
                                                        String code = js.optString("code");
                                                        // Only code "1" counts as success, and the server's
                                                        // "data" value is passed to the page as a string.
                                                        // For any other code the server's "message" is
                                                        // appended when present.
                                                        if("1".equals(code)) {
                                                            
                                                            result.put("errMsg", "uploadVoice:ok");
                                                            result.put("data", js.optString("data"));
                                                        }else {
                                                            
                                                            String error = js.optString("message");
                                                            if(TextUtils.isEmpty(error)) {
                                                                result.put("errMsg", "uploadVoice:fail");
                                                            }else {
                                                                result.put("errMsg", "uploadVoice:fail," + error);
                                                            }
                                                        }
                                                    }
                                                    callBack.onCallBack(result.toString());
                                                }
                                                catch(JSONException e) {
                                                    e.printStackTrace();
                                                    // A reply that is not JSON is answered with a fixed
                                                    // fail string, since the JSON builder cannot be
                                                    // relied on here.
                                                    callBack.onCallBack("{\"errMsg\":\"uploadVoice:fail\"}");
                                                }
                                            }
                                            
                                            // Dismissed whether or not a callback exists, matching
                                            // the dialog shown by the worker.
                                            activity.dismissProgressDialog();
                                        }
                                        return false;
                                    }
                                });
                                
                                Thread thread = new Thread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        
                                        Looper.prepare();
                                        
                                        // The worker cannot touch views, so the dialog is posted
                                        // to the UI thread.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.showProgressDialog("");
                                            }
                                        });
                                        
                                        String out_String = "";
                                        try {
                                            
                                            HashMap<String, String> header = new HashMap<String, String>();
                                            // The dh_client_ver header carries the app's version
                                            // name to the upload endpoint.
                                            header.put("dh_client_ver", AppUtils.getSoftwareVersionName());
                                            // The file goes in the form field "uploadfile" under
                                            // the page's "name" if given, else under the file's
                                            // own name. Exceptions are swallowed, leaving
                                            // out_String empty.
                                            out_String = HttpClient.okHttpUploadFile(url, header, formData, "uploadfile", filePath,
                                                    TextUtils.isEmpty(fileName) ? file.getName() : fileName);
                                        }
                                        catch(Exception e) {
                                        }
                                        // Code 333 is sent even after a failed upload so the
                                        // Handler always answers and dismisses the dialog.
                                        Message m = new Message();
                                        m.what = 333;
                                        m.obj = out_String;
                                        handler.sendMessage(m);
                                    }
                                });
                                thread.start();
                            }else {
                                if(callBack != null) {
                                    
                                    JSONObject params = new JSONObject();
                                    try {
                                        params.put("errMsg", "uploadVoice:fail,file is not exists");
                                    }
                                    catch(JSONException e) {
                                    }
                                    callBack.onCallBack(params.toString());
                                }
                            }
                        }
                    }
                    catch(JSONException e) {
                        if(callBack != null) {
                            
                            JSONObject params = new JSONObject();
                            try {
                                params.put("errMsg", "uploadVoice:fail," + e.getMessage());
                            }
                            catch(JSONException e2) {}
                            
                            callBack.onCallBack(params.toString());
                        }
                    }
                }
            }
        });
        
        /** 下载语音*/
        webView.registerHandler("downloadVoice", new BridgeHandler() {
            
            // Downloads a clip from the URL given as serverId into the temp directory and returns
            // its localId for playVoice or uploadVoice.
            @Override
            public void handler(String data, final CallBack callBack) {
                
                // 安全权限控制
                if(BridgeAuth.authPass("downloadVoice", callBack)) {
                    
                    try {
                        JSONObject js = new JSONObject(data);
                        // getString throws when serverId is absent, which the outer catch answers
                        // as "downloadVoice:fail," followed by the message; a present but empty
                        // value is handled just below.
                        final String serverId = js.getString("serverId");
                        
                        if(TextUtils.isEmpty(serverId)) {
                            
                            if(callBack != null) {
                                
                                JSONObject params = new JSONObject();
                                try {
                                    params.put("errMsg", "downloadVoice:fail,serverId is empty");
                                }
                                catch(JSONException e) {
                                }
                                callBack.onCallBack(params.toString());
                            }
                        }else {
                            
                            final String isShowProgressTips = js.optString("isShowProgressTips");//如果isShowProgressTips为1，就显示loading，为0只加载不提示
                            // 设置文件保存路径
                            final String filePath = CachePaths.jsBridgeTmpPath + AppUtils.md5(serverId) + ".wav";
                            if(new File(filePath).exists()) {
                                new File(filePath).delete();
                            }
                            
                            // Bound to the Looper of the thread running this bridge handler;
                            // handleMessage runs there when the download thread posts code 444.
                            final Handler handler = new Handler(new Handler.Callback() {
                                
                                @Override
                                public boolean handleMessage(Message msg) {
                                    
                                    // 下载结束
                                    if(msg.what == 444) {
                                        
                                        if(callBack != null) {
                                            try {
                                                
                                                JSONObject result = new JSONObject();
                                                File file = new File(filePath);
                                                String rslt = String.valueOf(msg.obj);
                                                // Success needs both the file on disk and the
                                                // worker's "ok". On a failure the worker stores the
                                                // exception message, or null, which String.valueOf
                                                // turns into "null"; neither is "ok", so the answer
                                                // is a failure.
                                                if(file.exists() && "ok".equals(rslt)) {
                                                    
                                                    result.put("errMsg", "downloadVoice:ok");
                                                    // The localId is only the file name, for example
                                                    // "<md5>.wav", which playVoice and uploadVoice
                                                    // resolve against the same temp directory.
                                                    result.put("localId", file.getName());
                                                }else {
                                                    
                                                    result.put("errMsg", "downloadVoice:fail");
                                                }
                                                callBack.onCallBack(result.toString());
                                            }
                                            catch(JSONException e) {
                                            }
                                        }
                                        
                                        // Called even when no dialog was shown because
                                        // isShowProgressTips was not "1".
                                        activity.dismissProgressDialog();
                                    }
                                    return false;
                                }
                            });
                            
                            // The download and file write run on their own thread.
                            Thread thread = new Thread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    
                                    Looper.prepare();
                                    
                                    // Only the exact string "1" shows the dialog; "0", an absent
                                    // field or any other value downloads silently.
                                    if("1".equals(isShowProgressTips)) {
                                        activity.showProgressDialog("");
                                    }
                                    
                                    String rslt = "";
                                    InputStream is = null;
                                    FileOutputStream fos = null;
                                    try {
                                        
                                        // 下载文件
                                        is = HttpClient.okHttpGetInputStream(serverId, null);
                                        // 写文件到本地
                                        File file = new File(filePath);
                                        // append=false truncates any existing file, so each
                                        // download starts from an empty file.
                                        fos = new FileOutputStream(file, false);
                                        // Copies in 4 KiB chunks; only the len bytes actually read
                                        // are written, and read returns -1 at end of stream.
                                        byte[] b = new byte[1024 * 4];
                                        int len = -1;
                                        while((len = is.read(b)) != -1) {
                                            
                                            fos.write(b, 0, len);
                                        }
                                        // Closed here on success. The finally block closes both
                                        // again through closeQuietly, which also covers the
                                        // failure path where a stream was opened before an
                                        // exception.
                                        fos.close();
                                        is.close();
                                        
                                        // Set only after every byte has been written and both
                                        // streams are closed, so "ok" means a complete copy.
                                        rslt = "ok";
                                    }
                                    catch(Exception e) {
                                        rslt = e.getMessage();
                                    }
                                    finally {
                                        closeQuietly(fos);
                                        closeQuietly(is);
                                    }
                                    // Code 444 is sent on both success and failure so the Handler
                                    // always answers and dismisses the dialog.
                                    Message m = new Message();
                                    m.what = 444;
                                    m.obj = rslt;
                                    handler.sendMessage(m);
                                }
                            });
                            thread.start();
                        }
                    }
                    catch(JSONException e) {
                        if(callBack != null) {
                            
                            JSONObject params = new JSONObject();
                            try {
                                params.put("errMsg", "downloadVoice:fail," + e.getMessage());
                            }
                            catch(JSONException e2) {}
                            
                            callBack.onCallBack(params.toString());
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Containment test. Canonical paths resolve ".." segments and symbolic links before comparing.
     * The separator appended to the base keeps a sibling such as "tmp2" from matching a base
     * "tmp". An IOException while resolving counts as outside.
     */
    private static boolean isInTmpDir(File f) {
        try {
            String base = new File(CachePaths.jsBridgeTmpPath).getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(base);
        }
        catch(IOException e) {
            return false;
        }
    }
    
    /**
     * Closes a stream that may be null or already closed, ignoring any IOException, so cleanup in
     * a finally block cannot throw.
     */
    private static void closeQuietly(Closeable c) {
        if(c != null) {
            try {
                c.close();
            }
            catch(IOException e) {
            }
        }
    }
}
