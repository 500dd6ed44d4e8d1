/*
 * Holds shared static constants: one key string and two integer status codes.
 */
package net.kk.finddoctor.user.utils;

public class ContantsParms {

	/**
	 * 接口流量加密的key
	 */
	public static final String secret_key = "YOUR_SECRET_KEY";

	/**
	 * token无效
	 */
	public static final int TOKEN_INVALID = 10001;

	/**
	 * 登录超时
	 */
	public static final int TOKEN_OVERDUE = 10002;

}
