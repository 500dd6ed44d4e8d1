/*
 * Response to editing personal info: code, message and server time, no data.
 */
package net.kk.finddoctor.user.bean;

/** 编辑个人信息 */
public class EditContentBean {
	public int code;
	public String message;
	public long servertime;
}
