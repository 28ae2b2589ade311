package app.db;

/**
 * One stored picture: the id a page knows it by (localId without extension), its file name and
 * path on this device, and the day (yyyyMMdd) it was made.
 */
public class UploadFile {
    private String photoId;
    private String fileName;
    private String filePath;
    private String timestamp;

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
