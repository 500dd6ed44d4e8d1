/*
 * Order-list response: share link, title and text plus a SubscribeMiddleBean page of orders.
 */
package net.kk.finddoctor.user.bean;

public class FinalSubscribeItem extends BaseItem {
	public class SubscribeItemBean {
		public String sharelink;
		public String sharetitle;
		public String sharecontent;
		public SubscribeMiddleBean orderlist;
	}

	public SubscribeItemBean data;
}
