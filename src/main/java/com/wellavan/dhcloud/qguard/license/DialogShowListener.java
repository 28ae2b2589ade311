package com.wellavan.dhcloud.qguard.license;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

import com.wellavan.dhcloud.license.LicenseGateActivity;

/** Tints the dialog's positive button once the dialog is shown. */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public DialogShowListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The positive button only exists once the dialog is shown, so the tint is applied here rather
     * than when the dialog is built.
     */
    @Override public void onShow(DialogInterface dialogInterface) {
        int state = LicenseGateActivity.gateState;
        // Positive button in the license blue.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.rgb(36, 87, 230));
    }
}
