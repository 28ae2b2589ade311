/*
 * Runs form-style POSTs and log-file uploads on a background executor and hands each outcome to
 * the request's Handler. addRequest sends through HttpClient and lets the request parse its own
 * reply. It then calls processRequestResult; on any exception it first raises the retry counter.
 * processRequestResult re-queues a type-1 request once against a switched server URL. Otherwise it
 * sends a Message whose what is the request type and whose obj is the request's result object.
 * Callers share one instance through getInstance.
 */
package app.network;

import app.util.AppUtils;
import app.util.DebugLog;
import app.http.request.LogUploadRequest;

import android.os.Message;

import com.wellavan.dhcloud.common.network.smartExecutor.SmartExecutor;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class HttpRequestManager {
    private static HttpRequestManager instance;
    /**
     * Worker pool for every submitted request, created in the constructor.
     */
    private SmartExecutor executor;

    public HttpRequestManager() {
        if (executor == null) {
            executor = new SmartExecutor();
        }
    }

    /**
     * Example: a type-1 request starts at 0 and times out, so its index becomes 1. It is resent to
     * the new server with index 2. If that fails too, the index becomes 3 and the Handler gets the
     * failure, so there is one retry at most. A successful first attempt stays at 0 and is
     * delivered directly.
     */
    private void processRequestResult(NetworkRequest networkRequest) {
        // 类型1的请求第一次失败后切换服务器地址重试
        if (networkRequest.getRetryIndex() == 1
                && networkRequest.getRequestType() == 1) {
            AppUtils.changeServerUrl();
            // The retry URL is rebuilt from the new server base plus a fixed path, replacing
            // whatever urlParam held before.
            networkRequest.setUrlParam(AppUtils.getServerUrl() + "/login/mobileLoginBySms.action");
            // Raising the index to 2 before re-queueing keeps a second failure from matching the
            // retry test again.
            networkRequest.setRetryIndex(networkRequest.getRetryIndex() + 1);
            addRequest(networkRequest);
        } else if (networkRequest.getmHandler() != null) {
            Message message = networkRequest.getmHandler().obtainMessage();
            message.what = networkRequest.getRequestType();
            message.obj = networkRequest.getObject();
            networkRequest.getmHandler().sendMessage(message);
        }
    }

    // 创建单例对象
    public static HttpRequestManager getInstance() {
        if (instance == null) {
            instance = new HttpRequestManager();
        }
        return instance;
    }

    public void addRequest(final NetworkRequest networkRequest) {
        Runnable run = new Runnable() {
            public void run() {
                boolean isValidResult = false;
                String result = "";
                // Cleared before the call so that every exception path leaves the request marked
                // invalid for the Handler.
                networkRequest.setValid(false);
                try {
                    // 类型22为日志文件上传
                    if (networkRequest.getRequestType() == 22) {
                        result = HttpClient.okHttpPostLogFile(networkRequest.getUrlParam(),
                                networkRequest.getHeadHashMap(),
                                ((LogUploadRequest) networkRequest).logContent);
                    } else {
                        result = HttpClient.okHttpPost(networkRequest.getUrlParam(),
                                networkRequest.getHeadHashMap(), networkRequest.getParamHashMap());
                    }
                    isValidResult = networkRequest.parserResponse(result);
                    networkRequest.setValid(isValidResult);
                    processRequestResult(networkRequest);
                } catch (SocketTimeoutException e) {
                    DebugLog.debugErrorMsg("SocketTimeoutException type is "
                            + networkRequest.getRequestType());
                    networkRequest.setRetryIndex(networkRequest.getRetryIndex() + 1);
                    processRequestResult(networkRequest);
                } catch (UnknownHostException e) {
                    DebugLog.debugErrorMsg("UnknownHostException type is "
                            + networkRequest.getRequestType());
                    networkRequest.setRetryIndex(networkRequest.getRetryIndex() + 1);
                    processRequestResult(networkRequest);
                } catch (IOException e) {
                    DebugLog.debugErrorMsg("IOException type is "
                            + networkRequest.getRequestType());
                    networkRequest.setRetryIndex(networkRequest.getRetryIndex() + 1);
                    processRequestResult(networkRequest);
                } catch (Exception e) {
                    DebugLog.debugErrorMsg("Exception type is " + networkRequest.getRequestType());
                    networkRequest.setRetryIndex(networkRequest.getRetryIndex() + 1);
                    processRequestResult(networkRequest);
                }
            }
        };
        // Returns at once; the Handler message is the only completion signal.
        executor.submit(run);
    }
}
