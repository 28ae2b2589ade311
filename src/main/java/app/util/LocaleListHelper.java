package app.util;

import android.os.LocaleList;

import java.util.Locale;

/**
 * Builds LocaleList objects (API 24+), kept apart so that callers guarded by an SDK check hold no
 * direct reference to the newer class.
 */
public final class LocaleListHelper {
    private LocaleListHelper() {
    }

    public static LocaleList create(Locale[] locales) {
        return new LocaleList(locales);
    }
}
