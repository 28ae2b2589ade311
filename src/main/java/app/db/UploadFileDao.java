/*
 * Each UploadFile is saved as a JSON string in the private "upload_file" SharedPreferences under
 * its photoId, and read back into a new UploadFile. Saving the same photoId again replaces the
 * earlier row.
 */
package app.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellavan.dhcloud.app.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores UploadFile rows keyed by photoId, so that localresource://imageid&lt;photoId&gt; can find the
 * picture's file again.
 */
public class UploadFileDao {
    private static final String STORE = "upload_file";

    private static SharedPreferences store() {
        return BaseApplication.getAppContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public static void insertOrUpdateUploadFile(UploadFile file) {
        // photoId is the storage key, so a file without one is ignored.
        if (file == null || file.getPhotoId() == null) {
            return;
        }
        JSONObject row = new JSONObject();
        try {
            row.put("fileName", file.getFileName());
            row.put("filePath", file.getFilePath());
            row.put("timestamp", file.getTimestamp());
        } catch (JSONException ignored) {
        }
        // apply updates the in-memory preferences at once and writes to disk later, so a following
        // read sees the new row.
        store().edit().putString(file.getPhotoId(), row.toString()).apply();
    }

    /** The row stored under photoId, or null. */
    public static UploadFile getUploadFileItem(String photoId) {
        // A null photoId returns null without opening the store.
        String json = photoId == null ? null : store().getString(photoId, null);
        if (json == null) {
            return null;
        }
        UploadFile file = new UploadFile();
        file.setPhotoId(photoId);
        try {
            JSONObject row = new JSONObject(json);
            // A null field is not stored by JSONObject.put, so optString with a null fallback
            // reads it back as null.
            file.setFileName(row.optString("fileName", null));
            file.setFilePath(row.optString("filePath", null));
            file.setTimestamp(row.optString("timestamp", null));
        } catch (JSONException ignored) {
        }
        return file;
    }
}
