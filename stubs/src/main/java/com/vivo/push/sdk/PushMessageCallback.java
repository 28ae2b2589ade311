// Stand-in for the vivo push SDK (an AAR from the vendor, not served by a registry), holding only what
// com.vivo.push.restructure.a.a.ClientDispatchNode calls; there is no vivo push service on this host.
// The receiver type a dispatch node creates by reflection and hands to PushManager.deliver(Intent, callback).
package com.vivo.push.sdk;

public interface PushMessageCallback {
}
