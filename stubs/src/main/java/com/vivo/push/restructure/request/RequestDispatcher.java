// Stand-in for the vivo push SDK (an AAR from the vendor, not served by a registry), holding only what
// com.vivo.push.restructure.a.a.ClientDispatchNode calls; there is no vivo push service on this host.
// Dispatcher of requests that answer an earlier call; with no pending calls on this host it only logs.
package com.vivo.push.restructure.request;

import android.util.Log;

public final class RequestDispatcher {
    private static final RequestDispatcher INSTANCE = new RequestDispatcher();

    private RequestDispatcher() {
    }

    public static RequestDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(com.vivo.push.restructure.a.NodeRequest request) {
        Log.d("RequestDispatcher", "no pending call for " + (request == null ? null : request.getIntent()));
    }
}
