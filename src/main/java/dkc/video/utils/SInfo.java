/*
 * Encrypts and decrypts data with AES in CBC mode with PKCS5 padding, passing the results of the
 * native kv and kb calls for a Context as the IV and key. The string variants convert through
 * UTF-8 and Base64, and they turn any failure into "NA" after logging it. The static initializer
 * loads the native sinfo library, which must succeed before any native method here can run.
 */
package dkc.video.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import logging.core.ErrorLogger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SInfo {

    public native String ak();

    public native byte[] kv(Context context);
    public native byte[] kb(Context context);

    public native String sn(Context context, Object[] args);
    public native String fsn(Context context);
    public native String fak();
    public native String sblast();

    static byte[] decryptAes(byte[] iv, byte[] keyBytes, byte[] encryptedBytes) throws Exception {
        IvParameterSpec iv2 = new IvParameterSpec(iv);
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv2);
        return cipher.doFinal(encryptedBytes);
    }

    static byte[] encryptAes(byte[] iv, byte[] keyBytes, byte[] unencryptedBytes) throws Exception {
        IvParameterSpec iv2 = new IvParameterSpec(iv);
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv2);
        return cipher.doFinal(unencryptedBytes);
    }

    public static byte[] decryptBytes(Context context, byte[] data) throws Exception {
        // Each call builds fresh SInfo instances and asks the native side again for both arrays,
        // so nothing is cached here.
        return decryptAes(new SInfo().kv(context), new SInfo().kb(context), data);
    }

    public static byte[] encryptBytes(Context context, byte[] data) throws Exception {
        return encryptAes(new SInfo().kv(context), new SInfo().kb(context), data);
    }

    public static String encryptString(Context c, String plain) {
        // Null or empty input is returned unchanged, whereas decryptString maps it to "NA".
        if (TextUtils.isEmpty(plain))
            return plain;

        try {
            byte[] bytes = encryptBytes(c, plain.getBytes("UTF-8"));
            // Base64.DEFAULT inserts line breaks, so the returned text can end with a newline.
            byte[] b64 = Base64.encode(bytes, Base64.DEFAULT);
            return new String(b64, "UTF-8");
        } catch (Exception e) {
            ErrorLogger.e(e);
            return "NA";
        }
    }

    public static String decryptString(Context c, String enc) {
        if (TextUtils.isEmpty(enc))
            return "NA";

        try {
            byte[] bytes = Base64.decode(enc.getBytes("UTF-8"), Base64.DEFAULT);
            bytes = decryptBytes(c, bytes);
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            ErrorLogger.e(e);
            return "NA";
        }
    }

    public static String decryptLine(Context c, String enc) {
        if (TextUtils.isEmpty(enc))
            return "NA";

         // A newline is appended before decoding, and "NA" still covers both empty input and any
         // decoding or decryption failure.
         return decryptString(c, enc + '\n');
    }

    public static String computeSignature(Context context, String first, String second, String third) {
        // The three strings are packed in order into one Object array for the single native sn
        // call.
        Object[] args = {first, second, third};
        return new SInfo().sn(context, args);
    }

    static {
        System.loadLibrary("sinfo");
    }
}
