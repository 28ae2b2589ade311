/*
 * Stand-in for the UnionPay payment plug-in (com.unionpay.UPPayAssistEx), which no registry serves.
 * No UnionPay client is here, so nothing is paid: startPay answers that the plug-in is missing (-1).
 */
package com.unionpay;

import android.content.Context;

public final class UPPayAssistEx {

    private UPPayAssistEx() {
    }

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return -1;
    }
}
