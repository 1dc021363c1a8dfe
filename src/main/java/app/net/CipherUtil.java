package app.net;

import android.util.Base64;

/**
 * Text-safe encoding of encrypted bytes (Base64).
 */
public class CipherUtil {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] data) {
		return Base64.decode(data, Base64.NO_WRAP);
	}
}
