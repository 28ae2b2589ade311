/*
 * Builds a Context whose resources resolve against a chosen locale, defaulting to
 * AppUtils.getLocale() when none is given.
 */
package app.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    /**
     * Returns a plain ContextWrapper around a configuration context, not an instance of this
     * class. On API 24 and up the locale also becomes the process-wide default LocaleList and the
     * configuration's locale list, so lookups through the list resolve to newLocale rather than to
     * a system fallback.
     */
    public static ContextWrapper wrap(Context context, Locale newLocale) {
        if (newLocale == null) {
            newLocale = AppUtils.getLocale();
        }

        Configuration configuration = context.getResources().getConfiguration();
        Context wrappedContext;
        if (Build.VERSION.SDK_INT >= 24) {
            configuration.setLocale(newLocale);
            LocaleInit.init();
            LocaleList localeList = LocaleListHelper.create(new Locale[]{newLocale});
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            wrappedContext = context.createConfigurationContext(configuration);
        } else {
            configuration.setLocale(newLocale);
            wrappedContext = context.createConfigurationContext(configuration);
        }

        return new ContextWrapper(wrappedContext);
    }
}
