/*
 * Decrypts Base64 AES-CBC ciphertext with a key and IV derived from a passphrase and a hex salt.
 * The derivation uses an MD5 scheme in the style of OpenSSL's EVP_BytesToKey. decryptAes converts
 * the salt, then calls deriveKeyMd5, which fixes the digest and iteration count for deriveKey.
 * deriveKey fills caller-supplied key and IV arrays. Any failure is logged and null is returned.
 */
package app.cache;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import logging.core.ErrorLogger;

public class CryptoUtils {

    public static String decryptAes(String data, String passphrase, String saltBase64, String salt) {
        String result = null;
        try {
            byte[] salt1 = hexToBytes(salt);
            byte[] data1 = Base64.decode(data, Base64.DEFAULT);

            byte[] key = new byte[32];  //256bit
            byte[] iv = new byte[16];   //128bit
            // 8 and 4 are 32-bit word counts, giving the 32-byte key and 16-byte IV allocated
            // above.
            deriveKeyMd5(passphrase.getBytes("UTF-8"), 8, 4, salt1, key, iv);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            final IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), ivParameterSpec);
            byte[] decryptedData = cipher.doFinal(data1);
            // The plaintext bytes are decoded with the platform default charset.
            result = new String(decryptedData);
        } catch (Exception e) {
            ErrorLogger.e(e);
        }
        return result;
    }


    // Derives key and IV from passphrase and salt by repeated hashing; sizes are in 32-bit words.
    public static byte[] deriveKey(byte[] passphrase, int keySize, int ivSize, byte[] salt, int iterations, String digest, byte[] key, byte[] iv) throws NoSuchAlgorithmException {
        // The key and IV are cut from one buffer of (keySize + ivSize) * 4 bytes; key and iv must
        // each hold at least their share.
        byte[] keyAndIv = new byte[(keySize + ivSize) * 4];
        byte[] extendedPassphrase = null;

        MessageDigest md = MessageDigest.getInstance(digest);
        // Each round appends one digest, and j advances by its length in words; with MD5's 4 words
        // and 8 + 4 words needed, rounds start at j = 0, 4 and 8.
        for (int i = 0, j = 0; i < (keySize + ivSize); j += extendedPassphrase.length / 4, i = j) {

            // From the second round on, the previous digest is hashed first, so each block is
            // H(previous || passphrase || salt).
            if (extendedPassphrase != null) {
                md.update(extendedPassphrase);
            }

            md.update(passphrase);
            extendedPassphrase = md.digest(salt);
            md.reset();

            for (int k = 1; k < iterations; k++) {
                extendedPassphrase = md.digest(extendedPassphrase);
                md.reset();
            }

            // The final block is truncated to the bytes still missing, so the buffer is never
            // overrun.
            System.arraycopy(extendedPassphrase, 0, keyAndIv, j * 4, Math.min(extendedPassphrase.length, (keySize + ivSize - j) * 4));
        }
        System.arraycopy(keyAndIv, 0, key, 0, keySize * 4);
        System.arraycopy(keyAndIv, keySize * 4, iv, 0, ivSize * 4);
        return keyAndIv;
    }


    public static byte[] deriveKeyMd5(byte[] passphrase, int keySize, int ivSize, byte[] salt, byte[] key, byte[] iv) throws NoSuchAlgorithmException {
        return deriveKey(passphrase, keySize, ivSize, salt, 1, "MD5", key, iv);
    }


    /**
     * Packs each pair of hex characters into one byte, high nibble first; "0aff" becomes {0x0a,
     * 0xff}.
     */
    private static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }
}
