// Stand-in for the vivo push SDK (an AAR from the vendor, not served by a registry), holding only what
// com.vivo.push.restructure.a.a.ClientDispatchNode calls; there is no vivo push service on this host.
// The SDK's runtime: its application context (none on this host) and the receiver resolver.
package com.vivo.push.restructure;

import android.content.Context;

public final class PushRuntime {
    private static final PushRuntime INSTANCE = new PushRuntime();
    private final ReceiverResolver resolver = new ReceiverResolver();
    private Context context;

    private PushRuntime() {
    }

    public static PushRuntime getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public ReceiverResolver getReceiverResolver() {
        return resolver;
    }
}
