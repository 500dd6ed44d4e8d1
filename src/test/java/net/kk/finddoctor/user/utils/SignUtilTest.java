/*
 * Recomputes a request signature by hand and compares it with SignUtil.getFialSign. Each value
 * follows its key, in alphabetical key order, and the secret key comes last. The whole string is
 * lowercased, with spaces and "%20" removed, then URL-encoded as UTF-8 and hashed with MD5 into 32
 * lowercase hex digits.
 */
package net.kk.finddoctor.user.utils;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class SignUtilTest {

	@Test
	public void signIsTheMd5OfTheSortedParametersAndTheKeyAsTheAvatarUploadBuildsIt() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("timestamp", "1700000000000");
		params.put("field", "avatar");
		params.put("devicetype", "Android 15");
		// After lowercasing, replacing "%20" turns this into "pixel5" in the signed string.
		params.put("devicename", "Pixel%205");
		// An empty value adds only its key, "deviceid", to the string.
		params.put("deviceid", "");
		params.put("appversion", "1.0");
		params.put("apiversion", "1");
		params.put("accesstoken", "AbC");
		// PersonalInfoActivity.updataImage builds the same string by hand.
		String value = ("accesstokenAbC" + "apiversion1" + "appversion1.0" + "deviceid" + "devicenamePixel%205"
				+ "devicetypeAndroid 15" + "fieldavatar" + "timestamp1700000000000" + ContantsParms.secret_key)
				.toLowerCase(Locale.CHINA).replace(" ", "").replace("%20", "");
		byte[] md5 = MessageDigest.getInstance("MD5").digest(URLEncoder.encode(value, "UTF-8").getBytes("UTF-8"));
		// %032x pads with leading zeros that BigInteger's own hex form would drop, so a digest
		// beginning with 0 still gives 32 digits.
		assertEquals(String.format("%032x", new BigInteger(1, md5)), SignUtil.getFialSign(params));
	}
}
