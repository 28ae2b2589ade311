/*
 * Runs the licence screen. onCreate wires the account, CDK, activate and install controls, and
 * leaves at once for the launcher screen if a valid licence is already stored. Activation checks
 * both inputs, marks the gate as activating and calls LicenseGate.activate on a background thread.
 * Success posts an AuthStatusRunnable to the UI thread; a refusal posts showUnauthorized with the
 * exception's text. gateState is static and volatile, so code outside this screen can read the
 * gate's current state.
 */
package com.wellavan.dhcloud.license;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.login.SplashActivity;
import com.wellavan.dhcloud.qguard.license.AuthStatusRunnable;
import com.wellavan.dhcloud.qguard.license.LicenseGate;
import com.wellavan.dhcloud.qguard.license.UsageTracker;

import java.io.File;

/**
 * The licence gate: the user enters an account and a CDK and activates; on success the app starts
 * again from its launcher, on refusal the reason is shown. Every other screen sends the user here
 * while no valid licence is stored.
 */
public class LicenseGateActivity extends Activity {
    /**
     * Values of gateState; activate, showAuthorized and showUnauthorized move the screen between
     * them.
     */
    public static final int STATE_UNAUTHORIZED = 0;
    public static final int STATE_ACTIVATING = 1;
    public static final int STATE_AUTHORIZED = 2;

    /** What the gate shows now: one of the STATE_ values. */
    public static volatile int gateState = STATE_UNAUTHORIZED;

    public EditText accountInput;
    public EditText cdkInput;
    public Button activateButton;
    public TextView statusText;
    /** Installs a downloaded update; enabled once a download has ended. */
    public Button continueInstallButton;
    public File apkFile;
    public UpdateInfo updateInfo;

    /** The update offered to the gate. */
    public static final class UpdateInfo {
        public final String versionName;

        public UpdateInfo(String versionName) {
            this.versionName = versionName;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_gate);
        accountInput = findViewById(R.id.license_account);
        cdkInput = findViewById(R.id.license_cdk);
        activateButton = findViewById(R.id.license_activate);
        statusText = findViewById(R.id.license_status);
        continueInstallButton = findViewById(R.id.license_install);
        // Starts disabled; even when enabled, checkInstallPermission returns at once while apkFile
        // is null.
        continueInstallButton.setEnabled(false);
        continueInstallButton.setOnClickListener(v -> checkInstallPermission());
        activateButton.setOnClickListener(v -> activate());
        // Prefills the account from the private qince_license_gate preferences, falling back to an
        // empty string.
        String account = getSharedPreferences("qince_license_gate", MODE_PRIVATE).getString("account", "");
        accountInput.setText(account);
        // With a valid licence the gate does not stay: showAuthorized restarts the app and
        // finishes this screen.
        if (UsageTracker.hasValidLicense(this)) {
            showAuthorized();
        } else {
            gateState = STATE_UNAUTHORIZED;
            statusText.setText(R.string.license_status_required);
        }
    }

    private void activate() {
        final String account = accountInput.getText().toString().trim();
        final String cdk = cdkInput.getText().toString().trim();
        // Both inputs are trimmed first, so an input of only spaces counts as empty and is refused
        // before activation starts.
        if (TextUtils.isEmpty(account)) {
            showUnauthorized(getString(R.string.license_account_empty));
            return;
        }
        if (TextUtils.isEmpty(cdk)) {
            showUnauthorized(getString(R.string.license_cdk_empty));
            return;
        }
        gateState = STATE_ACTIVATING;
        // The button stays disabled while the activation thread runs. Among these methods only
        // showUnauthorized enables it again, so a second tap cannot start a parallel activation.
        activateButton.setEnabled(false);
        statusText.setTextColor(Color.DKGRAY);
        statusText.setText(R.string.license_activating);
        new Thread(() -> {
            try {
                // Runs off the UI thread, and is given the application context rather than the
                // activity.
                LicenseGate.activate(getApplicationContext(), account, cdk);
                runOnUiThread(new AuthStatusRunnable(this, true));
            } catch (Exception refused) {
                // Some exceptions carry no message; toString then still gives at least the
                // exception's class name for the status text.
                String message = refused.getMessage() != null ? refused.getMessage() : refused.toString();
                runOnUiThread(() -> showUnauthorized(message));
            }
        }, "qince-license-activate").start();
    }

    /** The licence is valid: start the app again from its launcher. */
    public void showAuthorized() {
        gateState = STATE_AUTHORIZED;
        statusText.setTextColor(Color.rgb(36, 130, 70));
        statusText.setText(R.string.license_authorized);
        // NEW_TASK with CLEAR_TASK drops every screen of the current task, this gate included, so
        // Back from the splash screen cannot come back here.
        startActivity(new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    public void showUnauthorized(String message) {
        gateState = STATE_UNAUTHORIZED;
        activateButton.setEnabled(true);
        statusText.setTextColor(Color.rgb(185, 52, 52));
        statusText.setText(message);
    }

    /** Opens the installer for the downloaded update, after the user allows installs from this app. */
    public void checkInstallPermission() {
        if (apkFile == null) {
            return;
        }
        // From API 26, installing from an app needs the user's per-app permission. Without it, the
        // user is sent to that settings page and must tap the button again afterwards.
        if (Build.VERSION.SDK_INT >= 26 && !getPackageManager().canRequestPackageInstalls()) {
            startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())));
            return;
        }
        // The APK is shared as a content URI from the FileProvider whose authority is the package
        // name plus package_suffix. The read grant lets the installer open it.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + getString(R.string.package_suffix), apkFile);
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
