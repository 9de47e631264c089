/*
 * Holds the crypto inputs shared with AppUtils: the lowercase hex alphabet, the HMAC key that
 * seeds each HmacSha512 expansion, a SecureRandom for IVs, and deriveKey for the AES key.
 */
package app.solrito.util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public final class KeyDerivation {

    public static final char[] hexDigits = "0123456789abcdef".toCharArray();

    /**
     * Seeds both the "encryption" and "authentication" expansions, so changing it invalidates
     * every stored payload.
     */
    public static SecretKeySpec hmacKey = new SecretKeySpec("HMAC_KEY_PLACEHOLDER".getBytes(),  "HmacSHA512");
    public static SecureRandom random = new SecureRandom();

    /**
     * Expands hmacKey with the "encryption" label into 32 bytes, which serve as an AES-256 key;
     * returns null if HmacSHA512 is unavailable.
     */
    public static byte[] deriveKey(){
        byte[] key = null;
        HmacSha512 hmakSha512 = null;
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            hmakSha512 = new HmacSha512();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return key;
        }

        hmakSha512.init(hmacKey.getEncoded());

        try {
            String keyDerivation = "encryption";
            byte[] buffer = keyDerivation.getBytes("UTF-8");
            key = new byte[32];

            try {
                hmakSha512.expand(buffer, key.length, key);
            } catch (ShortBufferException exception){
                throw new RuntimeException(exception);
            }

        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
        }
        return key;
    }
    
}
