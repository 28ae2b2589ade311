// Stand-in for the vivo push SDK (an AAR from the vendor, not served by a registry), holding only what
// com.vivo.push.restructure.a.a.e_2 calls; there is no vivo push service on this host.
// The SDK's runtime: its application context (none on this host) and the receiver resolver.
package com.vivo.push.restructure;

import android.content.Context;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private final ReceiverResolver resolver = new ReceiverResolver();
    private Context context;

    private a_2() {
    }

    public static a_2 a() {
        return INSTANCE;
    }

    public Context b() {
        return context;
    }

    public ReceiverResolver e() {
        return resolver;
    }
}
