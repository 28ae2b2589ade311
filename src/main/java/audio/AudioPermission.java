package audio;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

/** Microphone permission for page recordings, and the folders their files go to. */
public class AudioPermission {
    public static final int REQUEST_CODE = 103;

    /** True when the app may record; otherwise asks for the permission and answers false. */
    public static boolean judgeAudioPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE);
        return false;
    }

    public static boolean createFolder(File folder) {
        return folder.isDirectory() || folder.mkdirs();
    }
}
