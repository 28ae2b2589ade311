package app.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helpers for the scan screens.
 */
public class CustomToast {
    private static Toast staticToast;

    /**
     * Reuses one toast, so a new message replaces the one still showing instead of queueing
     * behind it.
     */
    public static void showToastStatic(Context context, String message, int duration) {
        if (staticToast != null) {
            staticToast.cancel();
        }
        staticToast = Toast.makeText(context.getApplicationContext(), message, duration);
        staticToast.show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
