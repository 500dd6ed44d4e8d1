/*
 * Login response bundling token and user info; BaseApplication parses it from saved JSON at
 * startup.
 */
package net.kk.finddoctor.user.bean;

/** 登录返回的用户信息 */
public class LoginBean extends BaseItem {

	public class UserInfo {
		public CommonTokenBean token;
		public UserInfoBean userinfo;
	}

	public UserInfo data;
	/** 0:代表未登录 */
	public int loginState;
}
