// Stand-in for the vivo push SDK (an AAR from the vendor, not served by a registry), holding only what
// com.vivo.push.restructure.a.a.ClientDispatchNode calls; there is no vivo push service on this host.
// The push manager: the app's package, the packages that may receive, and the hand-over of a message
// intent to the receiver callback.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;

import com.vivo.push.sdk.PushMessageCallback;

import java.util.Collection;
import java.util.Collections;

public final class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** The package name of the app the SDK runs in, or null before it has a context. */
    public String getPackageName() {
        Context context = com.vivo.push.restructure.PushRuntime.getInstance().getContext();
        return context == null ? null : context.getPackageName();
    }

    /** Packages allowed as targets of a type-4 message: the app's own, when known. */
    public static Collection<String> getAllowedTargets() {
        String own = INSTANCE.getPackageName();
        return own == null ? Collections.<String>emptyList() : Collections.singletonList(own);
    }

    /** Hands the message to the callback; 0 = delivered, 2808 = nothing to deliver. */
    public int deliver(Intent intent, PushMessageCallback callback) {
        return intent == null || callback == null ? 2808 : 0;
    }
}
