// Stand-in for the device identifier service client (the vendor's OAID/VAID/AAID identifier SDK and its
// system content provider), which can't be had on this host: the service is unsupported, so every
// identifier is null. Holds only what app.identifier.IdentifierHelper and IdentifierObserver call.
package app.identifier;

import android.content.Context;
import android.util.Log;

public final class IdentifierManager {
    private static volatile IdentifierManager instance;

    private IdentifierManager() {
    }

    public static IdentifierManager getInstance(Context context) {
        if (instance == null) {
            synchronized (IdentifierManager.class) {
                if (instance == null) {
                    instance = new IdentifierManager();
                }
            }
        }
        return instance;
    }

    /** No identifier service runs here. */
    public boolean isSupported() {
        return false;
    }

    public String getOaid() {
        return null;
    }

    public String getVaid() {
        return null;
    }

    public String getIdentifier(String supplierName) {
        return null;
    }

    public String getAppIdentifier(String oaid) {
        return null;
    }

    /** Called by IdentifierObserver when the service reports a change; there is nothing cached to refresh. */
    public void onIdentifierChanged(int id, String key) {
        Log.d("VMS_IDLG_SDK_Observer", "identifier changed: " + id + " " + key);
    }
}
