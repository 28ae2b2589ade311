package com.wellavan.dhcloud.module.mine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.wellavan.dhcloud.R;

import org.robolectric.shadows.ShadowDialog;

/** The message dialog and its buttons. */
final class MineTestSupport {
    private MineTestSupport() {
    }

    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", dialog != null && dialog.isShowing());
        return dialog;
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.msg_dialog_message)).getText().toString();
    }

    /** Taps a button of the message dialog: msg_dialog_btn1 OK, btn2 cancel, btn3 the single one. */
    static void tap(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
