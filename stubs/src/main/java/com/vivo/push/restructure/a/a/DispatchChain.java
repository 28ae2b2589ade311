// Stand-in for the vivo push SDK (an AAR from the vendor, not served by a registry), holding only what
// com.vivo.push.restructure.a.a.ClientDispatchNode calls; there is no vivo push service on this host.
// The dispatch chain a node belongs to.
package com.vivo.push.restructure.a.a;

public class DispatchChain {
}
