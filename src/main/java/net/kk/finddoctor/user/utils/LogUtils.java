package net.kk.finddoctor.user.utils;

import android.util.Log;

/**
 * Log打印，正式发布之前，设置固定值为false，不能让设置文件值为true，否则造成性能降低，请注意测试时不要无意提交
 * 
 */
public class LogUtils {

	/**
	 * boolean:是否打印日志的标志 true：打印，false：不打印
	 */
	public static boolean isDebug = true;

	/***
	 * @param TAG
	 *            String 错误日志TAG
	 * @param info
	 *            String 错误日志信息
	 */
	public static void logErro(String TAG, String info) {
		// isDebug is a public non-final static, so it can be switched at runtime and is read on
		// every call. The message strings are still built by callers when it is false.
		if (LogUtils.isDebug) {
			Log.e(TAG, info);
		}
	}

	/***
	 * @param TAG
	 *            String 警告日志TAG
	 * @param info
	 *            String 警告日志信息
	 */
	public static void logWarn(String TAG, String info) {
		if (LogUtils.isDebug) {
			Log.w(TAG, info);
		}
	}

	/***
	 * @param TAG
	 *            String 信息日志TAG
	 * @param info
	 *            String 信息日志信息
	 */
	public static void logInfo(String TAG, String info) {
		if (LogUtils.isDebug) {
			Log.i(TAG, info);
		}
	}

	/***
	 * @param TAG
	 *            String 调试日志TAG
	 * @param info
	 *            String 调试日志信息
	 */
	public static void logDebug(String TAG, String info) {
		if (LogUtils.isDebug) {
			Log.d(TAG, info);
		}
	}

	/***
	 * @param TAG
	 *            String 详细日志TAG
	 * @param info
	 *            String 详细日志信息
	 */
	public static void logVerbose(String TAG, String info) {
		if (LogUtils.isDebug) {
			Log.v(TAG, info);
		}
	}
}
