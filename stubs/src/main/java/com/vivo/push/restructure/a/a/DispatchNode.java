// Stand-in for the vivo push SDK (an AAR from the vendor, not served by a registry), holding only what
// com.vivo.push.restructure.a.a.ClientDispatchNode calls; there is no vivo push service on this host.
// Base of a dispatch chain node: its name, the request and the chain; handle(Object) handles the request
// and answers a result code.
package com.vivo.push.restructure.a.a;

public abstract class DispatchNode {
    protected final String name;
    protected final com.vivo.push.restructure.a.NodeRequest request;
    protected final DispatchChain chain;

    protected DispatchNode(String name, com.vivo.push.restructure.a.NodeRequest request, DispatchChain chain) {
        this.name = name;
        this.request = request;
        this.chain = chain;
    }

    protected abstract int handle(Object parameter);
}
