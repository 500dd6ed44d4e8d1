/*
 * Logs the user out. It clears the in-memory login, shows a toast and opens the login screen, then
 * calls the application's exit and marks the stored login JSON as logged out.
 */
package net.kk.finddoctor.user.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import net.kk.finddoctor.user.activity.LoginActivity;
import net.kk.finddoctor.user.base.BaseApplication;
import net.kk.finddoctor.user.bean.LoginBean;

/**
 * 是否显示登陆，当在异地登陆时，或者是没有登陆前，弹出提示，提示重新登陆
 */
public class ShowLoginUtils {

	
	public static void showLogin(Activity context,int errorCode) {

		//将用户信息设置为空
		BaseApplication.getInstance().setLogin_info(null);
		BaseApplication.getInstance().loginState = 0;
		
		// Only errorCode 1 gets the not-logged-in text; every other value gets the
		// logged-in-elsewhere text.
		if (errorCode ==1) {
			ToastUtils.ShowShort(context, "当前未登录");
		}else {
			ToastUtils.ShowShort(context, "您的账号已经在其它设备上登陆，请重新登陆");
		}
		
		//跳转到登陆界面
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
		BaseApplication.getInstance().exit();
		// 改变存储的login信息为未登录状态（需要修改json中的loginState字段，将信息重写）

		SharedPreferences mSharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		String logininfo = mSharedPreferences.getString("logininfo", "");
		//获取到存在配置文件在利用GSON解析出来的字符串
		if (!logininfo.equals("")) {

			LoginBean bean = new Gson().fromJson(logininfo, LoginBean.class);

			// Only loginState and data are copied onto the new bean, so any other field it has
			// keeps its constructor default in the rewritten JSON.
			LoginBean final_bean = new LoginBean();
			final_bean.loginState = 0;
			final_bean.data = bean.data;
			String user_json = new Gson().toJson(final_bean);

			SharedPreferences.Editor editor = mSharedPreferences
					.edit();
			editor.putString("logininfo", user_json);
			editor.commit();
		}
		
	}
	
	
}
