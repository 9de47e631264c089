/*
 * Produces key material by chaining HMAC blocks. init keeps the key, and each expand call builds a
 * fresh Mac from it, so init must come first and one key serves any number of expand calls.
 */
package app.solrito.util;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * HKDF-Expand (RFC 5869) over HMAC-SHA512: init takes the pseudorandom key, expand fills out with
 * length bytes of key material for the given info.
 */
public final class HmacSha512 {

    private byte[] prk;

    public void init(byte[] key) {
        // Copied so that later changes to the caller's array cannot alter the stored key.
        prk = key.clone();
    }

    public void expand(byte[] info, int length, byte[] out) throws ShortBufferException {
        if (out.length < length) {
            throw new ShortBufferException();
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(prk, "HmacSHA512"));
            // Empty in the first round; each later round feeds the previous 64-byte output back in
            // ahead of info and the counter.
            byte[] block = new byte[0];
            int written = 0;
            for (int counter = 1; written < length; counter++) {
                mac.update(block);
                mac.update(info);
                mac.update((byte) counter);
                block = mac.doFinal();
                // For length 100 the first round copies 64 bytes and the second the remaining 36;
                // bytes of out past length are left as they were.
                int count = Math.min(block.length, length - written);
                System.arraycopy(block, 0, out, written, count);
                written += count;
            }
        } catch (GeneralSecurityException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
