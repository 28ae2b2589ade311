/*
 * Exercises SettingsStore lookups by slash-separated path over JSON layers added with overlayWith,
 * given either as a stream or through a StreamLoader, and checks that setParam takes precedence
 * over them.
 */
package app.prefs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    private static InputStream json(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void lookupReadsOverlaidConfigAndParams() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsStore store = SettingsStore.fromContext(context);
        // fromContext is expected to return the same instance for the context alone as for the
        // context with its package name.
        assertSame(store, SettingsStore.fromContext(context, context.getPackageName()));

        assertEquals("none", store.getString("client/app_id", "none"));
        store.overlayWith(json("{\"client\":{\"app_id\":\"10086\",\"debug\":true}}"));
        // This later layer overrides only client/debug, keeps client/app_id from the first layer,
        // and adds "retries" as a value that is not a number.
        store.overlayWith(new StreamLoader(context) {
            @Override
            public InputStream get(Context c) {
                return json("{\"client\":{\"debug\":false},\"retries\":\"x\"}");
            }
        });

        // A leading slash is accepted, and the string "10086" also reads as an int.
        assertEquals("10086", store.getString("/client/app_id"));
        assertEquals(10086, store.getInt("client/app_id"));
        assertFalse(store.getBoolean("client/debug", true));
        // A value that does not parse as an int falls back to the given default.
        assertEquals(3, store.getInt("retries", 3));

        // The parameter is expected to win over the overlaid config value for the same path.
        store.setParam("client/app_id", "42");
        assertEquals(42, store.getInt("client/app_id"));
        assertTrue(store.getBoolean("missing", true));
    }
}
