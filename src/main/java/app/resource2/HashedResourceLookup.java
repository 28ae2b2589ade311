package app.resource2;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Look up a resource String using a (caller -> resource) key/value pair and the provided application context and package.
 */
abstract class HashedResourceLookup implements StringLookup {

    private final Context _context;
    private final String _packageName;

    /**
     * Creates a String lookup utility.
     *
     * @param context     The application's context.
     * @param packageName The application's package name.
     */
    HashedResourceLookup(Context context, String packageName) {
        _context = context;
        _packageName = packageName;
    }

    /**
     * Create a hashed resource key from the provided string: "agc_" followed by the hex SHA-256 of the input.
     *
     * @param input The resource key to hash.
     */
    private static String toResourceKey(String input) {
        // Any encoding or digest failure returns "", which getStringOrDefault treats as a failed
        // lookup and answers with the default.
        try {
            final byte[] inputBytes = input.getBytes("UTF-8");
            final byte[] hashBytes = sha256Digest(inputBytes);
            final String hashString = Hex.encodeHexString(hashBytes);

            // The resource must be declared under exactly this name, so any change to the prefix,
            // charset or digest stops every existing key from resolving.
            return "agc_" + hashString;

        } catch (UnsupportedEncodingException | NoSuchAlgorithmException ex) {
            return "";
        }
    }

    private static byte[] sha256Digest(byte[] input) throws NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(input);
        return digest.digest();
    }

    @Override
    public String getStringOrDefault(String resourceKey, String defaultValue) {
        // the resource key is hashed to get the resource name
        final String hashedKey = toResourceKey(resourceKey);

        // we verify something went ok before using the hashed key
        if (!TextUtils.isEmpty(hashedKey)) {
            // look for the appropriate identifier (id = 0 otherwise)
            final int identifier = _context.getResources().getIdentifier(hashedKey, "string", _packageName);

            try {
                // getIdentifier returns 0 when no string resource has this name in the package.
                if (identifier != 0) {
                    return _context.getResources().getString(identifier);
                }
            } catch (Resources.NotFoundException ex) {
                // ignore on purpose.
            }
        }
        // Reached when hashing failed, no resource has the name, or the id could not be resolved.
        return defaultValue;
    }
}
