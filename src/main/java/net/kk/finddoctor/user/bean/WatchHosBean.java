/*
 * Followed-hospitals response with the same paged shape as WatchDocBean, but its entries have no
 * doctor name, star or title.
 */
package net.kk.finddoctor.user.bean;

import java.util.ArrayList;

/** 我的关注 */
public class WatchHosBean {
	public int code;
	public Data data;
	public String message;
	public long servertime;

	public class Data {

		public ArrayList<ItemList> datalist;
		public int currentcount;
		public int totalcount;
		public boolean iscontinue;
	}
	public class ItemList{

		public int id;
		public String deptname;
		public String hospitalname;

		public String avatar;
		public String visitdate;
		public int status;
	}
}
