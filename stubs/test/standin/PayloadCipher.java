/*
 * Part of the backend stand-in (stubs/test): the app's payload scheme seen from the server side.
 * A payload is the hex HMAC-SHA512 of the Base64 text followed by Base64([iv][AES-CBC ciphertext]),
 * with "/", "+" and "=" written as "~", "!" and "@". The keys come from HKDF-Expand over
 * HMAC-SHA512 with the shared key.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PayloadCipher {
    private static final byte[] SHARED_KEY = "HMAC_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
    private static final SecureRandom RANDOM = new SecureRandom();

    private PayloadCipher() {
    }

    static byte[] expand(String info, int length) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(new SecretKeySpec(SHARED_KEY, "HmacSHA512"));
        byte[] out = new byte[length];
        byte[] block = new byte[0];
        int done = 0;
        for (int i = 1; done < length; i++) {
            mac.update(block);
            mac.update(info.getBytes(StandardCharsets.UTF_8));
            mac.update((byte) i);
            block = mac.doFinal();
            int n = Math.min(block.length, length - done);
            System.arraycopy(block, 0, out, done, n);
            done += n;
        }
        return out;
    }

    private static String tag(String base64) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(new SecretKeySpec(expand("authentication", 64), "HmacSHA512"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(base64.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static String encrypt(String plaintext) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(expand("encryption", 32), "AES"), new IvParameterSpec(iv));
            byte[] ciphertext = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
            byte[] blob = Arrays.copyOf(iv, 16 + ciphertext.length);
            System.arraycopy(ciphertext, 0, blob, 16, ciphertext.length);
            String base64 = Base64.getEncoder().encodeToString(blob);
            return (tag(base64) + base64).replace("/", "~").replace("+", "!").replace("=", "@");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plaintext, or null when the payload is malformed or its MAC does not match. */
    public static String decrypt(String payload) {
        if (payload == null || payload.length() < 128) return null;
        String text = payload.replace("~", "/").replace("!", "+").replace("@", "=");
        String base64 = text.substring(128);
        try {
            if (!MessageDigest.isEqual(tag(base64).getBytes(StandardCharsets.UTF_8),
                    text.substring(0, 128).toLowerCase().getBytes(StandardCharsets.UTF_8))) {
                return null;
            }
            byte[] blob = Base64.getDecoder().decode(base64);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(expand("encryption", 32), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(blob, 0, 16)));
            return new String(cipher.doFinal(Arrays.copyOfRange(blob, 16, blob.length)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
