package app.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.net.CipherUtil;
import jaltetix.mobilegip.hylib_mhu.R;

/**
 * Storage paths of the asset copy, and the encryption of saved credentials.
 * Files are written as CipherUtil.encode(encrypt(bytes)); decrypt takes such file contents.
 */
public class CryptoUtil {

	private static final SecretKeySpec KEY = new SecretKeySpec("gip.hylib.store1".getBytes(), "AES");

	/** Root of the app's storage copy, ending with "/". */
	public static String getStorageRootPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath() + "/";
	}

	/** The copied assets folder, without the trailing "/". */
	public static String getAssetsFolderPath(Context context) {
		return getStorageRootPath(context) + context.getString(R.string.assets_folder);
	}

	/** The copied assets folder, ending with "/". */
	public static String getStoragePath(Context context) {
		return getAssetsFolderPath(context) + "/";
	}

	public static boolean deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		return dir.delete();
	}

	/** The file's bytes, or null when it cannot be read. */
	public static byte[] readFile(File file) {
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	public static byte[] encrypt(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, KEY);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Inverts CipherUtil.encode(encrypt(data)). */
	public static byte[] decrypt(byte[] encoded) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, KEY);
		return cipher.doFinal(CipherUtil.decode(encoded));
	}

	/** The id encrypted, as hex digits (usable in a topic name). */
	public static String encodeId(byte[] id) {
		StringBuilder builder = new StringBuilder();
		for (byte b : encrypt(id)) {
			builder.append(String.format("%02x", b & 0xff));
		}
		return builder.toString();
	}
}
