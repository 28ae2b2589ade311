/*
 * Uploads one file per request on a background executor through HttpClient's file upload and
 * notifies the request's Handler. The request must be a FileUploadRequest, which supplies the file
 * key, path and name along with the URL, headers and parameters. The parse result sets validity,
 * and any failure sets it false. There is no retry. Each run sends at most one message, and none
 * when there is no Handler. Callers share one instance through getInstance.
 */
package app.network;

import android.os.Message;

import com.wellavan.dhcloud.common.network.smartExecutor.SmartExecutor;

import app.upload.FileUploadRequest;

public class UploadRequestManager {
    private static UploadRequestManager instance;
    private SmartExecutor executor;

    public UploadRequestManager() {
        if (executor == null) {
            executor = new SmartExecutor();
        }
    }

    // 创建单例对象
    public static UploadRequestManager getInstance() {
        if (instance == null) {
            instance = new UploadRequestManager();
        }
        return instance;
    }

    public void addRequest(final NetworkRequest networkRequest) {
        Runnable run = new Runnable() {
            public void run() {
                // The cast sits outside the try, so a request of another class throws
                // ClassCastException on the worker thread and sends no message.
                FileUploadRequest fileUploadRequest = (FileUploadRequest) networkRequest;
                try {
                    String result = HttpClient.okHttpUploadFile(fileUploadRequest.getUrlParam(),
                            fileUploadRequest.getHeadHashMap(),
                            fileUploadRequest.getParamHashMap(), fileUploadRequest.getFileKey(),
                            fileUploadRequest.getFilePath(), fileUploadRequest.getFileName());
                    fileUploadRequest.setValid(fileUploadRequest.parserResponse(result));
                    if (fileUploadRequest.getmHandler() != null) {
                        Message message = fileUploadRequest.getmHandler().obtainMessage();
                        message.what = fileUploadRequest.getRequestType();
                        message.obj = fileUploadRequest.getObject();
                        fileUploadRequest.getmHandler().sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fileUploadRequest.setValid(false);
                    if (fileUploadRequest.getmHandler() != null) {
                        Message message = fileUploadRequest.getmHandler().obtainMessage();
                        message.what = fileUploadRequest.getRequestType();
                        message.obj = fileUploadRequest.getObject();
                        fileUploadRequest.getmHandler().sendMessage(message);
                    }
                }
            }
        };
        // Returns at once; the Handler message signals completion.
        executor.submit(run);
    }
}
