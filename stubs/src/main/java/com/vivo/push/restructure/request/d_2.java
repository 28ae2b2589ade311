// Stand-in for the vivo push SDK (an AAR from the vendor, not served by a registry), holding only what
// com.vivo.push.restructure.a.a.e_2 calls; there is no vivo push service on this host.
// Dispatcher of requests that answer an earlier call; with no pending calls on this host it only logs.
package com.vivo.push.restructure.request;

import android.util.Log;

public final class d_2 {
    private static final d_2 INSTANCE = new d_2();

    private d_2() {
    }

    public static d_2 a() {
        return INSTANCE;
    }

    public void a(com.vivo.push.restructure.a.a_2 request) {
        Log.d("RequestDispatcher", "no pending call for " + (request == null ? null : request.b()));
    }
}
