/*
 * Access and refresh token strings with an integer expiry value.
 */
package net.kk.finddoctor.user.bean;

/** 登录token */
public class CommonTokenBean {
	public String accesstoken;
	public String refreshtoken;
	public int expiredin;
}
