// Stand-in for the vivo push SDK (an AAR from the vendor, not served by a registry), holding only what
// com.vivo.push.restructure.a.a.ClientDispatchNode calls; there is no vivo push service on this host.
// Reports a receiver mismatch found by a node (here: logged).
package com.vivo.push.restructure.a.a;

import android.util.Log;

public final class ReceiverMismatchReport implements Runnable {
    private final DispatchNode node;
    private final int messageType;
    private final String target;

    public ReceiverMismatchReport(DispatchNode node, int messageType, String target) {
        this.node = node;
        this.messageType = messageType;
        this.target = target;
    }

    @Override
    public void run() {
        Log.w("DispatchNode", node.name + ": receiver mismatch, type " + messageType + ", target " + target);
    }
}
