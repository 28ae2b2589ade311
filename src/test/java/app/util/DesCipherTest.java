/*
 * Round-trips text through DesCipher. The ciphertext is lowercase hex in 16-character blocks, and
 * a key with extra characters after the first eight still decrypts it. The no-argument cipher
 * gives a different ciphertext.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DesCipherTest {

    @Test
    public void encryptsToHexAndDecryptsBack() throws Exception {
        DesCipher cipher = new DesCipher("k3y-0001");
        String secret = cipher.encrypt("订单 12345");
        assertTrue(secret.matches("([0-9a-f]{16})+"));
        assertEquals("订单 12345", cipher.decrypt(secret));
        assertEquals("订单 12345", new DesCipher("k3y-0001-ignored").decrypt(secret));
        assertNotEquals(secret, new DesCipher().encrypt("订单 12345"));
    }
}
