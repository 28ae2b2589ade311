/*
 * Holds one pushed message as five private fields filled through setters. toString joins them into
 * one line such as PushMessage{messageID=..., notifyID=3, ...}, and any string field that was
 * never set prints as null.
 */
package pushsdk;

/**
 * A pushed message as the vendor services hand it on; romType names the vendor (RomDetector ids).
 */
public class PushMessage {
    private String messageID;
    /**
     * Stays 0 until setNotifyID is called, as romType does.
     */
    private int notifyID;
    private String title;
    private String message;
    private int romType;

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public void setNotifyID(int notifyID) {
        this.notifyID = notifyID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRomType(int romType) {
        this.romType = romType;
    }

    @Override
    public String toString() {
        return "PushMessage{messageID=" + messageID + ", notifyID=" + notifyID + ", title=" + title
                + ", message=" + message + ", romType=" + romType + "}";
    }
}
