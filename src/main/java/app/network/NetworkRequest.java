/*
 * Base for one HTTP call handled by the request managers. It carries the URL, headers, form
 * parameters or a JSON body, a numeric type, a validity flag and an attempt counter. Subclasses
 * parse the raw reply string and expose the object that the managers send as message.obj.
 */
package app.network;

import android.os.Handler;

import java.util.HashMap;

public abstract class NetworkRequest {

    private HashMap<String, String> fileHashMap;
    private String jsonString;
    private String urlParam;
    /**
     * Chooses special handling in HttpRequestManager (1 retries, 22 uploads a log) and is also
     * sent as Message.what, so receivers tell replies apart by it.
     */
    private int requestType;
    /**
     * Starts true; the managers overwrite it with the parse result, or with false on failure.
     */
    private boolean valid;
    /**
     * Counts failed attempts; HttpRequestManager retries a type-1 request only when it equals 1.
     */
    private int retryIndex;
    /**
     * Receives the completion Message; when it is null the managers send nothing.
     */
    protected Handler handler;
    protected HashMap<String, String> paramHashMap;
    protected HashMap<String, String> headHashMap;

    public NetworkRequest() {
        this.valid = true;
        this.paramHashMap = new HashMap<>();
        this.headHashMap = new HashMap<>();
        this.fileHashMap = new HashMap<>();
        this.jsonString = "";
        this.retryIndex = 0;
    }

    public HashMap<String, String> getFileHashMap() {
        return this.fileHashMap;
    }

    public HashMap<String, String> getHeadHashMap() {
        return this.headHashMap;
    }

    public String getJsonString() {
        return this.jsonString;
    }

    public abstract Object getObject();

    public HashMap<String, String> getParamHashMap() {
        return this.paramHashMap;
    }

    public int getRequestType() {
        return this.requestType;
    }

    public int getRetryIndex() {
        return this.retryIndex;
    }

    public String getUrlParam() {
        return this.urlParam;
    }

    public Handler getmHandler() {
        return handler;
    }

    public boolean isValid() {
        return this.valid;
    }

    /**
     * The managers store the returned flag in valid and then read getObject for the message, so
     * parsing must finish filling that object before returning.
     */
    public abstract boolean parserResponse(String response);

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setRetryIndex(int retryIndex) {
        this.retryIndex = retryIndex;
    }

    public void setUrlParam(String urlParam) {
        this.urlParam = urlParam;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setmHandler(Handler handler) {
        this.handler = handler;
    }
}
