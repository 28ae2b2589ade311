package app.util;

/**
 * Runs before the first LocaleList is built in LocaleContextWrapper. The helper classes of the
 * API 24 locale path need no set-up of their own, so there is nothing to do here; the call stays
 * as the wrapper writes it.
 */
public final class LocaleInit {
    private LocaleInit() {
    }

    public static void init() {
    }
}
