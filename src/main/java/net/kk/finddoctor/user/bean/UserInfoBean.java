/*
 * User profile; BaseApplication reads mobile from it when restoring the login.
 */
package net.kk.finddoctor.user.bean;

/** 用户信息 */
public class UserInfoBean {
	public int id;
	public String mobile;
	public String username;
	public int gender;
	public int age;
	public String idcardno;
	public String avatar;
}
