/*
 * Exercises the settings list and the language page, each built directly with Robolectric against
 * a fresh test backend. setUp stores a mobile number, which then appears verbatim in the
 * reset-password and reset-account urls. Each call to settings() builds a new SettingListActivity,
 * so the language row's label reflects the locale stored at the moment it was built. The cache
 * test needs a real file under CachePaths.autoCachePath and walks both answers of the confirm
 * dialog.
 */
package com.wellavan.dhcloud.module.mine;

import static com.wellavan.dhcloud.module.mine.MineTestSupport.dialog;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.message;
import static com.wellavan.dhcloud.testing.Session.started;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.testing.LicenceState;
import com.wellavan.dhcloud.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import app.core.CachePaths;
import app.util.AppUtils;
import stub.server.Backend;

/** The settings list, its rows, clearing the cache, and the language choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Backend backend;

    @Before
    public void setUp() {
        LicenceState.pass();
        backend = TestBackend.start();
        // This number is what the reset urls end their path with, just before ?isFromApp=1.
        AppUtils.setMobile("13800000001");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * A new activity each time, so texts set at creation follow any language change made just
     * before.
     */
    private static SettingListActivity settings() {
        return Robolectric.buildActivity(SettingListActivity.class).setup().get();
    }

    /**
     * The label is read from the row's first child, which the code casts to TextView.
     */
    private static String languageRowText(SettingListActivity activity) {
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.row_setting_list_language)).getChildAt(0)).getText().toString();
    }

    @Test
    public void eachRowOpensItsPage() {
        SettingListActivity activity = settings();
        activity.findViewById(R.id.row_setting_list_language).performClick();
        started(activity, LanguageSettingActivity.class);
        activity.findViewById(R.id.row_setting_list_upload_log).performClick();
        started(activity, UploadLogActivity.class);
        activity.findViewById(R.id.row_setting_list_reset_password).performClick();
        // The expected url is backend.url() plus the H5 path plus the stored mobile number plus
        // ?isFromApp=1. The H5 page gets it in the "url" extra.
        assertEquals(backend.url() + "/h5fw/#/_react_/loginReset/13800000001?isFromApp=1",
                started(activity, H5ContentActivity.class).getStringExtra("url"));
        activity.findViewById(R.id.row_setting_list_reset_account).performClick();
        assertEquals(backend.url() + "/h5fw/#/_react_/resetAccount/13800000001?isFromApp=1",
                started(activity, H5ContentActivity.class).getStringExtra("url"));
        // The toolbar back button finishes the settings list.
        activity.findViewById(R.id.iv_toolbar_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearCacheAsksClearsAndExits() throws IOException {
        // mkdirs is needed because the cache directory may not exist yet in a fresh test
        // environment.
        File cached = new File(CachePaths.autoCachePath, "page.json");
        cached.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so a file left over by an
        // earlier run fails the test here.
        assertTrue(cached.createNewFile());
        SettingListActivity activity = settings();

        // cancel keeps everything
        activity.findViewById(R.id.row_setting_list_clear_cache).performClick();
        tap(dialog(), R.id.msg_dialog_btn2);
        assertTrue(cached.exists());

        activity.findViewById(R.id.row_setting_list_clear_cache).performClick();
        // Confirming deletes the cached file and then shows a second dialog. Its message is the
        // exit-after-clearing text.
        tap(dialog(), R.id.msg_dialog_btn1);
        assertFalse(cached.exists());
        Dialog exit = dialog();
        assertEquals(activity.getString(R.string.dh365_hs_msg_exit_cache), message(exit));
        // its button ends the process (AppManager.appExit: System.exit), which a test cannot take
        assertTrue(exit.findViewById(R.id.msg_dialog_btn3).hasOnClickListeners());
    }

    @Test
    public void languageChoiceIsStoredAndTheTextsFollowIt() {
        LanguageSettingActivity language = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        // Choosing a row alone is not enough; the choice is only applied by tapping the toolbar's
        // done button.
        language.findViewById(R.id.row_lanuage_setting_english).performClick();
        language.findViewById(R.id.tv_toolbar_done).performClick();
        // The choice is stored under settingPreferenceKey and also becomes the app locale returned
        // by AppUtils.getLocale.
        assertEquals("en", AppUtils.getPreference(language, LanguageSettingActivity.settingPreferenceKey, ""));
        assertEquals(Locale.ENGLISH, AppUtils.getLocale());
        // A settings list built after the change shows its language row in English.
        assertEquals("Language", languageRowText(settings()));

        language = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        language.findViewById(R.id.row_lanuage_setting_hongkong).performClick();
        language.findViewById(R.id.tv_toolbar_done).performClick();
        assertEquals("hk", AppUtils.getPreference(language, LanguageSettingActivity.settingPreferenceKey, ""));
        // The hk choice stores "hk" and the list shows the label asserted here.
        assertEquals("多語言", languageRowText(settings()));

        // choosing what is already chosen only closes the page
        language = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        // Picking the row that is already stored, then done, finishes the page and leaves the
        // preference as it was.
        language.findViewById(R.id.row_lanuage_setting_hongkong).performClick();
        language.findViewById(R.id.tv_toolbar_done).performClick();
        assertTrue(language.isFinishing());
        assertEquals("hk", AppUtils.getPreference(language, LanguageSettingActivity.settingPreferenceKey, ""));
    }
}
