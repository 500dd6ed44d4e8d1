/*
 * Public-field data holder for one saved patient, with no behaviour of its own.
 */
package net.kk.finddoctor.user.bean;

/** 常用就诊人 */
public class UsualPatient {
	public int id;
	public String username;
	public String mobile;
	/** 1 男, 2 女 */
	public int gender;
	public String idcardno;
	/** 1 默认就诊人 */
	public int isdefault;
}
