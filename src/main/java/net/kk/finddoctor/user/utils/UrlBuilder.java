package net.kk.finddoctor.user.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import net.kk.finddoctor.user.base.BaseApplication;

/**
 * Builds the backend's request addresses and the parameters every request carries. The base
 * address is the manifest meta-data API_URL.
 */
public class UrlBuilder {
	private static UrlBuilder instance;
	private String baseUrl = "";

	private UrlBuilder() {
		BaseApplication app = BaseApplication.getInstance();
		try {
			ApplicationInfo info = app.getPackageManager().getApplicationInfo(
					app.getPackageName(), PackageManager.GET_META_DATA);
			baseUrl = info.metaData.getString("API_URL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static synchronized UrlBuilder getInstance() {
		if (instance == null) {
			instance = new UrlBuilder();
		}
		return instance;
	}

	public String makeRequest(String path) {
		return baseUrl + path;
	}

	/**
	 * The address with the parameters as a query string, for the log.
	 */
	public String makeRequest(Map<String, String> params, String path) {
		StringBuilder sb = new StringBuilder(makeRequest(path));
		String sep = "?";
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(sep).append(entry.getKey()).append("=").append(entry.getValue());
			sep = "&";
		}
		return sb.toString();
	}

	/**
	 * apiversion, appversion, deviceid, devicename, devicetype and timestamp. A value the device
	 * does not give (no IMEI) is sent empty, since a request cannot carry null.
	 */
	public Map<String, String> getDefaultParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("apiversion", "1");
		params.put("appversion", orEmpty(DeviceManagerUtils.version));
		params.put("deviceid", orEmpty(DeviceManagerUtils.id));
		params.put("devicename", orEmpty(DeviceManagerUtils.name).replace("%20", "").replace(" ", ""));
		params.put("devicetype", orEmpty(DeviceManagerUtils.type).replace("%20", "").replace(" ", ""));
		params.put("timestamp", String.valueOf(System.currentTimeMillis()));
		return params;
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
