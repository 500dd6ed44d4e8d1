/*
 * Response to removing a frequent patient: code, message and server time only.
 */
package net.kk.finddoctor.user.bean;

/** 删除常用就诊人 */
public class RemovePatientBean {
	public int code;
	public String message;
	public long servertime;
}
