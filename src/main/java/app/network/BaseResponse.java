package app.network;

/**
 * The server's reply envelope: code ("1" is OK), message, success and sysTime
 * ("yyyy-MM-dd HH:mm:ss", the server's clock). Response models add their own data field.
 */
public class BaseResponse {
    private String code;
    private String message;
    private boolean success;
    private String sysTime;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getSysTime() {
        return sysTime;
    }

    public void setSysTime(String sysTime) {
        this.sysTime = sysTime;
    }
}
