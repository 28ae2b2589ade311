/*
 * Lets the user pick the display language: automatic, English, Simplified Chinese, Traditional
 * Chinese (`hk`), Vietnamese or Japanese. The stored choice is loaded into `selectedLanguage`, and
 * each row or check-mark tap changes only that in-memory value and the visible check mark. The
 * done button alone writes the choice to preferences, applies the language and returns to login.
 * The back button discards the choice.
 */
package com.wellavan.dhcloud.module.mine;

import app.util.AppUtils;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;

public class LanguageSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These codes are the values stored under `settingPreferenceKey`. `autoTypePreferenceKey`
     * names a separate preference that is cleared when a fixed language is chosen.
     */
    public static String autoLanguageCode = "auto";
    public static String englishCode = "en";
    public static String chineseCode = "zh";
    public static String vietnameseCode = "vi";
    public static String japaneseCode = "ja";
    public static String hongKongCode = "hk";
    public static String autoTypePreferenceKey = "lanuage_auto_type";
    public static String settingPreferenceKey = "lanuage_setting";

    /** 自动行 **/
    private LinearLayout autoRow;
    /** 自动行对号 **/
    private ImageView autoCheck;


    /** 英文行 **/
    private LinearLayout englishRow;
    /** 英文行对号 **/
    private ImageView englishCheck;

    /** 中文行 **/
    private LinearLayout chineseRow;
    /** 中文行对号 **/
    private ImageView chineseCheck;

    /** 繁体中文行 **/
    private LinearLayout hongKongRow;
    /** 繁体中文行对号 **/
    private ImageView hongKongCheck;

    /** 越南语行 **/
    private LinearLayout vietnameseRow;
    /** 越南语行对号 **/
    private ImageView vietnameseCheck;

    /** 日语行 **/
    private LinearLayout japaneseRow;
    /** 日语行对号 **/
    private ImageView japaneseCheck;

    /**
     * Holds the pending choice. It starts as the stored code, or `auto` when none is stored, and
     * is saved only by `applyLanguageSelection`.
     */
    String selectedLanguage;

    @Override
    public void initData() {
        // Must run before `initView`, whose last step draws the check marks from this value.
        selectedLanguage = AppUtils.getPreference(this, settingPreferenceKey, autoLanguageCode);
    }

    @Override
    public void initView() {
        // 返回按钮
        findViewById(R.id.iv_language_back).setOnClickListener(view -> {
            // Leaves without saving. A changed but unconfirmed selection is discarded.
            onBackClicked(view);});

        // 确认按钮
        findViewById(R.id.tv_toolbar_done).setOnClickListener(view -> {
            // Saves and applies the pending selection.
            applyLanguageSelection(view);});

        // 自动行
        autoRow = (LinearLayout) findViewById(R.id.row_lanuage_setting_auto);
        // Each language has a row and a check image that share one click handler, so tapping
        // either one selects that language.
        autoRow.setOnClickListener(this);
        // 自动对号
        autoCheck = (ImageView) findViewById(R.id.img_language_setting_auto);
        autoCheck.setOnClickListener(this);

        // 英文行
        englishRow = (LinearLayout) findViewById(R.id.row_lanuage_setting_english);
        englishRow.setOnClickListener(this);
        // 英文对号
        englishCheck = (ImageView) findViewById(R.id.img_language_setting_english);
        englishCheck.setOnClickListener(this);

        // 中文行
        chineseRow = (LinearLayout) findViewById(R.id.row_lanuage_setting_chinese);
        chineseRow.setOnClickListener(this);
        // 中文对号
        chineseCheck = (ImageView) findViewById(R.id.img_language_setting_chinese);
        chineseCheck.setOnClickListener(this);

        // 繁体中文行
        hongKongRow = (LinearLayout) findViewById(R.id.row_lanuage_setting_hongkong);
        hongKongRow.setOnClickListener(this);
        // 繁体中文对号
        hongKongCheck = (ImageView) findViewById(R.id.img_language_setting_hongkong);
        hongKongCheck.setOnClickListener(this);

        // 越南语行
        vietnameseRow = (LinearLayout) findViewById(R.id.row_lanuage_setting_vietnamese);
        vietnameseRow.setOnClickListener(this);
        // 越南语对号
        vietnameseCheck = (ImageView) findViewById(R.id.img_language_setting_vietnamese);
        vietnameseCheck.setOnClickListener(this);

        // 日语行
        japaneseRow = (LinearLayout) findViewById(R.id.row_lanuage_setting_japanese);
        japaneseRow.setOnClickListener(this);
        // 日语对号
        japaneseCheck = (ImageView) findViewById(R.id.img_language_setting_japanese);
        japaneseCheck.setOnClickListener(this);

        // Shows the check mark for the stored language as the screen opens.
        refreshLanguageChecks(selectedLanguage);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dh365_language_setting;
    }

    /**
     * 刷新语言对钩的状态
     * @param selectedCode en/hk/vi/ja/zh/auto
     */
    private void refreshLanguageChecks(String selectedCode) {
        // Exactly one check mark is visible after each call. Any code not listed here, including
        // `auto`, null or an unknown value, falls to the `else` branch and marks the automatic
        // row.
        if (englishCode.equals(selectedCode)) {
            autoCheck.setVisibility(View.GONE);
            chineseCheck.setVisibility(View.GONE);
            englishCheck.setVisibility(View.VISIBLE);
            hongKongCheck.setVisibility(View.GONE);
            vietnameseCheck.setVisibility(View.GONE);
            japaneseCheck.setVisibility(View.GONE);
        } else if (hongKongCode.equals(selectedCode)) {
            autoCheck.setVisibility(View.GONE);
            chineseCheck.setVisibility(View.GONE);
            englishCheck.setVisibility(View.GONE);
            hongKongCheck.setVisibility(View.VISIBLE);
            vietnameseCheck.setVisibility(View.GONE);
            japaneseCheck.setVisibility(View.GONE);
        }  else if (chineseCode.equals(selectedCode)) {
            autoCheck.setVisibility(View.GONE);
            chineseCheck.setVisibility(View.VISIBLE);
            englishCheck.setVisibility(View.GONE);
            hongKongCheck.setVisibility(View.GONE);
            vietnameseCheck.setVisibility(View.GONE);
            japaneseCheck.setVisibility(View.GONE);
        } else if (vietnameseCode.equals(selectedCode)) {
            autoCheck.setVisibility(View.GONE);
            chineseCheck.setVisibility(View.GONE);
            englishCheck.setVisibility(View.GONE);
            hongKongCheck.setVisibility(View.GONE);
            vietnameseCheck.setVisibility(View.VISIBLE);
            japaneseCheck.setVisibility(View.GONE);
        }  else if (japaneseCode.equals(selectedCode)) {
                autoCheck.setVisibility(View.GONE);
                chineseCheck.setVisibility(View.GONE);
                englishCheck.setVisibility(View.GONE);
                hongKongCheck.setVisibility(View.GONE);
                vietnameseCheck.setVisibility(View.GONE);
                japaneseCheck.setVisibility(View.VISIBLE);
        } else {
            autoCheck.setVisibility(View.VISIBLE);
            chineseCheck.setVisibility(View.GONE);
            englishCheck.setVisibility(View.GONE);
            hongKongCheck.setVisibility(View.GONE);
            vietnameseCheck.setVisibility(View.GONE);
            japaneseCheck.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Selecting the language already chosen changes nothing. A different language updates
            // the selection and redraws the check marks. The same pattern repeats for every
            // language below.
            case R.id.row_lanuage_setting_auto:
            case R.id.img_language_setting_auto:
                if (!autoLanguageCode.equals(selectedLanguage)) {
                    selectedLanguage = autoLanguageCode;
                    refreshLanguageChecks(selectedLanguage);
                }
                break;
            case R.id.row_lanuage_setting_english:
            case R.id.img_language_setting_english:
                if (!englishCode.equals(selectedLanguage)) {
                    selectedLanguage = englishCode;
                    refreshLanguageChecks(selectedLanguage);
                }
                break;

            case R.id.row_lanuage_setting_chinese:
            case R.id.img_language_setting_chinese:

                if (!chineseCode.equals(selectedLanguage)) {
                    selectedLanguage = chineseCode;
                    refreshLanguageChecks(selectedLanguage);
                }
                break;

            case R.id.row_lanuage_setting_hongkong:
            case R.id.img_language_setting_hongkong:

                if (!hongKongCode.equals(selectedLanguage)) {
                    selectedLanguage = hongKongCode;
                    refreshLanguageChecks(selectedLanguage);
                }
                break;
            case R.id.row_lanuage_setting_vietnamese:
            case R.id.img_language_setting_vietnamese:

                if (!vietnameseCode.equals(selectedLanguage)) {
                    selectedLanguage = vietnameseCode;
                    refreshLanguageChecks(selectedLanguage);
                }
                break;

            case R.id.row_lanuage_setting_japanese:
            case R.id.img_language_setting_japanese:

                if (!japaneseCode.equals(selectedLanguage)) {
                    selectedLanguage = japaneseCode;
                    refreshLanguageChecks(selectedLanguage);
                }
                break;
            default:
                break;
        }
    }

    /*
     * 返回
     */
    private void onBackClicked(View view) {
        // Ends the screen without writing any preference.
        finish();
    }

    /*
     * 确定
     * @param View view
     */
    private void applyLanguageSelection(View view) {
        // 与保存的一致，直接返回
        if (AppUtils.getPreference(LanguageSettingActivity.this, settingPreferenceKey, autoLanguageCode).equals(selectedLanguage)) {
            // If the stored language already equals the selection, the screen simply closes and
            // nothing is reapplied.
            finish();
            return;
        }

        // 保存选择的语言
        AppUtils.savePreference(LanguageSettingActivity.this, settingPreferenceKey, selectedLanguage);

        // Both branches save first and then call `setLanguage`. Only a fixed language also removes
        // the automatic-type preference before it is applied.
        if (autoLanguageCode.equals(selectedLanguage)) {
            // 根据自动设置
            AppUtils.setLanguage();
        } else {
            // 删除自动读取的语系设置，获取选中的语系
            AppUtils.removePreference(LanguageSettingActivity.this, autoTypePreferenceKey);
            AppUtils.setLanguage();
        }

        // After any real change, the app is sent back to login.
        AppUtils.backToLogin();
    }
}
