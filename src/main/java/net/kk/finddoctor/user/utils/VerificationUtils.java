/*
 * Input checks for the login form, plus a connectivity test. checkNameorPwdisNUll and
 * checkInputIsRight show a toast for the first rule that fails and return false, while the others
 * return a plain result. The phone and digit checks compile a regex on every call and match the
 * whole string.
 */
package net.kk.finddoctor.user.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @category 验证公共类
 */
public class VerificationUtils {

    /**
     * 将字符串类型转换为int类型
     *
     * @param string
     * @return i
     */
    public static int stringToInt(String string) {
        // Throws NumberFormatException for null, empty, non-numeric or out-of-int-range text, for
        // example 12a or 2147483648.
        return Integer.parseInt(string);
    }


    /***
     * 验证手机格式
     */
    public static boolean mobilePhoneNumoftheTopthree(String phoneNum) {
        // 验证手机号以13、15、17、18开头的11位号码
        String regularExpressions = "^(1[3|5|8|7])[\\d]{9}$";
        // 正则表达式
        Pattern pattern = Pattern.compile(regularExpressions);
        // Pattern 模式
        // 验证输入的字符串 CharSequence 接口 StringBuffer StringBuilder
        Matcher matcher = pattern.matcher(phoneNum);
        // The whole string must be 1, then one character from the bracket class, then exactly nine
        // digits, so 13812345678 passes and 12812345678 fails. Null input throws
        // NullPointerException.
        return matcher.matches();
    }

    /**
     * 判断是否是整数
     *
     * @param string
     * @return
     */
    public static boolean toValidateanInteger(String string) {

        // 验证数字
        String regularExpressions = "[0-9]*$";
        // 正则表达式
        Pattern pattern = Pattern.compile(regularExpressions);

        // Pattern 模式
        // 验证输入的字符串 CharSequence 接口 StringBuffer StringBuilder
        Matcher matcher = pattern.matcher(string);
        // Matches only digits, and the empty string also passes because of the star.
        return matcher.matches();
    }

    public static boolean verified_Eleven_Digit(String input) {

        // 验证全数字且为11位数字
        String regularExpressions = "\\d{11}";
        // 正则表达式
        Pattern pattern = Pattern.compile(regularExpressions);

        // Pattern 模式
        // 验证输入的字符串 CharSequence 接口 StringBuffer StringBuilder
        Matcher matcher = pattern.matcher(input);

        // Requires exactly eleven ASCII digits with no prefix rule, so 12812345678 passes here.
        return matcher.matches();
    }


    /**
     * 是6位 - 16位数字的验证
     */
    public static boolean verified_Six_to_Sixteen_Digit(String input) {
        return false;
    }

    /**
     * 判断是否有网络连接
     *
     * @return boolean
     */
    public static boolean isNetworkConnection(Context context) {
        // Returns false for a null context or when no network is active; otherwise the active
        // network's isAvailable decides.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 密码是否是6-16位之间
     */
    public static boolean checkPwdLength(String pwd) {

        // Counts chars, so 6 and 16 pass while 5 and 17 fail. A null pwd throws
        // NullPointerException.
        return (pwd.length() >= 6) && (pwd.length() <= 16);

    }


    /**
     * 监测账号和密码是否为空
     *
     * @param context
     * @param userName
     * @param pwd
     * @return
     */
    public static boolean checkNameorPwdisNUll(Context context, String userName, String pwd) {
        // The user name is checked first, so when both are empty only the user-name toast appears.
        if (userName == null || userName.equals("")) {
            ToastUtils.ShowShort(context, "亲，用户名不能为空");
            return false;
        } else if (pwd == null || pwd.equals("")) {
            ToastUtils.ShowShort(context, "亲，密码不能为空");
            return false;
        } else {
            return true;
        }
    }


    /**
     * 监测账号和密码格式
     *
     * @param context
     * @param userName
     * @param pwd
     * @return
     */
    public static boolean checkInputIsRight(Context context, String userName, String pwd) {
        // The phone number is checked before the password, so only one toast shows. Call
        // checkNameorPwdisNUll first, because a null name or password throws here.
        if (toValidateanInteger(userName) && mobilePhoneNumoftheTopthree(userName)) {
            if (checkPwdLength(pwd)) {
                return true;
            } else {
                ToastUtils.ShowLong(context, "亲，密码长度在6~16位之间哦!您输入的密码不正确");
                return false;
            }
        } else {
            ToastUtils.ShowLong(context, "亲，您输入的手机号码不正，请重新输入");
            return false;
        }
    }


}
