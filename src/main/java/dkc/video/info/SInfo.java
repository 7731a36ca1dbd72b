/*
 * Encrypts and decrypts data with AES in CBC mode with PKCS5 padding, using an IV and key returned
 * by native methods. The String variants add UTF-8 and Base64 conversion and return "NA" on
 * failure. The native library is loaded once, when the class is initialised.
 */
package dkc.video.info;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

/**
 * Key material comes from the native library. Without the library the class still loads; each
 * native method then fails with UnsatisfiedLinkError when it is called.
 */
public class SInfo {

	// Loads the native 'sinfo' library.
	static {
		try {
			System.loadLibrary("sinfo");
		} catch (UnsatisfiedLinkError e) {
			Timber.e(e);
		}
	}

	public native byte[] kv(Context context);
	public native byte[] kb(Context context);

	public static byte[] decryptBytes(Context context, byte[] data) throws Exception
	{
		// Uses two separate instances, taking kv's bytes as the IV and kb's as the key. The IV
		// must be 16 bytes and the key 16, 24 or 32 bytes, or cipher init throws.
		return aesDecrypt(new SInfo().kv(context), new SInfo().kb(context), data);
	}

	static byte[] aesDecrypt(byte[] iv, byte[] key, byte[] src) throws Exception
	{
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
		// A wrong key or corrupted input usually surfaces here as a padding exception.
		return cipher.doFinal(src);
	}

	/**
	 * Adds a trailing newline to the Base64 text before decoding; null or empty input gives "NA"
	 * without calling decryptBase64.
	 */
	public static String decryptWithNewline(Context context, String base64EncryptedStr)
    {
        if (TextUtils.isEmpty(base64EncryptedStr))
        {
            return "NA";
        }
        else return decryptBase64(context, base64EncryptedStr + "\n");
    }

	public static String decryptBase64(Context context, String base64EncryptedStr)
	{
		if (TextUtils.isEmpty(base64EncryptedStr))
        {
            return "NA";
        }
		try
		{
			byte[] src = base64EncryptedStr.getBytes("UTF-8");

			// Flag 0 is Base64.DEFAULT.
			byte[] decoded = Base64.decode(src, 0);

			byte[] decrypted = decryptBytes(context, decoded);

			// Only Exception is caught, so an UnsatisfiedLinkError from the native calls reaches
			// the caller instead of turning into "NA".
			return new String(decrypted, "UTF-8");
		}
		catch (Exception e)
		{
			Timber.d(e);
			return "NA";
		}
	}

	public static byte[] encryptBytes(Context context, byte[] data) throws Exception
	{
		return aesEncrypt(new SInfo().kv(context), new SInfo().kb(context), data);
	}

    static byte[] aesEncrypt(byte[] iv, byte[] key, byte[] src) throws Exception
    {
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
        return cipher.doFinal(src);
    }

	/**
	 * Despite the parameter name, the input is plain text: its UTF-8 bytes are encrypted and the
	 * result is Base64-encoded. Null or empty input is returned unchanged, and any exception gives
	 * "NA".
	 */
	public static String encryptBase64(Context context, String base64EncryptedStr)
    {
		if (TextUtils.isEmpty(base64EncryptedStr))
        {
            return base64EncryptedStr;
        }
        try
        {
            byte[] src = base64EncryptedStr.getBytes("UTF-8");
            byte[] encrypted = encryptBytes(context, src);
            // With flag 0, Android's encoder wraps long output and ends it with a newline, so the
            // returned text carries line breaks.
            byte[] encoded = Base64.encode(encrypted, 0);
            return new String(encoded, "UTF-8");
        }
        catch (Exception e)
        {
            Timber.d(e);
            return "NA";
        }
    }

	// Natives
	public native int chk(Context context, String methodName);
	public native int testFromJNI(Context context, Object[] objects, String methodName);
	public native String dkhs(String s, long timestamp);
	public native int ginc(Context context);
	public native int prefRES(Context context);
	public native String cduid(Context context);
	public native String fak(Context context);
	public native String fatk(Context context);
	public native String fsn(Context context);
	public native int ginf(Context ctx, int token);
	public native String jph(Context ctx, String key, String iv);
	public native void sdtime(Context ctx);
	public native long dtime(Context ctx);
	public native int appUpd(Context ctx, boolean firstFlag, boolean secondFlag, int arraySize, int size);
	public native boolean isSettKeyValid(String s);
	public native String pjd(Context ctx, String json);
}
