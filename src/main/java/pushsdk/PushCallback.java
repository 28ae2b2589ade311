package pushsdk;

import android.content.Context;

/**
 * What the vendor push services report to the app, on the main thread.
 */
public interface PushCallback {
    void onMessage(Context context, PushMessage pushMessage);

    void onMessageClicked(Context context, PushMessage pushMessage);

    void onMessageThrough(Context context, PushMessage pushMessage);

    void onPaused(Context context);

    void onResume(Context context);

    void onRegister(Context context, int status, String regId);

    void onUnRegister(Context context);
}
