/*
 * Response whose data payload is a single string, plus BaseItem's fields.
 */
package net.kk.finddoctor.user.bean;

/** 返回数据是string的基类 */
public class BaseStringBean extends BaseItem {
	public String data;
}
