// Stand-in for the vivo push SDK (an AAR from the vendor, not served by a registry), holding only what
// com.vivo.push.restructure.a.a.ClientDispatchNode calls; there is no vivo push service on this host.
// The SDK's worker executor (one background thread).
package com.vivo.push.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class WorkerExecutor {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private WorkerExecutor() {
    }

    public static Executor get() {
        return EXECUTOR;
    }
}
