package net.kk.finddoctor.user.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口签名: the parameters sorted by name, each name followed by its value, then the secret key;
 * lowercased, spaces and "%20" removed, URL-encoded as UTF-8 and hashed with MD5.
 */
public class SignUtil {

	public static String getFialSign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			sb.append(entry.getKey()).append(entry.getValue());
		}
		sb.append(ContantsParms.secret_key);
		String sortValue = sb.toString().toLowerCase(Locale.CHINA).replace(" ", "")
				.replace("%20", "");
		try {
			return getMd5String(URLEncoder.encode(sortValue, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 32 lowercase hex digits of the MD5 of the UTF-8 bytes.
	 */
	public static String getMd5String(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
