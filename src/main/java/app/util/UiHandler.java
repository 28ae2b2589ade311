package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler bound to the main thread, whichever thread creates it.
 */
public class UiHandler extends Handler {
    public UiHandler() {
        super(Looper.getMainLooper());
    }
}
