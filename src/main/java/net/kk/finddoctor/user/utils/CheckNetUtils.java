package net.kk.finddoctor.user.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检测
 */
public class CheckNetUtils {

	/**
	 * -1 when there is no active network, else the network's type (ConnectivityManager.TYPE_*).
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null) {
			return -1;
		}
		return info.getType();
	}
}
