/*
 * Collects app and device identity strings. init fills four public static fields so other code can
 * read them without a Context, and each getter can also be called directly.
 */
package net.kk.finddoctor.user.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

public class DeviceManagerUtils {

    /**
     * 获取当前版本号
     */
    public static String version;

    /**
     * 手机系统类型及版本
     */
    public static String type;

    /**
     * 手机设备型号
     */
    public static String name;

    /**
     * 获取唯一的id号
     */
    public static String id;


    /**
     * 启动应用程序后,初始化
     */
    public static void init(Context context) {
        // These fields stay null until init runs, so it has to be called before any of them is
        // read.
        version = getApplicationVersionInfo(context);
        type = getDeviceType();
        name = getDeviceName();
        id = getDeviceId(context);

    }


    /**
     * 获得应用详细信息
     */
    public static String getApplicationVersionInfo(Context context) {
        // Returns versionName, or the empty string after logging when the lookup fails.
        String versionCode = "";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // 获得应用的版本名
            versionCode = packInfo.versionName;
        } catch (Exception e) {
            Log.e("Versioninfo", "Exception", e);
        }
        return versionCode;
    }


    /**
     * 获取手机设备信息type
     *
     * @return
     */
    public static String getDeviceType() {
        return "Android " + Build.VERSION.RELEASE;
    }


    /**
     * 获取手机设备信息name
     *
     * @return
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * 获取唯一id号
     *
     * @return
     */
    public static String getDeviceId(Context context) {


        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // getDeviceId needs the READ_PHONE_STATE permission and throws SecurityException without
        // it. It can also return null where no identifier is available.
        return tm.getDeviceId();
    }


}
