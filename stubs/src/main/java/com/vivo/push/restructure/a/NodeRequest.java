// Stand-in for the vivo push SDK (an AAR from the vendor, not served by a registry), holding only what
// com.vivo.push.restructure.a.a.ClientDispatchNode calls; there is no vivo push service on this host.
// A request travelling down the dispatch chain: the message intent and what it targets.
package com.vivo.push.restructure.a;

import android.content.Intent;

public class NodeRequest {
    private final Intent intent;

    public NodeRequest(Intent intent) {
        this.intent = intent;
    }

    /** The message intent. */
    public Intent getIntent() {
        return intent;
    }

    /** True when the request answers an earlier call (it goes to the request dispatcher). */
    public boolean isCallback() {
        return intent != null && intent.getBooleanExtra("is_callback", false);
    }

    /** The message type (3: to one package, 4: to a listed package). */
    public int getMessageType() {
        return intent == null ? 0 : intent.getIntExtra("message_type", 0);
    }

    /** The target package. */
    public String getTargetPackage() {
        return intent == null ? null : intent.getStringExtra("target_package");
    }
}
