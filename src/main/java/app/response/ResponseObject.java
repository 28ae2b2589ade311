package app.response;

/**
 * Holds the raw text of a server reply (FileUploadRequest keeps the upload reply in it).
 */
public class ResponseObject {
    private String rsp;

    public String getRsp() {
        return rsp;
    }

    public void setRsp(String rsp) {
        this.rsp = rsp;
    }
}
