/*
 * Checks a PrefsStore under Robolectric: puts stay invisible until commit, callers cannot write
 * the key "t", a commit writes a positive long under "t" in the backing preferences file, and a
 * committed remove reads back as an empty string.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    @Test
    public void committedValuesReadBackAndTheTimestampKeyIsReserved() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsStore store = new PrefsStore(context, "alias", "infra_prefs", false, false);
        store.putString("device", "A-1");
        store.putString("t", "not allowed");
        assertEquals("", store.getString("device"));
        assertTrue(store.commit());
        assertEquals("A-1", store.getString("device"));

        // Mode 0 is MODE_PRIVATE; the store is expected to write into the file named by its third
        // constructor argument.
        SharedPreferences raw = context.getSharedPreferences("infra_prefs", 0);
        assertTrue(raw.getLong("t", 0) > 0);

        store.remove("device");
        store.commit();
        assertEquals("", store.getString("device"));
    }
}
