package app.text;

/**
 * String checks for the preference store (app.prefs.PrefsStore).
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True for null and for "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
