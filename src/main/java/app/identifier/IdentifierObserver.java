/*
 * Content observer that reports each change back to its IdentifierManager, tagged with the id and
 * key fixed at construction, so the manager can tell which identifier changed.
 */
package app.identifier;

import android.database.ContentObserver;
import android.util.Log;

public class IdentifierObserver extends ContentObserver {

    public IdentifierManager client;
    public int id;
    public String key;


    public IdentifierObserver(IdentifierManager identifierClient, int id, String key) {
        super(null);
        this.client = identifierClient;
        this.id = id;
        this.key = key;
    }

    @Override
    public void onChange(boolean selfChange) {
        // With no manager the change is logged and dropped instead of throwing.
        if (client != null) {
            client.onIdentifierChanged(id, key);
        } else {
            Log.e("VMS_IDLG_SDK_Observer", "mIdentifierIdClient is null");
        }
    }
}
