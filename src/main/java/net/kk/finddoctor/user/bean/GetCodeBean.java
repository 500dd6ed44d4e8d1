/*
 * Response with an integer data field plus code, message and server time, outside BaseItem.
 */
package net.kk.finddoctor.user.bean;

public class GetCodeBean {
	public int code;
	public int data;
	public String message;
	public long servertime;
}
