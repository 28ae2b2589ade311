// Stand-in for the vivo push SDK (an AAR from the vendor, not served by a registry), holding only what
// com.vivo.push.restructure.a.a.ClientDispatchNode calls; there is no vivo push service on this host.
// Maps a message intent's action to the class name of the app's receiver; with no vivo receiver
// declared by the app, there is none.
package com.vivo.push.restructure;

import android.content.Context;

public class ReceiverResolver {
    public String getReceiverClassName(Context context, String action) {
        return null;
    }
}
