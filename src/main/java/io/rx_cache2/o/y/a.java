/*
 * Streams one file into another through AES. Each public call first rebuilds both ciphers from the
 * given fileKey, then copies the data in 1024-byte chunks through a cipher stream. Any error is
 * rethrown as RuntimeException.
 */
package io.rx_cache2.o.y;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class a implements b {
    /**
     * Set up in encrypt mode by d; b() reads through it.
     */
    private Cipher a;
    /**
     * Set up in decrypt mode by d; a() writes through it.
     */
    private Cipher b;

    // Derives a 128-bit AES key from a random generator seeded with the given string
    private SecretKeySpec c(String fileKey) throws Exception {
        SecureRandom securerandom = SecureRandom.getInstance("SHA1PRNG");
        securerandom.setSeed(fileKey.getBytes("UTF-8"));
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        kgen.init(128, securerandom);
        SecretKey skey = kgen.generateKey();
        byte[] key = skey.getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    /**
     * Runs on every call, so each call uses the key from its own fileKey instead of one from an
     * earlier call.
     */
    private void d(String fileKey) {
        try {
            SecretKeySpec skeySpec = c(fileKey);
            a = Cipher.getInstance("AES");
            a.init(Cipher.ENCRYPT_MODE, skeySpec);
            b = Cipher.getInstance("AES");
            b.init(Cipher.DECRYPT_MODE, skeySpec);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Copies the input into the output and closes both streams
    private void e(InputStream is, OutputStream os) {
        // Closing the output matters: closing a CipherOutputStream writes the final padded block,
        // so skipping it would cut off the tail.
        byte[] buffer = new byte[1024];
        int length;
        try {
            while ((length = is.read(buffer)) != -1)
                os.write(buffer, 0, length);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                is.close();
                os.flush();
                os.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void a(String fileKey, File sos, File fos) {
        d(fileKey);
        CipherOutputStream csos;
        // Errors are thrown, so the caller learns that fos is missing or partial.
        try {
            csos = new CipherOutputStream(new FileOutputStream(fos), b);
            InputStream is = new FileInputStream(sos);
            e(is, csos);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void b(String fileKey, File sis, File fis) {
        d(fileKey);
        CipherInputStream cis;
        try {
            cis = new CipherInputStream(new FileInputStream(sis), a);
            OutputStream os = new FileOutputStream(fis);
            e(cis, os);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
