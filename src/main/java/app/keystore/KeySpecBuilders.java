package app.keystore;

import android.security.keystore.KeyGenParameterSpec;

/**
 * Creates builders for Android keystore key generation specs.
 */
public abstract class KeySpecBuilders {
    /**
     * Returns the builder unbuilt, so callers add the key parameters and call build() themselves.
     */
    public static KeyGenParameterSpec.Builder createKeyGenBuilder(String alias, int usage) {
        return new KeyGenParameterSpec.Builder(alias, usage);
    }
}
