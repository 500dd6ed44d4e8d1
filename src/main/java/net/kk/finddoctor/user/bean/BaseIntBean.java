/*
 * Response whose data payload is a single long, plus BaseItem's fields.
 */
package net.kk.finddoctor.user.bean;

/** 返回数据是long的基类 */
public class BaseIntBean extends BaseItem {
	public long data;
}
