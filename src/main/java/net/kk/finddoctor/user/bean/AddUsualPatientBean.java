/*
 * Response to adding a frequent patient, with an integer data field.
 */
package net.kk.finddoctor.user.bean;

/** 添加常用就诊人 */
public class AddUsualPatientBean {
	public int code;
	public String message;
	public int data;
	public long servertime;
}
