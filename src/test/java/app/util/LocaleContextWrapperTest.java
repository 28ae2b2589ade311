/*
 * Checks that LocaleContextWrapper.wrap returns a Context whose resources use the given locale.
 * When the locale is null, the locale comes from the saved language setting instead.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.LocaleList;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.mine.LanguageSettingActivity;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocaleContextWrapperTest {

    @Test
    public void wrapGivesResourcesInTheGivenLocale() {
        Context wrapped = LocaleContextWrapper.wrap(RuntimeEnvironment.getApplication(), Locale.ENGLISH);

        assertEquals(Locale.ENGLISH, wrapped.getResources().getConfiguration().getLocales().get(0));
        assertEquals("Tip", wrapped.getString(R.string.select_tip));
        // Wrapping also changes the process-wide default LocaleList, not only the wrapped Context.
        assertEquals(Locale.ENGLISH, LocaleList.getDefault().get(0));
    }

    /** As BaseActivity wraps with no locale yet: the language setting decides. */
    @Test
    public void withoutALocaleTheLanguageSettingIsUsed() {
        Context app = RuntimeEnvironment.getApplication();
        // Stores the Hong Kong choice so the null-locale wrap below has a setting to read. The
        // Traditional Chinese string confirms that the resources switched.
        AppUtils.savePreference(app, LanguageSettingActivity.settingPreferenceKey, LanguageSettingActivity.hongKongCode);

        Context wrapped = LocaleContextWrapper.wrap(app, null);

        assertEquals(Locale.TRADITIONAL_CHINESE, wrapped.getResources().getConfiguration().getLocales().get(0));
        assertEquals("請先安裝微信", wrapped.getString(R.string.please_install_wechat));
    }
}
