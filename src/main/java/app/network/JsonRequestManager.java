/*
 * Sends the request's JSON string as a POST body on a background executor and reports each outcome
 * to the request's Handler. On success the request parses the reply and records its validity. On
 * any exception it is marked invalid and its retry counter raised, but nothing is resent. Both
 * paths end in deliverResponse, which posts a Message carrying the request type and the result
 * object. Callers share one instance through getInstance.
 */
package app.network;

import app.util.DebugLog;

import android.os.Message;

import com.wellavan.dhcloud.common.network.smartExecutor.SmartExecutor;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class JsonRequestManager {
    private static JsonRequestManager instance;
    private SmartExecutor executor;

    public JsonRequestManager() {
        if (executor == null) {
            executor = new SmartExecutor();
        }
    }

    /**
     * Success and failure both end here; a request without a Handler gets no notification.
     */
    private void deliverResponse(NetworkRequest networkRequest) {
        if (networkRequest.getmHandler() != null) {
            Message message = networkRequest.getmHandler().obtainMessage();
            message.what = networkRequest.getRequestType();
            message.obj = networkRequest.getObject();
            networkRequest.getmHandler().sendMessage(message);
        }
    }

    // 创建单例对象
    public static JsonRequestManager getInstance() {
        if (instance == null) {
            instance = new JsonRequestManager();
        }
        return instance;
    }

    public void addRequest(final NetworkRequest networkRequest) {
        Runnable run = new Runnable() {
            public void run() {
                boolean isValidResult = false;
                String result = "";
                try {
                    // The body comes from getJsonString rather than the parameter map; it is an
                    // empty string unless the caller set it.
                    result = HttpClient.okHttpPost(networkRequest.getUrlParam(),
                            networkRequest.getHeadHashMap(), networkRequest.getJsonString());
                    isValidResult = networkRequest.parserResponse(result);
                    networkRequest.setValid(isValidResult);
                    deliverResponse(networkRequest);
                } catch (SocketTimeoutException e) {
                    DebugLog.debugErrorMsg("SocketTimeoutException type is "
                            + networkRequest.getRequestType());
                    // Each catch clears valid itself, because requests start with valid true and
                    // would otherwise look successful.
                    networkRequest.setValid(false);
                    // The counter is only incremented here; this manager never acts on it or
                    // resends.
                    networkRequest.setRetryIndex(networkRequest.getRetryIndex() + 1);
                    deliverResponse(networkRequest);
                } catch (UnknownHostException e) {
                    DebugLog.debugErrorMsg("UnknownHostException type is "
                            + networkRequest.getRequestType());
                    networkRequest.setValid(false);
                    networkRequest.setRetryIndex(networkRequest.getRetryIndex() + 1);
                    deliverResponse(networkRequest);
                } catch (IOException e) {
                    DebugLog.debugErrorMsg("IOException type is "
                            + networkRequest.getRequestType());
                    networkRequest.setValid(false);
                    networkRequest.setRetryIndex(networkRequest.getRetryIndex() + 1);
                    deliverResponse(networkRequest);
                } catch (Exception e) {
                    DebugLog.debugErrorMsg("Exception type is " + networkRequest.getRequestType());
                    networkRequest.setValid(false);
                    networkRequest.setRetryIndex(networkRequest.getRetryIndex() + 1);
                    deliverResponse(networkRequest);
                }
            }
        };
        // Returns immediately; completion arrives only as the Handler message.
        executor.submit(run);
    }
}
