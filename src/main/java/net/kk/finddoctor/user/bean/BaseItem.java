/*
 * Common response fields (code, message, server time) inherited by beans with varying data.
 */
package net.kk.finddoctor.user.bean;

/** 返回数据是{}的基类 */
public class BaseItem {
	public int code;
	public String message;
	public long servertime;
}
