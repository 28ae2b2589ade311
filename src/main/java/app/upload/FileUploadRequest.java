/*
 * Describes a file upload call built on NetworkRequest. The constructor points it at the upload
 * endpoint and fills the inherited parameter map with file metadata and a fixed client code. Each
 * response string is stored in one lazily created ResponseObject, which getObject returns.
 */
package app.upload;

import app.network.NetworkRequest;
import app.response.ResponseObject;
import app.util.AppUtils;

import android.os.Handler;

/**
 * 文件上传请求对象。
 */
public class FileUploadRequest extends NetworkRequest {
    private ResponseObject rspObj;
    private String fileKey; //文件标识
    private String filePath; //文件路径
    private String fileName;

    /**
     * The fileKey and filePath values are kept only in fields and are not added to the parameter
     * map; fileName goes to both.
     */
    public FileUploadRequest(Handler handler, String fileName, String fileSize, String tenantId, String uploadDir, String fileKey, String filePath) {
        super();
        setRequestType(12);
        setUrlParam(AppUtils.getUploadUrl() + "/fhUpload/");
        setmHandler(handler);

        paramHashMap.put("client_code", "YOUR_CLIENT_CODE");
        paramHashMap.put("fileName", fileName);
        paramHashMap.put("fileSize", fileSize);
        paramHashMap.put("tenantId", tenantId);
        paramHashMap.put("uploadDir", uploadDir);

        setFileKey(fileKey);
        setFilePath(filePath);
        setFileName(fileName);
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public boolean parserResponse(String response) {
        // The response object is created on the first call and reused after that, so getObject
        // returns null until a response has been parsed.
        if (rspObj == null) {
            rspObj = new ResponseObject();
        }

        rspObj.setRsp(response);

        return false;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public ResponseObject getObject() {
        return rspObj;
    }
}
