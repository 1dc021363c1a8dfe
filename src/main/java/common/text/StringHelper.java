package common.text;

import android.os.Bundle;

import java.util.Map;

import app.net.CipherUtil;
import app.util.ConstantClass;
import app.util.CryptoUtil;

/**
 * Small string builders and debug-log helpers used across the app.
 */
public class StringHelper {

	public static StringBuilder newBuilder(String start) {
		return new StringBuilder(start);
	}

	/** a followed by b, to append more parameters to. */
	public static StringBuilder startParams(String a, String b) {
		return new StringBuilder(a).append(b);
	}

	public static String appendPair(StringBuilder builder, String a, String b) {
		return builder.append(a).append(b).toString();
	}

	public static String concat(String... parts) {
		StringBuilder builder = new StringBuilder();
		for (String part : parts) {
			builder.append(part);
		}
		return builder.toString();
	}

	/** Appends value to builder and writes the result to the debug log under tag. */
	public static void appendAndLog(StringBuilder builder, Object value, String tag) {
		ConstantClass.logDebug(tag, builder.append(value).toString());
	}

	/** e.g. (" ", 3, "劃") gives " 3劃". */
	public static String numberWithSuffix(StringBuilder builder, int number, String suffix) {
		return builder.append(number).append(suffix).toString();
	}

	public static void copyToBundle(Map<String, ?> source, String key, Bundle target, String targetKey) {
		target.putString(targetKey, (String) source.get(key));
	}

	/** The text encrypted and encoded as CryptoUtil.decrypt reads it back. */
	public static byte[] toBytes(String text) {
		return CipherUtil.encode(CryptoUtil.encrypt(text.getBytes()));
	}
}
