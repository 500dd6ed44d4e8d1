/*
 * Small static helpers: one reads an integer from the application's manifest meta-data, and one
 * builds an error message through LoginActivity's formatter.
 */
package net.kk.finddoctor.user.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import net.kk.finddoctor.user.activity.LoginActivity;

public class Utils {

	/**
	 * An int meta-data value of the application in the manifest; 0 when it is missing.
	 */
	public static int getMetaValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				// Bundle.getInt also gives 0 when the key is absent or holds a value that is not
				// an int.
				return info.metaData.getInt(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static CharSequence makeErrorMsg(String prompt) {
		return LoginActivity.makeErrorMsg(prompt);
	}
}
