/*
 * One page of orders with current and total counts and an iscontinue flag.
 */
package net.kk.finddoctor.user.bean;

import java.util.List;

public class SubscribeMiddleBean {
	public List<SubscribeItem> datalist;
	public int currentcount;
	public int totalcount;
	public boolean iscontinue;
}
